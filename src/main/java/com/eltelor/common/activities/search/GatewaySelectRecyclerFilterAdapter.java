/*
 * Shows a searchable list of payment gateways where one row at a time can be selected, and opens a
 * follow-up screen when a row is tapped. The list passed in is the one displayed, and the filter
 * clears and refills it in place. A copy taken at construction is the source for every search.
 * currentSelectPosition is an index into the displayed list: a tap sets it, each filter pass maps
 * it to the selected gateway's new index, and cancelling the bottom sheet clears it.
 */
package com.eltelor.common.activities.search;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.core.models.IGateway;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class GatewaySelectRecyclerFilterAdapter extends RecyclerView.Adapter<GatewaySelectRecyclerFilterAdapter.ViewHolder> implements Filterable {
    private final GatewaySelectActivity activity;
    /**
     * gateways is the caller's own list object, so the caller sees its filtered contents too;
     * gatewaysImmutable is a separate copy, so searches always start from the full set as it was
     * at construction.
     */
    private final List<IGateway> gateways, gatewaysImmutable;
    private final String gatewayType;

    public GatewaySelectRecyclerFilterAdapter(GatewaySelectActivity activity, List<IGateway> gateways, String gatewayType) {
        this.activity = activity;
        this.gateways = gateways;
        this.gatewaysImmutable = new ArrayList<>(gateways);
        this.gatewayType = gatewayType;
    }

    /**
     * -1 means no row is selected; any other value indexes the displayed, possibly filtered, list
     * rather than the full set.
     */
    private int currentSelectPosition = -1;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_recycler_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IGateway gateway = gateways.get(position);

        // Holders are recycled, so the checked state is set on every bind; otherwise a reused
        // holder could keep an earlier row's check.
        holder.radio.setChecked(position == currentSelectPosition);

        // clearOnDetach lets Glide drop the logo request when the view leaves the window.
        Glide.with(activity).load(gateway.logo).into(holder.logo).clearOnDetach();

        holder.bankName.setText(gateway.name);

        ButtonUtils.clickListener(holder.bankCard, view -> {
            int prevSelect = currentSelectPosition;
            currentSelectPosition = position;

            // Only the old row is rebound; the tapped row is checked in place instead. Example:
            // selection at 2, tap row 5, so row 2 rebinds unchecked and row 5 is checked directly.
            if(prevSelect > -1) notifyItemChanged(prevSelect);
            holder.radio.setChecked(true);

            // A gateway whose id is "100" opens FormActivity with fixed values; every other id
            // opens the load-fund bottom sheet.
            if(gateway.id.equals("100")) {
                Intent intent = new Intent(activity, FormActivity.class);

                // The form gets this object as a JSON string under INTENT_FORM_PREV_RES; only name
                // and category carry a value, and the other keys are empty strings.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("reward", "");
                jsonObject.addProperty("icon", "");
                jsonObject.addProperty("name", "SCT");
                jsonObject.addProperty("operatorCode", "");
                jsonObject.addProperty("instructions", "");
                jsonObject.addProperty("denotions", "");
                jsonObject.addProperty("category", "SCT");

                intent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(jsonObject));

                activity.startActivity(intent);
            } else {
                showLoadFundBottomSheet(gateway);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gateways.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView bankName;
        private final CardView bankCard;
        private final RadioButton radio;
        private final ImageView logo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            bankName = itemView.findViewById(R.id.bankName);
            bankCard = itemView.findViewById(R.id.bankCard);
            radio = itemView.findViewById(R.id.radio);
            logo = itemView.findViewById(R.id.logo);
        }
    }

    @Override
    public Filter getFilter() {
        return filterList;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so only publishResults touches the displayed list.
     */
    private final Filter filterList = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<IGateway> filteredGateways = new ArrayList<>();

            // A null or empty query restores the full snapshot.
            if (charSequence == null || charSequence.length() == 0) {
                filteredGateways.addAll(gatewaysImmutable);
            } else {
                // Matching is a case-insensitive substring test on the name. Only the query is
                // trimmed. Example: "  Bank " becomes "bank" and matches "Global Bank".
                String filterPattern = charSequence.toString().toLowerCase().trim();

                for(IGateway g : gatewaysImmutable) {
                    if(g.name.toLowerCase().contains(filterPattern)) {
                        filteredGateways.add(g);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredGateways;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The selected gateway object is saved before the list is swapped, then found again
            // with indexOf. Example: selected at 3 and left at 0 after filtering gives 0; filtered
            // out gives -1.
            IGateway selected = currentSelectPosition > -1 && currentSelectPosition < gateways.size()
                    ? gateways.get(currentSelectPosition) : null;
            gateways.clear();
            gateways.addAll((List<IGateway>) filterResults.values);
            currentSelectPosition = selected == null ? -1 : gateways.indexOf(selected);
            notifyDataSetChanged();
        }
    };

    /**
     * The sheet gets the gateway and gatewayType; cancelling it clears the selection and rebinds
     * the row that was selected so its radio unchecks.
     */
    private void showLoadFundBottomSheet(IGateway g) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        BottomSheetLoadFund bottomSheetLoadFund = new BottomSheetLoadFund(g, gatewayType);
        bottomSheetLoadFund.show(fragmentManager, bottomSheetLoadFund.getTag());

        bottomSheetLoadFund.setCancelListener(() -> {
            int prevSelect = currentSelectPosition;
            currentSelectPosition = -1;

            if(prevSelect > -1) notifyItemChanged(prevSelect);
        });
    }
}
