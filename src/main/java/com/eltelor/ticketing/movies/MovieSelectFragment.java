/*
 * Shows the available movies in a two-column grid, filtered by MovieActivity.movieType, and opens
 * the next screen when one is tapped. onViewCreated installs an empty adapter in loading state and
 * calls getMoviesList, which pull-to-refresh and error retries also call. A non-empty response
 * goes to setMovieList, which filters it, replaces the adapter's rows and sets the click routing;
 * an empty one or an error empties the grid and shows the no-movie layout. hasMovies decides
 * whether a refresh shows the loading message, and disposables is cleared when the view is
 * destroyed.
 */
package com.eltelor.ticketing.movies;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.ticketing.movies.models.IGetMovieResponse;
import com.eltelor.ticketing.movies.models.IMovie;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.PersistMsgHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class MovieSelectFragment extends Fragment {
    private static final String TAG = "MovieSelectFragment";
    private RecyclerView moviesList;
    private LinearLayout noMovieLayout;
    private SwipeRefreshLayout refreshPull;

    private PersistMsgHelper persistMsgHelper;


    private AnimButton goBackBtn;



    private Context context;
    /**
     * Set by setMovieList to whether the filtered list kept any movie, and reset to false on an
     * empty response; getMoviesList shows the loading message only while it is false.
     */
    private boolean hasMovies = false;

    /**
     * Collects each list request so onDestroyView can drop them together; clear() disposes them
     * but leaves the container usable for a recreated view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();




    public static MovieSelectFragment newInstance() {
        return new MovieSelectFragment();
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie, container, false);


        moviesList = (RecyclerView) view.findViewById(R.id.movies_list);
        refreshPull = (SwipeRefreshLayout) view.findViewById(R.id.refresh_pull);
        noMovieLayout = view.findViewById(R.id.no_movie_layout);
        goBackBtn = view.findViewById(R.id.btn_no_movie_found);
        TextView error = view.findViewById(R.id.error);
        moviesList.setLayoutManager(new GridLayoutManager(getContext(), 2));


        persistMsgHelper = new PersistMsgHelper();
        persistMsgHelper.init(error);
        // The keys registered here are the names passed to show() in getMoviesList; the loading
        // text is empty.
        persistMsgHelper.addMsg("loading", "");
        persistMsgHelper.addMsg("timeout", "Sorry. TIMEOUT \nPull To Try Again");
        persistMsgHelper.addMsg("error", "Sorry. An Error Occurred\nPull To Try Again");


        // Pull-to-refresh reruns the same request and turns the grid back into placeholders.
        refreshPull.setOnRefreshListener(this::getMoviesList);

        goBackBtn.setOnClickListener(view1 -> {
            getActivity().onBackPressed();
        });


        return view;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts with an empty list in loading state, so placeholder rows show until
        // the first response; setMovieList later replaces this no-op click listener.
        MoviesListAdapter mAdapter = new MoviesListAdapter(context, new ArrayList<>());
        moviesList.setAdapter(mAdapter);
        mAdapter.setOnMovieItemClickListener(position -> {
        });

        getMoviesList();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();



    }


    private void getMoviesList() {

        // Puts the grid back into placeholder mode for the request; notifyDataSetChanged is needed
        // because the row count and view type change.
        if (moviesList.getAdapter() != null) {
            ((MoviesListAdapter) moviesList.getAdapter()).setLoading(true);
            ((MoviesListAdapter) moviesList.getAdapter()).notifyDataSetChanged();
        }


        refreshPull.setRefreshing(true);
        persistMsgHelper.show(null);
        // The loading message appears only while no movies are displayed, so a refresh over
        // existing results shows just the spinner.
        if (!hasMovies) persistMsgHelper.show("loading");

        // Fetches the list through the repository method "getMovieShows"; the subscription goes
        // into disposables so it is dropped with the view.
        disposables.add(((Observable<IGetMovieResponse>) Reflect.repoGet(UriContracts.URI_MOVIES_REPO, "getMovieShows", getContext()))
                .subscribeWith(new DisposableObserver<IGetMovieResponse>() {
                    @Override
                    public void onNext(IGetMovieResponse getMovieResponse) {

                        // An empty response clears the list and shows the no-movie layout;
                        // setMovieList is not called.
                        if(getMovieResponse.movies.size() == 0){
                            noMovieLayout.setVisibility(View.VISIBLE);
                            clearMovieList();
                            hasMovies = false;
                        } else {
                            ((MoviesListAdapter) moviesList.getAdapter()).setLoading(false);
                            noMovieLayout.setVisibility(View.GONE);
                            setMovieList(getMovieResponse.movies, getMovieResponse.processId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                        Log.e(TAG, "onError: "+e.getMessage() );

                        ExceptionHandler.handleException(getActivity(), e, result -> {
                            // RETRY sends the request again and hides the no-movie layout; CANCEL
                            // shows it.
                            if(result == ExceptionHandler.RETRY) {
                                getMoviesList();
                                noMovieLayout.setVisibility(View.GONE);
                            } else if(result == ExceptionHandler.CANCEL){
                                noMovieLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        // These lines run after handleException returns: they show the no-movie
                        // layout, stop the spinner and empty the grid, so no placeholders are
                        // left.
                        noMovieLayout.setVisibility(View.VISIBLE);
                        refreshPull.setRefreshing(false);
                        clearMovieList();
                        if (moviesList.getAdapter() != null)
                            ((MoviesListAdapter) moviesList.getAdapter()).setLoading(false);
                    }

                    @Override
                    public void onComplete() {
                        // Completion stops the refresh spinner started in getMoviesList.
                        refreshPull.setRefreshing(false);
                        persistMsgHelper.show(null);

                    }
                }));
    }

    /**
     * Keeps movies by MovieActivity.movieType: when it equals "single", only movies whose
     * ticketType is "single" ignoring case; otherwise all the others. For example, ticket types
     * Single and EVENT give Single under "single" and EVENT under any other type.
     */
    private void setMovieList(List<IMovie> movies, String processId) {

        List<IMovie> availableMoviesList=new ArrayList<>();
        for (IMovie movie : movies) {
            Log.e(TAG, "setMovieList: "+movie.ticketType );
            if (MovieActivity.movieType.equals("single"))
            {
                if (movie.ticketType.toLowerCase().equals("single"))
                availableMoviesList.add(movie);
            }
            else
            {
                if (!movie.ticketType.toLowerCase().equals("single"))
                availableMoviesList.add(movie);
            }
        }


            // Visibility follows the filtered list, so a response whose movies are all filtered
            // out still shows the no-movie layout.
            if (availableMoviesList.size()==0)
            {
                //no event found
                noMovieLayout.setVisibility(View.VISIBLE);
                moviesList.setVisibility(View.GONE);
            }
            else {
                noMovieLayout.setVisibility(View.GONE);
                moviesList.setVisibility(View.VISIBLE);
            }



        hasMovies = !(availableMoviesList.size() == 0);


        // With nothing left after filtering, the adapter is not touched.
        if(availableMoviesList.size() == 0) return;

        if (moviesList.getAdapter() == null) {
            MoviesListAdapter mAdapter = new MoviesListAdapter(getActivity(), availableMoviesList);
            moviesList.setAdapter(mAdapter);
            mAdapter.setLoading(false);
            mAdapter.setOnMovieItemClickListener(position -> {
                // Taps on movies with ticket type "single" open the detail screen; all others open
                // date and event selection. The position indexes availableMoviesList, which is the
                // adapter's own list here.
                if (availableMoviesList.get(position).ticketType.toLowerCase().equals("single")) {
                    goMovieDetailFragment(availableMoviesList, processId, position);
                } else {
                    goMovieEventSelectFragment(availableMoviesList, processId, position);
                }
            });

        } else {
            // The existing adapter keeps its list object: its contents are replaced with this
            // response's movies, loading is switched off, and the listener is set again so it
            // captures this call's list and processId.
            MoviesListAdapter mAdapter = (MoviesListAdapter) moviesList.getAdapter();
            mAdapter.movieDetails.clear();
            mAdapter.movieDetails.addAll(availableMoviesList);
            mAdapter.setLoading(false);
            mAdapter.setOnMovieItemClickListener((position) -> {
                if (availableMoviesList.get(position).ticketType.toLowerCase().equals("single")) {
                    goMovieDetailFragment(availableMoviesList, processId, position);
                } else {
                    goMovieEventSelectFragment(availableMoviesList, processId, position);
                }
            });

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the adapter's list and leaves loading off, so the grid shows zero rows instead of
     * placeholders.
     */
    private void clearMovieList() {
        if (moviesList.getAdapter() != null) {
            MoviesListAdapter mAdapter = (MoviesListAdapter) moviesList.getAdapter();
            mAdapter.movieDetails.clear();
            mAdapter.setLoading(false);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The hosting activity is expected to be MovieActivity; the fragment goes on the back stack
     * under the given tag.
     */
    private void goMovieEventSelectFragment(List<IMovie> movies, String processId, int pos) {
        ((MovieActivity)context).transitionFragment(MovieEventSelectFragment.newInstance(movies.get(pos), processId), true, "FRAG_MOVIE_DATE_SELECT");
    }


    private void goMovieDetailFragment(List<IMovie> movies, String processId, int pos) {

        // The chosen movie's name is stored in MovieActivity's static field before the switch to
        // the detail screen.
        MovieActivity.movieName = movies.get(pos).movieName;
        ((MovieActivity)context).transitionFragment(MovieDetailFragment.newInstance(movies.get(pos), processId), true, "FRAG_MOVIE_DATE_SELECT");
    }

}
