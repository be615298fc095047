/*
 * Lists the packages returned for operator code "77" and filters them on the client into "all",
 * "data" or "voice". Three labels, revealed by a filter button, choose the filter. Each choice
 * calls getPacks, which clears the shared list, restyles the labels, closes the filter menu and
 * requests the full plan list. The response is then copied into the list, whole or filtered by
 * category, and either the list or the empty-state view is shown. fabExpanded records whether the
 * labels are open; closeSubFab, openSubFab and the scroll listener read or set it so the labels
 * move together with the button. A buy tap writes the chosen pack and operator onto the host
 * DatapackActivity and calls transactTo(1).
 */
package com.eltelor.prabhupay.datapack.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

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

public class FragmentTabsDatapack extends Fragment {
    private String TAG = "FragmentTabsDataPack";
    private DataPackRecyclerAdapter adapter;
    FloatingActionButton search;
    /**
     * True only while the filter labels are open. The scroll listener reads it to decide whether
     * the labels hide and reappear along with the button.
     */
    boolean fabExpanded = false;
    CardView allTextFab;
    LinearLayout allData;
    TextView data,voice,all;
    private RecyclerView recyclerView;
    private TextView noPackageView;
    private ProgressBar progressBar;
    /**
     * This is the same list instance handed to the adapter. It must only be changed in place,
     * because a new list would not reach the adapter.
     */
    private ArrayList<DataPack> dataPackArrayList;
    private DatapackActivity parentActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity is not a DatapackActivity.
        parentActivity = (DatapackActivity) getActivity();
        return inflater.inflate(R.layout.fragment_tab_datapack, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler);
        noPackageView = view.findViewById(R.id.no_package_available);
        progressBar = view.findViewById(R.id.progress_bar);
        allTextFab=view.findViewById(R.id.lALLText);
        allData=view.findViewById(R.id.allDatas);
        search=view.findViewById(R.id.search);

        data=view.findViewById(R.id.ldata);
        voice=view.findViewById(R.id.lvoice);
        all=view.findViewById(R.id.lall);

        // Runs before the toggle is wired, so the labels start hidden, the button shows the filter
        // icon and fabExpanded is false.
        closeSubFab();
        search.setOnClickListener(view12 -> {
            if (fabExpanded) {
                closeSubFab();
            } else {
                openSubFab();
            }
        });

        // "all" starts highlighted to match the getPacks("all") load further down.
        all.setTextColor(getResources().getColor(R.color.activetext));
        all.setTextSize(15);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        dataPackArrayList = new ArrayList<>();

        parentActivity = (DatapackActivity) getActivity();

        adapter = new DataPackRecyclerAdapter(getContext(), dataPackArrayList, new DataPackRecyclerAdapter.OnClickDataPackListener() {
            @Override
            public void onPackClick(DataPack dataPack, Button buy) {
                // The selection is written onto the activity before transactTo(1), so it is in
                // place for whatever that call triggers. The button is re-enabled at once because
                // the adapter disabled it just before calling here.
                parentActivity.selectedOperator = "NCELL";
                parentActivity.selectedDataPack = dataPack;
                parentActivity.transactTo(1);

                buy.setClickable(true);
                buy.setEnabled(true);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up (dy < 0) brings the button back and scrolling down hides it. The
                // isShown checks make each direction act only once instead of on every scroll
                // event.
                if (dy < 0 && !search.isShown()) {
                    search.show();
                    if (fabExpanded){
                        // Width scales from 0 to full while height stays 1. The pivot is at 90% of
                        // the card's width and half its height, so the card grows outward from
                        // near its right edge.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 1.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, .9f,
                                Animation.RELATIVE_TO_SELF, .5f);
                        scaleAnimation.setDuration(700);
                        allTextFab.setAnimation(scaleAnimation);
                        allTextFab.setVisibility(View.VISIBLE);

                       AlphaAnimation animation1=new AlphaAnimation(0.0f,1.0f);
                        animation1.setInterpolator(new AccelerateInterpolator());
                        // The labels fade in over 2000 ms while the card scales in over 700 ms.
                        animation1.setDuration(2000);
                        allData.setAnimation(animation1);
                        allData.setVisibility(View.VISIBLE);
                    }

                } else if (dy > 0 && search.isShown()) {
                    // Hiding mirrors showing: a quick 100 ms fade of the labels and the card
                    // shrinking back toward the same pivot.
                    search.hide();
                    if (fabExpanded){
                        AlphaAnimation animation1=new AlphaAnimation(1.0f,0.0f);
                        animation1.setDuration(100);
                        animation1.setInterpolator(new AccelerateInterpolator());
                        allData.setAnimation(animation1);
                        allData.setVisibility(View.INVISIBLE);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, .9f,
                                Animation.RELATIVE_TO_SELF, .5f);
                        scaleAnimation.setDuration(700);
                        allTextFab.setAnimation(scaleAnimation);
                        allTextFab.setVisibility(View.GONE);

                    }

                }
            }
        });

        // The first load uses the "all" filter.
        getPacks("all");

        all.setOnClickListener(view1 -> {
            getPacks("all");
        });
        data.setOnClickListener(view1 -> {
            getPacks("data");
        });
        voice.setOnClickListener(view1 -> {
            getPacks("voice");
        });
    }

    /**
     * Fades the labels out, which stay INVISIBLE and keep their space, and shrinks the card to
     * GONE. It swaps the icon to the filter drawable and clears fabExpanded. The button is hidden
     * before the icon swap and shown again at the end.
     */
    public void closeSubFab(){
        search.hide();
        AlphaAnimation animation1=new AlphaAnimation(1.0f,0.0f);
        animation1.setInterpolator(new AccelerateInterpolator());
        animation1.setDuration(100);
        allData.setAnimation(animation1);
        allData.setVisibility(View.INVISIBLE);
        search.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, .9f,
                Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(700);
        allTextFab.setAnimation(scaleAnimation);
        allTextFab.setVisibility(View.GONE);

        fabExpanded = false;
        search.show();


    }

    /**
     * Mirror of closeSubFab: swaps to the close icon, scales the card in, fades the labels in over
     * 2000 ms and sets fabExpanded.
     */
    public void openSubFab() {
        search.hide();
        search.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_white));
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, .9f,
                Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(700);

        allTextFab.setAnimation(scaleAnimation);
        AlphaAnimation animation1=new AlphaAnimation(0.0f,1.0f);
        animation1.setInterpolator(new AccelerateInterpolator());
        animation1.setDuration(2000);
        allData.setAnimation(animation1);


        allData.setVisibility(View.VISIBLE);
        allTextFab.setVisibility(View.VISIBLE);
        fabExpanded = true;
        search.show();


    }
    /**
     * Clearing and notifying first removes the old rows while the request is running. Closing the
     * menu resets fabExpanded after any choice.
     */
    private void getPacks(String text) {

        dataPackArrayList.clear();
        adapter.notifyDataSetChanged();
        closeSubFab();

        all.setTextColor(getResources().getColor(R.color.unactive));
        // These patterns hold no regex metacharacters, so matches acts as an exact comparison
        // here. Any other text leaves "all" greyed by the line above and the other labels as they
        // were.
        if (text.matches("all")){
            all.setTextColor(getResources().getColor(R.color.activetext));
            voice.setTextColor(getResources().getColor(R.color.unactive));
            data.setTextColor(getResources().getColor(R.color.unactive));

            all.setTextSize(15);
            voice.setTextSize(13);
            data.setTextSize(13);
        }
        else if (text.matches("voice")){
            all.setTextColor(getResources().getColor(R.color.unactive));
            voice.setTextColor(getResources().getColor(R.color.activetext));
            data.setTextColor(getResources().getColor(R.color.unactive));

            all.setTextSize(13);
            voice.setTextSize(15);
            data.setTextSize(13);

        }else if (text.matches("data")){
            all.setTextColor(getResources().getColor(R.color.unactive));
            voice.setTextColor(getResources().getColor(R.color.unactive));
            data.setTextColor(getResources().getColor(R.color.activetext));

            all.setTextSize(13);
            voice.setTextSize(13);
            data.setTextSize(15);

        }
        progressBar.setVisibility(View.VISIBLE);
        JsonObject jsonObject = new JsonObject();
        // The request carries only the operator code. Every filter fetches the same full plan list
        // and narrows it below.
        jsonObject.addProperty("operatorCode", "77");
        ProductsRepo.
                GetProductPackage(getContext(), jsonObject).
                subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        progressBar.setVisibility(View.GONE);
                        // Gson turns the "plans" array into DataPack objects through the
                        // TypeToken, which keeps the generic element type.
                        final JsonArray plans = jsonObject.getAsJsonArray("plans");
                        Type dataPackArrayType = new TypeToken<ArrayList<DataPack>>() {
                        }.getType();
                        List<DataPack> dataPackList = new ArrayList<>();
                        dataPackList = JsonUtils.gson.fromJson(plans, dataPackArrayType);
                        // "all" copies every plan. When the response has no plans, the empty-state
                        // view replaces the list.
                        if (text.toLowerCase().matches("all")) {
                            if (dataPackList.size() > 0) {
                                // The list is cleared again here because notify calls were made
                                // before the response arrived.
                                dataPackArrayList.clear();
                                dataPackArrayList.addAll(dataPackList);
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                noPackageView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noPackageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                                if (dataPackList.size() > 0) {
                                    dataPackArrayList.clear();
                                    List<DataPack> dataPackList1=new ArrayList<>();
                                    dataPackList1.addAll(dataPackList);
                                    for (int i = 0; i < dataPackList1.size(); i++) {
                                        DataPack dataPack = dataPackList1.get(i);
                                        // Categories are lower-cased before comparison, so a plan
                                        // with category "Data" passes the "data" filter and one
                                        // with "Voice" does not.
                                        if ((dataPackList1.get(i)).getCategory().toLowerCase().matches(text)) {
                                            dataPackArrayList.add(dataPack);
                                        }
                                    }
                                    // A response with plans but none in the chosen category still
                                    // ends in the empty-state view.
                                    if (dataPackArrayList.size()>0) {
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

                    // On failure the spinner goes away and the empty-state view shows. The list
                    // was already emptied at the start of getPacks, so no stale rows remain.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noPackageView.setVisibility(View.VISIBLE);
                    }

                    // No action is needed on completion, since onNext has already updated the
                    // views.
                    @Override
                    public void onComplete() {

                    }
                });
    }
}
