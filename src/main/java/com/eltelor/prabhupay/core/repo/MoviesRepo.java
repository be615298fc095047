/*
 * Wraps the movie-ticketing endpoints as RxJava Observables that fetch show listings, show times
 * and seat layouts, hold and release seats, and issue tickets. Each public method sends a JSON
 * body through ApiCore.send, checks the response's "success" flag and then reads the "data"
 * object, so a false flag reaches subscribers as an error carrying the server's "message". Show
 * times and seat data arrive nested, and the mapped* helpers walk them top-down: dates into
 * theaters into shows, and seat rows into seats. Both ticket-issuing methods return the whole
 * response rather than a model.
 */
package com.eltelor.prabhupay.core.repo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.ticketing.movies.models.IGetMovieResponse;
import com.eltelor.ticketing.movies.models.IHoldMovieSeat;
import com.eltelor.ticketing.movies.models.IIssueMovieTicket;
import com.eltelor.ticketing.movies.models.IIssuedSeat;
import com.eltelor.ticketing.movies.models.IMovieDate;
import com.eltelor.ticketing.movies.models.IMovieSeatLayout;
import com.eltelor.ticketing.movies.models.IMovieShowTime;
import com.eltelor.ticketing.movies.models.IReleaseMovieSeat;
import com.eltelor.ticketing.movies.models.ISeat;
import com.eltelor.ticketing.movies.models.ISeatRow;
import com.eltelor.ticketing.movies.models.IShow;
import com.eltelor.ticketing.movies.models.ITheater;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MoviesRepo {
    /**
     * Tag used by every Log call in the class.
     */
    public static final String TAG = "MoviesRepo";

    /**
     * Unlike the hand-mapped calls below, this one rewrites the keys of data to camel case through
     * JsonUtils and then lets Gson bind the whole tree to IGetMovieResponse. The model's field
     * names are therefore matched against the converted keys.
     */
    @SuppressLint("CheckResult")
    @RepoGet(value = "getMovieShows")
    public static Observable<IGetMovieResponse> getMoviesShows(Context context) {

        // Sends an empty JSON object, so this listing takes no request parameters.
        return ApiCore.send(context, "BillPayment/GetMovieShows", new JsonObject())
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    // Throwing inside map ends the stream: RxJava passes the exception to onError
                    // and skips the mapping below. If "success" is absent, get returns null, and
                    // the resulting NullPointerException is delivered the same way.
                    if (!success) throw new Exception(response.get("message").getAsString());
                    // The full response is logged only after the success check passes.
                    Log.e(TAG, "getMoviesShows: " + response);
                    JsonObject movieLists = response.get("data").getAsJsonObject();
                    movieLists = JsonUtils.toCamelCase(movieLists);
                    return JsonUtils.gson.fromJson(movieLists, IGetMovieResponse.class);
                });

    }

    /**
     * Maps the response by hand. Every scalar field goes through JsonUtils.safeString with an
     * empty-string fallback. "movieDates" has no fallback, so it must be present as an array or
     * the stream errors.
     */
    @SuppressLint("CheckResult")
    @RepoGet(value = "movieShowTime")
    public static Observable<IMovieShowTime> getMovieShowTime(Context context, JsonObject req) {
        Log.i(TAG, "getMovieShowTime: ");
        return ApiCore.send(context, "BillPayment/MovieShowTime", req)
                .map(response -> {
                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Exception(response.get("message").getAsString());
                    Log.e(TAG, "getMovieShowTime: " + response);
                    JsonObject dataObject = response.get("data").getAsJsonObject();

                    IMovieShowTime movieResponse = new IMovieShowTime();
                    movieResponse.processId = JsonUtils.safeString(dataObject.get("processId"), "");
                    movieResponse.movieId = JsonUtils.safeString(dataObject.get("movieId"), "");
                    movieResponse.movieName = JsonUtils.safeString(dataObject.get("movieName"), "");
                    movieResponse.releaseDate = JsonUtils.safeString(dataObject.get("releaseDate"), "");
                    movieResponse.genre = JsonUtils.safeString(dataObject.get("genre"), "");
                    movieResponse.duration = JsonUtils.safeString(dataObject.get("duration"), "");
                    movieResponse.poster = JsonUtils.safeString(dataObject.get("poster"), "");
                    movieResponse.banner = JsonUtils.safeString(dataObject.get("banner"), "");
                    movieResponse.synopsis = JsonUtils.safeString(dataObject.get("synopsis"), "");
                    movieResponse.distributor = JsonUtils.safeString(dataObject.get("distributor"), "");
                    movieResponse.director = JsonUtils.safeString(dataObject.get("director"), "");
                    movieResponse.trailerVideo = JsonUtils.safeString(dataObject.get("trailerVideo"), "");
                    movieResponse.casts = JsonUtils.safeString(dataObject.get("casts"), "");
                    movieResponse.rating = JsonUtils.safeString(dataObject.get("rating"), "");
                    movieResponse.price = JsonUtils.safeString(dataObject.get("price"), "");

                    JsonArray movieDatesList = dataObject.get("movieDates").getAsJsonArray();
                    // A data object with one date holding two theaters of three shows each becomes
                    // one IMovieDate with two ITheater entries, each carrying three IShow objects.
                    movieResponse.dates = mappedMovieDates(movieDatesList);

                    return movieResponse;
                });

    }

    /**
     * Every field is read with get(...).getAsString() and no fallback, so a missing key throws
     * NullPointerException and a JSON null throws from getAsString; either error ends the stream.
     * If maxSeatSelection or holdTime arrive as JSON numbers, getAsString yields their text, so 10
     * becomes "10".
     */
    @SuppressLint("CheckResult")
    @RepoGet(value = "movieSeatLayout")
    public static Observable<IMovieSeatLayout> getMovieSeatLayout(Context context, JsonObject req) {
        Log.i(TAG, "getMovieSeatLayout: ");
        return ApiCore.send(context, "BillPayment/MovieSeatLayout", req)
                .map(response -> {

                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Exception(response.get("message").getAsString());

                    JsonObject dataObject = response.get("data").getAsJsonObject();
                    IMovieSeatLayout movieSeatLayout = new IMovieSeatLayout();
                    movieSeatLayout.processId = dataObject.get("processId").getAsString();
                    movieSeatLayout.theaterName = dataObject.get("theaterName").getAsString();
                    movieSeatLayout.theaterAddress = dataObject.get("theaterAddress").getAsString();
                    movieSeatLayout.theaterLogo = dataObject.get("theaterLogo").getAsString();
                    movieSeatLayout.movieId = dataObject.get("movieId").getAsString();
                    movieSeatLayout.showId = dataObject.get("showId").getAsString();
                    movieSeatLayout.screenName = dataObject.get("screenName").getAsString();
                    movieSeatLayout.showDate = dataObject.get("showDate").getAsString();
                    movieSeatLayout.showTime = dataObject.get("showTime").getAsString();
                    movieSeatLayout.movieName = dataObject.get("movieName").getAsString();
                    movieSeatLayout.genre = dataObject.get("genre").getAsString();
                    movieSeatLayout.duration = dataObject.get("duration").getAsString();
                    movieSeatLayout.maxSeatSelection = dataObject.get("maxSeatSelection").getAsString();
                    movieSeatLayout.holdTime = dataObject.get("holdTime").getAsString();
                    // Seat rows come from "movieSeatRows"; hold and release responses use the same
                    // key and helper, so all three return rows in the same shape.
                    movieSeatLayout.seatRows = mappedSeatRows(dataObject.get("movieSeatRows").getAsJsonArray());
                    return movieSeatLayout;
                });
    }

    /**
     * Only the seat rows from data are kept in the result, and any other fields in data are
     * ignored. The request body is logged before sending.
     */
    @SuppressLint("CheckResult")
    @RepoGet(value = "holdMovieSeat")
    public static Observable<IHoldMovieSeat> holdMovieSeat(Context context, JsonObject req) {
        Log.i(TAG, "holdMovieSeat: ");
        Log.e(TAG, "holdMovieSeat: " + req.toString());
        return ApiCore.send(context, "BillPayment/HoldMovieSeat", req)
                .map(response -> {

                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Exception(response.get("message").getAsString());

                    JsonObject dataObject = response.get("data").getAsJsonObject();
                    IHoldMovieSeat movieSeatLayout = new IHoldMovieSeat();
                    movieSeatLayout.seatRows = mappedSeatRows(dataObject.get("movieSeatRows").getAsJsonArray());
                    return movieSeatLayout;
                });
    }

    /**
     * Mirrors holdMovieSeat against the release endpoint, returning the seat rows from the
     * response.
     */
    @SuppressLint("CheckResult")
    @RepoGet(value = "releaseMovieSeat")
    public static Observable<IReleaseMovieSeat> releaseMovieSeat(Context context, JsonObject req) {
        Log.i(TAG, "releaseMovieSeat: ");
        Log.e(TAG, "releaseMovieSeat: " + req.toString());
        return ApiCore.send(context, "BillPayment/ReleaseMovieSeat", req)
                .map(response -> {

                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Exception(response.get("message").getAsString());

                    JsonObject dataObject = response.get("data").getAsJsonObject();
                    IReleaseMovieSeat movieSeatLayout = new IReleaseMovieSeat();
                    movieSeatLayout.seatRows = mappedSeatRows(dataObject.get("movieSeatRows").getAsJsonArray());
                    return movieSeatLayout;
                });
    }

    /**
     * Builds the request body from the ticket model instead of taking a JsonObject. Once success
     * is confirmed, it returns the raw response and leaves the caller to read data.
     */
    @SuppressLint("CheckResult")
    @RepoGet(value = "issueMovieTicket")
    public static Observable<JsonObject> issueMovieTickets(Context context, IIssueMovieTicket movieTicket) {
        Log.i(TAG, "issueMovieTickets: ");
        JsonObject req = new JsonObject();
        req.addProperty("showId", movieTicket.ShowId);
        req.addProperty("movieId", movieTicket.MovieId);
        req.addProperty("processId", movieTicket.ProcessId);
        req.addProperty("showDate", movieTicket.ShowDate);
        req.addProperty("showTime", movieTicket.ShowTime);
        req.addProperty("noOfSeat", movieTicket.NoOfSeat);
        req.addProperty("amount", movieTicket.Amount);
        // Seats must not be null, since mappedSeatsToJson iterates it; an empty list sends an
        // empty array.
        req.add("seats", mappedSeatsToJson(movieTicket.Seats));
        // requestFromFlag is always sent as 0 here, whereas issueOHOMovieTickets sends whatever
        // body the caller built.
        req.addProperty("requestFromFlag", 0);
        return ApiCore.send(context, "BillPayment/IssueMovieTicket", req)
                .map(response -> {

                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Exception(response.get("message").getAsString());
                    return response;
                });
    }

    /**
     * Posts to the same IssueMovieTicket endpoint as issueMovieTickets, but with a caller-built
     * body and with the response logged before the success check.
     */
    @SuppressLint("CheckResult")
    @RepoGet(value = "issueOHOMovieTicket")
    public static Observable<JsonObject> issueOHOMovieTickets(Context context, JsonObject req) {
        Log.i(TAG, "issueMovieTickets: " + req);

        return ApiCore.send(context, "BillPayment/IssueMovieTicket", req)
                .map(response -> {
                    Log.e(TAG, "issueOHOMovieTickets: " + response);
                    boolean success = response.get("success").getAsBoolean();
                    if (!success) throw new Exception(response.get("message").getAsString());

                    return response;
                });

    }

    /**
     * Keeps list order and emits one object per seat with the keys category, seatName and rate,
     * which the issue request sends under "seats".
     */
    private static JsonElement mappedSeatsToJson(List<IIssuedSeat> iSeats) {
        JsonArray array = new JsonArray();
        for (IIssuedSeat iSeat : iSeats) {
            JsonObject object = new JsonObject();
            object.addProperty("category", iSeat.Category);
            object.addProperty("seatName", iSeat.SeatName);
            object.addProperty("rate", iSeat.Rate);
            array.add(object);
        }
        return array;
    }

    /**
     * Each element must be an object with a string "showDate" and an array "theaters"; a missing
     * key throws and fails the whole mapping. An empty array yields an empty list.
     */
    public static List<IMovieDate> mappedMovieDates(JsonArray movieDatesList) {

        List<IMovieDate> movieDates = new ArrayList<>();
        for (JsonElement datesList : movieDatesList) {
            JsonObject object = datesList.getAsJsonObject();
            IMovieDate date = new IMovieDate();
            date.showDate = object.get("showDate").getAsString();
            date.theaters = mappedTheaters(object.get("theaters").getAsJsonArray());

            movieDates.add(date);
        }


        return movieDates;
    }

    /**
     * Reads name, address and logo as strings, and takes each theater's shows from the "movieShow"
     * array.
     */
    public static List<ITheater> mappedTheaters(JsonArray theatersListArray) {
        List<ITheater> iTheaters = new ArrayList<>();
        for (JsonElement theatersList : theatersListArray) {
            ITheater theater = new ITheater();
            JsonObject object = theatersList.getAsJsonObject();
            theater.theaterName = object.get("theaterName").getAsString();
            theater.theaterAddress = object.get("theaterAddress").getAsString();
            theater.theaterLogo = object.get("theaterLogo").getAsString();
            theater.shows = mappedShow(object.get("movieShow").getAsJsonArray());

            iTheaters.add(theater);
        }

        return iTheaters;
    }

    /**
     * Copies screenName, showId and showTime; the last is stored in the capitalised ShowTime field
     * of IShow.
     */
    public static List<IShow> mappedShow(JsonArray movieShows) {
        List<IShow> showsList = new ArrayList<>();
        for (JsonElement jsonElement : movieShows) {
            IShow show = new IShow();
            JsonObject object = jsonElement.getAsJsonObject();


            show.screenName = object.get("screenName").getAsString();
            show.showId = object.get("showId").getAsString();
            show.ShowTime = object.get("showTime").getAsString();

            showsList.add(show);
        }
        return showsList;
    }

    /**
     * Each row object supplies category, rowName and a seat array under "movieSeates", passed to
     * the ISeatRow constructor in that order.
     */
    private static List<ISeatRow> mappedSeatRows(JsonArray seatRows) {
        List<ISeatRow> rows = new ArrayList<>();
        for (JsonElement seatRow : seatRows) {

            JsonObject object = seatRow.getAsJsonObject();
            rows.add(new ISeatRow(
                    object.get("category").getAsString(),
                    object.get("rowName").getAsString(),
                    mappedSeats(object.get("movieSeates").getAsJsonArray()))
            );
        }
        return rows;
    }

    /**
     * price is required, while seatId and seatName may be JSON null and then become Java null. The
     * keys themselves must exist, because isJsonNull is called on whatever get returns. status
     * falls back to an empty string. For example,
     * {"price":"300","seatId":null,"seatName":null,"status":"x"} becomes ISeat("300", null, null,
     * "x").
     */
    private static List<ISeat> mappedSeats(JsonArray movieSeatsRaw) {
        List<ISeat> movieSeats = new ArrayList<>();
        for (JsonElement element : movieSeatsRaw) {
            JsonObject movie = element.getAsJsonObject();
            movieSeats.add(new ISeat(
                    movie.get("price").getAsString(),
                    !movie.get("seatId").isJsonNull() ? movie.get("seatId").getAsString() : null,
                    !movie.get("seatName").isJsonNull() ? movie.get("seatName").getAsString() : null,
                    JsonUtils.safeString(movie.get("status"), "")));
        }
        return movieSeats;
    }


}
