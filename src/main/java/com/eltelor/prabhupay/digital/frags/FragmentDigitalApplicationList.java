/*
 * Loads two lists of digital applications from DigitalApplicationRepo (GetAllDigitalAudition and
 * GetApplicationForms), parses each response's "data" array into one shared list, and hands that
 * list to the host DigitalApplicationActivity. Both subscriptions start together and may finish in
 * either order, so every callback sets its api flag first and checks both flags before revealing
 * the list or the empty state. When newInstance was given a non-zero id, the fragment looks for
 * the matching application and moves the host to step 1; with id 0 it shows the list, and tapping
 * a row does the same selection.
 */
package com.eltelor.prabhupay.digital.frags;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.DigitalApplicationRepo;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class FragmentDigitalApplicationList extends CoordinatedFragment {
    public String TAG = "FragmentDigitalApplicationList";
    /**
     * Written with the chosen application's name on every selection, whether from a row tap or
     * from selection by id.
     */
    public static String selectedTitleName;
    private RecyclerView recyclerView;
    private DigitalApplicationRecyclerAdapter adapter;
    /**
     * Both calls append to this same list, so its order depends on which response arrives first;
     * the parent activity and the adapter hold this same reference.
     */
    private List<DigitalApplication> digitals = new ArrayList<>();
    private List<DigitalApplication.InputField> inputFields = new ArrayList<>();
    private String name;
    private String eventId;
    private String companyLabel;
    private DigitalApplicationActivity parentActivity;
    private ProgressBar progressBar;
    DebugMode log;
    /**
     * Static and reassigned on each onCreateView; shown only when an error is NOT_HANDLED, both
     * calls have reported, and no application was parsed.
     */
    public static ConstraintLayout noevent_layout;
    public AnimButton noevent;
    private List<DigitalApplication> digitalApplicationListSaver = new ArrayList<>();
    /**
     * Zero means list mode; any other value is the event id to select automatically. Being static,
     * it holds the value from the latest newInstance call for every instance.
     */
    public static int staticEventId;
    public ImageView imageView;
    /**
     * Each flag is set at the start of every callback of its call, including onNext, so true means
     * that call has reported at least once.
     */
    public boolean api1 = false;
    public boolean api2 = false;
    /**
     * Counts id matches in selectApplicationAsSingular; only the first match calls transactTo(1),
     * so completing both calls does not move the host twice.
     */
    public int count = 0;
    public static boolean showOnce;
    /**
     * Holds both subscriptions so onDestroyView can stop their callbacks.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Passes the id through the static field instead of fragment arguments, e.g. newInstance(12)
     * selects event "12", while newInstance(0) shows the list.
     */
    public static FragmentDigitalApplicationList newInstance(int eventId) {
        staticEventId = eventId;
        return new FragmentDigitalApplicationList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_app_list, null, false);
        // The host must be a DigitalApplicationActivity, otherwise this cast throws
        // ClassCastException.
        parentActivity = (DigitalApplicationActivity) getActivity();
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until a completion or error path, or selection by id, hides it.
        progressBar.setVisibility(View.VISIBLE);
        log = new DebugMode();
        noevent_layout = view.findViewById(R.id.no_event);
        noevent = view.findViewById(R.id.no_event_back_btn);
        imageView = view.findViewById(R.id.imageView12);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Glide.with(this).load(R.raw.no_service_raw).into(imageView);
        // The empty-state button returns to LandingActivity and finishes the host, so back does
        // not come back here.
        noevent.setOnClickListener(v -> {
            startActivity(new Intent(parentActivity, LandingActivity.class));
            parentActivity.finish();
        });
        // Kept hidden until both calls have reported, so a half-merged list is not shown.
        recyclerView.setVisibility(View.INVISIBLE);
        // The second call is subscribed first; the callbacks below do not rely on either order.
        manageDigitalAPI2();
        manageDigitalAPI();
    }

    /**
     * Fetches application forms and appends each parsed entry to digitals, then decides between
     * selection by id and list display on completion.
     */
    private void manageDigitalAPI() {

        disposables.add(DigitalApplicationRepo.GetApplicationForms(getContext())
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        api1 = true;

                        log.showLog(TAG, "onNext: " + jsonObject.toString());
                        // Expects a "data" key holding an array; a missing key or a non-array
                        // value throws inside onNext.
                        JsonArray digitalFromData = jsonObject.get("data").getAsJsonArray();
                        for (JsonElement element : digitalFromData) {
                            JsonObject eachDigital = element.getAsJsonObject();

                            try {
                                DigitalApplication digital = JsonUtils.gson.fromJson(eachDigital, new TypeToken<DigitalApplication>() {
                                }.getType());
                                digitals.add(digital);
                            } catch (Exception r) {
                                System.out.println(r.getMessage());
                            }
                        }
                        parentActivity.digitalApplicationsListModel = digitals;
                    }

                    @Override
                    public void onError(Throwable e) {
                        api1 = true;
                        // The handler reports back through actionId; only NOT_HANDLED can reveal
                        // the empty state, and only when the other call has also reported and
                        // nothing was parsed.
                        ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                            @Override
                            public void actionId(int actionId) {
                                if (actionId == ExceptionHandler.NOT_HANDLED) {
                                    if (api1 && api2) {
                                        if (digitals.size() == 0) {
                                            noevent_layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                        // No adapter is set on this path, so in list mode the list shown is the
                        // one from the other call's adapter.
                        if (staticEventId == 0 && api2) {
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {
                        api1 = true;
                        log.showLog(TAG, "onComplete: old api " + staticEventId);
                        // With zero entries nothing is selected and the progress bar is left for
                        // the other call to hide.
                        if (staticEventId != 0) {
                            if(digitals.size() >= 1)
                                selectApplicationAsSingular(staticEventId);
                        } else {
                            // api1 was just set, so this effectively waits for api2; the adapter
                            // is still rebuilt below either way, and the last call to report
                            // installs the full merged list.
                            if (api1 && api2) {
                                recyclerView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                            adapter = new DigitalApplicationRecyclerAdapter(digitals, getContext());
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }));
    }

    /**
     * Same flow as manageDigitalAPI for the audition list, writing into the same digitals list and
     * api2 flag.
     */
    private void manageDigitalAPI2() {
        disposables.add(DigitalApplicationRepo.GetAllDigitalAudition(getContext()).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                api2 = true;
                log.showLog(TAG, "onNext: " + jsonObject.toString());
                JsonArray digitalFromData = jsonObject.get("data").getAsJsonArray();
                for (JsonElement element : digitalFromData) {
                    JsonObject eachDigital = element.getAsJsonObject();

                    try {
                        DigitalApplication digital = JsonUtils.gson.fromJson(eachDigital, new TypeToken<DigitalApplication>() {
                        }.getType());
                        digitals.add(digital);
                    } catch (Exception r) {
                        System.out.println(r.getMessage());
                    }
                }
                parentActivity.digitalApplicationsListModel = digitals;
            }

            @Override
            public void onError(Throwable e) {
                // Set before the handler runs so its callback can see both flags if the other call
                // already reported.
                api2 = true;

                log.showLog(TAG, "new Api onError: " + e.getMessage());
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int actionId) {
                        if (actionId == ExceptionHandler.NOT_HANDLED) {
                            if (api1 && api2) {
                                if (digitals.size() == 0) {
                                    noevent_layout.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    }
                });
                // Unlike the other call's error path, this one also selects by id from whatever the
                // first call has already loaded.
                if (staticEventId != 0) {
                    if (digitals.size() >= 1) {
                        selectApplicationAsSingular(staticEventId);


                    }
                } else {

                    if (api1 && api2) {
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    adapter = new DigitalApplicationRecyclerAdapter(digitals, getContext());
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onComplete() {
                api2 = true;

                log.showLog(TAG, "onComplete: new api " + staticEventId);
                if (staticEventId != 0) {

                    if (digitals.size() >= 1) {
                        selectApplicationAsSingular(staticEventId);


                    }
                } else {

                    if (api1 && api2) {
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    adapter = new DigitalApplicationRecyclerAdapter(digitals, getContext());
                    recyclerView.setAdapter(adapter);
                }
            }
        }));
    }

    /**
     * Compares each entry's eventId with staticEventId as a string, which is the same value every
     * caller passes. For id 7 and entries "3","7": index 0 misses and sets a fresh adapter, index
     * 1 matches, copies its fields to the parent and calls transactTo(1) because count is 0.
     */
    private void selectApplicationAsSingular(int filterId) {
        for (int i = 0; i < digitals.size(); i++) {
            String targetId = Integer.toString(staticEventId);

            DebugMode.log(TAG, "filterId->" + targetId);
            DebugMode.log(TAG, "app id-> " + digitals.get(i).eventId);

            // An entry whose eventId is null throws NullPointerException here.
            if (digitals.get(i).eventId.equals(targetId)) {
                eventId = digitals.get(i).eventId;
                name = digitals.get(i).name;
                parentActivity.selectedApplication.eventId = eventId;
                companyLabel = digitals.get(i).companyLabel;
                selectedTitleName = name;
                // Chained assignment writes the name into the activity's static selectedTitleName
                // and back into name.
                name = DigitalApplicationActivity.selectedTitleName = name;
                parentActivity.selectedApplication.name = name;
                parentActivity.selectedApplication.companyLabel = companyLabel;
                log.showLog(TAG, "selectApplicationAsSingular: " + eventId);
                if (count == 0) {
                    parentActivity.transactTo(1);

                }
                count++;
            } else {
                adapter = new DigitalApplicationRecyclerAdapter(digitals, getContext());
                recyclerView.setAdapter(adapter);
            }
        }
        // Runs even when no entry matched, leaving the list visible for manual choice.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        getTitle();
    }

    @Override
    public void onDestroyView() {
        // clear disposes the subscriptions but keeps the container usable, so a recreated view can
        // add new ones in onViewCreated.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Fixed title for CoordinatedFragment; onResume only calls it.
     */
    @Override
    public String getTitle() {
        return "Digital Form";
    }

    /**
     * Binds each application's logo and name; a row tap stores the same selection fields as
     * selectApplicationAsSingular and moves the host to step 1 without checking count.
     */
    private class DigitalApplicationRecyclerAdapter extends RecyclerView.Adapter<DigitalApplicationRecyclerAdapter.ViewHolder> {
        private List<DigitalApplication> digitalApplicationList = new ArrayList<>();
        private Context context;

        public DigitalApplicationRecyclerAdapter(List<DigitalApplication> digitalApplicationList, Context context) {
            // Keeps the list reference itself, so removals in getItemCount also shrink digitals
            // and the parent's model.
            this.digitalApplicationList = digitalApplicationList;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_display, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Glide.with(context).load(digitalApplicationList.get(holder.getAdapterPosition()).logoImg).into(holder.productImg);
            holder.productName.setText(digitalApplicationList.get(holder.getAdapterPosition()).name);
            // Position is read again at tap time, so a row that has moved still selects the entry
            // it now shows.
            holder.layout.setOnClickListener(v -> {
                eventId = digitalApplicationList.get(holder.getAdapterPosition()).eventId;
                name = digitalApplicationList.get(holder.getAdapterPosition()).name;
                parentActivity.selectedApplication.eventId = eventId;
                companyLabel = digitalApplicationList.get(holder.getAdapterPosition()).companyLabel;
                selectedTitleName = name;
                name = DigitalApplicationActivity.selectedTitleName = name;
                parentActivity.selectedApplication.name = name;
                parentActivity.selectedApplication.companyLabel = companyLabel;
                parentActivity.transactTo(1);
            });
        }

        // Drops the applications with event ids "41" and "56" from the shown list
        @Override
        public int getItemCount() {
            // The i-- re-checks the element that shifted into index i. For ids ["41","56","9"]:
            // "41" is removed, i returns to 0, "56" is removed, and the count is 1.
            for (int i = 0; i < digitalApplicationList.size(); i++) {
                if (digitalApplicationList.get(i).eventId.equals("41") || digitalApplicationList.get(i).eventId.equals("56")) {
                    digitalApplicationList.remove(digitalApplicationList.get(i));
                    i--;
                }
            }
            return digitalApplicationList.size();
        }

        /**
         * Caches the views of item_product_display that the adapter fills and makes clickable.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ConstraintLayout layout;
            private TextView productName, productSpecial;
            private ImageView productImg;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.layout);
                productImg = itemView.findViewById(R.id.product_img);
                productName = itemView.findViewById(R.id.product_name);
                productSpecial = itemView.findViewById(R.id.product_reward);
            }
        }
    }
}
