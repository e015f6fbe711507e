package com.belravel.nba.mobile.gamestats.shottracker.data;

/**
 * One court region's shooting as shown: "made/attempted", the percentage text and its fraction.
 */
public class ShotRegion {

	public String line1;
	public String line2;
	public float percentage;

	/**
	 * The texts and fraction are stored as given; nothing here formats or checks them.
	 */
	public ShotRegion(String line1, String line2, float percentage) {
		this.line1 = line1;
		this.line2 = line2;
		this.percentage = percentage;
	}
}
