package com.belravel.common.android.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The ad server's JSON answer for one screen (major/minor), read with Gson.
 */
public class AdsData {

	/** Lifetime of this data in milliseconds, as text. */
	public String expiration;
	public Ad sponsor;
	/**
	 * Gson keeps this empty default when the key is absent, but an explicit JSON null still sets
	 * null.
	 */
	public Ad[] ads = new Ad[0];
	public InlineAds inline_ads;
	public InlineAds slideshowAds;
	public InlineAds galleryTileAds;
	public GameWatermark gameWatermarks;
	public Map<String, GameSponsor> gameSponsors;
	public FullPageAds fullPageAds;
	public Config config;
	public int bannerIndex;
	public int fullPageIndex;

	public static class Ad {
		/**
		 * These empty defaults hold only when the key is absent from the JSON.
		 */
		public String id = "";
		public String title = "";
		public String type = "";
		public String image_url = "";
		public String clickthrough_url = "";
		public String web_ad_url = "";
		public String doubleclick_id;
		public String analytics_name;
		public String html;
		public String full_page_type;
		public String configuration;
		public String sponsor_bar_position;
		public String[] images = new String[0];
		public int start_row;
		public int height;
		public boolean persistent;

		/** An ad with neither an image, a web view nor a DoubleClick unit shows nothing. */
		public boolean isBlank() {
			// Non-empty html also counts as something to show.
			return isEmpty(image_url) && isEmpty(web_ad_url) && isEmpty(doubleclick_id) && isEmpty(html);
		}

		public boolean hasNetworkHeight() {
			// A zero or negative height means the network gave no height.
			return height > 0;
		}

		public boolean isSponsorBarOnTop() {
			// Only "top", in any case, puts the bar on top; null or any other value does not.
			return "top".equalsIgnoreCase(sponsor_bar_position);
		}

		private static boolean isEmpty(String s) {
			return s == null || s.length() == 0;
		}
	}

	/** Ads placed in a list: the first at starting_index, then one every frequency rows. */
	public static class InlineAds {
		public Ad[] ads = new Ad[0];
		/**
		 * For example, starting_index 2 and frequency 5 put ads at rows 2, 7, 12 and so on.
		 */
		public int frequency;
		public int starting_index;

		public boolean isEmpty() {
			// This is also true when the JSON set ads to null.
			return ads == null || ads.length == 0;
		}
	}

	public static class GameSponsor extends Ad {
	}

	public static class GameWatermark {
		public Ad[] ads = new Ad[0];
	}

	public static class FullPageAds extends ArrayList<Ad> {
		/** Least time between two full-page ads, in milliseconds. */
		public long interval;
	}

	public static class Config {
		public PrerollConfig preroll;
		public Dfp dfp;
	}

	/** DoubleClick settings: the custom targeting sent with each DoubleClick ad request. */
	public static class Dfp {
		public HashMap<String, String> custom_parameters;
	}
}
