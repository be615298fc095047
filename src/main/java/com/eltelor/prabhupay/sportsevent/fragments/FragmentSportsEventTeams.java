/*
 * Shows the teams tab as a static layout with no data binding, and getTitle gives its label,
 * "Teams".
 */
package com.eltelor.prabhupay.sportsevent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltelor.prabhupay.R;
import com.eltelor.utils.ui.CoordinatedFragment;

public class FragmentSportsEventTeams extends CoordinatedFragment {
    public static  FragmentSportsEventTeams newInstance(){
        return  new FragmentSportsEventTeams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attach lets the fragment framework add the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sports_teams, container, false);
    }

    @Override
    public String getTitle() {
        return "Teams";
    }
}
