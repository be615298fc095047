/*
 * Gives view models two request helpers, one for POST and one for GET, and each returns the
 * LiveData of a new ServerInteraction. The fields keep only the most recent LiveData for each
 * method. Each call replaces it, so observers of an earlier call keep watching that call's own
 * stream, which starts at LOADING.
 */
package com.eltelor.prabhupay.dact.bases;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.prabhupay.dact.repos.ApiResponse;
import com.eltelor.prabhupay.dact.repos.ServerInteraction;

public class BaseViewModel extends ViewModel {

    LiveData<ApiResponse> apiResponseLiveDataPOST;
    LiveData<ApiResponse> apiResponseLiveDataGET;

    public LiveData<ApiResponse> requestData(Context context, RequestModel requestModel) {
        if (this.apiResponseLiveDataPOST == null) {
            this.apiResponseLiveDataPOST = new MutableLiveData<>();
        }

        this.apiResponseLiveDataPOST = new ServerInteraction().fetchData(context, requestModel);

        return this.apiResponseLiveDataPOST;

    }

    public LiveData<ApiResponse> requestDataGET(Context context, RequestModel requestModel) {
        if (this.apiResponseLiveDataGET == null) {
            this.apiResponseLiveDataGET = new MutableLiveData<>();
        }

        this.apiResponseLiveDataGET = new ServerInteraction().fetchDataGET(context, requestModel);

        return this.apiResponseLiveDataGET;

    }
}
