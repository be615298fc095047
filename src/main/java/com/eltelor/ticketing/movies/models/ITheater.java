/*
 * A theater's name, address and logo together with its list of shows; the empty constructor leaves
 * all four null.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class ITheater {
	public String theaterName;
	public String theaterAddress;
	public String theaterLogo;
	public List<IShow> shows;

	public ITheater(String theaterName, String theaterAddress, String theaterLogo, List<IShow> shows) {
		this.theaterName = theaterName;
		this.theaterAddress = theaterAddress;
		this.theaterLogo = theaterLogo;
		this.shows = shows;
	}

	public ITheater() {

	}
}
