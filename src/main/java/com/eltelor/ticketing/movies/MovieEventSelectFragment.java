/*
 * Shows one movie's show dates as tabs over a pager of per-date pages, with a header of movie
 * details and an info pop-up. newInstance puts the movie id and process id into the arguments.
 * onCreateView finds the views, shows a progress dialog the user cannot cancel, and calls
 * getMoviesShowTime, which sends both ids to the repository and subscribes to the result. Each
 * emitted IMovieShowTime is stored in showTimeDetail and then fills the header and rebuilds the
 * tabs and pager. The progress dialog closes on completion or error, and onDestroyView disposes
 * the request and closes the dialog.
 */
package com.eltelor.ticketing.movies;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.ticketing.movies.models.IMovie;
import com.eltelor.ticketing.movies.models.IMovieDate;
import com.eltelor.ticketing.movies.models.IMovieShowTime;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MovieEventSelectFragment extends Fragment {
    private static final String TAG = "MovieSelectEventFragmen";
    public static final String PROCESS_ID = "processId";
    public static final String MOVIE_ID = "movieId";


    /**
     * The bundle keys are the same constants that getMoviesShowTime later uses as JSON property
     * names, so each argument goes out under its own key name.
     */
    public static MovieEventSelectFragment newInstance(IMovie movie, String processId) {
        MovieEventSelectFragment frag= new MovieEventSelectFragment();

        Bundle bundle = new Bundle();
        bundle.putString(MOVIE_ID, movie.movieId);
        bundle.putString(PROCESS_ID, processId);


        frag.setArguments(bundle);
        return frag;
    }



    private ViewPager movieListViewP;

    private Context context;



    private TabLayout movieDaysTabsL;
    private LayoutInflater inflater;

    private TextView movieName,
                     movieDuration,
                     movieGenre;
    private ImageView movieBanner;
    private Button info;
    private FrameLayout movieInfoFrame;


    private ProgressDialog progressDialog;

    /**
     * Kept so onDestroyView can dispose the pending show-time request; each getMoviesShowTime call
     * replaces it.
     */
    private DisposableObserver<IMovieShowTime> showTimeObserver;


    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Stored here because it is set before onCreateView, and Glide, the info dialog and the
        // inflater service all use it.
        context = c;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_movie_select_event, container, false);


        movieDaysTabsL = (TabLayout) view.findViewById(R.id.movie_days);
        movieListViewP = (ViewPager) view.findViewById(R.id.movie_list_pager);

        movieInfoFrame = (FrameLayout) view.findViewById(R.id.movie_info_frame);
        // The header stays invisible until setMovieDetails fills it from a response.
        movieInfoFrame.setVisibility(View.INVISIBLE);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Getting Movie showtime");
        progressDialog.setCancelable(false);
        // Because it cannot be cancelled, only onError, onComplete or onDestroyView close it.
        progressDialog.show();

        movieName = (TextView) view.findViewById(R.id.movie_name);
        movieDuration = (TextView) view.findViewById(R.id.movie_length);
        movieGenre = (TextView) view.findViewById(R.id.movie_genre);
        movieBanner = (ImageView) view.findViewById(R.id.movie_banner);
        info = (Button) view.findViewById(R.id.info);

        info.setOnClickListener(v -> {
            // showTimeDetail is read when the button is clicked, not when the listener is set, so
            // the dialog uses the latest response.
            showMovieInfo(showTimeDetail);
        });

        // This field is the inflater that showMovieInfo uses, separate from the method parameter
        // of the same name.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        getMoviesShowTime();

        return view;
    }




    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        if (showTimeObserver != null) {
            showTimeObserver.dispose();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }


    private void getMoviesShowTime(){
        // The arguments come from newInstance; without them no request is sent.
        if (getArguments() == null){
            Log.e(TAG, "getMoviesShowTime: Arg is null");
            return;
        }

        progressDialog.show();

        JsonObject params = new JsonObject();
        // A missing key falls back to an empty string, so both properties are always present in
        // params.
        params.addProperty(MOVIE_ID, getArguments().getString(MOVIE_ID, ""));
        params.addProperty(PROCESS_ID, getArguments().getString(PROCESS_ID, ""));



        // Reflect.repoGet receives the repository URI, the method name "movieShowTime", the
        // context and params, and its result is cast to an Observable of show times; the
        // subscription is kept for disposal.
        showTimeObserver = ((Observable<IMovieShowTime>) Reflect.repoGet(UriContracts.URI_MOVIES_REPO, "movieShowTime", getContext(), params))
                .subscribeWith(new DisposableObserver<IMovieShowTime>() {
                    @Override
                    public void onNext(IMovieShowTime movieShowTime) {
                        // Stored before the UI updates, so the info button opens the dialog with
                        // this response.
                        showTimeDetail = movieShowTime;
                        setMovieDetails(showTimeDetail);
                        setMovieShowTime(showTimeDetail);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The handler reports a result type; only NOT_HANDLED falls back to a
                        // toast with the exception message.
                        ExceptionHandler.handleException(getActivity(), e, resType -> {
                            if (resType == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getContext(), e.getMessage());
                            }
                        });

                        // Runs on every error path, after the error is handed off, so the blocking
                        // dialog does not stay up after a failure.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }
                });
    }


    IMovieShowTime showTimeDetail;
    /**
     * Builds a new Dialog from movie_info_dialog on each call, with no title bar; back or a touch
     * outside closes it.
     */
    private void showMovieInfo(IMovieShowTime movieShowTime){
        final View dialogLayout = inflater.inflate(R.layout.movie_info_dialog, null);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);





        ImageView poster = (ImageView) dialogLayout.findViewById(R.id.poster_image);
        TextView title = (TextView) dialogLayout.findViewById(R.id.info_title);
        TextView genre = (TextView) dialogLayout.findViewById(R.id.info_genre);
        TextView time = (TextView) dialogLayout.findViewById(R.id.info_time);
        TextView director = (TextView) dialogLayout.findViewById(R.id.info_director);
        TextView summary = (TextView) dialogLayout.findViewById(R.id.info_summary);

        // Glide loads the poster asynchronously into the dialog's image view, so the text below
        // can appear first.
        Glide.with(context)
                .load(movieShowTime.poster)
                .into(poster);

        title.setText(movieShowTime.movieName);
        genre.setText(movieShowTime.genre);
        time.setText(movieShowTime.duration);
        director.setText(movieShowTime.director);
        summary.setText(movieShowTime.synopsis);




        // The window is adjusted after show(): a transparent background lets the layout's own
        // background show, and WRAP_CONTENT sizes the dialog to its content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout((android.view.WindowManager.LayoutParams.WRAP_CONTENT), (android.view.WindowManager.LayoutParams.WRAP_CONTENT));

    }




    /**
     * Copies the name, duration and genre into the header, reveals the frame and loads the banner
     * through Glide.
     */
    private void setMovieDetails(IMovieShowTime moviesShowTime){

        movieName.setText(moviesShowTime.movieName);
        movieDuration.setText(moviesShowTime.duration);
        movieGenre.setText(moviesShowTime.genre);

        movieInfoFrame.setVisibility(View.VISIBLE);

        Glide.with(context)
                .load(moviesShowTime.banner)
                .into(movieBanner);

    }




    private void setMovieShowTime(IMovieShowTime movieShowTime){
        // Old tabs are removed so that a repeated emission does not append a second set.
        movieDaysTabsL.removeAllTabs();

        // One tab per IMovieDate, in list order; tab i lines up with pager page i because the
        // adapter indexes the same list.
        for (IMovieDate date : movieShowTime.dates){
            // Defaults to now, so a showDate that does not parse as yyyy-MM-dd produces a tab with
            // the current date.
            Date parseDate = new Date();

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The output puts the month abbreviation and the day on the first line and the weekday
            // abbreviation on the second; the next step uppercases it.
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd\nEEE");
            try {
                parseDate = inputFormat.parse(date.showDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SpannableString ss1 = new SpannableString(outputFormat.format(parseDate).toUpperCase());
            // Enlarges the weekday, which follows the line break.
            // For "JAN 05\nMON", "MON" is drawn 1.2 times larger.
            ss1.setSpan(new RelativeSizeSpan(1.2f), ss1.toString().indexOf('\n') + 1, ss1.length(), 0); // set size
            movieDaysTabsL.addTab(movieDaysTabsL.newTab().setText(ss1));
        }

        // A new adapter is built for each response on the child fragment manager, so the date
        // pages belong to this fragment.
        MoviesListDaysPagerAdapter adapter = new MoviesListDaysPagerAdapter(
                getChildFragmentManager(),
                movieShowTime.dates,
                movieShowTime.processId,
                movieShowTime.movieId);


        movieListViewP.setAdapter(adapter);

        // Together the two listeners keep tabs and pager in step both ways: swiping selects the
        // matching tab, and tapping a tab moves the pager.
        movieListViewP.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(movieDaysTabsL));
        movieDaysTabsL.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(movieListViewP));
    }

    private void changeTabStyle(){
        ViewGroup tabStrip = ((ViewGroup)movieDaysTabsL.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup tabChildView = (ViewGroup) tabStrip.getChildAt(i);
            for(int j = 0; j < tabChildView.getChildCount(); j++) {
                View tabTextView = tabStrip.getChildAt(j);
                if(tabTextView instanceof TextView) {
                    ((TextView) tabTextView).getText().toString();
                }
            }

        }
    }



    /**
     * Pager adapter with one page per show date; FragmentStatePagerAdapter can drop off-screen
     * pages and rebuild them through getItem.
     */
    static public class MoviesListDaysPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The same list the tabs were built from, so the page count equals the tab count.
         */
        private final List<IMovieDate> theaterDates;
        private String processId;
        private String movieId;


        public MoviesListDaysPagerAdapter(FragmentManager fm, List<IMovieDate> dates, String processId, String movieId) {
            super(fm);
            theaterDates = dates;
            this.processId = processId;
            this.movieId = movieId;
        }


        @Override
        public Fragment getItem(int position) {
            // Each page is a new MovieDateSelectFragment that receives the theaters for that date
            // plus the process and movie ids.
            MovieDateSelectFragment frag = MovieDateSelectFragment.newInstance();
            frag.setTheaters(theaterDates.get(position).theaters, processId, movieId);

            return frag;
        }


        @Override
        public int getCount() {
            // An empty dates list gives zero pages, matching the zero tabs.
            return theaterDates.size();
        }
    }
}
