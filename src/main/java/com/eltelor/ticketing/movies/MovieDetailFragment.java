/*
 * Shows one movie passed in as JSON arguments, loads its show times in the background, and sells a
 * ticket through a payment wall followed by a repository request. onViewCreated parses the movie,
 * binds the views, starts the show-time request, fills the screen and wires the buttons. A buy tap
 * runs showBioMetric, whose payment success leads to issueMovieTicket, prepareTicketData and then
 * TransactionFinalActivity. The buy and price buttons share one enabled state, which the payment
 * flow, the ticket request, the timer and onStart all change. Both requests go into one
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package com.eltelor.ticketing.movies;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.ticketing.movies.models.IIssueMovieTicket;
import com.eltelor.ticketing.movies.models.IMovie;
import com.eltelor.ticketing.movies.models.IMovieShowTime;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MovieDetailFragment extends Fragment {

    /**
     * Constant to store movie id
     */
    public static final String MOVIE_ID = "movieId";
    /**
     * Argument key for the process id, which is sent with both the show-time request and the
     * ticket request.
     */
    public static final String PROCESS_ID = "processId";
    /**
     * Argument key for the movie, kept as JSON so a re-created fragment shows the same movie.
     */
    public static final String MOVIE = "movie";
    /**
     * Rebuilt from the MOVIE argument in onViewCreated; onStart, the payment and the ticket
     * request read it, so they depend on that having run first.
     */
    IMovie iMovie;
    /**
     * Set by showTimer and cancelled by stopTimer when the ticket request ends.
     */
    CountDownTimer timer;
    TextView button_Text, movie_name, movie_price, movie_cast, movie_distributor, movie_director,
            movie_duration, movie_genre, movie_name_banner, movie_desc, movie_type_banner;
    ImageView image_Banner, secondBanner;
    ConstraintLayout show_more;
    RelativeLayout relativeLayout;
    LinearLayout buy_movie;
    Intent intents;
    Button btn_price_banner;
    TextView view_more_less;
    public  String TAG = "OhoMoviesActivity";
    FrameLayout frameLayout;
    ProgressBar progressBar;
    ScrollView mainScroll;
    Toolbar toolbar;
    String showID;
    RatingBar ratingBar;
    String currentVideoId = "", currentVideoTitle = "", currentVideoDate = "";
    public IIssueMovieTicket movieDetails = new IIssueMovieTicket();
    private YouTubePlayer YPlayer;
    private YouTubePlayer youTubePlayer;
    /**
     * Cannot be cancelled by the user; it is shown by issueMovieTicket and dismissed by
     * prepareTicketData, onError or onComplete.
     */
    ProgressDialog progressDialog;
    IMovieShowTime showTimeDetail;
    private boolean isYFullScreen = false;
    /**
     * Holds the show-time and ticket subscriptions so that onDestroyView can drop them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Returns an instance without arguments; onViewCreated reads getArguments(), so arguments must
     * be set before such an instance gets a view.
     */
    public MovieDetailFragment createBlank() {
        return new MovieDetailFragment();

    }


    /**
     * Method to create instance of fragment and also set data bundle
     *
     * @return return Fragment
     */
    public static MovieDetailFragment newInstance(IMovie movies,String processId) {
        // The movie travels in the arguments with its id and the process id, so each instance,
        // also one re-created by the system, shows the movie it was made for.
        MovieDetailFragment fragment = new MovieDetailFragment();
        Bundle args = new Bundle();
        // Serialized with the shared Gson instance and parsed back with the same one in
        // onViewCreated.
        args.putString(MOVIE, JsonUtils.gson.toJson(movies));
        args.putString(MOVIE_ID, movies.movieId);
        args.putString(PROCESS_ID, processId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up in onViewCreated and inits.
        return inflater.inflate(R.layout.fragment_oho_movies_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Parsed before anything else because every later step in this method reads the movie.
        iMovie = JsonUtils.gson.fromJson(getArguments().getString(MOVIE), IMovie.class);
        button_Text = (TextView) view.findViewById(R.id.button_text);
        toolbar = view.findViewById(R.id.toolbar);
        mainScroll = view.findViewById(R.id.mainScrollView);
        progressBar = view.findViewById(R.id.progress_bar);
        toolbar.setVisibility(View.GONE);

        //Set view and fetch and set data
       inits(view);
        frameLayout = (FrameLayout) view.findViewById(R.id.youtube_player);

        // Created here but shown only once a ticket request starts.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Processing..!!");
        progressDialog.setCancelable(false);

        // Shows the progress bar and hides the content; setMovieDetails, called right after, calls
        // setBusy(false) itself, and the show-time request calls it again when it ends.
        setBusy(true);
        getMoviesShowTime();
        setMovieDetails(iMovie);
        // The status is lower-cased first, so "ComingSoon" or "COMINGSOON" both disable buying,
        // and any other status enables it.
        if (iMovie.status.toLowerCase().equals("comingsoon")) {
            button_Text.setText("Coming Soon");
            buy_movie.setBackgroundColor(getContext().getResources().getColor(R.color.coming_soon));
            button_Text.setTextColor(getContext().getResources().getColor(R.color.sold_out_text));
            buy_movie.setEnabled(false);
            btn_price_banner.setEnabled(false);

        } else {
            button_Text.setText("Buy Voucher");
            buy_movie.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
            button_Text.setTextColor(getContext().getResources().getColor(R.color.white));
            buy_movie.setEnabled(true);
            btn_price_banner.setEnabled(true);
        }

        // The extra details start collapsed, matching the "VIEW MORE" label.
        show_more.setVisibility(View.GONE);
        view_more_less.setText("VIEW MORE");

        // Toggles the extra details and swaps the label; animate starts a bounds transition on the
        // scroll view so that the resulting size change is animated.
        view_more_less.setOnClickListener(v -> {
            if (show_more.getVisibility() == View.VISIBLE) {
                view_more_less.setText("VIEW MORE");
                show_more.setVisibility(View.GONE);
                animate();
            } else {
                animate();
                view_more_less.setText("VIEW LESS");
                show_more.setVisibility(View.VISIBLE);
            }

        });

        // The price banner and the buy button both lead to the same payment flow.
        btn_price_banner.setOnClickListener(view1 -> {

            showBioMetric();
        });
        buy_movie.setOnClickListener(view1 ->
                showBioMetric()
        );
        relativeLayout.setOnClickListener(v -> {
            String tVideoId = "";
            // The lookbehind matches right after "watch?v=", "/videos/" or "embed/" and takes
            // characters up to the first #, & or ?, so "...watch?v=abc123&t=10" yields "abc123".
            Matcher matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(iMovie.trailerVideo);
            if (matcher.find()) {
                Log.e(TAG, "onCreate: " + matcher.group());
                tVideoId = matcher.group();
            }
            // With no match the id stays empty and the intent is still sent; if no app handles the
            // vnd.youtube scheme, the exception is only logged.
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube://" + tVideoId)));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no app to open the video", e);
            }
        });

    }

    /**
     * Both buttons are disabled while the payment wall is open so that a second tap cannot start
     * another payment; its onComplete enables them again.
     */
    private void showBioMetric() {
        buy_movie.setEnabled(false);
        btn_price_banner.setEnabled(false);

        // The amount charged and the text shown both come from the movie's price.
        PaymentWall paymentWall = new PaymentWall.Builder(getActivity())
                                .setAmount(iMovie.price)
                                .setDescription("Pay Rs." +iMovie.price+ " for the movie")
                                .build();

                        paymentWall.submit(new PaymentWall.Callback() {
                            @Override
                            public void onSuccess() {
                                issueMovieTicket();

                            }

                            @Override
                            public void onComplete() {
                                buy_movie.setEnabled(true);
                                btn_price_banner.setEnabled(true);
                            }
                        });

    }

    /**
     * Runs a ten-second countdown ticking each second; on each tick, if buy_movie is already
     * disabled, both buttons are disabled again. onFinish does nothing.
     */
    public void showTimer() {

        timer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
                try {
                    if (!buy_movie.isEnabled()) {
                        buy_movie.setEnabled(false);
                        btn_price_banner.setEnabled(false);
                    }
                } catch (Exception e){
                    Log.e(TAG, "onTick: "+e.getMessage() );
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Does nothing if no timer was started; otherwise it stops any remaining ticks.
     */
    public void stopTimer() {
        if (timer!=null){
            timer.cancel();
        }
    }

    /**
     * Starts the timer and the blocking dialog, then builds a one-seat request from the movie id,
     * price and process id argument, with an empty seat list and empty show time and date.
     */
    private void issueMovieTicket() {
        showTimer();
        progressDialog.show();
        JsonObject object = new JsonObject();
        object.addProperty("showId","1316");
        object.addProperty("movieId",iMovie.movieId);
        object.addProperty("processId",getArguments().getString(PROCESS_ID,""));
        object.addProperty("noOfSeat","1");
        object.addProperty("amount",iMovie.price);
        object.addProperty("appVersion","");
        object.addProperty("mpinNumber","");
        object.add("seats",new JsonArray());
        object.addProperty("showTime", "");
        object.addProperty("showDate", "");
        object.addProperty("requestFromFlag", 0);
        // Reflect.repoGet looks up the movie repository and calls its method by name; the result
        // is cast to an Observable of JsonObject, and the subscription is kept in disposables.
        disposables.add(((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_MOVIES_REPO, "issueOHOMovieTicket", getActivity(), object))
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {
                        Log.e(TAG, "onNext:" + res);
                        // Each terminal path stops the timer and enables both buttons, so a failed
                        // purchase can be retried.
                        stopTimer();
                        buy_movie.setEnabled(true);
                        btn_price_banner.setEnabled(true);
                        // Expects the response to carry a "data" object; prepareTicketData
                        // dismisses the dialog.
                        prepareTicketData(res.get("data").getAsJsonObject());
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopTimer();
                        buy_movie.setEnabled(true);
                        btn_price_banner.setEnabled(true);
                        progressDialog.dismiss();
                        Log.e(TAG, "onError: " + e.getMessage());
                        // ExceptionHandler gets the error first, and the error page opens only
                        // when it reports NOT_HANDLED.
                        ExceptionHandler.handleException(getActivity(), e, value -> {
                            if (value == ExceptionHandler.NOT_HANDLED) {
                                showErrorPage(e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        stopTimer();
                        buy_movie.setEnabled(true);
                        btn_price_banner.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * Expects a "ticket" array whose first entry holds "ticketURL" and a "tickets" array; the
     * first seat of that array becomes the code, and missing strings default to "".
     */
    private void prepareTicketData(JsonObject obj) {
        progressDialog.dismiss();
        Log.e(TAG, "prepareTicketData: " + obj);
        JsonObject ticketObj = obj.get("ticket").getAsJsonArray().get(0).getAsJsonObject();
        String pdfUrl = JsonUtils.safeString(ticketObj.get("ticketURL"), "");
        String code = JsonUtils.safeString(ticketObj.get("tickets").getAsJsonArray().get(0).getAsJsonObject().get("seat"), "");
        showTransactionDetails(JsonUtils.safeString(obj.get("message"), ""), pdfUrl, code);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the same status rule as onViewCreated each time the fragment starts, so
        // returning from another screen sets the buttons again.
        boolean available = !iMovie.status.toLowerCase().equals("comingsoon");
        buy_movie.setEnabled(available);
        btn_price_banner.setEnabled(available);
    }

    @Override
    public void onDestroyView() {
        // clear disposes the current subscriptions but keeps the container usable, so a new view
        // can add requests again.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Reports success with the message, PDF URL and seat code, then finishes the host activity so
     * that Back does not return to this purchase screen.
     */
    private void showTransactionDetails(String message, String url,String code) {
        Intent intent = new Intent(getActivity(), TransactionFinalActivity.class);
        intent.putExtra("INTENT_MESSAGE", message);
        intent.putExtra("INTENT_IS_SUCCESS", true);
        intent.putExtra("pdf_url", url);
        intent.putExtra("oho_movies", code);
        intent.putExtra("INTENT_TYPE", "OHO Movies");
        intent.putExtra("INTENT_TRANSACTION_ID", "");
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Opens the same result screen with only the message and an empty error_type; the host
     * activity is left running.
     */
    public  void showErrorPage(String message) {
        Intent errorIntent = new Intent(getActivity(), TransactionFinalActivity.class);
        errorIntent.putExtra("error_type", "");
        errorIntent.putExtra("INTENT_MESSAGE", message);
        startActivity(errorIntent);

    }

    /**
     * Binds the fields used by setBusy, setMovieDetails and the listeners, so it must run before
     * any of them.
     */
    private void inits(View view) {
        view_more_less = view.findViewById(R.id.view_more_less);
        show_more = view.findViewById(R.id.hide_desc);
        buy_movie = view.findViewById(R.id.buy_voucher);
        btn_price_banner = view.findViewById(R.id.info);
        image_Banner = view.findViewById(R.id.movie_banner);
        movie_price = view.findViewById(R.id.price_body);
        movie_cast = view.findViewById(R.id.cast_body);
        movie_distributor = view.findViewById(R.id.distrubutor_body);
        movie_director = view.findViewById(R.id.director_body);
        movie_genre = view.findViewById(R.id.genre_body);
        movie_name_banner = view.findViewById(R.id.movie_title_banner);
        movie_name = view.findViewById(R.id.movie_title);
        movie_type_banner = view.findViewById(R.id.movie_time_banner);
        movie_desc = view.findViewById(R.id.movie_desc);
        movie_duration = view.findViewById(R.id.duration_body);
        ratingBar = view.findViewById(R.id.rating_body);
        secondBanner = view.findViewById(R.id.second_banner);
        relativeLayout = view.findViewById(R.id.youtube_fragment);
    }


    /**
     * Requests show times for the movie and process ids from the arguments; the last emitted value
     * is kept in showTimeDetail, and either an error or completion ends the busy state.
     */
    private void getMoviesShowTime() {
        JsonObject object = new JsonObject();
        object.addProperty("movieId", getArguments().getString(MOVIE_ID, ""));
        object.addProperty("processId", getArguments().getString(PROCESS_ID,""));
        disposables.add(((Observable<IMovieShowTime>) Reflect.repoGet(UriContracts.URI_MOVIES_REPO, "movieShowTime", getActivity(), object))
                .subscribeWith(new DisposableObserver<IMovieShowTime>() {
                    @Override
                    public void onNext(IMovieShowTime IMovieShowTime) {
                        showTimeDetail = IMovieShowTime;

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        setBusy(false);
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                    }
                }));
    }


    /**
     * Fills the screen from the movie; the price becomes "NPR 350/-" for a price of 350.
     */
    private void setMovieDetails(IMovie movie) {
        setBusy(false);
        movie_name.setText(movie.movieName);
        movie_name_banner.setText(movie.movieName);
        movie_duration.setText(movie.duration);
        movie_genre.setText(movie.genre);
        movie_distributor.setText(movie.distributor);
        movie_director.setText(movie.director);
        String movie_amount = "NPR " + movie.price + "/-";
        String hh_mm = movie.duration;
        // The duration is expected as "hours:minutes"; "2:15" with genre "Drama" gives "2 hrs 15
        // mins  ( Drama ) ".
        String[] _hh_mm = hh_mm.split(":");
        String _time = _hh_mm[0] + " hrs " + _hh_mm[1] + " mins  ( " + movie.genre + " ) ";
        movie_type_banner.setText(_time);
        movie_price.setText(movie_amount);
        movie_cast.setText(movie.casts);
        movie_desc.setText(movie.synopsis);
        btn_price_banner.setText(movie_amount);

        // The same banner image is loaded into both image views.
        Glide.with(getActivity())
                .load(movie.banner)
                .into(image_Banner);
        Glide.with(getActivity())
                .load(movie.banner)
                .into(secondBanner);
        String videoUrl = movie.trailerVideo;

        // The rating string is parsed as a float, so "4.5" sets four and a half stars.
        ratingBar.setRating(Float.parseFloat(movie.rating));
        currentVideoId = movie.trailerVideo;
        if (youTubePlayer!=null){
            youTubePlayer.release();
        }

    }




    /**
     * Animates bounds changes under the scroll view for 400 ms; the children of show_more are
     * excluded, so only the containers are animated.
     */
    private void animate() {
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(400);
        transition.excludeChildren(show_more, true);
        TransitionManager.beginDelayedTransition(mainScroll, transition);
    }



    /**
     * Showing busy acts only when the bar is hidden, so repeated calls do not restart the fade-in;
     * clearing it always applies.
     */
    public void setBusy(boolean busy) {
        if (busy) {

            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
                mainScroll.setVisibility(View.GONE);
                buy_movie.setVisibility(View.GONE);
                progressBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }

        } else {
            progressBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
            mainScroll.setVisibility(View.VISIBLE);
            buy_movie.setVisibility(View.VISIBLE);
        }

    }
}
