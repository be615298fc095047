/*
 * A plain record of one movie's details, every field a string, including price, status, trailer
 * video and ticket type.
 */
package com.eltelor.ticketing.movies.models;

public class IMovie {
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
	public String status;
	public String trailerVideo;
	public String ticketType;
}
