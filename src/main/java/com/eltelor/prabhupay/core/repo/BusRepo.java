/*
 * Wraps the bus ticketing API calls made through ApiCore.send, turning each JSON response into
 * model objects or an error. Each public method's map step throws with the server's message when
 * success is false, so failures reach subscribers through onError. getBusTrips stores its searchId
 * in a static field, and bookBusTicket and submitBusPassengerInfo send it later, so a search must
 * run first in the same process. Booking returns the transaction id and ticket serial number.
 * Passenger submission and payment confirmation take these back, and queue cancellation takes the
 * serial number.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.ticketing.bus.SelectSeatFragment;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.ticketing.bus.models.IBusSearch;
import com.eltelor.ticketing.bus.models.IPassenger;
import com.eltelor.ticketing.bus.models.ISeat;
import com.eltelor.ticketing.bus.models.ISeatLayout;
import com.eltelor.ticketing.bus.models.ITicketBookResponse;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.Transaction;
import com.eltelor.utils.annotations.RepoGet;
import com.eltelor.utils.customviews.DropdownViews;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BusRepo {

    private static final String TAG = "BusRepo";
    /**
     * Empty until a getBusTrips response is mapped. Each later search replaces it, and it is
     * shared by every caller in the process.
     */
    public static String searchId="";

    @RepoGet("getBusRoutes")
    public static Observable<List<String>> getBusRoutes(Context context){
        // Posts an empty body. The response must hold data.routes as an array of strings; any
        // other shape throws inside map and becomes an error.
        return ApiCore.send(context,"Bus/GetRoutes",new JsonObject())
                .map(res->{
                    if(!res.get("success").getAsBoolean())
                        throw new Exception(res.get("message").getAsString());
                    JsonArray routerArray=res.getAsJsonObject("data").get("routes").getAsJsonArray();
                    List<String> routes=new ArrayList<>();
                    for(JsonElement element:routerArray){
                        routes.add(element.getAsString());
                    }
                    return routes;
                });
    }

    @RepoGet("getBusTrips")
    public static Observable<List<IBus>> getBusTrips(Context context,IBusSearch busSearch) {
        JsonObject req=new JsonObject();
        req.addProperty("from",busSearch.From);
        req.addProperty("to",busSearch.To);
        req.addProperty("departureDate",busSearch.Date);
        // Read from the static UserCore field when this method is called, not when the response
        // arrives.
        req.addProperty("customerId",UserCore.customerId);
        req.addProperty("requestFromFlag",0);
        return ApiCore.send(context,"Bus/BusDetail",req)
                .map(element -> {
                    // A null response becomes an error with "No data" instead of a
                    // NullPointerException on the success check.
                    if(element==null)
                        throw new Exception("No data");

                    if(!element.get("success").getAsBoolean())
                        throw new Exception(element.get("message").getAsString());
                    JsonObject jsonData=element.get("data").getAsJsonObject();
                    // Kept for the booking and ticket issue calls that follow this search.
                    searchId= JsonUtils.safeString(jsonData.get("searchId"),"");
                    return mapTripsJsonToModel(jsonData.get("trips").getAsJsonArray());
                });
    }


    @RepoGet("refreshBusTrip")
    public static Observable<ISeatLayout> refreshBusTrip(Context context, IBus busModel) {
        JsonObject req = new JsonObject();
        req.addProperty("id", busModel.Id);

        // Uses the BusSewa endpoint family, like cancelBusTicketQueue and confirmBusPayment. The
        // reply's data is a flat seat layout read by mapSeatlayoutToModel.
        return ApiCore.send(context, "BusSewa/RefreshTrip", req)
                .map(element -> {
                    if (!element.get("success").getAsBoolean())
                        throw new Exception(element.get("message").getAsString());

                    return mapSeatlayoutToModel(element.get("data").getAsJsonObject());
                });
    }


    @RepoGet("bookBusTicket")
    public static Observable<ITicketBookResponse> bookBusTicket(Context context,IBusSearch busSearch,IBus bus,List<ISeat> selectedList){
        // Joins the seat codes with commas and cuts the trailing one, so seats A1 and B2 give
        // "A1,B2". An empty selectedList makes substring(0, -1) throw here, before any Observable
        // is returned.
        StringBuilder selectedSeat = new StringBuilder();
        for (ISeat s : selectedList)
            selectedSeat.append(s.SeatCode + ",");

        String seatCodes = selectedSeat.toString().substring(0, selectedSeat.length() - 1);
        JsonObject reqObj=new JsonObject();
        reqObj.addProperty("busId",bus.Id);
        reqObj.addProperty("selectedSeat",seatCodes);
        reqObj.addProperty("searchId",searchId);
        reqObj.addProperty("customerId",UserCore.customerId);
        reqObj.addProperty("requestFromFlag",0);
        return ApiCore.send(context,"Bus/BusTicketBook",reqObj)
                .map(res->{
                    if(!res.get("success").getAsBoolean())
                        throw new Exception(res.get("message").getAsString());
                    JsonObject jsonData=res.get("data").getAsJsonObject();
                    //call map
                    return mapTicketResponseJsonToModel(jsonData);
                });
    }

    @RepoGet("cancelBusTicketQueue")
    public static Observable<String> cancelBusTicketQueue(Context context, String id, String ticketSrlNo) {
        JsonObject req = new JsonObject();
        req.addProperty("id", id);
        req.addProperty("ticketSrlNo", ticketSrlNo);

        return ApiCore.send(context, "BusSewa/CancelQueue", req)
                .map(element -> {
                    if(!element.get("success").getAsBoolean())
                        throw new Exception(element.get("message").getAsString());

                    // The response data is not read; success yields this fixed text.
                    return "Ticket Cancelled";
                });
    }

    @RepoGet("submitBusPassengerInfo")
    public static Observable<JsonObject> submitBusPassengerInfo(Context context, IBus bus, ITicketBookResponse ticketBookResponse, IPassenger passenger) {
        Log.d(TAG, "submitBusPassengerInfo: ");
        StringBuilder stringBuilder=new StringBuilder();
        // Seats come from the static SelectSeatFragment.selectedSeatList, not from a parameter, so
        // the request sends whatever that list holds at call time. As in bookBusTicket, an empty
        // list throws at the substring.
        for (ISeat s : SelectSeatFragment.selectedSeatList)
            stringBuilder.append(s.SeatCode + ",");

        String seats = stringBuilder.toString().substring(0, stringBuilder.length() - 1);

        JsonObject req = new JsonObject();
        req.addProperty("busId", bus.Id);
        req.addProperty("contactPerson", passenger.FullName);
        req.addProperty("mobileNumber", passenger.MobileNo);
        req.addProperty("email", passenger.Email);
        req.addProperty("boardingPoint", passenger.BoardingPoint);
        req.addProperty("droppingPoint", passenger.DroppingPoint);
        req.addProperty("selectedSeats", seats);
        req.addProperty("ticketSrlNo", ticketBookResponse.TicketSrlNo);
        req.addProperty("amount", passenger.Amount);
        req.addProperty("searchId", searchId);
        req.addProperty("requestFromFlag", "0");

        return ApiCore.send(context,"Bus/BusTicketIssue",req)
                .map(res->{
                    if (!res.get("success").getAsBoolean())
                        throw new Exception(res.get("message").getAsString());

                    return res.get("data").getAsJsonObject();
                });
    }

    @RepoGet("confirmBusPayment")
    public static Observable<String> confirmBusPayment(Context context, IBus busModel, ITicketBookResponse ticketBookResponse) {
        JsonObject req = new JsonObject();
        req.addProperty("transactionId", ticketBookResponse.TransactionId);
        req.addProperty("id", busModel.Id);
        req.addProperty("ticketSrlNo", ticketBookResponse.TicketSrlNo);

        return ApiCore.send(context, "BusSewa/PaymentConfirmation", req)
                .map(element -> {
                    // Success emits "Success". The exact message "Insufficient Balance" maps to
                    // Transaction.BalanceInsufficientException, so subscribers can tell it apart
                    // from other failures, which carry the server message.
                    if (element.get("success").getAsBoolean())
                        return "Success";

                    if (element.get("message").getAsString().equals("Insufficient Balance"))
                        throw  new Transaction.BalanceInsufficientException();

                    throw new Exception(element.get("message").getAsString());
                });
    }

    @RepoGet("queryBusTicket")
    public static Observable<JsonObject> queryBusTicket(Context context) {
        // Posts an empty body to the payment confirmation endpoint and emits a new empty
        // JsonObject on success; the response data is not passed on.
        return ApiCore.send(context, "BusSewa/PaymentConfirmation", new JsonObject())
                .map(res -> {
                    if (!res.get("success").getAsBoolean())
                        throw new Exception(res.get("message").getAsString());

                    return new JsonObject();
                });
    }

    /**
     * Builds one IBus per trip. The keys busId, nepaliDate, operator, busType, ticketPrice and
     * busSeats must exist: a missing key makes get return null and the next call throw, which
     * fails the whole mapping. Fields read through JsonUtils.safeString pass "" as the fallback.
     */
    private static List<IBus> mapTripsJsonToModel(JsonArray jsonArray){
        List<IBus> busList=new ArrayList<>();
        for (JsonElement jsonElement : jsonArray) {
            JsonObject busJson = jsonElement.getAsJsonObject();

            IBus busModel = new IBus();
            busModel.Id = busJson.get("busId").getAsString();
            busModel.Date = busJson.get("nepaliDate").getAsString();
            busModel.DepartureTime = JsonUtils.safeString(busJson.get("departureTime"), "");
            // operator and busType may be JSON null, which becomes "", but the key itself must be
            // present.
            busModel.Operator = busJson.get("operator").isJsonNull() ? "" : busJson.get("operator").getAsString();
            busModel.ImgList = new String[0];
            busModel.FaceImage = "";
            busModel.DetailImage = "";
            busModel.BusType = busJson.get("busType").isJsonNull() ? "" : busJson.get("busType").getAsString();
            busModel.PassengerDetail = new String[0];
            busModel.availableSeat = JsonUtils.safeString(busJson.get("availableSeats"), "");
            // A trip whose ticketPrice is JSON null is left out of the result entirely, even
            // though its earlier fields were already filled.
            if (busJson.get("ticketPrice").isJsonNull())
                continue;

            busModel.TicketPrice = busJson.get("ticketPrice").getAsString();
            busModel.Amenities = JsonUtils.safeString(busJson.get("ammenities"), "");

            ISeatLayout seatLayout = new ISeatLayout();
            List<ISeat> seatList = new ArrayList<>();

            // busSeats is an array of rows, and every seat is flattened into one list in row
            // order. NoOfColumn is overwritten for each row, so it ends as the size of the last
            // row: rows of 4, 4 and 5 give NoOfColumn "5" and 13 seats.
            for (JsonElement seatLayoutItem : busJson.get("busSeats").getAsJsonArray()) {
                JsonArray seatRow = seatLayoutItem.getAsJsonArray();
                seatLayout.NoOfColumn = String.valueOf(seatRow.size());
                for (JsonElement seatItem : seatRow) {
                    JsonObject seatObj = seatItem.getAsJsonObject();
                    ISeat seat = new ISeat(
                            JsonUtils.safeString(seatObj.get("seatLabel"), ""),
                            JsonUtils.safeString(seatObj.get("seatCode"), ""),
                            JsonUtils.safeBoolean(seatObj.get("isSeat"), false),
                            JsonUtils.safeString(seatObj.get("seatStatus"), ""));
                    seatList.add(seat);
                }
            }

            seatLayout.SeatLayout = seatList;

            busModel.SeatLayout = seatLayout;

            busList.add(busModel);
        }

        return busList;
    }

    /**
     * boardingPoints and droppingPoints must both be arrays. Each station becomes a NameValue of
     * stationName and stationCode, kept in response order.
     */
    private static ITicketBookResponse mapTicketResponseJsonToModel(JsonObject jsonObject){
        ITicketBookResponse ticketResponse = new ITicketBookResponse();
        ticketResponse.TransactionId = JsonUtils.safeString(jsonObject.get("transactionId"), "");
        ticketResponse.TicketSrlNo = JsonUtils.safeString(jsonObject.get("ticketSrlNo"), "");
        ticketResponse.TimeOut = JsonUtils.safeString(jsonObject.get("timeOut"), "");

        JsonArray boardingPoints = jsonObject.get("boardingPoints").getAsJsonArray();
        ArrayList<DropdownViews.NameValue> bPoints = new ArrayList<>();

        JsonArray droppingPoints = jsonObject.get("droppingPoints").getAsJsonArray();
        ArrayList<DropdownViews.NameValue> dPoints = new ArrayList<>();

        for (JsonElement boarding : boardingPoints) {
            JsonObject boardingObj = boarding.getAsJsonObject();
            bPoints.add(new DropdownViews.NameValue(JsonUtils.safeString(boardingObj.get("stationName"), ""), JsonUtils.safeString(boardingObj.get("stationCode"), "")));
        }

        for (JsonElement dropping : droppingPoints) {
            JsonObject droppingObj = dropping.getAsJsonObject();
            dPoints.add(new DropdownViews.NameValue(JsonUtils.safeString(droppingObj.get("stationName"), ""), JsonUtils.safeString(droppingObj.get("stationCode"), "")));
        }

        ticketResponse.BoardingPoints = bPoints;
        ticketResponse.DroppingPoints = dPoints;

        return ticketResponse;
    }


    /**
     * Unlike the nested busSeats rows in trip results, seatLayout here is one flat array, and
     * noOfColumn is taken from the response; both keys must be present.
     */
    private static ISeatLayout mapSeatlayoutToModel(JsonObject jsonObject){
        ISeatLayout seatLayout = new ISeatLayout();
        seatLayout.NoOfColumn = jsonObject.get("noOfColumn").getAsString();

        List<ISeat> seatList = new ArrayList<>();

        for (JsonElement seatLayoutItem : jsonObject.get("seatLayout").getAsJsonArray()) {
            JsonObject seatObj = seatLayoutItem.getAsJsonObject();
            ISeat seat = new ISeat(
                    JsonUtils.safeString(seatObj.get("seatLabel"), ""),
                    JsonUtils.safeString(seatObj.get("seatCode"), ""),
                    JsonUtils.safeBoolean(seatObj.get("isSeat"), false),
                    JsonUtils.safeString(seatObj.get("seatStatus"), "")
            );

            seatList.add(seat);
        }

        seatLayout.SeatLayout = seatList;
        return seatLayout;
    }

}
