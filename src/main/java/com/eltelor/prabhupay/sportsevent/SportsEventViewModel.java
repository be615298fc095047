/*
 * Lazily creates one MutableLiveData for the event list on first call and returns that same
 * instance afterwards, so every caller observes and posts to the same holder.
 */
package com.eltelor.prabhupay.sportsevent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.eltelor.prabhupay.event.models.IEvent;

import java.util.List;

public class SportsEventViewModel extends ViewModel {
    private MutableLiveData<List<IEvent>> _events;

    public MutableLiveData<List<IEvent>> events() {
        if (_events == null)
            _events = new MutableLiveData<List<IEvent>>();

        return _events;
    }
}
