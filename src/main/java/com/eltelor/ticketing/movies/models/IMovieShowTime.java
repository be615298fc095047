/*
 * Movie details like those in IMovie, plus a process id and the show dates, each carrying its
 * theaters and their shows.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class IMovieShowTime {
	public String movieId;
	public String movieName;
	public String genre;
	public String rating;
	public String duration;
	public String releaseDate;
	public String poster;
	public String casts;
	public String banner;
	public String director;
	public String synopsis;
	public String price;
	public String distributor;
	public String processId;
	public String trailerVideo;
	public List<IMovieDate> dates;
}
