/*
 * Shows one card per seat row. Tapping a card highlights it, counts that row's seats by status and
 * shows those counts in a cancelable dialog, and dismissing the dialog removes the highlight.
 * Highlighting works through the shared row_index: the click and dismiss handlers change it and
 * call notifyDataSetChanged, and each rebind colors its card by comparing its position with
 * row_index. The count fields are also shared adapter state, reset at the start of every tap.
 */
package com.eltelor.ui.seatmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.movies.models.ISeat;
import com.eltelor.ticketing.movies.models.ISeatRow;

import java.util.List;

public class VacantSeatAdapter extends RecyclerView.Adapter<VacantSeatAdapter.VacantSeatHolder> {

    Context context;
    List<ISeatRow> blockList;
    /**
     * -1 means no row is highlighted. It is set on a tap and reset when the dialog is dismissed.
     */
    int row_index = -1;
    /**
     * These counters are shared by all cards and reset at each tap, so they only ever hold the
     * most recently tapped row.
     */
    int availableSeat = 0;
    int bookedSeat = 0;
    int totalSeat = 0;
    int selectedSeat = 0;
    int sold = 0;

    public VacantSeatAdapter(Context context, List<ISeatRow> blockList) {
        this.context = context;
        this.blockList = blockList;
    }


    @NonNull
    @Override
    public VacantSeatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with a null parent means the layout_ attributes on the card's root view are
        // not applied.
        return new VacantSeatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.available_seat_card_view, null));
    }

    @Override
    public void onBindViewHolder(@NonNull VacantSeatHolder holder, int position) {

        // The click listener below works on the row captured here at bind time.
        ISeatRow seatRow = blockList.get(holder.getAdapterPosition());

        holder.blockName.setText(seatRow.RowName);

        holder.cardBackground.setOnClickListener(view -> {
            // Resetting first keeps totals from an earlier tap from being added to this row's
            // counts.
            availableSeat = 0;
            bookedSeat = 0;
            totalSeat = 0;
            selectedSeat = 0;
            sold = 0;

            row_index = holder.getAdapterPosition();
            holder.cardBackground.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            // Rebinding every row lets the check at the end of onBindViewHolder recolor this card
            // and return any other card to the default color.
            notifyDataSetChanged();

            // Each status is lowercased and compared with four names. A seat matching none still
            // counts toward totalSeat, so statuses Active, Sold and Blocked give total 3,
            // available 1, sold 1 and 0 for the others.
            for (ISeat seat :
                    seatRow.Seats) {
                DebugMode.log("VacanetSeatAdapter", seat.Status);

                if (seat.Status.toLowerCase().equals("active")) {
                    availableSeat++;
                }
                if (seat.Status.toLowerCase().equals("sold")) {
                    sold++;
                }
                if (seat.Status.toLowerCase().equals("selected")) {
                    selectedSeat++;
                }
                if (seat.Status.toLowerCase().equals("reserved")) {
                    bookedSeat++;
                }

                totalSeat++;
            }


            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);


            @SuppressLint("InflateParams") View rootView = LayoutInflater.from(context).inflate(R.layout.alert_available_seat, null);


            TextView totalN = rootView.findViewById(R.id.totalNumberofSeatValue);
            TextView availableS = rootView.findViewById(R.id.availableSeatValue);
            TextView soldS = rootView.findViewById(R.id.soldSeatValue);
            TextView bookedS = rootView.findViewById(R.id.bookedSeatValue);
            TextView selectedS = rootView.findViewById(R.id.selectedSeatValue);
            TextView title = rootView.findViewById(R.id.textViewRowInfo);
            title.setText(" Row " + seatRow.RowName);
            totalN.setText(String.valueOf(totalSeat));
            availableS.setText(String.valueOf(availableSeat));
            bookedS.setText(String.valueOf(bookedSeat));
            soldS.setText(String.valueOf(sold));
            selectedS.setText(String.valueOf(selectedSeat));

            alertDialogBuilder.setView(rootView);
            final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setCancelable(true);

            alertDialog.show();

            //make background transparent after showing the dialog
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Runs however the dialog closes, including back or an outside tap since it is
            // cancelable, so the highlight is always cleared.
            alertDialog.setOnDismissListener(dialogInterface -> {
                row_index = -1;
                holder.cardBackground.setCardBackgroundColor(context.getResources().getColor(R.color.availableBlock));

                notifyDataSetChanged();
            });
        });


        // The color is decided on every bind from row_index, so a recycled view never keeps
        // another row's highlight.
        if (row_index == holder.getAdapterPosition()) {
            holder.cardBackground.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.cardBackground.setCardBackgroundColor(context.getResources().getColor(R.color.availableBlock));
        }
    }

    @Override
    public int getItemCount() {
        return blockList.size();
    }

    /**
     * Looks up the card and the row label once per view, so binds don't repeat findViewById.
     */
    public class VacantSeatHolder extends RecyclerView.ViewHolder {
        CardView cardBackground;
        TextView blockName;

        public VacantSeatHolder(@NonNull View itemView) {
            super(itemView);

            blockName = itemView.findViewById(R.id.blockName);
            cardBackground = itemView.findViewById(R.id.cardBlock);
        }
    }
}
