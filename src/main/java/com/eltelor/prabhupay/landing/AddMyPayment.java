/*
 * Builds JSON pieces for a saved payment and submits it. jsonObject and reminders each return a
 * fresh object for one field or reminder entry. addPayment marks the request, gets an Observable
 * from the transaction repository by reflection under the name AddFavouritePayment, and shows the
 * server message or the error text as a toast.
 */
package com.eltelor.prabhupay.landing;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.InfoToast;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class AddMyPayment {

  public JsonObject jsonObject(String fieldName,String fieldId,String fieldValue){
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("fieldName", fieldName);
    jsonObject.addProperty("fieldId", fieldId);
    jsonObject.addProperty("fieldValue", fieldValue);
    // fieldIcon is always sent as an empty string.
    jsonObject.addProperty("fieldIcon", "");
    return jsonObject;

  }

  public JsonObject reminders(String date,String reminderType,boolean enable){
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("startingDate",date);
    jsonObject.addProperty("reminderType",reminderType);
    jsonObject.addProperty("hasReminder",enable);

    return jsonObject;
  }
  public void addPayment(final Context context,JsonObject mainJso)
  {
    // Changes the caller's object in place, overwriting any existing requestFromFlag with 0.
    mainJso.addProperty("requestFromFlag",0);
    // Unchecked cast: the reflected repository call must return an Observable of JsonObject.
    Observable<JsonObject> observable = (Observable<JsonObject>)
        Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO
            ,"AddFavouritePayment",context,mainJso);

    observable.subscribe(new DisposableObserver<JsonObject>() {
      @Override
      public void onNext(JsonObject value) {
        new InfoToast(context).showSuccessToast(context,value.get("message").getAsString());

      }

      @Override
      public void onError(Throwable e) {
        new InfoToast(context).showErrorToast(context,e.getMessage());

      }

      @Override
      public void onComplete() {

      }
    });
  }
}
