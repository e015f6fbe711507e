package com.belravel.nba.mobile.custom.msg;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data structure for each entry in the GTTG menu
 */
public class GttgEntry implements Serializable {

	private static final long serialVersionUID = -6812427616551192307L;

	/**
	 * This field is package-private, so only classes in this package, such as the parser and
	 * submenu, can set or read it.
	 */
	boolean isDisabledAccessFriendly;

	public String address, website, phone, latitude, longitude, title;

	/**
	 * Initialised empty so that callers can test isEmpty without a null check.
	 */
	public ArrayList<String> subwayLines = new ArrayList<String>();

}
