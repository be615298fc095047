/*
 * Sends a POST request for internet payment details and reports its progress through LiveData. The
 * caller gets the LiveData at once, holding a loading state first; the network callback later
 * replaces that with a success or an error.
 */
package com.eltelor.products.fragments.internet.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.products.fragments.internet.models.ShikharNetPackage;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.Resource;
import com.eltelor.utils.interfaces.ApiCallBack;

public class InternetRepository {
    private static final String TAG = "InternetRepository";
    private final Context context;

    public InternetRepository(Context context){
        this.context = context;
    }

    public MutableLiveData<Resource<JsonObject>> getInternetPaymentDetail(JsonObject request, String url){

        MutableLiveData<Resource<JsonObject>> userPaymentDetailResponse = new MutableLiveData<>();
        // Posting loading before the request starts means an observer attached now sees the
        // pending state first.
        userPaymentDetailResponse.postValue(Resource.loading());

        RequestModel requestModel = new RequestModel();
        requestModel.url = url;
        requestModel.header = true;
        requestModel.body = true;
        requestModel.req = request;

        CallRepo.sendPost(context, requestModel, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject response) {

                // Only the status and message are read from the parsed object; in the success case
                // observers still receive the untouched JSON response.
                ShikharNetPackage shikharNetPackage = JsonUtils.gson.fromJson(response,
                        new TypeToken<ShikharNetPackage>() {}.getType());

                String status = shikharNetPackage.getStatus();
                String message = shikharNetPackage.getMessage();

                // Either "00" or "000" counts as success; any other code becomes an error.
                if (status.equals("00") || status.equals("000")){

                    userPaymentDetailResponse.postValue(Resource.success(response));

                } else {

                    // When the server gives no message, a fixed "User detail not found" error is
                    // reported instead.
                    userPaymentDetailResponse.postValue(Resource.error(message == null ?
                            new Throwable("User detail not found"):new Throwable(message)));

                }

            }

            @Override
            public void onFailure(Throwable throwable) {

                userPaymentDetailResponse.postValue(Resource.error(throwable));

            }
        });

        return userPaymentDetailResponse;
    }
}
