/*
 * Lists bus search results in a RecyclerView as one card per IBus, or as a single "not found" row
 * once loading has ended with nothing to show. The isBusy flag decides which: while busy, an empty
 * list shows no rows, and after setBusy(false) it shows the empty row. The list given to the
 * constructor is kept and edited in place by updateData and setBusy, so the caller's list changes
 * as well. Tapping a card reports its adapter position to the RVItemClickListener.
 */
package com.eltelor.ticketing.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.eltelor.R;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.ticketing.flight.interfaces.RVItemClickListener;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    private static final int VIEW_TYPE_DATA = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private List<IBus> busList;
    private LayoutInflater layoutInflater;
    private RVItemClickListener itemClickListener;
    private Context context;
    private boolean isBusy;

    public SearchResultAdapter(Context context, List<IBus> busList, RVItemClickListener itemClickListener){
        this.context = context;
        this.busList = busList;
        this.itemClickListener = itemClickListener;
        // Starts busy, so getItemCount returns 0 rather than the empty row until setBusy(false) is
        // called.
        isBusy = true;
        // This inflater is used only for the facility item; the view holders inflate through
        // LayoutInflater.from(context).
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_EMPTY){
            View busView= LayoutInflater.from(context).inflate(R.layout.bus_not_found, parent, false);
            return new EmptyViewHolder(busView);
        }
        else{
            View busView = LayoutInflater.from(context).inflate(R.layout.bus_booking_card, parent, false);
            return new BusViewHolder(busView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        // The empty row has no data to bind.
        if(getItemViewType(position) == VIEW_TYPE_EMPTY)
            return;
        BusViewHolder holder = (BusViewHolder) vh;
        IBus bus = busList.get(position);

        holder.Name.setText(bus.Operator);
        holder.Time.setText(bus.DepartureTime);
        holder.Count.setText(bus.availableSeat);
        holder.Type.setText(bus.BusType);
        holder.Price.setText(String.format("Rs. %s",bus.TicketPrice));
        // Holders are reused, so the panel and button label are reset on every bind. Without this,
        // a recycled card whose facilities were open would show them open for a different bus.
        holder.Services.setVisibility(View.GONE);
        holder.Toggle.setText("View Facility");
        holder.Toggle.setOnClickListener(v -> {
            if (holder.Services.getVisibility() == View.VISIBLE){
                holder.Services.setVisibility(View.GONE);
                holder.Toggle.setText("View Facility");
            }else {
                // The facility layout is rebuilt from this bus's Amenities each time the panel
                // opens.
                generateServicesLayout(holder.ServiceList, bus.Amenities);
                holder.Services.setVisibility(View.VISIBLE);
                holder.Toggle.setText("Hide Facility");
            }
        });

        // The position is captured at bind time and passed with a null second argument.
        holder.Card.setOnClickListener(v -> itemClickListener.onClick(position, null));
    }

    private void generateServicesLayout(FlexboxLayout flexboxLayout, String amenities){
        // Clearing first keeps repeated opens from stacking items. The whole amenities string goes
        // into one item rather than one item per service.
        flexboxLayout.removeAllViews();
        View childView = layoutInflater.inflate(R.layout.bus_service_item, null);
        TextView tv = childView.findViewById(R.id.service_title);
        tv.setText(amenities);
        flexboxLayout.addView(childView);
    }

    @Override
    public int getItemCount() {
        // For example, with an empty list and not busy the count is 1, with an empty list while
        // busy it is 0, and with three buses it is 3.
        if (busList.size() == 0 && !isBusy)
            return 1;
        return busList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (busList.size() == 0 && !isBusy)
            return VIEW_TYPE_EMPTY;
        return VIEW_TYPE_DATA;
    }

    /**
     * Entering busy empties the list. Leaving busy refreshes the list, so the empty-state row
     * appears when there are no results.
     */
    public void setBusy(boolean busy){
        isBusy = busy;
        if (busy){
            // Passing busList to updateData works only because it was just emptied: updateData
            // clears the same object, adds nothing back and then notifies.
            busList.clear();
            updateData(busList);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Copies newList's elements into the held list. If newList is the held list itself, the clear
     * empties it first and the result is empty.
     */
    public void updateData(List<IBus> newList){
        busList.clear();
        busList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * A shared base type lets onCreateViewHolder return either the card holder or the empty
     * holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class BusViewHolder extends ViewHolder {
        TextView Name, Type, Count, Time, Price;
        Button Toggle;
        LinearLayout Card, Services;
        FlexboxLayout ServiceList;

        public BusViewHolder(View itemView){
            super(itemView);
            Card = itemView.findViewById(R.id.bus_book_card);
            Name = itemView.findViewById(R.id.bus_name);
            Type = itemView.findViewById(R.id.bus_type);
            Count = itemView.findViewById(R.id.bus_seat_count);
            Time = itemView.findViewById(R.id.bus_time);
            Price = itemView.findViewById(R.id.bus_cost);
            Toggle = itemView.findViewById(R.id.toggle_facility);
            Services = itemView.findViewById(R.id.services);
            ServiceList = itemView.findViewById(R.id.service_list);
        }
    }

    public class EmptyViewHolder extends ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds one service_title row per string in the list it was given, keeping a reference to that
     * list rather than a copy.
     */
    private class ServiceRecyclerAdapter extends RecyclerView.Adapter<ServiceRecyclerAdapter.ViewHolder>{
        List<String> serviceList;
        public ServiceRecyclerAdapter(List<String> services){ serviceList = services; }

        @Override
        public ServiceRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View serviceView = LayoutInflater.from(context).inflate(R.layout.bus_service_item, parent, false);
            return new ViewHolder(serviceView);
        }

        @Override
        public void onBindViewHolder(ServiceRecyclerAdapter.ViewHolder holder, int position) {
            holder.Name.setText(serviceList.get(position));
        }

        @Override
        public int getItemCount() {
            return serviceList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView Name;
            public ViewHolder(View itemView) {
                super(itemView);
                Name = itemView.findViewById(R.id.service_title);
            }
        }
    }
}
