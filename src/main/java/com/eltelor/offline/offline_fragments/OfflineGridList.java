/*
 * Shows the products of one offline category in a two-column grid. The category name arrives in
 * the fragment arguments under Intent.EXTRA_INTENT, and onCreateView picks the matching init
 * method for it. Each init method builds a fixed list of OfflineProduct entries, tags every entry
 * with the same category, and hands the list to initGridView. initGridView attaches an
 * OfflineRecyclerAdapter and a GridLayoutManager, after which a tap on a card opens the request
 * form.
 */
package com.eltelor.offline.offline_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.offline.adapter.OfflineRecyclerAdapter;
import com.eltelor.offline.model.OfflineProduct;

import java.util.ArrayList;

/**
 * This is for showing  internet,rc pin and television list in two column grid layout of whole offline module.
 */
public class OfflineGridList extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Set in onCreateView before any init method runs, because each product built there copies
     * this value.
     */
    private String category;
    public static final String TAG = "OfflineGridList";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offline_product_view, container, false);
        // A missing argument gives null, and switching on a null string throws
        // NullPointerException, so callers must always supply the category.
        category = getArguments().getString(Intent.EXTRA_INTENT);
        recyclerView = view.findViewById(R.id.offlinerecycler);
        // Only "RC Pin", "Internet" and "Television" match; any other value leaves the
        // RecyclerView with no adapter, so the grid stays empty.
        switch (category) {
            case "RC Pin": {
                initRcPin();
                break;
            }
            case "Internet": {
                initInternet();
                break;
            }
            case "Television": {
                initTelevision();
                break;
            }
        }
        return view;
    }

    /**
     * for showing nt,utl,smart,dishhome,broadlink in rc pin form
     */
    private void initRcPin() {
        ArrayList<OfflineProduct> offlineProducts = new ArrayList<>();
        // Each entry passes a name, a drawable id, a code string and the category; the code string
        // for the tapped card becomes part of the intent the adapter builds.
        offlineProducts.add(new OfflineProduct("NT Recharge Pin", R.drawable.img_nt, "5", category));
        offlineProducts.add(new OfflineProduct("UTL Recharge Pin", R.drawable.img_utl, "7", category));
        offlineProducts.add(new OfflineProduct("Smart Recharge Pin", R.drawable.img_smart, "8", category));
        offlineProducts.add(new OfflineProduct("Dish home Recharge Pin", R.drawable.img_dishhome, "11", category));
        offlineProducts.add(new OfflineProduct("Broadlink Recharge Pin", R.drawable.img_broadlink, "12",category));
        initGridView(offlineProducts);
    }

    /**
     * For showing subisu,nt adsl,nt wimax and nt ftth in internet form
     */
    private void initInternet() {
        ArrayList<OfflineProduct> offlineProducts = new ArrayList<>();
        offlineProducts.add(new OfflineProduct("Nepal Telecom ADSL", R.drawable.img_adsl, "16",category));
        offlineProducts.add(new OfflineProduct("NT WiMax Internet", R.drawable.img_imax, "44",category));
        offlineProducts.add(new OfflineProduct("NT FTTH Internet", R.drawable.img_fiber, "45",category));
        offlineProducts.add(new OfflineProduct("Subisu Internet", R.drawable.img_subisu, "22",category));
        initGridView(offlineProducts);
    }

    /**
     * for showing prabhu,simtv,dishhome and subisu in television form
     */
    private void initTelevision() {
        ArrayList<OfflineProduct> offlineProducts = new ArrayList<>();
        // This entry reuses the same code string as the Subisu entry in the internet list, so both
        // cards send the same code with a different category.
        offlineProducts.add(new OfflineProduct("Subisu Cable TV", R.drawable.img_subisu, "22",category));
        offlineProducts.add(new OfflineProduct("Prabhu Tv Topup", R.drawable.img_prabhutv, "47",category));
        offlineProducts.add(new OfflineProduct("Dishhome Topup", R.drawable.img_dishhome, "19",category));
        offlineProducts.add(new OfflineProduct("Sim TV", R.drawable.img_simtv, "33",category));
        initGridView(offlineProducts);
    }

    /**
     * Shows the given products in a two column grid.
     */
    private void initGridView(ArrayList<OfflineProduct> offlineProducts) {
        // requireContext throws if the fragment is not attached, which cannot happen here because
        // this runs from onCreateView.
        OfflineRecyclerAdapter offlineRecyclerAdapter = new OfflineRecyclerAdapter(offlineProducts, requireContext());
        recyclerView.setAdapter(offlineRecyclerAdapter);
        // The span count of 2 sets the column count; with five RC Pin items the last row holds one
        // card.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
    }
}
