/*
 * Lays out a block of seats as a vertical list of rows, each row holding its own horizontal
 * StadiumSeatLayoutvTAdapter that is created on bind with the column count taken from
 * SeatFragmentBlock.maxColns. A seat tap travels from the inner adapter through the callback set
 * in onBindViewHolder, which records the seat id and column in shared fields and forwards them
 * with the outer row position to the NewSeatClickListener. The pagination helpers append or remove
 * an empty row that acts as a loading footer.
 */
package com.eltelor.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.movies.SeatsAdapter;
import com.eltelor.ticketing.movies.models.ISeat;
import com.eltelor.ticketing.movies.models.ISeatRow;
import com.eltelor.ui.seatmodel.SeatFragmentBlock;

import java.util.LinkedList;
import java.util.List;

public class StadiumSeatLayoutAdapter extends RecyclerView.Adapter<StadiumSeatLayoutAdapter.SeatsViewHolder> {

    private static final String TAG = "SeatsAdapter";
    private final Context context;
    /**
     * Rows shown by the outer recycler; updateSeatLayout and the pagination helpers change this
     * list in place, while setSeatRows swaps the reference.
     */
    private List<ISeatRow> seatRows;
    private List<ISeat> mSelectedSeats;
    private SeatsAdapter.SeatClickListener seatClickListener;
    //Loading View
    private static final int LOADING = 0;
    private static final int ITEM = 1;
    private int rows;
    /**
     * Used for the flat-index arithmetic and as the fixed length of every inner row; it is zero
     * when the constructor got no rows, and the one-argument constructor never sets it.
     */
    private int columns;
    private boolean isLoadingAdded = false;
    StadiumSeatLayoutvTAdapter adapter;
    private NewSeatClickListener onSeatClick;
    /**
     * Holds the last seat id and column reported by an inner row, written just before they are
     * forwarded to onSeatClick.
     */
    String seatIds="";
    int columnIds = 0;
    int counter =0;
    public StadiumSeatLayoutAdapter(Context context) {
        this.context = context;
        this.seatRows = new LinkedList<>();
    }

    public StadiumSeatLayoutAdapter(Context context, List<ISeatRow> seatRows, List<ISeat> selectedSeats) {
        this.context = context;
        this.seatRows = seatRows;
        mSelectedSeats = selectedSeats;

        // columns comes from the static SeatFragmentBlock.maxColns rather than from the rows
        // themselves, so every row is padded to the same width.
        if (seatRows.size() != 0) {
            rows = seatRows.size();
            columns = SeatFragmentBlock.maxColns;
        } else {
            rows = 0;
            columns = 0;
        }

        DebugMode.log(TAG,"BLOCK Sizes constructor "+seatRows.size());
        if (seatRows.size() != 0) {
            DebugMode.log(TAG,"BLOCK Sizes constructor "+seatRows.get(0).Seats.size());
        }
    }
    /**
     * The list is cleared before copying, so the argument must be a different list from seatRows;
     * passing the same list would leave the layout empty.
     */
    public void updateSeatLayout(List<ISeatRow> newSeatRowsData) {
        seatRows.clear();
        seatRows.addAll(newSeatRowsData);
        notifyDataSetChanged();
    }



    /**
     * Replaces the list without notifying the recycler; a caller has to call
     * notifyDataSetChangeDefault afterwards for the change to show.
     */
    public void setSeatRows(List<ISeatRow> seatRowList) {
        seatRows = seatRowList;
    }

    public void setOnSeatItemClickListener(SeatsAdapter.SeatClickListener listener) {
        this.seatClickListener = listener;
    }
    public void onSeatClick(NewSeatClickListener seatClickListener) {
        this.onSeatClick = seatClickListener;
    }

    @Override
    public SeatsViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.stadium, null);
        return new SeatsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SeatsViewHolder seatsViewHolder, int position) {

        // The position is captured once at bind time and used by the row click handler, while the
        // seat handler asks the holder again when tapped.
        final int _adapterPosition = seatsViewHolder.getAdapterPosition();

        try {
            // A new inner adapter is built on every bind and kept in the shared field. That field
            // always refers to the row bound last, which is the one notifyItemChangedDefault acts on.
            adapter = new StadiumSeatLayoutvTAdapter(context,seatRows.get(seatsViewHolder.getAdapterPosition()).Seats, seatRows.get(seatsViewHolder.getAdapterPosition()).RowName, columns);
            seatsViewHolder.rowSeatRecycler.hasFixedSize();
            seatsViewHolder.rowSeatRecycler.setNestedScrollingEnabled(false);
            seatsViewHolder.rowSeatRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            seatsViewHolder.rowSeatRecycler.setAdapter(adapter);



            // Splits the bound position into row and seat by dividing by columns: with 10 columns,
            // position 23 gives row 2 and seat 3. A listener must already be set through
            // setOnSeatItemClickListener.
            seatsViewHolder.itemView.setOnClickListener(view -> {
                seatClickListener.onClick(getRowByIndex(_adapterPosition), getSeatByIndex(_adapterPosition), _adapterPosition);
            });

            // The lambda parameters shadow the fields of the same name, which is why the
            // assignments go through this.
            adapter.onSeatClick((seatIds, columnIds) -> {
                this.seatIds = seatIds;
                this.columnIds = columnIds;
                onSeatClick.onNewClick(seatIds, seatsViewHolder.getAdapterPosition(), this.columnIds);
            });

        }catch (Exception e){
            // Any failure during bind, such as a position outside seatRows, is only logged, and
            // the holder then keeps whatever inner adapter it had before.
            DebugMode.log(TAG, "Recycler Error " + e.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is marked LOADING, and only while the footer flag is set;
        // onCreateViewHolder ignores the type, so the footer and seat rows share the stadium
        // layout.
        return (position == seatRows.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    // region Pagination Helpers
    public void addLoadingFooter() {
        // The flag is set before the empty row is added, so getItemViewType already reports the
        // footer when the insert is notified.
        isLoadingAdded = true;
        add(new ISeatRow());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Assumes the footer is the last row; on an empty list the position is -1 and getItem
        // throws.
        int position = seatRows.size() - 1;
        ISeatRow item = getItem(position);

        if (item != null) {
            seatRows.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addAll(List<ISeatRow> newRows) {
        // Adds rows one at a time, so each gets its own insert notification.
        for (ISeatRow result : newRows)
            add(result);
    }

    public ISeatRow getItem(int position) {
        return seatRows.get(position);
    }

    public void add(ISeatRow seatRow) {
        seatRows.add(seatRow);
        notifyItemInserted(seatRows.size() - 1);
    }

    @Override
    public int getItemCount() {
        if (seatRows.size() == 0) return 0;

        return seatRows.size();
    }

    /**
     * Refreshes the outer row, then one cell of the inner adapter held in the field; rebinding the
     * row replaces that field with a new inner adapter.
     */
    public void notifyItemChangedDefault(int row, int column){
        notifyItemChanged(row);
        adapter.notifyItemChanged(column);
    }

    public void notifyDataSetChangeDefault(){

        notifyDataSetChanged();
    }

    /**
     * Maps a status to a tint: a null status stays transparent, as does the text "null", and an
     * unrecognised status becomes black. Below API 21 only the untinted shape is shown.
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
     * Blanks both labels when the id or status is null or the text "null"; otherwise it shows the
     * row name in black for selected, booked, reserved, available and active seats and in white
     * for any other status, plus the seat's own name.
     */
    private void setSeatName(TextView seatText, TextView seatName, ISeatRow row, ISeat iseat) {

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

        seatText.setText(row.RowName);

        int charColor;
        switch (iseat.Status) {
            case "selected":
            case "booked":
            case "reserved":
            case "available":
            case "active":
                charColor = R.color.colorBlack;
                break;
            default:
                charColor = R.color.white;
                break;
        }

        seatText.setTextColor(context.getResources().getColor(charColor));
        seatName.setText(iseat.SeatName);
    }

    /**
     * Needs columns above zero, otherwise the modulo throws ArithmeticException.
     */
    public int getSeatByIndex(int position) {
        return position % columns;
    }

    /**
     * Converts a flat index over the whole grid: with 8 columns, index 19 gives row 2 and column
     * 3.
     */
    public ISeat getAsSeatByIndex(int position) {
        int row = position / columns;
        int col = position % columns;
        return seatRows.get(row).Seats.get(col);
    }

    /**
     * A linear scan that returns the first row holding a seat with an equal SeatId. Seats with a
     * null id are skipped, and null is returned when nothing matches, including when the
     * argument's own id is null.
     */
    public ISeatRow getRowSeatBySeat(ISeat iseat) {

        for (ISeatRow row : seatRows) {

            for (ISeat currentSeat : row.Seats) {

                if (currentSeat.SeatId == null) continue;

                if (currentSeat.SeatId.equals(iseat.SeatId)) {
                    return row;
                }
            }
        }

        return null;
    }

    private int getRowByIndex(int position) {
        return position / columns;
    }

    public interface SeatClickListener {
        void onClick(int row, int seat, int position);
    }

    public interface NewSeatClickListener {
        /**
         * seatId and columnNo come from the inner row's callback; pos is the outer row position.
         */
        void onNewClick(String seatId, int pos, int columnNo);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);
        }
    }

    public static class SeatsViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout seat;
        public TextView seatText;
        public TextView seatName;
        RecyclerView rowSeatRecycler;

        public SeatsViewHolder(View view) {
            super(view);

            // Only the nested recycler is looked up here; seat, seatText and seatName are not
            // assigned.
            rowSeatRecycler=(RecyclerView)view.findViewById(R.id.seatRecycler);
        }
    }
}
