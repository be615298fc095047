/*
 * Shows the details of an insurance bill fetched earlier and pays it. newInstance stores the
 * fetched JSON, the operator code and the user's inputs in static fields, with a copy in the
 * arguments bundle. onCreateView turns them into label/value rows, the displayed amount and the
 * request fields for that operator code, then shows or hides the cashback banner. Tapping pay runs
 * the PaymentWall confirmation, and beginBillPayment then sends the request through the products
 * repository while a countdown keeps the button busy. A "000" response code opens
 * TransactionFinalActivity with the transaction id; an error goes to ExceptionHandler or opens
 * that screen as a failure.
 */
package com.eltelor.products.fragments.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Must be hosted by DetailActivity, because onCreateView casts the host and the payment flow
 * drives the host's toolbar and busy state.
 */
public class InsuranceDetailsFragment extends Fragment {

  public String TAG = "InsuranceDetailsFragment";
  /**
   * Rows read by the adapter; onCreateView clears and refills the list so a recreated view does
   * not get duplicate rows.
   */
  ArrayList<Details> details = new ArrayList<>();
  RecyclerView recyclerView;
  TextView payingAmount;
  AnimButton pay_bill;
  Button cancel;
  TextView cashBack;
  LinearLayout cashBackLayout;
  DetailActivity parentActivity;
  /**
   * Holds the latest showTimer countdown; each outcome of the payment request cancels it.
   */
  CountDownTimer timer;
  /**
   * Policy number the user entered; for codes 87 and 88 it is sent in place of a response field.
   */
  static String editTextPolicyNumber ="";
  /**
   * Set by getData from the response and sent by beginBillPayment. requestAmount stays null for an
   * unlisted operator code, and then the pay button does nothing.
   */
  String requestPolicyNumber=null,requestPolicyName=null, requestAmount = null;
  Float zeroCaseAmount;
  /**
   * Repository operation name passed to Reflect.repoGet; every listed case in getData sets it to
   * "PayInsurance".
   */
  String requestName;
  /**
   * Date of birth entered by the user; shown as a row for codes 50, 91, 90 and 64, and sent as dob
   * for codes 50, 20, 78, 91 and 90.
   */
  static String dateOfBirth;
  /**
   * cash_back may carry a "%" that is stripped before parsing, cashBackType "1" makes it a
   * percentage, and dateStyle sets isNepDob for code 90.
   */
  static String cash_back, cashBackType,dateStyle;


  /**
   * Fetched bill JSON; code 36 reads its fields at the top level, and every other listed code
   * reads them from the "data" child.
   */
  static JsonObject obj;
  static String op_code;


  /**
   * Arguments are kept in static fields, so every instance reads whatever the most recent
   * newInstance call stored. The arguments bundle holds a copy that is read only when the static
   * fields are empty, such as after the process was recreated. onCreateView and the payment request
   * read them later, so a second call before then changes what an earlier instance shows and
   * sends.
   */
  public static InsuranceDetailsFragment newInstance(JsonObject data, String operator_code, String cashBack, String dateOfBirth, String policyNumber,String cashbackType,String dateStyle) {
    obj = data;
    op_code = operator_code;
    InsuranceDetailsFragment.cash_back = cashBack;
    InsuranceDetailsFragment.dateOfBirth = dateOfBirth;
    cashBackType = cashbackType;
    InsuranceDetailsFragment.dateStyle=dateStyle;
    editTextPolicyNumber=policyNumber;
    InsuranceDetailsFragment fragment = new InsuranceDetailsFragment();
    Bundle args = new Bundle();
    // The JSON object is stored as its text so that restoreArguments can parse it back.
    args.putString("data", data == null ? null : data.toString());
    args.putString("operator_code", operator_code);
    args.putString("cash_back", cashBack);
    args.putString("date_of_birth", dateOfBirth);
    args.putString("policy_number", policyNumber);
    args.putString("cash_back_type", cashbackType);
    args.putString("date_style", dateStyle);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Copies the bundle back into the static fields and overwrites whatever a later newInstance
   * stored; a null "data" string leaves obj null.
   */
  private void restoreArguments() {
    Bundle args = getArguments();
    if (args == null) return;
    String data = args.getString("data");
    obj = data == null ? null : new JsonParser().parse(data).getAsJsonObject();
    op_code = args.getString("operator_code");
    cash_back = args.getString("cash_back");
    dateOfBirth = args.getString("date_of_birth");
    editTextPolicyNumber = args.getString("policy_number");
    cashBackType = args.getString("cash_back_type");
    dateStyle = args.getString("date_style");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_insurance_details, null);
    recyclerView = view.findViewById(R.id.insurance_recycler);
    payingAmount = view.findViewById(R.id.ins_amount_view);
    pay_bill = view.findViewById(R.id.btn_ins_pay);
    cancel = view.findViewById(R.id.btn_ins_cancel);
    cashBack = view.findViewById(R.id.cashback_indicator_value);
    cashBackLayout = view.findViewById(R.id.include);
    // The cast needs a DetailActivity host; the reference is kept for the toolbar and busy-state
    // changes made during payment.
    parentActivity = (DetailActivity) getActivity();
    // Must run before getData, because a switch on a null op_code throws NullPointerException.
    if (op_code == null) restoreArguments();
    // Without the clear, a second onCreateView on the same instance would append a second copy of
    // every row.
    details.clear();
    getData();
    InsuranceRecyclerAdapter adapter = new InsuranceRecyclerAdapter();
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    pay_bill.setOnClickListener(handlePaymentAction);
    // Cancel leaves through the host's back handling.
    cancel.setOnClickListener(v1 -> getActivity().onBackPressed());
    // Must come after getData, because the percentage cashback reads requestAmount and getData
    // sets it.
    setCashBackVisibility();
    return view;
  }

  /**
   * Hides the banner when cash_back is empty or parses to zero, such as "0%". With cashBackType
   * "1" the amount is a percentage of requestAmount: "1.5%" on "850" gives 1.5*850/100 = 12.75,
   * shown as "NPR 12.75", while "5%" on "2000" shows "NPR 100" because the format drops an empty
   * fraction. Any other type shows cash_back as given. A null or unparsable requestAmount throws
   * inside the try, and the banner is then hidden.
   */
  private void setCashBackVisibility() {

    if (cash_back.isEmpty() || Float.parseFloat(cash_back.replace("%","")) == 0) {

      cashBackLayout.setVisibility(View.GONE);

    } else {
      try {
       if(cashBackType.equals("1")) {

         // percentage cashback: computed from the amount to pay
         Float cashBackAmount = Float.parseFloat(cash_back.replace("%","")) * Float.parseFloat(requestAmount) / 100;
         String calculatedCashBack = new DecimalFormat("#####.##").format(Float.parseFloat(cashBackAmount.toString()));
         cashBackLayout.setVisibility(View.VISIBLE);
         cashBack.setText("NPR " + calculatedCashBack);
         String description= "You will be awarded Rs.";
         description+= calculatedCashBack + "cashback";
         // Accessibility services read this description, so it carries the computed amount rather
         // than the raw percentage.
         cashBackLayout.setContentDescription(description);

       }else {
         cashBackLayout.setVisibility(View.VISIBLE);
         cashBack.setText("NPR " + cash_back);
         String description= "You will be awarded Rs.";
         description+= cash_back + "cashback";
         cashBackLayout.setContentDescription(description);
       }
      } catch (Exception e) {
        e.getStackTrace();
        cashBackLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Maps the fetched JSON to rows, the displayed amount and the request fields for the current
   * op_code. JsonUtils.safeString turns absent fields into empty strings. Codes that share a case
   * use the same field layout. In every case the amount view and requestAmount come from the same
   * key, so the amount paid matches the amount shown.
   */
  private void getData() {
    switch (op_code) {

      case "20":

        JsonObject lifePolicyObj = obj.getAsJsonObject("data");
        details.add(new Details("Policy Number", JsonUtils.safeString(lifePolicyObj.get("policyNo"), "")));
        details.add(new Details("Assured Name", JsonUtils.safeString(lifePolicyObj.get("name"), "")));
        details.add(new Details("Due Date", JsonUtils.safeString(lifePolicyObj.get("dueDate"), "")));
        details.add(new Details("Discount (NPR)", JsonUtils.safeString(lifePolicyObj.get("discount"), "")));
        details.add(new Details("Total Premium Amount (NPR)", JsonUtils.safeString(lifePolicyObj.get("billAmount"), "")));
        payingAmount.setText(JsonUtils.safeString(lifePolicyObj.get("billAmount"), ""));

        requestPolicyName = JsonUtils.safeString(lifePolicyObj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(lifePolicyObj.get("policyNo"), "");
        requestAmount = JsonUtils.safeString(lifePolicyObj.get("billAmount"), "");
        requestName="PayInsurance";
        break;

      case "36":
        // This response keeps its fields at the top level of obj, and beginBillPayment reads
        // documentNumber from the same place.
        details.add(new Details("Policy Number", JsonUtils.safeString(obj.get("policyNo"), "")));
        details.add(new Details("Document Number", JsonUtils.safeString(obj.get("documentNumber"), "")));
        details.add(new Details("Assured Name", JsonUtils.safeString(obj.get("name"), "")));
        details.add(new Details("Address", JsonUtils.safeString(obj.get("address"), "")));
        details.add(new Details("Contact", JsonUtils.safeString(obj.get("contact"), "")));
        details.add(new Details("Branch Name", JsonUtils.safeString(obj.get("branchName"), "")));
        details.add(new Details("Department Name", JsonUtils.safeString(obj.get("departmentName"), "")));
        details.add(new Details("Class Name", JsonUtils.safeString(obj.get("className"), "")));
        details.add(new Details("Sum Insured Amount", JsonUtils.safeString(obj.get("suminsuredAmount"), "")));
        details.add(new Details("Total Premium Amount", JsonUtils.safeString(obj.get("totalPremium"), "")));
        payingAmount.setText(JsonUtils.safeString(obj.get("totalPremium"), ""));

        requestPolicyName = JsonUtils.safeString(obj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(obj.get("policyNo"), "");
        requestAmount = JsonUtils.safeString(obj.get("totalPremium"), "");
        requestName="PayInsurance";
        break;

      case "59":

        JsonObject proformaObj = obj.getAsJsonObject("data");
        details.add(new Details("Proforma Number ", JsonUtils.safeString(proformaObj.get("proformaNumber"), "")));
        details.add(new Details("Name", JsonUtils.safeString(proformaObj.get("name"), "")));
        details.add(new Details("Class Name", JsonUtils.safeString(proformaObj.get("className"), "")));
        details.add(new Details("Sum Amount", JsonUtils.safeString(proformaObj.get("sumAmount"), "")));
        // Here the payable total appears only in the amount view, not as a row.
        payingAmount.setText(JsonUtils.safeString(proformaObj.get("totalPremiumAmount"), ""));

        requestPolicyName = JsonUtils.safeString(proformaObj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(proformaObj.get("proformaNumber"), "");
        requestAmount = JsonUtils.safeString(proformaObj.get("totalPremiumAmount"), "");
        requestName="PayInsurance";

        break;

      case "50":
      case "91":
      case "90":
      case "64":
        JsonObject dobPolicyObj = obj.getAsJsonObject("data");
        Log.e("Insurance Details", "getData: "+dobPolicyObj.toString() );
        details.add(new Details("Policy Number", JsonUtils.safeString(dobPolicyObj.get("policyNo"), "")));
        // This value comes from the user's input given to newInstance, not from the response.
        details.add(new Details("Date of Birth",dateOfBirth));
        details.add(new Details("Assured Name", JsonUtils.safeString(dobPolicyObj.get("name"), "")));
        details.add(new Details("Due Date", JsonUtils.safeString(dobPolicyObj.get("dueDate"), "")));
        details.add(new Details("Term Year", JsonUtils.safeString(dobPolicyObj.get("plan"), "")));
        // matches("") is true only for an empty string, so the Payment Mode row is skipped when
        // the field is absent or empty.
        if(!JsonUtils.safeString(dobPolicyObj.get("paymentMode"), "").matches(""))
        details.add(new Details("Payment Mode", JsonUtils.safeString(dobPolicyObj.get("paymentMode"), "")));
        details.add(new Details("Amount To Pay", JsonUtils.safeString(dobPolicyObj.get("premium"), "")));
        details.add(new Details("Fine Amount", JsonUtils.safeString(dobPolicyObj.get("interestAccrued"), "")));
        details.add(new Details("Total Premium Amount", JsonUtils.safeString(dobPolicyObj.get("billAmount"), "")));
        payingAmount.setText(JsonUtils.safeString(dobPolicyObj.get("billAmount"), ""));

        requestPolicyName = JsonUtils.safeString(dobPolicyObj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(dobPolicyObj.get("policyNo"), "");
        requestAmount = JsonUtils.safeString(dobPolicyObj.get("billAmount"), "");
        requestName="PayInsurance";

        break;

      case "60":
        JsonObject debitNoteObj = obj.getAsJsonObject("data");
        details.add(new Details("Debit Note Number ", JsonUtils.safeString(debitNoteObj.get("debitNoteNumber"), "")));
        details.add(new Details("Name", JsonUtils.safeString(debitNoteObj.get("name"), "")));
        details.add(new Details("Contact", JsonUtils.safeString(debitNoteObj.get("contact"), "")));
        details.add(new Details("Address", JsonUtils.safeString(debitNoteObj.get("address"), "")));
        payingAmount.setText(JsonUtils.safeString(debitNoteObj.get("totalPremiumAmount"), ""));

        requestPolicyName = JsonUtils.safeString(debitNoteObj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(debitNoteObj.get("debitNoteNumber"), "");
        requestAmount = JsonUtils.safeString(debitNoteObj.get("totalPremiumAmount"), "");
        requestName="PayInsurance";

        break;
      case "65":
        JsonObject proformalObj = obj.getAsJsonObject("data");
        details.add(new Details("Proformal Number ", JsonUtils.safeString(proformalObj.get("proformaNumber"), "")));
        details.add(new Details("Name", JsonUtils.safeString(proformalObj.get("name"), "")));
        details.add(new Details("Class Name", JsonUtils.safeString(proformalObj.get("className"), "")));
        details.add(new Details("Sum Amount", JsonUtils.safeString(proformalObj.get("sumAmount"), "")));
        payingAmount.setText(JsonUtils.safeString(proformalObj.get("totalPremiumAmount"), ""));

        requestPolicyName = JsonUtils.safeString(proformalObj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(proformalObj.get("proformaNumber"), "");
        requestAmount = JsonUtils.safeString(proformalObj.get("totalPremiumAmount"), "");
        requestName="PayInsurance";

        break;
      case "87":
      case "88":
        JsonObject proformaPremiumObj = obj.getAsJsonObject("data");
        details.add(new Details("Proforma Number", JsonUtils.safeString(proformaPremiumObj.get("proformaNumber"), "")));
        details.add(new Details("Name", JsonUtils.safeString(proformaPremiumObj.get("name"), "")));
        details.add(new Details("Class Name", JsonUtils.safeString(proformaPremiumObj.get("className"), "")));
        details.add(new Details("Sum Amount", JsonUtils.safeString(proformaPremiumObj.get("sumAmount"), "")));
        details.add(new Details("Total Premium Amount",JsonUtils.safeString(proformaPremiumObj.get("totalPremiumAmount"), "")));

        payingAmount.setText(JsonUtils.safeString(proformaPremiumObj.get("totalPremiumAmount"), ""));

        requestPolicyName = JsonUtils.safeString(proformaPremiumObj.get("name"), "");
        // The number sent is the one the user typed, while the row above shows the response's
        // proforma number.
        requestPolicyNumber = editTextPolicyNumber;
        requestAmount = JsonUtils.safeString(proformaPremiumObj.get("totalPremiumAmount"), "");
        requestName="PayInsurance";
        break;
      case "76":
        JsonObject proformaNoObj = obj.getAsJsonObject("data");
        details.add(new Details("Proforma Number ", JsonUtils.safeString(proformaNoObj.get("proformaNo"), "")));
        details.add(new Details("Name", JsonUtils.safeString(proformaNoObj.get("name"), "")));
        details.add(new Details("Class Name", JsonUtils.safeString(proformaNoObj.get("className"), "")));
        details.add(new Details("Sum Amount", JsonUtils.safeString(proformaNoObj.get("suminsuredAmount"), "")));
        payingAmount.setText(JsonUtils.safeString(proformaNoObj.get("totalPremium"), ""));
        requestPolicyName = JsonUtils.safeString(proformaNoObj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(proformaNoObj.get("proformaNo"), "");
        requestAmount = JsonUtils.safeString(proformaNoObj.get("totalPremium"), "");
        requestName="PayInsurance";
        break;
      case "78":

        JsonObject termPolicyObj = obj.getAsJsonObject("data");
        details.add(new Details("Policy Number", JsonUtils.safeString(termPolicyObj.get("policyNo"), "")));
        details.add(new Details("Assured Name", JsonUtils.safeString(termPolicyObj.get("name"), "")));
        details.add(new Details("Due Date", JsonUtils.safeString(termPolicyObj.get("dueDate"), "")));
        details.add(new Details("Term Year", JsonUtils.safeString(termPolicyObj.get("plan"), "")));
        details.add(new Details("Total Premium Amount", JsonUtils.safeString(termPolicyObj.get("billAmount"), "")));
        payingAmount.setText(JsonUtils.safeString(termPolicyObj.get("billAmount"), ""));
        requestPolicyName = JsonUtils.safeString(termPolicyObj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(termPolicyObj.get("policyNo"), "");
        requestAmount = JsonUtils.safeString(termPolicyObj.get("billAmount"), "");
        requestName="PayInsurance";
        break;
      case "89":
        JsonObject expiringPolicyObj = obj.getAsJsonObject("data");
        details.add(new Details("Proforma Number", JsonUtils.safeString(expiringPolicyObj.get("proformaNumber"), "")));
        details.add(new Details("Policy Number", JsonUtils.safeString(expiringPolicyObj.get("policyNumber"), "")));
        details.add(new Details("Name", JsonUtils.safeString(expiringPolicyObj.get("name"), "")));
        details.add(new Details("Class Name", JsonUtils.safeString(expiringPolicyObj.get("className"), "")));
        details.add(new Details("Expiry Date", JsonUtils.safeString(expiringPolicyObj.get("expiryDate"), "")));
        details.add(new Details("Sum Amount", JsonUtils.safeString(expiringPolicyObj.get("sumAmount"), "")));
        details.add(new Details("Total Premium Amount", JsonUtils.safeString(expiringPolicyObj.get("totalPremiumAmount"), "")));
        payingAmount.setText(JsonUtils.safeString(expiringPolicyObj.get("totalPremiumAmount"), ""));
        requestPolicyName = JsonUtils.safeString(expiringPolicyObj.get("name"), "");
        requestPolicyNumber = JsonUtils.safeString(expiringPolicyObj.get("policyNumber"), "");
        requestAmount = JsonUtils.safeString(expiringPolicyObj.get("totalPremiumAmount"), "");
        requestName="PayInsurance";
        break;

      // Unlisted codes add nothing, so the list stays empty and requestAmount stays null.
      default:

    }
  }

  /**
   * Taps are ignored while requestAmount is null, which is the case for an unlisted operator code.
   */
  public View.OnClickListener handlePaymentAction=new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      if (requestAmount!=null) {
        MiscUtils.hideKeyboard(getActivity());
          showBiometricPrompt();
      }
    }
  };
  /**
   * Locks toolbar navigation, the cancel button and the host's busy state before the PaymentWall
   * prompt. onSuccess moves on to the payment, and onComplete restores the controls and puts back
   * a navigation listener that triggers back handling.
   */
  private void showBiometricPrompt() {

    pay_bill.setBusy(true);
    parentActivity.toolbar.setNavigationOnClickListener(null);
    cancel.setEnabled(false);
    setBusy(true);
    new PaymentWall.Builder(getContext()).setAmount(requestAmount).setDescription(String.format("Pay for the insurance?")).build().submit(new PaymentWall.Callback() {
      @Override
      public void onSuccess() {
        handlePayment();
      }

      @Override
      public void onComplete() {
        pay_bill.setBusy(false);
        parentActivity.toolbar.setNavigationOnClickListener(view -> InsuranceDetailsFragment.this.getActivity().onBackPressed());
        cancel.setEnabled(true);
        setBusy(false);
      }
    });
  }

  /**
   * Sets the same locks again before sending, and clears DetailActivity.isBackPressed until the
   * request finishes.
   */
  private void handlePayment() {
    parentActivity.toolbar.setNavigationOnClickListener(null);
    pay_bill.setBusy(true);
    cancel.setEnabled(false);
    DetailActivity.isBackPressed=false;

    setBusy(true);
    beginBillPayment(op_code, requestPolicyNumber, requestPolicyName, requestAmount);
  }

  /**
   * Builds the payment body. documentNumber defaults to empty, and for code 36 addProperty
   * replaces it under the same key. Code 90 also sends isNepDob, which is false only when
   * dateStyle is exactly "AD", because matches needs a full match; "BS" or "ad" gives true.
   */
  public void beginBillPayment(String op_code, String requestPolicyNumber, String requestPolicyName, String requestAmount) {

    JsonObject object = new JsonObject();
    object.addProperty("operatorCode", op_code);
    object.addProperty("policyNumber", requestPolicyNumber);
    object.addProperty("amount", requestAmount);
    object.addProperty("policyName", requestPolicyName);
    object.addProperty("documentNumber", "");
    if(op_code.equals("36"))
      object.addProperty("documentNumber", JsonUtils.safeString(obj.get("documentNumber"), ""));
    if (op_code.equals("50") || op_code.equals("20") || op_code.equals("78") || op_code.equals("91"))
      object.addProperty("dob", dateOfBirth);
    if (op_code.equals("90")) {
      object.addProperty("dob", dateOfBirth);
      if (dateStyle.matches("AD"))
        object.addProperty("isNepDob", false);
      else
        object.addProperty("isNepDob", true);

    }
    // The timer starts before the subscription so the button stays busy for the whole request.
    showTimer();
    ((Observable) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, requestName, getContext(), object))
            .subscribe(new DisposableObserver<JsonObject>() {
              @Override
              public void onNext(JsonObject pay_response) {
                if(timer!=null){
                  timer.cancel();
                }
                Log.d("", "onNext: "+ pay_response.get("data").getAsJsonObject());
                Log.d("", "onNext: "+ pay_response.get("data").getAsJsonObject().get("code"));
                Log.d("", "onNext: "+ pay_response.get("data").getAsJsonObject().get("code").equals("000"));

                // Only a "000" code inside data counts as success. Any other code does nothing in
                // onNext, and onComplete then unlocks the screen.
                if (pay_response.get("data").getAsJsonObject().get("code").getAsString().equals("000")) {

                  // Each label is added at the same index as its value.
                  ArrayList<String> labels = new ArrayList<>();
                  ArrayList<String> values = new ArrayList<>();

                  String txid = pay_response.get("data").getAsJsonObject().get("transactionId").getAsString();
                  String message = pay_response.get("data").getAsJsonObject().get("message").getAsString();
                  pay_response.get("data").getAsJsonObject();


                  labels.add("Transaction Id");
                  labels.add("Processed By");

                  values.add(txid);
                  // The Processed By value is the mobile number held in UserCore.
                  values.add(UserCore.mobileNumber);

                  Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                  intent.putExtra("INTENT_MESSAGE", message);
                  intent.putExtra("INTENT_IS_SUCCESS", true);
                  intent.putExtra("INTENT_TRANSACTION_ID", txid);
                  intent.putExtra("INTENT_TYPE", "Insurance");
                  intent.putStringArrayListExtra("detail_labels", labels);
                  intent.putStringArrayListExtra("detail_values", values);
                  startActivity(intent);
                  // The flag is restored before the host finishes, because the transaction screen
                  // takes its place.
                  DetailActivity.isBackPressed=true;
                  getActivity().finish();
                }
              }

              @Override
              public void onError(Throwable e) {
                // Unlocks the screen before handing the error to ExceptionHandler. Only a
                // NOT_HANDLED result opens the failure screen with the exception message and
                // finishes the host.
                pay_bill.setBusy(false);
                if(timer!=null){
                  timer.cancel();
                }
                cancel.setEnabled(true);
                parentActivity.toolbar.setNavigationOnClickListener(view -> InsuranceDetailsFragment.this.getActivity().onBackPressed());
                DetailActivity.isBackPressed=true;

                ExceptionHandler.handleException(getActivity(), e, result -> {
                  if (result == ExceptionHandler.NOT_HANDLED) {
                    Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                    intent.putExtra("INTENT_MESSAGE", e.getMessage());
                    intent.putExtra("INTENT_IS_SUCCESS", false);
                    intent.putExtra("error_type","");
                    startActivity(intent);
                    getActivity().finish();
                  }
                });
              }

              @Override
              public void onComplete() {
                // The pay button's busy state is reset here too, so the user can try again.
                pay_bill.setBusy(false);
                cancel.setEnabled(true);
                if(timer!=null){
                  timer.cancel();
                }
                  DetailActivity.isBackPressed = true;
                  parentActivity.toolbar.setNavigationOnClickListener(view -> InsuranceDetailsFragment.this.getActivity().onBackPressed());
                  setBusy(false);
              }
            });
  }

  /**
   * Shows or hides the host activity's busy state.
   */
  private void setBusy(boolean busy) {
    parentActivity.setBusy(busy);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Clears the pay button's busy state on every start; a running showTimer countdown sets it
    // again on its next tick.
    pay_bill.setBusy(false);

  }

  /**
   * Reads the fragment's details list directly, so the rows are whatever getData added before the
   * adapter was set.
   */
  public class InsuranceRecyclerAdapter extends RecyclerView.Adapter<InsuranceRecyclerAdapter.ViewHolder>{
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_insurance_recycler_list,parent,false);
      return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      // As an example of the value line, "AB12" becomes A, B, 1 and 2 with a zero-width space
      // after each character except the last. Value must not be null, because replaceAll is called
      // on it.
      holder.textLabel.setText(details.get(position).Label);
      // zero-width spaces between characters let long values wrap anywhere
      holder.textValue.setText(details.get(position).Value.replaceAll(".(?!$)", "$0\u200B"));
    }

    @Override
    public int getItemCount() {
      return details.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
      TextView textLabel;
      TextView textValue;

      public  ViewHolder(@NonNull View itemView) {
        super(itemView);

        textLabel = itemView.findViewById(R.id.detail_label);
        textValue = itemView.findViewById(R.id.detail_value);

      }
    }
  }

  /**
   * One label/value row of the list.
   */
  public class Details {
    public String Label;
    public String Value;

    public Details(String Label, String Value) {
      this.Label = Label;
      this.Value = Value;
    }
  }

  /**
   * Ticks once a second for 10 seconds, and each tick sets the pay button busy again if anything
   * cleared it. onFinish does nothing, so after 10 seconds the button keeps whatever state it has.
   */
  public void showTimer(){
    timer=new CountDownTimer(10000,1000){

      @Override
      public void onTick(long millisUntilFinished) {
        Log.e(TAG, "onTick: "+pay_bill.isBusy()+"  "+ millisUntilFinished  );
        try {
          if(!pay_bill.isBusy()){
            pay_bill.setBusy(true);
            Log.e(TAG, "onTick: "+pay_bill.isBusy());
          }
        }catch (Exception e){
          // Errors from the button are only logged, so the countdown keeps running.
          Log.e(TAG, "onTick: "+ e.getMessage());
        }

      }

      @Override
      public void onFinish() {

      }
    }.start();
  }
}
