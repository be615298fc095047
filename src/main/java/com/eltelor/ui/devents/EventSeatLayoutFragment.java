/*
 * Loads the seat layout for the selected event and lists its blocks. Tapping a block hands the
 * block's data to SeatFragmentBlock through static fields and, on the first tap, moves the parent
 * activity to page 3. Data flows from EventTicketRepo into the static tabLists, which the block
 * adapter shares. onCreateView must set the activity-scoped eventViewModel before onViewCreated
 * reads the selected event from it. Several views are held in static fields so other classes can
 * reach them, and onDestroy nulls those references.
 */
package com.eltelor.ui.devents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.core.repo.EventTicketRepo;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.movies.models.ISeat;
import com.eltelor.ticketing.movies.models.ISeatRow;
import com.eltelor.ui.EventSeatAdapter;
import com.eltelor.ui.devents.dform.BlockListAdapter;
import com.eltelor.ui.seatmodel.SeatFragmentBlock;
import com.eltelor.ui.seatmodel.SeatTabList;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class EventSeatLayoutFragment extends CoordinatedFragment {

    public String TAG = "EventSeatLayoutFragment";
    RecyclerView blockRecycler;
    EventDetailsActivity parentActivity;
    public static EventSeatAdapter adapter;
    BlockListAdapter blockListAdapter;
    /**
     * Static, and obtained from the activity scope, so it is the same ViewModel the other event
     * screens use.
     */
    public static DEventViewModel eventViewModel;
    Thread myThread;
    FrameLayout frameLayout;
    public static ProgressDialog dialog;
    public static ProgressBar progressBar;
    public static ConstraintLayout tabLayouts;
    /**
     * Static list whose reference is passed to BlockListAdapter, so changes made here show up in
     * the adapter after notifyDataSetChanged.
     */
    public static List<SeatTabList> tabLists = new ArrayList<>();
    public static ImageView imageSlider;
    public static AppBarLayout setAppLayout;
    /**
     * Static copy of the selected event's id, sent as eventId in the seat-layout request.
     */
    public static String selectedEventID = "";
    DEvent dEvent;
    DisposableObserver<JsonObject> seatObserver;
    public static String selectedSeats = "";
    public static double totalAmount = 0.0;
    /**
     * pageCounter is static. It is reset when the block list view is created and incremented once
     * the first block is opened from that list.
     */
    public static int pageCounter = 0;

    public static EventSeatLayoutFragment newInstance() {
        return new EventSeatLayoutFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoping to the activity requires the fragment's context to be a UIFragmentActivity, or
        // the cast throws.
        eventViewModel = ViewModelProviders.of((UIFragmentActivity) requireContext())
                .get(DEventViewModel.class);

        return LayoutInflater.from(requireContext()).inflate(R.layout.new_stadium_layout,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageCounter = 0;
        // The host must be an EventDetailsActivity; toolbar updates and page changes go through
        // it.
        parentActivity = (EventDetailsActivity) getActivity();
        parentActivity.updateToolbarTitle("Select Blocks");
        progressBar = view.findViewById(R.id.progress_bar);
        dialog = new ProgressDialog(requireContext());
        // The dialog closes with the back button but not by touching outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Please Wait.....");
        dialog.setTitle("Loading");
        tabLayouts = view.findViewById(R.id.scrollView2);
        setAppLayout = view.findViewById(R.id.event_collapsing_toolbar);
        imageSlider = view.findViewById(R.id.event_image_banner);
        blockRecycler = view.findViewById(R.id.recycler_blockName);
        dEvent = eventViewModel.getSelectedEvent();
        // An event must already be selected, because .eventId is read straight off
        // getSelectedEvent().
        selectedEventID = eventViewModel.getSelectedEvent().eventId;
        blockListAdapter = new BlockListAdapter(requireContext(), tabLists);
        getSeatLayoutEvent();
        blockRecycler.hasFixedSize();
        blockRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        blockRecycler.setAdapter(blockListAdapter);
        // Called for each tapped block with its rows, identifiers, image and layout area, all
        // taken from the parsed tabLists entry.
        blockListAdapter.onSelectedCard(new BlockListAdapter.SelectedBlock() {
            @Override
            public void
            selectedBlock(List<ISeatRow> rows, String blockName, String blockId, String blockImage, String layoutArea, boolean clickable) {
                // SeatFragmentBlock reads the chosen block from these static fields, so they must
                // be set before any page change.
                SeatFragmentBlock.blockID = blockId;
                SeatFragmentBlock.blockName = blockName;
                SeatFragmentBlock.imageUrl = blockImage;
                SeatFragmentBlock.seatRows = rows;
                SeatFragmentBlock.layoutArea = layoutArea;
                DebugMode.log(TAG, "on Click Block Id  TRANSCATION XA HAI " + blockId);
                // Only the first tap after the list view is created changes pages. For example,
                // tapping block A and then block B performs one transaction, and the second tap
                // only refreshes the static fields.
                if (pageCounter == 0) {
                    parentActivity.transactTo(3);
                    pageCounter = pageCounter + 1;
                } else {
                    DebugMode.log(TAG, "FRAGMENT WAS SELECTED " + pageCounter);
                }

                parentActivity.activePage = 2;
                // Clears the seat selections, row indexes and process id left from a previously
                // opened block.
                SeatFragmentBlock.mSelectedSeats.clear();
                SeatFragmentBlock.rowIndex.clear();
                SeatFragmentBlock.processID = "";
            }
        });

    }


    /**
     * Adds a tab with only a name set; its block id, image and rows stay unset.
     */
    public void setUpTab(String blockName) {
        SeatTabList list = new SeatTabList();
        list.tabName = blockName;
        tabLists.add(list);
    }

    /**
     * Static; does nothing unless onViewCreated has assigned progressBar.
     */
    public static void setBusy(boolean val) {
        if (progressBar == null) return;
        if (val) progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
    }

    /**
     * Requests the layout with eventId set and empty subEventId and blockId, then builds one
     * SeatTabList per entry in data.blocks. Each entry gets rows from seatRows and seats from
     * seats. A missing string field becomes "", but a missing data, blocks, seatRows or seats
     * element throws while parsing.
     */
    public void getSeatLayoutEvent() {
        blockListAdapter.setLoading(true);
        // Emptying the shared list first keeps repeated calls from appending duplicate blocks.
        tabLists.clear();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventId", selectedEventID);
        jsonObject.addProperty("subEventId", "");
        jsonObject.addProperty("blockId", "");
        // The observer is kept in a field so onDestroyView can dispose it.
        EventTicketRepo.GetEventSeat(requireContext(), jsonObject).safeSubscribe(seatObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                DebugMode.log(TAG, "new Response " + jsonObject.toString());
                JsonObject data = jsonObject.getAsJsonObject("data");
                JsonArray blocks = data.getAsJsonArray("blocks");
                for (JsonElement blockElement : blocks) {
                    JsonObject block = blockElement.getAsJsonObject();
                    SeatTabList list = new SeatTabList();
                    list.blockId = JsonUtils.safeString(block.get("blockId"), "");
                    list.blockName = JsonUtils.safeString(block.get("blockName"), "");
                    list.blockImage = JsonUtils.safeString(block.get("blockImage"), "");
                    list.layoutArea = JsonUtils.safeString(block.get("layoutArea"), "");
                    list.seatRows = new ArrayList<>();
                    JsonArray seatRows = block.get("seatRows").getAsJsonArray();
                    for (JsonElement seatRowElement : seatRows) {
                        ISeatRow iSeatRow = new ISeatRow();
                        JsonObject seatRow = seatRowElement.getAsJsonObject();
                        iSeatRow.RowName = JsonUtils.safeString(seatRow.get("seatRowName"), "");
                        // No category is taken from the response; each row gets an empty string.
                        iSeatRow.Category = "";
                        iSeatRow.Seats = new ArrayList<>();
                        JsonArray seats = seatRow.get("seats").getAsJsonArray();
                        for (JsonElement seatElement : seats) {
                            JsonObject seat = seatElement.getAsJsonObject();
                            // The constructor arguments are, in order, price, seatId, seatName,
                            // status and rateId.
                            ISeat iSeat = new ISeat(JsonUtils.safeString(seat.get("price"), ""),
                                    JsonUtils.safeString(seat.get("seatId"), ""),
                                    JsonUtils.safeString(seat.get("seatName"), ""),
                                    JsonUtils.safeString(seat.get("status"), ""),
                                    JsonUtils.safeString(seat.get("rateId"), ""));
                            iSeatRow.Seats.add(iSeat);
                        }
                        list.seatRows.add(iSeatRow);
                    }
                    tabLists.add(list);
                }
                blockListAdapter.setLoading(false);
                blockListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                DebugMode.log(TAG, "onError " + e.getMessage());
                // The dialog cannot be dismissed without pressing OK, and OK navigates back
                // through the parent activity.
                new AlertDialog.Builder((Activity) requireContext())
                        .setTitle("Sorry!")
                        .setCancellable(false)
                        .setButtonHighlight(DialogInterface.BUTTON_POSITIVE)
                        .setMessage("Seats not available at the moment. " +
                                "Please try again later.")
                        .setPositiveButton("OK", ((di, w) -> {
                                            parentActivity.onBackPressed();
                                        }
                                )
                        ).show();
                // The loading state is also turned off on error, leaving the list as emptied at
                // the start of the request.
                blockListAdapter.setLoading(false);
                blockListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a late response from touching views that no longer exist.
        if (seatObserver != null) seatObserver.dispose();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the static view references makes setBusy a no-op afterwards and releases the
        // destroyed views.
        dialog = null;
        progressBar = null;
        tabLayouts = null;
        imageSlider = null;
        setAppLayout = null;
    }

    @Override
    public String getTitle() {
        return "Normal Entrance";
    }
}
