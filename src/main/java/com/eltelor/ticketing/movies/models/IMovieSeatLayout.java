/*
 * Combines movie, theater and show details with a process id, a seat selection limit and a hold
 * time, all as strings, plus the seat rows for the show.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class IMovieSeatLayout {
	public String movieId;
	public String movieName;
	public String genre;
	public String rating;
	public String duration;
	public String banner;
	public String theaterName;
	public String theaterLogo;
	public String theaterAddress;
	public String showId;
	public String showDate;
	public String showTime;
	public String processId;
	public String screenName;
	public String maxSeatSelection;
	public String holdTime;
	public List<ISeatRow> seatRows;
}
