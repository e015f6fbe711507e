/*
 * A thread that runs one location check: run builds the a, b and error parameters, makes a
 * blocking GET, parses a successful body into a Node and passes the result to the callback. Once
 * close is called, no callback follows.
 */
package com.belravel.common.android.location;

import android.location.Location;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Sends a location to the server's location check URL (as a = lat - lon, b = lat + lon and the
 * error in metres) and hands the answer to the callback. A closed thread calls back no more.
 */
public class CheckLocationThread extends Thread {

	/**
	 * Stands in for the HTTP status when there is no location; that report carries an empty Node,
	 * zero coordinates and Integer.MAX_VALUE accuracy.
	 */
	public static final int RESPONSE_CODE_NULL_LOCATION = -100;

	protected String url;
	protected Location location;
	protected GeoFencedVenueActivity.CheckLocationCallback callback;
	/**
	 * volatile because close is called from another thread while run reads the flag.
	 */
	private volatile boolean closed = false;

	public CheckLocationThread(String url, Location location, GeoFencedVenueActivity.CheckLocationCallback callback) {
		this.url = url;
		this.location = location;
		this.callback = callback;
	}

	public void close() {
		closed = true;
	}

	@Override
	public void run() {
		if (location == null) {
			if (!closed) callback.onCheckLocationComplete(RESPONSE_CODE_NULL_LOCATION, new Node(), 0, 0, Integer.MAX_VALUE, Calendar.getInstance());
			return;
		}
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// A fixed '.' separator keeps the numbers locale-independent; latitude 40.75 and longitude
		// -73.99 give a = 114.74 and b = -33.24.
		symbols.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("#.#####", symbols);
		HashMap<String, String> params = new HashMap<String, String>(3);
		params.put("a", df.format(location.getLatitude() - location.getLongitude()));
		params.put("b", df.format(location.getLatitude() + location.getLongitude()));
		params.put("error", new DecimalFormat("#", symbols).format(location.getAccuracy()));

		Connection c = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, params, true, true, false);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(location.getTime());
		// A failed response passes a null node, but the status code still reaches the callback.
		Node node = c.successfulResponse() ? NodeFactory.nodeFromBytes(c.data) : null;
		if (!closed) callback.onCheckLocationComplete(c.code, node, location.getLatitude(), location.getLongitude(), location.getAccuracy(), time);
	}
}
