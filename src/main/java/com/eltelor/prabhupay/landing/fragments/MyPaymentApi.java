/*
 * Starts a payment flow from a JSON description. The constructor reads operatorCode, params and
 * category, then at once looks up the matching product service through the products repository,
 * reached by name via Reflect. When the service arrives, its cashback values are stored and the
 * isDirectPay flag picks the route: "1" opens FormActivity with the service data and params;
 * anything else calls the repository method named by apiName and opens DetailActivity with the
 * response. Errors from either call show as a toast. Because work starts in the constructor,
 * creating the object is enough to begin the flow.
 */
package com.eltelor.prabhupay.landing.fragments;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class MyPaymentApi {

  public String category;
  public Context context;
  public JsonObject req, jsonObject;

  public String cashBack;
  public String cashBackType;
  public String opCode;

  private static final String ARG_FIELD_DATA = "field_data";
  private static final String ARG_PREV_RESPONDER = "prev_responder";

  private static final String RESPONSE_OBJ = "response_obj";
  private static final String RESPONSE_TYPE = "response_type";
  private static final String RESPONSE_OPCODE = "op_code";
  private static final String RESPONSE_CASHBACK = "cashback";
  private static final String RESPONSE_CASHBACK_TYPE = "cashback_type";
  private static final String RESPONSE_TITLE = "title";


  public String apiName;

  public MyPaymentApi(Context context, JsonObject jsonObject, String apiName){
    this.context = context;
    this.jsonObject = jsonObject;
    this.apiName = apiName;
    // These keys must be present; the lookups happen before any request starts.
    this.opCode = jsonObject.get("operatorCode").getAsString();
    this.req = jsonObject.getAsJsonObject("params");
    this.category = jsonObject.get("category").getAsString();
    getCashBack();
  }

  private void getCashBack(){
    // The repository method is chosen at run time by URI and name, and the cast assumes it emits
    // product services.
    Observable<IProductServicee> productServiceObservable = (Observable<IProductServicee>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "getProductService", context, this.category, this.opCode);
    productServiceObservable.subscribe(new DisposableObserver<IProductServicee>() {
      @Override
      public void onNext(@NonNull IProductServicee productServicee) {
        cashBack = productServicee.cashBack;
        cashBackType = productServicee.cashBackType;

        // Only the exact string "1" selects the direct form; any other value goes through
        // getDetails, which runs after cashBack and cashBackType are set.
        if(jsonObject.get("isDirectPay").getAsString().equals("1")){
          openForm(productServicee);
        } else {
          getDetails();
        }
      }

      @Override
      public void onError(@NonNull Throwable e) {
        e.printStackTrace();
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onComplete() {

      }
    });
  }

  private void openForm(IProductServicee productServicee){
    JsonObject responseResult = new JsonObject();
    responseResult.addProperty("reward", productServicee.cashBack);
    responseResult.addProperty("cashbackType", productServicee.cashBackType);
    responseResult.addProperty("icon", productServicee.icon);
    String itemName = productServicee.name;
    // Category labels are remapped for the form: Phone_topup becomes Phone and Phone becomes
    // Landline, each with a matching display name. The field itself is overwritten.
    if(category.equals("Phone_topup")){
      category = "Phone";
      itemName = "Phone Topup";
    }
    else if(category.equals("Phone")){
      category = "Landline";
      itemName = "Landline";
    }
    responseResult.addProperty("name", itemName);
    responseResult.addProperty("operatorCode", productServicee.operatorCode);
    responseResult.addProperty("instructions", productServicee.instructions);
    responseResult.addProperty("denotions", productServicee.denotions);
    responseResult.addProperty("category", category);

    Intent intent = new Intent(context, FormActivity.class);
    // Both extras carry JSON text: the built service description and the original params object.
    intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(responseResult));
    intent.putExtra("INTENT_FORM_FIELD_DATA", JsonUtils.gson.toJson(req));
    context.startActivity(intent);
  }

  private void getDetails(){
    // apiName picks the repository method at run time, called with the params object; the cast
    // assumes it emits JsonObject responses.
    Observable<JsonObject> productListObservable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, this.apiName, context, req);
    productListObservable.subscribe(new DisposableObserver<JsonObject>() {

      @Override
      public void onNext(@NonNull JsonObject response) {
        String result = response.toString();

        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(RESPONSE_OBJ,result);
        intent.putExtra(RESPONSE_OPCODE,opCode);
        // The category goes lower-cased as the response type, along with the cashback values
        // stored by getCashBack.
        intent.putExtra(RESPONSE_TYPE,category.toLowerCase());
        intent.putExtra(RESPONSE_CASHBACK, cashBack);
        intent.putExtra(RESPONSE_CASHBACK_TYPE, cashBackType);
        intent.putExtra(RESPONSE_TITLE, getTitle());
        context.startActivity(intent);
      }

      @Override
      public void onError(@NonNull Throwable e) {
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * A known operator code maps to a fixed title; any other code gives an empty title.
   */
  private String getTitle(){
    switch (opCode){
      case "19":
        return "Dish Home";
    }

    return "";
  }
}
