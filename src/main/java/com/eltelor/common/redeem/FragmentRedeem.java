/*
 * Shows the customer's point balance, loads the available redeem options into a list and, once one
 * is picked, opens a bottom sheet whose button sends the redeem request. The balance string
 * arrives through the constructor or the saved state and is parsed in onViewCreated, so it must be
 * set before the view is built. The options response fills redeemAdapterArrayList, the same list
 * the RecyclerView adapter holds, and can also reveal an HTML note that a header tap expands. A
 * successful redeem opens TransactionFinalActivity and finishes the host activity. All requests
 * live in one CompositeDisposable that is cleared with the view.
 */
package com.eltelor.common.redeem;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.redeem.adapter.RedeemAdapter;
import com.eltelor.common.redeem.model.RedeemData;
import com.eltelor.prabhupay.core.repo.RedeemRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.AlertDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FragmentRedeem extends Fragment {
    RecyclerView recyclerView;
    TextView pointView;
    View overLay;
    RedeemAdapter adapter;
    /**
     * Replaced with a fresh Gson-parsed list on each options response, then copied into
     * redeemAdapterArrayList.
     */
    ArrayList<RedeemData> arrayList = new ArrayList<>();
    /**
     * Raw balance text, saved under the key "point" so it survives recreation.
     */
    String point;
    Button btmRedeem;
    ProgressBar progressBar;
    RelativeLayout showNote;
    ImageView arrow;
    LinearLayout textViewContainer;
    RelativeLayout noteLayout;
    TextView noteTextView;
    Double pointBalance;
    ConstraintLayout cardContainerConstraint;
    View lineView;
    CardView cardView;
    /**
     * Rebuilt on every selection by showBottomSheet, so it always refers to the most recently
     * opened sheet.
     */
    BottomSheetDialog dialog;
    /**
     * The adapter keeps this exact list, so rows added to it show up only after
     * notifyDataSetChanged.
     */
    ArrayList<RedeemData> redeemAdapterArrayList;
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * The framework uses this constructor when it recreates the fragment, leaving point null until
     * onCreate restores it from the saved state.
     */
    public FragmentRedeem() {
    }

    public FragmentRedeem(String point) {
        this.point = point;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The existing value is the default, so a bundle without the key keeps whatever the
            // constructor set.
            point = savedInstanceState.getString("point", point);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("point", point);
    }

    @Override
    public void onDestroyView() {
        // clear() disposes pending requests but leaves the container usable, so a later recreated
        // view can add new ones; without it, callbacks could touch views that no longer exist.
        disposables.clear();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.redeem_point_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.redeem_point_recycler);
        pointView = view.findViewById(R.id.bonus_point_01);
        noteTextView = view.findViewById(R.id.note_text_view);
        showNote = view.findViewById(R.id.show_note);
        arrow = view.findViewById(R.id.redeem_image_view);
        overLay = view.findViewById(R.id.click_blocker_redeem);
        textViewContainer = view.findViewById(R.id.view_group_container);
        noteLayout = view.findViewById(R.id.note_layout);
        cardContainerConstraint = view.findViewById(R.id.cardContainerConstraint);
        lineView = view.findViewById(R.id.view_line_01);
        cardView = view.findViewById(R.id.cardView11);

        redeemAdapterArrayList = new ArrayList<>();

        // Double.parseDouble throws on null or non-numeric text, so point must hold a number by
        // this point.
        pointBalance = Double.parseDouble(point);
        // The "#" pattern keeps no fraction digits and rounds half-even, so "1250.75" shows as
        // 1251.
        String pointText = new DecimalFormat("#").format(pointBalance);
        pointView.setText(pointText);

        // The response handler appends to redeemAdapterArrayList and then notifies the adapter
        // created just below.
        getAllRedeemOptions();

        // The adapter also gets the full balance, pointBalance, along with the list it displays.
        adapter = new RedeemAdapter(redeemAdapterArrayList, getContext(), pointBalance);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter passes the chosen option's fields, which go straight into the bottom sheet.
        adapter.onItemSelected(new RedeemAdapter.RedeemCallBack() {
            @Override
            public void onRedeemSelected(String imageUrl, String point, String remarks, String title, String id) {
                showBottomSheet(imageUrl, point, remarks, title, id);
            }
        });

        showNote.setOnClickListener(clickedView -> {
             TransitionManager.beginDelayedTransition(textViewContainer);
            // Drawables loaded from the same resource share one ConstantState, so this test tells
            // whether the down arrow is showing right now, which means the note is collapsed.
            if (arrow.getDrawable().getConstantState() == ContextCompat
                    .getDrawable(getContext(), R.drawable.ic_keyboard_arrow_down)
                    .getConstantState()) {
                arrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_keyboard_arrow_up));
                textViewContainer.setVisibility(View.VISIBLE);
            } else {
                arrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_keyboard_arrow_down));
                textViewContainer.setVisibility(View.GONE);
            }
        });


    }

    private void getAllRedeemOptions() {
        disposables.add(RedeemRepo.GetAllRedeemOptions(getContext()).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                // The response is expected to look like {"data": {"redeemOptions": [...], "note":
                // ...}}.
                JsonObject object = jsonObject.getAsJsonObject("data");
                JsonArray redeemOptions = object.getAsJsonArray("redeemOptions");

                arrayList = new ArrayList<>();
                // The TypeToken keeps the generic element type that Gson needs to build RedeemData
                // items.
                Type reedeemList = new TypeToken<ArrayList<RedeemData>>() {
                }.getType();
                arrayList = (new Gson()).fromJson(redeemOptions, reedeemList);

                String note = JsonUtils.safeString(jsonObject.getAsJsonObject("data").get("note"), "");

                boolean isEmpty = note.isEmpty();

                // An empty or missing note hides the note block. The line is made INVISIBLE, not
                // GONE, so it still holds its space in the layout.
                if (isEmpty) {
                    noteLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.INVISIBLE);
                } else {
                    noteLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                   // Html.fromHtml turns the note's markup into styled text.
                   noteTextView.setText(Html.fromHtml(JsonUtils.safeString(jsonObject.getAsJsonObject("data").get("note"), "")));

                }

                // Rows are added to what the list already holds, without clearing it first.
                redeemAdapterArrayList.addAll(arrayList);
                redeemAdapterArrayList.size();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Any failure to load options ends in a dialog whose only way out closes the host
                // activity.
                showAlertForError(e);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    private void showAlertForError(Throwable throwable) {
        // The dialog cannot be cancelled, so Exit, which finishes the activity, is the only
        // choice.
        new AlertDialog.Builder(getActivity())
                .setTitle("Sorry")
                .setMessage(throwable.getMessage())
                .setPositiveButton("Exit", (dialog, which) -> {
                    getActivity().finish();
                })
                .setButtonHighlight(DialogInterface.BUTTON_POSITIVE)
                .setCancellable(false)
                .show();

    }


    private void showBottomSheet(String url, String point, String remarks, String title, String id) {
        // A new dialog and view are built for each selection. The sheet's content view is set only
        // after every child is filled in.
        dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);
        View mView = getLayoutInflater().inflate(R.layout.redeem_bottomsheet_layout, null);
        ImageView bsImage = mView.findViewById(R.id.redeem_bs_image);
        TextView bsRemarks = mView.findViewById(R.id.redeem_bs_remarks);
        TextView bsPoint = mView.findViewById(R.id.btm_point);
        TextView bsBody = mView.findViewById(R.id.redeem_bs_body);
        // btmRedeem and progressBar are rebound to this sheet's widgets, so setButtonBusy and
        // setButtonFree act on the latest sheet.
        btmRedeem = mView.findViewById(R.id.redeem_bs_button);
        progressBar = mView.findViewById(R.id.btm_progress_bar);
        // The image is shown only when a non-empty URL is given. Otherwise it is removed from the
        // layout.
        if (url !=null && !url.isEmpty()) {
            Glide.with(getContext()).load(url).into(bsImage);
            bsImage.setVisibility(View.VISIBLE);
        } else {
            bsImage.setVisibility(View.GONE);
        }
        bsRemarks.setText(title);
        bsPoint.setText(point);
        bsBody.setText(remarks);
        btmRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id picked in the adapter callback is captured here and sent with the
                // request.
                confirmRedeem(id);
            }
        });
        dialog.setContentView(mView);
        dialog.show();
    }

    private void confirmRedeem(String id) {
      setButtonBusy();
      // The overlay stays visible while the request runs and is hidden again in every callback.
      overLay.setVisibility(View.VISIBLE);
        JsonObject object = new JsonObject();
        // Example body for option "7": {"id": "7", "requestFromFlag": 0}.
        object.addProperty("id", id);
        object.addProperty("requestFromFlag", 0);
        disposables.add(RedeemRepo.RedeemOptionRequest(getContext(), object).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                setButtonFree();
                overLay.setVisibility(View.GONE);
                // The success text comes from data.message and is passed to the result screen.
                String message = jsonObject.getAsJsonObject("data").get("message").getAsString();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("INTENT_IS_SUCCESS", true);
                bundle.putString("INTENT_TYPE", "Redeem");
                bundle.putString("INTENT_MESSAGE", message);
                intent.putExtras(bundle);
                 startActivity(intent);
                 // The host activity is finished, so going back from the result screen does not
                 // return to this list.
                 getActivity().finish();

            }

            @Override
            public void onError(@NonNull Throwable err) {
                setButtonFree();
                overLay.setVisibility(View.GONE);
                // ExceptionHandler reports through exceptionTypeId whether it dealt with the
                // error. Only NOT_HANDLED leads to a failure screen carrying the error's message,
                // and in that case the host activity is not finished.
                ExceptionHandler.handleException(getActivity(), err, exceptionTypeId -> {
                    if (exceptionTypeId == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", err.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");

                        startActivity(intent);
                    }

                });
            }

            @Override
            public void onComplete() {
                overLay.setVisibility(View.GONE);
            }
        }));

    }

    private void setButtonFree() {
        // The button is given back 300 ms after the response, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                btmRedeem.setEnabled(true);
                btmRedeem.setText("Redeem");
            }

        }, 300);
    }

    private void setButtonBusy() {
        progressBar.setVisibility(View.VISIBLE);
        // The label is cleared so that only the progress bar shows, and the button is disabled so
        // the request cannot be sent twice while one is running.
        btmRedeem.setText("");
        btmRedeem.setEnabled(false);
    }

}
