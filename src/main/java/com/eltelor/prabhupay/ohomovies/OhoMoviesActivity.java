/*
 * Shows one movie's details and trailer, then sells a single ticket for it. onCreate binds the
 * views, starts the YouTube player and fetches show-time data from a repository looked up through
 * Reflect. setMovieDetails fills the screen, and the trailer loads once both the data and the
 * player are ready, whichever comes last. Buying goes through PaymentWall, then issues a ticket.
 * The ticket response is turned into label/value pairs and passed to TransactionFinalActivity.
 * showTimeDetail is the shared state: the buy path does nothing until the show-time response has
 * set it.
 */
package com.eltelor.prabhupay.ohomovies;

import android.content.Intent;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.ticketing.movies.models.IIssueMovieTicket;
import com.eltelor.ticketing.movies.models.IMovieShowTime;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the init listener in inits(), so player callbacks come back to
 * this class.
 */
public class OhoMoviesActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener,
        YouTubePlayer.PlayerStateChangeListener {
    /**
     * These two constants are keys in the request JSON, while the ids themselves are read from the
     * intent extras "MOVIEID" and "PROCESSID".
     */
    public static final String MOVIE_ID ="movieId";
    public static final String PROCESS_ID ="processId";
    public String TAG="OhoMoviesActivity";
    ImageView image_Banner;
    TextView movie_desc, movie_name,movie_genre,movie_name_banner, movie_type_banner, movie_price, movie_distributor,
            movie_director,movie_cast,movie_duration;
    YouTubePlayerView youTubePlayerViewl;
    private YouTubePlayer youTubePlayer;
    private String API_KEY;
    Intent intents;
    TextView view_more_less;
    ConstraintLayout show_more;
    /**
     * currentVideoId starts empty, so onInitializationSuccess skips loading until setMovieDetails
     * has supplied a trailer id.
     */
    String currentVideoId = "",currentVideoTitle="",currentVideoDate="";
    LinearLayout buy_movie ;
    Button btn_price_banner;
    ScrollView mainScroll;
    ProgressBar progressBar;
    IMovieShowTime showTimeDetail ;
     /**
      * One request object, filled with the current movie's values each time issueMovieTicket runs.
      */
     public IIssueMovieTicket movieDetails=new IIssueMovieTicket();
    /**
     * Holds the show-time subscription so onDestroy can dispose it and no callback touches views
     * after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    Toolbar toolbar ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oho_movies_list_view);
        intents = getIntent();
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back); //set null to remove icon
        toolbar.setNavigationOnClickListener(v -> {
            //finish activity
            onBackPressed();
        });
        mainScroll = findViewById(R.id.mainScrollView);
        // inits must run before setBusy and the click wiring below, because those use the views it
        // assigns.
        inits();
        Log.e(TAG, "onCreate: "+intents.getStringExtra("MOVIEID") );
        Log.e(TAG, "onCreate: "+intents.getStringExtra("PROCESSID") );
        // Hides the content until the show-time response arrives; setBusy only shows the spinner
        // if the progress bar is GONE at this point.
        setBusy(true);
        show_more.setVisibility(View.GONE);
        view_more_less.setText("VIEW MORE");
        // One link toggles the extra details: VISIBLE goes to GONE with "VIEW MORE", and anything
        // else goes to VISIBLE with "VIEW LESS".
        view_more_less.setOnClickListener(v -> {
            if (show_more.getVisibility() == View.VISIBLE) {
                view_more_less.setText("VIEW MORE");
                show_more.setVisibility(View.GONE);
                animate();
            } else {
                //when it hidden
                animate();
                view_more_less.setText("VIEW LESS");
                show_more.setVisibility(View.VISIBLE);
            }
        });
        getMoviesShowTime();
        buy_movie.setOnClickListener(v -> {
            showBioMetric();
        });

    }
    /**
     * Returns silently when the show-time data has not loaded, so a tap before loading has no
     * effect. A ticket is requested only from the payment success callback.
     */
    private void showBioMetric(){
        if (showTimeDetail == null) return;
        new PaymentWall.Builder(this)
                .setAmount(showTimeDetail.price)
                .setDescription("Pay Rs."+ showTimeDetail.price+" for the movie")
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                     issueMovieTicket();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    private void issueMovieTicket(){
        // The ticket is for the movie shown here: its ids, name and price, one seat and no seat list.
        movieDetails.MovieId = intents.getStringExtra("MOVIEID");
        movieDetails.ProcessId = intents.getStringExtra("PROCESSID");
        movieDetails.MovieName = showTimeDetail.movieName;
        movieDetails.Amount = showTimeDetail.price;
        movieDetails.NoOfSeat = "1";
        movieDetails.Seats = new ArrayList<>();
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_MOVIES_REPO, "issueMovieTicket", getApplicationContext(), movieDetails))
                .subscribe(new DisposableObserver<JsonObject>() {
                    // The ticket payload sits under "data", and prepareTicketData expects it to
                    // hold a "ticket" array.
                    @Override
                    public void onNext(final JsonObject movie) {
                        Log.e(TAG, "onNext:" + movie);
                        prepareTicketData(movie.get("data").getAsJsonObject());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // handleException reports back a code, and only NOT_HANDLED falls through
                        // to the generic error page, so cases it handles itself show nothing more
                        // here.
                        ExceptionHandler.handleException(OhoMoviesActivity.this, e, int_error_code -> {
                            if(int_error_code == ExceptionHandler.NOT_HANDLED){
                                showErrorPage(e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only the first element of the "ticket" array is read. Each missing field becomes "" through
     * safeString, so a ticket without "screenName" still lists "Screen Name" with an empty value.
     * The list order is the order passed on to the result screen.
     */
    private void prepareTicketData(JsonObject data) {
        JsonObject ticketData = data.get("ticket").getAsJsonArray().get(0).getAsJsonObject();
        List<Pair<String,String>> details= new ArrayList<>();
        details.add(new Pair("Movie Name", JsonUtils.safeString(ticketData.get("movieName"), "")));
        details.add(new Pair("Movie Genre", JsonUtils.safeString(ticketData.get("movieGenre"), "")));
        details.add(new Pair("Screen Name", JsonUtils.safeString(ticketData.get("screenName"), "")));
        details.add(new Pair("Show Date", JsonUtils.safeString(ticketData.get("showDate"), "")));
        details.add(new Pair("Show Time", JsonUtils.safeString(ticketData.get("showTime"), "")));
        details.add(new Pair("Theater Name", JsonUtils.safeString(ticketData.get("theaterName"), "")));
        details.add(new Pair("Theater Address", JsonUtils.safeString(ticketData.get("theaterAddress"), "")));
        showTransactionDetails(details, "Movie Ticket Confirmed Successfully", JsonUtils.safeString(ticketData.get("ticketURL"), ""));
    }

    /**
     * @description This method is to initialize variable
     */
    private void inits() {
        view_more_less = findViewById(R.id.view_more_less);
        show_more = findViewById(R.id.hide_desc);
        buy_movie = findViewById(R.id.buy_voucher);
        btn_price_banner = findViewById(R.id.info);
        image_Banner = findViewById(R.id.movie_banner);
        movie_price = findViewById(R.id.price_body);
        movie_cast = findViewById(R.id.cast_body);
        movie_distributor = findViewById(R.id.distrubutor_body);
        movie_director = findViewById(R.id.director_body);
        movie_genre = findViewById(R.id.genre_body);
        movie_name_banner = findViewById(R.id.movie_title_banner);
        movie_name = findViewById(R.id.movie_title);
        movie_type_banner = findViewById(R.id.movie_time_banner);
        movie_desc = findViewById(R.id.movie_desc);
        movie_duration = findViewById(R.id.duration_body);
        youTubePlayerViewl = findViewById(R.id.youtube_player);
        youTubePlayerViewl.initialize(API_KEY, this);
    }
    /**
     * Opens the result screen as a success. finish() removes this screen, so going back from the
     * result does not land on the purchase page again.
     */
    private void showTransactionDetails(List<Pair<String,String>> data, String message, String url){
        Intent intent = new Intent(OhoMoviesActivity.this, TransactionFinalActivity.class);
        intent.putExtra("INTENT_MESSAGE", message);
        intent.putExtra("INTENT_IS_SUCCESS", true);
        intent.putExtra("pdf_url", url);
        intent.putExtra("oho_movies", "");
        intent.putExtra("INTENT_TYPE", "OHO Movies");
        intent.putExtra("INTENT_TRANSACTION_ID", "");
        startActivity(intent);
        finish();
    }
    /**
     * Unlike the success path, this screen is not finished, so the user can return to the movie
     * after the error page.
     */
    public void showErrorPage(String msg){
        Intent intent = new Intent(OhoMoviesActivity.this, TransactionFinalActivity.class);
        intent.putExtra("error_type", "");
        intent.putExtra("INTENT_MESSAGE", msg);
        startActivity(intent);
    }
    /**
     * Keeps the player so setMovieDetails can load the trailer if its data arrives after
     * initialization. The video loads here only when a trailer id is already known.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.youTubePlayer = player;

        if(!currentVideoId.isEmpty()){
            youTubePlayerViewl.setVisibility(View.VISIBLE);
            player.loadVideo(currentVideoId);
        }
        // This check is on the field just assigned from player.
        if (youTubePlayer != null){
            // Entering fullscreen resumes playback if paused. Leaving it reloads currentVideoId,
            // which starts the trailer from the beginning, and plays it.
            youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullscreen) {
                    isYFullScreen = isFullscreen;
                    if(isFullscreen){
                        if(!player.isPlaying()){
                            player.play();
                        }
                    }
                    else {
                        player.loadVideo(currentVideoId);
                        player.play();
                    }

                }
            });
        }

    }

    /**
     * Written only by the fullscreen listener above.
     */
    private boolean isYFullScreen = false;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Sends the movie and process ids under MOVIE_ID/PROCESS_ID keys. Reflect.repoGet returns an
     * untyped result that is cast to an Observable of IMovieShowTime.
     */
    private void getMoviesShowTime() {
        JsonObject data = new JsonObject();
        data.addProperty(MOVIE_ID,intents.getStringExtra("MOVIEID"));
        data.addProperty(PROCESS_ID,intents.getStringExtra("PROCESSID"));
        disposables.add(((Observable<IMovieShowTime>) Reflect.repoGet(UriContracts.URI_MOVIES_REPO, "movieShowTime", getApplicationContext(),data))
                .subscribeWith(new DisposableObserver<IMovieShowTime>() {
                    @Override
                    public void onNext(final IMovieShowTime movie) {
                        // The response is stored before rendering because setMovieDetails and the
                        // buy path both read showTimeDetail.
                        showTimeDetail=movie;
                        setMovieDetails(showTimeDetail);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        setBusy(false);
                        ExceptionHandler.handleException(OhoMoviesActivity.this, e, int_error_code -> {
                            if(int_error_code == ExceptionHandler.NOT_HANDLED){
                                showErrorPage(e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                    }
                }));
    }

    /**
     * Fills every detail view from one response. The banner line is built from the duration, which
     * must contain a colon. For example, "2:15" with genre "Drama" becomes "2 hrs 15 mins  ( Drama
     * ) ". A duration without a colon leaves splitedTime with one element, and index 1 throws.
     */
    private void setMovieDetails(IMovieShowTime moviesShowTime) {
        setBusy(false);
        movie_name.setText(moviesShowTime.movieName);
        movie_name_banner.setText(moviesShowTime.movieName);
        movie_duration.setText(moviesShowTime.duration); movie_genre.setText(moviesShowTime.genre);
        movie_distributor.setText(moviesShowTime.distributor); movie_director.setText(moviesShowTime.director);
        String price="NPR " + moviesShowTime.price + "/-";
        String time=moviesShowTime.duration;
        String type=moviesShowTime.genre;
        String[] splitedTime=time.split(":");
        String finalType = splitedTime[0] + " hrs "+ splitedTime[1] + " mins "+" ( " +type+" ) ";
        movie_type_banner.setText(finalType);
        // The toolbar reads the field rather than the parameter. They are the same object when
        // called from onNext.
        toolbar.setTitle(showTimeDetail.movieName);
        movie_price.setText(price); movie_cast.setText(moviesShowTime.casts);
        movie_desc.setText(moviesShowTime.synopsis); btn_price_banner.setText(price);
        // Glide is given the application context rather than the activity.
        Glide.with(this.getApplicationContext()).load(moviesShowTime.banner).into(image_Banner);
        /*for Video panel */
        if(moviesShowTime.trailerVideo!=null) {
            youTubePlayerViewl.setVisibility(View.VISIBLE);
        }
        // A null trailer becomes "", so neither this method nor onInitializationSuccess asks the
        // player to load a video.
        currentVideoId = moviesShowTime.trailerVideo != null ? moviesShowTime.trailerVideo : "";
        // Loads now only if the player finished initializing first; otherwise
        // onInitializationSuccess loads the id set above.
        if (youTubePlayer!=null && !currentVideoId.isEmpty()) youTubePlayer.loadVideo(currentVideoId);
    }

    /**
     * Animates layout bound changes in the scroll view over 400 ms. Children of show_more are
     * excluded, so their inner layout changes are not animated.
     */
    private void animate() {
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(400);
        changeBounds.excludeChildren(show_more, true);
        TransitionManager.beginDelayedTransition(mainScroll, changeBounds);
    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onBuffering(boolean b) {

    }

    @Override
    public void onSeekTo(int i) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String s) {
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoEnded() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {

    }


    /**
     * Shows the progress bar and hides the content while loading, or the reverse.
     */
    public void setBusy(boolean b) {
        if (b) {// when setBusy true for loading screen
            // Guarding on GONE stops repeated setBusy(true) calls from restarting the fade-in.
            if (progressBar.getVisibility() == View.GONE) { //only if the progress bar is currently gone
                progressBar.setVisibility(View.VISIBLE);//set progress bar visibility to visible
                mainScroll.setVisibility(View.GONE);//hide the main scroll view
                buy_movie.setVisibility(View.GONE);
                progressBar.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));//set smooth transition animator
            }
        } else { //when setBusy false for loading finished
            // This branch has no guard, so each call replays the fade-out. setBusy(false) runs
            // from setMovieDetails and again from onComplete.
            progressBar.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
            mainScroll.setVisibility(View.VISIBLE);
            buy_movie.setVisibility(View.VISIBLE);
        }
    }
}
