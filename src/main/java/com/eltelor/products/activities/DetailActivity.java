/*
 * Shows the result screen for a finished product lookup or payment. onCreate reads the caller's
 * Intent extras, parses the response_obj JSON string into a Gson JsonObject and sets the toolbar
 * title. It then switches on response_type to build one detail fragment and place it in
 * R.id.frame. The detail helpers each build one fragment from the parsed response, the operator
 * code and any extras that product needs, replacing whatever the frame holds. setBusy lets hosted
 * fragments toggle the shared progress overlay, and the static isBackPressed flag lets other code
 * block the back button.
 */
package com.eltelor.products.activities;

import static com.eltelor.products.activities.DetailConstants.DOB;
import static com.eltelor.products.activities.DetailConstants.POLICYNUMBER;
import static com.eltelor.products.activities.DetailConstants.RESPONSE_CASHBACK;
import static com.eltelor.products.activities.DetailConstants.RESPONSE_CASHBACK_TYPE;
import static com.eltelor.products.activities.DetailConstants.RESPONSE_OBJ;
import static com.eltelor.products.activities.DetailConstants.RESPONSE_OPCODE;
import static com.eltelor.products.activities.DetailConstants.RESPONSE_TITLE;
import static com.eltelor.products.activities.DetailConstants.RESPONSE_TYPE;
import static com.eltelor.products.activities.DetailConstants.SUBSCRIBER;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.R;
import com.eltelor.common.qr.QRScanFragment;
import com.eltelor.prabhupay.govermentpayment.FragmentGovPaymentDetails;
import com.eltelor.prabhupay.trafficpolicepayment.FragmentTrafficFineDetails;
import com.eltelor.products.fragments.Sunfarmer.FragmentDetailSunfarmer;
import com.eltelor.products.fragments.electricity.ElectricityDetailsFragment;
import com.eltelor.products.fragments.insurance.InsuranceDetailsFragment;
import com.eltelor.products.fragments.internet.InternetDetailsFragment;
import com.eltelor.products.fragments.internet.subisu.SubisuDetailFragment;
import com.eltelor.products.fragments.internet.websurfer.WebSurferDetailFragment;
import com.eltelor.products.fragments.school.FragmentSchoolDetails;
import com.eltelor.products.fragments.television.TVDetailsFragment;
import com.eltelor.products.fragments.television.TVDishHomePPVCheckOutFragment;
import com.eltelor.products.fragments.water.WaterDetailsFragment;

public class DetailActivity extends AppCompatActivity {
  /**
   * Full-screen progress view from activity_detail; setBusy is the only code here that changes its
   * visibility.
   */
  private View progressOverlay;
  public Toolbar toolbar;
  Boolean busy;
  /**
   * Stays "" unless response_type is "internet" or "School". Only those two types read the
   * SUBSCRIBER extra, and both pass it on to their fragments.
   */
  String subscriber = "";
  /**
   * Set from the POLICYNUMBER extra in onCreate and may be null when the sender omits it; it is
   * passed unchanged to the insurance fragment.
   */
  String policyNumber = "";

  /**
   * Static, so one value is shared by every DetailActivity and can be changed by other classes.
   * While it is false, onBackPressed ignores both the back key and the toolbar arrow.
   */
  public static boolean isBackPressed = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String response_operator, cashback, response_type, response_obj, cashback_type;
    String dob = "", title, dateStyle; // DateStyle for Insurance Payment

    setContentView(R.layout.activity_detail);
    toolbar = findViewById(R.id.toolbar_details);
    progressOverlay = findViewById(R.id.progress_overlay);

    Intent data = getIntent();

    // A missing op_code becomes "", so the string comparisons against "170", "22" and "51" never
    // run on null. Cashback, title and the other extras may stay null and are handed to fragments
    // as they are.
    response_operator = (data.getStringExtra(RESPONSE_OPCODE) == null) ? ""
        : data.getStringExtra(RESPONSE_OPCODE);
    cashback = data.getStringExtra(RESPONSE_CASHBACK);
    response_type =
        (data.getStringExtra(RESPONSE_TYPE) == null) ? "" : data.getStringExtra(RESPONSE_TYPE);
    response_obj = data.getStringExtra(RESPONSE_OBJ);
    cashback_type = data.getStringExtra(RESPONSE_CASHBACK_TYPE);
    title = data.getStringExtra(RESPONSE_TITLE);
    dob = data.getStringExtra(DOB);
    policyNumber = data.getStringExtra(POLICYNUMBER);
    // "DateStyle" is a literal key that does not appear in DetailConstants, so senders must spell
    // it exactly this way.
    dateStyle = data.getStringExtra("DateStyle");

    // Starts as an empty object so every fragment gets a non-null JsonObject when response_obj is
    // absent. A present string must be a JSON object: malformed text or a JSON array makes Gson
    // throw here, before any fragment is added.
    JsonObject response = new JsonObject();
    // Preventive logic
    if (response_obj != null) response = new JsonParser().parse(response_obj).getAsJsonObject();

    if (response_type != null) {
      // The match is case-sensitive, with lower-case "internet" and capitalised "School", matching
      // the case labels of the switch below.
      if (response_type.equals("internet") || response_type.equals("School")) {
        try {
          subscriber = data.getStringExtra(SUBSCRIBER);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // setSupportActionBar must run first, or getSupportActionBar has no toolbar to return and the
    // title is skipped.
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      try {
        // A null title gives " Details" with a leading space, and a title of "Water" gives "Water
        // Details". If setting the title throws, the catch falls back to the R.string.details
        // resource.
        if (title == null) {
          getSupportActionBar().setTitle(" Details");
        } else {
          getSupportActionBar().setTitle(title + " Details");
        }
      } catch (Exception e) {
        getSupportActionBar().setTitle(getResources().getString(R.string.details));
      }
    }

    toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
    // The arrow goes through onBackPressed, so it obeys isBackPressed just like the system back
    // key.
    toolbar.setNavigationOnClickListener(v -> onBackPressed());

    // A switch on a null String throws NullPointerException, so null becomes "". That value
    // matches no case, and the frame is left without a fragment.
    if (response_type == null) response_type = "";
    // savedInstanceState is not checked, so after recreation the fragment the system restored in
    // R.id.frame is replaced by a new one built from the same extras.
    switch (response_type) {
      case "television":
        // Operator "170" gets TVDishHomePPVCheckOutFragment and every other television operator
        // gets TVDetailsFragment. Both use the tag "FRAG_DETAILS_TV", so a lookup by that tag
        // finds whichever was added.
        if (response_operator != null && response_operator.equals("170")) {
          getSupportFragmentManager()
              .beginTransaction()
              .replace(
                  R.id.frame,
                  TVDishHomePPVCheckOutFragment.newInstance(
                      response, response_operator, cashback, title, cashback_type),
                  "FRAG_DETAILS_TV")
              .commit();
        } else {
          detailTelevision(response, response_operator, cashback, title, cashback_type);
        }
        break;
      case "internet":
        // The operator code is passed as "" rather than null because detailInternet calls equals
        // on it.
        detailInternet(
            response,
            response_operator == null ? "" : response_operator,
            cashback,
            subscriber,
            cashback_type);
        break;
      case "water":
        detailWater(response, response_operator);
        break;
      case "rcpin":
        detailRcpin();
        break;
      case "electricity":
        detailsElectricity(response, response_operator, cashback, cashback_type);
        break;
      case "insurance":
        detailInsurance(
            response, response_operator, cashback, dob, policyNumber, cashback_type, dateStyle);
        break;
      case "Traffic Fine Payment":
        detailsTrafficFinePayment(response, response_operator);
        break;
      case "School":
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.frame,
                FragmentSchoolDetails.newInstance(response, response_operator, subscriber),
                "FRAG_DETAILS_SCHOOL")
            .commit();
        break;
      case "Government Payment":
        detailsGovermentPayment(response, response_operator);
        break;
      case "sunfarmer":
        detailsSunfarmer(response, response_operator);
        break;
    }
  }

  private void detailsTrafficFinePayment(JsonObject response, String operator_code) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.frame,
            FragmentTrafficFineDetails.newInstance(response, operator_code),
            "FRAG_TRAFFIC_FINE_PAY")
        .commit();
  }

  @Override
  public void onBackPressed() {
    // The QR redirect flag is cleared before the isBackPressed check, so a back press that is
    // blocked still resets it.
    QRScanFragment.IS_ALREADY_REDIRECTED = false;
    if (isBackPressed) {
      super.onBackPressed();
    }
  }

  private void detailsGovermentPayment(JsonObject response, String operator_code) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.frame,
            FragmentGovPaymentDetails.newInstance(response, operator_code),
            "FRAG_GOV_PAY")
        .commit();
  }

  /**
   * Uses the tag "FRAG_NEA_DETAILS", the same tag as the electricity fragment, so a tag lookup
   * cannot tell the two apart.
   */
  private void detailsSunfarmer(JsonObject response, String operator_code) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.frame, FragmentDetailSunfarmer.newInstance(response, operator_code), "FRAG_NEA_DETAILS")
        .commit();
  }

  private void detailsElectricity(
      JsonObject response, String operator_code, String cashback, String cashback_type) {
    ElectricityDetailsFragment electricityDetailsFragment =
        ElectricityDetailsFragment.newInstance(response, operator_code, cashback, cashback_type);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.frame, electricityDetailsFragment, "FRAG_NEA_DETAILS")
        .commit();
  }

  /**
   * Passes the dob, policy number and DateStyle extras through unchanged, and any of them may be
   * null.
   */
  private void detailInsurance(
      JsonObject response,
      String operator_code,
      String cashback,
      String dob,
      String policyNumber,
      String cashback_type,
      String dateStyle) {
    InsuranceDetailsFragment fragment = InsuranceDetailsFragment.newInstance(
        response, operator_code, cashback, dob, policyNumber, cashback_type, dateStyle);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.frame, fragment, "FRAG_INS_DETAILS")
        .commit();
  }

  private void detailTelevision(
      JsonObject response,
      String operator_code,
      String cashback,
      String title,
      String cashback_type) {
    TVDetailsFragment tvDetailsFragment =
        TVDetailsFragment.newInstance(response, operator_code, cashback, title, cashback_type);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.frame, tvDetailsFragment, "FRAG_DETAILS_TV")
        .commit();
  }

  /**
   * Operator codes "22" and "51" get their own fragments, which take the subscriber but no
   * cashback values. Any other code, including "", falls through to InternetDetailsFragment. Each
   * branch returns after its commit, so only one replace is queued, and all three use the tag
   * "FRAG_DETAIL_INTERNET".
   */
  private void detailInternet(
      JsonObject response,
      String operator_code,
      String cashback,
      String subscriber,
      String cashbackType) {
    Fragment fragment;
    if (operator_code.equals("22")) {
      fragment = SubisuDetailFragment.newInstance(response, operator_code, subscriber);
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.frame, fragment, "FRAG_DETAIL_INTERNET")
          .commit();
      return;
    }
    if (operator_code.equals("51")) {
      fragment = WebSurferDetailFragment.newInstance(response, operator_code, subscriber);
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.frame, fragment, "FRAG_DETAIL_INTERNET")
          .commit();
      return;
    }
    fragment =
        InternetDetailsFragment.newInstance(
            response, operator_code, cashback, subscriber, cashbackType);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.frame, fragment, "FRAG_DETAIL_INTERNET")
        .commit();
  }

  private void detailRcpin() {}

  /**
   * Water details take only the response and the operator code; onCreate guarantees the code is a
   * String, "" when the extra was missing.
   */
  private void detailWater(JsonObject response, String operator_code) {
    Fragment fragment;
    fragment = WaterDetailsFragment.newInstance(response, operator_code);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.frame, fragment, "FRAG_DETAILS_WATER")
        .commit();
  }

  /**
   * Fades the overlay in only when it is GONE, so repeated setBusy(true) calls do not restart the
   * animation. setBusy(false) always plays fade_out and sets GONE, even when the overlay is
   * already hidden.
   */
  public void setBusy(boolean isBusy) {
    this.busy = isBusy;
    if (isBusy) {
      if (progressOverlay.getVisibility() == View.GONE) {
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setAnimation(
            AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
      }
    } else {
      progressOverlay.setAnimation(
          AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
      progressOverlay.setVisibility(View.GONE);
    }
  }
}
