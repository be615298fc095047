/*
 * Shows the packs for operatorCode "124", with three filter labels (all, data, voice) that sit
 * behind a floating button. onViewCreated finds the views, builds the adapter and loads the "all"
 * list. Each label click calls getPacks, which clears the shared dataPackArrayList, restyles the
 * labels, closes the label menu and starts a ProductsRepo request whose reply refills that list.
 * The floating button opens and closes the label menu through openSubFab and closeSubFab, which
 * keep fabExpanded in step, and scrolling hides or shows the button and, when fabExpanded is set,
 * the menu. Picking a pack writes it into the parent DatapackActivity and moves that activity on
 * with transactTo(1).
 */
package com.eltelor.prabhupay.datapack.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.datapack.DatapackActivity;
import com.eltelor.prabhupay.datapack.adapter.DataPackRecyclerAdapter;
import com.eltelor.prabhupay.datapack.model.DataPack;
import com.eltelor.utils.JsonUtils;

import io.reactivex.observers.DisposableObserver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragmentTabsVoicePack extends Fragment {
    public String TAG = "FragmentTabsVoicePack";

    private RecyclerView recyclerView;
    /**
     * Backing list passed to the adapter when it is built; the code only changes this same list in
     * place and then notifies the adapter, never assigning a new list to the field.
     */
    private ArrayList<DataPack> dataPackArrayList;
    private DataPackRecyclerAdapter adapter;
    private DatapackActivity parentActivity;
    ProgressBar progressBar;
    TextView all, data, voice;
    FloatingActionButton search;
    LinearLayout allData;
    CardView allTextFab;
    /**
     * True while the label menu is open; only openSubFab and closeSubFab change it, and the button
     * click and the scroll listener read it to decide whether to open the menu or to animate it in
     * or out.
     */
    boolean fabExpanded = false;
    private TextView noPackageView;
    /**
     * Subscription for the request in flight, kept so that a newer getPacks call or onDestroyView
     * can dispose it.
     */
    private DisposableObserver<JsonObject> packsObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_voicepack, container, false);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler);
        // The host must be a DatapackActivity or this cast throws ClassCastException; the pack
        // click writes that activity's fields.
        parentActivity = ((DatapackActivity) getActivity());

        progressBar = view.findViewById(R.id.progress_bar);
        allTextFab =view.findViewById(R.id.lALLText);
        allData =view.findViewById(R.id.allDatas);
        search = view.findViewById(R.id.search);
        data = view.findViewById(R.id.ldata);
        voice = view.findViewById(R.id.lvoice);
        all = view.findViewById(R.id.lall);
        all.setTextColor(getResources().getColor(R.color.activetext));
        // Runs only after search, allData and allTextFab are found above, because closeSubFab uses
        // all three; the fragment starts with the menu hidden and fabExpanded false.
        closeSubFab();
        all.setTextSize(15);
        search.setOnClickListener(v -> {
            if (fabExpanded) {
                closeSubFab();
            } else {
                openSubFab();
            }
        });
        noPackageView = view.findViewById(R.id.no_package_available_voice);
        dataPackArrayList = new ArrayList<>();

        // On a pack click the host receives operator "NTC" and the chosen pack, then transactTo(1)
        // moves it on; the pack button is made clickable and enabled again afterwards so it is
        // usable again.
        adapter = new DataPackRecyclerAdapter(getContext(), dataPackArrayList, (selectedPack,packBtn) -> {
            parentActivity.selectedOperator = "NTC";
            parentActivity.selectedDataPack = selectedPack;
            parentActivity.transactTo(1);
            packBtn.setClickable(true);
            packBtn.setEnabled(true);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Loads the unfiltered list at start; this runs closeSubFab a second time and marks the
        // "all" label as active.
        getPacks("all");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative dy is a scroll toward the top of the list, which brings the button
                // back, and a positive dy hides it. fabExpanded is left unchanged, so an open menu
                // is hidden along with the button and comes back with it.
                if (dy < 0) {
                    if (!search.isShown()) {
                        search.show();
                        if (fabExpanded) {
                            // Scales the width from 0 to full around a pivot at 90% of the view's
                            // width and half its height, so the label card grows out mostly
                            // leftward from near its right edge.
                            ScaleAnimation myAnim = new ScaleAnimation(
                                    0, 1f, 1f, 1f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            myAnim.setDuration(300);
                            allTextFab.setAnimation(myAnim);
                            allTextFab.setVisibility(View.VISIBLE);
                            AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
                            animation1.setInterpolator(new AccelerateInterpolator());
                            animation1.setDuration(2000);
                            allData.setAnimation(animation1);
                            allData.setVisibility(View.VISIBLE);
                        }

                    }
                } else if (dy > 0) {
                    if (search.isShown()) {
                        search.hide();
                        if (fabExpanded) {
                            AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
                            animation1.setInterpolator(new AccelerateInterpolator());
                            animation1.setDuration(100);
                            allData.setAnimation(animation1);
                            // INVISIBLE keeps the labels' space in the layout, while the card
                            // below uses GONE.
                            allData.setVisibility(View.INVISIBLE);
                            ScaleAnimation myAnim = new ScaleAnimation(
                                    1f, 0f, 1f, 1f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            myAnim.setDuration(300);
                            allTextFab.setAnimation(myAnim);
                            allTextFab.setVisibility(View.GONE);
                        }

                    }
                }


            }
        });

        all.setOnClickListener(v -> {
            getPacks("all");

        });
        data.setOnClickListener(v -> {
            getPacks("data");

        });
        voice.setOnClickListener(v -> {
            getPacks("voice");

        });

    }

    /**
     * Hides the label menu by fading the labels and shrinking the card horizontally, switches the
     * button icon to the filter icon and clears fabExpanded; the button is hidden first and shown
     * again last, around the icon change.
     */
    public void closeSubFab() {

        search.hide();
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(100);
        allData.setAnimation(animation);
        allData.setVisibility(View.INVISIBLE);
        ScaleAnimation myAnim = new ScaleAnimation(
                1f, 0f, 1f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        myAnim.setDuration(700);
        allTextFab.setAnimation(myAnim);
        allTextFab.setVisibility(View.INVISIBLE);
        search.setImageResource(R.drawable.ic_filter);
        fabExpanded = false;
        search.show();
    }

    /**
     * Reverse of closeSubFab: grows the card over 700 ms, fades the labels in over two seconds,
     * shows the close icon and sets fabExpanded.
     */
    public void openSubFab() {
        search.hide();
        ScaleAnimation myAnim = new ScaleAnimation(
                0, 1f, 1f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        myAnim.setDuration(700);
        allTextFab.setAnimation(myAnim);
        allTextFab.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(2000);
        allData.setAnimation(animation);
        allData.setVisibility(View.VISIBLE);
        search.setImageResource(R.drawable.ic_close_white);
        fabExpanded = true;
        search.show();
    }

    /**
     * Every tab change asks for the whole list again for operatorCode "124" and filters the reply.
     * The backing list is cleared and the adapter notified now; the reply refills it.
     */
    private void getPacks(String text) {
        dataPackArrayList.clear();
        adapter.notifyDataSetChanged();
        closeSubFab();
        // Marks "all" as inactive before the branch; when text is none of the three labels, this
        // is the only styling change and no label shows as active.
        all.setTextColor(getResources().getColor(R.color.unactive));

        // matches is a full regex match, so each plain literal here needs the whole string to
        // equal the label; every caller passes a lowercase label.
        if (text.matches("all")) {
            all.setTextColor(getResources().getColor(R.color.activetext));
            voice.setTextColor(getResources().getColor(R.color.unactive));
            data.setTextColor(getResources().getColor(R.color.unactive));

            all.setTextSize(15);
            voice.setTextSize(13);
            data.setTextSize(13);

        } else if (text.matches("voice")) {
            all.setTextColor(getResources().getColor(R.color.unactive));
            voice.setTextColor(getResources().getColor(R.color.activetext));
            data.setTextColor(getResources().getColor(R.color.unactive));

            all.setTextSize(13);
            voice.setTextSize(15);
            data.setTextSize(13);
        } else if (text.matches("data")) {
            all.setTextColor(getResources().getColor(R.color.unactive));
            voice.setTextColor(getResources().getColor(R.color.unactive));
            data.setTextColor(getResources().getColor(R.color.activetext));

            all.setTextSize(13);
            voice.setTextSize(13);
            data.setTextSize(15);
        }

        progressBar.setVisibility(View.VISIBLE);
        JsonObject body = new JsonObject();
        body.addProperty("operatorCode", "124");





        // Disposing the earlier subscription stops its onNext from running, so a slow reply for an
        // earlier tab cannot overwrite the list of a tab chosen later.
        if (packsObserver != null) {
            packsObserver.dispose();
        }
        packsObserver = ProductsRepo.GetProductPackage(getContext(), body).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                // The reply's "plans" array is parsed into DataPack objects, and filtering happens
                // here on the client, because the request body is the same for every tab.
                JsonArray array = jsonObject.getAsJsonArray("plans");
                Type type = new TypeToken<ArrayList<DataPack>>() {
                }.getType();
                ArrayList<DataPack> packs = new ArrayList<>();
                packs = (ArrayList<DataPack>) JsonUtils.gson.fromJson(array, type);
                // For "all", the parsed list replaces the contents; an empty reply hides the list
                // and shows the no-package view.
                if (text.toLowerCase().matches("all")) {
                    if (packs.size() > 0) {
                        dataPackArrayList.clear();
                        dataPackArrayList.addAll(packs);
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        noPackageView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noPackageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (packs.size() > 0) {
                        dataPackArrayList.clear();
                        List<DataPack> pack = new ArrayList<>();
                        pack.addAll(packs);
                        for (int i = 0; i < pack.size(); i++) {
                            // A pack is kept when its lowercased category fully matches text; for
                            // example, category "Voice" is kept for "voice", but "Voice Pack" is
                            // not.
                            if (pack.get(i).getCategory().toLowerCase().matches(text)) {
                                dataPackArrayList.add(pack.get(i));
                            }

                        }
                        // The list was cleared just above, so if no category matched it stays
                        // empty and the no-package view is shown instead.
                        if (dataPackArrayList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            noPackageView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noPackageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noPackageView.setVisibility(View.VISIBLE);
                    }


                }

            }

            @Override
            public void onError(Throwable e) {
                // On failure, the list stays as this call cleared it and the empty view is shown;
                // there is no retry.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noPackageView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    public void onDestroyView() {
        // Disposing here keeps a late reply from touching views of the destroyed view hierarchy.
        if (packsObserver != null) {
            packsObserver.dispose();
        }
        super.onDestroyView();
    }
}
