/*
 * Shows a bottom sheet with a three-column grid of product services for the category passed under
 * INTENT_CATEGORY in the fragment arguments. "Events" loads events through a by-name repo call and
 * keeps only subscription events, "Hospital" loads a list from HospitalRepo, and any other
 * category asks the activity-scoped view model. Each source builds a fresh
 * ProductServicesListAdapter that shares one click listener. A tap serialises a JSON object into
 * the INTENT_FORM_PREV_RES extra and opens HospitalHomeActivity for Hospital or FormActivity
 * otherwise. Event parsing fills selectedEvent, which the click listener later searches by title
 * to recover the full event JSON.
 */
package com.eltelor.products;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.more.MoreActivity;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.prabhupay.hospital.HospitalHomeActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProductServicesBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = ProductServicesActivity.class.getSimpleName();
    public static final String INTENT_CATEGORY = "INTENT_CATEGORY";
    private ProductServicesListAdapter adapter;
    /**
     * Set from the arguments in onCreateDialog and read again by the click listener to choose
     * which screen to open.
     */
    String category = null;
    RecyclerView services;
    /**
     * Raw JSON of each subscription event, added in the same order as the grid items; the click
     * listener matches entries by title.
     */
    JsonArray selectedEvent = new JsonArray();
    BottomSheetBehavior behavior;
    /**
     * Scratch field shared by the event-parsing loop and the click loop; each loop overwrites it
     * on every element.
     */
    JsonObject object;
    private ProductServicesViewModel productServicesViewModel;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Disposes pending repo subscriptions so their callbacks do not set adapters on views
        // after the fragment is gone.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.fragment_product_services_bottom_sheet, null);
        dialog.setContentView(view);
        view.setBackgroundColor(Color.TRANSPARENT);
        // The content view's parent is the sheet container, which only exists once setContentView
        // has run, so this must follow it.
        behavior = BottomSheetBehavior.from((View) view.getParent());


        services = view.findViewById(R.id.services);

        // Callers must supply the category, because the branch below calls equals on it directly.
        category = getArguments().getString(INTENT_CATEGORY);

        // The layout manager is attached before any source can deliver an adapter.
        initView();
        if (category.equals("Events")) {
            getEventsList();
        } else if(category.equals("Hospital")){
            getHospitalList();
        } else {
            initServices();

        }
        // Opens the sheet fully expanded so the whole grid shows without dragging.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    private void initView() {
        Bundle extras = getArguments();
        // With three columns, seven items lay out as rows of 3, 3 and 1.
        services.setLayoutManager(new GridLayoutManager(getActivity(), 3));


    }


    private void initServices() {
        // The view model is scoped to the host activity, so the service list is shared with that
        // activity. The observer follows this sheet's lifecycle.
        productServicesViewModel = ViewModelProviders.of(getActivity()).get(ProductServicesViewModel.class);

        productServicesViewModel.getServices().observe(this, productServices -> {

            // Utility skips the grid: it opens MoreActivity with the first item's reward, icon and
            // operator code, then closes the sheet. get(0) relies on the view model publishing
            // only non-empty lists.
            if (category.equals("Utility")){
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                intent.putExtra("cashBack",productServices.get(0).reward);
                intent.putExtra("image",productServices.get(0).icon);
                intent.putExtra( "op_code",productServices.get(0).operatorCode);
                startActivity(intent);
                dismiss();
            }else {
                adapter = new ProductServicesListAdapter(getActivity(), productServices, productItemClickListener);
                services.setAdapter(adapter);
            }

        });
        Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("Extra data was not provided");
        }

        category = args.getString(INTENT_CATEGORY);

        // The result arrives asynchronously through the LiveData observed above, not as a return
        // value.
        productServicesViewModel.requestServices(getActivity(), category);
    }

    private void getEventsList() {


        // The repo method is resolved by name through Reflect, so the cast to
        // Observable<JsonObject> is unchecked.
        Observable<JsonObject> eventsRepo = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetEvents", getContext());
        disposables.add(eventsRepo.subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject res) {
                // Every emission replaces the adapter, so the grid shows only the latest response.
                List<IProductServicee> iProductServicees = toIProductServiceFromEvent(res);
                adapter = new ProductServicesListAdapter(getActivity(), iProductServicees, productItemClickListener);
                services.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, so the grid stays empty.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        }));
    }
    private void getHospitalList() {
        Observable<JsonArray> hospitalOrg = HospitalRepo.getMediflowList(getActivity());

        disposables.add(hospitalOrg.subscribeWith(new DisposableObserver<JsonArray>() {
            List<IProductServicee> productServiceeList;
            @Override
            public void onNext(@NonNull JsonArray jsonArray) {
                // HospitalRepo turns the raw array into the item model the adapter expects.
                productServiceeList = HospitalRepo.convertToIProductService(jsonArray);
                adapter = new ProductServicesListAdapter(getActivity(), productServiceeList, productItemClickListener);
                services.setAdapter(adapter);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Reads the "data" array and turns each event whose eventType is "subscription" into an item
     * carrying its title and banner; events of other types are dropped.
     */
    private List<IProductServicee> toIProductServiceFromEvent(JsonObject eventsResponse) {
        HashSet<String> eventTypes = new HashSet<>();
        List<IProductServicee> iProductServicees = new ArrayList<>();
        IProductServicee iProductServicee = new IProductServicee();
        JsonArray data = eventsResponse.getAsJsonArray("data");

        for (JsonElement event : data) {

            object = event.getAsJsonObject();
           // toString on a JSON string keeps its quotes, so every double quote is removed: the raw
           // value "\"Subscription\"" becomes Subscription. Quotes inside the value are removed
           // too.
           String eventType= object.get("eventType").toString().replace("\"", "");
            eventTypes.add(eventType);
            // Comparison is case-insensitive, so "SUBSCRIPTION" also matches.
            if( eventType.toLowerCase().equals("subscription")) {
                IProductServicee iSer = new IProductServicee();
                iSer.name = object.get("title").toString().replace("\"", "");
                iSer.icon = object.get("eventBanner").toString().replace("\"", "");
                // An empty reward makes the adapter show no cashback label.
                iSer.reward = "";

                selectedEvent.add(object);
                iProductServicees.add(iSer);
            }

        }

        return iProductServicees;
    }



    private ProductServicesListAdapter.ProductItemClickListener productItemClickListener = new ProductServicesListAdapter.ProductItemClickListener() {
        @Override
        public void onClick(IProductServicee iProductServicee) {

            Intent intent = new Intent(getActivity(), FormActivity.class);

            JsonObject selectedEventsObject = new JsonObject();

            // Searches the stored events for one whose title equals the tapped name. If several
            // share a title, the last match wins. addProperty overwrites existing keys and edits
            // the stored object in place.
            if (category.equals("Events")) {
                for (JsonElement event : selectedEvent) {

                    object = event.getAsJsonObject();
                    String title = object.get("title").toString().replace("\"", "");
                    if (iProductServicee.name.equals(title)) {
                        selectedEventsObject = object;
                        selectedEventsObject.addProperty("category", "Newspaper");
                        selectedEventsObject.addProperty("operatorCode", "123");
                        selectedEventsObject.addProperty("name","Event");
                    }
                }
            }
           else if(category.equals("Hospital")){
                // Hospital items go to their own screen and return early, so FormActivity is never
                // started for them.
                Intent hospitalIntent = new Intent(getActivity(), HospitalHomeActivity.class);
                selectedEventsObject.addProperty("reward", iProductServicee.reward);
                selectedEventsObject.addProperty("icon", iProductServicee.icon);
                selectedEventsObject.addProperty("name", iProductServicee.name);
                selectedEventsObject.addProperty("operatorCode", iProductServicee.operatorCode);
                selectedEventsObject.addProperty("instructions", iProductServicee.instructions);
                selectedEventsObject.addProperty("denotions", iProductServicee.denotions);
                selectedEventsObject.addProperty("category", category);
                hospitalIntent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(selectedEventsObject));
                startActivity(hospitalIntent);
                return;
            }
            else {
                // Other categories forward the tapped item's fields plus the category.
                selectedEventsObject.addProperty("reward", iProductServicee.reward);
                selectedEventsObject.addProperty("icon", iProductServicee.icon);
                selectedEventsObject.addProperty("name", iProductServicee.name);
                selectedEventsObject.addProperty("operatorCode", iProductServicee.operatorCode);
                selectedEventsObject.addProperty("instructions", iProductServicee.instructions);
                selectedEventsObject.addProperty("denotions", iProductServicee.denotions);
                selectedEventsObject.addProperty("category", category);
            }

            intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(selectedEventsObject));
            // Started through the host activity; the sheet is not dismissed here.
            getActivity().startActivity(intent);
        }

    };


}
