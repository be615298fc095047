/*
 * Shows the mock match list in a vertical RecyclerView. onCreateView inflates the layout, finds
 * the list, and then attaches a SportRecyclerAdapter in "all" mode.
 */
package com.eltelor.prabhupay.sportsevent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.sportsevent.adapter.SportRecyclerAdapter;
import com.eltelor.prabhupay.sportsevent.mocks.MockData;

/**
 * A  fragment to display list of matches.
 */
public class FragmentMatches extends Fragment {
    RecyclerView recyclerView;
    SportRecyclerAdapter adapter;
    public static FragmentMatches newInstance() {
        return new FragmentMatches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_matches, container, false);

        // The view lookup must run first, because initRecyclerComponents dereferences
        // recyclerView.
        initViewComponents(view);
        initRecyclerComponents();
        return view;
    }
    private void initRecyclerComponents() {
        // A fresh mock list is fetched here and handed to the adapter, which keeps it as its
        // backing data.
        adapter = new SportRecyclerAdapter(MockData.getMatches(), getContext(), "all");
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
    private void initViewComponents(View view) {
        recyclerView =  view.findViewById(R.id.sports_recycler_view);
    }
}
