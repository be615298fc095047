/*
 * Groups a list of form field wrappers under a title, under the ticket they belong to, or under
 * nothing. Each constructor sets only its own field and leaves the other one null.
 */
package com.eltelor.ui.devents.dform;

import com.eltelor.core.models.devents.DEvent;

import java.util.List;

public class DFormGroup {

    String title;
    DEvent.Ticket assignedTicket;
    List<DFormWrapper> formWrappers;

    public DFormGroup(String title, List<DFormWrapper> formWrappers) {
        this.title = title;
        this.formWrappers = formWrappers;
    }

    public DFormGroup(DEvent.Ticket assignedTicket, List<DFormWrapper> formWrappers) {
        this.assignedTicket = assignedTicket;
        this.formWrappers = formWrappers;
    }

    public DFormGroup(List<DFormWrapper> formWrappers) {
        this.formWrappers = formWrappers;
    }

}
