/*
 * Holds a show's id, screen name and time; the empty constructor leaves all three null.
 */
package com.eltelor.ticketing.movies.models;

public class IShow {
	public String showId;
	public String screenName;
	public String ShowTime;

	public IShow(String id, String screenName, String showTime) {
		this.showId = id;
		this.screenName = screenName;
		ShowTime = showTime;
	}

	public IShow(){

	}
}
