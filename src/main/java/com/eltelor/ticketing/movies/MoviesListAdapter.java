/*
 * Feeds the movie grid, showing either six placeholder rows while loading or one row per movie
 * with its name, an optional price and the poster. The loading flag set through setLoading decides
 * both the row count and the view type of every row, so callers must call notifyDataSetChanged
 * after changing it. movieDetails is public, and callers replace its contents in place.
 */
package com.eltelor.ticketing.movies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.ticketing.movies.models.IMovie;
import com.eltelor.utils.ImageUtils;
import com.eltelor.utils.callbacks.IndexCallback;

import java.util.List;

class MoviesListAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_DATA = 1;

    private final Context context;
    public final List<IMovie> movieDetails;
    private IndexCallback movieItemClickListener;
    private boolean loading;



    public MoviesListAdapter(Context c, List<IMovie> detailsList) {
        context = c;
        movieDetails = detailsList;
        // A new adapter starts in loading mode and shows placeholders until setLoading(false) is
        // called.
        loading = true;
    }


    public void setOnMovieItemClickListener(IndexCallback listener) {
        movieItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(viewType == VIEW_TYPE_LOADING){
            // Both layouts use the same holder class; onBindViewHolder binds nothing on
            // placeholder rows.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_movie_loading, null);
            return new MovieItemViewHolder(itemView);
        }
        itemView = LayoutInflater.from(context).inflate(R.layout.item_movie, null);
        return new MovieItemViewHolder(itemView);
    }


    @Override
    public int getItemViewType(int position) {
        // Applies to every position: the grid is either all placeholders or all data rows.
        if(loading) return VIEW_TYPE_LOADING;
        return VIEW_TYPE_DATA;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        if(viewHolder.getItemViewType() == VIEW_TYPE_DATA) {
            MoviesListAdapter.MovieItemViewHolder holder = (MovieItemViewHolder) viewHolder;

        // Taps on the image, the name or a visible price all report the bound position to the
        // listener.
        holder.movieImage.setOnClickListener(v -> movieItemClickListener.call(pos));
        holder.movieName.setOnClickListener(v -> movieItemClickListener.call(pos));
        holder.movieName.setText(movieDetails.get(pos).movieName);


        // The price is hidden when it is null or exactly "0.00"; "250.00" shows as "NPR.
        // 250.00/-".
        if (movieDetails.get(pos).price!=null &&!movieDetails.get(pos).price.equals("0.00")) {
            holder.moviePrice.setVisibility(View.VISIBLE);
            holder.moviePrice.setText("NPR. " + movieDetails.get(pos).price + "/-");
            holder.moviePrice.setOnClickListener(v -> movieItemClickListener.call(pos));
        } else {
            holder.moviePrice.setVisibility(View.GONE);
        }
            ImageUtils.loadImage(context,movieDetails.get(pos).poster,holder.movieImage);

        }
    }

    @Override
    public int getItemCount() {
        // Six placeholder rows regardless of how many movies the list holds.
        if(loading) return 6;
        return movieDetails.size();
    }


    /**
     * Does not notify the RecyclerView; callers call notifyDataSetChanged themselves.
     */
    public void setLoading(boolean state) {
        loading = state;
    }


    public static class MovieItemViewHolder extends RecyclerView.ViewHolder{

        public ImageView movieImage;
        public TextView movieName;
        public TextView moviePrice;

        public MovieItemViewHolder(View itemView) {
            super(itemView);

            movieImage = (ImageView) itemView.findViewById(R.id.movie_image);
            movieName = (TextView) itemView.findViewById(R.id.movie_name);
            moviePrice = (TextView) itemView.findViewById(R.id.movie_price);
        }
    }
}
