/*
 * Shows the food order confirmation screen and places the order once the user has paid. It reads
 * the chosen items, calculation rows and grand total from the host OnlineStoreActivity and shows
 * them in a list that can be expanded or collapsed. It pre-fills the name and phone fields (from
 * KYC data when the user is verified) and lets the user pick a delivery time for today. The
 * confirm button runs validation, then showPaymentWall, and only a successful payment leads to
 * orderFood. orderFood sends the items array built in onViewCreated and the dateTime string set by
 * the time picker, and a countdown keeps the button busy while the request runs.
 */
package com.eltelor.prabhupay.food.frags;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.food.adapter.AmountCalculationAdapter;
import com.eltelor.prabhupay.food.adapter.MyOrderAdpater;
import com.eltelor.prabhupay.food.adapter.TimePickerUtils;
import com.eltelor.prabhupay.food.model.MerchantData;
import com.eltelor.prabhupay.food.model.SelectedOrderModel;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.prabhupay.onlinestore.OnlineStoreActivity;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.Toast;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The host activity must be an OnlineStoreActivity, because onViewCreated casts to it and reads
 * its order, merchant and location fields.
 */
public  class FoodConfirmFragment extends CoordinatedFragment {

    RelativeLayout cardView;
    RecyclerView extraRecyclerView;
    LinearLayout showRecyclerView;
     RecyclerView recyclerView;
     MyOrderAdpater adapter;
     AmountCalculationAdapter amountCalculationAdapter;


     /**
      * Parsed from the order model's grand total string, then used as both the payment amount and
      * the amount in the payment description.
      */
     Double grandTotal;
     /**
      * latitude and longitude are filled in orderFood from the host's location, falling back to
      * 0.0 when no fix is available.
      */
     Double latitude;
     Double longitude;

     private NameInputView name;
     private FormInputView address;
     private ContactFetchWithIndicator phone;
  private TextInputEditText specialInstructions;

    AnimButton confirmOrder;
    TextView grandTotalView;
    ImageView arrow;
    private TextInputEditText deliveryTime;
    private TextInputLayout deliveryTimeLayout;
    /**
     * Created by showTimer and cancelled by stopTimer when the order request ends.
     */
    CountDownTimer timer;

    OnlineStoreActivity parentActivity;
    /**
     * Server-format delivery time, written only by the time picker together with the visible
     * deliveryTime text.
     */
    String dateTime;
    MerchantData merchantData;

    public static FoodConfirmFragment newInstance() {

        return new FoodConfirmFragment();
    }

    SelectedOrderModel selectedOrderModel;
    ArrayList<FoodOrderSelectFragment.MyOrderData> selectedOrder =new ArrayList<>();
    ArrayList<FoodOrderSelectFragment.CalculationData> calculationData= new ArrayList<>();
    /**
     * Request payload of ordered items, rebuilt on each onViewCreated and sent unchanged by
     * orderFood.
     */
    JsonArray items = new JsonArray();
    /**
     * Replaced by the mapped KYC response when the lookup succeeds.
     */
    KycDetails model = new KycDetails();

    @Override
    public String getTitle() {
        return  "Order Confirmation";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.confirm_order_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name = view.findViewById(R.id.customer_name);
        address = view.findViewById(R.id.customer_address);
        phone = view.findViewById(R.id.customer_phone);
        phone.utilType(ContactFetchWithIndicator.PhoneTYPE);
        phone.showOperatorName(false);
        phone.contactFetchEnabled(false);
        // A verified user's phone and name are filled only when the KYC lookup responds. Otherwise
        // the stored mobile number is set right away and the name is left for the user.
        if (UserCore.isKycVerified) {
            checkForKycData();
        } else {
            phone.setText(UserCore.mobileNumber, "");
        }
        deliveryTimeLayout = view.findViewById(R.id.delivery_time);
        deliveryTime = view.findViewById(R.id.delivery_time_edittext);
        cardView = view.findViewById(R.id.card_view_order);
        confirmOrder = view.findViewById(R.id.confirmation_order);
        showRecyclerView = view.findViewById(R.id.show_recycler_view);
        recyclerView = view.findViewById(R.id.show_order_recycler);
        extraRecyclerView = view.findViewById(R.id.show_extra_recycler);
        arrow = view.findViewById(R.id.image_view);
        grandTotalView = view.findViewById(R.id.grand_total_confirm);
        address =  view.findViewById(R.id.customer_address);
        specialInstructions =  view.findViewById(R.id.special_instruction_edittext);
         parentActivity = (OnlineStoreActivity) getActivity();
         // Both fields start empty each time the view is created, so a delivery time must be
         // picked again in this view before validation passes.
         deliveryTime.getText().clear();
        specialInstructions.getText().clear();
        selectedOrderModel = parentActivity.selectedOrderModel;
        merchantData  = parentActivity.merchantData;
        // The total is shown as received, then parsed. A non-numeric string throws
        // NumberFormatException here and stops setup.
        grandTotalView.setText(" Rs. "+selectedOrderModel.grandTotal);
        grandTotal  = Double.parseDouble(selectedOrderModel.grandTotal);
        selectedOrder = selectedOrderModel.selectedOrder;
        calculationData = selectedOrderModel.calculationData;

        // Both lists share the same collapsible container showRecyclerView, and each uses a
        // vertical LinearLayoutManager.
        adapter = new MyOrderAdpater(getContext(), selectedOrder,true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        amountCalculationAdapter = new AmountCalculationAdapter(getContext(), calculationData);
        extraRecyclerView.setAdapter(amountCalculationAdapter);
        extraRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Which arrow is showing is found by comparing drawable constant states. If the
                // down arrow is showing, the list opens and the arrow turns up; any other drawable
                // collapses the list and restores the down arrow.
                if (arrow.getDrawable().getConstantState()== ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_down).getConstantState())
                {
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up));
                    showRecyclerView.setVisibility(View.VISIBLE);
                }
                else {
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down));
                    showRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        // Each selected item becomes an object with itemId, quantity and specialNote, so two
        // selections give a two-element array.
        items = new JsonArray();
        for(FoodOrderSelectFragment.MyOrderData data: selectedOrder)
        {
            JsonObject object = new JsonObject();
            object.addProperty("itemId",data.foodModel.itemId);
            object.addProperty("quantity",data.Quantity);
            object.addProperty("specialNote",data.Note);
            items.add(object);
        }
        confirmOrder.setOnClickListener(view1 ->
        {
            // A failed check leaves the button as it is, and the payment wall opens only after
            // every field passes.
            if (validation()){
                showPaymentWall();
            }
        });

        new TimePickerUtils().setCallBack(new TimePickerUtils.TimeListener() {
            @Override
            public void onTimeSelected(int hour, int min, String am) {

            }
        });

        deliveryTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens at the current hour and minute in 12-hour mode, since the last
                // argument turns off 24-hour view.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The selected hour and minute are set on today's date, so a time earlier
                        // than now cannot roll over to tomorrow and is rejected with the toast
                        // below.
                        Calendar datetime = Calendar.getInstance();
                        Calendar c = Calendar.getInstance();
                        datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        datetime.set(Calendar.MINUTE, selectedMinute);
                        if (datetime.getTimeInMillis() >= c.getTimeInMillis()) {
                            String amPm;
                            // Hours 12 to 23 are PM and 0 to 11 are AM.
                            if (selectedHour > 11) {
                                amPm = "PM";
                            } else {
                                amPm = "AM";
                            }
                            int hours;

                            // Converts to a 12-hour display hour, for example 13 becomes 1 and 9
                            // stays 9.
                            if (selectedHour > 11) {
                                hours = selectedHour - 12;
                            } else {
                                hours = selectedHour;
                            }
                            String minutes;
                            String hh;

                            // hh keeps the 24-hour value, zero-padded for the server string, so 9
                            // becomes "09" and 21 stays "21".
                            if (String.valueOf(selectedHour).length() ==1){
                                hh = "0"+selectedHour;
                            }else {
                                hh = String.valueOf(selectedHour);
                            }
                            // Minutes are padded the same way, so 5 becomes "05" and a pick of
                            // 21:05 shows as "9:05 PM".
                            if (String.valueOf(selectedMinute).length() == 1) {
                                minutes = "0" + selectedMinute;
                            } else {
                                minutes = String.valueOf(selectedMinute);
                            }


                            // Both midnight (0) and noon (12 minus 12) reach 0 here and are shown
                            // as 12, giving "12:00 AM" and "12:00 PM".
                            if (hours == 0) {
                                hours = 12;
                            }

                            deliveryTime.setText(hours + ":"
                                    + minutes + " " + amPm);

                            Calendar cal = Calendar.getInstance();

                            // The date part is today's date in the device's default time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String todayDate = sdf.format(cal.getTime());
                            String actualTime = hh + ":" + minutes + ":00.000";  //actual time which we want to send server
                            // Gives the form todayDate + "T21:05:00.000Z": the selected local hour
                            // and minute are written unchanged, followed by a literal Z.
                            dateTime = todayDate + "T" + actualTime + "Z";
                            // Clears the "delivery time is required" error that validation may
                            // have set.
                            deliveryTimeLayout.setError("");
                        } else {

                            // The message shows the current time as h:mm a so the user can see the
                            // earliest time allowed.
                            String currentTime = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(Calendar.getInstance().getTime());
                            Toast.show(getContext(), getResources().getString(R.string.please_select_the_time_after) +" "+ currentTime+getResources().getString(R.string.after_time) );
                        }
                    }
                }, hour, minute, false);
                mTimePicker.show();
            }
        });

    }

    /**
     * Gets the KYC repository method by reflection with an empty JSON request and casts the result
     * to an Observable. Each response is mapped into model and applied to the form. On error only
     * the stack trace is printed, so the name and phone stay empty for a verified user.
     */
    private void checkForKycData() {
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_KYC_REPO, "getKycDetail", getContext(), new JsonObject()))
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {
                        FoodConfirmFragment.this.model = KycDetails.mapJsonToModel(res);
                        setUpForm(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void setUpForm(KycDetails model) {

        // The full name is set only when the first name is non-empty and the middle and last names
        // are non-null. An empty middle name gives two spaces, as in "A  B".
        if (model.FirstName != null && (!model.FirstName.isEmpty()) && model.MiddleName != null && model.LastName != null) {
            name.setText(model.FirstName + " " + model.MiddleName + " " +model.LastName);
        }
        // The phone is always set here, whether or not the name check passed.
        phone.setText(UserCore.mobileNumber, "");
    }
    /**
     * Checks run in order and stop at the first failure: the name, address and phone views check
     * themselves, then the phone number format (with a toast), then the required delivery time
     * (with an error on its layout).
     */
    private boolean validation() {
        if(!name.isValid()){
            return false;
        }
        if(!address.isValid()){
            return false;
        }
        if(!phone.isValid()){
            return false;
        }
        if(!Validators.isValidPhone(phone.getText())){
            Toast.show(getContext(), getResources().getString(R.string.please_enter_valid_mobile_number));
            return false;
        }
        if(deliveryTime.getText().toString().isEmpty()){
            deliveryTimeLayout.setError(getResources().getString(R.string.delivery_time_is_required));
            return  false;
        }

        return true;
    }

    /**
     * Clears any busy state left on the confirm button, for example after returning from the final
     * screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        confirmOrder.setBusy(false);
    }

    /**
     * The amount is the Double's string form, so a total of 450 is sent as "450.0". The
     * description joins the two resource strings around %s before formatting. Only onSuccess
     * places the order, and onComplete clears the busy button.
     */
    private void showPaymentWall(){
        new PaymentWall.Builder(getContext())
                .setAmount(grandTotal.toString())
                .setDescription(String.format(getResources().getString(R.string.pay_rs)+" %s " + getResources().getString(R.string.for_the_food), grandTotal.toString()))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        orderFood();
                    }

                    @Override
                    public void onComplete() {
                        confirmOrder.setBusy(false);
                    }
                });
    }



    public void showTimer() {
        // Runs for 10 seconds with one tick per second. Each tick sets the button busy again if
        // something cleared it, and any exception is ignored so a tick after the view is gone does
        // nothing.
        timer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    if (!confirmOrder.isBusy()) {
                        confirmOrder.setBusy(true);

                    }
                } catch (Exception e) {

                }
            }

            public void onFinish() {

            }
        };
        timer.start();
    }

    /**
     * Does nothing when showTimer was never called.
     */
    public void stopTimer() {
        if(timer != null){
            timer.cancel();
        }
    }



    /**
     * Marks the button busy and starts the timer before building the request, so a second tap is
     * blocked during the network call.
     */
    private void orderFood() {
        confirmOrder.setBusy(true);
        showTimer();
        // A missing location fix is sent as 0.0 rather than leaving lat and lng out of the
        // request.
        if (parentActivity.locationUtils.latitude==null){
          latitude = 0.0;
        }else {
            latitude = parentActivity.locationUtils.latitude;
        }
        if (parentActivity.locationUtils.longitude==null){
             longitude = 0.0;
        }else {
            longitude = parentActivity.locationUtils.longitude;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("merchantId",merchantData.merchantId);
        jsonObject.addProperty("name",name.getText());
        jsonObject.addProperty("note",specialInstructions.getText().toString());
        jsonObject.addProperty("contact",phone.getText());
        jsonObject.addProperty("deliveryAddress",address.getText());
        jsonObject.addProperty("transactionId","");
        jsonObject.addProperty("lat",latitude);
        jsonObject.addProperty("lng",longitude);
        // Set only through the time picker, which validation requires by checking the deliveryTime
        // text.
        jsonObject.addProperty("dateTime",dateTime);
        jsonObject.add("items",items);
        jsonObject.addProperty("requestFromFlag",0);
        // Every outcome stops the timer. On success the response must contain both message and
        // transactionId, since a missing field makes getAsString fail on null.
        MiscRepo.ConfirmOrder(getContext(),jsonObject).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject res) {
                stopTimer();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                Bundle data = new Bundle();
                String message = res.get("message").getAsString();
                String id = res.get("transactionId").getAsString();
                data.putBoolean("INTENT_IS_SUCCESS", true);
                data.putString("INTENT_TYPE", "television");
                data.putString("INTENT_TRANSACTION_ID", id);
                data.putString("INTENT_MESSAGE", message);
                intent.putExtras(data);
                // The host activity is finished after the result screen starts, so back navigation
                // does not return to this form.
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                stopTimer();
                confirmOrder.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, code -> {
                    if (code == ExceptionHandler.NOT_HANDLED) {
                        Intent i = new Intent(getContext(), TransactionFinalActivity.class);
                        i.putExtra("INTENT_MESSAGE", e.getMessage());
                        i.putExtra("INTENT_IS_SUCCESS", false);
                        i.putExtra("error_type", "");
                        startActivity(i);
                    }
                });
            }

            @Override
            public void onComplete() {
                stopTimer();
            }
        });

    }
}
