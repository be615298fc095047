package com.eltelor.prabhupay.core.api;

import com.eltelor.prabhupay.contracts.APIContracts;

/**
 * Pages of the wallet's web app opened in a WebView.
 */
public class UrlsContracts {
    public static final String TERMS_AND_CONDITIONS = APIContracts.ppWebAppUrl + "terms-and-conditions";
    public static final String PRIVACY_POLICY = APIContracts.ppWebAppUrl + "privacy-policy";
}
