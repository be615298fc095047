/*
 * Shows form groups as cards with a nested list of fields, like DynamicFormRecyclerAdapter, but
 * hides every card heading and supports DROPDOWN and FILE fields. The outer adapter binds one
 * DFormGroup per position by building a DynamicContainedFormAdapter over the group's wrappers and
 * attaching it to the card's RecyclerView. The inner adapter maps each wrapper's Type ordinal to a
 * view type and creates a holder with the layout for that type. On bind it casts the wrapper and
 * holder to the concrete pair for that type, and throws RuntimeException for types it has no
 * branch for.
 */
package com.eltelor.ui.devents.dform;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.ui.devents.dform.view.DFormCheckboxViewHolder;
import com.eltelor.ui.devents.dform.view.DFormDateViewHolder;
import com.eltelor.ui.devents.dform.view.DFormDropDownViewHolder;
import com.eltelor.ui.devents.dform.view.DFormEditTextViewHolder;
import com.eltelor.ui.devents.dform.view.DFormFileViewHolder;
import com.eltelor.ui.devents.dform.view.DFormNumberViewHolder;
import com.eltelor.ui.devents.dform.view.DFormRadioViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DynamicFormRecyclerAdapterDA extends RecyclerView.Adapter<DynamicFormRecyclerAdapterDA.DynamicFormViewHolder>{

    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes to the list show on the next
     * bind and in getItemCount.
     */
    private List<DFormGroup> formGroups;

    /**
     * Wraps a single group in a one-element list, so the adapter shows exactly one card.
     */
    public DynamicFormRecyclerAdapterDA(Context context, DFormGroup group) {
        this.context = context;
        formGroups = new ArrayList<>(1);
        formGroups.add(group);
    }

    public DynamicFormRecyclerAdapterDA(Context context, List<DFormGroup> formGroups) {
        this.context = context;
        this.formGroups = formGroups;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller must
     * trigger a refresh.
     */
    public void setData(List<DFormGroup> groupForms) {
        formGroups = groupForms;
    }

    @NonNull
    @Override
    public DynamicFormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_d_form_container, parent, false);
        return new DynamicFormViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicFormViewHolder holder, int position) {
        DFormGroup group = formGroups.get(position);

        // Every card's title view is hidden, and this bind never calls setTicket, so no heading
        // text is set here.
        holder.title.setVisibility(View.GONE);

        // A new inner adapter per bind keeps a recycled card from showing the previous group's
        // fields.
        DynamicContainedFormAdapter adapter = new DynamicContainedFormAdapter(context, group.formWrappers);
        adapter.notifyDataSetChanged();
        holder.dForm.setAdapter(adapter);
        // Tapping the nested list writes this group's wrappers to the error log. The lambda
        // captures the group from this bind, and the listener is replaced when the holder is
        // rebound.
        holder.dForm.setOnClickListener(v -> Log.e("recyclerView", "onBindViewHolder: " + group.formWrappers.toString()));

    }


    @Override
    public int getItemCount() {
        return formGroups.size();
    }

    /**
     * The layout manager is set once at creation, so each bind only swaps the nested adapter.
     */
    public class DynamicFormViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public RecyclerView dForm;
        /**
         * Not assigned by this adapter, because onBindViewHolder does not call setTicket.
         */
        public DEvent.Ticket ticket;

        DynamicFormViewHolder(@NonNull View itemView, Context context) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            dForm = itemView.findViewById(R.id.dynamic_form_list);
            dForm.setLayoutManager(new LinearLayoutManager(context));
        }

        /**
         * The heading is the category plus the one-based index, e.g. index 2 with category Guest
         * gives "Guest 3". onBindViewHolder hides the title view, so this text stays unseen unless
         * the view is made visible again.
         */
        public void setTicket(DEvent.Ticket ticket, int index) {
            this.ticket = ticket;
            title.setText(ticket.category + " " + (index + 1));
        }
    }

    /**
     * Inner class created through an outer adapter instance; it keeps the group's wrapper list by
     * reference.
     */
    public class DynamicContainedFormAdapter extends RecyclerView.Adapter<DFormViewHolder> {

        private final Context context;
        private final List<DFormWrapper> data;

        DynamicContainedFormAdapter(Context context, List<DFormWrapper> data) {
            this.context = context;
            this.data = data;
        }

        @NonNull
        @Override
        public DFormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each branch matches viewType against a Type ordinal from getItemViewType. TEXT and
            // NUMBER use the same text layout with different holders, and DROPDOWN and FILE each
            // have their own layout. FULLNAME and MOBILE have no branch here, so their ordinals
            // reach the exception below.
            if (viewType == DFormWrapper.Type.TEXT.ordinal()) {
                return new DFormEditTextViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_textview, parent, false));
            }

            else if (viewType == DFormWrapper.Type.CHECKBOX.ordinal()) {
                return new DFormCheckboxViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_check_layout, parent, false));
            }

            else if(viewType == DFormWrapper.Type.NUMBER.ordinal()){
                return new DFormNumberViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_textview, parent, false));
            }

            else if(viewType == DFormWrapper.Type.RADIO.ordinal()){
                return new DFormRadioViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_radio_layout, parent, false));
            }

            else if(viewType == DFormWrapper.Type.DATE.ordinal()){
                return new DFormDateViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_date, parent, false));
            }

            else if(viewType == DFormWrapper.Type.DROPDOWN.ordinal()){
                return new DFormDropDownViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_dropdown_layout, parent, false));
            }
            else if(viewType == DFormWrapper.Type.FILE.ordinal()){
                return new DFormFileViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_file_view, parent, false));
            }

            throw new RuntimeException("Unknown Form Type");
        }

        @Override
        public void onBindViewHolder(@NonNull DFormViewHolder holder, int position) {
            // Dispatches on the wrapper's type and casts the wrapper and holder to that type's
            // concrete classes. A wrapper whose class differs from its reported type fails with
            // ClassCastException.
            if (data.get(position).getType() == DFormWrapper.Type.TEXT) {
                DWrappedText2 dWrappedText = (DWrappedText2) data.get(position);
                ((DFormEditTextViewHolder) holder).assignMeta(context, dWrappedText);
            }
            else if(data.get(position).getType() == DFormWrapper.Type.NUMBER){
                DWrappedNumber wrappedNumber=(DWrappedNumber) data.get(position);
                DFormNumberViewHolder holder1=(DFormNumberViewHolder)holder;
                holder1.assignMeta(context,wrappedNumber);
                // Runs after assignMeta, so it acts on a holder already bound to this wrapper.
                holder1.maxLength();
            }

            else if(data.get(position).getType() == DFormWrapper.Type.CHECKBOX){
                DWrappedCheckBox wrappedCheckBox=(DWrappedCheckBox) data.get(position);
                ((DFormCheckboxViewHolder)holder).assignMeta(context,wrappedCheckBox);

            }

            else if(data.get(position).getType() == DFormWrapper.Type.DATE){
                DWrappedDate wrappedDate=(DWrappedDate) data.get(position);
                ((DFormDateViewHolder)holder).assignMeta(context,wrappedDate);
            }

            else if(data.get(position).getType() == DFormWrapper.Type.RADIO){
                DWrappedRadio2 wrappedRadio=(DWrappedRadio2) data.get(position);
                ((DFormRadioViewHolder)holder).assignMeta(context,wrappedRadio);
            }
            else if(data.get(position).getType() == DFormWrapper.Type.DROPDOWN){
                // DROPDOWN and FILE are bound like the others: each wrapper is cast to its own
                // class and paired with the holder created for that ordinal.
                DWrappedDropDown dropDown=(DWrappedDropDown) data.get(position);
                ((DFormDropDownViewHolder)holder).assignMeta(context,dropDown);
            }
            else if(data.get(position).getType() == DFormWrapper.Type.FILE){
                DWrappedFiles dataModel=(DWrappedFiles) data.get(position);
                ((DFormFileViewHolder)holder).assignMeta(context,dataModel);
            }


            else {
                // Reached by any type without a branch above, so a wrapper type can be shown only
                // when both this method and onCreateViewHolder handle it.
                throw new RuntimeException("Unknown form type");
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the enum ordinal, e.g. a DROPDOWN wrapper yields
            // Type.DROPDOWN.ordinal(), which selects the dropdown layout and holder.
            return data.get(position).getType().ordinal();
        }
    }

}
