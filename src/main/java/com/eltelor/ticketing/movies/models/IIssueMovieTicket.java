/*
 * Groups show details, user name and password, amount, seat count and a seat list for one ticket;
 * every field except the list is a string.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class IIssueMovieTicket {
	public String ProcessId;
	public String MovieId;
	public String ShowId;
	public String MovieName;
	public String ShowDate;
	public String ShowTime;
	public String ScreenName;
	public String Theater;
	public String UserName;
	public String Password;
	public String Amount;
	public String NoOfSeat;
	public List<IIssuedSeat> Seats;
}
