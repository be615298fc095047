/*
 * Builds the dashboard screen: it inflates the explore layout, wires each service tile to an
 * activity launch, and fills two product grids, a merchant strip and a banner carousel from
 * repository calls. Both grids start with placeholder items from getProductList and
 * getTicketingProduct. They are replaced once the activity-scoped LandingActivityViewModel
 * publishes dashboard products, which DashProductViewModel splits into a main list and a ticketing
 * list. Banner taps and any pending one-link deep link are parsed from plain strings into intents.
 * Balance text, reward text and the show/hide button are public static views, and the static show
 * flag mirrors the stored balance-visibility preference. onStart dismisses the progress dialog,
 * re-enables the carousel, rechecks KYC status and refreshes the balance, so screens opened from
 * here depend on it running when the user comes back.
 */
package com.eltelor.prabhupay.landing.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.common.activities.linkAccount.LinkAccountActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.deeplink.DeepLinkActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.bankdeposit.BankDepositActivity;
import com.eltelor.prabhupay.cablecar.CableCarActivity;
import com.eltelor.prabhupay.coop_withdraw.CoopActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.api.ProductsAPI;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.EventRepo;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.covidinsurance.CovidInsuranceActivity;
import com.eltelor.prabhupay.dakshina.DashainDakshineActivity;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.event.models.IEvent;
import com.eltelor.prabhupay.free_insurance.FreeInsuranceActivity;
import com.eltelor.prabhupay.history.HistoryDetailsActivity;
import com.eltelor.prabhupay.hospital.newone.view.HospitalActivity;
import com.eltelor.prabhupay.kyc.KYCDetailsRegistrationActivity;
import com.eltelor.prabhupay.landing.DashProductData;
import com.eltelor.prabhupay.landing.DashProductRecyclerAdapter;
import com.eltelor.prabhupay.landing.IMerchantData;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.landing.RecyclerMerchantListAdapter;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.prabhupay.landing.viewmodels.LandingActivityViewModel;
import com.eltelor.prabhupay.loadfund.LoadFundActivity;
import com.eltelor.prabhupay.merchants.MerchantListActivity;
import com.eltelor.prabhupay.offer.OfferActivity;
import com.eltelor.prabhupay.onlinestore.OnlineStoreActivity;
import com.eltelor.prabhupay.referfriend.ReferFriendActivity;
import com.eltelor.prabhupay.remittance.RemittanceActivity;
import com.eltelor.prabhupay.sendmoney.SendMoneyActivity;
import com.eltelor.prabhupay.sendmoney.SendMoneyDetail;
import com.eltelor.prabhupay.voice.VoteActivity;
import com.eltelor.prabhupay.voice.VotingListActivity;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.ticketing.bus.BusActivity;
import com.eltelor.ticketing.flight.FlightActivity;
import com.eltelor.ticketing.movies.MovieActivity;
import com.eltelor.ui.devents.EventDetailsActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.NotificationUtils;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.talkback.TalkBackUtils;
import com.eltelor.utils.ui.CustomProgressDialog;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by LandingActivity, because onCreateView casts the host context to it to fetch
 * the shared view model.
 */
public class ExploreFragment extends Fragment {
    /**
     * Intent extra key that carries WITHDRAW or COOP. withdraw and coop both start CoopActivity
     * and differ only in this value.
     */
    public static final String FLAG = "FLAG";
    /**
     * Set in onAttach before onCreateView runs, and used for resources and startActivity inside
     * the banner handler and the repository callbacks.
     */
    private Context context;

    // Explore carousel.
    private CarouselView carouselView;
    /**
     * Local fallback banners. The carousel shows these pages until the event request in
     * setupCarousel completes with banners, and again after an error.
     */
    private final int[] sampleImage = {R.drawable.banner_test};


    /**
     * Non-cancelable progress dialog created in onCreateView. Only the FormActivities banner
     * branch shows it; the operator lookup, the banner catches and onStart dismiss it.
     */
    private CustomProgressDialog cpDialog;
    /**
     * Attached to the KYC card by closeKycPrompt just before the card is hidden.
     */
    private Animation slide_left_out;
    private Animation slide_up_out;
    /**
     * Static mirror of the stored balance-visibility preference. It is reloaded from UserPref in
     * onCreateView and showBalances, and flipped and written back by the eye button.
     */
    public static boolean show;
    /**
     * Scoped to the hosting LandingActivity, so dashboard products and KYC status come from the
     * activity rather than from this fragment.
     */
    private LandingActivityViewModel landingActivityViewModel;
    /**
     * Parallel lists indexed by carousel position. setupCarousel adds one entry to eventBanner,
     * title, subtitle, androidLink and description for each banner event, so index i in any list
     * refers to the same banner.
     */
    private EventRepo.EventBanner eventData;
    private CardView kycPromptCard;

    private LinearLayout layout;
    /**
     * These views are public static and reassigned on every onCreateView, so they always point at
     * the views of the most recently created fragment view.
     */
    public static ConstraintLayout balanceOnDashLayout;
    public static ConstraintLayout balanceOnDashTemp;
    public static TextView balanceText;
    public static TextView rewardText;
    public static ImageButton viewBalance;

    private DashProductRecyclerAdapter dashProductRecyclerAdapter;
    private RecyclerView recyclerView;
    /**
     * Root of the ChangeBounds transition started by animateViewMore.
     */
    public static NestedScrollView scrollView;
    private ConstraintLayout viewMoreLayout;
    private ImageView viewMoreArrow;
    private TextView viewMore;
    private LinearLayout television;
    private LinearLayout merchantListLayout;
    private RecyclerView flightRecyclerView;
    private DashProductRecyclerAdapter flightProductRecyclerAdapter;
    /**
     * Public static flag that the trafficpayment banner sets before opening the government payment
     * list; nothing in this fragment clears it.
     */
    public static boolean shouldOpenTrafficForm;
    private double viewMoreHeight = 0.0,carauselHeight = 0.0;
    ArrayList<DashProductData> productData = new ArrayList<>();
    private boolean isAnimationStarted = false;
    /**
     * Fragment-scoped; builds the main and ticketing product LiveData from the activity's
     * dashboard data and receives the viewMoreProduct and viewLessProduct calls.
     */
    private DashProductViewModel dashProductViewModel;
    private double fundTransferPaddingBottom = 0.0;
    /**
     * Both flags are loaded from the Setting preferences in onCreateView and updated by the
     * NotificationUtils callback, which saves the pair back through UserPref.
     */
    public boolean isKYCNotificationShown =false;
    public boolean isAppUpdateNotificationShown = false;

    /**
     * Its bottom padding is cleared to zero once the merchant request returns at least one
     * merchant.
     */
    private LinearLayout fundTransferLayout;

    /**
     * Remembers that the user expanded the main grid, so a later dashboard product emission
     * re-expands it instead of rebuilding the collapsed list.
     */
    private boolean isViewMoreSelected = false;
    private TextView cardTitle;
    private TextView cardText;
    private final boolean USE_BOTTOMSHEET = false;
    /**
     * Values stored under FLAG; WITHDRAW is sent by withdraw() and COOP by coop().
     */
    public final static String WITHDRAW = "WT";
    public final static String COOP = "COOP";

    /*
        Handles a click on a carousel banner according to its android link:
        "WR#" opens a web page, "AR#" opens an in-app screen, anything else is a plain key.
     */
    private final ImageClickListener handleCarouselClick = position -> {
        // Banner taps are blocked from here on. Only the catches in this handler or
        // onStart unlock them. Every branch that opens a screen therefore relies on the user
        // coming back to this fragment, and a link that matches no case stays locked until the
        // next onStart.
        carouselView.setEnabled(false);
        carouselView.setClickable(false);
        try {
            // The first three characters choose the route. A link shorter than three characters
            // throws here, and so does any tap while androidLink is still empty (the local
            // placeholder page); the outer catch then unlocks the carousel and shows a toast.
            String prefix = eventData.androidLink.get(position).substring(0, 3);
            if (prefix.equals("WR#")) {
                // Everything after "WR#" is the address. A link of just "WR#" gives an empty
                // string and shows the Not Available toast instead of opening a browser.
                String url = eventData.androidLink.get(position).substring(3);
                if (url != null && !url.isEmpty()) {
                    String fullUrl = !url.startsWith("http://") && !url.startsWith("https://") ? "https://" + url : url;
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(fullUrl));
                    context.startActivity(browser);
                } else {
                    Toast.makeText(requireContext(), "Not Available", Toast.LENGTH_SHORT).show();
                }
            } else if (prefix.equals("AR#")) {
                // Keeps the text after "AR#"; for example "AR#Voting?id=5" gives "Voting?id=5",
                // which the split below trims to "Voting" for the switch. Each case re-splits the
                // full link to get its own parameters.
                String type = eventData.androidLink.get(position).substring(3);
                try {
                    // String.split always returns at least one element, so index zero exists even
                    // when the link has no "?".
                    type = type.split("\\?")[0];
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "PrabhuPay Wallet", Toast.LENGTH_SHORT).show();
                }
                // Matching is case-sensitive and exact, so "ebusiness" and "trafficpayment" must
                // arrive in lower case while most other types are capitalised.
                switch (type) {
                    case "DigitalDakshina": {
                        Intent intent = new Intent(requireContext(), DashainDakshineActivity.class);
                        // DigitalDakshina sends QR_TUNNEL_SEND, the same value sendMoney() uses,
                        // while ScanQR below sends QR_TUNNEL_DASH.
                        intent.putExtra("QR_TUNNEL", "QR_TUNNEL_SEND");
                        context.startActivity(intent);
                        break;
                    }
                    case "ScanQR": {
                        Intent intent = new Intent(requireContext(), SendMoneyActivity.class);
                        intent.putExtra("QR_TUNNEL", "QR_TUNNEL_DASH");
                        context.startActivity(intent);
                        break;
                    }
                    case "ebusiness": {
                        Intent intent = new Intent(requireContext(), EventServiceActivity.class);
                        intent.putExtra("PATH_PREFIX", "/link/ebusinesspolicy");
                        context.startActivity(intent);
                        break;
                    }
                    case "DigitalForm": {
                        // Splitting on "AR#DigitalForm?" leaves the event id as element one, so
                        // "AR#DigitalForm?42" yields 42. A missing "?" throws on the index and a
                        // non-integer throws NumberFormatException; both reach the outer catch.
                        String eventId = eventData.androidLink.get(position).split("AR#" + type + "\\?")[1];
                        Intent intent = new Intent(requireContext(), DigitalApplicationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("static_event_id", Integer.parseInt(eventId));
                        context.startActivity(intent);
                        break;
                    }
                    case "DigitalAudition": {
                        String eventId = eventData.androidLink.get(position).split("AR#" + type + "\\?")[1];
                        Intent intent = new Intent(requireContext(), DigitalApplicationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("static_event_id", Integer.parseInt(eventId));
                        // Parsed exactly like DigitalForm; the only difference is the
                        // is_nepal_idol extra set to true.
                        intent.putExtra("is_nepal_idol", true);
                        context.startActivity(intent);
                        break;
                    }
                    case "OHOMovies": {
                        Intent intent = new Intent(requireContext(), MovieActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // MOVIETYPE is "single" here, the plain "movie" banner key sends an empty
                        // string, and the movie tile sends no MOVIETYPE at all.
                        intent.putExtra("MOVIETYPE", "single");
                        context.startActivity(intent);
                        break;
                    }
                    case "LinkAccount": {
                        Intent intent = new Intent(requireContext(), LinkAccountActivity.class);
                        intent.putExtra(Intent.EXTRA_TITLE, "Linked Accounts");
                        intent.putExtra("INTENT_GATEWAY_API", "NPSLinkAccountLists");
                        intent.putExtra("INTENT_BANK_TYPE", "mBank");
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    }
                    case "Prediction": {
                        // The text after "AR#Prediction?" is passed twice, as PATH_PREFIX and as
                        // sub; "AR#Prediction?cup" sends "cup" for both.
                        String pathPrefix = eventData.androidLink.get(position).split("AR#" + type + "\\?")[1];
                        Intent intent = new Intent(requireContext(), EventServiceActivity.class);
                        intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.event_option));
                        intent.putExtra("PATH_PREFIX", pathPrefix);
                        intent.putExtra("sub", pathPrefix);
                        intent.putExtra("SUBHEAD", "Predict And Win");
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;
                    }
                    case "trafficpayment": {
                        // Set before launching so the static flag is already true when
                        // ProductServicesActivity starts; nothing here resets it afterwards.
                        shouldOpenTrafficForm = true;
                        Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
                        intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.gov_payment));
                        intent.putExtra("INTENT_CATEGORY", "Government Payment");
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;
                    }
                    case "Voting": {
                        Intent intent = new Intent(requireContext(), VotingListActivity.class);
                        // getIntentParams turns "AR#Voting?a=1&b=2" into {"a":"1","b":"2"}, and
                        // the JSON text is passed on. A malformed query gives "{}" rather than an
                        // exception.
                        intent.putExtra("INTENT_PARAMS", getIntentParams(eventData.androidLink.get(position), type).toString());
                        context.startActivity(intent);
                        break;
                    }
                    case "sendMoney": {
                        Intent intent = new Intent(requireContext(), SendMoneyDetail.class);
                        // getIntentParams2 expects four pairs joined by "&&", for example
                        // "merchantId=7&&fullName=A&&mobileNumber=98&&amount=10". Any other shape
                        // gives back an empty or single-pair object.
                        JsonObject params = getIntentParams2(eventData.androidLink.get(position), type);
                        Bundle bundle = new Bundle();
                        bundle.putString("customerId", JsonUtils.safeString(params.get("merchantId"), "").replace("\"", ""));
                        bundle.putString("fullName", JsonUtils.safeString(params.get("fullName"), "").replace("\"", ""));
                        // mobileNumber is read directly, so a params object without it throws
                        // NullPointerException into the outer catch. The literal text "null" is
                        // shown as "--".
                        String mobileNumber = params.get("mobileNumber").getAsString().replace("\"", "");
                        bundle.putString("mobileNumber", mobileNumber.equals("null") ? "--" : mobileNumber);
                        try {
                            // Falls back to "0.0" both when amount is absent and when reading it
                            // throws.
                            bundle.putString("amount", JsonUtils.safeString(params.get("amount"), "0.0"));
                        } catch (Exception e) {
                            bundle.putString("amount", "0.0");
                        }
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    }
                    case "FormActivity": {
                        // jsonObject parses the text after "AR#FormActivity?" as JSON, and the
                        // re-serialised object becomes INTENT_FORM_PREV_RES. Text that is not a
                        // JSON object throws into the outer catch.
                        JsonObject formData = jsonObject(eventData.androidLink.get(position), type);
                        Intent intent = new Intent(requireContext(), FormActivity.class);
                        intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(formData));
                        context.startActivity(intent);
                        break;
                    }
                    case "FormActivities": {
                        // The dialog is dismissed only by the operator lookup, by onStart or by
                        // the catches. The Landline and category branches leave it showing
                        // until this fragment starts again.
                        cpDialog.show();
                        String params = eventData.androidLink.get(position).split("AR#" + type + "\\?")[1];
                        // Matches digits with an optional decimal part, for example "12" or
                        // "12.5". Any other text is either the Landline keyword or a title and
                        // category pair handled below.
                        if (params.matches("\\d+(?:\\.\\d+)?")) {
                            // Numeric value is an operator code.
                            openFormForOperatorCode(params);
                            // The lookup is asynchronous: break returns at once, and the dialog
                            // stays up until the bill products request answers.
                            break;
                        }
                        // Builds the same payload as landline(), except that name comes from the
                        // landline string resource instead of fixed text.
                        if (params.equals("Landline")) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("instructions", "You can topup following services Landline (NT PSTN, UTL Fixed).Please enter your number starting with 0 [Format: 0<Area Code><Telephone Number>] and select amount to pay your bill");
                            jsonObject.addProperty("isLandline", true);
                            jsonObject.addProperty("category", "Landline");
                            jsonObject.addProperty("operatorCode", "16");
                            jsonObject.addProperty("name", context.getResources().getString(R.string.landline));
                            Intent intent = new Intent(requireContext(), FormActivity.class);
                            intent.putExtra("INTENT_FORM_NAME", "MobileTopUp");
                            intent.putExtra("INTENT_FORM_TITLE", "Landline");
                            intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(jsonObject));
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            break;
                        }
                        try {
                            // "AR#FormActivities?Title?Category" gives title "Title" and category
                            // "Category". Without the second "?" the index throws and is caught
                            // here, which dismisses the dialog and unlocks banner taps itself.
                            String titleAndCategory = eventData.androidLink.get(position).split("AR#" + type + "\\?")[1];
                            String category = titleAndCategory.split("\\?")[1];
                            String title = titleAndCategory.split("\\?")[0];
                            Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
                            intent.putExtra(Intent.EXTRA_TITLE, title);
                            intent.putExtra("INTENT_CATEGORY", category);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            cpDialog.dismiss();
                            carouselView.setEnabled(true);
                            carouselView.setClickable(true);
                            break;
                        }
                    }
                    case "events": {
                        // Unlike the plain "events" key below, this form requires a path after
                        // "?"; "AR#events" alone throws on the index and reaches the outer catch.
                        String pathPrefix = eventData.androidLink.get(position).split("AR#" + type + "\\?")[1];
                        Intent intent = new Intent(requireContext(), EventServiceActivity.class);
                        intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.event_option));
                        intent.putExtra("PATH_PREFIX", pathPrefix);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;
                    }
                    case "teku_hospital": {
                        Intent intent = new Intent(requireContext(), HospitalActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // The whole trimmed link is the key, so " refer " matches "refer". A link with any
                // extra text after a key matches no case and falls to default.
                switch (eventData.androidLink.get(position).trim()) {
                    case "CovidInsurance": {
                        Intent intent = new Intent(requireContext(), CovidInsuranceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    }
                    case "refer": {
                        Intent intent = new Intent(requireContext(), ReferFriendActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    }
                    case "freeInsurance": {
                        Intent intent = new Intent(requireContext(), FreeInsuranceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    }
                    case "events": {
                        if (eventData.androidLink.get(position).contains("events?")) {
                            String pathPrefix = eventData.androidLink.get(position).split("events\\?")[1];
                            Intent intent = new Intent(requireContext(), EventServiceActivity.class);
                            intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.event_option));
                            intent.putExtra("PATH_PREFIX", pathPrefix);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);
                            break;
                        }
                        Intent intent = new Intent(requireContext(), EventServiceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    }
                    case "tiktokstar": {
                        Intent intent = new Intent(requireContext(), DigitalApplicationActivity.class);
                        intent.addFlags(0x00400000);
                        // The event id is fixed in code for these keys, whereas the DigitalForm
                        // route reads it from the link.
                        intent.putExtra("static_event_id", 101);
                        startActivity(intent);
                        break;
                    }
                    case "gurubaa": {
                        Intent intent = new Intent(requireContext(), DigitalApplicationActivity.class);
                        intent.addFlags(0x00400000);
                        intent.putExtra("static_event_id", 18);
                        startActivity(intent);
                        break;
                    }
                    case "ncellfwa": {
                        Intent intent = new Intent(requireContext(), DeepLinkActivity.class);
                        // Passes StarterActivity.response as text. If that static is null,
                        // toString throws and the outer catch handles it.
                        intent.putExtra("response", StarterActivity.response.toString());
                        startActivity(intent);
                        break;
                    }
                    case "prabhuTV": {
                        // The banner's description at the same position holds the form payload as
                        // HTML. Html.fromHtml drops the tags and decodes entities such as &quot;
                        // to quotes, and getChars copies the plain text, so HTML-escaped JSON
                        // reaches FormActivity as ordinary JSON.
                        Spanned spanned = Html.fromHtml(eventData.description.get(position));
                        char[] chars = new char[spanned.length()];
                        TextUtils.getChars(spanned, 0, spanned.length(), chars, 0);
                        String formData = new String(chars);
                        Intent intent = new Intent(requireContext(), FormActivity.class);
                        intent.putExtra("INTENT_FORM_PREV_RES", formData);
                        startActivity(intent);
                        break;
                    }
                    case "SadhanaTalentHunt": {
                        Intent intent = new Intent(requireContext(), DigitalApplicationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("static_event_id", 8);
                        context.startActivity(intent);
                        break;
                    }
                    case "Phone": {
                        JsonObject jsonObject = new JsonObject();
                        // Same payload and extras as phoneTopup().
                        jsonObject.addProperty("instructions", "You can topup following services NTC (Postpaid, Prepaid, CDMA) / NCELL (Prepaid, Postpaid), SMART CELL, UTL");
                        jsonObject.addProperty("isLandline", false);
                        jsonObject.addProperty("category", "Phone");
                        jsonObject.addProperty("operatorCode", "16");
                        jsonObject.addProperty("name", "Phone TopUp");
                        Intent intent = new Intent(requireContext(), FormActivity.class);
                        intent.putExtra("INTENT_FORM_NAME", "MobileTopUp");
                        intent.putExtra("INTENT_FORM_TITLE", "Phone Topup");
                        intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(jsonObject));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;
                    }
                    case "medico": {
                        Intent intent = new Intent(requireContext(), OnlineStoreActivity.class);
                        // Same as restaurants() plus a bannerCategory extra.
                        intent.putExtra("category", "Online");
                        intent.putExtra("bannerCategory", "HEALTH SERVICES");
                        intent.addFlags(0x00400000);
                        startActivity(intent);
                        break;
                    }
                    case "bus": {
                        Intent intent = new Intent(requireContext(), BusActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    }
                    case "flight": {
                        Intent intent = new Intent(requireContext(), FlightActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                    }
                    case "movie": {
                        Intent intent = new Intent(requireContext(), MovieActivity.class);
                        intent.putExtra("MOVIETYPE", "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;
                    }
                    case "manakamana": {
                        Intent intent = new Intent(requireContext(), CableCarActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or launching in the branches above lands here. Dismissing
            // the dialog and re-enabling the carousel undo the lock taken at the top, so a failing
            // banner does not leave taps blocked.
            cpDialog.dismiss();
            carouselView.setEnabled(true);
            carouselView.setClickable(true);
            Toast.makeText(requireContext(), "PrabhuPAY Wallet", Toast.LENGTH_SHORT).show();
        }
    };


    public ExploreFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and puts nothing in a Bundle, so a recreated fragment has no arguments to
     * restore.
     */
    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    /**
     * Stores the attaching context. The carousel handler, the repository callbacks and the
     * placeholder lists use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Builds the whole screen in one pass. It starts the merchant, balance and product-status
     * requests, shows placeholders, attaches observers that swap in real products, wires every
     * click listener, handles a pending deep link and configures the carousel. showShimmer and the
     * observers use recyclerView, flightRecyclerView and viewMore, so those lookups must come
     * first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);

        // Only starts the merchant request; when data arrives, initRecyclers fills the horizontal
        // strip.
        getMerchantList(view);
        LinearLayout loadFund = view.findViewById(R.id.loadfund);
        LinearLayout sendMoney = view.findViewById(R.id.send_money);
        LinearLayout remittance = view.findViewById(R.id.remittance);
        LinearLayout withdraw = view.findViewById(R.id.withdraw);
        // Requests a balance only when the dashboard balance setting is on.
        getBalance();
        /*
            Enabling Day Light Theme.
         */
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        merchantListLayout = view.findViewById(R.id.merchant_list_layout);
        recyclerView = view.findViewById(R.id.dash_recycler_view);
        viewMore = view.findViewById(R.id.dash_view_more);
        layout = view.findViewById(R.id.carausel_layout);
        fundTransferLayout = view.findViewById(R.id.fund_transfer_layout);
        scrollView = view.findViewById(R.id.exploreScroll);
        viewMoreLayout = view.findViewById(R.id.view_more_layout);
        viewMoreArrow = view.findViewById(R.id.view_more_arrow);
        flightRecyclerView = view.findViewById(R.id.flight_recycler_view);
        balanceOnDashLayout = view.findViewById(R.id.balance_LayoutNew);
        balanceOnDashTemp = view.findViewById(R.id.balance_LayoutNew_Temp);
        // The stored dashboard-balance setting both hides this layout and, in getBalance, skips
        // the balance request.
        int visibility = UserPref.getDashBalanceStatus(requireContext()) ? View.VISIBLE : View.GONE;
        balanceOnDashLayout.setVisibility(visibility);
        balanceText = view.findViewById(R.id.balance_value);
        rewardText = view.findViewById(R.id.rewardValue);
        viewBalance = view.findViewById(R.id.showHide);
        cpDialog = new CustomProgressDialog(requireActivity());
        cpDialog.isCancelable(false);
        television = view.findViewById(R.id.televisionSection);
        LinearLayout phoneTopup = view.findViewById(R.id.phoneSection);
        LinearLayout landline = view.findViewById(R.id.landlineSection);
        LinearLayout internet = view.findViewById(R.id.internetSection);
        LinearLayout electricity = view.findViewById(R.id.electricitySection);
        LinearLayout water = view.findViewById(R.id.waterSection);
        LinearLayout insurance = view.findViewById(R.id.insuranceSection);
        LinearLayout recharge = view.findViewById(R.id.rcpinSection);
        LinearLayout hospitalServices  = view.findViewById(R.id.hospitalSection);
        LinearLayout newspaper = view.findViewById(R.id.newspaperSection);
        LinearLayout festival = view.findViewById(R.id.festival_dash);
        LinearLayout share = view.findViewById(R.id.shareSection);
        LinearLayout restaurants = view.findViewById(R.id.restaurant_section);
        LinearLayout offers = view.findViewById(R.id.offerSection);
        LinearLayout flight = view.findViewById(R.id.flightSection);
        LinearLayout movie = view.findViewById(R.id.movieSection);
        LinearLayout bus = view.findViewById(R.id.busSection);
        LinearLayout dynamicEvent = view.findViewById(R.id.dynamicEventSection);
        LinearLayout dynamicEventSectionFall = view.findViewById(R.id.dynamicEventSectionFall);
        LinearLayout anfaEvent = view.findViewById(R.id.anfaSection);
        LinearLayout digitalApp =view.findViewById(R.id.digitalAppSection);

        /*
             ANFA section hidden by default.
         */
        anfaEvent.setVisibility(View.GONE);
        dynamicEvent.setVisibility(View.GONE);
        // Until checkProductStatus answers, the fallback event tile is the only event tile shown.
        dynamicEventSectionFall.setVisibility(View.VISIBLE);

        /*
            ANFA event check for displaying.
         */
        checkProductStatus(dynamicEventSectionFall, anfaEvent,dynamicEvent);

        LinearLayout cableCarSection = view.findViewById(R.id.cablecar_section);
        LinearLayout bank = view.findViewById(R.id.bankSection);
        LinearLayout coop = view.findViewById(R.id.coopSection);

        carouselView = view.findViewById(R.id.carouselView);

        // All five lists start empty and are filled only by setupCarousel. They must exist before
        // the click listener is attached, because the handler indexes them.
        eventData = new EventRepo.EventBanner();
        eventData.eventBanner = new ArrayList<>();
        eventData.title = new ArrayList<>();
        eventData.androidLink = new ArrayList<>();
        eventData.subtitle = new ArrayList<>();
        eventData.description = new ArrayList<>();
        // Shows placeholder grids in loading mode and disables viewMore until the first real
        // product emission.
        showShimmer();

        dashProductViewModel = ViewModelProviders.of(this).get(DashProductViewModel.class);
        // Casts the host context to LandingActivity; hosting this fragment anywhere else throws
        // ClassCastException here.
        landingActivityViewModel = ViewModelProviders.of((LandingActivity) requireContext()).get(LandingActivityViewModel.class);
        // When the activity exposes no product LiveData, no observer is attached and the
        // placeholders stay, with viewMore still disabled.
        if (landingActivityViewModel.getDashProduct()!= null) {
            // Runs on every dashboard product emission. If the user had expanded the grid, only
            // the expansion is reapplied; otherwise the main list is rebuilt and a fresh adapter
            // replaces the placeholder one. The ticketing list is rebuilt in both cases.
            landingActivityViewModel.getDashProduct().observe(getViewLifecycleOwner(), dashProductData -> {
                viewMore.setEnabled(true);
                if (isViewMoreSelected) {
                    if(dashProductViewModel.getDashProduct() != null) {
                        viewMore.setEnabled(true);
                        dashProductViewModel.viewMoreProduct(requireContext());
                        viewMore.setText(getResources().getString(R.string.view_less));
                        viewMoreArrow.setImageDrawable(getResources().getDrawable(R.drawable.primary_up_arrow));
                        animateViewMore();
                    }
                }else {
                    // getDashProducts must run before setRecyclerProduct, because the new adapter
                    // is bound to the LiveData that this call fills.
                    dashProductViewModel.getDashProducts(requireContext(),dashProductData);
                    setRecyclerProduct();
                    if(dashProductViewModel.getDashProduct() != null){
                        // Every change of the main list resets the label and arrow to the
                        // collapsed form, animates the layout and refreshes the adapter.
                        dashProductViewModel.getDashProduct().observe(getViewLifecycleOwner(), data -> {
                            viewMore.setText(getResources().getString(R.string.view_more));
                            viewMoreArrow.setImageDrawable(getResources().getDrawable(R.drawable.primary_down_arrow));
                            animateViewMore();
                            dashProductRecyclerAdapter.notifyDataSetChanged();
                        });
                        // With TalkBack on, the full list is shown at once and the toggle row is
                        // hidden, so the expand control is never needed.
                        if (TalkBackUtils.talkBackActive(requireContext())) {
                            dashProductViewModel.viewMoreProduct(requireContext());
                            viewMoreLayout.setVisibility(View.GONE);
                            viewMore.setText(getResources().getString(R.string.view_less));
                            viewMoreArrow.setImageDrawable(getResources().getDrawable(R.drawable.primary_up_arrow));
                        }
                    }
                }
                // The ticketing grid is rebuilt from the same emission; its observer only
                // refreshes the adapter.
                dashProductViewModel.getTicketingProducts(requireContext(),dashProductData);
                setAnotherRecycler();
                if(dashProductViewModel.getTicketingProduct()!= null){
                    dashProductViewModel.getTicketingProduct().observe(getViewLifecycleOwner(), data -> flightProductRecyclerAdapter.notifyDataSetChanged());
                }
            });
        }
        else {
            System.out.println("error -> null -> else " + landingActivityViewModel.getDashProduct());
        }


        /*
            Animation loaded for KYC show & close.
         */
        slide_left_out = AnimationUtils.loadAnimation(requireContext(), R.anim.push_left_out);
        slide_up_out = AnimationUtils.loadAnimation(requireContext(), R.anim.push_up_out);

        kycPromptCard = view.findViewById(R.id.kyc_prompt);
        ImageView closeKyc = view.findViewById(R.id.close);
        Button updateKyc = view.findViewById(R.id.update_kyc);
        cardTitle = view.findViewById(R.id.title);
        cardText = view.findViewById(R.id.text);


        /*
            On Click Action for KYC prompt.
         */
        closeKyc.setOnClickListener(v -> closeKycPrompt());

        // The update button, card, title and text all open the same KYC form; only the close icon
        // hides the card.
        updateKyc.setOnClickListener(v -> openKycForm());

        cardTitle.setOnClickListener(v -> openKycForm());

        kycPromptCard.setOnClickListener(v -> openKycForm());

        cardText.setOnClickListener(v -> openKycForm());

        kycPromptCard.setOnClickListener(v -> openKycForm());

        /*
            On Click Action for other products.
         */
        loadFund.setOnClickListener(view1 -> loadFund());
        sendMoney.setOnClickListener(view12 -> sendMoney());
        remittance.setOnClickListener(view13 -> remittance());
        withdraw.setOnClickListener(view14 -> withdraw());
        television.setOnClickListener(view1 -> television());
        phoneTopup.setOnClickListener(view1 -> phoneTopup());
        landline.setOnClickListener(view1 -> landline());
        internet.setOnClickListener(view1 -> internet());
        electricity.setOnClickListener(view1 -> electricity());
        water.setOnClickListener(view1 -> water());
        insurance.setOnClickListener(view1 -> insurance());
        recharge.setOnClickListener(view1 -> rcpin());
        hospitalServices.setOnClickListener(view1 -> hospital());
        newspaper.setOnClickListener(view1 -> newspaper());
        festival.setOnClickListener(view1 -> festival());
        share.setOnClickListener(view1 -> share());
        restaurants.setOnClickListener(view1 -> restaurants());
        offers.setOnClickListener(view12 -> offers());
        flight.setOnClickListener(view12 -> flight());
        movie.setOnClickListener(view1 -> movie());
        bus.setOnClickListener(view1 -> bus());
        dynamicEvent.setOnClickListener(view12 -> dynamicEvent());
        anfaEvent.setOnClickListener(view12 -> anfaEvent());
        dynamicEventSectionFall.setOnClickListener(view12 -> dynamicEvent());
        digitalApp.setOnClickListener(view12 -> digitalApplication());
        cableCarSection.setOnClickListener(view12 -> cableCar());
        bank.setOnClickListener(view13 -> bankTransfer());
        coop.setOnClickListener(view13 -> coop());

        // Runs after all tile listeners and views are set up, because several deep-link routes
        // call the same tile methods, such as loadFund or phoneTopup.
        oneLinkUri();

        try {
            // A failure reading the preference counts as hidden.
            show = new UserPref().isBalanceShown(requireContext());
        } catch (Exception e) {
            show = false;
            e.printStackTrace();
        }
        // showBalances also runs from onStart, so on first display it runs twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showBalances();
        }

        // The handler is set before setupCarousel starts the event request, so taps on the local
        // placeholder page also go through it and hit the empty-list catch.
        carouselView.setImageClickListener(handleCarouselClick);
        setupCarousel();

        /*
            Checking notification status to display or not.
         */
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Both flags are read from the Setting preferences file and default to false.
        isKYCNotificationShown = sharedPreferences.getBoolean("isKYCNotificationShown", false);
        isAppUpdateNotificationShown = sharedPreferences.getBoolean("isAppUpdateNotificationShown", false);

        // Any key other than "App Update" is treated as the KYC notification. Both flags are then
        // saved together, so each save also carries the other flag's last known value.
        NotificationUtils.onNotificationSend((key, value) -> {
            if (key.equals("App Update")) {
                isAppUpdateNotificationShown = value;
            } else {
                isKYCNotificationShown = value;
            }
            UserPref.setNotificationDetails(requireContext(), isKYCNotificationShown, isAppUpdateNotificationShown);
        });


        // The current label picks the direction: "view more" expands through viewMoreProduct, and
        // any other label collapses through viewLessProduct. isViewMoreSelected records the choice
        // for the product observer.
        viewMoreLayout.setOnClickListener(v -> {
            if (viewMore.getText().equals(getResources().getString(R.string.view_more))){
                isViewMoreSelected = true;
                dashProductViewModel.viewMoreProduct(requireContext());
                viewMore.setText(getResources().getString(R.string.view_less));
                viewMoreArrow.setImageDrawable(getResources().getDrawable(R.drawable.primary_up_arrow));
            }
            else {
                isViewMoreSelected = false;
                dashProductViewModel.viewLessProduct();
                viewMore.setText(getResources().getString(R.string.view_more));
                viewMoreArrow.setImageDrawable(getResources().getDrawable(R.drawable.primary_down_arrow));
            }
            // Called after the data and label change but before the next layout pass, which is
            // when the delayed transition compares old and new bounds.
            animateViewMore();
        });
        return view;
    }

    /**
     * Uses ViewModelProviders.of(this), so this LandingActivityViewModel is fragment-scoped and a
     * separate instance from landingActivityViewModel. The observer body is empty; observing keeps
     * the LiveData active while the view lives.
     */
    private void getBalance(){
        if(UserPref.getDashBalanceStatus(requireContext())){
            LandingActivityViewModel staticViewModel = ViewModelProviders.of(this).get(LandingActivityViewModel.class);
            staticViewModel.requestBalance(requireContext());
            staticViewModel.getBalance().observe(getViewLifecycleOwner(), o -> {
            });
        }
    }
    private void getMerchantList(View view) {
        // Errors are ignored, so on failure the merchant layout keeps whatever visibility and
        // padding the layout file gives it.
        MiscRepo.GetGatewayListForBanner(requireContext()).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                JsonArray data = jsonObject.getAsJsonArray("data");
                // An empty data array hides the merchant strip. A non-empty one clears the fund
                // transfer padding and builds the strip.
                if (data.size()>0){
                    fundTransferLayout.setPadding(0,0,0,0);
                    initRecyclers(view,data);
                }else
                    merchantListLayout.setVisibility(View.GONE);
            }
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onComplete() {}
        });
    }

    /**
     * Turns the pending LandingActivity.oneLinkUri into a screen. Exact keys are tested first and
     * substring tests after them, and any unmatched text is treated as a bill service name for
     * jsonObjectOneLink. Every branch except a rejected history_detail code then clears the link
     * and the StarterActivity deepLink and shortCutLink statics, so the link is not replayed when
     * the view is recreated.
     */
    private void oneLinkUri(){
        if(LandingActivity.oneLinkUri == null){
            return;
        }
        if(!LandingActivity.oneLinkUri.equals("")){
            if(LandingActivity.oneLinkUri.equals("events")) {
                Intent intentEvent = new Intent(requireContext(), EventServiceActivity.class);
                intentEvent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentEvent);
            }else if (LandingActivity.oneLinkUri.contains("events/")) {
                final Intent intent = new Intent(requireContext(), EventServiceActivity.class);
                intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.event_option));
                String val = "";
                try {
                    // "events/epl" splits into ["events","epl"], so "epl" becomes PATH_PREFIX;
                    // with "events/a/b" only "a" is kept. "events/" alone leaves val empty,
                    // because split drops the trailing empty segment and the index throws into the
                    // ignored catch.
                    val = LandingActivity.oneLinkUri.split("/")[1];
                } catch (Exception ignored) {
                }
                intent.putExtra("PATH_PREFIX", val);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                requireContext().startActivity(intent);
            }else if (LandingActivity.oneLinkUri.equals("epl")) {
                final Intent intent = new Intent(requireContext(), EventServiceActivity.class);
                intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.event_option));
                intent.putExtra("PATH_PREFIX", "epl");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                requireContext().startActivity(intent);
            }else if(LandingActivity.oneLinkUri.equals("loadfund")){
                loadFund();
            }else if(LandingActivity.oneLinkUri.equals("topup")){
                phoneTopup();
            }else if(LandingActivity.oneLinkUri.equals("internet")){
                internet();
            }else if(LandingActivity.oneLinkUri.equals("electricity")){
                electricity();
            }else if(LandingActivity.oneLinkUri.equals("bus")){
                Intent bus = new Intent(requireContext(), BusActivity.class);
                bus.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(bus);
            }else if(LandingActivity.oneLinkUri.equals("banktransfer")){
                bankTransfer();
            }else if(LandingActivity.oneLinkUri.equals("manakamana")) {
                Intent cablecar = new Intent(requireContext(), CableCarActivity.class);
                Bundle args = new Bundle();
                args.putString(Intent.EXTRA_TITLE, "Manakamana Darshan");
                // This route adds a title and op_code, while the banner and tile routes to
                // CableCarActivity pass no extras.
                args.putString("op_code", "72");
                cablecar.putExtras(args);
                cablecar.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(cablecar);
            }else if(!(LandingActivity.oneLinkUriValue == null) && LandingActivity.oneLinkUri.equals("history_detail")) {
                String oneLinkUriText = "";
                try {
                    //decode
                    oneLinkUriText = new String(Base64.decode(LandingActivity.oneLinkUriValue, Base64.DEFAULT));
                    Log.e("Explore API", "Decoded: oneLinkUri: " + oneLinkUriText);

                    // The decoded text must parse as a long and is passed on unchanged as TXN_ID.
                    // Decode and parse failures are caught.
                    Long.parseLong(oneLinkUriText);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(context, "Invalid Transaction Code!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent viewDetails = new Intent(requireContext(), HistoryDetailsActivity.class);
                // NO_HISTORY keeps the details screen off the back stack once the user leaves it.
                viewDetails.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                viewDetails.putExtra("deeplink", true);
                viewDetails.putExtra("TXN_ID", oneLinkUriText);
                // Every field except TXN_ID gets a placeholder value. The same keys are put again
                // through a Bundle with identical values; only the deeplink flag is set as an
                // extra alone.
                viewDetails.putExtra("title", "N/A");
                viewDetails.putExtra("amount", "XXX.XX");
                viewDetails.putExtra("inout", "OUT");
                viewDetails.putExtra("status", "777");
                viewDetails.putExtra("time", "--:--");
                viewDetails.putExtra("date", "-/--/----");
                viewDetails.putExtra("img", "N/A");
                viewDetails.putExtra("cashback", "0");

                Bundle b = new Bundle();
                b.putString("TXN_ID", oneLinkUriText);
                b.putString("title", "N/A");
                b.putString("amount", "XXX.XX");
                b.putString("inout", "OUT");
                b.putString("status", "777");
                b.putString("time", "--:--");
                b.putString("date", "-/--/----");
                b.putString("img", "N/A");
                b.putString("cashback", "0");
                viewDetails.putExtras(b);
                viewDetails.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(viewDetails);
            }else if(LandingActivity.oneLinkUri.equals("flight")) {
                flight();
            }else if(LandingActivity.oneLinkUri.contains("digitalaudition")) {
                // The link is lower-cased and split on "/", so "DigitalAudition/12" gives
                // static_event_id 12 together with is_nepal_idol. A missing or non-numeric segment
                // opens the screen with neither extra. This test runs before the digitalform one.
                String[] uri = LandingActivity.oneLinkUri.toLowerCase().split("/");
                final Intent dieventIntent = new Intent(requireContext(), DigitalApplicationActivity.class);
                dieventIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(uri.length>=2){
                    try {
                        dieventIntent.putExtra("static_event_id", Integer.parseInt(uri[1]));
                        dieventIntent.putExtra("is_nepal_idol", true);
                    } catch (NumberFormatException ignored) {
                    }
                }
                startActivity(dieventIntent);
            }else if(LandingActivity.oneLinkUri.contains("digitalform")) {
                // Same parsing as the digitalaudition route, without the is_nepal_idol extra.
                String[] uri = LandingActivity.oneLinkUri.toLowerCase().split("/");
                final Intent digitalFormIntent = new Intent(requireContext(), DigitalApplicationActivity.class);
                digitalFormIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(uri.length>=2){
                    try {
                        digitalFormIntent.putExtra("static_event_id", Integer.parseInt(uri[1]));
                    } catch (NumberFormatException ignored) {
                    }
                }
                startActivity(digitalFormIntent);
            } else{
                // The whole lower-cased link must equal a service name with spaces removed and
                // lower-cased; "Water Bill" matches "waterbill".
                jsonObjectOneLink(LandingActivity.oneLinkUri.toLowerCase());
            }
            // Cleared right away; the service-name lookup answers later and only opens a form if
            // it finds a match.
            LandingActivity.oneLinkUri = "";
            StarterActivity.deepLink = null;
            StarterActivity.shortCutLink = null;
        }
    }

    /*
        This function display shimmer while back end request is happening.
     */
    private void showShimmer() {
        // Stays disabled until the first dashboard product emission enables it.
        viewMore.setEnabled(false);
        MutableLiveData<ArrayList<DashProductData>> productsData = new MutableLiveData<>();
        MutableLiveData<ArrayList<DashProductData>> data = new MutableLiveData<>();
        // Twelve main tiles and four ticketing tiles, with "XX.XX" in place of amounts.
        productsData.setValue(getProductList());
        data.setValue(getTicketingProduct());
        // Both adapters are put in loading mode over the placeholder data; setRecyclerProduct and
        // setAnotherRecycler later replace them with adapters in normal mode.
        dashProductRecyclerAdapter = new DashProductRecyclerAdapter(requireContext(), productsData);
        dashProductRecyclerAdapter.setLoading(true);
        recyclerView.setAdapter(dashProductRecyclerAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        recyclerView.setVisibility(View.VISIBLE);

        //Another Recycler
        flightProductRecyclerAdapter = new DashProductRecyclerAdapter(requireContext(), data);
        flightProductRecyclerAdapter.setLoading(true);
        flightRecyclerView.setAdapter(flightProductRecyclerAdapter);
        flightRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        flightRecyclerView.setVisibility(View.VISIBLE);
    }

    /*
        This function animate view more layout and recycler view.
     */
    private void animateViewMore() {
        // excludeChildren keeps the recycler's own items out of the bounds animation, so only
        // whole views inside scrollView move over the 400 ms.
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(400);
        changeBounds.excludeChildren(recyclerView,true);
        TransitionManager.beginDelayedTransition(scrollView,changeBounds);
    }
    /*
        This function sets recycler view when data is available from repo .
     */
    private void setRecyclerProduct() {
        /*
            First Recycler adapter.
         */
        dashProductRecyclerAdapter = new DashProductRecyclerAdapter(requireContext(), dashProductViewModel.getDashProduct());
        dashProductRecyclerAdapter.setLoading(false);
        recyclerView.setAdapter(dashProductRecyclerAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        recyclerView.setVisibility(View.VISIBLE);
    }
    /*
        This function sets recycler view when data is fetched from repo.
     */
    private void setAnotherRecycler() {
        /*
            Second Recycler adapter.
         */
        flightProductRecyclerAdapter = new DashProductRecyclerAdapter(requireContext(), dashProductViewModel.getTicketingProduct());
        flightRecyclerView.setAdapter(flightProductRecyclerAdapter);
        flightRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        flightRecyclerView.setVisibility(View.VISIBLE);
        flightProductRecyclerAdapter.setLoading(false);
    }
    private void showAnimation() {
        double dif = 0.0;
        double targetViewMoreY;
        double targetCarauselY;
        if(!isAnimationStarted){
            viewMoreHeight = viewMore.getY();
            fundTransferPaddingBottom = fundTransferLayout.getPaddingBottom();
            carauselHeight = layout.getY();
            isAnimationStarted = true;
        }
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

        int height = television.getHeight();
        float i = productData.size() / 4;

        fundTransferLayout.setPadding(0,0,0, (int) (fundTransferPaddingBottom ));

        if (productData.size() % 4 == 0) {
            dif = (height * (i + .15));
            targetViewMoreY = viewMoreHeight + dif;
            targetCarauselY = carauselHeight + dif;
        } else {
            String s = String.valueOf(i);
            double    j = Double.parseDouble(s.substring(0, s.indexOf('.')));
            dif = (height * (j + 1.15));
            targetViewMoreY = viewMoreHeight + dif;
            targetCarauselY = carauselHeight + dif;
        }

        viewMore.animate().y((float) targetViewMoreY).setDuration(300).start();
        layout.animate().y((float) targetCarauselY).setDuration(300).start();

    }

    private void offers() {
        Intent offer = new Intent(requireContext(), OfferActivity.class);
        offer.addFlags(0x00400000);
        startActivity(offer);
    }

    private void restaurants() {
        Intent restaurants = new Intent(requireContext(), OnlineStoreActivity.class);
        restaurants.putExtra("category", "Online");
        restaurants.addFlags(0x00400000);
        startActivity(restaurants);
    }

    private void digitalApplication() {
        final Intent intent = new Intent(requireContext(), DigitalApplicationActivity.class);
        intent.addFlags(0x00400000);
        startActivity(intent);
    }
    /**
     * Runs every time the fragment becomes visible again, which makes it the place where the
     * banner handler's lock is released: the dialog is dismissed and taps are re-enabled. It also
     * refreshes the KYC card and the balance.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkKycStatus();
        cpDialog.dismiss();
        carouselView.setEnabled(true);
        carouselView.setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showBalances();
        }
    }

    /*
        Shows the ANFA event sections only while the event product is active.
     */
    private void checkProductStatus(LinearLayout fallThrough, LinearLayout anfaEvent, LinearLayout dynamicEvent) {
        // Looks up the products repository by URI through reflection and invokes
        // getProductServices with the "Events" category; the result is cast without a type check.
        Observable<List<IProductServicee>> productServicesObs = (Observable<List<IProductServicee>>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "getProductServices", context, "Events");

        // onError only logs, so on failure the fallback tile set in onCreateView stays visible.
        productServicesObs.subscribe(new DisposableObserver<List<IProductServicee>>() {
            @Override
            public void onNext(List<IProductServicee> productServicees) {
                if(productServicees.isEmpty()){
                    fallThrough.setVisibility(View.VISIBLE);
                    anfaEvent.setVisibility(View.GONE);
                    dynamicEvent.setVisibility(View.GONE);
                }else {
                    // Each product overwrites all three visibilities until an active ANFA product
                    // is found, which stops the loop.
                    for (IProductServicee product : productServicees) {
                        // For [other product, matching active product] the loop ends showing
                        // anfaEvent and dynamicEvent. For [matching active, other] it also ends
                        // that way, because it breaks on the match. A list with no active match
                        // ends with only the fallback tile shown.
                        if (product.operatorCode.equals("987001")) {
                            if (product.isActive) {
                                fallThrough.setVisibility(View.GONE);
                                anfaEvent.setVisibility(View.VISIBLE);
                                dynamicEvent.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                fallThrough.setVisibility(View.VISIBLE);
                                anfaEvent.setVisibility(View.GONE);
                                dynamicEvent.setVisibility(View.GONE);
                            }
                        } else {
                            fallThrough.setVisibility(View.VISIBLE);
                            anfaEvent.setVisibility(View.GONE);
                            dynamicEvent.setVisibility(View.GONE);
                        }
                    }
                }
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


    /**
     * Called from onStart. removeObservers comes first so repeated starts do not stack observers.
     * When the prompt is turned off, no request is made and the card is hidden, but the observer
     * is still attached and can still hide the card and clear pleaseFillKyc.
     */
    private void checkKycStatus() {
        if(UserCore.showKycInExplore) {
            landingActivityViewModel.requestKYCStatus(requireContext());
        }else kycPromptCard.setVisibility(View.GONE);

        landingActivityViewModel.getKycStatus().removeObservers(this);
        landingActivityViewModel.getKycStatus().observe(this, status -> {
            // "not_filled" shows the card with its layout text. "rejected" swaps in the rejection
            // title and note first. Every other status hides the card.
            switch (status) {
                case "not_filled":
                    if(UserCore.showKycInExplore) {
                        kycPromptCard.setVisibility(View.VISIBLE);
                    }
                    break;
                case "rejected":
                    if(UserCore.showKycInExplore){
                        cardTitle.setText(getResources().getString(R.string.kyc_rejected));
                        cardText.setText(getResources().getString(R.string.sorry_kyc_rejected_note));
                        kycPromptCard.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    kycPromptCard.setVisibility(View.GONE);
                    // Clears the static UserCore.pleaseFillKyc whenever the status is neither
                    // missing nor rejected.
                    UserCore.pleaseFillKyc = false;
                    break;
            }
        });
    }

    /**
     * Clears the static UserCore.showKycInExplore, so later calls to checkKycStatus skip the
     * request and hide the card until the flag is set again.
     */
    private void closeKycPrompt(){
        UserCore.showKycInExplore = false;
        kycPromptCard.setAnimation(slide_left_out);
        kycPromptCard.setVisibility(View.GONE);
    }

    /**
     * Shared by the update button, card, title and text; REORDER_TO_FRONT brings an existing KYC
     * form forward instead of stacking another one.
     */
    private void openKycForm() {
        Intent kycActivity = new Intent(requireContext(), KYCDetailsRegistrationActivity.class);
        kycActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(kycActivity);
    }

    private void openKycFormv2() {
        Intent kycActivity = new Intent(requireContext(), KYCDetailsRegistrationActivity.class);
        context.startActivity(kycActivity);
    }

    /**
     * Returns the text after "AR#<s>?" parsed as a JSON object. s goes into the regex unescaped,
     * which works for the plain word types passed here. Malformed JSON or a non-object value
     * throws to the caller.
     */
    private JsonObject jsonObject(String event, String s) {
        String params = event.split("AR#" + s + "\\?")[1];
        JsonElement jsonElement = new JsonParser().parse(params);
        return jsonElement.getAsJsonObject();
    }

    /**
     * Fetches all bill products and opens FormActivity for the first one whose operatorCode text
     * equals code exactly, so "12" does not match "12.0". req is filled later inside onNext, so
     * the value returned here is still empty.
     */
    private JsonObject openFormForOperatorCode(String code) {
        JsonObject req = new JsonObject();
        ProductsAPI.getBillProducts(requireContext()).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                JsonArray data = jsonObject.getAsJsonArray("data");

                for (JsonElement jsonElement : data) {
                    JsonObject productService = jsonElement.getAsJsonObject();
                    String operatorCode = productService.get("operatorCode").getAsString();
                    if (operatorCode.equals(code)) {
                        req.addProperty("name", JsonUtils.safeString(productService.get("serviceName"), ""));
                        req.addProperty("operatorCode", JsonUtils.safeString(productService.get("operatorCode"), ""));
                        req.addProperty("category", JsonUtils.safeString(productService.get("remarks"), ""));
                        // Here reward comes from cashbackValue and the type key is cashbackType,
                        // whereas jsonObjectOneLink uses rewardMessage and cashBackType.
                        req.addProperty("reward", JsonUtils.safeString(productService.get("cashbackValue"), "0"));
                        req.addProperty("icon", JsonUtils.safeString(productService.get("imageUrl"), ""));
                        req.addProperty("instructions", JsonUtils.safeString(productService.get("messageNote"), ""));
                        req.addProperty("isActive", JsonUtils.safeBoolean(productService.get("isActive"), true));
                        req.addProperty("cashBack", JsonUtils.safeString(productService.get("cashbackValue"), "0"));
                        req.addProperty("cashbackType", JsonUtils.safeString(productService.get("cashbackValueType"), "0"));
                        req.addProperty("denotions", "");
                        cpDialog.dismiss();
                        final Intent intent = new Intent(requireContext(), FormActivity.class);
                        intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(req));
                        context.startActivity(intent);
                        break;
                    }
                }
                // Runs after the loop whether or not a product matched, so the dialog always
                // closes; when nothing matches, no screen opens.
                cpDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                cpDialog.dismiss();
            }

            @Override
            public void onComplete() {

            }
        });
        return req;
    }

    /**
     * Matches the deep link against every bill service name and opens FormActivity for the first
     * match. It shows no progress dialog, and errors or no match open nothing.
     */
    private JsonObject jsonObjectOneLink(String oneLinkUri) {
        JsonObject req = new JsonObject();
        ProductsAPI.getBillProducts(requireContext()).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                JsonArray data = jsonObject.getAsJsonArray("data");

                for (JsonElement jsonElement : data) {
                    JsonObject productService = jsonElement.getAsJsonObject();
                    String serviceName = JsonUtils.safeString(productService.get("serviceName"), "");
                    serviceName = serviceName.replace(" ", "").toLowerCase();
                    // oneLinkUri is already lower-cased by the caller, and spaces are stripped
                    // here from the service name only.
                    if (serviceName.equals(oneLinkUri)) {
                        req.addProperty("name", JsonUtils.safeString(productService.get("serviceName"), ""));
                        req.addProperty("operatorCode", JsonUtils.safeString(productService.get("operatorCode"), ""));
                        req.addProperty("category", JsonUtils.safeString(productService.get("remarks"), ""));
                        req.addProperty("reward", JsonUtils.safeString(productService.get("rewardMessage"), ""));
                        req.addProperty("icon", JsonUtils.safeString(productService.get("imageUrl"), ""));
                        req.addProperty("instructions", JsonUtils.safeString(productService.get("messageNote"), ""));
                        req.addProperty("isActive", JsonUtils.safeBoolean(productService.get("isActive"), true));
                        req.addProperty("cashBack", JsonUtils.safeString(productService.get("cashbackValue"), "0"));
                        req.addProperty("cashBackType", JsonUtils.safeString(productService.get("cashbackValueType"), "0"));
                        req.addProperty("denotions", "");
                        final Intent intent = new Intent(requireContext(), FormActivity.class);
                        intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(req));
                        context.startActivity(intent);
                        // Cleared again because this callback can run after something else has set
                        // a new link.
                        LandingActivity.oneLinkUri = "";
                        break;
                    }
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {
            }
        });
        return req;
    }



    /**
     * Converts "key=value&key=value" after "AR#<s>?" into a JSON object. Each pair is split on
     * "=", so "k=a=b" stores "a". A pair without "=" throws, and the whole result becomes an empty
     * object. A repeated key keeps its last value, because addProperty replaces.
     */
    private JsonObject getIntentParams(String androidLink, String s) {
        List<String> array = new ArrayList<>();
        JsonObject jsonObject = new JsonObject();
        try {
            String string = androidLink.split("AR#" + s + "\\?")[1];
            if (string.contains("&")) {
                int length = string.length();
                // Counts "&" by comparing lengths: "a=1&b=2&c=3" is 11 long and 9 without them, so
                // times is 2 and three pairs are read. A trailing "&" makes the index run past the
                // split result and yields an empty object.
                int length1 = string.replaceAll("\\&", "").length();
                int times = length - length1;
                for (int i = 0; i <= times; i++) {
                    array.add(string.split("&")[i]);
                }
                for (String pair : array) {
                    jsonObject.addProperty(pair.split("=")[0], pair.split("=")[1]);
                }
            } else {
                jsonObject.addProperty(string.split("=")[0], string.split("=")[1]);
            }
        } catch (Exception e) {
            jsonObject = new JsonObject();
        }
        return jsonObject;
    }

    /**
     * Used when UserCore.balance is still null: LandingActivity.start gets both balance layouts,
     * and the texts are set from UserCore, where a null value shows as empty text.
     */
    private void reloadBalance() {
        LandingActivity.start(balanceOnDashLayout,balanceOnDashTemp);
        ExploreFragment.balanceText.setText(UserCore.balance);
        ExploreFragment.rewardText.setText(UserCore.topupPoints);
    }

    /**
     * Rereads the preference, then either shows UserCore values or masks both texts with fixed
     * placeholders. It also reinstalls the eye-button listener each time it runs.
     */
    public void showBalances() {
        try {
            show = new UserPref().isBalanceShown(requireContext());
        } catch (Exception e) {
            show = false;
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            viewBalance.setBackgroundTintList(requireContext().getResources()
                    .getColorStateList(R.color.background_tint_white));

        // With a known balance, LandingActivity.stop gets both layouts and the values are shown
        // directly; with none, reloadBalance runs instead.
        if (show) {
            if (UserCore.balance == null) {
                reloadBalance();
            } else {
                LandingActivity.stop(balanceOnDashLayout,balanceOnDashTemp);
                ExploreFragment.balanceText.setText(UserCore.balance);
                ExploreFragment.rewardText.setText(UserCore.topupPoints);
            }
            viewBalance.setBackground(requireContext().getResources().getDrawable(R.drawable.ic_view_pin));
        } else {
            ExploreFragment.balanceText.setText("XXXX.XX");
            ExploreFragment.rewardText.setText("XX.XX");
            viewBalance.setBackground(requireContext().getResources().getDrawable(R.drawable.ic_hide_pin));
        }

        // Flips show, persists it through UserPref and swaps text and icon. Showing uses the
        // cached UserCore values and makes no request.
        viewBalance.setOnClickListener(v -> {
            if (show) {
                ExploreFragment.balanceText.setText("XXXX.XX");
                ExploreFragment.rewardText.setText("XX.XX");
                show = false;
                new UserPref().showBalance(requireContext(), false);
                viewBalance.setBackground(requireContext().getResources().getDrawable(R.drawable.ic_hide_pin));
            } else {
                ExploreFragment.balanceText.setText(UserCore.balance);
                ExploreFragment.rewardText.setText(UserCore.topupPoints);
                show = true;
                new UserPref().showBalance(requireContext(), true);
                viewBalance.setBackground(requireContext().getResources().getDrawable(R.drawable.ic_view_pin));
            }
        });
    }

    /**
     * Splits on "&&" and always reads exactly four pairs;
     * "merchantId=7&&fullName=A&&mobileNumber=98&&amount=10" gives four properties. The branch is
     * chosen by a single "&", so fewer than four "&&" pairs throw on the index and yield an empty
     * object, and pairs after the fourth are ignored.
     */
    private JsonObject getIntentParams2(String androidLink, String s) {
        List<String> array = new ArrayList<>();
        JsonObject jsonObject = new JsonObject();
        try {
            String string = androidLink.split("AR#" + s + "\\?")[1];
            if (string.contains("&")) {
                for (int i = 0; i < 4; i++) {
                    array.add(string.split("&&")[i]);
                }
                for (String pair : array) {
                    jsonObject.addProperty(pair.split("=")[0], pair.split("=")[1]);
                }
            } else {
                jsonObject.addProperty(string.split("=")[0], string.split("=")[1]);
            }
        } catch (Exception e) {
            jsonObject = new JsonObject();
        }
        return jsonObject;
    }

    private void setupCarousel(){
        /*
            Carousel view is displayed from the local images first.
            If any of the images are available from the repo(fetched from back end), it is replaced with those images.
         */
        carouselView.setImageListener((position, imageView) ->
                Glide.with(requireContext())
                        .load(sampleImage[position])
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                        .into(imageView));
        // One page per local image until banners arrive.
        carouselView.setPageCount(sampleImage.length);

        // Banner events are appended to eventData in arrival order, so carousel position i maps to
        // the i-th banner in the response.
        EventRepo.getEvents(requireContext()).subscribe(new DisposableObserver<List<IEvent>>() {
            @Override
            public void onNext(List<IEvent> event) {
                for (IEvent e : event)
                    if (e.eventType.equalsIgnoreCase("banner")) {
                        eventData.eventBanner.add(e.eventBanner);
                        eventData.title.add(e.subTitle);
                        eventData.subtitle.add(e.title);
                        eventData.androidLink.add(e.androidLink);
                        eventData.description.add(e.description);
                    }
            }
            @Override
            public void onError(Throwable e) {
                // Switches to drawing the local images directly, without rounded corners. Banners
                // already added in onNext stay in eventData, so taps index those entries.
                carouselView.setImageListener((position, imageView) -> imageView.setImageResource(sampleImage[position]));
            }

            @Override
            public void onComplete() {
                // With at least one banner, pages load from the banner addresses with rounded
                // corners. With none, the carousel is hidden instead of being left on the local
                // image.
                if (eventData.eventBanner.size() != 0) {
                    carouselView.setImageListener((position, imageView) -> {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(requireContext())
                                .load(eventData.eventBanner.get(position))
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                                .into(imageView);
                    });
                    carouselView.setPageCount(eventData.eventBanner.size());
                } else {
                    carouselView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Public, and also reached from the "loadfund" deep link.
     */
    public void loadFund() {
        Intent details = new Intent(requireContext(), LoadFundActivity.class);
        details.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(details);
    }

    /**
     * The only tile launcher without REORDER_TO_FRONT, so each tap starts a new SendMoneyActivity.
     */
    public void sendMoney() {
        Intent details = new Intent(requireContext(), SendMoneyActivity.class);
        details.putExtra("QR_TUNNEL", "QR_TUNNEL_SEND");
        startActivity(details);
    }

    public void remittance() {
        Intent details = new Intent(requireContext(), RemittanceActivity.class);
        details.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(details);
    }

    /**
     * Opens CoopActivity in withdraw mode; coop() opens the same activity with COOP.
     */
    public void withdraw() {
        Intent details = new Intent(requireContext(), CoopActivity.class);
        details.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        details.putExtra(FLAG, WITHDRAW);
        startActivity(details);
    }

    /**
     * Each category tile opens ProductServicesActivity with a localised title and a fixed English
     * INTENT_CATEGORY.
     */
    public void television() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.television));
        intent.putExtra("INTENT_CATEGORY", "Television");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Opens the top-up form directly with a fixed payload instead of a category list. landline()
     * sends the same operatorCode and differs only in isLandline, category, name and instructions.
     */
    public void phoneTopup() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("instructions", "You can topup following services NTC (Postpaid, Prepaid, CDMA) / NCELL (Prepaid, Postpaid), SMART CELL, UTL");
        jsonObject.addProperty("isLandline", false);
        jsonObject.addProperty("category", "Phone");
        jsonObject.addProperty("operatorCode", "16");
        jsonObject.addProperty("name", "Phone TopUp");
        final Intent intent = new Intent(requireContext(), FormActivity.class);
        intent.putExtra("INTENT_FORM_NAME", "MobileTopUp");
        intent.putExtra("INTENT_FORM_TITLE", "Phone Topup");
        intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(jsonObject));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void landline() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("instructions", "You can topup following services Landline (NT PSTN, UTL Fixed).Please enter your number starting with 0 [Format: 0<Area Code><Telephone Number>] and select amount to pay your bill");
        jsonObject.addProperty("isLandline", true);
        jsonObject.addProperty("category", "Landline");
        jsonObject.addProperty("operatorCode", "16");
        jsonObject.addProperty("name", "Landline TopUp");
        final Intent intent = new Intent(requireContext(), FormActivity.class);
        intent.putExtra("INTENT_FORM_NAME", "MobileTopUp");
        intent.putExtra("INTENT_FORM_TITLE", "Landline");
        intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(jsonObject));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * internet and electricity are also reached from the deep links of the same names.
     */
    public void internet() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.internet_option));
        intent.putExtra("INTENT_CATEGORY", "Internet");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void electricity() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.electricity_option));
        intent.putExtra("INTENT_CATEGORY", "Electricity");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void water() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.water_option));
        intent.putExtra("INTENT_CATEGORY", "Water");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void insurance() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.insurance_option));
        intent.putExtra("INTENT_CATEGORY", "Insurance");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void rcpin() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.recharge_pin));
        intent.putExtra("INTENT_CATEGORY", "Recharge Pin");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void hospital() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.hospital));
        intent.putExtra("INTENT_CATEGORY", "Hospital");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void newspaper() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.newspaper));
        intent.putExtra("INTENT_CATEGORY", "Events");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Opens the same activity as the "freeInsurance" banner key.
     */
    public void festival() {
        Intent intent = new Intent(requireContext(), FreeInsuranceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void voice(){
        Intent intent = new Intent(requireContext(), VoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    public void more(){
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.more));
        intent.putExtra("INTENT_CATEGORY", "Utility");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void flight() {
        final Intent intent = new Intent(requireContext(), FlightActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void movie() {
        final Intent intent = new Intent(requireContext(), MovieActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void bus() {
        final Intent intent = new Intent(requireContext(), BusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Differs from dynamicEvent() only in sub, "1" here and "0" there.
     */
    public void anfaEvent() {
        final Intent intent = new Intent(requireContext(), EventServiceActivity.class);
        intent.addFlags(0x00400000);
        intent.putExtra("sub", "1");
        intent.putExtra("INTENT_CATEGORY", "DYNAMIC_EVENT");
        startActivity(intent);
    }

    public void events() {
        final Intent intent = new Intent(requireContext(), EventDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("INTENT_CATEGORY", "EVENTS");
        intent.putExtra("sub", "0");
        startActivity(intent);
    }

    /**
     * Bound to both the dynamic event tile and its fallback tile, so either one opens the same
     * screen.
     */
    public void dynamicEvent() {
        final Intent intent = new Intent(requireContext(), EventServiceActivity.class);
        intent.addFlags(0x00400000);
        intent.putExtra("sub", "0");
        intent.putExtra("INTENT_CATEGORY", "DYNAMIC_EVENT");
        startActivity(intent);
    }

    /**
     * Starts CableCarActivity with no extras or flags, unlike the "manakamana" deep link, which
     * adds a title and op_code.
     */
    private void cableCar() {
        Intent intent = new Intent(requireContext(), CableCarActivity.class);
        startActivity(intent);
    }

    /**
     * Also reached from the "banktransfer" deep link.
     */
    public void bankTransfer(){
        final Intent intent = new Intent(requireContext(), BankDepositActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void share() {
        final Intent intent = new Intent(requireContext(), ProductServicesActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.capital_market));
        intent.putExtra("INTENT_CATEGORY", "Capital Market");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    /**
     * FLAG is put before the flags are added; both end up on the intent regardless of order.
     */
    public void coop(){
        Intent coop = new Intent(requireContext(), CoopActivity.class);
        coop.putExtra(FLAG,COOP);
        coop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(coop);
    }



    /**
     * MerchantList layout.
     */

    private void initRecyclers(View view, JsonArray jsonArray) {

        // The See more link appears only when there are more than four merchants, and it passes
        // the full array as JSON text. The horizontal strip itself lists every merchant.
        TextView seeMore = view.findViewById(R.id.seeMoreMerchant);
        if (jsonArray.size() > 4) {
            seeMore.setVisibility(View.VISIBLE);
        } else seeMore.setVisibility(View.GONE);
        merchantListLayout.setVisibility(View.VISIBLE);

        seeMore.setOnClickListener(v -> {
            final Intent merchantList = new Intent(requireContext(), MerchantListActivity.class);
            merchantList.putExtra("merchantList", jsonArray.toString());
            startActivity(merchantList);
        });


        RecyclerView merchantRecycler = view.findViewById(R.id.recyclerViewMerchant);
        // getList runs on the whole array, so the strip and the See more screen start from the
        // same merchants.
        RecyclerMerchantListAdapter adapter = new RecyclerMerchantListAdapter(requireContext(), getList(jsonArray));
        merchantRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        merchantRecycler.setAdapter(adapter);

    }

    /**
     * Converts each array element into an IMerchantData; any element that is not a JSON object
     * throws.
     */
    private ArrayList<IMerchantData> getList(JsonArray jsonArray) {
        ArrayList<IMerchantData> arrayList = new ArrayList<>();
        for (JsonElement je : jsonArray) {
            JsonObject data = je.getAsJsonObject();
            IMerchantData merchantData = new IMerchantData();
            // Every entry gets the fixed merchantCode "000"; missing fields become empty strings.
            merchantData.merchantCode = "000";
            merchantData.merchantName = JsonUtils.safeString(data.get("name"), "");
            merchantData.merchantImage = JsonUtils.safeString(data.get("logoUrl"), "");
            merchantData.merchantLink = JsonUtils.safeString(data.get("actionUrl"), "");
            merchantData.category = JsonUtils.safeString(data.get("category"), "");
            arrayList.add(merchantData);
        }
        return arrayList;
    }


    /**
     * Placeholder product list shown while loading.
     */

    private ArrayList<DashProductData> getProductList() {
        // Twelve entries fill three rows of the four-column grid, and all target
        // ProductServicesActivity. The boolean argument is true for every entry except the
        // government payment one.
        ArrayList<DashProductData> data = new ArrayList<>();
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_television), context.getResources().getString(R.string.television), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.tv_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_topup), context.getResources().getString(R.string.phone_topup), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.phone_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_internet), context.getResources().getString(R.string.internet), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.internet_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_electricity), context.getResources().getString(R.string.electricity_option), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.electricity_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_telephone), context.getResources().getString(R.string.landline), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.landine_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_insurance), context.getResources().getString(R.string.insurance_option), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.insurance_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_water), context.getResources().getString(R.string.water_option), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.water_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_datapack_old_ui), context.getResources().getString(R.string.data_pack), "XX.XX", ProductServicesActivity.class, true,context.getResources().getString(R.string.datapack_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_wholesale), context.getResources().getString(R.string.online_store), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.online_CD)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_digital_audition), context.getResources().getString(R.string.digital_audition), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.prabhutvott_CD)));
        data.add(new DashProductData( requireContext().getResources().getDrawable(R.drawable.ic_banktransfer),context.getResources().getString(R.string.gov_payment), "XX.XX", ProductServicesActivity.class,false,context.getResources().getString(R.string.tiktok_CD)));
        data.add(new DashProductData( requireContext().getResources().getDrawable(R.drawable.ic_hospital),context.getResources().getString(R.string.hospital), "XX.XX", ProductServicesActivity.class,true,context.getResources().getString(R.string.hospital_CD)));
        return data;

    }
    private ArrayList<DashProductData> getTicketingProduct() {
        // Four entries fill one grid row, each targeting its own activity. Flight, movie and bus
        // reuse their option string as the last argument, while the event entry uses event_CD.
        ArrayList<DashProductData> data = new ArrayList<>();
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_new_flight), context.getResources().getString(R.string.flight_option), "XX.XX", FlightActivity.class, true,context.getResources().getString(R.string.flight_option)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_movie), context.getResources().getString(R.string.movie_option), "XX.XX", MovieActivity.class, true,context.getResources().getString(R.string.movie_option)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_bus), context.getResources().getString(R.string.bus_option), "XX.XX", BusActivity.class,true,context.getResources().getString(R.string.bus_option)));
        data.add(new DashProductData(requireContext().getResources().getDrawable(R.drawable.ic_event), context.getResources().getString(R.string.event_option), "XX.XX", EventServiceActivity.class, true, context.getResources().getString(R.string.event_CD)));
        return data;
    }
}
