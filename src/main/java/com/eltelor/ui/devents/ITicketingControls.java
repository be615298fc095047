/*
 * Declares the ticket actions a screen provides: confirming, opening the ticketing bottom sheet,
 * binding rate, quantity and amount views, checking and sending score predictions, and reserving
 * tickets.
 */
package com.eltelor.ui.devents;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelor.core.models.devents.DEvent;

import java.util.ArrayList;
import java.util.List;

public interface ITicketingControls {
    void confirmTicket();
    void openTicketingBottomSheet();
    boolean setRateQuantityAmount(TextView rate, TextView qty, TextView amount, TextView totalAmount, TextView txt_tax, LinearLayout plusLayout, LinearLayout minusLayout, String quantity, String qty_value, String total_amount, String id, Boolean isDisabled, String currency, String txt_tax_pc, int disableBefore);
    boolean setScoreCheck(TextView rate, TextView qty, String quantity, String qty_value);
    void predictScore(String predictScoreOne, String predictScoreTwo, String brandId, String customerId);

    /**
     * Receives the chosen tickets with their id list, a total amount and the event's input fields.
     */
    void reserveTicket(ArrayList<DEvent.Ticket> selectedTickets, List<Integer> tIds, Double amount, ArrayList<DEvent.InputField> inputFields);
}
