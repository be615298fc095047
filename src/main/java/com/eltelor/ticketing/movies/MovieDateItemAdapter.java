/*
 * Lists theaters in a RecyclerView, one row per ITheater. Each row shows the theater name and
 * address, plus a wrapping FlexboxLayout of show-time items. Tapping a time passes that IShow to
 * the ShowSelectionListener set on the adapter. The time items are rebuilt on every bind.
 */
package com.eltelor.ticketing.movies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.eltelor.R;
import com.eltelor.ticketing.movies.models.IShow;
import com.eltelor.ticketing.movies.models.ITheater;

import java.util.List;

public class MovieDateItemAdapter extends RecyclerView.Adapter<MovieDateItemAdapter.MovieDateItemViewHolder> {

    private final Context context;
    private final List<ITheater> theaters;
    /**
     * Must be set before rows bind, because each time item calls the listener that was passed in
     * when its row was bound.
     */
    private ShowSelectionListener listener;
    /**
     * Taken from the system service and used by the inner holder class to inflate each time item.
     */
    private LayoutInflater inflater;

    public MovieDateItemAdapter(Context context, List<ITheater> theaters) {
        this.context = context;
        this.theaters = theaters;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setShowSelectionListener(ShowSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public MovieDateItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_movie_date, null);
        return new MovieDateItemViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(MovieDateItemViewHolder holder, final int pos) {

        // For example, name "Galaxy" with address "Main Road" shows as "Galaxy (Main Road)".
        holder.movieTheaterName.setText(String.format("%s (%s)", theaters.get(pos).theaterName, theaters.get(pos).theaterAddress));

        holder.generateTimeButtons(context, theaters.get(pos).shows, listener);
    }

    @Override
    public int getItemCount() {
        return theaters.size();
    }


    public interface ShowSelectionListener {
        void select(IShow show);
    }

    public class MovieDateItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView movieTheaterName;
        private final FlexboxLayout movieHallTimes;

        MovieDateItemViewHolder(Context context, View itemView) {
            super(itemView);
            movieTheaterName = itemView.findViewById(R.id.movie_hall_name);
            movieHallTimes = itemView.findViewById(R.id.time_list);
        }

        void generateTimeButtons(Context context, List<IShow> showList, ShowSelectionListener listener) {
            // Removes the items from the holder's previous binding first; without this, a recycled
            // row would also show another theater's times.
            movieHallTimes.removeAllViews();

            for (IShow show : showList) {
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_movie_time, null);
                TextView time = linearLayout.findViewById(R.id.time);
                time.setText(show.ShowTime);
                movieHallTimes.addView(linearLayout);
                // Each lambda captures its own show, so a tap reports the show of the item
                // pressed.
                linearLayout.setOnClickListener(v -> listener.select(show));

            }


        }
    }




}
