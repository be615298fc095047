/*
 * Presents a page titled "Select An Event" that holds a vertical list. The host context is
 * captured in onAttach and later used for the list's layout manager and for inflating rows, so it
 * is set only once the fragment is attached. An inner adapter type describes event rows, each with
 * a title and a next button.
 */
package com.eltelor.prabhupay.sportsevent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.sportsevent.model.IEvent2;
import com.eltelor.utils.ui.CoordinatedFragment;

import java.util.ArrayList;

public class SubEventSelectorFragment extends CoordinatedFragment {

    /**
     * Set in onAttach, which runs before onCreateView and onViewCreated, so both of those can use
     * it.
     */
    private Context ctx;
    private RecyclerView list;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.items);

        // Vertical and not reversed, so items run from top to bottom.
        list.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public String getTitle() {
        return "Select An Event";
    }

    public class SubEventModel {
        public String name;
    }


    private class EventSelectorRecyclerAdapter extends RecyclerView.Adapter<EventSelectorRecyclerAdapter.EventSelectorViewHolder> {
        public EventSelectorRecyclerAdapter(ArrayList<IEvent2> events) {

        }
        @NonNull
        @Override
        public EventSelectorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the fragment's context and passes the parent with attach false, so the
            // row gets the parent's layout params without being added to it yet.
            return new EventSelectorViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_event2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EventSelectorViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }


        private class EventSelectorViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public Button next;

            /**
             * The title and next button are looked up once per holder rather than on each bind.
             */
            public EventSelectorViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                next = itemView.findViewById(R.id.next);
            }
        }
    }
}
