/*
 * Shows the mock match list with date headers pinned by a StickyHeaderItemDecoration. The fragment
 * keeps the same wrapper list it gives to the SportRecyclerAdapter. The decoration's callbacks
 * therefore decide header positions from exactly the data the adapter shows. The fragment
 * implements those callbacks: finding the header for a row, naming the header layout and filling
 * the header's text.
 */
package com.eltelor.prabhupay.sportsevent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.sportsevent.adapter.SportRecyclerAdapter;
import com.eltelor.prabhupay.sportsevent.mocks.MockData;
import com.eltelor.prabhupay.sportsevent.model.MatchItemWrapper;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.StickyHeaderItemDecoration;

import java.util.ArrayList;

/**
 * A  fragment to display list of matches.
 */
public class FragmentSportsEventMatches extends CoordinatedFragment implements StickyHeaderItemDecoration.StickyHeaderInterface {
    RecyclerView recyclerView;
    SportRecyclerAdapter adapter;
    /**
     * This is the same list instance the adapter displays. isHeader indexes it, so positions here
     * must match adapter positions.
     */
    private ArrayList<MatchItemWrapper> wrappers;

    public static FragmentSportsEventMatches newInstance() {
        return new FragmentSportsEventMatches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_matches, container, false);

        initViewComponents(view);
        initRecyclerComponents();
        return view;
    }

    private void initRecyclerComponents() {
        wrappers = MockData.getMatches();
        adapter = new SportRecyclerAdapter(wrappers, getContext(), "all");
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The decoration is added after wrappers is assigned, since its callbacks on this fragment
        // read that list.
        recyclerView.addItemDecoration(new StickyHeaderItemDecoration(this));
    }

    private void initViewComponents(View view) {
        recyclerView = view.findViewById(R.id.sports_recycler_view);
    }


    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks backward from the item to the nearest header at or above it. For example, with
        // headers at 0 and 4, item 6 checks 6, 5, then 4 and returns 4, while item 3 walks down to
        // 0. If no header is found, the default 0 is returned.
        int headerPosition = 0;
        do {
            if (isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        TextView textView = header.findViewById(R.id.date);
        textView.setText("Hello");
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Type 0 marks a header, the same value the adapter maps to the header layout.
        return wrappers.get(itemPosition).getType() == 0;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.item_date_header;
    }

    @Override
    public String getTitle() {
        return "Matches";
    }
}
