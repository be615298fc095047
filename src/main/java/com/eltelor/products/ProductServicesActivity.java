/*
 * Shows a three-column grid of service tiles for the category named in the launching intent, and
 * sends each tap to the screen that handles that service. onCreate reads the category, sets up the
 * toolbar and grid, then fills the grid from a matching source: the view model's service list
 * (reshaped for some categories), an events request, a school list request, or health-care
 * services merged with online-store entries. productItemClickListener uses the category and the
 * tile's operator code to either open FormActivity with a JSON payload or start a dedicated
 * activity. Static arrays carry data from the loading code to the click handler, so a tap relies
 * on the matching load having run first.
 */
package com.eltelor.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.more.MoreActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.labtest.LabTestActivity;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.onlinestore.OnlineStoreActivity;
import com.eltelor.prabhupay.share.CapitalMarketActivity;
import com.eltelor.prabhupay.sportsevent.SportsEventActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity that lists the services of one category and routes taps on them.
 */
public class ProductServicesActivity extends AppCompatActivity {
    /**
     * Extras key for the category string; onCreate reads it, and initServices reads it again.
     */
    public static final String INTENT_CATEGORY = "INTENT_CATEGORY";
    public static final String TAG = "ProductServicesActivity";
    /**
     * Category value that onCreate sends to getEventsList2 and the click listener sends to
     * SportsEventActivity; string switches are case-sensitive, so it is handled apart from
     * "Events".
     */
    public static final String CATEGORY_EVENT = "EVENTS";
    /**
     * Static, so it is shared by all instances and points at the grid set by the most recent
     * onCreate.
     */
    public static RecyclerView services;
    /**
     * Filled by the "Capital Market" branch of initServices with every service whose operator code
     * is not 367; passed on when the tile with code 999 is tapped.
     */
    public static JsonArray meroShareArray = new JsonArray();
    public static JsonArray healthCareArray = new JsonArray();
    /**
     * Replaced by the online-store "data" array in getMockHospitalData; the click listener
     * searches it by storeCategory for tiles with code 996.
     */
    public static JsonArray onlineStoreData = new JsonArray();
    /**
     * Panel made visible when the school list request fails.
     */
    public static ConstraintLayout noEvent;

    public ImageView imageView;
    public AnimButton noeventbtnback;
    /**
     * Category from the intent, or an empty string when the intent has no extras.
     */
    String category = "";
    /**
     * Full event objects kept by toIProductServiceFromEvent in list order, so an "Events" tap can
     * recover the whole event from its tile title.
     */
    JsonArray selectedEvent = new JsonArray();
    /**
     * Scratch field that both toIProductServiceFromEvent and the "Events" branch of the click
     * listener overwrite while they loop.
     */
    JsonObject object;
    private ProductServicesListAdapter adapter;
    /**
     * By default it builds a JsonObject payload and opens FormActivity with it. The branches that
     * start some other activity return early, so the shared launch at the end is skipped.
     */
    private final ProductServicesListAdapter.ProductItemClickListener productItemClickListener = servicee -> {
        Intent intent = new Intent(ProductServicesActivity.this, FormActivity.class);
        JsonObject object = new JsonObject();
        switch (category) {
            case "Events":

                // Tiles are matched by their title with the quotes removed. If several events
                // share a title, the last one wins. If none matches, the payload stays an empty
                // object. The matched object is the one stored in selectedEvent, so the added
                // properties also change that stored event.
                for (JsonElement element : selectedEvent) {
                    this.object = element.getAsJsonObject();
                    // toString on a JSON string keeps its quotes, so they are stripped before
                    // comparing; for example the JSON value "Concert" prints as "Concert" wrapped
                    // in quotes and becomes Concert.
                    String title = this.object.get("title").toString().replace("\"", "");
                    if (servicee.name.equals(title)) {
                        object = this.object;
                        object.addProperty("category", "Newspaper");
                        object.addProperty("operatorCode", "123");
                        object.addProperty("name", "Event");
                    }
                }
                break;
            case "EVENTS":

                // Opens the sports event screen and returns, so the FormActivity launch at the end
                // does not run for this category.
                intent = new Intent(ProductServicesActivity.this, SportsEventActivity.class);
                object.addProperty("operatorCode", servicee.operatorCode);
                startActivity(intent);
                return;

            case "Health Care":
                // 998 is the operator code of the Hospital tile that getMockHospitalData appends,
                // and 996 marks the tiles it builds from online-store entries; any other
                // health-care tile opens LabTestActivity. All three paths return before the shared
                // form launch.
                if (servicee.operatorCode.equals("998")) {
                    getHospitalList();
                } else if (servicee.operatorCode.equals("996")) {
                    // Every store entry whose storeCategory equals the tile name starts its own
                    // OnlineStoreActivity, with that entry as JSON.
                    for (JsonElement element : onlineStoreData) {
                        JsonObject object2 = element.getAsJsonObject();
                        if (JsonUtils.safeString(object2.get("storeCategory"), "").equals(servicee.name)) {
                            Intent onlineIntent = new Intent(ProductServicesActivity.this, OnlineStoreActivity.class);
                            onlineIntent.putExtra("category", "health care");
                            onlineIntent.putExtra("onlineStoreData", object2.toString());
                            startActivity(onlineIntent);
                        }
                    }
                } else {
                    Intent healthcareIntent = new Intent(ProductServicesActivity.this, LabTestActivity.class);
                    startActivity(healthcareIntent);
                }
                return;
            default:
                // The null check guards the equals call; tiles without an operator code fall
                // through to the form payload.
                if (servicee.operatorCode != null) {
                    // 999 is the code of the renewal tile that initServices appends for "Capital
                    // Market". The screen it opens gets meroShareArray, which only that branch
                    // fills.
                    if (servicee.operatorCode.equals("999")) {
                        intent = new Intent(ProductServicesActivity.this, CapitalMarketActivity.class);
                        intent.putExtra("array", meroShareArray.toString());
                        intent.putExtra("title", "Demat/ MeroShare Renewal");
                        startActivity(intent);

                        return;
                    }
                }
                // Copies the tile's fields and the current category into the payload that
                // FormActivity reads under INTENT_FORM_PREV_RES.
                object.addProperty("reward", servicee.cashBack);
                object.addProperty("cashbackType", servicee.cashBackType);
                object.addProperty("icon", servicee.icon);
                object.addProperty("name", servicee.name);
                object.addProperty("operatorCode", servicee.operatorCode);
                object.addProperty("instructions", servicee.instructions);
                object.addProperty("denotions", servicee.denotions);
                object.addProperty("category", category);

        }

        // Only the "Events" branch and the default branch reach this point.
        intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(object));
        startActivity(intent);
    };
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_services);
        noEvent = findViewById(R.id.no_event);
        noeventbtnback = findViewById(R.id.no_event_back_btn);
        imageView = findViewById(R.id.imageView12);
        progressBar = findViewById(R.id.progress_bar);
        // Glide loads the raw resource into the image on the no-event panel.
        Glide.with(this).load(R.raw.no_service_raw).into(imageView);
        // The back button on the no-event panel returns to LandingActivity and finishes this
        // screen, so Back does not lead here again.
        noeventbtnback.setOnClickListener(view -> {
            Intent intent = new Intent(ProductServicesActivity.this, LandingActivity.class);
            startActivity(intent);
            finish();
        });

        services = findViewById(R.id.services);
        Bundle extras = getIntent().getExtras();
        category = extras != null ? extras.getString(INTENT_CATEGORY) : "";
        initView();
        switch (category) {
            case CATEGORY_EVENT:
                getEventsList2();
                break;
            case "Events":
                getEventsList();
                break;
            case "Hospital":
                break;
            default:
                initServices();
                break;
        }
    }

    /**
     * Takes the toolbar title from EXTRA_TITLE and sets the three-column grid layout. The grid
     * cannot lay out tiles until a layout manager is set, so this runs before any adapter is
     * attached.
     */
    private void initView() {
        Bundle extras = getIntent().getExtras();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(extras != null ? extras.getString(Intent.EXTRA_TITLE) : "");
        services.setLayoutManager(new GridLayoutManager(this, 3));
    }

    /**
     * The observer is registered before requestServices, so the result reaches it. Each emission
     * is reshaped according to the category and then shown, or forwarded to another screen.
     */
    private void initServices() {
        ProductServicesViewModel model = ViewModelProviders.of(this).get(ProductServicesViewModel.class);
        model.getServices().observe(this, data -> {
            switch (category) {
                // Reads only the first service, so it expects the list to have at least one entry.
                // It hands that service's reward, icon and code to MoreActivity and closes this
                // screen.
                case "Utility":
                    Intent intent = new Intent(ProductServicesActivity.this, MoreActivity.class);
                    String cashback = data.get(0).reward;
                    String image = data.get(0).icon;
                    String op_code = data.get(0).operatorCode;
                    intent.putExtra("cashBack", cashback);
                    intent.putExtra("image", image);
                    intent.putExtra("op_code", op_code);
                    startActivity(intent);
                    finish();
                    break;
                // Services for this category are requested under "Government Payment" (see below),
                // and only those with operator code 178 are kept.
                case "CIT Payment":
                    List<IProductServicee> cit = new ArrayList<>();
                    for (IProductServicee iProductServicee : data) {
                        if (iProductServicee.operatorCode.equals("178")) {
                            cit.add(iProductServicee);
                        }
                    }
                    adapter = new ProductServicesListAdapter(ProductServicesActivity.this, cit, productItemClickListener);
                    services.setAdapter(adapter);
                    break;
                // Tiles with code 367 stay in the grid, the rest go into meroShareArray, and a
                // single renewal tile with code 999 is added for them. For example, codes 367, 401
                // and 402 give a grid of the 367 tile and the renewal tile, with 401 and 402 in
                // meroShareArray.
                case "Capital Market":
                    JsonArray jsonArray = new JsonArray();
                    // Reset on each emission so repeated results do not add duplicates.
                    meroShareArray = new JsonArray();
                    List<IProductServicee> capitalMarketArray = new ArrayList<>();
                    for (IProductServicee iProductServicee : data) {
                        JsonObject object = new JsonObject();
                        object.addProperty("denotions", iProductServicee.denotions);
                        object.addProperty("icon", iProductServicee.icon);
                        object.addProperty("instructions", iProductServicee.instructions);
                        object.addProperty("isActive", iProductServicee.isActive);
                        object.addProperty("name", iProductServicee.name);
                        object.addProperty("operatorCode", iProductServicee.operatorCode);
                        object.addProperty("reward", iProductServicee.reward);
                        if (iProductServicee.operatorCode.equals("367")) {
                            jsonArray.add(object);
                        } else {
                            meroShareArray.add(object);
                        }

                    }
                    JsonObject object = new JsonObject();
                    object.addProperty("denotions", "");
                    object.addProperty("icon", "");
                    object.addProperty("instructions", "");
                    object.addProperty("isActive", true);
                    object.addProperty("name", "Demat/Meroshare Renewal");
                    object.addProperty("operatorCode", "999");
                    object.addProperty("reward", "");
                    jsonArray.add(object);

                    // Each JSON object is turned back into an IProductServicee through Gson, so
                    // the synthetic tile gets the same type as the real services.
                    for (JsonElement jsonElement : jsonArray) {
                        IProductServicee iProductServicee;
                        JsonObject object1 = jsonElement.getAsJsonObject();
                        iProductServicee = JsonUtils.gson.fromJson(object1, new TypeToken<IProductServicee>() {
                        }.getType());
                        capitalMarketArray.add(iProductServicee);
                    }
                    adapter = new ProductServicesListAdapter(ProductServicesActivity.this, capitalMarketArray, productItemClickListener);
                    services.setAdapter(adapter);
                    break;
                // These two categories show the progress bar and load asynchronously; their
                // callbacks hide it again.
                case "School":
                    setBusy(true);
                    getSchoolList();
                    break;
                case "Health Care":
                    setBusy(true);
                    getMockHospitalData(data);
                    break;

                default:
                    adapter = new ProductServicesListAdapter(this, data, productItemClickListener);
                    services.setAdapter(adapter);
            }

        });
        // Turns off multi-touch splitting so two tiles cannot receive taps at the same time.
        services.setMotionEventSplittingEnabled(false);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle stops here with an exception instead of requesting an empty
        // category.
        if (extras == null) throw new RuntimeException("Extra data was not provided");
        category = extras.getString(INTENT_CATEGORY);
        // "CIT Payment" has no service list of its own. It reuses the "Government Payment" list,
        // and the observer filters it.
        if (category != null && category.equals("CIT Payment")) {
            model.requestServices(this, "Government Payment");
        } else model.requestServices(this, category);
    }

    /**
     * Fades the bar in only when it is hidden, so repeated busy calls do not restart the
     * animation; hiding always fades it out.
     */
    public void setBusy(boolean b) {
        if (b) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            progressBar.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the products repository method "GetEvents" through Reflect and casts the result to
     * an Observable of JsonObject. Each emission replaces the adapter with subscription events.
     * Errors are only printed, so the grid stays empty.
     */
    private void getEventsList() {
        Observable<JsonObject> request = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetEvents", getApplicationContext());
        request.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject data) {
                List<IProductServicee> iProductServicee = toIProductServiceFromEvent(data);
                adapter = new ProductServicesListAdapter(ProductServicesActivity.this, iProductServicee, productItemClickListener);
                services.setAdapter(adapter);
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

    private void getEventsList2() {

    }

    /**
     * Fetches the hospital list and, for each emission, opens CapitalMarketActivity with the list
     * as JSON and the title "Hospital". Errors are only printed.
     */
    private void getHospitalList() {
        Observable<JsonArray> jsonArrayObservable = HospitalRepo.getMediflowList(this);

        jsonArrayObservable.subscribe(new DisposableObserver<JsonArray>() {
            @Override
            public void onNext(JsonArray data) {
                Intent intent = new Intent(ProductServicesActivity.this, CapitalMarketActivity.class);
                intent.putExtra("array", data.toString());
                intent.putExtra("title", "Hospital");
                startActivity(intent);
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
     * Converts the services to JSON and appends a Hospital tile with code 998, then requests the
     * online store and adds one tile with code 996 for each healthcare entry. The grid is built in
     * onComplete, or in onError from whatever was collected, so the service tiles still appear
     * when the store request fails.
     */
    private void getMockHospitalData(List<IProductServicee>  data) {
        JsonArray hospitalArray = new JsonArray();
        healthCareArray = new JsonArray();
        List<IProductServicee> capitalMarketArray = new ArrayList<>();
        for (IProductServicee iProductServicee : data) {
            JsonObject object = new JsonObject();
            object.addProperty("denotions", iProductServicee.denotions);
            object.addProperty("icon", iProductServicee.icon);
            object.addProperty("instructions", iProductServicee.instructions);
            object.addProperty("isActive", iProductServicee.isActive);
            object.addProperty("name", iProductServicee.name);
            object.addProperty("operatorCode", iProductServicee.operatorCode);
            object.addProperty("reward", iProductServicee.reward);
            hospitalArray.add(object);
        }
        JsonObject object = new JsonObject();
        object.addProperty("denotions", "");
        object.addProperty("icon", "");
        object.addProperty("instructions", "");
        object.addProperty("isActive", true);
        object.addProperty("name", "Hospital");
        object.addProperty("operatorCode", "998");
        object.addProperty("reward", "");
        hospitalArray.add(object);


        // hospitalArray and capitalMarketArray are locals captured by the observer, so its
        // callbacks add to the same lists the method started.
        MiscRepo.OnlineStore(this).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                onlineStoreData = new JsonArray();
                JsonArray array = jsonObject.getAsJsonArray("data");
                onlineStoreData = array;

                // The placement is compared without regard to case; for example, entries with
                // placements "HealthCare" and "home" give one tile, named by the first entry's
                // storeCategory and using its icon.
                if (array.size() > 0) {
                    for (JsonElement jsonElement : array) {
                        JsonObject object = jsonElement.getAsJsonObject();
                        String placement = JsonUtils.safeString(object.get("placement"), "");
                        if (placement.equalsIgnoreCase("healthcare")) {
                            JsonObject object1 = new JsonObject();
                            object1.addProperty("denotions", "");
                            object1.addProperty("icon", JsonUtils.safeString(object.get("storeCategoryIcon"), ""));
                            object1.addProperty("instructions", "");
                            object1.addProperty("isActive", true);
                            object1.addProperty("name", JsonUtils.safeString(object.get("storeCategory"), ""));
                            object1.addProperty("operatorCode", "996");
                            object1.addProperty("reward", "");
                            hospitalArray.add(object1);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                IProductServicee iProductServicee;

                // Shows the tiles gathered before the failure, which are the converted services
                // plus the Hospital tile.
                for (JsonElement jsonElement : hospitalArray) {
                    JsonObject object1 = jsonElement.getAsJsonObject();
                    iProductServicee = JsonUtils.gson.fromJson(object1, new TypeToken<IProductServicee>() {
                    }.getType());
                    capitalMarketArray.add(iProductServicee);
                }
                setBusy(false);
                adapter = new ProductServicesListAdapter(ProductServicesActivity.this, capitalMarketArray, productItemClickListener);
                services.setAdapter(adapter);

            }

            @Override
            public void onComplete() {
                IProductServicee iProductServicee;
                for (JsonElement jsonElement : hospitalArray) {
                    JsonObject object1 = jsonElement.getAsJsonObject();
                    iProductServicee = JsonUtils.gson.fromJson(object1, new TypeToken<IProductServicee>() {
                    }.getType());
                    capitalMarketArray.add(iProductServicee);
                }
                setBusy(false);
                adapter = new ProductServicesListAdapter(ProductServicesActivity.this, capitalMarketArray, productItemClickListener);
                services.setAdapter(adapter);
            }
        });


    }


    /**
     * Keeps only events whose eventType is "subscription" in any case and turns each into a tile
     * named after its title, with its banner as the icon. Every kept event is also appended to
     * selectedEvent, which this method never clears.
     */
    private List<IProductServicee> toIProductServiceFromEvent(JsonObject data) {
        Set<String> childs = new HashSet<>();
        JsonArray arr = data.getAsJsonArray("data");
        List<IProductServicee> listOfIProductServicee = new ArrayList<>();
        for (JsonElement element : arr) {
            object = element.getAsJsonObject();
            // The quotes that toString adds around a JSON string are stripped before comparing.
            String str = object.get("eventType").toString().replace("\"", "");
            childs.add(str);
            if (str.equalsIgnoreCase("subscription")) {
                IProductServicee iProductServicee = new IProductServicee();
                iProductServicee.name = object.get("title").toString().replace("\"", "");
                iProductServicee.icon = object.get("eventBanner").toString().replace("\"", "");
                iProductServicee.reward = "";
                selectedEvent.add(object);
                listOfIProductServicee.add(iProductServicee);
            }
        }
        return listOfIProductServicee;
    }


    /**
     * Posts the customer id and PIN from UserCore to the school list endpoint. Each school becomes
     * a tile with operator code 206, its name, its image and its id in denotions; a missing id or
     * name becomes "N/A". On failure the progress bar is hidden and the no-event panel is shown.
     */
    private void getSchoolList() {
        List<IProductServicee> schoolService = new ArrayList<>();
        JsonArray schoolListjson = new JsonArray();

        JsonObject fetchSchoolType = new JsonObject();
        fetchSchoolType.addProperty("userIdentity", "");
        fetchSchoolType.addProperty("customerId", UserCore.customerId);
        fetchSchoolType.addProperty("requestFromFlag", 0);
        fetchSchoolType.addProperty("mpinNumber", UserCore.pinNumber);
        fetchSchoolType.addProperty("appVersion", "2.10.3-wallet");
        fetchSchoolType.addProperty("promoCode", "");
        CallRepo.sendPost(getApplicationContext(), "BillPayment/GetEshikshyaSchoolList", fetchSchoolType, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonArray schoolList = response.getAsJsonArray("data");
                // Schools are built in response order, so the grid follows the order of the
                // server's list.
                for (int i = 0; i < schoolList.size(); i++) {
                    JsonObject schoolBill = schoolList.get(i).getAsJsonObject();
                    String schoolId = JsonUtils.safeString(schoolBill.get("schoolId"), "N/A");
                    String schoolName = JsonUtils.safeString(schoolBill.get("schoolName"), "N/A");
                    String schoolImage = JsonUtils.safeString(schoolBill.get("schoolImage"), "");
                    JsonObject schoolobject = new JsonObject();
                    schoolobject.addProperty("name", schoolName);
                    schoolobject.addProperty("operatorCode", "206");
                    schoolobject.addProperty("reward", "");
                    schoolobject.addProperty("instructions", "");
                    schoolobject.addProperty("icon", schoolImage);
                    schoolobject.addProperty("denotions", schoolId);
                    schoolobject.addProperty("isActive", true);
                    schoolListjson.add(schoolobject);
                }
                IProductServicee iProductServicee;
                // The JSON objects go through Gson so each tile has the same shape as the services
                // from the view model.
                for (JsonElement jsonElement : schoolListjson) {
                    JsonObject object1 = jsonElement.getAsJsonObject();
                    iProductServicee = JsonUtils.gson.fromJson(object1, new TypeToken<IProductServicee>() {
                    }.getType());
                    schoolService.add(iProductServicee);
                }
                setBusy(false);
                adapter = new ProductServicesListAdapter(ProductServicesActivity.this, schoolService, productItemClickListener);
                services.setAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable throwable) {
                setBusy(false);
                noEvent.setVisibility(View.VISIBLE);
            }
        });
    }
}
