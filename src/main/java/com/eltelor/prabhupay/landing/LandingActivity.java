/*
 * Routes the home screen. onCreate sends a user without an access token back to StarterActivity;
 * otherwise it reads the launch extras into static fields, builds the three bottom pages and the
 * drawer, and shows any forwarded push message. showPage swaps pages: it keeps one fragment per
 * page in pages, hides or shows them, tags each with its fragment class name, and tracks
 * currentPage. onNewIntent drops all pages so they are recreated against the new extras. The
 * drawer list is built from a copy of the shared product catalogue plus extra nav entries, and
 * taps are routed to activities by Category text.
 */
package com.eltelor.prabhupay.landing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.eltelor.common.activities.AboutusActivity;
import com.eltelor.common.activities.FAQActivity;
import com.eltelor.common.activities.WebActivity;
import com.eltelor.common.activities.linkAccount.LinkAccountActivity;
import com.eltelor.common.qr.QRScanActivity;
import com.eltelor.common.redeem.RedeemPointActivity;
import com.eltelor.common.views.NotificationDialog;
import com.eltelor.core.api.errors.UnNeededException;
import com.eltelor.core.models.IProduct;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.notification.NotificationActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.contracts.APIContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.api.UrlsContracts;
import com.eltelor.prabhupay.core.repo.AppRepo;
import com.eltelor.prabhupay.kyc.BottomSheetKycFillPrompt;
import com.eltelor.prabhupay.landing.fragments.ExploreFragment;
import com.eltelor.prabhupay.landing.fragments.FragmentHistory;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.prabhupay.landing.viewmodels.LandingActivityViewModel;
import com.eltelor.prabhupay.landing.viewmodels.MyProfileViewModel;
import com.eltelor.prabhupay.settings.AccountSettingsActivity;
import com.eltelor.prabhupay.settings.MyDeviceActivity;
import com.eltelor.prabhupay.settings.PromotionsActivity;
import com.eltelor.prabhupay.settings.SettingActivity;
import com.eltelor.prabhupay.starter.AppUpdateActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ShimmerUtils;
import com.google.gson.JsonObject;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen. Hosts the Explore, History and My Payments pages, the toolbar shortcuts
 * (notifications, QR scan) and the drawer with the profile, the product list and the fixed menu
 * items. Incoming extras: CLASSNAME/VALUE (deep links, read by ExploreFragment), navigateTo=History
 * with pageNo, name=FREE_INSURANCE, and the INTENT_NOTIF_ACTION* push payload.
 */
public class LandingActivity extends AppCompatActivity {

    /** Pending deep link for ExploreFragment.oneLinkUri(); it clears it once handled. */
    public static String oneLinkUri;
    /**
     * Holds the VALUE extra for the same deep link. readExtras overwrites it on every intent,
     * together with oneLinkUri.
     */
    public static String oneLinkUriValue;
    /** FragmentHistory opens page pageNumber when this is set. */
    public static boolean isFromTransactionFinal;
    /**
     * The History pager page as text. readExtras sets it to "0" when pageNo is absent, so it is
     * never null once an intent has been read.
     */
    public static String pageNumber;

    /**
     * Indexed by the PAGE_* constants. Each class name also serves as the fragment tag, which is
     * how showPage finds fragments the FragmentManager restored after recreation.
     */
    private static final Class<?>[] PAGE_CLASSES = {ExploreFragment.class, FragmentHistory.class, MyPaymentFragment.class};
    private static final Class<?> SETTINGS = SettingActivity.class;
    private static final Class<?> ACCOUNT_SETTINGS = AccountSettingsActivity.class;
    private static final Class<?> MY_DEVICES = MyDeviceActivity.class;
    private static final Class<?> PROMOTIONS = PromotionsActivity.class;
    private static final Class<?> REDEEM_POINTS = RedeemPointActivity.class;
    private static final Class<?> ABOUT_US = AboutusActivity.class;
    private static final Class<?> FAQ = FAQActivity.class;
    private static final Class<?> WEB = WebActivity.class;
    private static final Class<?> LINK_ACCOUNT = LinkAccountActivity.class;
    private static final Class<?> QR_SCAN = QRScanActivity.class;
    private static final Class<?> FORM = FormActivity.class;

    public static final int PAGE_EXPLORE = 0;
    public static final int PAGE_HISTORY = 1;
    public static final int PAGE_PAYMENTS = 2;

    /**
     * pages, tabs and PAGE_CLASSES share one index. A null slot in pages means the fragment has
     * not yet been found or created.
     */
    private final Fragment[] pages = new Fragment[3];
    private final TextView[] tabs = new TextView[3];
    /**
     * -1 matches no page, so the next showPage call never returns early; onNewIntent resets it for
     * the same reason.
     */
    private int currentPage = -1;

    private DrawerLayout drawer;
    private LandingActivityViewModel viewModel;
    private MyProfileViewModel profileViewModel;
    private ProductListAdapter productListAdapter;
    private List<IProduct> navItems = new ArrayList<>();

    /**
     * Static pass-throughs to ShimmerUtils, usable without an activity instance.
     */
    public static void start(ConstraintLayout actual, ConstraintLayout shimmer) {
        ShimmerUtils.start(actual, shimmer);
    }

    public static void stop(ConstraintLayout actual, ConstraintLayout shimmer) {
        ShimmerUtils.stop(actual, shimmer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UserCore.accessToken must be non-null here, since isEmpty is called on it directly.
        if (UserCore.accessToken.isEmpty()) {
            // No session: a device activated by OTP (VerificationActivity) comes here without one,
            // so the customer logs in again, now from a trusted device.
            startActivity(new Intent(this, StarterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            // Returning before setContentView means no views, view models or requests are set up
            // for a start without a session.
            return;
        }
        setContentView(R.layout.activity_landing);
        drawer = findViewById(R.id.landing_drawer);

        // This must run before showPage below, which reads isFromTransactionFinal as readExtras
        // sets it.
        readExtras(getIntent());

        viewModel = ViewModelProviders.of(this).get(LandingActivityViewModel.class);
        viewModel.requestProducts(this);

        tabs[PAGE_EXPLORE] = findViewById(R.id.tab_explore);
        tabs[PAGE_HISTORY] = findViewById(R.id.tab_history);
        tabs[PAGE_PAYMENTS] = findViewById(R.id.tab_payments);
        // The lambda needs an effectively final copy of i, so each tab opens the page of its own
        // index.
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(v -> showPage(page));
        }

        findViewById(R.id.menu_button).setOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
        findViewById(R.id.notification_button).setOnClickListener(v -> openNotifications());
        findViewById(R.id.scan_qr_button).setOnClickListener(v -> openQrScan());

        // Runs after viewModel is assigned, because setupDrawer observes its products and calls
        // getNavItemsAsProducts on it.
        setupDrawer();

        showPage(isFromTransactionFinal ? PAGE_HISTORY : PAGE_EXPLORE);
        showPushNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras rather than the ones the
        // activity was launched with.
        setIntent(intent);
        readExtras(intent);
        // The pages are rebuilt so Explore consumes a new deep link and History opens the
        // requested pager page.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) transaction.remove(pages[i]);
            pages[i] = null;
        }
        // commitNow removes the old fragments synchronously. Otherwise showPage's
        // findFragmentByTag lookup would still find them and reuse them, and the new extras would
        // never reach a fresh page.
        transaction.commitNow();
        // Resetting currentPage stops showPage from skipping a page that was already current
        // before the rebuild.
        currentPage = -1;
        showPage(isFromTransactionFinal ? PAGE_HISTORY : PAGE_EXPLORE);
        showPushNotification(intent);
    }

    private void readExtras(Intent intent) {
        String className = intent.getStringExtra("CLASSNAME");
        String notificationAction = intent.getStringExtra("INTENT_NOTIF_ACTION");
        // A push payload's INTENT_NOTIF_ACTION takes the deep-link slot only when CLASSNAME is
        // absent. For example, with no CLASSNAME and an action of "X", oneLinkUri becomes "X",
        // while an empty action leaves it null.
        if (className == null && !TextUtils.isEmpty(notificationAction)) className = notificationAction;
        oneLinkUri = className;
        oneLinkUriValue = intent.getStringExtra("VALUE");

        // The flag is reassigned on every intent. Any other or missing navigateTo and name value
        // sets it to false, which also clears a flag left over from an earlier intent.
        isFromTransactionFinal = "History".equals(intent.getStringExtra("navigateTo"))
                || "FREE_INSURANCE".equals(intent.getStringExtra("name"));
        pageNumber = intent.getStringExtra("pageNo");
        if (pageNumber == null) pageNumber = "0";
    }

    /**
     * Hides every other page and shows or creates the requested one in a single synchronous
     * transaction. Null slots are first looked up by tag, so restored fragments are reused rather
     * than added a second time. page must be one of the PAGE_* values, since it indexes pages,
     * tabs and PAGE_CLASSES.
     */
    public void showPage(int page) {
        if (page == currentPage) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) pages[i] = getSupportFragmentManager().findFragmentByTag(PAGE_CLASSES[i].getName());
            if (i != page && pages[i] != null) transaction.hide(pages[i]);
        }
        if (pages[page] == null) {
            // The fragment is built through the FragmentFactory from the class name, the same name
            // later used as its tag.
            pages[page] = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), PAGE_CLASSES[page].getName());
            transaction.add(R.id.landing_container, pages[page], PAGE_CLASSES[page].getName());
        } else {
            transaction.show(pages[page]);
        }
        transaction.commitNow();
        currentPage = page;
        // Exactly one tab is marked selected, the one matching currentPage.
        for (int i = 0; i < tabs.length; i++) tabs[i].setSelected(i == page);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the push message that StarterActivity forwarded (title, body, image).
     */
    private void showPushNotification(Intent intent) {
        // The push keys are INTENT_NOTIF_ACTION with title, body or image appended.
        String title = intent.getStringExtra("INTENT_NOTIF_ACTIONtitle");
        String body = intent.getStringExtra("INTENT_NOTIF_ACTIONbody");
        // The dialog appears when either the title or the body is non-empty; the image extra may
        // be missing.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) return;
        new NotificationDialog(this, title, body, intent.getStringExtra("INTENT_NOTIF_ACTIONimage"), null)
                .show(getSupportFragmentManager(), "NotificationDialog");
    }

    private void setupDrawer() {
        TextView name = findViewById(R.id.profile_name);
        TextView mobile = findViewById(R.id.profile_mobile);
        TextView email = findViewById(R.id.profile_email);
        TextView balance = findViewById(R.id.profile_balance);
        TextView points = findViewById(R.id.profile_points);
        TextView kyc = findViewById(R.id.profile_kyc);

        profileViewModel = ViewModelProviders.of(this).get(MyProfileViewModel.class);
        profileViewModel.getProfileName().observe(this, name::setText);
        profileViewModel.getProfileMobileNumber().observe(this, mobile::setText);
        profileViewModel.getProfileEmail().observe(this, email::setText);
        profileViewModel.getProfileImage();
        profileViewModel.isProfileVerified();
        profileViewModel.getBalance().observe(this, balance::setText);
        profileViewModel.getTopUpPoints().observe(this, points::setText);
        profileViewModel.getBonusPoints();
        profileViewModel.getProfileKYCStatus().observe(this, status -> {
            kyc.setText(status);
            // The prompt is shown only when UserCore.forceKycFill is set and the status is
            // not_filled or rejected. The tag lookup keeps repeated status emissions from stacking
            // a second sheet on top of one already shown.
            if (UserCore.forceKycFill && ("not_filled".equals(status) || "rejected".equals(status))
                    && getSupportFragmentManager().findFragmentByTag("KycPrompt") == null) {
                new BottomSheetKycFillPrompt()
                        .show(getSupportFragmentManager(), "KycPrompt");
            }
        });
        profileViewModel.updateUserDataFromCore();
        profileViewModel.requestProfile(this);
        profileViewModel.requestBalanceAndPoints(this, null);
        profileViewModel.requestKYCStatus(this);

        findViewById(R.id.profile_header).setOnClickListener(v -> open(ACCOUNT_SETTINGS));
        findViewById(R.id.nav_settings).setOnClickListener(v -> open(SETTINGS));
        findViewById(R.id.nav_account_settings).setOnClickListener(v -> open(ACCOUNT_SETTINGS));
        findViewById(R.id.nav_my_devices).setOnClickListener(v -> open(MY_DEVICES));
        findViewById(R.id.nav_promotions).setOnClickListener(v -> open(PROMOTIONS));
        findViewById(R.id.nav_notifications).setOnClickListener(v -> openNotifications());
        findViewById(R.id.nav_scan_qr).setOnClickListener(v -> openQrScan());
        findViewById(R.id.nav_points).setOnClickListener(v -> {
            Intent intent = screen(REDEEM_POINTS);
            // The current UserCore.topupPoints value is passed as the point extra.
            intent.putExtra("point", UserCore.topupPoints);
            startActivity(intent);
        });

        // Product categories with their services, followed by the fixed menu items.
        ExpandableListView list = findViewById(R.id.nav_list);
        productListAdapter = new ProductListAdapter(this, new ArrayList<>());
        list.setAdapter(productListAdapter);
        // Each emission replaces navItems whole, and then the drawer list is rebuilt.
        viewModel.getProducts().observe(this, items -> {
            navItems = items;
            updateDrawerList();
        });
        viewModel.getNavItemsAsProducts(this);
        // Dash product emissions only trigger a rebuild from LandingActivityViewModel.iProducts;
        // the emitted value itself is not used.
        viewModel.getDashProduct().observe(this, products -> updateDrawerList());

        // Returning false for a group with services lets the list expand it. A group with no
        // services is a plain menu entry, opened by its Category text, and returning true consumes
        // the click so nothing expands.
        list.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            IProduct group = (IProduct) productListAdapter.getGroup(groupPosition);
            if (group.Service != null && !group.Service.isEmpty()) return false;
            openNavItem(group.Category);
            return true;
        });
        list.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            IProduct group = (IProduct) productListAdapter.getGroup(groupPosition);
            // The child is cast to IProductServicee and opened together with its group's category.
            openService(group.Category, (IProductServicee) productListAdapter.getChild(groupPosition, childPosition));
            return true;
        });
    }

    private void updateDrawerList() {
        // Copies, because the exclusions below remove services from the lists they are given and
        // the product list is shared with the rest of the app.
        List<IProduct> all = new ArrayList<>();
        // The static catalogue may still be null before products load, in which case only the nav
        // items remain.
        if (LandingActivityViewModel.iProducts != null) {
            for (IProduct product : LandingActivityViewModel.iProducts) {
                IProduct copy = new IProduct();
                copy.Category = product.Category;
                copy.MaxCashBack = product.MaxCashBack;
                copy.MaxCashBackType = product.MaxCashBackType;
                // The copy is shallow: the service objects themselves are shared, and only
                // removals from the list stay local to the drawer.
                copy.Service = product.Service == null ? null : new ArrayList<>(product.Service);
                all.add(copy);
            }
        }
        productListAdapter.setProducts(all);
        productListAdapter.excludeProducts(APIContracts.EXCLUDED_PRODUCTS);
        // navItems are appended only after excludeProducts runs, so the exclusions never apply to
        // them.
        all.addAll(navItems);
        productListAdapter.notifyDataSetChanged();
    }

    private void openNavItem(String item) {
        drawer.closeDrawer(GravityCompat.START);
        // Entries are matched by display text, four against string resources and two against
        // literal text. An item that matches none only closes the drawer.
        if (item.equals(getString(R.string.about_us))) {
            open(ABOUT_US);
        } else if (item.equals(getString(R.string.faqs))) {
            open(FAQ);
        } else if (item.equals(getString(R.string.privacy_policy))) {
            openWeb(UrlsContracts.PRIVACY_POLICY);
        } else if (item.equals(getString(R.string.terms_and_conditions))) {
            openWeb(UrlsContracts.TERMS_AND_CONDITIONS);
        } else if (item.equals("Linked Accounts")) {
            // The link-account screen gets its title, gateway API name and bank type as extras.
            Intent intent = screen(LINK_ACCOUNT);
            intent.putExtra(Intent.EXTRA_TITLE, "Linked Accounts");
            intent.putExtra("INTENT_GATEWAY_API", "NPSLinkAccountLists");
            intent.putExtra("INTENT_BANK_TYPE", "mBank");
            startActivity(intent);
        } else if (item.equals("Check For Updates")) {
            checkUpdates();
        }
    }

    /**
     * A service tapped in the drawer opens its form, with the same payload the operator grid
     * sends.
     */
    private void openService(String category, IProductServicee service) {
        JsonObject object = new JsonObject();
        // Every property comes straight from the tapped service, except category, which is taken
        // from its drawer group.
        object.addProperty("reward", service.cashBack);
        object.addProperty("cashbackType", service.cashBackType);
        object.addProperty("icon", service.icon);
        object.addProperty("name", service.name);
        object.addProperty("operatorCode", service.operatorCode);
        object.addProperty("instructions", service.instructions);
        object.addProperty("denotions", service.denotions);
        object.addProperty("category", category);
        Intent intent = screen(FORM);
        // The payload travels as a JSON string under INTENT_FORM_PREV_RES.
        intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(object));
        drawer.closeDrawer(GravityCompat.START);
        startActivity(intent);
    }

    private void checkUpdates() {
        AppRepo.checkUpdates(this).subscribe(new DisposableSingleObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject res) {
                Intent intent = new Intent(LandingActivity.this, AppUpdateActivity.class);
                // Both keys are read without presence checks, so the update response must carry
                // isForced and updateFeatures.
                intent.putExtra("INTENT_IS_FORCED", res.get("isForced").getAsBoolean());
                intent.putExtra("INTENT_FEATURES", res.get("updateFeatures").getAsString());
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                // An UnNeededException shows the up-to-date text; any other error shows its own
                // message.
                Toast.makeText(LandingActivity.this, e instanceof UnNeededException
                        ? getString(R.string.app_up_to_date) : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openWeb(String url) {
        Intent intent = screen(WEB);
        intent.putExtra("TOOLBAR_VISIBLE", true);
        intent.putExtra("EXTRA_URL", url);
        drawer.closeDrawer(GravityCompat.START);
        startActivity(intent);
    }

    private void openNotifications() {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    private void openQrScan() {
        Intent intent = screen(QR_SCAN);
        // The QR_TUNNEL extra tells the scanner it was opened from the dashboard.
        intent.putExtra("QR_TUNNEL", "QR_TUNNEL_DASH");
        drawer.closeDrawer(GravityCompat.START);
        startActivity(intent);
    }

    /**
     * A plain explicit intent; callers add extras before starting it.
     */
    private Intent screen(Class<?> activity) {
        return new Intent(this, activity);
    }

    /**
     * The drawer is closed before the activity starts, so it is shut when the user comes back.
     */
    private void open(Class<?> activity) {
        drawer.closeDrawer(GravityCompat.START);
        startActivity(screen(activity));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns to Explore from another page, and only
        // leaves the activity from Explore.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentPage != PAGE_EXPLORE) {
            showPage(PAGE_EXPLORE);
        } else {
            super.onBackPressed();
        }
    }
}
