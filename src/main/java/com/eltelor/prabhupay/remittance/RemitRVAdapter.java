/*
 * Lists remittance merchants as radio-style cards. Tapping a card marks it selected and opens
 * BottomSheetRemittance for that merchant, and closing the sheet clears the mark.
 * currentSelectPosition is the only selection state, and notifyItemChanged redraws the old row so
 * at most one radio appears checked.
 */
package com.eltelor.prabhupay.remittance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.ButtonUtils;

public class RemitRVAdapter extends RecyclerView.Adapter<RemitRVViewHolder> {

    private final RemittanceListModel[] remitList;
    /**
     * Position of the checked row, or -1 when none is selected.
     */
    private int currentSelectPosition = -1;

    private final Context context;
    private final RemittanceActivity activity;

    public RemitRVAdapter(RemittanceListModel[] remitList, Context context, RemittanceActivity activity) {
        this.remitList = remitList;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public RemitRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_recycler_item,parent,false);
        return new RemitRVViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RemitRVViewHolder holder, int position) {
        final RemittanceListModel remit = remitList[position];
        holder.radio.setChecked(position == currentSelectPosition);
        holder.remitName.setText(remit.merchantName);

        // clearOnDetach lets Glide clear the load when the logo view is detached, so a recycled
        // row does not keep a stale request.
        Glide.with(context).load(remit.merchantLogo).into(holder.remitLogo).clearOnDetach();

        //handle on item clicked
        ButtonUtils.clickListener(holder.bankCard, v -> {
            //toggle radio
            int oldPosition = currentSelectPosition;
            // The click handler uses the position captured at bind time.
            currentSelectPosition = position;
            // Redraws the row that was checked before so its radio turns off; the guard skips the
            // -1 "none" value.
            if(oldPosition > -1 ) notifyItemChanged(oldPosition);
            // This row is checked directly rather than rebound, so the radio updates at once.
            holder.radio.setChecked(true);
            //show bottom form
            showRemitFormBottomSheet(remit);
        });

    }


    /**
     * Each tap creates a new sheet bound to the tapped merchant and to the activity, which hosts
     * the sheet and later receives the detail screen.
     */
    private void showRemitFormBottomSheet(RemittanceListModel remit){
        FragmentManager fm = activity.getSupportFragmentManager();
        BottomSheetRemittance remittanceForm = new BottomSheetRemittance(remit, activity);
        remittanceForm.show(fm, remittanceForm.getTag());
        //reset the selection when the popup is closed
        remittanceForm.setCancelListener(() -> {
            // Clears the selection and redraws the row that was checked when the sheet closes.
            int oldPosition = currentSelectPosition;
            currentSelectPosition = -1;
            notifyItemChanged(oldPosition);
        });
    }

    @Override
    public int getItemCount() {
        return remitList.length;
    }


}
