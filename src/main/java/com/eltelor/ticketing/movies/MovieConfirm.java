/*
 * Shows the booking summary held in MovieActivity.movieDetails, takes payment through PaymentWall
 * when buy is pressed, and on success issues the ticket. The issue call comes from the movies
 * repository through Reflect as an RxJava Observable of JsonObject. The first ticket in the
 * response becomes label and value pairs for TransactionFinalActivity, after which the host
 * activity finishes. A progress dialog and the buy button's busy state track the request, and
 * onDestroy disposes the observer.
 */
package com.eltelor.ticketing.movies;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.ticketing.movies.models.IIssueMovieTicket;
import com.eltelor.ticketing.movies.models.IIssuedSeat;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class MovieConfirm extends Fragment {
    IIssueMovieTicket model;
    private TextView movieName, movieTheater, movieDateTime, movieSeat, movieAmount;
    Button movie_cancel;
    AnimButton movie_buy;
    /**
     * Set in onAttach and cast to MovieActivity throughout, so this fragment works only inside
     * that activity.
     */
    private Context context;
    private String balance = "0";
    float mymoney, moviemoney;
    CountDownTimer timer;
    /**
     * Created in onCreateView, before onResume first dismisses it and before any purchase shows
     * it.
     */
    private ProgressDialog dialog;
    /**
     * Kept so onDestroy can dispose the subscription, which stops results arriving after the
     * fragment is gone.
     */
    private DisposableObserver<JsonObject> ticketObserver;


    public static MovieConfirm newInstance() {
        return new MovieConfirm();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the dialog on each resume if it was left showing when the fragment paused.
        dialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        if (ticketObserver != null) {
            ticketObserver.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_movie_confirm, container, false);
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("Processing");
        dialog.setMessage("Please wait for a moment");
        dialog.setCanceledOnTouchOutside(false);

        movie_buy = view.findViewById(R.id.movie_buy);

        movie_buy.setOnClickListener(v -> showPaymentWall());
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the same object as the activity's movieDetails, so the summary shows whatever
        // the earlier screens stored there.
        model = ((MovieActivity) context).movieDetails;
        movieName = view.findViewById(R.id.movie_name);
        movieTheater = view.findViewById(R.id.movie_theater);
        movieDateTime = view.findViewById(R.id.movie_date);
        movieSeat = view.findViewById(R.id.movie_seat);
        movieAmount = view.findViewById(R.id.movie_amount);

        movieAmount.setText(model.Amount);
        movieName.setText(model.MovieName);
        movieTheater.setText(model.Theater);
        movieDateTime.setText(model.ShowDate);
        movieSeat.setText(IIssuedSeat.mapSeatNames(model.Seats));
    }

    private void showPaymentWall() {
        // The button stays busy for the whole payment. onSuccess moves on to issuing the ticket,
        // and onComplete clears the busy state.
        movie_buy.setBusy(true);
        new PaymentWall.Builder(context)
                .setAmount(model.Amount)
                .setDescription("Pay Rs." + model.Amount + " for the movie")
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        issueMovieTicket();
                    }

                    @Override
                    public void onComplete() {
                        movie_buy.setBusy(false);
                    }
                });
    }

    /**
     * Runs for 10000 ms with a tick every 1000 ms, about ten ticks. Each tick sets the button busy
     * again if something cleared it while the ticket request is still pending.
     */
    public void showTimer() {
        timer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (!movie_buy.isBusy()) {
                        movie_buy.setBusy(true);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Only cancels and keeps the reference, so the next showTimer replaces it.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The dialog and timer start before subscribing, so the busy UI covers the whole call. The
     * cast expects the repository method named "issueMovieTicket" to return
     * Observable<JsonObject>.
     */
    private void issueMovieTicket() {
        dialog.show();
        showTimer();
        IIssueMovieTicket movieDetails = ((MovieActivity) context).movieDetails;
        ticketObserver = ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_MOVIES_REPO, "issueMovieTicket", context, movieDetails))
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {
                        stopTimer();
                        prepareTicketData(res.get("data").getAsJsonObject());
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopTimer();
                        // Only codes that ExceptionHandler reports as NOT_HANDLED fall through to
                        // the activity's generic error page, which shows the exception message.
                        ExceptionHandler.handleException(getActivity(), e, code -> {
                            if (code == ExceptionHandler.NOT_HANDLED) {
                                ((MovieActivity) context).showErrorPage(e.getMessage());
                            }
                        });
                        // The reset is repeated here because RxJava does not call onComplete after
                        // onError.
                        dialog.dismiss();
                        movie_buy.setBusy(false);
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                        movie_buy.setBusy(false);
                        stopTimer();
                    }
                });
    }

    private void prepareTicketData(JsonObject data) {
        // Only the first element of the "ticket" array inside "data" is read.
        JsonObject first = data.get("ticket").getAsJsonArray().get(0).getAsJsonObject();

        List<Pair<String, String>> list = new ArrayList<>();
        // Seven rows in a fixed order; each missing field is given "" as its fallback.
        list.add(new Pair<>("Movie Name", JsonUtils.safeString(first.get("movieName"), "")));
        list.add(new Pair<>("Movie Genre", JsonUtils.safeString(first.get("movieGenre"), "")));
        list.add(new Pair<>("Screen Name", JsonUtils.safeString(first.get("screenName"), "")));
        list.add(new Pair<>("Show Date", JsonUtils.safeString(first.get("showDate"), "")));
        list.add(new Pair<>("Show Time", JsonUtils.safeString(first.get("showTime"), "")));
        list.add(new Pair<>("Theater Name", JsonUtils.safeString(first.get("theaterName"), "")));
        list.add(new Pair<>("Theater Address", JsonUtils.safeString(first.get("theaterAddress"), "")));

        showTransactionDetails(list, "Movie Ticket Confirmed Successfully", JsonUtils.safeString(first.get("ticketURL"), ""));

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears any busy state left from earlier each time the fragment starts.
        movie_buy.setBusy(false);
    }


    /**
     * Sends the message, a success flag, the ticket URL under pdf_url and an empty transaction id,
     * and passes the pairs as the two lists detail_labels and detail_values built by MiscUtils.
     * Finishing MovieActivity afterwards closes the booking flow behind the result screen.
     */
    private void showTransactionDetails(List<Pair<String, String>> dataList, String msg, String url) {

        Intent intent = new Intent(context, TransactionFinalActivity.class);
        intent.putExtra("INTENT_MESSAGE", msg);
        intent.putExtra("INTENT_IS_SUCCESS", true);
        intent.putExtra("pdf_url", url);
        intent.putStringArrayListExtra("detail_labels", MiscUtils.getFirstsList(dataList));
        intent.putStringArrayListExtra("detail_values", MiscUtils.getSecondsList(dataList));
        intent.putExtra("INTENT_TRANSACTION_ID", "");
        startActivity(intent);
        ((MovieActivity) context).finish();
    }

    private void checkBalance() {
        dialog.dismiss();
    }

    private void buy() {

    }

    private void showMovieReponseFragment() {

    }

    public void checkMethod(String msg) {

    }

}
