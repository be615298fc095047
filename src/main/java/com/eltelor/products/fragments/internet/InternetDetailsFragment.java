/*
 * Shows the account or bill details returned by an earlier lookup, lets the user pick a plan or
 * type an amount, and then confirms, submits and reports a payment. newInstance stores the lookup
 * response and operator code in static fields, and onCreateView hands them to setDetailsWithPlan.
 * That method fills a label/value list, sets the username and amount fields, and wires the plan
 * dropdown through getPlans. A plan pick reaches setFinalTransactionDetail, which records the
 * amount and plan id and refreshes the cashback line. The pay button then validates per operator
 * code, and showBiometricPrompt confirms through PaymentWall. beginBillPayment builds the request
 * body and sends it through handleInternetPayment or handleSendMoney.
 */
package com.eltelor.products.fragments.internet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.adapters.DocTaxViewRecyclerAdapter;
import com.eltelor.common.adapters.TableViewRecyclerAdapter;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.citpayment.CitModel;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serves many operators, and almost every behaviour forks on the op_code string. The
 * request fields are shared by several methods: requestUsername, requestAmount and requestPlanId
 * are filled while the details are set up or a plan is picked, and beginBillPayment reads them
 * back. Adding an operator means checking each switch in the class, because an unknown code falls
 * to a default branch or, in setDetailsWithPlan, to nothing at all.
 */
public class InternetDetailsFragment extends Fragment {

  /**
   * These are static, so every instance of the fragment shares them. Each newInstance call
   * overwrites them for all instances. onCreateView, the payment builders and the table helpers
   * all read obj_response and op_code from here, not from fragment arguments.
   */
  private static JsonObject obj_response;
  private static String op_code;
  private static String cash_back;
  private static String cashback_type;
  private static String userIdentity = "";
  private TextView cashBack;
  private RecyclerView tableRecyclerView;
  private AnimButton payInternet;
  private Button cancelInternet;
  private DropdownViews selectPlans, userNameDropDownViews, packageDropDownViews;
  private TextView amountView;
  private TextView amountLabel;
  private DetailActivity parentActivity;
  private LinearLayout cashBackLayout;
  private View overLay;
  private CountDownTimer timer;
  private LinearLayout checkBoxLayout, tableCardView;
  private RecyclerView currentPlanRecyclerView;
  private TextView currentPlanLabel;
  private TextInputLayout amountTextInputLayout;
  private TextInputEditText manualAmountEditText;
  private CheckBox checkTerms;
  /**
   * Set only in the case for operator 34, when the response offers a package change alongside a
   * non-empty plan list. getPlans reads it to decide whether to preselect the first plan.
   */
  private Boolean isPackageChangesAvailable = false;
  private ProgressDialog mDialog;
  private TextView planLeft, validityView, validityLabel;
  private TextView tvServiceChargeText, tvServiceChargeAmount;
  private final DetailActivity detailActivity = new DetailActivity();
  private String stbId, selectedId = null;
  /**
   * Raw bill and non-commission amount strings from the response for operator 34. setWLinkCashBack
   * reads them to work out how much of the amount earns cashback. They stay empty for other
   * operators.
   */
  private String wLinkBillAmount = "", wNonCommissionAmount = "";
  /**
   * palsSelectedUser is the entry picked in the user list for operator 93 and is sent as
   * billerCode. checkoutIdPals holds the response's checkoutId for operators 93 and 46, and
   * beginBillPayment sends it.
   */
  private String palsSelectedUser = "", checkoutIdPals = "";
  /**
   * internetUserName is used only by operator 46 as consumerId. serviceCharge is filled by
   * getServiceCharges for operator 192 before the prompt adds it to the total. The 203 case
   * declares a local of the same name, so it leaves this field untouched.
   */
  private String internetUserName = "", serviceCharge;

  /**
   * Returns a fragment with no arguments bundle. All five inputs go into the shared static fields,
   * so this must be called before the returned fragment's onCreateView runs, and a later call
   * changes what any live instance reads.
   */
  public static InternetDetailsFragment newInstance(
      JsonObject obj, String op, String cashback, String id, String cashbackType) {

    cash_back = cashback;
    op_code = op;
    obj_response = obj;
    userIdentity = id;
    cashback_type = cashbackType;
    return new InternetDetailsFragment();
  }

  /**
   * Parallel lists behind the details list. Each case appends a label and its value in the same
   * order, so one index in each list describes one row, and the two lists keep equal lengths.
   */
  private ArrayList<String> mLabels;
  private ArrayList<String> mValues;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The lists and the progress dialog must exist, and every view must be bound, before
    // setDetailsWithPlan runs below, because that method appends to the lists and changes view
    // visibility.
    final View view = inflater.inflate(R.layout.fragment_internet_detail, container, false);
    mLabels = new ArrayList<>();
    mValues = new ArrayList<>();

    // A non-cancellable dialog, shown only while getPalsPaymentDetail loads the packages for
    // operator 93.
    mDialog = new ProgressDialog(requireContext());
    mDialog.setCancelable(false);
    mDialog.setMessage("processing");

    planLeft = view.findViewById(R.id.planLeft);
    overLay = view.findViewById(R.id.click_blocker_02);
    // The cast ties this fragment to DetailActivity. setBusy and the toolbar navigation changes
    // during payment go through this reference.
    parentActivity = (DetailActivity) getActivity();
    amountTextInputLayout = view.findViewById(R.id.manual_text_layout);
    manualAmountEditText = view.findViewById(R.id.manual_edit_text);
    cashBack = view.findViewById(R.id.cashback_indicator_value);
    userNameDropDownViews = view.findViewById(R.id.select_user_id);
    currentPlanLabel = view.findViewById(R.id.current_plan_label);
    currentPlanRecyclerView = view.findViewById(R.id.current_plan_recycler_view);
    checkBoxLayout = view.findViewById(R.id.check_terms_layout);
    checkTerms = view.findViewById(R.id.check_terms);
    tableRecyclerView = view.findViewById(R.id.table_recycler_view);
    tableRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    tableCardView = view.findViewById(R.id.table_card_view);
    payInternet = view.findViewById(R.id.payInternet);
    cancelInternet = view.findViewById(R.id.cancelInternet);
    selectPlans = view.findViewById(R.id.selectPlans);
    packageDropDownViews = view.findViewById(R.id.selectPackages);
    amountView = view.findViewById(R.id.amount);
    amountView.setVisibility(View.GONE);
    amountLabel = view.findViewById(R.id.textView30);

    tvServiceChargeText = view.findViewById(R.id.tv_service_charge_text);
    tvServiceChargeAmount = view.findViewById(R.id.tv_service_charge_amount);

    validityView = view.findViewById(R.id.textViewValidity);
    validityLabel = view.findViewById(R.id.validity);

    final RecyclerView recyclerView = view.findViewById(R.id.internet_recycler);
    cashBackLayout = view.findViewById(R.id.include);

    // Cancel follows the activity's normal back handling. beginBillPayment makes the button
    // unclickable while a request is in flight.
    cancelInternet.setOnClickListener(view1 -> getActivity().onBackPressed());

    // Fills mLabels and mValues and configures the dropdowns for the current operator. It runs
    // before the adapter is built, so the adapter starts with every row in place.
    setDetailsWithPlan(obj_response, op_code);

    final RecyclerView.Adapter adapter = new DetailRecyclerAdapter(mLabels, mValues, getActivity());
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // Validation branches by operator inside this shared listener field, and a valid click leads
    // to showBiometricPrompt.
    payInternet.setOnClickListener(handlePaymentAction);

    // Recomputes the cashback preview on every keystroke in the manual amount field, used by
    // operators that take a typed amount.
    manualAmountEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        try {
          // A blank or zero cashback hides the preview whatever is typed. Any parse failure in
          // this block lands in the catch below, which also hides it.
          if (cash_back.isEmpty() || Float.parseFloat(cash_back) == 0) {
            cashBackLayout.setVisibility(View.GONE);
          } else {
            if (charSequence.length() > 0) {
              // Type "1" treats cash_back as a percentage of the typed amount. Any other type
              // shows cash_back as a flat figure. For example, a rate of 2 with "1250" typed gives
              // 2 × 1250 / 100 = 25, shown as "NPR 25".
              if (cashback_type.equals("1")) {

                float current_plan_cashback =
                    Float.parseFloat(cash_back.replace("%", ""))
                        * Float.parseFloat(charSequence.toString())
                        / 100;
                final String current_plan_cash_back =
                    new DecimalFormat("#####.##")
                        .format(Float.parseFloat(Float.toString(current_plan_cashback)));
                cashBackLayout.setVisibility(View.VISIBLE);
                cashBack.setText(String.format("NPR %s", current_plan_cash_back));
                cashBackLayout.setContentDescription(
                    "You will be awarded Rs." + current_plan_cash_back + "cashback");

              } else {
                cashBackLayout.setVisibility(View.VISIBLE);
                cashBack.setText(String.format("NPR %s", cash_back));
                cashBackLayout.setContentDescription(
                    "You will be awarded Rs." + cash_back + "cashback");
              }
            } else {
              cashBackLayout.setVisibility(View.GONE);
            }
          }

          // Clears a validation error left by the pay button once the user edits the amount. If
          // the block threw, it is skipped and the error stays.
          amountTextInputLayout.setError("");
        } catch (Exception e) {
          e.getStackTrace();
          cashBackLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
    return view;
  }

  /**
   * Resets the pay button each time the fragment becomes visible, so it is not left spinning when
   * the user returns to this screen.
   */
  @Override
  public void onStart() {
    super.onStart();
    payInternet.setBusy(false);
  }

  /**
   * requestAmount left null means nothing has been chosen yet, and the default pay-button branch
   * tests exactly that. Operator 93 resets the amount and plan id to empty strings instead, so it
   * checks its dropdowns rather than null. totalAmount is set only by operator 203, where it holds
   * the bill plus service charge for the prompt text.
   */
  private String requestPlanId = null, requestAmount = null, totalAmount = null;
  /**
   * requestUsername is sent as the subscriber by most request builders. requestCustomerName is
   * sent as policyName for operator 177, and for SendMoney it only stores the amount string.
   */
  private String requestUsername = null, requestCustomerName = null;

  /**
   * Does the same cashback calculation as the text watcher, but on requestAmount, the amount of
   * the picked plan or package. Example: a rate of 5 with requestAmount "800" gives 40, shown as
   * "NPR 40". setFinalTransactionDetail and the package pick for operator 93 call it.
   */
  private void setCashBackVisibility() {
    if (cash_back.isEmpty() || Float.parseFloat(cash_back) == 0) {
      cashBackLayout.setVisibility(View.GONE);
    } else {
      try {
        if (cashback_type.equals("1")) {

          float current_plan_cashback =
              Float.parseFloat(cash_back.replace("%", ""))
                  * Float.parseFloat(requestAmount)
                  / 100;
          final String current_plan_cash_back =
              new DecimalFormat("#####.##")
                  .format(Float.parseFloat(Float.toString(current_plan_cashback)));
          cashBackLayout.setVisibility(View.VISIBLE);
          cashBack.setText(String.format("NPR %s", current_plan_cash_back));
          cashBackLayout.setContentDescription(
              "You will be awarded Rs." + current_plan_cash_back + "cashback");

        } else {
          cashBackLayout.setVisibility(View.VISIBLE);
          cashBack.setText(String.format("NPR %s", cash_back));
          cashBackLayout.setContentDescription(
              "You will be awarded Rs." + cash_back + "cashback");
        }
      } catch (Exception e) {
        e.getStackTrace();
        cashBackLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Turns the lookup response into display rows and prepares the screen for one operator code. The
   * code chooses where the username comes from, whether the amount is fixed, typed or picked from
   * a plan list, and which extra views show. Some cases read fields at the top level and others
   * under a nested "data" object. Many values go through toString() and have every double quote
   * removed. For a JSON string "abc", toString gives "\"abc\"" and the result is abc.
   */
  private void setDetailsWithPlan(JsonObject response, String op) {
    switch (op) {

      // The username is read twice, once for display and once for requestUsername. Plans come from
      // the "renewalPlans" array through the generic planName/planId/planAmount branch of
      // getPlans.
      case "28":
        mLabels.add("Username");
        mLabels.add("Customer Name");
        mValues.add(response.get("classicTechUserName").toString().replace("\"", ""));
        requestUsername = response.get("classicTechUserName").toString().replace("\"", "");
        mValues.add(response.get("customerName").toString().replace("\"", ""));
        getPlans(response, "renewalPlans");
        break;
      // Here the subscriber is the id passed to newInstance, not a response field. The mobile
      // number and email rows appear only when those fields are non-empty.
      case "29":
        mLabels.add("Username");
        mLabels.add("Customer Name");
        mLabels.add("Customer Id");
        requestUsername = userIdentity;
        mValues.add(response.get("userName").toString().replace("\"", ""));
        mValues.add(response.get("customerName").toString().replace("\"", ""));
        mValues.add(userIdentity);

        if (response.get("mobileNumber").getAsString() != null
            && !response.get("mobileNumber").getAsString().isEmpty()) {
          mLabels.add("Mobile Number");
          mValues.add(JsonUtils.safeString(response.get("mobileNumber"), ""));
        }
        if (response.get("email").getAsString() != null
            && !response.get("email").getAsString().isEmpty()) {
          mLabels.add("Email");
          mValues.add(JsonUtils.safeString(response.get("email"), ""));
        }

        // A blank bill amount counts as "0". With billAmount "1500", the row shows "1500.0"
        // (Double.toString), and the manual field is filled and disabled. The pay-button case for
        // 29 then sees the field visible and sends its text as the amount.
        String billAmountText = JsonUtils.safeString(response.get("billAmount"), "");
        double parsedBillAmount = Double.parseDouble(
            billAmountText == null || billAmountText.isEmpty() ? "0" : billAmountText);
        // A pending bill is paid as a fixed amount, otherwise a plan is chosen
        if (parsedBillAmount > 0) {
          mLabels.add("Bill Amount");
          mValues.add(Double.toString(parsedBillAmount));
          amountTextInputLayout.setVisibility(View.VISIBLE);
          manualAmountEditText.setVisibility(View.VISIBLE);
          manualAmountEditText.setText(Double.toString(parsedBillAmount));
          manualAmountEditText.setEnabled(false);
        } else {
          amountTextInputLayout.setVisibility(View.GONE);
          manualAmountEditText.setVisibility(View.GONE);
          getPlans(response, "plans");
        }
        break;
      // Shows no plan list. The amount is typed, and the pay button accepts 750 to 100000 only.
      case "30":
        selectPlans.setVisibility(View.GONE);
        mLabels.add("Username");
        mLabels.add("Customer Name");
        mLabels.add("Mobile Number");
        mLabels.add("Address");

        requestUsername = userIdentity;
        mValues.add(response.get("userName").toString().replace("\"", ""));
        mValues.add(response.get("customerName").toString().replace("\"", ""));
        mValues.add(response.get("mobileNumber").toString().replace("\"", ""));
        mValues.add(response.get("address").toString().replace("\"", ""));

        amountTextInputLayout.setVisibility(View.VISIBLE);
        manualAmountEditText.setVisibility(View.VISIBLE);
        break;
      // The bill and its service charge are shown apart and added for the total, but requestAmount
      // keeps the raw bill string. The total text is used only for the confirmation prompt.
      case "203":
        // HIDE THE PLANS AND VALIDITY TEXT VIEW
        planLeft.setVisibility(View.GONE);
        validityLabel.setVisibility(View.GONE);
        selectPlans.setVisibility(View.GONE);

        requestUsername = JsonUtils.safeString(response.get("name"), "");
        String bilAmount = JsonUtils.safeString(response.get("amount"), "0");
        double billAmount = Double.parseDouble(bilAmount);
        // This local shadows the serviceCharge field, so the field is not set for this operator.
        double serviceCharge = Double.parseDouble(JsonUtils.safeString(response.get("serviceCharge"), "0"));

        // "#.##" keeps at most two decimals and drops a trailing separator. A bill of "1000" plus
        // a charge of "25.5" gives a total of 1025.5, shown as "1025.5", and the bill row shows
        // "1000".
        DecimalFormat df = new DecimalFormat("#.##");
        df.setDecimalSeparatorAlwaysShown(false);
        double total = billAmount + serviceCharge;
        totalAmount = df.format(total);

        String name = JsonUtils.safeString(response.get("name"), "N/A");
        String passportNo = JsonUtils.safeString(response.get("passportNo"), "N/A");
        String gender = JsonUtils.safeString(response.get("gender"), "N/A");
        String dob = JsonUtils.safeString(response.get("dob"), "N/A");
        String age = JsonUtils.safeString(response.get("age"), "N/A");
        String address = JsonUtils.safeString(response.get("address"), "N/A");
        String email = JsonUtils.safeString(response.get("email"), "N/A");
        String mobileNo = JsonUtils.safeString(response.get("mobileNo"), "N/A");
        String country = JsonUtils.safeString(response.get("country"), "N/A");
        String companyName = JsonUtils.safeString(response.get("companyName"), "N/A");
        String skillName = JsonUtils.safeString(response.get("skillName"), "N/A");
        String contractPeriod = JsonUtils.safeString(response.get("contractPeriod"), "N/A");
        String employeeType = JsonUtils.safeString(response.get("employeeType"), "N/A");

        // A field that comes back as "N/A", the fallback passed to safeString above, is left out
        // of the rows. addListData also drops empty values.
        if (!name.equals("N/A")) addListData("Customer Name", name);
        if (!passportNo.equals("N/A")) addListData("Passport Number", passportNo);
        if (!gender.equals("N/A")) addListData("Gender", gender);
        if (!dob.equals("N/A")) addListData("Date of Birth", dob);
        if (!age.equals("N/A")) addListData("Age", age);
        if (!address.equals("N/A")) addListData("Address", address);
        if (!email.equals("N/A")) addListData("Email", email);
        if (!mobileNo.equals("N/A")) addListData("Mobile Number", mobileNo);
        if (!country.equals("N/A")) addListData("Country", country);
        if (!companyName.equals("N/A")) addListData("Company Name", companyName);
        if (!skillName.equals("N/A")) addListData("Skill Name", skillName);
        if (!contractPeriod.equals("N/A")) addListData("Contract Period", contractPeriod);
        if (!employeeType.equals("N/A")) addListData("Employee Type", employeeType);

        addListData("Bill Amount", df.format(billAmount));

        tvServiceChargeText.setVisibility(View.VISIBLE);
        tvServiceChargeAmount.setVisibility(View.VISIBLE);
        tvServiceChargeAmount.setText(df.format(serviceCharge));
        amountLabel.setVisibility(View.VISIBLE);
        amountLabel.setText(getResources().getText(R.string.total_amount));
        amountView.setVisibility(View.VISIBLE);
        amountView.setText(df.format(total));
        requestAmount = bilAmount;
        break;

      // Bill payment with an optional package change. The fixed bill amount is the starting
      // selection, the due table lists the charges, and a checkbox (when offered) switches to
      // choosing a plan instead.
      case "34":
        mLabels.add("Username");
        mLabels.add("Customer Name");
        mLabels.add("Subscribed Package");
        mLabels.add("Package Type");
        mLabels.add("Days Remaining");
        mLabels.add("Branch");
        mLabels.add("Payment Message");

        mValues.add(response.get("userName").toString().replace("\"", ""));
        requestUsername = response.get("userName").toString().replace("\"", "");
        mValues.add(response.get("customerName").toString().replace("\"", ""));
        mValues.add(JsonUtils.safeString(response.get("currentPackageName"), ""));
        mValues.add(JsonUtils.safeString(response.get("currentPackageType"), ""));
        mValues.add(JsonUtils.safeString(response.get("daysRemaining"), ""));
        mValues.add(JsonUtils.safeString(response.get("branch"), ""));
        mValues.add(JsonUtils.safeString(response.get("paymentMessage"), ""));

        // Both strings feed setWLinkCashBack, so they are stored before it runs on the next lines,
        // and requestAmount starts as the bill amount.
        wLinkBillAmount = JsonUtils.safeString(response.get("billAmount"), "");
        wNonCommissionAmount = JsonUtils.safeString(response.get("nonCommissionAmount"), "");
        requestAmount = wLinkBillAmount;
        setWLinkCashBack();
        showWLinkTable();

        final JsonArray wLinkPackages = response.getAsJsonArray("plans");
        final int packageSize = wLinkPackages.size();
        // Read through Double, so String.valueOf gives a form like "1200.0" for a bill of "1200".
        // That string becomes the amount shown and sent when no plan is chosen.
        final Double wLinkAmount = Double.parseDouble(response.get("billAmount").getAsString());

        // Checked switches to choosing a new plan and shows the package-change row in the table.
        // Unchecked goes back to paying the fixed bill, hides the plan list and restores the due
        // table.
        checkTerms.setOnCheckedChangeListener((compoundButton, b) -> {
          if (b) {
            getPlans(response, "plans");
            showWLinkTableFromPackageChange();
          } else {
            setFinalTransactionDetail(String.valueOf(wLinkAmount), "", null);
            selectPlans.setVisibility(View.GONE);
            showWLinkTable();
          }
        });

        // With no plans on offer, the bill amount is the only choice. Otherwise the list is filled
        // here. isPackageChangesAvailable is still false at this point, so getPlans does not
        // preselect anything now.
        if (packageSize == 0) {
          setFinalTransactionDetail(String.valueOf(wLinkAmount), "", null);
          selectPlans.setVisibility(View.GONE);
        } else {
          getPlans(response, "plans");
        }

        // Check if package changes available
        if (!response.get("packageChange").isJsonNull()) {
          JsonObject packages = response.get("packageChange").getAsJsonObject();
          // A package change is offered only when the object has entries and there are plans to
          // choose from. The fixed bill is then selected again and the list hidden until the user
          // ticks the checkbox, whose label comes from "option".
          if (packages.size() > 0 && wLinkPackages.size() > 0) {
            isPackageChangesAvailable = true;
            checkBoxLayout.setVisibility(View.VISIBLE);
            setFinalTransactionDetail(String.valueOf(wLinkAmount), "", null);
            selectPlans.setVisibility(View.GONE);
            checkTerms.setText(JsonUtils.safeString(packages.get("option"), ""));
          } else {
            isPackageChangesAvailable = false;
            checkBoxLayout.setVisibility(View.GONE);
          }
        } else {
          isPackageChangesAvailable = false;
          checkBoxLayout.setVisibility(View.GONE);
        }

        planLeft.setText(response.get("paymentMessage").toString().replace("\"", ""));
        break;

      // Rows and plans come from the nested "data" object, and plans are read from its "packages"
      // array through the packageName/packageId/amount branch of getPlans.
      case "165":
        selectPlans.setVisibility(View.VISIBLE);
        mLabels.add("LifeNet Username");
        mLabels.add("Active Package Name");
        mValues.add(response.getAsJsonObject("data").get("lifeNetUserName").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("activePackageName").toString().replace("\"", ""));
        getPlans(response.getAsJsonObject("data"), "packages");
        requestUsername = response.getAsJsonObject("data").get("lifeNetUserName").toString().replace("\"", "");
        break;
      // Eight rows from "data". beginBillPayment later sends this response's customer name and
      // address as policyNumber and documentNumber, next to the chosen plan.
      case "127":
        mLabels.add("PrimeNet Username");
        mLabels.add("Customer Name");
        mLabels.add("Customer Address");
        mLabels.add("Branch");
        mLabels.add("Expiry Date");
        mLabels.add("Days Remaining");
        mLabels.add("Active Package Name");
        mLabels.add("Active Package Price (NPR)");


        mValues.add(response.getAsJsonObject("data").get("primeNetUsername").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("customerName").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("customerAddress").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("branch").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("expiryDate").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("daysRemaining").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("activePackageName").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("activePackagePrice").toString().replace("\"", ""));

        requestUsername = response.getAsJsonObject("data").get("primeNetUsername").toString().replace("\"", "");
        getPlans(response.getAsJsonObject("data"), "plans");
        break;
      // Plans come from "data.plans" through the branch of getPlans that also reads
      // planDescription. beginBillPayment sends that description as policyNumber.
      case "128":
        mLabels.add("UniqueNet Username");
        mLabels.add("Customer Name");
        mLabels.add("Current Plan");
        mLabels.add("Due Amount (NPR)");
        mLabels.add("Expire Date");

        mValues.add(response.getAsJsonObject("data").get("uniqueNetUsername").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("customerName").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("currentPlan").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("dueAmount").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("currentPlanExpDate").toString().replace("\"", ""));

        requestUsername = response.getAsJsonObject("data").get("uniqueNetUsername").toString().replace("\"", "");
        getPlans(response.getAsJsonObject("data"), "plans");
        break;
      case "129":
        mLabels.add("BroadBand Username");
        mValues.add(response.getAsJsonObject("data").get("broadBandUsername").toString().replace("\"", ""));
        requestUsername = response.getAsJsonObject("data").get("broadBandUsername").toString().replace("\"", "");
        getPlans(response.getAsJsonObject("data"), "plans");
        break;
      // Packages use the packageName/packageId/amount branch of getPlans.
      case "61":
        mLabels.add("Alisha Communication Username");
        mValues.add(response.getAsJsonObject("data").get("username").toString().replace("\"", ""));
        requestUsername = response.getAsJsonObject("data").get("username").toString().replace("\"", "");
        getPlans(response.getAsJsonObject("data"), "packages");
        break;
      //      VIANET
      case "39":
        // The customer id doubles as the displayed username and as requestUsername. The "Days
        // left" line is hidden for this operator.
        mLabels.add("Username");
        mLabels.add("Customer Name");
        mValues.add(response.get("vianetCustomerId").toString().replace("\"", ""));
        requestUsername = response.get("vianetCustomerId").toString().replace("\"", "");
        mValues.add(response.get("customerName").toString().replace("\"", ""));
        getPlans(response, "plans");
        planLeft.setVisibility(View.GONE);
        break;
      //      ARROWNET
      case "52":
        mLabels.add("Username");
        mLabels.add("Customer Name");
        mValues.add(response.get("arrownetUserName").toString().replace("\"", ""));
        requestUsername = response.get("arrownetUserName").toString().replace("\"", "");
        mValues.add(response.get("customerName").toString().replace("\"", ""));
        getPlans(response, "renewalPlans");
        break;
      //      TECHNOMINDS
      case "53":
        mLabels.add("Username");
        mLabels.add("Customer Name");
        mValues.add(response.get("techmindsUserName").toString().replace("\"", ""));
        requestUsername = response.get("techmindsUserName").toString().replace("\"", "");
        mValues.add(response.get("customerName").toString().replace("\"", ""));
        planLeft.setText(response.get("paymentMessage").toString().replace("\"", ""));
        getPlans(response, "renewalPlans");
        break;
      case "70":
        mLabels.add("UserName");
        mLabels.add("Customer Name");
        mLabels.add("Account Status");
        mLabels.add("Current Plan");
        mLabels.add("Current Plan Expiry Date");
        mLabels.add("Due Amount");

        requestUsername = JsonUtils.safeString(response.get("userName"), "");
        mValues.add(JsonUtils.safeString(response.get("userName"), ""));
        mValues.add(JsonUtils.safeString(response.get("customerName"), ""));
        mValues.add(JsonUtils.safeString(response.get("accountStatus"), ""));
        mValues.add(JsonUtils.safeString(response.get("currentPlan"), ""));
        mValues.add(JsonUtils.safeString(response.get("currentPlanExpiryDate"), ""));

        // Formats the due amount to two decimals and adds a unit: "1500" becomes "1500.00 NPR".
        String dueAmount = String.format("%.2f",
            Float.parseFloat(JsonUtils.safeString(response.get("dueAmount"), ""))) + " NPR";
        mValues.add(dueAmount);
        getPlans(response, "plans");
        break;
      // No plan list for this operator. The amount is typed, and the pay button accepts 100 to
      // 50000.
      case "83":
        selectPlans.setVisibility(View.GONE);
        JsonObject loopData = response.getAsJsonObject("data");
        mLabels.add("Loop Username");
        mLabels.add("Current Plan");
        mLabels.add("User Id");
        mLabels.add("Expiry Date");
        mLabels.add("Balance");

        requestUsername = JsonUtils.safeString(loopData.get("loopUserName"), "");
        mValues.add(JsonUtils.safeString(loopData.get("loopUserName"), ""));
        mValues.add(JsonUtils.safeString(loopData.get("currentPlan"), ""));
        mValues.add(JsonUtils.safeString(loopData.get("userId"), ""));
        mValues.add(JsonUtils.safeString(loopData.get("expiryDate"), ""));
        mValues.add(JsonUtils.safeString(loopData.get("balance"), ""));

        amountTextInputLayout.setVisibility(View.VISIBLE);
        manualAmountEditText.setVisibility(View.VISIBLE);
        break;
      // The Customer Name row appears only when that field is non-empty. With an empty plans
      // array, the bill amount becomes the selection and the list is hidden.
      case "86":
        JsonObject customerData = response.getAsJsonObject("data");
        mLabels.add("Customer Id");
        requestUsername = JsonUtils.safeString(customerData.get("customerId"), "");
        mValues.add(JsonUtils.safeString(customerData.get("customerId"), ""));
        if (!JsonUtils.safeString(customerData.get("customerName"), "").matches("")) {
          mLabels.add("Customer Name");
          mValues.add(JsonUtils.safeString(customerData.get("customerName"), ""));
        }
        mLabels.add("Bill Amount");
        mValues.add(JsonUtils.safeString(customerData.get("billAmount"), ""));

        JsonArray billPlans = customerData.getAsJsonArray("plans");
        Double billDue = Double.parseDouble(customerData.get("billAmount").getAsString());
        if (billPlans.size() == 0) {
          setFinalTransactionDetail(String.valueOf(billDue), "", null);
          selectPlans.setVisibility(View.GONE);
        } else {
          getPlans(customerData, "plans");
        }
        break;

      // Shows the first entry of "currentPlans", so that array must hold at least one object. The
      // checkout id and internet username are saved for the request built in beginBillPayment.
      case "46":
        mLabels.add("Customer Id");
        mLabels.add("Customer Name");
        mLabels.add("Internet Username");
        mLabels.add("Current Plans");
        mLabels.add("Expiry Date");

        mValues.add(response.getAsJsonObject("data").get("customerId").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("customerName").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("internetUserName").toString().replace("\"", ""));

        JsonObject dataObj = response.get("data").getAsJsonObject();
        JsonObject currentPlans = dataObj.get("currentPlans").getAsJsonArray().get(0).getAsJsonObject();

        mValues.add(JsonUtils.safeString(currentPlans.get("planName"), ""));
        mValues.add(JsonUtils.safeString(currentPlans.get("planExpiryDate"), ""));

        requestUsername = response.getAsJsonObject("data").get("customerId").toString().replace("\"", "");
        checkoutIdPals = response.getAsJsonObject("data").get("checkoutId").toString().replace("\"", "");
        internetUserName = JsonUtils.safeString(dataObj.get("internetUserName"), "");

        selectPlans.setupHint("Renewal Plans*");
        getPlans(response.getAsJsonObject("data"), "renewalPlans");
        break;
      // Same pattern as operator 86, but driven by dueAmount. With no plans, the due amount is
      // selected outright.
      case "92":
        JsonObject askinaData = response.getAsJsonObject("data");
        mLabels.add("Askina Username");
        mLabels.add("Customer Name");
        mLabels.add("Account Status");
        mLabels.add("Current Plan");
        mLabels.add("Current Plan Expiry Date");
        mLabels.add("Due Amount");

        requestUsername = JsonUtils.safeString(askinaData.get("userName"), "");
        mValues.add(JsonUtils.safeString(askinaData.get("userName"), ""));
        mValues.add(JsonUtils.safeString(askinaData.get("customerName"), ""));
        mValues.add(JsonUtils.safeString(askinaData.get("accountStatus"), ""));
        mValues.add(JsonUtils.safeString(askinaData.get("currentPlan"), ""));
        mValues.add(JsonUtils.safeString(askinaData.get("currentPlanExpiryDate"), ""));
        mValues.add(JsonUtils.safeString(askinaData.get("dueAmount"), ""));

        JsonArray askinaPlans = askinaData.getAsJsonArray("plans");
        Double askinaDue = Double.parseDouble(askinaData.get("dueAmount").getAsString());
        if (askinaPlans.size() == 0) {
          setFinalTransactionDetail(String.valueOf(askinaDue), "", null);
          selectPlans.setVisibility(View.GONE);
        } else {
          getPlans(askinaData, "plans");
        }
        break;
      // In this case selectPlans holds users and userNameDropDownViews holds packages, the reverse
      // of their names. The package list stays hidden until a user is picked and
      // getPalsPaymentDetail fills it.
      case "93":
        // The user is picked first, then the renewal packages of that user are loaded
        selectPlans.setVisibility(View.VISIBLE);
        selectPlans.setupHint("Select User*");
        userNameDropDownViews.setVisibility(View.GONE);

        JsonObject palsData = response.getAsJsonObject("data");
        mLabels.add("Pals Username");
        mLabels.add("Customer Name");
        mLabels.add("Current Plan");
        mLabels.add("User Id");

        requestUsername = JsonUtils.safeString(palsData.get("userName"), "");
        checkoutIdPals = JsonUtils.safeString(palsData.get("checkoutId"), "");
        mValues.add(JsonUtils.safeString(palsData.get("userName"), ""));
        mValues.add(JsonUtils.safeString(palsData.get("customerName"), ""));
        mValues.add(JsonUtils.safeString(palsData.get("currentPlan"), ""));
        mValues.add(JsonUtils.safeString(palsData.get("userId"), ""));

        // Converts the data to org.json to read "internetUsers" as plain strings. If the key is
        // missing, the JSONException is printed and the user list stays unset.
        try {
          JSONArray usersArray = new JSONObject(palsData.toString()).getJSONArray("internetUsers");
          String[] users = new String[usersArray.length()];
          for (int i = 0; i < usersArray.length(); i++) {
            users[i] = usersArray.getString(i);
          }
          selectPlans.setData(users);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        userNameDropDownViews.setupHint("Select Renewal Package*");
        // Picking a user empties the package choice and resets the amount and plan id to empty
        // strings. A package from the previous user can therefore not be paid before the new list
        // loads.
        selectPlans.setOnItemSelectedListener(value -> {
          palsSelectedUser = value.Value;
          userNameDropDownViews.clearText();
          requestAmount = "";
          requestPlanId = "";
          getPalsPaymentDetail();
        });
        // The package pick supplies the amount and plan id directly, without
        // setFinalTransactionDetail, and then refreshes the cashback.
        userNameDropDownViews.setOnItemSelectedListener(value -> {
          requestAmount = value.Value;
          requestPlanId = value.Id;
          setCashBackVisibility();
        });

        amountTextInputLayout.setVisibility(View.GONE);
        manualAmountEditText.setVisibility(View.GONE);
        break;
      // The amount is typed, and the pay button requires at least 50. The package amount appears
      // only as a row.
      case "94":
        selectPlans.setVisibility(View.GONE);
        JsonObject firstLinkData = response.getAsJsonObject("data");
        mLabels.add("FirstLink Username");
        mLabels.add("Customer id");
        mLabels.add("Customer Name");
        mLabels.add("Customer Address");
        mLabels.add("Package");
        mLabels.add("Package Duration");
        mLabels.add("Package Amount");

        requestUsername = JsonUtils.safeString(firstLinkData.get("firstlinkUsername"), "");
        mValues.add(JsonUtils.safeString(firstLinkData.get("firstlinkUsername"), ""));
        mValues.add(JsonUtils.safeString(firstLinkData.get("customerId"), ""));
        mValues.add(JsonUtils.safeString(firstLinkData.get("customerName"), ""));
        mValues.add(JsonUtils.safeString(firstLinkData.get("customerAddress"), ""));
        mValues.add(JsonUtils.safeString(firstLinkData.get("package"), ""));
        mValues.add(JsonUtils.safeString(firstLinkData.get("packageDuration"), ""));
        mValues.add(JsonUtils.safeString(firstLinkData.get("billAmount"), ""));

        amountTextInputLayout.setVisibility(View.VISIBLE);
        manualAmountEditText.setVisibility(View.VISIBLE);
        break;
      // Only the subscriber id is needed. The pay button skips validation, and beginBillPayment
      // sends the request to its own endpoint name.
      case "22":
        mLabels.add("Subisu Username");
        mLabels.add("Customer Name");
        mLabels.add("Customer Address");
        mLabels.add("Mobile Number");
        mLabels.add("Bill Amount");

        requestUsername = userIdentity;
        mValues.add(response.getAsJsonObject("data").get("subisuUserName").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("customerName").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("customerAddress").toString().replace("\"", ""));
        mValues.add(response.getAsJsonObject("data").get("mobileNo").toString().replace("\"", ""));
        mValues.add(JsonUtils.safeString(response.getAsJsonObject("data").get("billAmount"), ""));

        selectPlans.setVisibility(View.GONE);
        amountTextInputLayout.setVisibility(View.GONE);
        manualAmountEditText.setVisibility(View.GONE);
        break;
      // The customer name is kept in requestCustomerName for the request. An empty packages array
      // hides the plan list.
      case "177":
        JsonObject dishHomeData = response.getAsJsonObject("data");
        mLabels.add("Dish Home Customer ID");
        mLabels.add("Customer Name");

        requestUsername = JsonUtils.safeString(dishHomeData.get("dishHomeCustomerId"), "");
        requestCustomerName = JsonUtils.safeString(dishHomeData.get("customerName"), "");
        mValues.add(JsonUtils.safeString(dishHomeData.get("dishHomeCustomerId"), ""));
        mValues.add(JsonUtils.safeString(dishHomeData.get("customerName"), ""));

        if (dishHomeData.getAsJsonArray("packages").size() == 0) selectPlans.setVisibility(View.GONE);
        else getPlans(dishHomeData, "packages");
        break;
      // Shows a fixed amount with no plan choice. The total is Integer.parseInt(amount) plus Float
      // service charge, so the amount must be a whole-number string. "500" and "10.5" give 510.5,
      // and the string "510.5" is both shown and stored as requestAmount.
      case "178":

        mLabels.add("Biller");
        mLabels.add("CIT Number");
        mLabels.add("Customer Name");
        mLabels.add("Mobile Number");
        mLabels.add("Organization Name");
        mLabels.add("Amount");
        mLabels.add("Service Charge");
        mLabels.add("Total Amount (NPR)");

        requestUsername = JsonUtils.safeString(response.get("subscriber"),"");
        requestCustomerName = JsonUtils.safeString(response.get("policyName"),"");

        mValues.add(JsonUtils.safeString(response.get("documentNumber"),""));
        mValues.add(JsonUtils.safeString(response.get("subscriber"),""));
        mValues.add(JsonUtils.safeString(response.get("policyName"),""));
        mValues.add(JsonUtils.safeString(response.get("consumerPhoneNumber"),""));
        mValues.add(JsonUtils.safeString(response.get("consumerAddress"),""));
        mValues.add(JsonUtils.safeString(response.get("amount"),""));
        mValues.add(JsonUtils.safeString(response.get("serviceCharge"),""));

        String citAmount =  JsonUtils.safeString(response.get("amount"),"");
        String serviceChargess =  JsonUtils.safeString(response.get("serviceCharge"),"");

        float totalAmount  = (Integer.parseInt(citAmount) + Float.parseFloat(serviceChargess));
        requestAmount = String.valueOf(totalAmount);
        mValues.add(String.valueOf(totalAmount));

        selectPlans.setVisibility(View.GONE);
        break;

      // Every field falls back to "N/A". The total from the response is the amount that is
      // confirmed.
      case "181":
        selectPlans.setVisibility(View.GONE);

        mLabels.add("Submission Number");
        mLabels.add("Employer Id");
        mLabels.add("Particulars");
        mLabels.add("Creditor Name");
        mLabels.add("Addenda 1");
        mLabels.add("Addenda 2");
        mLabels.add("Service Charge (NPR)");
        mLabels.add("Bill Amount (NPR)");
        mLabels.add("Total Amount (NPR)");


        requestUsername = JsonUtils.safeString(response.get("submissionNumber"), "N/A");
        mValues.add(JsonUtils.safeString(response.get("submissionNumber"), "N/A"));
        mValues.add(JsonUtils.safeString(response.get("employerId"), "N/A"));
        mValues.add(JsonUtils.safeString(response.get("particulars"), "N/A"));
        mValues.add(JsonUtils.safeString(response.get("creditorName"), "N/A"));
        mValues.add(JsonUtils.safeString(response.get("addenda1"), "N/A"));
        mValues.add(JsonUtils.safeString(response.get("addenda2"), "N/A"));
        mValues.add(JsonUtils.safeString(response.get("serviceCharge"), "N/A"));
        mValues.add(JsonUtils.safeString(response.get("billAmount"), "N/A"));
        mValues.add(JsonUtils.safeString(response.get("totalAmount"), "N/A"));

        requestAmount = JsonUtils.safeString(response.get("totalAmount"), "N/A");
        break;
      // Details sit under "docDetais", spelled as the response sends it. The tax table is filled
      // first, then the payable total is amountToBePaid plus scharge. "1200" and "15" give
      // "1215.0".
      case "179":
        JsonObject docObj = response.get("docDetais").getAsJsonObject();

        mLabels.add("Biller");
        mLabels.add("Registration Number");
        mLabels.add("Registration Serial");
        mLabels.add("Registration Year");
        mLabels.add("Company Name");
        mLabels.add("Amount");
        mLabels.add("Service Charge");
        mLabels.add("Total Amount (NPR)");

        requestUsername = JsonUtils.safeString(docObj.get("regNumber"), "");
        mValues.add(JsonUtils.safeString(response.get("BillerName"), ""));
        mValues.add(JsonUtils.safeString(docObj.get("regNumber"), ""));
        mValues.add(JsonUtils.safeString(response.get("SerialName"), ""));
        mValues.add(JsonUtils.safeString(response.get("YearName"), ""));
        mValues.add(JsonUtils.safeString(docObj.get("companyName"), ""));
        mValues.add(JsonUtils.safeString(docObj.get("amountToBePaid"), ""));
        mValues.add(JsonUtils.safeString(response.get("scharge"), ""));

        showTaxesTableFromDOCTaxes();

        String billNetAmountDOC = JsonUtils.safeString(docObj.get("amountToBePaid"), "");
        String serviceChargesDOC = JsonUtils.safeString(response.get("scharge"), "");

        float totalAmountDOCTax = (Float.parseFloat(billNetAmountDOC) + Float.parseFloat(serviceChargesDOC));
        requestAmount = String.valueOf(totalAmountDOCTax);
        mValues.add(String.valueOf(totalAmountDOCTax));
        selectPlans.setVisibility(View.GONE);
        break;
      // addListData leaves out blank fields. The bill amount is the amount that is confirmed.
      case "193":

        requestUsername = JsonUtils.safeString(response.get("subscriber"), "");
        addListData("Customer Name", JsonUtils.safeString(response.get("name"), ""));
        addListData("Passport No", JsonUtils.safeString(response.get("passportNo"), ""));
        addListData("Company Name", JsonUtils.safeString(response.get("companyName"), ""));
        addListData("Country", JsonUtils.safeString(response.get("country"), ""));
        addListData("Email", JsonUtils.safeString(response.get("email"), ""));
        addListData("Mobile No", JsonUtils.safeString(response.get("mobileNo"), ""));
        addListData("Term", JsonUtils.safeString(response.get("contractPeriod"), ""));
        addListData("Bill Amount (NPR)", JsonUtils.safeString(response.get("amount"), ""));

        requestAmount =  JsonUtils.safeString(response.get("amount"), "");
        selectPlans.setVisibility(View.GONE);


        break;
      // The username shown comes from data.shikharNetUserName, while requestUsername takes
      // "subscriber". Packages go through the branch of getPlans that stores validity as the
      // description, which setFinalTransactionDetail shows.
      case "195":
        selectPlans.setVisibility(View.VISIBLE);
        requestUsername = JsonUtils.safeString(response.get("subscriber"), "");

        JsonObject data195 = response.get("data").getAsJsonObject();
        addListData("Name", JsonUtils.safeString(data195.get("clientName"), ""));
        addListData("Current service", JsonUtils.safeString(data195.get("currentService"), ""));
        addListData("Current service price", JsonUtils.safeString(data195.get("currentServicePrice"), ""));
        addListData("Username", JsonUtils.safeString(data195.get("shikharNetUserName"), ""));

        if (data195.getAsJsonArray("packages").size() == 0) selectPlans.setVisibility(View.GONE);
        else getPlans(data195, "packages");

        break;
      // The two codes share one row layout. 185 adds four labels and an extra InsuredType value,
      // and 186 adds three labels, so both lists stay the same length. For example, 185 has eight
      // labels and eight values, and 186 has seven of each.
      case "186":
      case "185":
        selectPlans.setVisibility(View.GONE);

        JsonObject docObj186 = response;
        mLabels.add("Biller Name");
        if (op_code.equals("185")) {
          mLabels.add("License No");
          mLabels.add("Insurer Name");
          mLabels.add("Agent Type");
          mLabels.add("License Issue Date");
        } else {
          mLabels.add("Surveyor Code");
          mLabels.add("Surveyor Type");
          mLabels.add("Issue Date");
        }
        mLabels.add("Service Charge (NPR)");
        mLabels.add("Bill Amount (NPR)");
        mLabels.add("Total Amount (NPR)");

        requestUsername = JsonUtils.safeString(docObj186.get("subscriber"), "");
        mValues.add(JsonUtils.safeString(docObj186.get("BillerName"), ""));
        mValues.add(JsonUtils.safeString(docObj186.get("subscriber"), ""));
        if (op_code.equals("185"))
          mValues.add(JsonUtils.safeString(docObj186.get("InsuredType"), ""));
        mValues.add(JsonUtils.safeString(docObj186.get("BillType"), ""));
        mValues.add(JsonUtils.safeString(docObj186.get("IssuedDate"), ""));
        mValues.add(JsonUtils.safeString(docObj186.get("sCharge"), ""));
        mValues.add(JsonUtils.safeString(docObj186.get("billAmount"), ""));
        mValues.add(JsonUtils.safeString(docObj186.get("totalAmount"), ""));

        requestAmount = JsonUtils.safeString(docObj186.get("totalAmount"), "");

        break;
      // The amount is typed, and the field takes at most six characters, so 999999 is the largest
      // whole amount. The pay button requires at least 5000 and fetches the service charge before
      // confirming.
      case "192":

        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(6)};

        manualAmountEditText.setFilters(filters);

        selectPlans.setVisibility(View.GONE);

        requestUsername = JsonUtils.safeString(response.get("name"), "");
        addListData("Interest Amount", JsonUtils.safeString(response.get("interestAmount"), ""));
        addListData("Mobile Number", JsonUtils.safeString(response.get("mobileNo"), ""));
        addListData("PfNumber", JsonUtils.safeString(response.get("pfNumber"), ""));
        addListData("UCIN", JsonUtils.safeString(response.get("ucin"), ""));
        addListData("EPF Contributer Number", JsonUtils.safeString(response.get("name"), ""));
        addListData("Max Loan Amount", JsonUtils.safeString(response.get("maxLoanAmount"), ""));
        addListData("Permanent Address", JsonUtils.safeString(response.get("permanentAddress"), ""));
        addListData("Principal Amount", JsonUtils.safeString(response.get("principalAmount"), ""));
        addListData("Loan Type", JsonUtils.safeString(response.get("loanTypeName"), ""));

        amountTextInputLayout.setVisibility(View.VISIBLE);

        break;

      // Sends money rather than paying a bill. The button label changes, and beginBillPayment
      // later sends the response object itself as the request.
      case "SendMoney":
        payInternet.setText("TRANSFER AMOUNT");
        mLabels.add("Name");
        mValues.add(JsonUtils.safeString(response.get("fullName"), ""));
        mLabels.add("Phone");
        mValues.add(JsonUtils.safeString(response.get("mobileNumber"), ""));
        mLabels.add("Amount (NPR)");
        mValues.add(JsonUtils.safeString(response.get("amount"), ""));

        // The charge and discount rows appear only when their values parse as greater than zero. A
        // parse failure skips the rest of this try block, and the row order stays intact.
        try {
          if (Float.parseFloat(JsonUtils.safeString(response.get("charge"), "")) > 0) {
            mLabels.add("Service Charge (NPR)");
            mValues.add(JsonUtils.safeString(response.get("charge"), ""));
          }
          if (Float.parseFloat(JsonUtils.safeString(response.get("discount"), "")) > 0) {
            mLabels.add("Discount (NPR)");
            mValues.add(JsonUtils.safeString(response.get("discount"), ""));
          }

        } catch (Exception e) {
          e.printStackTrace();
        }

        mLabels.add("Purpose");

        requestUsername = JsonUtils.safeString(response.get("fullName"), "");
        requestCustomerName = JsonUtils.safeString(response.get("amount"), "");
        mValues.add(JsonUtils.safeString(response.get("purpose"), ""));

        String newBillAmount = JsonUtils.safeString(response.get("amount"), "");
        String newServiceCharge = JsonUtils.safeString(response.get("charge"), "");

        // A blank charge counts as zero. An amount of "1000" with a charge of "10" gives "1010.0",
        // which is confirmed and shown as the total.
        String newTotalAmount = String.valueOf((Float.parseFloat(newBillAmount) + Float.parseFloat(newServiceCharge.isEmpty() ? "0" : newServiceCharge)));
        requestAmount = newTotalAmount;
        mLabels.add("Total Amount (NPR)");
        mValues.add(String.valueOf(newTotalAmount));
        selectPlans.setVisibility(View.GONE);


        break;
    }
  }


  /**
   * Adds a label and its value together, so the two lists stay aligned. An empty value adds
   * neither.
   */
  private void addListData(String label, String value) {
    if (!value.equals("")) {
      mLabels.add(label);
      mValues.add(value);
    }
  }

  /**
   * Builds the tax table for operator 179 from obj_response.docDetais.taxes. A header row, built
   * from the same model, goes first.
   */
  private void showTaxesTableFromDOCTaxes() {

    List<CitModel.Taxes> mItemsTax = new ArrayList<>();
    CitModel.Taxes taxes = new CitModel.Taxes();
    taxes.taxName = "Name";
    taxes.taxCode = "Code";
    taxes.taxAmount = "Amount";

    mItemsTax.add(taxes);

    if (!obj_response.get("docDetais").getAsJsonObject().get("taxes").isJsonNull()) {
      JsonArray taxesArray = obj_response.get("docDetais").getAsJsonObject().get("taxes").getAsJsonArray();

      for (JsonElement taxElement : taxesArray) {
        CitModel.Taxes taxes1 = new CitModel.Taxes();
        // Gson maps each tax object onto CitModel.Taxes by field name. Entries whose names do not
        // match leave those fields unset.
        taxes1 = JsonUtils.gson.fromJson(taxElement, new TypeToken<CitModel.Taxes>() {
        }.getType());
        mItemsTax.add(taxes1);
      }

      DocTaxViewRecyclerAdapter adapterWL = new DocTaxViewRecyclerAdapter(requireContext(), mItemsTax);

      // The header alone counts as one item, so the table shows only when at least one tax was
      // read.
      if (mItemsTax.size() > 1) {
        tableRecyclerView.setAdapter(adapterWL);
        tableCardView.setVisibility(View.VISIBLE);
      } else {
        tableCardView.setVisibility(View.GONE);
      }
    } else {
      tableCardView.setVisibility(View.GONE);
    }

  }

  /**
   * Replaces the table with the header and a single row giving the package change's remarks and
   * its due amount, prefixed with "Rs. ". The table is hidden when packageChange is null or empty.
   */
  private void showWLinkTableFromPackageChange() {
    ArrayList<WLinkTable> mItemsWLink = new ArrayList<>();
    mItemsWLink.add(new WLinkTable("",
        "", "Particular", "Amount"));

    JsonObject packages = new JsonObject();

    if (!obj_response.get("packageChange").isJsonNull()) {
      packages = obj_response.get("packageChange").getAsJsonObject();
      if (packages.size() > 0) {

        mItemsWLink.add(new WLinkTable("",
            "",
            JsonUtils.safeString(packages.get("remarks"), ""),
            "Rs. " + JsonUtils.safeString(packages.get("dueAmount"), "")));

        TableViewRecyclerAdapter adapterWL = new TableViewRecyclerAdapter(getContext(), mItemsWLink, false);

        tableRecyclerView.setAdapter(adapterWL);
        tableRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        tableCardView.setVisibility(View.VISIBLE);
      } else
        tableCardView.setVisibility(View.GONE);

    } else
      tableCardView.setVisibility(View.GONE);

  }

  /**
   * Shows each entry of "dueDetail" as a row numbered from 1, below a header row. The table is
   * hidden when the array is null or empty. It also runs when the package-change checkbox is
   * cleared, to restore this view.
   */
  private void showWLinkTable() {
    ArrayList<WLinkTable> mItemsWLink = new ArrayList<>();
    mItemsWLink.add(new WLinkTable("S.No",
        "Due For", "Particular", "Amount"));
    int index = 0;
    if (obj_response.get("dueDetail").isJsonNull()) {
      tableCardView.setVisibility(View.GONE);
    } else {
      if (!obj_response.get("dueDetail").isJsonNull() && obj_response.getAsJsonArray("dueDetail").size() > 0) {
        JsonArray dueDetails = obj_response.getAsJsonArray("dueDetail");

        for (JsonElement dueDetail : dueDetails) {
          JsonObject object = dueDetail.getAsJsonObject();
          // The pre-increment numbers the rows 1, 2, 3 and onward, because index starts at 0.
          mItemsWLink.add(new WLinkTable(String.valueOf(++index),
              JsonUtils.safeString(object.get("dueType"), ""),
              JsonUtils.safeString(object.get("particular"), ""),
              "Rs. " + JsonUtils.safeString(object.get("amount"), "")));
        }

        TableViewRecyclerAdapter adapterWL = new TableViewRecyclerAdapter(getContext(), mItemsWLink, false);

        tableRecyclerView.setAdapter(adapterWL);
        tableRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        tableCardView.setVisibility(View.VISIBLE);
      } else {
        tableCardView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Works out the cashback for operator 34, where part of the bill, the non-commission amount, may
   * earn nothing. With a percentage rate, the rule depends on that part. When it is zero, the rate
   * applies to the whole requestAmount. When it equals the bill, there is no cashback. When it is
   * positive and different, only requestAmount minus that part earns the rate.
   */
  private void setWLinkCashBack() {
    if (cash_back.isEmpty() || Float.parseFloat(cash_back) == 0) {
      cashBackLayout.setVisibility(View.GONE);
    } else {
      try {
        if (cashback_type.equals("1")) {
          String current_plan_cash_back = "";
          // A rate of 2 on a bill of 1000 with no non-commission part gives 2 × 1000 / 100 = 20,
          // shown as "NPR 20".
          if (Double.parseDouble(wNonCommissionAmount) == 0) {
            double current_plan_cashback =
                (Float.valueOf(cash_back.replace("%", "")) *
                    getRequestAmount(requestAmount)) / 100.0;
            current_plan_cash_back =
                new DecimalFormat("#####.##")
                    .format(Float.parseFloat(Double.toString(current_plan_cashback)));

          } else {
            // When the whole bill is non-commission, no branch fills the string, so it stays empty
            // and the preview hides below.
            if (Double.parseDouble(wNonCommissionAmount) > 0
                && Double.parseDouble(wNonCommissionAmount)
                == Double.parseDouble(wLinkBillAmount)) {

            } else if (Double.parseDouble(wNonCommissionAmount) > 0
                && Double.parseDouble(wNonCommissionAmount)
                != Double.parseDouble(wLinkBillAmount)) {
              // A rate of 2, an amount of 1000 and a non-commission part of 200 give 2 × 800 / 100
              // = 16, shown as "NPR 16".
              float current_plan_cashback =
                  (
                      Float.parseFloat(cash_back.replace("%", ""))* (Float.parseFloat(requestAmount) - Float.parseFloat(wNonCommissionAmount))
                  ) / 100;
              current_plan_cash_back =
                  new DecimalFormat("#####.##")
                      .format(Float.parseFloat(Float.toString(current_plan_cashback)));
            }

          }
          // A negative non-commission amount also leaves the string empty. A result that rounds to
          // zero is hidden as well.
          if (current_plan_cash_back.isEmpty()) {
            cashBackLayout.setVisibility(View.GONE);
          } else if (Double.parseDouble(current_plan_cash_back) == 0) {
            cashBackLayout.setVisibility(View.GONE);
          } else {
            cashBackLayout.setVisibility(View.VISIBLE);
            cashBack.setText(String.format("NPR %s", current_plan_cash_back));
            cashBackLayout.setContentDescription(
                "You will be awarded Rs." + current_plan_cash_back + "cashback");
          }
        } else {
          // A flat cashback is shown as given, without regard to the amount. A non-numeric amount
          // string reaching any parse above hides the preview through the catch.
          cashBackLayout.setVisibility(View.VISIBLE);
          cashBack.setText(String.format("NPR %s", cash_back));
          cashBackLayout.setContentDescription(
              "You will be awarded Rs." + cash_back + "cashback");
        }
      } catch (Exception e) {
        e.getStackTrace();
        cashBackLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Rounds the amount to two decimals through DecimalFormat before the cashback calculation.
   * "1234.567" becomes 1234.57.
   */
  private Double getRequestAmount(String mRequestAmount) {
    DecimalFormat df = new DecimalFormat("#####.##");
    return Double.valueOf(df.format(Double.parseDouble(mRequestAmount)));
  }

  /**
   * Fills selectPlans from the array under the given key, reading field names that depend on the
   * operator. Each entry is built as name, id, amount and an optional description. A pick later
   * reads Value as the amount, Id as the plan id and Description as the extra text. matches() on a
   * plain digit pattern behaves like equals here.
   */
  private void getPlans(JsonObject response, String name) {

    final JsonArray plans;
    final List<DropdownViews.NameValue> newplans = new ArrayList<>();

    plans = response.getAsJsonObject().getAsJsonArray(name);

    if (op_code.matches("128") || op_code.matches("129") || op_code.equals("46")) {
      for (JsonElement p : plans) {
        String description = "";
        try {
          // A JSON null description prints as "null", and it is blanked here. Quotes from toString
          // are removed, and a missing field ends up in the catch and leaves the description
          // empty.
          description = p.getAsJsonObject().get("planDescription").toString();
          if (description.matches("null")) {
            description = "";
          }
          description = description.replace("\"", "");

        } catch (Exception e) {
          DebugMode.log("Error", e.toString());
        }
        DebugMode.log("Plan", description);

        newplans.add(new DropdownViews.NameValue(
            p.getAsJsonObject().get("planName").getAsString(),
            p.getAsJsonObject().get("planId").getAsString(),
            p.getAsJsonObject().get("planAmount").getAsString(), description));
      }
    } else if (op_code.matches("61") || op_code.matches("177") || op_code.matches("127") || op_code.matches("165")) {
      // These operators name their entries packageName, packageId and amount, and have no
      // description.
      for (JsonElement p : plans) {
        newplans.add(new DropdownViews.NameValue(
            p.getAsJsonObject().get("packageName").getAsString(),
            p.getAsJsonObject().get("packageId").getAsString(),
            p.getAsJsonObject().get("amount").getAsString()
        ));
      }
    } else if (op_code.matches("195")) {
      // Only operator 195 stores validity as the description. setFinalTransactionDetail shows it
      // as the validity label.
      for (JsonElement p : plans) {
        newplans.add(new DropdownViews.NameValue(
            p.getAsJsonObject().get("packageName").getAsString(),
            p.getAsJsonObject().get("packageId").getAsString(),
            p.getAsJsonObject().get("amount").getAsString(),
            p.getAsJsonObject().get("validity").getAsString()
        ));
      }
    } else {
      for (JsonElement p : plans) {
        newplans.add(new DropdownViews.NameValue(
            p.getAsJsonObject().get("planName").getAsString(),
            p.getAsJsonObject().get("planId").getAsString(),
            p.getAsJsonObject().get("planAmount").getAsString()));
      }
    }

    // Setting the data also replaces the selection listener, so any earlier listener on
    // selectPlans is dropped.
    selectPlans.setData(newplans);
    selectPlans.setVisibility(View.VISIBLE);
    selectPlans.setOnItemSelectedListener(new DropdownViews.OnChangeListener() {
      @Override
      public void onItemSelected(DropdownViews.NameValue plan) {
        setFinalTransactionDetail(plan.Value, plan.Id, plan.Description);
      }
    });

    // change the plans selection according to the api response
    if (op_code.equals("34") && isPackageChangesAvailable) {
      // The loop runs once, for index 0, so the first plan is preselected by name and committed at
      // once. The flag is set only when the plans array is non-empty, so index 0 exists.
      for (int i = 0; i < 1; i++) {
        JsonObject jsonObject = plans.get(i).getAsJsonObject();
        String planName = jsonObject.get("planName").getAsString();
        selectPlans.setRechargeSelection(planName);
      }
      setFinalTransactionDetail(selectPlans.getSelectedItem().Value,
          selectPlans.getSelectedItem().Id, null);
    }
  }

  /**
   * The single place where a plan or fixed amount becomes the payable choice. It stores
   * requestAmount and requestPlanId for beginBillPayment and shows the amount. It shows the
   * validity only for operator 195 and clears the list's error. It then recalculates the cashback,
   * using the non-commission rule for operator 34.
   */
  private void setFinalTransactionDetail(String amount, String id, String description) {
    amountView.setText(amount);
    requestPlanId = id;
    requestAmount = amount;
    amountView.setVisibility(View.VISIBLE);
    amountLabel.setVisibility(View.VISIBLE);

    if (op_code.equals("195")) {
      validityView.setVisibility(View.VISIBLE);
      validityLabel.setVisibility(View.VISIBLE);
      validityLabel.setText(description);
    } else {
      validityView.setVisibility(View.GONE);
      validityLabel.setVisibility(View.GONE);
      validityLabel.setText(null);
    }

    selectPlans.clearError();

    if(op_code.equals("34")){
      setWLinkCashBack();
    }
    else
      setCashBackVisibility();
  }


  /**
   * Runs on the pay button. It checks that an amount is available for the current operator and
   * then opens the confirmation. On a failed check it only marks an error and returns. Operators
   * that enter the amount by hand copy the field into requestAmount here, so a typed value
   * replaces any earlier one.
   */
  public View.OnClickListener handlePaymentAction =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          MiscUtils.hideKeyboard(getActivity());
          switch (op_code) {
            // Covers every operator without a case of its own, including those whose amount was
            // fixed while the details were set up. The check on null passes for them. The error
            // text is "Select " plus the list's hint, so "Renewal Plans*" gives "Select Renewal
            // Plans*".
            default:
              if (requestAmount == null) {
                packageDropDownViews.setErrorText(
                    getContext().getResources().getString(R.string.select_plan));
                String label = selectPlans.getHint();
                String newLabel = "Select " + label;
                selectPlans.setErrorText(newLabel);
              } else showBiometricPrompt();
              break;
            // These operators have a fixed amount from the response, or none at all for operator
            // 22, so there is nothing to validate.
            case "178":
            case "SendMoney":
              showBiometricPrompt();
              break;
            case "22": // SUBISU
              showBiometricPrompt();
              break;

            // Requires a typed amount of at least 50. Float.parseFloat reads the text, so "49.99"
            // is refused and "50" is accepted.
            case "94":

              if (manualAmountEditText.getText().toString().isEmpty()) {
                amountTextInputLayout.setError(
                    getContext().getResources().getString(R.string.enter_amount));

              } else if (Float.parseFloat(manualAmountEditText.getText().toString()) < 50) {
                amountTextInputLayout.setError("Amount should be greater than 50");
              } else {
                requestAmount = manualAmountEditText.getText().toString();
                showBiometricPrompt();
              }
              break;
            // Checks for a user first and then for a package. The null test would not work here,
            // because a user pick sets requestAmount to an empty string.
            case "93":
              if (selectPlans.isEmpty()) {
                selectPlans.setErrorText("Please select user.");
              } else if (userNameDropDownViews.isEmpty()) {
                userNameDropDownViews.setErrorText("Please select renewal package");
              } else {
                showBiometricPrompt();
              }
              break;
            case "30":

              if (manualAmountEditText.getText().toString().isEmpty()) {
                amountTextInputLayout.setError(
                    getContext().getResources().getString(R.string.enter_amount));

              } else if (Float.parseFloat(manualAmountEditText.getText().toString()) < 750 ||
                  Float.parseFloat(manualAmountEditText.getText().toString()) > 100000) {
                amountTextInputLayout.setError("Amount should be from 750 to 100000");
              } else {
                requestAmount = manualAmountEditText.getText().toString();
                showBiometricPrompt();
              }

              break;
            case "29":

              // A visible manual field means a pending bill filled it and disabled it while the
              // details were set up, and its text becomes the amount. Otherwise a plan pick must
              // have set requestAmount.
              if (manualAmountEditText.getVisibility() == View.VISIBLE) {

                if (manualAmountEditText.getText().toString().isEmpty()) {
                  amountTextInputLayout.setError(
                      getContext().getResources().getString(R.string.enter_amount));
                } else {
                  requestAmount = manualAmountEditText.getText().toString();
                  showBiometricPrompt();
                }

              } else {
                if (requestAmount == null) {
                  packageDropDownViews.setErrorText(
                      getContext().getResources().getString(R.string.select_plan));
                  String label = selectPlans.getHint();
                  String newLabel = "Select " + label;
                  selectPlans.setErrorText(newLabel);
                } else showBiometricPrompt();
              }
              break;
            case "83":
              if (manualAmountEditText.getText().toString().isEmpty()) {
                amountTextInputLayout.setError(
                    getContext().getResources().getString(R.string.enter_amount));

              } else if (Float.parseFloat(manualAmountEditText.getText().toString()) < 100 ||
                  Float.parseFloat(manualAmountEditText.getText().toString()) > 50000) {

                amountTextInputLayout.setError("Amount should be from 100 to 50000");
              } else {
                requestAmount = manualAmountEditText.getText().toString();
                showBiometricPrompt();
              }
              break;
            // Amounts of 5000 or more do not go straight to the prompt. getServiceCharges fetches
            // the charge first and opens the prompt once it has the charge.
            case "192":
              if (manualAmountEditText.getText().toString().isEmpty()) {
                amountTextInputLayout.setError(
                    getContext().getResources().getString(R.string.enter_amount));
              } else if (Float.parseFloat(manualAmountEditText.getText().toString()) < 5000) {
                amountTextInputLayout.setError("Enter the amount greater than or equals to 5000");
              } else {
                requestAmount = manualAmountEditText.getText().toString();
                JsonObject mRequest = new JsonObject();
                mRequest.addProperty("amount", requestAmount);
                getServiceCharges(mRequest);
              }
              break;

          }
        }
      };

  /**
   * Locks the button and covers the screen, builds a confirmation text for the operator, and asks
   * PaymentWall to confirm requestAmount. Only onSuccess goes on to send the payment. onComplete
   * undoes the busy state and the overlay.
   */
  private void showBiometricPrompt() {
    payInternet.setBusy(true);
    overLay.setVisibility(View.VISIBLE);

    String description = "";
    switch (op_code) {
      case "178":
        description = "Pay " + requestAmount + " for the CIT Payment?";
        break;
      case "179":
        description = "Pay " + requestAmount + " for the DOC Payment";
        break;
      case "181":
        description = "Pay Rs. " + requestAmount + " for the SSF Payment?";
        break;
      case "193":
        description = "Pay " + requestAmount + " for the DOFE Insurance Payment";
        break;
      case "203":
        description = "Pay " + totalAmount + " for the DOFE Welfare Payment";
        break;
      case "185":
        description = "Pay " + requestAmount + " for the BSA Payment";
        break;
      case "186":
        description = "Pay " + requestAmount + " for the BSS Payment";
        break;
      case "192":
        // Adds the fetched service charge to the amount for the text. "5000" and "25" give 5025.0.
        // The amount passed to PaymentWall below is still the bare requestAmount.
        float total = Float.parseFloat(requestAmount) + Float.parseFloat(serviceCharge);
        description = getResources().getString(R.string.epf_payment, String.valueOf(total), serviceCharge);
        break;
      case "SendMoney":
        description = "Are you sure to send Money?";
        break;
      default:
        description = "Pay " + requestAmount + " for the Internet?";

    }

    setBusy(true);
    new PaymentWall.Builder(getContext())
        .setAmount(requestAmount)
        .setDescription(description)
        .build()
        .submit(new PaymentWall.Callback() {
          @Override
          public void onSuccess() {
            handlePayment();
          }

          @Override
          public void onComplete() {
            setBusy(false);
            payInternet.setBusy(false);
            overLay.setVisibility(View.GONE);
          }
        });
  }

  /**
   * Delegates the busy indicator to the host activity.
   */
  private void setBusy(boolean b) {
    parentActivity.setBusy(b);
  }

  /**
   * Passes the current selection fields, so beginBillPayment sends whatever was stored last.
   */
  private void handlePayment() {
    beginBillPayment(op_code, requestPlanId, requestAmount, requestUsername);
  }

  /**
   * Locks the screen and builds the request body for the operator. It then picks the endpoint. The
   * toolbar's back navigation is removed and the cancel button disabled, so the user cannot leave
   * mid-request. DetailActivity.isBackPressed is set to false. The response callbacks in
   * handleInternetPayment restore these.
   */
  public void beginBillPayment(
      String optCode, String planId, String userAmount, String username) {

    showTimer();
    overLay.setVisibility(View.VISIBLE);
    showTimer();
    cancelInternet.setClickable(false);
    DetailActivity.isBackPressed = false;
    parentActivity.toolbar.setNavigationOnClickListener(null);

    // Many cases ignore the parameters and read the dropdowns or obj_response directly, so the
    // body reflects the screen state when the call is made.
    JsonObject req = new JsonObject();
    switch (optCode) {
      // The body for operator 192 takes ucin, depositType and mobileNo from the response. It adds
      // the serviceCharge field set by getServiceCharges and the customer id from UserCore.
      case "192":
        JsonObject reqIn = obj_response;
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", reqIn.get("ucin").getAsString());
        req.addProperty("planId", reqIn.get("depositType").getAsString());
        req.addProperty("consumerId", username);
        req.addProperty("customerId", UserCore.customerId);
        req.addProperty("serviceCharge", serviceCharge);
        req.addProperty("amount", userAmount);
        req.addProperty("requestFromFlag", 0);
        req.addProperty("mpinNumber", "");
        req.addProperty("mobileNumber", reqIn.get("mobileNo").getAsString());
        break;

      // Sends the internet username and checkout id saved while the details were set up, with the
      // chosen plan read straight from the dropdown.
      case "46":
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("consumerId", internetUserName);
        req.addProperty("planId", selectPlans.getSelectedItem().Id);
        req.addProperty("policyName", selectPlans.getSelectedItem().Name);
        req.addProperty("billerCode", checkoutIdPals);
        break;
      // The plan comes from the package list (userNameDropDownViews). The user picked in
      // selectPlans is sent as billerCode.
      case "93": // PALS
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("policyNumber", checkoutIdPals);
        req.addProperty("planId", userNameDropDownViews.getSelectedItem().Id);
        req.addProperty("policyName", userNameDropDownViews.getSelectedItem().Name);
        req.addProperty("billerCode", palsSelectedUser);
        req.addProperty("insuredType", "Internet");
        break;
      case "61":
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("planId", planId);
        req.addProperty("policyName", selectPlans.getSelectedItem().Name);
        break;
      // Sends the customer name as policyNumber and the address as documentNumber, both re-read
      // from the response data.
      case "127":
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("planId", planId);
        req.addProperty("policyName", selectPlans.getSelectedItem().Name);
        req.addProperty("policyNumber", obj_response.getAsJsonObject("data").get("customerName").toString().replace("\"", ""));
        req.addProperty("documentNumber", obj_response.getAsJsonObject("data").get("customerAddress").toString().replace("\"", ""));
        break;
      // Sends the plan's description, read from planDescription in getPlans, as policyNumber.
      case "128":
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("planId", planId);
        req.addProperty("policyName", selectPlans.getSelectedItem().Name);
        req.addProperty("policyNumber", selectPlans.getSelectedItem().Description);
        break;
      case "129":
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("planId", planId);
        req.addProperty("policyName", selectPlans.getSelectedItem().Name);
        req.addProperty("policyNumber", selectPlans.getSelectedItem().Name);
        break;
      // Sends only the subscriber, with no operator code or amount. The endpoint chosen below
      // differs for this code.
      case "22": // SUBISU
        req.addProperty("subscriber", username);
        break;
      case "177":
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("planId", planId);
        req.addProperty("policyName", requestCustomerName);
        req.addProperty("policyNumber", selectPlans.getSelectedItem().Name);
        break;
      case "165": // Life Net
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("planId", selectPlans.getSelectedItem().Id);
        req.addProperty("policyName", selectPlans.getSelectedItem().Name);
        break;
      // The subscriber is read again from data.shikharNetUserName rather than from
      // requestUsername.
      case "195":
        JsonObject data195 = obj_response.get("data").getAsJsonObject();
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", data195.get("shikharNetUserName").getAsString());
        req.addProperty("amount", userAmount);
        req.addProperty("planId", selectPlans.getSelectedItem().Id);
        break;

      // These fields come from a nested "response" object, while the displayed rows came from
      // top-level fields of the same response.
      case "193": // DOFE Insurance
        JsonObject jsonObject193 = obj_response.get("response").getAsJsonObject();

        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", JsonUtils.safeString(jsonObject193.get("passportNo"),""));
        req.addProperty("amount", userAmount);
        req.addProperty("ExtraField1", JsonUtils.safeString(jsonObject193.get("lotNo"),""));
        req.addProperty("consumerId", JsonUtils.safeString(jsonObject193.get("insuranceCode"),""));
        req.addProperty("term", JsonUtils.safeString(jsonObject193.get("term"),""));
        break;
      // Sends the bill and the service charge as separate fields, not the combined total held in
      // requestAmount. The registration and document fields come from docDetais.
      case "179": // DOC_tax

        JsonObject docObj179 = obj_response;
        JsonObject docDetail179 = docObj179.get("docDetais").getAsJsonObject();

        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", JsonUtils.safeString(docDetail179.get("amountToBePaid"), ""));
        req.addProperty("serviceCharge", JsonUtils.safeString(docObj179.get("scharge"), ""));
        req.addProperty("consumerPhoneNumber", ""); //consumerPhoneNumber
        req.addProperty("consumerId", JsonUtils.safeString(docDetail179.get("regYear"), ""));
        req.addProperty("consumerAddress", JsonUtils.safeString(docObj179.get("SerialName"), ""));
        req.addProperty("planId", JsonUtils.safeString(docDetail179.get("regSerial"), ""));
        req.addProperty("policyName", JsonUtils.safeString(docObj179.get("BillerName"), "")); //policyName
        req.addProperty("policyNumber", JsonUtils.safeString(docDetail179.get("instanceId"), "")); //policyNumber
        req.addProperty("billerCode", JsonUtils.safeString(docDetail179.get("billerCode"), "")); //billerCode
        req.addProperty("documentNumber", JsonUtils.safeString(docDetail179.get("postEntryNo"), "")); //documentNumber
        break;
      // Sends the bill amount with the service charge apart and adds the customer and PIN details
      // from UserCore.
      case "203": // DOFE Welfare
        req.addProperty("operatorCode", optCode);
        req.addProperty("amount", userAmount);
        req.addProperty("customerId", UserCore.customerId);
        req.addProperty("isMPinEnable", UserCore.isMPINTrxnEnable);
        req.addProperty("subscriber", JsonUtils.safeString(obj_response.get("passportNo"), ""));
        req.addProperty("serviceCharge", JsonUtils.safeString(obj_response.get("serviceCharge"), ""));
        req.addProperty("planId", JsonUtils.safeString(obj_response.get("planId"), ""));
        req.addProperty("requestFromFlag", 2);
        req.addProperty("mpinNumber", UserCore.pinNumber);
        req.addProperty("appVersion", "2.10.3-wallet");

        break;
      // Sends billAmount and serviceCharge separately, not totalAmount. Empty strings fill the
      // consumer fields.
      case "181": // SSF

        JsonObject docObj181 = obj_response;
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", JsonUtils.safeString(docObj181.get("billAmount"), ""));
        req.addProperty("serviceCharge", JsonUtils.safeString(docObj181.get("serviceCharge"), ""));
        req.addProperty("consumerPhoneNumber", ""); //consumerPhoneNumber
        req.addProperty("consumerId", ""); //consumerId
        req.addProperty("consumerAddress", ""); //consumerAddress
        req.addProperty("term", JsonUtils.safeString(docObj181.get("addenda1"), "")); //term
        req.addProperty("planId", JsonUtils.safeString(docObj181.get("employerId"), "")); //planId
        req.addProperty("policyName", JsonUtils.safeString(docObj181.get("particulars"), "")); //policyName
        req.addProperty("policyNumber", JsonUtils.safeString(docObj181.get("addenda2"), "")); //policyNumber
        req.addProperty("billerCode", JsonUtils.safeString(docObj181.get("billerCode"), "")); //billerCode
        req.addProperty("documentNumber", ""); //documentNumber
        break;
      // Both codes share this body. Only operator 185 sends its InsuredType fields, and 186 sends
      // empty strings in their place.
      case "186":
      case "185":

        JsonObject docObj185 = obj_response;

        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", JsonUtils.safeString(docObj185.get("billAmount"), ""));
        req.addProperty("serviceCharge", JsonUtils.safeString(docObj185.get("sCharge"), ""));
        req.addProperty("consumerPhoneNumber", ""); //consumerPhoneNumber
        req.addProperty("consumerId", ""); //consumerId
        req.addProperty("consumerAddress", ""); //consumerAddress
        req.addProperty("planId", JsonUtils.safeString(docObj185.get("BillTypeValue"), "")); //planId
        req.addProperty("policyName", JsonUtils.safeString(docObj185.get("BillerName"), "")); //policyName
        req.addProperty("policyNumber", JsonUtils.safeString(docObj185.get("BillType"), "")); //policyNumber
        req.addProperty("billerCode", JsonUtils.safeString(docObj185.get("BillerNameValue"), "")); //billerCode
        req.addProperty("issuedDate", JsonUtils.safeString(docObj185.get("IssuedDate"), "")); //issuedDate
        if (optCode.equals("185")) {
          req.addProperty("documentNumber", JsonUtils.safeString(docObj185.get("InsuredType"), "")); //documentNumber
          req.addProperty("insuredType", JsonUtils.safeString(docObj185.get("InsuredTypeValue"), "")); //insuredType
        } else {
          req.addProperty("documentNumber", ""); //documentNumber
          req.addProperty("insuredType", ""); //insuredType
        }

        break;

      // Sends the lookup response as the body, replacing the empty object.
      case "178": // CIT
      case "SendMoney":
        req = obj_response;
        break;
      // Any other operator sends only the operator code, subscriber, amount and plan id.
      default:
        req.addProperty("operatorCode", optCode);
        req.addProperty("subscriber", username);
        req.addProperty("amount", userAmount);
        req.addProperty("planId", planId);
    }

    payInternet.setBusy(true);

    // Operator 22 and SendMoney have their own endpoints. Every other code posts to BillPayment.
    if (optCode.equals("22")) {
      handleInternetPayment("SUBISUPayment", req);
    } else if (optCode.equals("SendMoney")) {
      handleSendMoney(req);
    } else {
      handleInternetPayment("BillPayment", req);
    }

  }

  /**
   * Resolves the products repository call for the endpoint name through Reflect and subscribes
   * once. Every outcome ends by restoring the toolbar back action and the isBackPressed flag.
   * onNext and onError also open TransactionFinalActivity and finish the host activity.
   */
  private void handleInternetPayment(String url, JsonObject req) {

    final Observable<JsonObject> requestObservable =
        (Observable<JsonObject>)
            Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, url, getContext(), req);
    requestObservable.subscribe(
        new DisposableObserver<JsonObject>() {
          @Override
          public void onNext(JsonObject response) {

            if (timer != null) timer.cancel();

            final Bundle bundle = new Bundle();
            final Intent intent = new Intent(getContext(), TransactionFinalActivity.class);

            JsonObject respObject = response.get("data").getAsJsonObject();
            // The payment succeeded only when data.code is exactly "000". Any other code goes to
            // the failure branch, which still opens the result screen.
            final boolean isSuccess =
                response.get("data").getAsJsonObject().get("code").getAsString().equals("000");

            if (isSuccess) {
              // Parallel label and value lists for the result screen: the transaction id, and the
              // user's mobile number from UserCore as the processor.
              ArrayList<String> billDetailsList = new ArrayList<>();
              ArrayList<String> billDetailsList1 = new ArrayList<>();

              String message = respObject.get("message").getAsString();
              String transactionId = respObject.get("transactionId").getAsString();
              billDetailsList.add("Transaction Id");
              billDetailsList.add("Processed By");
              billDetailsList1.add(transactionId);
              billDetailsList1.add(UserCore.mobileNumber);



              intent.putExtra("INTENT_MESSAGE", message);
              intent.putExtra("INTENT_IS_SUCCESS", true);
              intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
              intent.putExtra("INTENT_TYPE", "Internet");
              intent.putStringArrayListExtra("detail_labels", billDetailsList);
              intent.putStringArrayListExtra("detail_values", billDetailsList1);

              bundle.putBoolean("success", true);
              bundle.putString("type", "internet");
              bundle.putString("INTENT_MESSAGE",
                  response.get("data").getAsJsonObject().get("message").getAsString());
            } else {
              // The failure case adds only the flag and message to the bundle. The extras are
              // merged into the intent below.
              payInternet.setBusy(false);
              bundle.putBoolean("success", false);
              bundle.putString("INTENT_MESSAGE",
                  response.get("data").getAsJsonObject().get("message").getAsString());
            }
            setBusy(false);
            overLay.setVisibility(View.GONE);
            parentActivity.toolbar.setNavigationOnClickListener(
                view -> getActivity().onBackPressed());
            DetailActivity.isBackPressed = true;

            // Both outcomes leave this screen for the result screen and finish the host, so the
            // user cannot pay again from the same details.
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
          }

          @Override
          public void onError(Throwable e) {

            // A transport or repository error also opens the result screen, marked as failed, with
            // the throwable's message.
            if (timer != null) timer.cancel();
            overLay.setVisibility(View.GONE);
            cancelInternet.setClickable(true);

            payInternet.setBusy(false);
            parentActivity.toolbar.setNavigationOnClickListener(
                view -> getActivity().onBackPressed());

            DetailActivity.isBackPressed = true;

            Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
            intent.putExtra("INTENT_MESSAGE", e.getMessage());
            intent.putExtra("INTENT_IS_SUCCESS", false);
            intent.putExtra("error_type", "");
            startActivity(intent);
            getActivity().finish();
          }

          @Override
          public void onComplete() {

            // Restores the controls when the stream completes.
            if (timer != null) timer.cancel();
            cancelInternet.setClickable(true);

            setBusy(false);
            DetailActivity.isBackPressed = true;

            overLay.setVisibility(View.GONE);
            parentActivity.toolbar.setNavigationOnClickListener(
                view -> getActivity().onBackPressed());
          }
        });
  }

  /**
   * Sends the money through MiscRepo. Unlike bill payments, a refusal with success false keeps the
   * user on this screen with an error dialog. A success or a thrown error opens the result screen.
   */
  private void handleSendMoney(JsonObject req) {
    showTimer();

    payInternet.setBusy(true);
    final Observable<JsonObject> requestObservable = MiscRepo.SendMoney(requireContext(), req);
    requestObservable.subscribe(new DisposableObserver<JsonObject>() {
      @Override
      public void onNext(JsonObject jsonObject) {
        stopTimer();
        if (jsonObject.get("success").getAsBoolean()) {
          Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);

          intent.putExtra("INTENT_MESSAGE", jsonObject.get("message").getAsString());
          intent.putExtra("INTENT_IS_SUCCESS", true);
          // The transaction id is read from the key "tranasctionId", spelled as shown. A missing
          // key gives an empty string.
          intent.putExtra("INTENT_TRANSACTION_ID",
              JsonUtils.safeString(jsonObject.get("tranasctionId"), ""));
          startActivity(intent);
          getActivity().finish();

        } else {
          payInternet.setBusy(false);
          QuickUI.errDialog(requireContext(), jsonObject.get("message").getAsString());
        }
      }

      @Override
      public void onError(Throwable e) {
        stopTimer();

        payInternet.setBusy(false);

        Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);
        intent.putExtra("INTENT_MESSAGE", e.getMessage());
        intent.putExtra("INTENT_IS_SUCCESS", false);
        intent.putExtra("error_type", "");
        startActivity(intent);
        getActivity().finish();
      }

      @Override
      public void onComplete() {
        stopTimer();
      }
    });
  }

  /**
   * Ten-second countdown, ticking every second, that keeps the pay button busy while the request
   * runs. It does nothing when it ends, and the response callbacks cancel it. Each call cancels
   * any earlier timer and replaces the timer field.
   */
  public void showTimer() {
    if (timer != null) timer.cancel();
    timer = new CountDownTimer(10000, 1000) {
      // Sets the button busy again on each tick if anything cleared it in the meantime. Any
      // exception is only printed, so the timer keeps running.
      public void onTick(long millisUntilFinished) {
        try {
          if (!payInternet.isBusy()) {
            payInternet.setBusy(true);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      public void onFinish() {

      }
    }.start();
  }

  /**
   * Does nothing when no timer has been started.
   */
  public void stopTimer() {
    if (timer != null) timer.cancel();
  }

  /**
   * Fetches the service charge for operator 192 with the typed amount. On success it stores
   * data.sCharge in the serviceCharge field and then opens the confirmation. The order matters:
   * beginBillPayment and the prompt text read that field. A reply with success false shows the
   * server message and stops there.
   */
  public void getServiceCharges(JsonObject req) {
    payInternet.setBusy(true);
    final RequestModel requestModel = new RequestModel();
    requestModel.url = "BillPayment/GetEPFServiceCharge";
    requestModel.header = true;
    requestModel.body = true;
    requestModel.req = req;

    CallRepo.sendPost(requireContext(), requestModel, new ApiCallBack() {
      @Override
      public void onSuccess(JsonObject jsonObject) {
        payInternet.setBusy(false);
        if (jsonObject.get("success").getAsBoolean()) {
          JsonObject object = jsonObject.get("data").getAsJsonObject();
          serviceCharge = object.get("sCharge").getAsString();
          showBiometricPrompt();

        } else {
          new AlertDialog.Builder((Activity) requireContext())
              .setTitle("Opps!!")
              .setMessage(jsonObject.get("message").toString()) // showing the message
              .show();
        }
      }

      @Override
      public void onFailure(Throwable error) {
        payInternet.setBusy(false);
        // ExceptionHandler gets the first chance to deal with the error. A toast with the raw
        // message appears only when it reports NOT_HANDLED.
        ExceptionHandler.handleException(getActivity(), error, reason -> {
          if (reason == ExceptionHandler.NOT_HANDLED) {
            QuickUI.showToast(getActivity(), error.getMessage());
          }
        });
      }
    });
  }


  /**
   * Loads the renewal packages for the user picked for operator 93. It posts the account username
   * and the picked user, turns data.packages into dropdown entries (name, id, amount), and shows
   * the package list. On failure the list stays hidden, so the pay button reports that no package
   * was chosen.
   */
  public void getPalsPaymentDetail() {
    mDialog.show();
    JsonObject req = new JsonObject();
    req.addProperty("username", requestUsername);
    req.addProperty("ispUsername", palsSelectedUser);
    CallRepo.sendPost(requireContext(), "BillPayment/PalsNetworkPackageDetails", req, true, true, new ApiCallBack() {
      @Override
      public void onSuccess(JsonObject jsonObject) {
        mDialog.dismiss();
        JsonArray packagesArray = jsonObject.get("data")
            .getAsJsonObject()
            .get("packages")
            .getAsJsonArray();
        List<DropdownViews.NameValue> selectedPackages = new ArrayList<>();

        for (JsonElement packages : packagesArray) {
          JsonObject packageObject = packages.getAsJsonObject();
          selectedPackages.add(new DropdownViews.NameValue(
              JsonUtils.safeString(packageObject.get("packageName"), ""),
              JsonUtils.safeString(packageObject.get("packageId"), ""),
              JsonUtils.safeString(packageObject.get("amount"), "")
          ));
        }
        userNameDropDownViews.setVisibility(View.VISIBLE);
        userNameDropDownViews.setData(selectedPackages);
      }

      @Override
      public void onFailure(Throwable error) {
        mDialog.dismiss();
        userNameDropDownViews.setVisibility(View.GONE);
      }
    });


  }

  /**
   * One row of the due table, with four text columns. The header row uses the same type, with
   * column titles as its values.
   */
  public static class WLinkTable {
    public String sNo;
    public String dueFor;
    public String particular;
    public String amount;

    public WLinkTable(String sNo, String dueFor, String particular, String amount) {
      this.sNo = sNo;
      this.dueFor = dueFor;
      this.particular = particular;
      this.amount = amount;
    }
  }
}
