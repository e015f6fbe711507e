package com.belravel.common.android.ads;

import java.util.HashMap;

/**
 * When video pre-roll ads play: every default_interval plays (or the channel's own interval),
 * after initialGracePeriod plays when the counter is kept across launches.
 */
public class PrerollConfig {
	public String ad_unit_id;
	public String size;
	public int default_interval;
	/**
	 * A channel missing from this map uses default_interval.
	 */
	public HashMap<String, Integer> channel_interval;
	public int initialGracePeriod;
	public boolean persistCounter;
}
