/*
 * Turns CallRepo's callback-based POST and GET calls into LiveData streams. Each fetch method
 * publishes LOADING at once, starts the call, then publishes SUCCESS with the body or ERROR with
 * the throwable's message. The two LiveData fields are created on first use and reused by later
 * calls on the same instance, so a second request there pushes its states to observers of the
 * first.
 */
package com.eltelor.prabhupay.dact.repos;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.utils.interfaces.ApiCallBack;

public class ServerInteraction {
    MutableLiveData<ApiResponse> _postData;
    MutableLiveData<ApiResponse> _getData;

    public MutableLiveData<ApiResponse> fetchData(Context context, RequestModel requestModel) {
        if (_postData == null) {
            _postData = new MutableLiveData<>();
        }
        // LiveData allows setValue only on the main thread, so these methods and the callbacks
        // below must run there.
        this._postData.setValue(ApiResponse.loading());

            CallRepo.sendPost(context, requestModel, new ApiCallBack() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    _postData.setValue(ApiResponse.success(jsonObject));
                }

                @Override
                public void onFailure(Throwable t) {
                    // A null throwable gives an ERROR with a null message instead of throwing.
                    _postData.setValue(ApiResponse.error(t != null ? t.getMessage() : null));
                }
            });

            return _postData;
    }


    public MutableLiveData<ApiResponse> fetchDataGET(Context context, RequestModel requestModel) {
        if (_getData == null) {
            _getData = new MutableLiveData<>();
        }
        this._getData.setValue(ApiResponse.loading());

        CallRepo.sendGet(context, requestModel, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                _getData.setValue(ApiResponse.success(jsonObject));
            }

            @Override
            public void onFailure(Throwable t) {
                _getData.setValue(ApiResponse.error(t != null ? t.getMessage() : null));
            }
        });

        return _getData;
    }
}
