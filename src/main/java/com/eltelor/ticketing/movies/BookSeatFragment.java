/*
 * Shows the seat map for one movie show and lets the user hold, release and then book seats
 * through a remote movies repository. After the view is created, one request fetches the layout,
 * and its response fills the header text, the legend, the seat grid and the hold countdown. Each
 * tap on a seat sends a hold or release request, and the reply's rows are re-marked from
 * mSelectedSeats. That list is shared with SeatsAdapter and drives the seat-names, total and
 * cashback views. Submitting checks the balance, fills the activity's movieDetails and moves to
 * MovieConfirm, and when the hold timer ends every held seat is released in order.
 */
package com.eltelor.ticketing.movies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.ticketing.movies.models.IHoldMovieSeat;
import com.eltelor.ticketing.movies.models.IIssueMovieTicket;
import com.eltelor.ticketing.movies.models.IIssuedSeat;
import com.eltelor.ticketing.movies.models.IMovieSeatLayout;
import com.eltelor.ticketing.movies.models.IReleaseMovieSeat;
import com.eltelor.ticketing.movies.models.ISeat;
import com.eltelor.ticketing.movies.models.ISeatRow;
import com.eltelor.ticketing.movies.models.IShow;
import com.eltelor.utils.Converter;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.RxUtils;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Expects to be attached to a MovieActivity, because several callbacks cast the saved context to
 * that class to reach its toolbar, fragment manager and movieDetails.
 */
public class BookSeatFragment extends Fragment {

    private static final String TAG = "BookSeatFragment";

    private RecyclerView seatsList;

    private HorizontalScrollView layoutSeats;
    private LinearLayout rowNames;

    private SeatsAdapter adapter;
    /**
     * Holds the seats currently held by this user. The same list instance is passed to
     * SeatsAdapter, so adding or removing here also changes what the adapter sees.
     */
    public ArrayList<ISeat> mSelectedSeats = new ArrayList<>();
    private TextView holdTime;
    /**
     * Created once by startTimeoutForHoldTime. Because it is not null afterwards, later layout
     * loads do not restart the countdown.
     */
    public CountDownTimer timer;
    private TextView selectedSeats;
    private TextView finalCost;

    private TextView movieName , date , startTime , theaterName , screenName , runtime , cashback;
    private Button submit;

    private View screenBottom , screenTop;
    private View gold , silver , platinum , special , balcony , normal;
    private ProgressDialog dialog;
    private String processId , movieId;

    /**
     * Parsed from the layout response, so it stays 0 until the first response arrives. The
     * selection checks compare the list size against it for equality.
     */
    private int mMaxSeatSelection;
    /**
     * Hold duration in minutes, as a string from the layout response. It is read by
     * startTimeoutForHoldTime.
     */
    private String mHoldTime;
    private LinearLayout seatDetails;
    private Context context;

    ImageButton ibCollapse;
    LinearLayout llMovieDetials , llSeatInfo;
    private View seatCategoryLabelContainer;
    private View theaterContainer;
    private View dateTimeContainer;
    public static BookSeatFragment newInstance() {
        return new BookSeatFragment();
    }
    private IMovieSeatLayout movieLayout;


    /**
     * Must be called before the view is created, since onViewCreated calls requestSeatsLayout,
     * which reads show.showId, processId and movieId.
     */
    public void setShow(IShow show, String processId, String movieId) {
        Log.i(TAG, "setShow: ");
        this.show = show;
        this.processId = processId;
        this.movieId = movieId;
    }
    private IShow show;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestSeatsLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_book_seat, container, false);
        setHasOptionsMenu(true);
        Log.i(TAG, "onCreateView: "+getId());
        seatsList = root.findViewById(R.id.seats_container);
        layoutSeats = root.findViewById(R.id.layout_seats);

        // Uses the context saved in onAttach. This dialog is dismissed when the layout request
        // completes or fails, and by the balance check and the max-selection check.
        dialog =new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("Loading");
        dialog.setMessage("Please wait while we fetch movie details");
        dialog.show();

        holdTime = root.findViewById(R.id.hold_time);

        selectedSeats = root.findViewById(R.id.selected_seats);
        finalCost = root.findViewById(R.id.final_cost);

        movieName = root.findViewById(R.id.movie_name);
        date = root.findViewById(R.id.date);
        startTime = root.findViewById(R.id.start_time);
        theaterName = root.findViewById(R.id.theater_name);
        screenName = root.findViewById(R.id.screen_name);
        runtime = root.findViewById(R.id.runtime);
        submit = root.findViewById(R.id.submit);

        screenBottom = root.findViewById(R.id.screen_bottom);
        screenTop = root.findViewById(R.id.screen_top);

        gold = root.findViewById(R.id.gold_label);
        silver = root.findViewById(R.id.silver_label);
        platinum = root.findViewById(R.id.platinum_label);
        special = root.findViewById(R.id.special_label);
        balcony = root.findViewById(R.id.balcony_label);
        normal = root.findViewById(R.id.normal_label);

        seatDetails = root.findViewById(R.id.movie_seatdetails);
        seatDetails.setVisibility(View.GONE);
        cashback = root.findViewById(R.id.cashback);

        submit.setOnClickListener(v -> goMovieConfirm());

        // This single-column reversed grid is a placeholder; requestSeatsLayout replaces it with a
        // grid as wide as the first seat row.
        seatsList.setLayoutManager(new GridLayoutManager(context, 1 , RecyclerView.VERTICAL , true));
        ibCollapse=root.findViewById(R.id.movie_collapse);
        llMovieDetials=root.findViewById(R.id.layout_movie_details);
        llSeatInfo=root.findViewById(R.id.layout_seat_info);
        theaterContainer=root.findViewById(R.id.theater_container);
        dateTimeContainer=root.findViewById(R.id.date_time_container);
        seatCategoryLabelContainer=root.findViewById(R.id.layout_seat_cat);

        ibCollapse.setOnClickListener(v->{
            handleIbCollapse();
        });
        return root;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Releases one seat on the server. index is the adapter position, while row and seatIndex
     * index movieLayout.seatRows to get the category and SeatId. The caller shows the dialog
     * first; every path here dismisses it.
     */
    private void requestUnSelectMovieSeat(IMovieSeatLayout movieLayout, int index, int row, int seatIndex, ProgressDialog dialog){
        JsonObject releaseMovieRequest = new JsonObject();
        releaseMovieRequest.addProperty("movieId", movieLayout.movieId);
        releaseMovieRequest.addProperty("processId", movieLayout.processId);
        releaseMovieRequest.addProperty("SeatCategory", movieLayout.seatRows.get(row).Category);
        releaseMovieRequest.addProperty("SeatId", movieLayout.seatRows.get(row).Seats.get(seatIndex).SeatId);
        releaseMovieRequest.addProperty("showId", movieLayout.showId);

        ((Observable<IReleaseMovieSeat>) Reflect.repoGet(
                UriContracts.URI_MOVIES_REPO, "releaseMovieSeat", context, releaseMovieRequest
        )).subscribe(new DisposableObserver<IReleaseMovieSeat>() {
            @Override
            public void onNext(IReleaseMovieSeat releasedSeats) {
                // The local selection is updated before the response is checked, so the seat is
                // cleared from mSelectedSeats even when the reply carries no rows.
                deselectSeat(index);
                dialog.dismiss();
                if (releasedSeats == null || releasedSeats.seatRows == null || releasedSeats.seatRows.size() == 0) {
                    return;
                }
                // The reply rows are re-marked with the current selection and then handed to the
                // adapter, so seats still held by this user keep showing as "selected".
                modifySeatCapturedBasedOnCurrentSelection(releasedSeats.seatRows, mSelectedSeats);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "onError: "+e.getMessage());
                ExceptionHandler.handleException(getActivity(),e,result -> {
                    if(result==ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getContext(), e.getMessage());
                    }
                });
                dialog.dismiss();
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        });
    }
    /**
     * Same request shape as the release call, but against holdMovieSeat. On success the seat is
     * added locally and the returned rows are reconciled with the selection.
     */
    private void requestSelectMovieSeat(IMovieSeatLayout movieLayout, int index, int row, int seatIndex, ProgressDialog dialog) {
        JsonObject selectSeatRequest = new JsonObject();
        selectSeatRequest.addProperty("movieId", movieLayout.movieId);
        selectSeatRequest.addProperty("processId", movieLayout.processId);
        selectSeatRequest.addProperty("SeatCategory", movieLayout.seatRows.get(row).Category);
        selectSeatRequest.addProperty("SeatId", movieLayout.seatRows.get(row).Seats.get(seatIndex).SeatId);
        selectSeatRequest.addProperty("showId", movieLayout.showId);

        ((Observable<IHoldMovieSeat>) Reflect.repoGet(
                UriContracts.URI_MOVIES_REPO, "holdMovieSeat", context, selectSeatRequest
        )).subscribe(new DisposableObserver<IHoldMovieSeat>() {
            @Override
            public void onNext(IHoldMovieSeat holdSeats) {
                dialog.dismiss();
                // selectSeat may still refuse to add the seat if the local count already equals
                // mMaxSeatSelection; the server hold is not undone in that case.
                selectSeat(index);
                if (holdSeats == null || holdSeats.seatRows == null || holdSeats.seatRows.size() == 0) {
                    return;
                }
                modifySeatCapturedBasedOnCurrentSelection(holdSeats.seatRows, mSelectedSeats);
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                ExceptionHandler.handleException(getActivity(),e,result -> {
                    if(result==ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getContext(), e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        });
    }

    /**
     * row and col locate the tapped seat in movieLayout.seatRows, and position is the adapter
     * index that is passed on for the view update. Taps before the layout has loaded would find
     * movieLayout null.
     */
    SeatsAdapter.SeatClickListener seatSelectionListener = (row, col , position) -> {
        ISeat seat = movieLayout.seatRows.get(row).Seats.get(col);
        // A seat with no status is ignored, with no dialog and no request.
        if (seat.Status == null) {
            return;
        }
        switch (seat.Status) {
            // Any status not listed below, "available" for example, reaches this branch. A
            // "selected" seat is released; any other seat is held unless the limit is reached.
            default: {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                if (movieLayout.seatRows.get(row).Seats.get(col).Status.equals("selected")) {
                    dialog.setTitle("Loading");
                    dialog.setMessage("Releasing Seat ... ");
                    dialog.show();
                    requestUnSelectMovieSeat(movieLayout, position, row, col, dialog);
                } else {
                    // When the limit is reached the local dialog is never shown, and
                    // showOnMaxSeatSelection dismisses the fragment's loading dialog field
                    // instead.
                    if(showOnMaxSeatSelection()){
                        break;
                    }
                    dialog.setTitle("Loading");
                    dialog.setMessage("Holding Seat ... ");
                    dialog.show();
                    requestSelectMovieSeat(movieLayout, position, row, col, dialog);
                }
                break;
            }
            // The local dialog exists only inside the default block, so in these cases dialog
            // refers to the fragment's loading dialog field.
            case "reserved": {
                Toast.makeText(context, "It's already reserved", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            }
            case "booked": {
                Toast.makeText(context, "It's already booked", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            }
            case "unavailable": {
                Toast.makeText(context, "It's unavailable", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            }
            case "sold": {
                Toast.makeText(context, "It's already sold out", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            }
        }

    };

    /**
     * Asks the movies repository for the seat layout of the current show. On success the first
     * emission sets up the whole screen; on error or completion the loading dialog is dismissed.
     */
    private void requestSeatsLayout() {
        Log.i(TAG, "requestSeatsLayout: ");
        JsonObject seatLayoutRequest = new JsonObject();
        seatLayoutRequest.addProperty("processId", processId);
        seatLayoutRequest.addProperty("showId", show.showId);
        seatLayoutRequest.addProperty("movieId", movieId);

        ((Observable<IMovieSeatLayout>) Reflect.repoGet(
                UriContracts.URI_MOVIES_REPO, "movieSeatLayout", context, seatLayoutRequest
        )).subscribe(new DisposableObserver<IMovieSeatLayout>() {
            @Override
            public void onNext(IMovieSeatLayout layout) {
                ((MovieActivity)context).updateToolbarTitle(layout.movieName);
                // movieLayout must be set before the adapter gets its click listener, because
                // seatSelectionListener reads it on every tap.
                movieLayout = layout;
                setBasicMovieDetails(layout);
                // On a first load mSelectedSeats is empty and this returns early. If the list
                // already holds seats, they are marked "selected" in the new rows before the
                // adapter is built, and adapter updates are skipped while adapter is null.
                modifySeatCapturedBasedOnCurrentSelection(layout.seatRows, mSelectedSeats);
                showSeatRowLegendsBasedOn(layout.seatRows);

                int rowsOfSeats = layout.seatRows.size();
                // The grid width comes from the first row's seat count, so the layout must have at
                // least one row, and every row is laid out with that many columns.
                int columnCount = layout.seatRows.get(0).Seats.size();

                GridLayoutManager manager = new GridLayoutManager(context, columnCount , RecyclerView.VERTICAL , false);
                seatsList.setLayoutManager(manager);
                adapter = new SeatsAdapter(context, layout.seatRows, mSelectedSeats);
                adapter.setOnSeatItemClickListener(seatSelectionListener);
                seatsList.setAdapter(adapter);

                // mHoldTime was set by setBasicMovieDetails just above, so this call has to stay
                // after it.
                startTimeoutForHoldTime(mHoldTime);

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dialog.dismiss();
                ExceptionHandler.handleException(getActivity(),e,result -> {
                    if(result==ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getContext(), e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        });
    }
    private void setBasicMovieDetails(IMovieSeatLayout layout) {
        movieName.setText(layout.movieName);
        date.setText(layout.showDate);
        startTime.setText(layout.showTime);
        theaterName.setText(layout.theaterName);
        screenName.setText(layout.screenName);
        runtime.setText(layout.duration);

        // Integer.valueOf throws NumberFormatException if maxSeatSelection is not a whole number,
        // which would end this onNext before the grid is built.
        mMaxSeatSelection = Integer.valueOf(layout.maxSeatSelection);
        mHoldTime = layout.holdTime;

    }
    private void startTimeoutForHoldTime(String hTime) {
        // Minutes to milliseconds: a hold time of "10" gives 10 * 60 * 1000 = 600000 ms. The value
        // is parsed before the null check, so it must be numeric even when a timer already exists.
        Long mTime = Long.valueOf(hTime) * 60 * 1000;
        if (timer != null) {
            return;
        }
        // Ticks once a second and writes the remaining time through Converter.beautifyTime into
        // the holdTime view.
        timer = new CountDownTimer(mTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                holdTime.setText(Converter.beautifyTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Releases every held seat on the server first, whether or not the dialog below
                // can be shown.
                deselectAllSeats();
                    // The dialog is built only while the hosting activity is still active.
                    if(!((Activity) context).isFinishing())
                    {
                        //show dialog
                        new AlertDialog.Builder(context)
                                .setTitle("TIMEOUT")
                                .setMessage("You have reached your maximum time limit. Reselect Seats?")
                                .setPositiveButton("Ok", (dialogInterface, which) -> {
                                    // Restarts the countdown from the full hold duration. If the
                                    // confirm screen is on top, one back-stack entry is popped so
                                    // the user returns to this seat screen.
                                    timer.cancel();
                                    timer.start();
                                    if (((MovieActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof  MovieConfirm) {
                                        ((MovieActivity) context).getSupportFragmentManager().popBackStack();
                                    }
                                })
                                .setNegativeButton("Cancel", (dialogInterface, which) -> {
                                    // Cancel leaves the booking flow. From the confirm screen two
                                    // entries are popped, covering MovieConfirm and this fragment;
                                    // from this screen one entry is popped.
                                    Fragment prevFragment = ((MovieActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment);
                                    if (prevFragment instanceof MovieConfirm) {
                                        ((MovieActivity) context).getSupportFragmentManager().popBackStack();
                                        ((MovieActivity) context).getSupportFragmentManager().popBackStack();
                                    }else if(prevFragment instanceof BookSeatFragment){
                                        ((MovieActivity) context).getSupportFragmentManager().popBackStack();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
            }
        }.start();
    }

    /**
     * Builds a fixed-size label, 8dp by 28dp converted to pixels, showing one row name.
     */
    private TextView getRowNameView(String rowName) {
        TextView t = new TextView(context);
        t.setText(rowName);
        t.setLayoutParams(new LinearLayout.LayoutParams(
                Converter.dpToPx(context, 8),
                Converter.dpToPx(context, 28)
        ));
        return t;
    }
    /**
     * Copies the show, seat count, amount and each seat's category, rate and name into the
     * activity's shared movieDetails object, which MovieConfirm is opened after. The amount is the
     * text shown in finalCost, not a fresh sum.
     */
    private void submit() {
        String seats = selectedSeats.getText().toString();
        String cost = finalCost.getText().toString();
        IIssueMovieTicket details = ((MovieActivity) context).movieDetails;
        details.MovieName = movieLayout.movieName;
        details.ShowId = movieLayout.showId;
        details.MovieId = movieLayout.movieId;
        details.ProcessId = movieLayout.processId;
        details.ShowDate = movieLayout.showDate;
        details.ShowTime = movieLayout.showTime;
        details.NoOfSeat = String.valueOf(mSelectedSeats.size());
        details.Amount = finalCost.getText().toString();
        details.Theater = movieLayout.theaterName;
        details.ScreenName = movieLayout.screenName;
        details.Seats = new ArrayList<>();
        for (ISeat selectedSeat : mSelectedSeats) {
            IIssuedSeat seat = new IIssuedSeat();
            // The category comes from the row that the adapter finds for the seat, since ISeat
            // itself is read here only for price and name.
            seat.Category = adapter.getRowSeatBySeat(selectedSeat).Category;
            seat.Rate = selectedSeat.Price;
            seat.SeatName = selectedSeat.SeatName;
            details.Seats.add(seat);
        }
        toConfirmFragment();

    }
    private void toConfirmFragment() {
        ((MovieActivity) context).transitionFragment(
                MovieConfirm.newInstance()
                ,true,null);
    }
    /**
     * Adds the seat at adapter index to the selection and refreshes the names, total and cashback
     * views. If the count already equals mMaxSeatSelection, only a toast is shown and nothing else
     * changes.
     */
    private void selectSeat(int index) {
        if(mMaxSeatSelection == mSelectedSeats.size()){
            Toast.makeText(context, "Max Selection Reached", Toast.LENGTH_SHORT).show();
            return;
        }
        ISeat selectedSeat = adapter.getAsSeatByIndex(index);
        mSelectedSeats.add(selectedSeat);
        selectedSeats.setText(
                ISeat.mapSeatNames(mSelectedSeats)
        );
        finalCost.setText(
                calculateSeatCosts(mSelectedSeats)
        );
        // Cashback per seat is read from a static string on DashProductViewModel. When it is
        // empty, the cashback view keeps its previous text.
        String cBack = "";
        try {
            cBack = DashProductViewModel.movieCashBack;
        } catch (Exception ignored) {
        }
        // The text is the per-seat value times the seat count, to one decimal place: "12.5" with 2
        // seats gives "25.0".
        if (!cBack.equals("")) {
            cashback.setText(String.format("%.1f", Float.parseFloat(cBack) * mSelectedSeats.size()));
            Log.e(TAG, "selectSeat: " + Float.parseFloat(cBack) * mSelectedSeats.size());
        }
        // The status changes on the same ISeat instance the adapter holds, so notifying that one
        // position is enough to redraw it.
        selectedSeat.Status = "selected";
        adapter.notifyItemChanged(index);
        if (mSelectedSeats.size() > 0) {
            seatDetails.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Mirrors selectSeat. ArrayList.remove drops the first element equal to the adapter's seat at
     * index, and then the seat is marked "available" and redrawn.
     */
    private void deselectSeat(int index) {
        ISeat selectedSeat = adapter.getAsSeatByIndex(index);
        mSelectedSeats.remove(selectedSeat);
        selectedSeats.setText(
                ISeat.mapSeatNames(mSelectedSeats)
        );
        finalCost.setText(
                calculateSeatCosts(mSelectedSeats)
        );
        String cBack = "";
        try {
            cBack = DashProductViewModel.movieCashBack;
        } catch (Exception ignored) {
        }
        if (!cBack.equals("")) {
            Log.e(TAG, "selectSeat: " + Float.parseFloat(cBack) * mSelectedSeats.size());
            cashback.setText(String.format("%.1f", Float.parseFloat(cBack) * mSelectedSeats.size()));
        }
        selectedSeat.Status = "available";
        adapter.notifyItemChanged(index);
        // The details panel is hidden once the last seat is removed, matching selectSeat, which
        // shows it from the first seat.
        if (mSelectedSeats.size() < 1) {
            seatDetails.setVisibility(View.GONE);
        }
    }
    /**
     * Releases every held seat on the server and then clears the local selection. With nothing
     * selected it returns at once, without making any request.
     */
    public void deselectAllSeats() {
        if (mSelectedSeats.size() == 0) {
            return;
        }

        // One request body is built per held seat, using the category of the row that the adapter
        // finds for that seat.
        List<JsonObject> unSelectRequests = new ArrayList<>();
        for (ISeat selectedSeat: mSelectedSeats) {
            JsonObject object = new JsonObject();
            ISeatRow seatRow = adapter.getRowSeatBySeat(selectedSeat);
            object.addProperty("movieId", movieLayout.movieId);
            object.addProperty("processId", movieLayout.processId);
            object.addProperty("SeatCategory", seatRow.Category);
            object.addProperty("SeatId", selectedSeat.SeatId);
            object.addProperty("showId", movieLayout.showId);
            object.addProperty("movieId", movieLayout.movieId);
            unSelectRequests.add(object);
        }
        // Completable.create defers each release call until it is subscribed. concatArray then
        // runs them one after another, each starting only after the previous one completes, and
        // the first error stops the chain.
        List<Completable> unselectSequentiallyExecutable = new ArrayList<>();
        for (JsonObject request: unSelectRequests) {
            unselectSequentiallyExecutable.add(
                    Completable.create(emitter -> {
                        ((Observable<IReleaseMovieSeat>)Reflect.repoGet(UriContracts.URI_MOVIES_REPO, "releaseMovieSeat", context, request)).ignoreElements()
                                .subscribe(
                                new DisposableCompletableObserver() {
                                    @Override
                                    public void onComplete() {
                                        emitter.onComplete();
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        emitter.onError(e);
                                    }
                                }
                        );
                    })
            );
        }
        // RxUtils.schedulersTransformerCompletable is applied so that the callbacks below, which
        // touch views, run on the schedulers that helper sets.
        Completable.concatArray(unselectSequentiallyExecutable.toArray(new Completable[unSelectRequests.size()]))
                .compose(RxUtils.schedulersTransformerCompletable())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // The rows may hold newer copies of the released seats, so they are matched
                        // by SeatId.
                        for (ISeat releasedSeat : mSelectedSeats) {
                            for (ISeat seat : adapter.getRowSeatBySeat(releasedSeat).Seats) {
                                if (releasedSeat.SeatId.equals(seat.SeatId)) seat.Status = "available";
                            }
                        }
                        // The list is cleared only after the status loop, because that loop reads
                        // it to find the seats to reset.
                        mSelectedSeats.clear();
                        selectedSeats.setText("");
                        finalCost.setText(calculateSeatCosts(mSelectedSeats));
                        cashback.setText("");
                        seatDetails.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the selection is forgotten but no status or view is reset, so
                        // seats may still be drawn as "selected".
                        mSelectedSeats.clear();
                    }
                });
    }
    /**
     * Marks as "selected" every seat in seatRows whose SeatId matches one in listToSearch,
     * whatever status the server sent. Example: if a held seat has SeatId "X" and a returned row
     * also contains "X", that row's copy becomes "selected". The rows are then pushed to the
     * adapter if one exists.
     */
    private void modifySeatCapturedBasedOnCurrentSelection(List<ISeatRow> seatRows, List<ISeat> listToSearch) {
        if (listToSearch.size() == 0 || seatRows.size() == 0) {
            return;
        }
        for (ISeat seat : listToSearch) {
            boolean done = false;
            for (ISeatRow rowInCurrent : seatRows) {
                for (ISeat seatInCurrent : rowInCurrent.Seats) {
                    // Seats with a null SeatId never match. After the first match, both loops
                    // stop, so only one copy of each selected seat is marked.
                    if (seatInCurrent.SeatId != null && seatInCurrent.SeatId.equals(seat.SeatId)) {
                        seatInCurrent.Status = "selected";
                        done = true;
                        break;
                    }
                }
                if (done) {
                    break;
                }
            }
        }
        // The adapter is null during the first layout response, because this runs before the
        // adapter is created.
        if (adapter != null) {
            adapter.updateSeatLayout(seatRows);
        }
    }
    /**
     * Sums seat prices as floats and returns the result as text: prices "250" and "300" give
     * "550.0", and an empty list gives "0.0". A price that is not numeric makes Float.valueOf
     * throw NumberFormatException.
     */
    private String calculateSeatCosts(List<ISeat> seats) {
        float sum = 0F;
        for (ISeat seat: seats) {
            sum += Float.valueOf(seat.Price);
        }
        return String.valueOf(sum);
    }
    /**
     * Shows the screen marker at the top and records "s" when MiscUtils.isAlphabetic accepts the
     * row names with its true flag; otherwise it shows the bottom marker and records "n". An empty
     * row list leaves both markers and screenPlacement unchanged.
     */
    private void determineScreenPlacement(List<ISeatRow> seatRows) {
        if (seatRows.size() == 0) {
            return;
        }
        List<String> rowNames = new ArrayList<>();
        for (ISeatRow row: seatRows) {
            rowNames.add(row.RowName);
        }
        if (MiscUtils.isAlphabetic(rowNames, true)) {

            screenPlacement = "s";
            screenTop.setVisibility(View.VISIBLE);
            screenBottom.setVisibility(View.GONE);
        } else {

            screenPlacement = "n";
            screenBottom.setVisibility(View.VISIBLE);
            screenTop.setVisibility(View.GONE);
        }
    }
    private String screenPlacement = "s";
    /**
     * Makes a legend label visible for each seat category found in the rows. Labels are only ever
     * made visible here, never hidden.
     */
    private void showSeatRowLegendsBasedOn(List<ISeatRow> seatRows) {
        if (seatRows.size() == 0) {
            return;
        }
        HashSet<String> categoriesPresent = new HashSet<>();
        for (ISeatRow row: seatRows) {
            // Any category other than the five named ones counts as "Normal". A row with a null
            // Category would make the string switch throw NullPointerException.
            switch(row.Category) {
                case "Gold": {
                    categoriesPresent.add("Gold");
                    break;
                }
                case "Silver": {
                    categoriesPresent.add("Silver");
                    break;
                }
                case "Platinum": {
                    categoriesPresent.add("Platinum");
                    break;
                }
                case "Special": {
                    categoriesPresent.add("Special");
                    break;
                }
                case "Balcony": {
                    categoriesPresent.add("Balcony");
                    break;
                }
                default: {
                    categoriesPresent.add("Normal");
                    break;
                }
            }
        }
        // The set holds each category once, so every label is touched at most once per call.
        for (String category: categoriesPresent) {
            switch (category) {
                case "Gold": {
                    gold.setVisibility(View.VISIBLE);
                    break;
                }
                case "Silver": {
                    silver.setVisibility(View.VISIBLE);
                    break;
                }
                case "Platinum": {
                    platinum.setVisibility(View.VISIBLE);
                    break;
                }
                case "Special": {
                    special.setVisibility(View.VISIBLE);
                    break;
                }
                case "Balcony": {
                    balcony.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    normal.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }
    /**
     * Fetches the balance, takes its first emission, and either submits or opens
     * TransactionFinalActivity with the "insufficient_balance" error type. With no seats selected,
     * only a toast is shown.
     */
    private void goMovieConfirm() {
        if(mSelectedSeats.size()!=0) {
            ((Observable) Reflect.repoGet(
                    UriContracts.URI_USER_REPO, "getBalance", context
            )).firstElement().subscribe(new DisposableMaybeObserver<String>() {
                @Override
                public void onSuccess(String balance) {
                    // The comparison is strict: a total of "550.0" against a balance of "550" is
                    // not less, so the insufficient-balance screen opens. Both strings must parse
                    // as floats.
                    if (Float.parseFloat(finalCost.getText().toString()) < Float.parseFloat(balance)) {
                        submit();
                    } else {
                        Intent intent = new Intent(context, TransactionFinalActivity.class);
                        intent.putExtra("error_type", "insufficient_balance");
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Cannot get your balance right now.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

                @Override
                public void onComplete() {
                    dialog.dismiss();
                }
            });
        } else {
            Toast.makeText(context, "Please select seats first!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true and shows an alert when the held count equals mMaxSeatSelection. For example,
     * with a limit of 4 and 4 seats held, a fifth tap is refused. It also dismisses the fragment's
     * loading dialog field.
     */
    private boolean showOnMaxSeatSelection() {
        if(mMaxSeatSelection == mSelectedSeats.size()){
            if(context != null) {
                new AlertDialog.Builder(context)
                        .setTitle("Max Seat Selection")
                        .setMessage("Max seat selection reached. Sorry no more seats can be booked.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                        .show();
            }
            dialog.dismiss();
            return true;
        }
        return false;
    }
    /**
     * Each label is inserted at position 0, so the rows appear in reverse order: A, B, C from
     * seatRows show as C, B, A.
     */
    private void prepareRowNames(int rowsOfSeats, ArrayList<ISeatRow> seatRows) {
        rowNames.removeAllViews();
        for (int i = 0; i < rowsOfSeats; i++) {
            rowNames.addView(
                    getRowNameView(seatRows.get(i).RowName), 0
            );
        }
    }

    /**
     * Toggles the header details between collapsed and expanded, swapping the arrow icon each
     * time.
     */
    private  void handleIbCollapse() {
        // The runtime view's visibility serves as the collapsed-or-expanded state, so the five
        // views must stay in step for the toggle to work.
        if(runtime.getVisibility()== View.VISIBLE)
        {
            runtime.setVisibility(View.GONE);
            theaterContainer.setVisibility(View.GONE);
            dateTimeContainer.setVisibility(View.GONE);
            llSeatInfo.setVisibility(View.GONE);
            seatCategoryLabelContainer.setVisibility(View.GONE);
            ibCollapse.setImageResource(R.drawable.ic_keyboard_arrow_down);
        }
        else
        {
            runtime.setVisibility(View.VISIBLE);
            theaterContainer.setVisibility(View.VISIBLE);
            dateTimeContainer.setVisibility(View.VISIBLE);
            llSeatInfo.setVisibility(View.VISIBLE);
            seatCategoryLabelContainer.setVisibility(View.VISIBLE);
            ibCollapse.setImageResource(R.drawable.ic_keyboard_arrow_up);
        }

    }
}
