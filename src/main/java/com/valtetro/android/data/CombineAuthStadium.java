/*
 * Carries a welcome text and a list of venues, bound by Jackson from the "welcome_text" and
 * "venues" keys. It compares by value on both fields, treating null as equal only to null.
 * hashCode mixes the same two fields, so equal instances hash alike.
 */
package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class CombineAuthStadium {
	@JsonProperty("welcome_text")
	private String welcome_text;
	@JsonProperty("venues")
	private ArrayList<Venue> venues;

	public CombineAuthStadium() {
	}

	public CombineAuthStadium(String welcome_text, ArrayList<Venue> venue_list) {
		super();
		this.welcome_text = welcome_text;
		this.venues = venue_list;
	}

	public String getWelcomeText() {
		return welcome_text;
	}

	/**
	 * @param welcomeText welcome text
	 */
	public void setWelcomeText(String welcomeText) {
		this.welcome_text = welcomeText;
	}

	public ArrayList<Venue> getVenues() {
		return venues;
	}

	/**
	 * @param venues venues
	 */
	public void setVenues(ArrayList<Venue> venues) {
		this.venues = venues;
	}

	@Override
	public int hashCode() {
		// With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961. The list's hash depends
		// on each Venue's own hashCode.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((venues == null) ? 0 : venues.hashCode());
		result = prime * result
				+ ((welcome_text == null) ? 0 : welcome_text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CombineAuthStadium other = (CombineAuthStadium) obj;
		// List equality is element by element in order, so it relies on Venue.equals.
		if (venues == null) {
			if (other.venues != null)
				return false;
		} else if (!venues.equals(other.venues))
			return false;
		if (welcome_text == null) {
			if (other.welcome_text != null)
				return false;
		} else if (!welcome_text.equals(other.welcome_text))
			return false;
		return true;
	}
}
