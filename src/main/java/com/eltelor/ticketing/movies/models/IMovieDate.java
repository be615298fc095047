/*
 * Pairs one show date with the theaters showing on it; the no-argument constructor leaves both
 * null.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class IMovieDate {
	public String showDate;
	public List<ITheater> theaters;

	public IMovieDate(String showDate, List<ITheater> theaters) {
		this.showDate = showDate;
		this.theaters = theaters;
	}

	public IMovieDate() {

	}
}
