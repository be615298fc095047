/*
 * Shows linked bank accounts as a RecyclerView list with one radio-selected row, and opens either
 * a delete sheet or a load-fund sheet for the tapped row. The selected row is kept in
 * currentSelectPosition, while the activity's static DELETE_KEY and menu item items decide which
 * sheet a tap opens; both are reset when the delete sheet closes. A long press turns on delete
 * mode and opens the delete sheet. Confirming a delete sends the row's token to the
 * RemoveLinkAccount repository call, and on success the row is removed; an empty list is swapped
 * for the activity's empty-state layout.
 */
package com.eltelor.common.activities.linkAccount;

import static com.eltelor.common.activities.linkAccount.LinkAccountActivity.DELETE_KEY;
import static com.eltelor.common.activities.linkAccount.LinkAccountActivity.items;
import static com.eltelor.contracts.UriContracts.URI_TRANSACTION_REPO;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.search.BottomSheetLoadFundLinkedAccount;
import com.eltelor.core.models.LinkedBanks;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class LinkAccountAdapter extends RecyclerView.Adapter<LinkAccountAdapter.MyViewHolder> {
    public String TAG = "LinkAccountAdapter";
    private LinkAccountActivity activity;
    /**
     * -1 means no row is selected. Only one radio is checked at a time because selecting a row
     * rebinds the old row, whose bind then finds it no longer matches.
     */
    private int currentSelectPosition = -1;
    /**
     * Holds the list passed to the constructor by reference, so removeItem and restoreItem change
     * the caller's list as well.
     */
    private List<LinkedBanks> gateways;
    private List<LinkedBanks> gatewaysImmutable;
    /**
     * loadFundSheetOpen is set while the load-fund sheet is shown and deleteSheetOpen while the delete sheet is shown.
     * Each show method checks both flags.
     */
    public boolean loadFundSheetOpen = false;
    public boolean deleteSheetOpen = false;
    private String gatewayType;

    public LinkAccountAdapter(LinkAccountActivity activity, List<LinkedBanks> gatewaysList) {
        this.activity = activity;
        this.gateways = gatewaysList;
        // A separate copy taken at construction, so later removals from gateways do not change it.
        this.gatewaysImmutable = new ArrayList<>(gateways);
    }

    @NonNull
    @Override
    public LinkAccountAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.bank_recycler_item, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final LinkAccountAdapter.MyViewHolder holder, final int position) {
        LinkedBanks gateway = gateways.get(position);
        // The explicit false branch is needed because a recycled holder keeps the checked state of
        // the row it showed before.
        if (position == currentSelectPosition)
            holder.radio.setChecked(true);
        else
            holder.radio.setChecked(false);
        // clearOnDetach lets Glide clear the image request when the logo view is detached, so a
        // recycled row does not keep loading an old logo.
        Glide.with(activity).load(gateway.ImageUrl).into(holder.logo).clearOnDetach();
        holder.bankName.setText(gateway.BankName);
        holder.bankCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Rebinds the previous selection so its radio unchecks, then turns on delete mode
                // through DELETE_KEY and the open-dustbin menu icon and opens the delete sheet for
                // this row. Returning true consumes the long press, so the plain click does not
                // also fire.
                int oldposition = currentSelectPosition;
                currentSelectPosition = position;
                if (oldposition > -1)
                    notifyItemChanged(oldposition);
                holder.radio.setChecked(true);
                LinkAccountActivity.items.setIcon(activity.getResources().getDrawable(R.drawable.ic_opendustbin));
                DELETE_KEY = true;
                showBottomSheetDialog(position);
                return true;
            }
        });
        ButtonUtils.clickListener(holder.bankCard, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldposition = currentSelectPosition;
                currentSelectPosition = position;
                if (oldposition > -1)
                    notifyItemChanged(oldposition);
                holder.radio.setChecked(true);
                // While delete mode is on, a tap opens the delete sheet for the row instead of the
                // load-fund sheet.
                if (DELETE_KEY)
                    showBottomSheetDialog(position);
                else
                    showLoadFundBottomSheet(gateway);

            }
        });
    }

    /**
     * If either sheet is already flagged open, this call shows nothing and only clears deleteSheetOpen. A
     * repeated call therefore alternates between showing and skipping.
     */
    public void showBottomSheetDialog(int pos) {
        // Inflated with no parent because the dialog supplies its own container.
        View view = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_layout, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        final TextView deleteButton = dialog.findViewById(R.id.delete);
        final TextView cancelButton = dialog.findViewById(R.id.cancel);
        // Only show the sheet when no other sheet is currently open
        if (loadFundSheetOpen || deleteSheetOpen)
            deleteSheetOpen = false;
        else {
            dialog.show();
            deleteSheetOpen = true;
        }
        // Rebinds this row so its radio matches currentSelectPosition.
        notifyItemChanged(pos);
        // Dialog.dismiss() runs this listener too, so cancel only dismisses. When the delete
        // button dismisses the dialog, this reset runs before the rest of its handler.
        dialog.setOnDismissListener(di -> {
            if (DELETE_KEY) {
                DELETE_KEY = false;
                // The icon is switched back only when the held menu item is the delete action.
                if (items.getItemId() == R.id.delete_account)
                    items.setIcon(activity.getResources().getDrawable(R.drawable.ic_closedustbin));
            }
            int oldposition = currentSelectPosition;
            currentSelectPosition = -1;
            notifyItemChanged(oldposition);
            deleteSheetOpen = false;
            Toast.makeText(activity,"Delete Disabled",Toast.LENGTH_SHORT).show();
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });
        // deleteSheetOpen is cleared before dismissing, and the request reads
        // gateways.get(pos).Token now, before any removal, because removeItem runs later from the
        // response. pos is the position captured when the row was bound. requestFromFlag is always
        // sent as 0.
        deleteButton.setOnClickListener(clicked -> {
            deleteSheetOpen = false;
            dialog.dismiss();
            JsonObject object = new JsonObject();
            object.addProperty("token", gateways.get(pos).Token);
            object.addProperty("requestFromFlag", 0);
            deleteLinkedAccount(object, pos);
            int oldposition = currentSelectPosition;
            currentSelectPosition = -1;
            notifyItemChanged(oldposition);
            notifyItemChanged(pos);
            if (DELETE_KEY) {
                DELETE_KEY = false;
                if (items.getItemId() == R.id.delete_account)
                    items.setIcon(activity.getResources().getDrawable(R.drawable.ic_closedustbin));
            }
        });
    }

    /**
     * Sends req to the RegisterLinkAccount repository call, casting the result to an Observable of
     * JsonObject. Subscribing starts the request; the response and any error are only logged.
     */
    public void registerLinkAccount(JsonObject req) {
        ((Observable<JsonObject>) Reflect.repoGet(URI_TRANSACTION_REPO, "RegisterLinkAccount", activity, req))
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject jsonElements) {
                        Log.e("Inside", "onNext: " + jsonElements);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.e("Check", "onError: " + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void deleteLinkedAccount(JsonObject req, int pos) {
        // Busy is switched on here and off in both onNext and onError, so the activity leaves the
        // busy state whether the call succeeds or fails.
        activity.setBusy(true);
        ((Observable<JsonObject>) Reflect.repoGet(URI_TRANSACTION_REPO, "RemoveLinkAccount", activity, req))
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject jsonElements) {
                        activity.setBusy(false);
                        Log.e("Inside", "onNext: " + jsonElements);
                        Toast.makeText(activity, "Banked Deleted", Toast.LENGTH_SHORT).show();
                        removeItem(pos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.setBusy(false);
                        e.printStackTrace();
                        Log.e("Check", "onError: " + e.toString());
                        // This server message is shown as "Account is not verified."; any other
                        // error message is shown unchanged.
                        if ("The Token field is required.".equals(e.getMessage())) {
                            alertDia(activity, "Account is not verified.");
                        } else
                            alertDia(activity, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void alertDia(Activity activity, String mesg) {
        QuickUI.showDialog(activity, mesg);
    }

    @Override
    public int getItemCount() {
        return gateways.size();
    }

    /**
     * Removes the row and rebinds the whole list. When the list becomes empty, the activity hides
     * the list and the add button, shows linearLayout, and hides the menu item only when items is
     * not null.
     */
    public void removeItem(int pos) {
        gateways.remove(pos);
        notifyDataSetChanged();
        if (gateways.size() <= 0) {
            activity.bankList.setVisibility(View.GONE);
            activity.linearLayout.setVisibility(View.VISIBLE);
            activity.fabAddAccount.hide();
            if (items != null)
                items.setVisible(false);
        }
    }

    /**
     * Inserts at pos and shifts later rows down, so pos must be between 0 and the current size.
     */
    public void restoreItem(LinkedBanks item, int pos) {
        gateways.add(pos, item);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller show up in the adapter.
     */
    public List<LinkedBanks> getData() {
        return gateways;
    }

    private void showLoadFundBottomSheet(LinkedBanks gateway) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        BottomSheetLoadFundLinkedAccount bottomSheetLoadFund = new BottomSheetLoadFundLinkedAccount(gateway);
        // Follows the same rule as the delete sheet: when either flag is set, nothing is shown and
        // only loadFundSheetOpen is cleared.
        if (deleteSheetOpen || loadFundSheetOpen)
            loadFundSheetOpen = false;
        else {
            bottomSheetLoadFund.show(fragmentManager, bottomSheetLoadFund.getTag());
            loadFundSheetOpen = true;
        }

        // On cancel, the selection is cleared and its row rebound so the radio unchecks, and the
        // flag is cleared so the next tap can open a sheet again.
        bottomSheetLoadFund.setCancelListener(() -> {
            int oldposition = currentSelectPosition;
            currentSelectPosition = -1;
            notifyItemChanged(oldposition);
            loadFundSheetOpen = false;
        });
    }

    /**
     * Caches the row's views once per holder so binding does not look them up again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bankName;
        CardView bankCard;
        ImageView logo;
        RadioButton radio;

        public MyViewHolder(View itemView) {
            super(itemView);
            bankName = itemView.findViewById(R.id.bankName);
            bankCard = itemView.findViewById(R.id.bankCard);
            radio = itemView.findViewById(R.id.radio);
            logo = itemView.findViewById(R.id.logo);
        }
    }
}
