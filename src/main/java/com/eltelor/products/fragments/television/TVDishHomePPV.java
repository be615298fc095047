/*
 * Fetches pay-per-view listings from the products repository, lets the user pick a movie through
 * SearchActivity, pages through that movie's shows in a snapping horizontal list, and on pay
 * checks a CAS ID and opens DetailActivity with a JSON payload. onCreateView shows the busy state
 * and calls getData. Its onNext fills ppvListsGlobal and movieTitles and then opens the search.
 * onActivityResult matches the returned title and hands that movie's shows to
 * setViewVisibilityWithData, which installs the adapter and resets the position. currentIndex and
 * pos hold the visible show; the scroll listener and arrow buttons update them and the pay button
 * reads currentIndex.
 */
package com.eltelor.products.fragments.television;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TVDishHomePPV extends Fragment {

    /**
     * Static, so newInstance writes them for every instance and the most recent call wins; tvTitle
     * is used for the search screen title and the payload title.
     */
    static JsonObject obj;
    static String tvTitle;
    /**
     * Index into ppvDetailsListGlobal of the show the pay button charges for; set by the scroll
     * listener and arrow buttons, and reset to 0 when a movie is applied.
     */
    int currentIndex;
    String details;
    private AlertDialog dialog;
    private Disposable disposable;
    /**
     * Becomes true once the search screen returns a title; after that, closing the search without
     * a result keeps the current selection instead of leaving the screen.
     */
    boolean gotValue = false;
    private String displayTitle;
    /**
     * Read from the response's data.token (empty if absent) and forwarded unchanged in the pay
     * payload.
     */
    private String token;
    LinearLayoutManager mLayoutManager;
    private ConstraintLayout containerCheckoutDetail, movieAmountDetail;
    private ProgressBar progressBar;
    private ImageButton imageBtnPrevious, imageBtnNext;
    private RecyclerView recyclerViewMovieDetail;
    private TextInputLayout textInputLayoutCounter;
    private TextInputEditText textInputEditTextSelectMovie;
    private TextView textViewMovie;
    private EditText editTextCasId;
    private FormActivity parentActivity;
    private LinearLayout noMovieLayout;
    private AnimButton goBackBtn;
    /**
     * Shows of the currently chosen movie; stays null until the first title is applied by
     * setViewVisibilityWithData.
     */
    private List<PPVDetailsList> ppvDetailsListGlobal;
    /**
     * Every movie parsed in getData, appended in the same order as movieTitles, so index i in both
     * lists refers to the same movie.
     */
    private List<PPVLists> ppvListsGlobal = new ArrayList<>();
    /**
     * Starting point for the arrow buttons; the scroll listener and setViewVisibilityWithData
     * replace the object rather than mutating it.
     */
    AtomicInteger pos = new AtomicInteger(0);
    private AtomicInteger movieIndex;
    ScrollView scrollMainContainer;
    MovieDetailAdapter movieDetailAdapter;

    /**
     * Static views assigned in onCreateView and set to null in onDestroyView, which is why
     * onResume checks btnPayNow for null.
     */
    public static TextView totalAmount;
    public static Button btnPayNow;
    private static final String TAG = "TVDishHomePPV";
    private static final String RESPONSE_TYPE = "response_type";
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_TITLE = "title";
    private static final String RESPONSE_OPCODE = "op_code";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_CASHBACK_TYPE = "cashback_type";

    /**
     * Reused across pay taps; addProperty with an existing key replaces its value, so each tap
     * overwrites the previous show's fields.
     */
    JsonObject response = new JsonObject();
    /**
     * Titles handed to SearchActivity as its list of choices.
     */
    List<String> movieTitles = new ArrayList<>();
    String movieName = "";

    /**
     * Stores s and title in the static fields and only intentData in the arguments Bundle, under
     * the key INTENT_FORM_FIELD_DATA.
     */
    public static TVDishHomePPV newInstance(JsonObject s, String intentData, String title) {

        obj = s;
        tvTitle = title;

        TVDishHomePPV dishhomeppvFragment = new TVDishHomePPV();
        Bundle args = new Bundle();
        args.putString("INTENT_FORM_FIELD_DATA", intentData);
        dishhomeppvFragment.setArguments(args);

        return dishhomeppvFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragement_dishhome_ppv, container, false);

        progressBar = view.findViewById(R.id.progress_bar);
        noMovieLayout = view.findViewById(R.id.no_movie_layout);
        goBackBtn = view.findViewById(R.id.btn_no_movie_found);
        textViewMovie = view.findViewById(R.id.text_view_movie);
        editTextCasId = view.findViewById(R.id.edit_text_cas_id);
        imageBtnPrevious = view.findViewById(R.id.image_btn_previous);
        imageBtnNext = view.findViewById(R.id.image_btn_next);
        recyclerViewMovieDetail = view.findViewById(R.id.recycler_view_movie_detail);

        movieAmountDetail = view.findViewById(R.id.movie_amount_detail);
        totalAmount = view.findViewById(R.id.total_amount);
        btnPayNow = view.findViewById(R.id.btn_pay_now);

        // Horizontal manager paired with the PagerSnapHelper below, so one show card settles into
        // view at a time and the helper can report the centred card.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewMovieDetail.setLayoutManager(mLayoutManager);

        containerCheckoutDetail = view.findViewById(R.id.container_checkout_detail);
        scrollMainContainer = view.findViewById(R.id.scroll_main_container);
        textInputLayoutCounter = view.findViewById(R.id.text_input_layout_counter);
        textInputEditTextSelectMovie = view.findViewById(R.id.text_input_edit_text_select_movie);
        textInputEditTextSelectMovie.setHint(R.string.select_a_movie);

        parentActivity = (FormActivity) getActivity();

        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewMovieDetail);

        // Fragment is loaded first time and hence show busy
        setBusy(true);
        // Kept hidden until getData decides whether there is anything to show.
        noMovieLayout.setVisibility(View.GONE);
        // Starts the asynchronous fetch; the list and the search screen appear only once onNext
        // runs.
        getData();

        recyclerViewMovieDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling stops, after the snap has settled, so findSnapView
                // returns the centred card. With 3 shows, landing on index 2 hides the next arrow
                // and shows the previous one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(mLayoutManager);
                    // Replacing pos keeps the arrow buttons in step with a position reached by
                    // swiping.
                    pos = new AtomicInteger(mLayoutManager.getPosition(centerView));
                    currentIndex = pos.intValue();

                    if (currentIndex == 0) {
                        imageBtnPrevious.setVisibility(View.INVISIBLE);
                        imageBtnNext.setVisibility(View.VISIBLE);
                    } else if (currentIndex == ppvDetailsListGlobal.size() - 1) {
                        imageBtnPrevious.setVisibility(View.VISIBLE);
                        imageBtnNext.setVisibility(View.INVISIBLE);
                    } else {
                        imageBtnPrevious.setVisibility(View.VISIBLE);
                        imageBtnNext.setVisibility(View.VISIBLE);
                    }

                    Log.e("Snapped Item Position:", "" + pos);
                }
            }
        });

        // Tapping the movie field reopens the search so a different movie can be picked.
        textInputEditTextSelectMovie.setOnClickListener(view1 -> showSearchMovieActivity());

        editTextCasId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (editTextCasId.toString().length() == 11 && isValidCasId(editTextCasId.toString())) {
                    editTextCasId.setError(null);
                } else {
                    editTextCasId.setError(getResources().getString(R.string.invalid_cas_id));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows the error until the text is exactly 11 characters with an accepted prefix;
                // the length test runs first because isValidCasId reads three characters. For
                // example "71912345678" clears the error and "7191234" keeps it.
                if (s.toString().length() == 11 && isValidCasId(s.toString())) {
                    editTextCasId.setError(null);
                } else {
                    editTextCasId.setError(getResources().getString(R.string.invalid_cas_id));
                }
            }
        });


        // The checks run in order: empty gives the required error, fewer than 11 characters gives
        // the invalid error, then the prefix is checked; the length check keeps substring(0, 3) in
        // range.
        btnPayNow.setOnClickListener(view12 -> {

            Log.e(TAG, "onCreateView: " + currentIndex);

            String casId = editTextCasId.getText().toString().trim();

            if (casId.isEmpty()) {
                editTextCasId.setError(getResources().getString(R.string.required));
                return;
            }

            if (casId.length() < 11) {
                editTextCasId.setError(getResources().getString(R.string.invalid_cas_id));
                return;
            }

            if (!isValidCasId(casId)) {
                editTextCasId.setError(getResources().getString(R.string.invalid_cas_id));
                return;
            }

            // Disabled so repeated taps don't launch several detail screens; onResume enables it
            // again on return.
            btnPayNow.setEnabled(false);

            // Every show field comes from the entry at currentIndex; eventEnd is filled from
            // eventStartEndDate.
            response.addProperty("casID", casId);
            response.addProperty("token", token);
            response.addProperty("id", ppvDetailsListGlobal.get(currentIndex).id);
            response.addProperty("displayTitle", displayTitle);
            response.addProperty("ppvName", ppvDetailsListGlobal.get(currentIndex).ppvName);
            response.addProperty("eventStart", ppvDetailsListGlobal.get(currentIndex).eventStartDate);
            response.addProperty("eventEnd", ppvDetailsListGlobal.get(currentIndex).eventStartEndDate);
            response.addProperty("channelId", ppvDetailsListGlobal.get(currentIndex).channelId);
            response.addProperty("price", ppvDetailsListGlobal.get(currentIndex).priceAmount);

            Log.e(TAG, "setViewVisibilityWithData: " + response.toString());

            Intent intent = new Intent(getContext(), DetailActivity.class);
            intent.putExtra(RESPONSE_OBJ, response.toString());
            // Op code and type are fixed strings and the cashback extras are sent empty; the title
            // is the tvTitle given to newInstance.
            intent.putExtra(RESPONSE_OPCODE, "170");
            intent.putExtra(RESPONSE_TYPE, "television");
            intent.putExtra(RESPONSE_CASHBACK, "");
            intent.putExtra(RESPONSE_CASHBACK_TYPE, "");
            intent.putExtra(RESPONSE_TITLE, tvTitle);

            // Before leaving, the toolbar's navigation click is rebound to the activity's back
            // press and FormActivity.isBackPressed is flagged.
            parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
            FormActivity.isBackPressed = true;
            startActivity(intent);
        });


        imageBtnNext.setOnClickListener(view13 -> {

            // getAndIncrement returns the old position and advances pos. With 4 shows and pos 1,
            // movieIndex is 1, currentIndex becomes 2 and both arrows show; the next tap gives
            // currentIndex 3, the last index, which hides the next arrow.
            movieIndex = new AtomicInteger(pos.getAndIncrement());
            Log.e(TAG, "imageBtnNext: " + currentIndex);

            if (movieIndex.intValue() < ppvDetailsListGlobal.size() - 1) {

                currentIndex = movieIndex.intValue() + 1;

                if (currentIndex > 0 && currentIndex < ppvDetailsListGlobal.size() - 1) {

                    imageBtnPrevious.setVisibility(View.VISIBLE);
                    imageBtnNext.setVisibility(View.VISIBLE);
                } else if (currentIndex == ppvDetailsListGlobal.size() - 1) {

                    imageBtnNext.setVisibility(View.INVISIBLE);
                    imageBtnPrevious.setVisibility(View.VISIBLE);
                }
            } else {
                imageBtnNext.setVisibility(View.INVISIBLE);
                imageBtnPrevious.setVisibility(View.VISIBLE);
            }

            mLayoutManager.scrollToPosition(currentIndex);
        });

        imageBtnPrevious.setOnClickListener(view14 -> {

            // Mirror of the next arrow: getAndDecrement returns the old position. From pos 1,
            // currentIndex becomes 0, which hides the previous arrow.
            movieIndex = new AtomicInteger(pos.getAndDecrement());
            Log.e(TAG, "imageBtnPrevious: " + currentIndex);

            if (movieIndex.intValue() > 0) {
                currentIndex = movieIndex.intValue() - 1;

                if (currentIndex > 0) {

                    imageBtnPrevious.setVisibility(View.VISIBLE);
                    imageBtnNext.setVisibility(View.VISIBLE);
                } else if (currentIndex == 0) {

                    imageBtnPrevious.setVisibility(View.INVISIBLE);
                    imageBtnNext.setVisibility(View.VISIBLE);
                }
            } else {
                imageBtnPrevious.setVisibility(View.INVISIBLE);
                imageBtnNext.setVisibility(View.VISIBLE);
            }
            mLayoutManager.scrollToPosition(currentIndex);
        });

        Log.e(TAG, "onCreate: " + currentIndex);

        // Button in the no-movie layout that simply leaves the screen.
        goBackBtn.setOnClickListener(view15 -> getActivity().onBackPressed());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the pay button that was disabled before opening DetailActivity.
        if (btnPayNow != null) btnPayNow.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a pending fetch from touching views that are being destroyed; clearing
        // the static views stops them from holding the old view hierarchy.
        if (disposable != null) disposable.dispose();
        totalAmount = null;
        btnPayNow = null;
        super.onDestroyView();
    }

    private void showSearchMovieActivity() {

        // Without a context (fragment detached) no Intent can be built, so the search is skipped.
        if (getContext() == null) return;

        Intent intent = new Intent(getContext(), SearchActivity.class);
        // REORDER_TO_FRONT brings an existing SearchActivity instance forward rather than stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Intent.EXTRA_TITLE, tvTitle + " Movies");
        // Titles go as a String array under "search_location"; request code 100 is the one
        // onActivityResult checks.
        intent.putExtra("search_location", movieTitles.toArray(new String[movieTitles.size()]));
        intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Movies");
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 100) {

            // No result: if no title has been chosen yet the whole screen is left via the parent's
            // back press; otherwise the earlier choice stays.
            if (data == null) {
                if (gotValue) return;
                parentActivity.onBackPressed();
            } else {

                gotValue = true;

                // The chosen title comes back in EXTRA_RETURN_RESULT and becomes displayTitle for
                // the pay payload.
                String displayTitlePPV = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
                textInputLayoutCounter.setError("");
                textInputEditTextSelectMovie.setText(displayTitlePPV);
                displayTitle = displayTitlePPV;

                textInputLayoutCounter.setVisibility(View.VISIBLE);
                textViewMovie.setVisibility(View.VISIBLE);

                // Compares every movie's title by exact equals and applies each match, so if two
                // movies share a title the later one ends up displayed.
                for (int i = 0; i < ppvListsGlobal.size(); i++) {
                    Log.e(TAG, "onActivityResult: " + ppvListsGlobal.get(i).displayTitle.equals(displayTitlePPV));
                    if (ppvListsGlobal.get(i).displayTitle.equals(displayTitlePPV))
                        setViewVisibilityWithData(ppvListsGlobal.get(i).ppvDetailsList);
                }
            }
        }
    }

    private AlertDialog.Builder dialogBuilder;

    /**
     * Builds a non-cancelable dialog listing ppvListsGlobal with MovieListAdapter; the dialog is
     * kept in the field so a row click can dismiss it.
     */
    private void showDialogMain() {

        View view = ((LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_drop_down_item, null);

        dialogBuilder = new AlertDialog.Builder(getActivity());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_movie_list);

        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new MovieListAdapter(ppvListsGlobal, getContext()));


        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Expected shape: data.token, plus data.ppvLists[], each with a displayTitle and a
     * ppvDetailsList[]. Missing string fields become "". Each onNext appends to movieTitles and
     * ppvListsGlobal without clearing them first.
     */
    public void getData() {

        // The repository result is cast to Observable<JsonObject>; the subscription is stored so
        // onDestroyView can dispose it.
        Observable<JsonObject> observable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetDishHomePPVDetails", getContext());

        disposable = observable.subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {

                // Content stays hidden while a response is parsed; the branches below decide what
                // to reveal.
                scrollMainContainer.setVisibility(View.GONE);
                textInputLayoutCounter.setVisibility(View.GONE);
                textViewMovie.setVisibility(View.GONE);

                Log.e(TAG, "onNext: " + jsonObject);
                JsonObject data = jsonObject.getAsJsonObject("data");

                // An empty data object shows the no-movie layout, ends the busy state and returns
                // before token or lists are read.
                if (data.size() == 0) {
                    noMovieLayout.setVisibility(View.VISIBLE);
                    scrollMainContainer.setVisibility(View.GONE);
                    setBusy(false);
                    return;
                }

                noMovieLayout.setVisibility(View.GONE);
                scrollMainContainer.setVisibility(View.VISIBLE);

                PPVLists ppvLists;
                PPVDetailsList ppvDetailsList;

                token = JsonUtils.safeString(data.get("token"), "");
                JsonArray ppvList = data.getAsJsonArray("ppvLists");

                for (int i = 0; i < ppvList.size(); i++) {

                    Log.e(TAG, "onNext: " + ppvList.size());
                    JsonObject jsonObject2 = ppvList.get(i).getAsJsonObject();

                    ppvLists = new PPVLists();
                    ppvLists.displayTitle = JsonUtils.safeString(jsonObject2.get("displayTitle"), "");
                    // Each title is added to movieTitles as its movie is built, keeping the two
                    // lists aligned by index.
                    movieTitles.add(ppvLists.displayTitle);

                    JsonArray ppvDetailsListData = jsonObject2.getAsJsonArray("ppvDetailsList");

                    for (int j = 0; j < ppvDetailsListData.size(); j++) {

                        Log.e(TAG, "onNext: " + ppvDetailsListData.size());
                        ppvDetailsList = new PPVDetailsList();

                        JsonObject object = ppvDetailsListData.get(j).getAsJsonObject();

                        // Every show field goes through safeStrings, so a missing value becomes an
                        // empty string rather than null.
                        ppvDetailsList.id = safeStrings(object.get("id"));
                        ppvDetailsList.ppvName = safeStrings(object.get("ppvName"));
                        ppvDetailsList.channelId = safeStrings(object.get("channelId"));
                        ppvDetailsList.sellFromDate = safeStrings(object.get("sellFromDate"));
                        ppvDetailsList.sellToDate = safeStrings(object.get("sellToDate"));
                        ppvDetailsList.priceAmount = safeStrings(object.get("priceAmount"));
                        ppvDetailsList.eventStartDate = safeStrings(object.get("eventStartDate"));
                        ppvDetailsList.eventStartEndDate = safeStrings(object.get("eventStartEndDate"));

                        Log.e(TAG, "onNext: " + ppvDetailsList.ppvName);
                        ppvLists.ppvDetailsList.add(ppvDetailsList);
                    }

                    Log.e(TAG, "onNext: " + ppvLists.displayTitle);
                    ppvListsGlobal.add(ppvLists);
                }

                // Once parsing finishes the search opens straight away so the user picks a movie,
                // then the busy state ends.
                showSearchMovieActivity();
                setBusy(false);
            }

            @Override
            public void onError(@NonNull Throwable e) {

                setBusy(false);
                textInputLayoutCounter.setVisibility(View.GONE);
                textViewMovie.setVisibility(View.GONE);
                noMovieLayout.setVisibility(View.VISIBLE);
                scrollMainContainer.setVisibility(View.GONE);

                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {
                // Hides the no-movie layout only when onNext revealed content, then clears the
                // busy state again.
                if (scrollMainContainer.getVisibility() == View.VISIBLE) noMovieLayout.setVisibility(View.GONE);
                setBusy(false);
            }
        });
    }

    /**
     * One show of a movie, every field kept as a string from the JSON; the date fields are
     * expected to hold a "T" between date and time.
     */
    public class PPVDetailsList {
        private String id;
        private String ppvName;
        private String channelId;
        private String sellFromDate;
        private String sellToDate;
        private String priceAmount;
        private String eventStartDate;
        private String eventStartEndDate;
    }

    /**
     * One movie: its title and its shows in response order.
     */
    public class PPVLists {
        private String displayTitle;
        private List<PPVDetailsList> ppvDetailsList = new ArrayList<>();
    }

    @SuppressLint("SetTextI18n")
    private void setViewVisibilityWithData(List<PPVDetailsList> ppvDetailsList) {

        ppvDetailsListGlobal = ppvDetailsList;

        containerCheckoutDetail.setVisibility(View.VISIBLE);
        noMovieLayout.setVisibility(View.GONE);
        scrollMainContainer.setVisibility(View.VISIBLE);

        // currentIndex and pos are reset to the first show when a new movie is applied, since the
        // new adapter starts there.
        currentIndex = 0;
        pos = new AtomicInteger(0);
        totalAmount.setText("Rs. " + ppvDetailsList.get(currentIndex).priceAmount);

        movieDetailAdapter = new MovieDetailAdapter(ppvDetailsList, getContext());
        recyclerViewMovieDetail.setAdapter(movieDetailAdapter);

        // A single show needs no arrows; otherwise the list starts at index 0, where only the next
        // arrow applies.
        if (ppvDetailsListGlobal.size() == 1) {
            imageBtnPrevious.setVisibility(View.INVISIBLE);
            imageBtnNext.setVisibility(View.INVISIBLE);
        } else {
            imageBtnPrevious.setVisibility(View.INVISIBLE);
            imageBtnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Missing or null JSON values map to an empty string via JsonUtils.safeString.
     */
    private String safeStrings(JsonElement js) {
        return JsonUtils.safeString(js, "");
    }

    /**
     * Written by MovieDetailAdapter.onBindViewHolder with whichever row was bound most recently,
     * which need not be the row on screen.
     */
    private String id, ppvName, eventStart, eventEnd, channelId, price;

    /**
     * Renders one card per show of the chosen movie; the fragment's snap helper and arrows move
     * between these cards.
     */
    private class MovieDetailAdapter extends RecyclerView.Adapter<MovieDetailAdapter.MovieDetailViewHolder> {

        List<PPVDetailsList> ppvDetailsList;
        Context context;

        public MovieDetailAdapter(List<PPVDetailsList> ppvDetailsList, Context context) {
            this.ppvDetailsList = ppvDetailsList;
            this.context = context;
        }

        @NonNull
        @Override
        public MovieDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new MovieDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_detail, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull MovieDetailViewHolder holder, int position) {

            PPVDetailsList ppvList = ppvDetailsList.get(position);

            holder.textViewShowTimeValue.setText(ppvList.ppvName);

            // Splits at "T" and joins the first two parts with a space, so "xTy" shows as "x y";
            // text after a second "T" is dropped, and a value with no "T" throws because index 1
            // does not exist.
            String sd = ppvList.eventStartDate.split("T")[0]
                    + " "
                    + ppvList.eventStartDate.split("T")[1];

            holder.textViewStartDateValue.setText(sd);

            String ed = ppvList.eventStartEndDate.split("T")[0]
                    + " "
                    + ppvList.eventStartEndDate.split("T")[1];
            holder.textViewEndDateValue.setText(ed);

            id = ppvList.id;
            ppvName = ppvList.ppvName;
            eventStart = ppvList.eventStartDate;
            eventEnd = ppvList.eventStartEndDate;
            channelId = ppvList.channelId;
            price = ppvList.priceAmount;
        }

        @Override
        public int getItemCount() {
            // One card per show in the list passed at construction.
            return ppvDetailsList.size();
        }

        private class MovieDetailViewHolder extends RecyclerView.ViewHolder {

            TextView textViewShowTimeValue, textViewStartDateValue, textViewEndDateValue;
            ConstraintLayout movieDetailContainer;

            public MovieDetailViewHolder(@NonNull View itemView) {
                super(itemView);

                // Each new holder reassigns the fragment's movieAmountDetail to the view in its
                // own row, replacing the one found in onCreateView.
                movieAmountDetail = itemView.findViewById(R.id.movie_amount_detail);
                textViewShowTimeValue = itemView.findViewById(R.id.text_view_show_time_value);
                textViewStartDateValue = itemView.findViewById(R.id.text_view_start_date_value);
                textViewEndDateValue = itemView.findViewById(R.id.text_view_end_date_value);
            }
        }
    }

    /**
     * Rows for the movie-picker dialog, one per movie in ppvListsGlobal.
     */
    private class MovieListAdapter extends RecyclerView.Adapter<MovieListAdapter.MovieListViewHolder> {

        List<PPVLists> ppvLists;
        Context context;

        public MovieListAdapter(List<PPVLists> ppvLists, Context context) {
            this.ppvLists = ppvLists;
            this.context = context;
        }

        @NonNull
        @Override
        public MovieListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new MovieListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_drop_down_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MovieListViewHolder holder, int position) {

            PPVLists eachPPV = ppvLists.get(position);

            holder.textViewMovieName.setText(eachPPV.displayTitle);

            // The last row hides its divider so the list ends without a trailing line.
            if (ppvLists.size() - 1 == position) {
                holder.divider.setVisibility(View.GONE);
            }

            // A click dismisses the dialog and records the title as displayTitle; it does not
            // apply that movie's shows.
            holder.cardMovie.setOnClickListener(view -> {
                dialog.dismiss();
                displayTitle = eachPPV.displayTitle;
            });
        }

        @Override
        public int getItemCount() {
            return ppvLists.size();
        }

        private class MovieListViewHolder extends RecyclerView.ViewHolder {

            TextView textViewMovieName;
            View divider;
            CardView cardMovie;

            public MovieListViewHolder(@NonNull View itemView) {
                super(itemView);

                textViewMovieName = itemView.findViewById(R.id.text_view_drop_down_title);
                divider = itemView.findViewById(R.id.divider);
                cardMovie = itemView.findViewById(R.id.card_drop_down);
            }
        }
    }

    /**
     * Does nothing without a context. Going busy shows the progress bar only if it is hidden, so
     * repeated calls don't replay the fade; leaving busy fades it out and shows the movie field.
     */
    public void setBusy(boolean busy) {
        if (getContext() == null) return;
        if (busy) {
            if (progressBar.getVisibility() == View.GONE) {
                textInputEditTextSelectMovie.setVisibility(View.GONE);
                textViewMovie.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            }
        } else {
            progressBar.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
            textInputEditTextSelectMovie.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the first three characters, so the input needs at least three of them or substring
     * throws; callers check the length first. Only "025" and "719" are accepted, so "02512345678"
     * passes and "12345678901" fails.
     */
    public boolean isValidCasId(String casId) {

        String initial = casId.substring(0, 3);

        switch (initial) {

            case "025":
            case "719":
                return true;
            default:
                return false;
        }
    }
}
