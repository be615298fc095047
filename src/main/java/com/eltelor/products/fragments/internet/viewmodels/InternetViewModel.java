/*
 * Exposes the repository's payment-detail lookup to the UI layer, passing the request and URL
 * straight through.
 */
package com.eltelor.products.fragments.internet.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.eltelor.products.fragments.internet.repositories.InternetRepository;
import com.eltelor.utils.Resource;

public class InternetViewModel extends ViewModel {
    private final InternetRepository internetRepository;

    public InternetViewModel(InternetRepository internetRepository) {
        this.internetRepository = internetRepository;
    }

    /**
     * Each call starts a new request and returns a fresh LiveData, so observers must subscribe to
     * the one returned by the latest call.
     */
    public LiveData<Resource<JsonObject>> getInternetPaymentDetail(JsonObject request, String url){
        return internetRepository.getInternetPaymentDetail(request, url);
    }
}
