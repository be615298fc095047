/*
 * Holds the views of one merchant row from bank_recycler_item so RemitRVAdapter can bind the name,
 * logo and radio state and attach the card click without repeated lookups.
 */
package com.eltelor.prabhupay.remittance;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;

public class RemitRVViewHolder extends RecyclerView.ViewHolder {

public RadioButton radio;
public TextView remitName;
public ImageView remitLogo;
public CardView bankCard;

public RemitRVViewHolder(View itemView) {
        super(itemView);
        radio = itemView.findViewById(R.id.radio);
        // The merchant name is shown in the view with id bankName.
        remitName = itemView.findViewById(R.id.bankName);
        remitLogo = itemView.findViewById(R.id.logo);
        bankCard = itemView.findViewById(R.id.bankCard);
        }
}
