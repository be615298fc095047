/*
 * A row of seats with its name and category; the adapter picks each seat's label from the
 * category.
 */
package com.eltelor.ticketing.movies.models;

import java.util.List;

public class ISeatRow {
	public String Category;
	public String RowName;
	public List<ISeat> Seats;

	public ISeatRow(String category, String rowName, List<ISeat> seats) {
		Category = category;
		RowName = rowName;
		Seats = seats;
	}

	public ISeatRow() {

	}
}
