/*
 * Shows a fixed list of song titles in a vertical list with divider lines. initSongName() refills
 * the list, and SongRecyclerAdapter receives it with the context.
 */
package com.eltelor.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;

import java.util.ArrayList;

public class FragmentSongs extends Fragment {
    private RecyclerView recyclerView;

    /**
     * Titles passed to SongRecyclerAdapter, in the order they are displayed.
     */
    private ArrayList<String> songName = new ArrayList<>();

    public FragmentSongs() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_financial_song, null);
        // Fills the list before the adapter is created from it.
        initSongName();
        recyclerView = view.findViewById(R.id.financial_song_recycler_view);
        SongRecyclerAdapter adapter = new SongRecyclerAdapter(songName, getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds a divider line between rows, oriented to match the vertical layout manager.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return view;
    }

    public void initSongName() {
        // The list is a field that outlives the view, so clearing it keeps titles from doubling
        // when the view is created again.
        songName.clear();
        songName.add("वित्तिय शिक्षा हासिल गरौं");
        songName.add("नोटलाई जतन गरौं");
        songName.add("समृद्दिका लागि बचत");
        songName.add("कर्जा सदुपयोग गरौं");
        songName.add("बिना धितो महिला समूह कर्जा");
        songName.add("\u0935\u093f\u0926\u0947\u0936\u0915\u094b \u0915\u092e\u093e\u0907\u0932\u093e\u0908 \u0906\u0930\u094d\u0925\u093f\u0915 \u092c\u093f\u0915\u093e\u0938\u092e\u093e \u0932\u0917\u093e\u0905\u0948\u093e\u0902");
    }
}
