/*
 * Shows a cinema seat map as a flat grid. The rows' seats are laid end to end, and a position maps
 * back to a row and seat by dividing by the column count taken from the first row. Binding colours
 * each cell from the seat status and labels it with a category code and the seat name, leaving
 * cells with no usable id or status blank. updateSeatLayout swaps in new rows and redraws, and
 * taps go to the SeatClickListener as row index, seat index and position.
 */
package com.eltelor.ticketing.movies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.ticketing.movies.models.ISeat;
import com.eltelor.ticketing.movies.models.ISeatRow;

import java.util.List;

public class SeatsAdapter extends RecyclerView.Adapter<SeatsAdapter.SeatsViewHolder> {
	private static final String TAG = "SeatsAdapter";

	private final Context context;
	private SeatClickListener seatClickListener;
	/**
	 * The caller's own list, which updateSeatLayout changes in place.
	 */
	private List<ISeatRow> seatRows;
	private List<ISeat> mSelectedSeats;
	/**
	 * These are taken from the first row in the constructor and in updateSeatLayout, so every row
	 * must have the same number of seats.
	 */
	private int rows, columns;

	public SeatsAdapter(Context iContext, List<ISeatRow> iSeatRows, List<ISeat> selectedSeats) {
		context = iContext;
		seatRows = iSeatRows;
		mSelectedSeats = selectedSeats;
		if(seatRows.size() != 0) {
			rows = iSeatRows.size();
			columns = iSeatRows.get(0).Seats.size();
		} else {
			rows = 0;
			columns = 0;
		}
	}

	/**
	 * Refills the existing list, so the caller's list changes too; passing that same list would
	 * empty it before the copy. Columns fall back to 0 when there are no rows.
	 */
	public void updateSeatLayout(List<ISeatRow> newSeatRowsData) {
		seatRows.clear();
		seatRows.addAll(newSeatRowsData);
		rows = seatRows.size();
		columns = seatRows.size() != 0 ? seatRows.get(0).Seats.size() : 0;
		notifyDataSetChanged();
	}

	public void setOnSeatItemClickListener(SeatsAdapter.SeatClickListener listener) {
		this.seatClickListener = listener;
	}

	@Override
	public SeatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		@SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.item_seat, null);
		return new SeatsViewHolder((view));
	}

	@Override
	public void onBindViewHolder(SeatsViewHolder holder, int position) {
		// A listener must be set first, since it is called without a check. With 10 columns, a tap
		// at position 23 reports row 2, seat 3, position 23.
		holder.itemView.setOnClickListener((v) -> {
			this.seatClickListener.onClick(getRowByIndex(position), getSeatByIndex(position), position);
		});
		holder.seatText.setText(String.valueOf(position));
		ISeatRow seatRow = seatRows.get(getRowByIndex(position));
		ISeat seat = getAsSeatByIndex(position);
		setSeatColor(holder.seatText, seat);
		setSeatName(holder.seatText, holder.seatName, seatRow, seat);
	}

	@Override
	public int getItemCount() {
		// Zero when there are no rows or the first row is empty, so binding never divides by a
		// zero column count.
		if(seatRows.size() == 0) return 0;
		return seatRows.size() * seatRows.get(0).Seats.size();
	}

	/**
	 * Booked and reserved share a colour; a null, empty or "null" status is transparent, and any
	 * other unknown text is black. The tint only applies from Lollipop on, so older devices show
	 * the plain shape.
	 */
	private void setSeatColor(View container, ISeat seat) {
		int seatColor;
		if(seat.Status != null) {
			switch (seat.Status) {
				case "sold":
					seatColor = R.color.seat_sold_out;
					break;
				case "available":
					seatColor = R.color.seat_available;
					break;
				case "booked":
					seatColor = R.color.seat_booked;
					break;
				case "unavailable":
					seatColor = R.color.seat_unavailable;
					break;
				case "reserved":
					seatColor = R.color.seat_booked;
					break;
				case "selected":
					seatColor = R.color.seat_selected;
					break;
				case "":case "null":
					seatColor = android.R.color.transparent;
					break;
				default:
					seatColor = R.color.colorBlack;
			}
		}
		else
			seatColor = android.R.color.transparent;
		container.setBackground(context.getResources().getDrawable(R.drawable.btn_shape));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			container.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(seatColor)));
		}

	}

	/**
	 * Blanks both labels when the id or status is null or "null", or the status is empty.
	 * Otherwise it shows a category code, N for unknown categories, and then the seat name. The
	 * text is black for available, selected, reserved and booked, and white for others.
	 */
	private void setSeatName(TextView seatText, TextView seatName, ISeatRow seatRow, ISeat seat) {
		if (seat.SeatId == null || seat.Status == null) {
			seatText.setText("");
			seatName.setText("");
			return;
		}
		if(!seat.SeatId.equals("null") && !seat.Status.equals("null") && !seat.Status.equals("")) {
			if (seatRow.Category.equals(ISeat.SEAT_CAT_PLATINUM)) {
				seatText.setText("P");
			} else if (seatRow.Category.equals(ISeat.SEAT_CAT_GOLD)) {
				seatText.setText("G");
			} else if (seatRow.Category.equals(ISeat.SEAT_CAT_SILVER)) {
				seatText.setText("S");
			} else if (seatRow.Category.equals(ISeat.SEAT_CAT_SPECIAL)) {
				seatText.setText("SP");
			} else if (seatRow.Category.equals(ISeat.SEAT_CAT_BALCONY)) {
				seatText.setText("B");
			} else {
				seatText.setText("N");
			}
			int textColor = R.color.white;
			switch (seat.Status) {
				case ISeat.SEAT_STATUS_AVAILABLE:
				case ISeat.SEAT_STATUS_SELECTED:
				case ISeat.SEAT_STATUS_RESERVED:
				case ISeat.SEAT_STATUS_BOOKED:
					textColor = R.color.colorBlack;
					break;
			}
			seatText.setTextColor(context.getResources().getColor(textColor));
			seatName.setText(seat.SeatName);
		}else{
			seatText.setText("");
			seatName.setText("");
		}
	}

	public int getSeatByIndex(int index) {
		return index % columns;
	}

	/**
	 * Maps a position to a seat: with 10 columns, position 23 is row 2, seat 3. Every row needs at
	 * least that many seats.
	 */
	public ISeat getAsSeatByIndex(int index) {
		int row = index / columns;
		int col = index % columns;
		return seatRows.get(row).Seats.get(col);
	}

	/**
	 * Returns the first row holding a seat with the same SeatId, or null; null ids never match.
	 */
	public ISeatRow getRowSeatBySeat(ISeat iSeat) {
		for (ISeatRow seatRow : seatRows) {
			for (ISeat seat : seatRow.Seats) {
				if(seat.SeatId != null && seat.SeatId.equals(iSeat.SeatId)) return seatRow;
			}
		}
		return null;
	}

	private int getRowByIndex(int index) {
		return index / columns;
	}

	public static class SeatsViewHolder extends RecyclerView.ViewHolder {
		public TextView seatText;
		public LinearLayout seat;
		public TextView seatName;

		public SeatsViewHolder(View itemView) {
			super(itemView);
			seatText = itemView.findViewById(R.id.seat_text);
			seat = itemView.findViewById(R.id.seat);
			seatName = itemView.findViewById(R.id.seat_name);
		}
	}

	public interface SeatClickListener {
		void onClick(int rowIndex, int seatIndex, int itemIndex);
	}

}
