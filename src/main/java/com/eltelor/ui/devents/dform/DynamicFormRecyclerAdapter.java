/*
 * Shows a list of form groups as cards, each holding its own nested RecyclerView of form fields.
 * The outer adapter binds one DFormGroup per position. It sets the card heading from the group's
 * title or, when that is null, from its assigned ticket's category plus the one-based position. It
 * then installs a new DynamicContainedFormAdapter over the group's wrappers. The inner adapter
 * turns each DFormWrapper's Type ordinal into a view type, picks a holder and layout for it when
 * creating views, and on bind casts the wrapper and holder to the concrete pair for that type.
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
import com.eltelor.ui.devents.dform.view.DFormEditTextViewHolder;
import com.eltelor.ui.devents.dform.view.DFormNumberViewHolder;
import com.eltelor.ui.devents.dform.view.DFormRadioViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DynamicFormRecyclerAdapter extends RecyclerView.Adapter<DynamicFormRecyclerAdapter.DynamicFormViewHolder>{

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the list are seen on the next
     * bind and in getItemCount.
     */
    private List<DFormGroup> formGroups;

    /**
     * Wraps a single group in a one-element list, so the adapter shows exactly one card.
     */
    DynamicFormRecyclerAdapter(Context context, DFormGroup group) {
        this.context = context;
        formGroups = new ArrayList<>(1);
        formGroups.add(group);
    }

    public DynamicFormRecyclerAdapter(Context context, List<DFormGroup> formGroups) {
        this.context = context;
        this.formGroups = formGroups;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
     * trigger a refresh before the RecyclerView redraws.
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
        // A null title makes the heading the ticket category plus the one-based position, e.g.
        // category Guest at position 0 shows "Guest 1". In that case group.assignedTicket must be
        // non-null, or setTicket throws NullPointerException when it reads the category.
        if (group.title == null) {
            holder.setTicket(group.assignedTicket, position);
        } else {
            holder.title.setText(group.title);
        }
        // Writes each wrapper's type to the debug log under the tag "hello"; the views are not
        // affected.
        for(DFormWrapper wrapper: group.formWrappers) {
            Log.d("hello", "onBindViewHolder: " + wrapper.getType());
        }
        // A new inner adapter is built on every bind, so a recycled card never keeps the previous
        // group's fields.
        holder.dForm.setAdapter(new DynamicContainedFormAdapter(context, group.formWrappers));
    }

    @Override
    public int getItemCount() {
        return formGroups.size();
    }

    /**
     * The layout manager is set once at creation, so each bind only has to swap the nested
     * adapter.
     */
    public class DynamicFormViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public RecyclerView dForm;
        /**
         * Assigned only by setTicket; it stays null for titled groups and is not cleared when a
         * recycled holder is rebound to one.
         */
        public DEvent.Ticket ticket;

        DynamicFormViewHolder(@NonNull View itemView, Context context) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            dForm = itemView.findViewById(R.id.dynamic_form_list);
            dForm.setLayoutManager(new LinearLayoutManager(context));
        }

        public void setTicket(DEvent.Ticket ticket, int index) {
            this.ticket = ticket;
            title.setText(ticket.category + " " + (index + 1));
        }
    }

    /**
     * Inner class, so it is created through an outer adapter instance; it keeps the group's
     * wrapper list by reference.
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
            // Each branch compares viewType with a Type ordinal, which is the value
            // getItemViewType returns. TEXT and FULLNAME share the edit-text holder. NUMBER and
            // MOBILE share the number holder on the same text layout. Unmatched ordinals reach the
            // exception below.
            if (viewType == DFormWrapper.Type.TEXT.ordinal()) {
                return new DFormEditTextViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_textview, parent, false));
            } else if (viewType == DFormWrapper.Type.FULLNAME.ordinal()) {
                return new DFormEditTextViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_textview, parent, false));

            } else if (viewType == DFormWrapper.Type.CHECKBOX.ordinal()) {
                return new DFormCheckboxViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_check_layout, parent, false));

            }

           else if(viewType == DFormWrapper.Type.NUMBER.ordinal()){
                return new DFormNumberViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_textview, parent, false));
            }

            else if (viewType == DFormWrapper.Type.MOBILE.ordinal()) {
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

            throw new RuntimeException("Unknown Form Type");
        }

        @Override
        public void onBindViewHolder(@NonNull DFormViewHolder holder, int position) {
            // Dispatches on the wrapper's type and casts both the wrapper and the holder to that
            // type's concrete classes. A wrapper whose class differs from its reported type fails
            // with ClassCastException. Types without a branch here reach the RuntimeException at
            // the end.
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


            else {
                throw new RuntimeException("Unknown form type");
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the enum ordinal, e.g. a RADIO wrapper yields Type.RADIO.ordinal(),
            // which onCreateViewHolder matches to the radio layout. Both sides read the numbers
            // from the same enum, so reordering its constants keeps them consistent.
            return data.get(position).getType().ordinal();
        }
    }

}
