/*
 * Wraps one list of seat rows, shaped like the other seat-row wrappers.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class IReleaseMovieSeat {
	public List<ISeatRow> seatRows;
}
