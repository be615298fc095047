/*
 * Shows the event details tab. It inflates a static layout and, once the view exists, looks up the
 * note text view. A JSON object passed through newInstance is stored in a static field, so it is
 * shared by every instance and outlives any single fragment.
 */
package com.eltelor.prabhupay.sportsevent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelor.prabhupay.R;
import com.eltelor.utils.ui.CoordinatedFragment;

import org.json.JSONObject;

public class FragmentSportsEventToday extends CoordinatedFragment {
    private TextView note;
    /**
     * Static, so the last object passed to any instance is the one all instances see; the
     * no-argument constructor leaves it unchanged.
     */
    static JSONObject res;

    public FragmentSportsEventToday()
    {
    }

    public FragmentSportsEventToday(JSONObject obj)
    {
        res=obj;
    }

    public static FragmentSportsEventToday newInstance(JSONObject res) {
        return new FragmentSportsEventToday(res);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sports_today, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup runs here because onViewCreated receives the view that onCreateView has just
        // returned.
        initViews(view);
    }

    private void initViews(View view) {
        note=(TextView)view.findViewById(R.id.d_event_note);
    }


    @Override
    public String getTitle() {
        return "Details";
    }
}
