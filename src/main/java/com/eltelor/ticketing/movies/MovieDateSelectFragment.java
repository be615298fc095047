/*
 * Shows the theaters and show times for one movie and opens BookSeatFragment for the chosen show.
 * setTheaters must be called before the fragment starts, because onStart hands the stored list to
 * a new MovieDateItemAdapter. processId and movieId are not used here, only passed on to the seat
 * screen.
 */
package com.eltelor.ticketing.movies;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.ticketing.movies.models.IShow;
import com.eltelor.ticketing.movies.models.ITheater;

import java.util.List;

public class MovieDateSelectFragment extends Fragment {
    private List<ITheater> theaters;
    private String processId, movieId;
    private RecyclerView moviesLocationList;
    /**
     * Set in onAttach and later cast to MovieActivity to switch screens.
     */
    private Context context;

    public static MovieDateSelectFragment newInstance() {
        return new MovieDateSelectFragment();
    }

    public void setTheaters(List<ITheater> theaters, String processId, String movieId) {
        this.theaters = theaters;
        this.processId = processId;
        this.movieId = movieId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_date_select, container, false);
        moviesLocationList = view.findViewById(R.id.movies_hall_location);
        moviesLocationList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        moviesLocationList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is rebuilt on every start, so coming back from the seat screen redraws the
        // list from the stored theaters.
        setMovieHalls();
    }

    private void setMovieHalls() {
        MovieDateItemAdapter movieEventItemAdapter = new MovieDateItemAdapter(getContext(), theaters);
        movieEventItemAdapter.setShowSelectionListener(this::goBookSeatFragment);
        moviesLocationList.setAdapter(movieEventItemAdapter);
    }


    /**
     * Gives the seat screen the chosen show with the stored ids, then asks the activity to switch
     * to it under the FRAG_BOOK_SEAT tag, passing true where the first movie screen passes false.
     */
    private void goBookSeatFragment(IShow show) {
        BookSeatFragment bookSeatFragment = BookSeatFragment.newInstance();
        bookSeatFragment.setShow(show, processId, movieId);
        ((MovieActivity) context).transitionFragment(bookSeatFragment, true, MovieActivity.FRAG_BOOK_SEAT);
    }




}
