/*
 * Lays out a bus's seat grid as a RecyclerView list in which every cell uses one layout.
 * getItemViewType sorts each ISeat into an empty cell, available, booked, selected or driver, and
 * onBindViewHolder turns that type into a tint, an icon or a hidden cell. Every cell reports its
 * position to the click listener, and updateData replaces the contents in place.
 */
package com.eltelor.ticketing.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.ticketing.bus.models.ISeat;
import com.eltelor.ticketing.flight.interfaces.RVItemClickListener;

import java.util.List;

class SeatLayoutAdapter extends RecyclerView.Adapter<SeatLayoutAdapter.ViewHolder> {

    /**
     * View-type codes; they only choose how one shared layout is tinted or hidden, not a different
     * layout.
     */
    private static final int SEAT_NULL = 0;
    private static final int SEAT_AVAILABLE = 1;
    private static final int SEAT_NOT_AVAILABLE = 2;
    private static final int SEAT_SELECTED = 3;
    private static final int DRIVER_SEAT = 4;
    List<ISeat> seats;
    Context context;
    RVItemClickListener clickListener;

    public SeatLayoutAdapter(Context context, List<ISeat> seats, RVItemClickListener clickListener) {
        this.seats = seats;
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        ISeat seat = seats.get(position);
        if (seat.isSeat) {
            // A seat with an empty display name is treated as a gap in the grid.
            if (seat.DisplayName.equals("")) {
                return SEAT_NULL;
            }
            else {
                // Status matching is case-sensitive: "available" and "Selected" are recognised,
                // and any other value, including null-free variants such as "Available", counts as
                // booked.
                switch (seat.BookingStatus) {
                    case "available": return SEAT_AVAILABLE;
                    case "Selected":  return SEAT_SELECTED;
                    default:          return SEAT_NOT_AVAILABLE;
                }
            }
        }
        else {
            // Non-seat cells are gaps unless labelled "DR", which marks the driver position.
            if (seat.DisplayName.equals("DR")) {
                return DRIVER_SEAT;
            }
            else {
                return SEAT_NULL;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bus_seat_item, viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // White is used only for cells that fall through to the default case, which are hidden
        // anyway.
        int color = R.color.white;
        switch (viewHolder.getItemViewType()) {
            case SEAT_AVAILABLE: {
                color = R.color.bus_available;
                break;
            }
            case SEAT_NOT_AVAILABLE: {
                color = R.color.bus_booked;
                break;
            }
            case SEAT_SELECTED: {
                color = R.color.bus_selected;
                break;
            }
            case DRIVER_SEAT: {
                color = R.color.colorBlack;
                viewHolder.image.setImageResource(R.drawable.ic_sterring_b);
                break;
            }
            default: {
                // Empty cells are set to GONE instead of being drawn blank.
                viewHolder.layout.setVisibility(View.GONE);
            }
        }

        ISeat seat = seats.get(position);

        viewHolder.name.setText(seat.DisplayName);
        viewHolder.image.setColorFilter(ContextCompat.getColor(context, color));
        // Every cell, hidden ones included, calls back with its position and no view; the listener
        // must check the seat itself.
        viewHolder.layout.setOnClickListener(v -> clickListener.onClick(position, null));
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    public int getIndexOfSeat(ISeat seat) {
        // Uses ISeat's equals; returns -1 if the seat is not in the list.
        return seats.indexOf(seat);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView name;
        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.seat);
            name = itemView.findViewById(R.id.seat_label);
            image = itemView.findViewById(R.id.seat_image);
        }
    }

    public void updateData(List<ISeat> newSeats) {
        // Refills the list passed to the constructor rather than replacing it, so the caller's
        // list changes too.
        seats.clear();
        seats.addAll(newSeats);
        notifyDataSetChanged();
    }
}
