/*
 * Declares a method that takes an EventModel and a method that returns one.
 */
package com.eltelor.prabhupay.event;

public interface EventModelSaver {
    void saveEventModel (EventModel eventModel);

    EventModel getEventDetails ();
}
