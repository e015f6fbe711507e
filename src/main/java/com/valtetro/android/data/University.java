/*
 * Holds a campus's icon URL, id and name, which Jackson fills from the JSON keys image_url, id and
 * name, and turns a list of venues into such entries.
 */
package com.valtetro.android.data;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class University {

	@JsonProperty("image_url")
	private String iconUrl;
	@JsonProperty("id")
	private long id;
	@JsonProperty("name")
        private String name;
	
	
        public University(String image, long id, String name) {
		this.iconUrl = image;
        	this.id = id;
                this.name = name;
        }
        
        /**
         * Jackson needs this no-arg constructor to create the object before setting its fields.
         */
        public University() {
        	
        }
	
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns a new list, in input order, with one entry per venue whose type equals
	 * Venue.CAMPUS_TYPE; an empty input gives an empty list.
	 */
	static public List<University> universitiesFromVenuesList(List<Venue> venues) {
		
		List<University> universities = new ArrayList<University>();
		
		for (Venue venue : venues) {
			// only venues of type 4 become universities
			if (Venue.CAMPUS_TYPE == venue.getType()) {
                universities.add(
                	new University(
                		TextUtils.isEmpty(venue.getCampusIconUrl()) ? venue.getImageUrl() : venue.getCampusIconUrl(),
                		venue.getId(),
                		venue.getName()
                ));
			}
		}
		
		return universities;
	}
}
