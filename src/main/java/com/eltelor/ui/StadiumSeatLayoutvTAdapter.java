/*
 * Renders one row of seats as horizontal cells, labelling each seat with the row name and tinting
 * it by the seat's status. The cell count is the fixed maxCols rather than the list size, so a
 * shorter row is padded by cells whose lookup throws and which the catch block in onBindViewHolder
 * blanks. Taps report the seat id and cell position to the SeatClickerListener registered through
 * onSeatClick, which the stadium adapter uses to forward them.
 */
package com.eltelor.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.movies.models.ISeat;

import java.util.List;

public class StadiumSeatLayoutvTAdapter extends RecyclerView.Adapter<StadiumSeatLayoutvTAdapter.StadiumSeatLayoutvTHolder> {
    Context context;
    List<ISeat> seatsLists;
    String rowName;
    int maxCols;
    String TAG = "StadiumSeatLayoutvTAdapter";
   public interface SeatClickerListener{
        void onSeatClick(String seatId, int position);
    }
    /**
     * Must be registered before any cell is tapped, since the click handler calls it without a
     * null check.
     */
    SeatClickerListener onClick;
    public StadiumSeatLayoutvTAdapter(Context context, List<ISeat> seatsLists, String rowName, int maxCols) {
        this.context  = context;
        this.seatsLists = seatsLists;
        this.rowName = rowName;
        this.maxCols = maxCols;

    }
    public void onSeatClick(SeatClickerListener seatClickerListener){
        this.onClick = seatClickerListener;

    }

    @NonNull
    @Override
    public StadiumSeatLayoutvTHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v  = LayoutInflater.from(context).inflate(R.layout.item_seat, null);
        return new StadiumSeatLayoutvTHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StadiumSeatLayoutvTAdapter.StadiumSeatLayoutvTHolder holder, int position) {
        try{
            // With maxCols 12 and 9 seats, positions 9 to 11 throw IndexOutOfBoundsException here
            // and end up as blank cells.
            ISeat seat = seatsLists.get(holder.getAdapterPosition());
            // The seat is captured at bind time, while the position is read again when the cell is
            // tapped.
            holder.itemView.setOnClickListener(view -> {
                onClick.onSeatClick(seat.SeatId , holder.getAdapterPosition());
            });
            setSeatName(holder.seatText, holder.seatName,seat);
            setSeatColor(holder.seatText, seat);
        }catch (Exception e){
            DebugMode.log(TAG, "Catch " + e.getMessage());
            // The reset matters because holders are recycled; without it a padding cell could keep
            // a real seat's label, tint and tap action.
            holder.seatText.setText("");
            holder.seatName.setText("");
            holder.seatText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            holder.itemView.setOnClickListener(null);
        }


    }



    @Override
    public int getItemCount() {
        // Every row reports the same count, so the rows line up column by column.
        return maxCols;
    }

    public class StadiumSeatLayoutvTHolder extends RecyclerView.ViewHolder{
        public LinearLayout seat;
        public TextView seatText;
        public TextView seatName;

        public StadiumSeatLayoutvTHolder(View view) {
            super(view);
            seatText = view.findViewById(R.id.seat_text);
            seat = view.findViewById(R.id.seat);
            seatName = view.findViewById(R.id.seat_name);

        }
    }
    /**
     * Same mapping as the stadium adapter's copy, except that an empty status is also treated as
     * transparent.
     */
    private void setSeatColor(View seat, ISeat iseat) {

        int resColor = android.R.color.transparent;
        if (iseat.Status != null) {
            switch (iseat.Status) {
                case "available":
                case "active":
                    resColor = R.color.seat_available;
                    break;
                case "unavailable":
                    resColor = R.color.seat_unavailable;
                    break;
                case "booked":
                case "reserved":
                    resColor = R.color.seat_booked;
                    break;
                case "selected":
                    resColor = R.color.seat_selected;
                    break;
                case "null":
                case "":

                    resColor = android.R.color.transparent;
                    break;
                case "sold":
                    resColor = R.color.seat_sold_out;
                    break;
                default:
                    resColor = R.color.colorBlack;
                    break;
            }
        }

        seat.setBackground(context.getResources().getDrawable(R.drawable.btn_shape));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seat.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(resColor)));
        }
    }

    /**
     * Unlike the stadium adapter's copy, this one leaves "active" out of the black-text group, so
     * active seats get white labels here.
     */
    private void setSeatName(TextView seatText, TextView seatName,ISeat iseat) {

        if (iseat.SeatId == null || iseat.Status == null) {
            seatText.setText("");
            seatName.setText("");
            return;
        }

        if (iseat.SeatId.equals("null") || iseat.Status.equals("null")) {
            seatText.setText("");
            seatName.setText("");
            return;
        }

        // The label is the row name, and the seat's own name goes into seatName below.
        seatText.setText(rowName);

        int charColor;
        switch (iseat.Status) {
            case "selected":
            case "booked":
            case "reserved":
            case "available":
                charColor = R.color.colorBlack;
                break;
            default:
                charColor = R.color.white;
                break;
        }

        seatText.setTextColor(context.getResources().getColor(charColor));
        seatName.setText(iseat.SeatName);
    }

}
