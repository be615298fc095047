/*
 * Wraps one list of seat rows, the same shape the seat adapter draws.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class IHoldMovieSeat {
	public List<ISeatRow> seatRows;
}
