/*
 * Holds a process id and the list of movies that goes with it.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class IGetMovieResponse {
	public String processId;
	public List<IMovie> movies;
}
