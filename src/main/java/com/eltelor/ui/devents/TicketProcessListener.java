/*
 * Callback that receives the chosen ticket ids and their total amount.
 */
package com.eltelor.ui.devents;

import java.util.List;

public interface TicketProcessListener
{
    void processTickets(List<Integer> ticketIds, Double amount);


}
