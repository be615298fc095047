/*
 * Holds the event-booking state that several screens share. The fetched event list and the
 * selected event and sub-event indices live in lazily created LiveData, and a lazily created
 * ReservingModel collects tickets and form values. Seats, totals, VIP and location choices are
 * kept in plain fields. requestDEvents subscribes to a repository stream, runs the caller's
 * callback and then publishes the list. The selection getters combine the indices with that list
 * and return null rather than throwing when a value is unset or out of range. onCleared drops any
 * subscription still pending when the owner goes away.
 */
package com.eltelor.ui.devents;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.products.fragments.dynamicevent.FragmentDEvents;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DEventViewModel extends ViewModel {

    /**
     * Created on first call of selectedEventIndex(), so read it through that accessor rather than
     * the field.
     */
    private MutableLiveData<Integer> _selectedEventIndex;
    private MutableLiveData<Integer> _selectedSubEventIndex;
    /**
     * Filled only by requestDEvents, which writes this field directly instead of going through
     * getEvents().
     */
    private MutableLiveData<List<DEvent>> _events;
    /**
     * Replaced wholesale by setValues; get_application substitutes an empty list while it is null.
     */
    private List<DigitalApplication> _application;
    private List<DigitalApplication.InputField> inputFields;
    private ReservingModel _reservingModel;
    /**
     * Collects every repository subscription made here so onCleared can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Public fields below are written both directly and through their setters, so either path
     * changes the same value.
     */
    public JsonObject finalEvents;
    public String totalSeat;
    public String grandTotal;
    public String selectedSeat;
    public String blockName;
    public boolean isVIP;
    public String VIPTicketID;

    public String getVIPTicketID() {
        return VIPTicketID;
    }

    public void setVIPTicketID(String VIPTicketID) {
        this.VIPTicketID = VIPTicketID;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean VIP) {
        isVIP = VIP;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getSelectedSeat() {
        return selectedSeat;
    }

    public void setSelectedSeat(String selectedSeat) {
        this.selectedSeat = selectedSeat;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getTotalSeat() {
        return totalSeat;
    }

    public void setTotalSeat(String totalSeat) {
        this.totalSeat = totalSeat;
    }

    /**
     * Stored as ints by the setters and never interpreted in this class.
     */
    public int districtListBuilt;

    public int localBodyListBuilt;

    public int getDistrictListBuilt() {
        return districtListBuilt;
    }

    public void setDistrictListBuilt(int districtListBuilt) {
        this.districtListBuilt = districtListBuilt;
    }

    public int getLocalBodyListBuilt() {
        return localBodyListBuilt;
    }

    public void setLocalBodyListBuilt(int localBodyListBuilt) {
        this.localBodyListBuilt = localBodyListBuilt;
    }

    public String state;
    public String district;

    /**
     * Package-private, so classes in this package can also reach the dropdown lists without the
     * accessors.
     */
    List<DropdownSelectView.NameValue> statesList;
    List<DropdownSelectView.NameValue> DistrictList;

    public List<DropdownSelectView.NameValue> getStatesList() {
        return statesList;
    }

    public void setStatesList(List<DropdownSelectView.NameValue> statesList) {
        this.statesList = statesList;
    }

    public List<DropdownSelectView.NameValue> getDistrictList() {
        return DistrictList;
    }

    public void setDistrictList(List<DropdownSelectView.NameValue> districtList) {
        DistrictList = districtList;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * FAILED stays null until setFailed is called, so unboxing failed() before then throws a
     * NullPointerException.
     */
    public Boolean FAILED ;

    public void setFailed(Boolean failed) {
        FAILED = failed;
    }
    public Boolean failed() {
        return FAILED;
    }
    public MutableLiveData<List<DEvent>> getEvents() {
        if (_events == null) {
            _events = new MutableLiveData<>();
        }
        return _events;
    }


    /**
     * Lazily swaps a null list for an empty ArrayList, so callers can add to the result without a
     * null check.
     */
    public List<DigitalApplication> get_application() {
        if(_application==null)
        {
            _application = new ArrayList<>();
        }

        return _application;
    }

    public List<DigitalApplication.InputField> getInputFields() {
        return inputFields;
    }
    public void setInputs(List<DigitalApplication.InputField> setIn)
    {
        inputFields=setIn;
    }



    /**
     * Lazy creation means every caller shares one LiveData instance for as long as this ViewModel
     * lives.
     */
    public MutableLiveData<Integer> selectedEventIndex(){
        if(_selectedEventIndex == null){
            _selectedEventIndex = new MutableLiveData<>();
        }
        return _selectedEventIndex;
    }

    public MutableLiveData<Integer> selectedSubEventIndex(){
        if(_selectedSubEventIndex == null){
            _selectedSubEventIndex = new MutableLiveData<>();
        }
        return _selectedSubEventIndex;
    }

    public ReservingModel reservingModel() {
        if (_reservingModel == null) {
            _reservingModel = new ReservingModel();
        }
        return _reservingModel;
    }

    /**
     * Any null along the way (index never set, list never loaded) is caught and yields null. For
     * example, with 3 events an index of 3 or -1 also yields null.
     */
    public DEvent getSelectedEvent() {
        DEvent evt = null;
        try {
            if (selectedEventIndex().getValue() < getEvents().getValue().size()
                    && selectedEventIndex().getValue() >= 0) {
                evt = getEvents().getValue().get(selectedEventIndex().getValue());
            }
        } catch (NullPointerException ignored) {}
        return evt;
    }

    /**
     * Depends on getSelectedEvent, so it is null whenever no event is selected. An unset sub-event
     * index is caught and also returns null.
     */
    public DEvent.DSubEvent getSelectedSubEvent() {
        DEvent.DSubEvent sub = null;
        DEvent evt = getSelectedEvent();
        if(evt != null) {
            try {
                if (selectedSubEventIndex().getValue() < evt.subEvents.length) {
                    if(selectedSubEventIndex().getValue() >= 0){
                        sub = evt.subEvents[selectedSubEventIndex().getValue()];
                    }
                }
            }catch (NullPointerException e){
                return null;
            }
        }
        return sub;
    }

    /**
     * Returns the sub-events of the first event whose eventId matches. It returns null when
     * nothing matches, when the list is not loaded, or when a null is hit while scanning.
     */
    public DEvent.DSubEvent[] getSubEventFrom(String eventId){
        DEvent.DSubEvent[] subEvents = null;
        try{
            for (DEvent entry : getEvents().getValue()) {
                if(entry.eventId.equals(eventId)){
                    subEvents = entry.subEvents;
                    break;
                }
            }
        }catch (NullPointerException e){

        }
        return subEvents;
    }

    /**
     * Gives the position of the matching sub-event within the selected event, for example 2 for
     * "c" in [a, b, c]. It returns -1 for no match or an empty array, but throws when no event is
     * selected at all.
     */
    public int findSubEventIndexWhenId(String subEventId) {
        DEvent evt = getSelectedEvent();
        if (evt != null) {
            if (evt.subEvents.length > 0) {
                int index = 0;
                for (DEvent.DSubEvent sub : evt.subEvents) {
                    if (sub.subEventId.equals(subEventId)) return index;
                    index++;
                }
                return -1;
            } else {
                return -1;
            }
        } else {
            throw new RuntimeException("Cannot find sub event with given subEventId");
        }
    }
public JsonObject  dispatchFinalRequestObject(){
    throw new RuntimeException("TODO");
        }

/**
 * Keeps the caller's list reference itself, so later changes the caller makes to that list show
 * through get_application.
 */
public void setValues(List<DigitalApplication> dApp)
{
    _application=dApp;
}

    /**
     * prediction must be non-null because equals is called on it. Only the exact string
     * "Prediction" selects the prediction stream; anything else uses the regular one. getEvents()
     * must have been called before a result arrives, because onNext writes _events directly.
     */
    public void requestDEvents(Activity context, boolean refresh, SimpleCallback callback,String prediction) {
        if(prediction.equals("Prediction"))
        {
            disposables.add(DEventsRepo.getEventsPrediction(context, refresh).subscribeWith(new DisposableObserver<List<DEvent>>() {
                @Override
                public void onNext(List<DEvent> dEvents) {
                    // The callback runs before the new list is published, so LiveData observers
                    // see the list only after the callback returns.
                    callback.call();
                    _events.setValue(dEvents);
                }

                @Override
                public void onError(Throwable e) {
                    // Only errors the handler reports as NOT_HANDLED fall through to a toast plus
                    // the shared empty-events state.
                    ExceptionHandler.handleException(context, e, (exitCode) -> {
                        if (exitCode == ExceptionHandler.NOT_HANDLED) {
                            QuickUI.showToast(context, e.getMessage());
                            FragmentDEvents.showEmptyEvents();

                        }
                    });
                }

                @Override
                public void onComplete() {

                }
            }));
        }

        else {
            disposables.add(DEventsRepo.getEvents(context, refresh).subscribeWith(new DisposableObserver<List<DEvent>>() {
                @Override
                public void onNext(List<DEvent> dEvents) {
                    callback.call();
                    _events.setValue(dEvents);
                }

                @Override
                public void onError(Throwable e) {
                    ExceptionHandler.handleException(context, e, (exitCode) -> {
                        if (exitCode == ExceptionHandler.NOT_HANDLED) {
                            QuickUI.showToast(context, e.getMessage());
                            FragmentDEvents.showEmptyEvents();

                        }
                    });
                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }

    @Override
    protected void onCleared() {
        // clear() disposes pending subscriptions while keeping the container usable, so no
        // callback reaches a cleared model or its activity.
        disposables.clear();
        super.onCleared();
    }

    /**
     * Gathers what the user picks while reserving; one instance is shared through
     * reservingModel().
     */
    public static class ReservingModel {
        public List<DEvent.Ticket> tickets;
        public List<Integer> ticketCounts;
        public List<DEvent.InputField> inputFields;
        public List<DigitalApplication.InputField> inputFields2;
        public LinkedHashMap<String, String> nonRecursiveValues;
        public LinkedHashMap<String, LinkedHashMap<String, String>> recursiveValues;

        {
            tickets = new ArrayList<>();
            ticketCounts = new ArrayList<>();
            inputFields = new ArrayList<>();
            inputFields2 = new ArrayList<>();

        }

        /**
         * Linear scan that returns the first ticket whose rateId equals the argument, or null when
         * none does.
         */
        public DEvent.Ticket findTicketByRateId(String rateId){
            for (DEvent.Ticket t: tickets) {
                if(t.rateId.equals(rateId)){
                    return t;
                }
            }
            return null;
        }
    }

}
