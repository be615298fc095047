/*
 * Hosts the input form for one product. onCreate parses JSON strings from the Intent extras into a
 * FormCoordinator and takes the category and operator code from the previous response. It switches
 * on these to put one form fragment into R.id.fragmentsform or, for a few products, to start
 * another activity and finish. transactWaterForm and transactInternetForm choose water and
 * internet forms by operator code, and categories or codes without a form show the noLayoout
 * scroll view. setBusy and the static isBackPressed flag give hosted fragments control over the
 * progress overlay and the back button.
 */
package com.eltelor.products.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.R;
import com.eltelor.common.activities.WebActivity;
import com.eltelor.deeplink.DeepLinkActivity;
import com.eltelor.dyform.utils.FormCoordinator;
import com.eltelor.loadfund.SCTFragment;
import com.eltelor.prabhupay.Newspaper.FragmentNewspaper;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.cablecar.CableCarActivity;
import com.eltelor.prabhupay.citpayment.CitPaymentForm;
import com.eltelor.prabhupay.covidinsurance.CovidInsuranceActivity;
import com.eltelor.prabhupay.education.FragmentEducation;
import com.eltelor.prabhupay.free_insurance.FreeInsuranceActivity;
import com.eltelor.prabhupay.govermentpayment.FragmentGovPaymentForm;
import com.eltelor.prabhupay.share.broker.FragmentBrokerForm;
import com.eltelor.prabhupay.trafficpolicepayment.FragmentTrafficPoliceForm;
import com.eltelor.products.fragments.electricity.ElectricityFragment;
import com.eltelor.products.fragments.insurance.InsuranceFragment;
import com.eltelor.products.fragments.internet.InternetFromDirectFragment;
import com.eltelor.products.fragments.internet.InternetFromUserFragment;
import com.eltelor.products.fragments.phone.LandlineTopupFragment;
import com.eltelor.products.fragments.phone.PhoneTopupFragment;
import com.eltelor.products.fragments.rcpin.RcPinFragment;
import com.eltelor.products.fragments.school.FragmentSchoolForm;
import com.eltelor.products.fragments.television.TVDishHomePPV;
import com.eltelor.products.fragments.television.TVFormFragment;
import com.eltelor.products.fragments.water.WaterFormFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;

public class FormActivity extends AppCompatActivity {
  /**
   * INTENT_TITLE, INTENT_OP_CODE, INTENT_NEWS_TITLE and INTENT_CATEGORY are keys read from the
   * previous-response JSON, not Intent extras; INTENT_TITLE is the "name" key.
   */
  public static final String INTENT_TITLE = "name";
  public static final String INTENT_OP_CODE = "operatorCode";
  public static final String INTENT_NEWS_TITLE = "title";
  public static final String ARG_FIELD_DATA = "field_data";
  /**
   * This key and INTENT_FORM_FINAL_RES name Intent extras that hold the text of a JSON object, and
   * onCreate parses both.
   */
  public static final String INTENT_FORM_PREV_RES = "INTENT_FORM_PREV_RES";
  public static final String INTENT_FORM_FINAL_RES = "INTENT_FORM_FINAL_RES";
  public static final String INTENT_FORM_NAME = "INTENT_FORM_NAME";
  public static final String INTENT_FORM_TITLE = "INTENT_FORM_TITLE";
  /**
   * Names the extra holding the raw field data string, which is passed unparsed to most form
   * fragments' newInstance.
   */
  public static final String INTENT_FORM_FIELD_DATA = "INTENT_FORM_FIELD_DATA";
  public static final String INTENT_CATEGORY = "category";
  public static final String INTENT_EXTRA_KEY = "INTENT_EXTRA_KEY";
  public static final String INTENT_EXTRA_VALUE = "INTENT_EXTRA_VALUE";
  public static final String INTENT_EXTRA_TYPE = "INTENT_EXTRA_TYPE";
  public Toolbar toolbar;
  /**
   * Holds the parsed previous and final responses for this screen; form fragments receive
   * prevResponder from it.
   */
  private FormCoordinator coordinator;
  AnimButton goBack;
  /**
   * Scroll view made visible when no form matches the category or the operator code.
   */
  ScrollView noLayoout;
  private View progressOverlay;
  boolean busy;
  String title;
  /**
   * Static and separate from DetailActivity.isBackPressed. While it is false, the back key, the
   * toolbar arrow and the goBack button all do nothing.
   */
  public static boolean isBackPressed = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_form);
    coordinator = new FormCoordinator();
    toolbar = findViewById(R.id.toolbar);
    noLayoout = (ScrollView) findViewById(R.id.noop);
    goBack = (AnimButton) findViewById(R.id.btnback);
    // goBack goes through onBackPressed, so it also obeys isBackPressed.
    goBack.setOnClickListener(v -> onBackPressed());
    progressOverlay = findViewById(R.id.progress_overlay);

    if (toolbar != null) {
      setSupportActionBar(toolbar);
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
      toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    // A JSON extra missing from the Intent becomes an empty JsonObject, so prevResponder and
    // finalResponder are never null and get() returns null for absent keys. Text that is present
    // must be a JSON object, or Gson throws.
    String res = getIntent().getExtras().getString(INTENT_FORM_PREV_RES, null);
    coordinator.prevResponder =
        res != null ? new JsonParser().parse(res).getAsJsonObject() : new JsonObject();
    res = getIntent().getExtras().getString(INTENT_FORM_FINAL_RES, null);
    coordinator.finalResponder =
        res != null ? new JsonParser().parse(res).getAsJsonObject() : new JsonObject();
    String fieldData = getIntent().getExtras().getString(INTENT_FORM_FIELD_DATA, null);
    // Category and operator code are read with "" as the fallback. An empty category matches no
    // case below and shows noLayoout.
    String category = JsonUtils.safeString(coordinator.prevResponder.get(INTENT_CATEGORY), "");
    String operatorCode = JsonUtils.safeString(coordinator.prevResponder.get(INTENT_OP_CODE), "");
    // Newspaper forms take their toolbar title from the "title" key, while every other category
    // uses "name".
    if (category.equals("Newspaper")) {
      title = JsonUtils.safeString(coordinator.prevResponder.get(INTENT_NEWS_TITLE), "");
    } else {
      title = JsonUtils.safeString(coordinator.prevResponder.get(INTENT_TITLE), "");
    }
    getSupportActionBar().setTitle(title);
    Log.e("FormActivity", "onCreate: " + category);
    // After a configuration change the restored form keeps what was typed; after the process was
    // killed the form is built anew, as its fragments keep their data in static fields.
    if (getLastNonConfigurationInstance() != null
        && getSupportFragmentManager().findFragmentById(R.id.fragmentsform) != null) {
      return;
    }
    // Category matching is exact and case-sensitive, for example "Entrance_Payment" with an
    // underscore and "Government Payment" with a space.
    switch (category) {
      // Four categories share RcPinFragment, which gets the previous response and the field data.
      case "Recharge Pin":
      case "Antivirus Recharge Pin":
      case "Subscription":
      case "Voting Voucher":
        Fragment rcPinFragment =
            RcPinFragment.newInstance(coordinator.prevResponder, fieldData);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragmentsform, rcPinFragment, "FRAG_RC")
            .commit();
        break;
      case "Newspaper":
        FragmentNewspaper fragmentNewspaper = new FragmentNewspaper();
        // Tagged "FRAG_LANDLINE", the same tag the Landline form uses.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fragmentsform,
                FragmentNewspaper.newInstance(coordinator.prevResponder, title),
                "FRAG_LANDLINE")
            .commit();
        break;
      case "School":
        FragmentSchoolForm fragmentSchool =
            FragmentSchoolForm.newInstance(coordinator.prevResponder);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragmentsform, fragmentSchool, "FRAG_SCHOOL")
            .commit();
        break;
      case "Entrance_Payment":
        FragmentEducation fragmentEducation = new FragmentEducation();
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fragmentsform,
                FragmentEducation.newInstance(coordinator.prevResponder, fieldData),
                "FRAG_EDUCATION")
            .commit();
        break;
      case "Landline":
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fragmentsform,
                LandlineTopupFragment.newInstance(coordinator.prevResponder, fieldData),
                "FRAG_LANDLINE")
            .commit();
        break;
      case "Phone":
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fragmentsform,
                PhoneTopupFragment.newInstance(coordinator.prevResponder, fieldData),
                "FRAG_PHONE")
            .commit();
        break;
      case "Water":
        transactWaterForm(operatorCode, fieldData);
        break;
      case "Internet":
        transactInternetForm(operatorCode, fieldData, title);
        break;
      case "Television":
        // Operator "170" gets TVDishHomePPV, and every other television operator, including "",
        // gets TVFormFragment. Both use the tag "FRAG_TV".
        switch (operatorCode) {
          case "170":
            getSupportFragmentManager()
                .beginTransaction()
                .replace(
                    R.id.fragmentsform,
                    TVDishHomePPV.newInstance(coordinator.prevResponder, fieldData, title),
                    "FRAG_TV")
                .commit();
            break;
          default: {
            Fragment tvFormFragment =
                TVFormFragment.newInstance(coordinator.prevResponder, fieldData, title);
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentsform, tvFormFragment, "FRAG_TV")
                .commit();
            break;
          }
        }
        break;
      case "Electricity":
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fragmentsform,
                ElectricityFragment.newInstance(coordinator.prevResponder, fieldData),
                "FRAG_ELEC")
            .commit();
        break;
      case "Demat":
        // Demat opens WebActivity at a fixed URL, with the item's "name" as title and a visible
        // toolbar. It then finishes, so back returns past this form.
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra(
            Intent.EXTRA_TITLE, JsonUtils.safeString(coordinator.prevResponder.get("name"), ""));
        i.putExtra("TOOLBAR_VISIBLE", true);
        i.putExtra("EXTRA_URL", "https://meroshare.cdsc.com.np/#/login");
        startActivity(i);
        finish();
        break;
      case "CIT Payment":
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fragmentsform,
                CitPaymentForm.newInstance(coordinator.prevResponder, fieldData, title),
                "FRAG_CIT_USER")
            .commit();
        break;
      case "Insurance":
        // Operator codes "300" and "301" open their own activities and finish this one; other
        // insurance codes use InsuranceFragment.
        if (operatorCode.equals("300")) {
          startActivity(new Intent(this, FreeInsuranceActivity.class));
          finish();
        } else if (operatorCode.equals("301")) {
          startActivity(new Intent(this, CovidInsuranceActivity.class));
          finish();
        } else {
          getSupportFragmentManager()
              .beginTransaction()
              .replace(
                  R.id.fragmentsform,
                  InsuranceFragment.newInstance(coordinator.prevResponder, fieldData),
                  "FRAG_INS")
              .commit();
        }
        break;
      case "Capital Market":
        FragmentBrokerForm fragmentBroker = new FragmentBrokerForm();
        getSupportFragmentManager()
            .beginTransaction()
            .replace(
                R.id.fragmentsform,
                FragmentBrokerForm.newInstance(coordinator.prevResponder),
                "FRAG_BROKER")
            .commit();
        break;
      case "Ticket":
        // Ticket hands off to CableCarActivity, passing the title and the operator code under
        // "op_code", then finishes.
        Intent intent = new Intent(this, CableCarActivity.class);
        intent.putExtra(
            Intent.EXTRA_TITLE,
            JsonUtils.safeString(coordinator.prevResponder.get(INTENT_TITLE), ""));
        intent.putExtra("op_code", operatorCode);
        startActivity(intent);
        finish();
        break;
        // SCT is the one case added through transactFragment, which does the same replace into
        // R.id.fragmentsform.
        case "SCT":
          transactFragment(
              SCTFragment.newInstance(coordinator.prevResponder,fieldData),"FRAG_SCT"
          );
        break;
      case "Government Payment":
        // Government payment forms depend on the operator code. "121" and "173" build the traffic
        // police form and "123" the government payment form. The eight listed codes reuse
        // CitPaymentForm exactly as the "CIT Payment" category does, and any other code shows
        // noLayoout.
        switch (operatorCode) {
          case "121":
          case "173":
            FragmentTrafficPoliceForm fragmentTrafficPoliceForm =
                new FragmentTrafficPoliceForm();
            getSupportFragmentManager()
                .beginTransaction()
                .replace(
                    R.id.fragmentsform,
                    FragmentTrafficPoliceForm.fromPaymentResponse(coordinator.prevResponder),
                    "FRAG_GOV")
                .commit();
            break;
          case "123":
            FragmentGovPaymentForm fragmentGovPaymentForm = new FragmentGovPaymentForm();
            getSupportFragmentManager()
                .beginTransaction()
                .replace(
                    R.id.fragmentsform,
                    FragmentGovPaymentForm.createFromResponse(coordinator.prevResponder),
                    "FRAG_GOV")
                .commit();
            break;
          case "178":
          case "179":
          case "181":
          case "185":
          case "186":
          case "192":
          case "193":
          case "203":
            getSupportFragmentManager()
                .beginTransaction()
                .replace(
                    R.id.fragmentsform,
                    CitPaymentForm.newInstance(coordinator.prevResponder, fieldData, title),
                    "FRAG_CIT_USER")
                .commit();
            break;
          default:
            noLayoout.setVisibility(View.VISIBLE);
            break;
        }
        break;
      default:
        noLayoout.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Only operator codes "40", "41" and "191" get WaterFormFragment. With no default, any other
   * code adds no fragment and leaves noLayoout untouched, unlike the internet and category
   * defaults, which make it visible.
   */
  private void transactWaterForm(String opCode, String fieldString) {
    Fragment fragment;
    switch (opCode) {
      case "40":
      case "41":
      case "191":
        fragment = WaterFormFragment.newInstance(coordinator.prevResponder, fieldString);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragmentsform, fragment, "FRAG_WATER")
            .commit();
        break;
    }
  }

  /**
   * No QR redirect flag is cleared here, unlike in DetailActivity; the back press is simply
   * dropped while isBackPressed is false.
   */
  @Override
  public void onBackPressed() {
    if (isBackPressed) {
      super.onBackPressed();
    }
  }

  /**
   * Maps each known internet operator code to one of two forms: the first group to
   * InternetFromUserFragment with tag "FRAG_INT_USER", the second to InternetFromDirectFragment
   * with tag "FRAG_INT_DIRECT". Both receive the previous response, the field data and the toolbar
   * title. Labels match exact strings, so their order has no effect.
   */
  private void transactInternetForm(String opCode, String fieldString, String title) {
    Fragment fragment;
    Log.e("Internet OPcode", opCode);
    switch (opCode) {
      case "28":
      case "29":
      case "30":
      case "34":
      case "39":
      case "46":
      case "70":
      case "83":
      case "93":
      case "94":
      case "92":
      case "127":
      case "128":
      case "165":
      case "177":
      case "195":
      case "86":
      case "61":
      case "22":
      case "51":
      case "52":
      case "53":
      case "129":
        fragment = InternetFromUserFragment.newInstance(coordinator.prevResponder, fieldString,title);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragmentsform, fragment, "FRAG_INT_USER")
            .commit();
        break;
      case "225":
        // Code "225" starts DeepLinkActivity with StarterActivity.response turned into a string,
        // so that static must already be set. This activity is not finished and stays below it
        // with no form fragment added.
        startActivity(new Intent(this, DeepLinkActivity.class).putExtra("response",StarterActivity.response.toString()));
        break;
      case "16":
      case "44":
      case "55":
      case "54":
      case "56":
      case "63":
      case "62":
      case "45":
      case "58":
      case "164":
      case "163":
      case "171":
      case "166":
      case "57":
        fragment =
            InternetFromDirectFragment.newInstance(coordinator.prevResponder, fieldString,title);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragmentsform, fragment, "FRAG_INT_DIRECT")
            .commit();
        break;
      default:
        // Unknown codes, including "", show noLayoout.
        noLayoout.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Uses the same overlay logic as DetailActivity.setBusy. It fades in only from GONE, so repeated
   * true calls do not replay the animation, and false always fades out and hides the overlay.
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

  /**
   * Replaces the form container's fragment under the given tag. commit is asynchronous, so the
   * fragment is added later on the main thread, not within this call.
   */
  private void transactFragment(Fragment fragment, String fragmentName) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragmentsform, fragment, fragmentName)
        .commit();
  }
}
