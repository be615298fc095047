/*
 * Holds one merchant's image, name, code, link and category as public fields.
 */
package com.eltelor.prabhupay.landing;

public class IMerchantData {

    public String merchantImage;
    public String merchantName;
    public String merchantCode;
    public String merchantLink;
    public String category;
}
