package com.belravel.common.android.ui.menu;

import com.belravel.common.android.xml.Node;

import java.util.HashMap;

/**
 * One entry of the navigation menu config: an Item (or Card) element whose Type attribute names
 * the kind of entry, whose children give its name, title, link (a yc:// or web URL) and images,
 * and whose FormFactors ("Mobile", "Tablet") and Platforms ("Android", ...) attributes, when
 * present, limit where it shows. The tag given by the menu is the entry's id and its position.
 */
public class NavigationMenuEntry {

	public enum EntryType {
		NORMAL, HOME, VENUE_HOME, RADIO, IMAGE, TEAM_LOGO, DIVIDER, BLANK, KEEPSAKE, DIGITALPASS, APP_DL_LAUNCH;

		/**
		 * Matches case-insensitively after trimming, so " venue_home " gives VENUE_HOME. Null or
		 * an unknown name gives NORMAL.
		 */
		public static EntryType fromString(String s) {
			if (s != null) {
				for (EntryType t : values()) {
					if (t.name().equalsIgnoreCase(s.trim())) return t;
				}
			}
			return NORMAL;
		}
	}

	public String id;
	public int position;
	public EntryType type = EntryType.NORMAL;
	public String name = "";
	public String title = "";
	public String url = "";
	public String icon_uri = "";
	public String image_uri = "";
	public String header_img_url = "";
	public boolean has_badge;
	public HashMap<String, String> data = new HashMap<String, String>();

	public String app_launch_app_name = "";
	public String app_launch_package_name = "";
	public String app_launch_message = "";
	public String app_launch_download_button_text = "";
	public String app_launch_cancel_button_text = "";
	public boolean app_launch_test;

	protected String form_factors = "";
	protected String platforms = "";

	public NavigationMenuEntry(Node e, String tag) {
		// The id and position come from the tag, not from the element.
		setTag(tag);
		type = EntryType.fromString(e.getAttributeWithName("Type"));
		name = e.getTextForChild("Name");
		// Without a Title child, the title falls back to the name.
		title = e.hasChildWithName("Title") ? e.getTextForChild("Title") : name;
		url = e.getTextForChild("Url");
		icon_uri = e.getTextForChild("Icon");
		image_uri = e.getTextForChild("Image");
		header_img_url = e.getTextForChild("HeaderImage");
		has_badge = e.getBooleanAttributeWithName("Badge");
		form_factors = e.getAttributeWithName("FormFactors");
		platforms = e.getAttributeWithName("Platforms");
		Node app = e.getChildWithName("AppLaunch");
		app_launch_app_name = app.getTextForChild("AppName");
		app_launch_package_name = app.getTextForChild("PackageName");
		app_launch_message = app.getTextForChild("Message");
		app_launch_download_button_text = app.getTextForChild("DownloadButton");
		app_launch_cancel_button_text = app.getTextForChild("CancelButton");
		app_launch_test = app.getBooleanAttributeWithName("Test");
	}

	/** The header (is_parent) or the entry of a menu card. */
	public NavigationMenuEntry(NavigationSideMenuCardsEntry card, String tag, boolean is_parent) {
		setTag(tag);
		if (is_parent) {
			type = EntryType.BLANK;
			name = card.header.title;
			title = card.header.title;
			image_uri = card.header.image_uri;
		} else {
			type = card.type;
			name = card.name;
			title = card.title;
			url = card.url;
			icon_uri = card.icon_uri;
			image_uri = card.image_uri;
			has_badge = card.has_badge;
		}
		// Header and entry both take the card's limits, so a header shows on the same devices as
		// its card.
		form_factors = card.form_factors;
		platforms = card.platforms;
	}

	public NavigationMenuEntry(String id, String tag, boolean is_parent) {
		setTag(tag);
		this.id = id;
		// Only a parent gets a type of its own (BLANK). Other entries stay NORMAL.
		if (is_parent) type = EntryType.BLANK;
	}

	/** A built-in entry of the given type (the menu's home button). */
	public NavigationMenuEntry(EntryType type, String id) {
		setTag(id);
		this.type = type;
	}

	/**
	 * The id is always the tag. A tag that is not a whole number, or is null, gives position -1:
	 * "7" gives 7, "home" gives -1.
	 */
	private void setTag(String tag) {
		id = tag;
		try {
			position = Integer.parseInt(tag);
		} catch (NumberFormatException ex) {
			position = -1;
		}
	}

	/** Whether the entry shows on this device: its form factor (tablet or phone) and Android. */
	public static boolean validateFormFactorAndPlatform(NavigationMenuEntry entry) {
		// An entry shows only when both its form factor and its platform allow it.
		boolean formFactor = com.belravel.common.android.util.config.BaseConfig.isTABLET ? entry.isTabletEntry() : entry.isMobileEntry();
		return formFactor && entry.isAndroidEntry();
	}

	/**
	 * An empty or missing FormFactors allows every device. Otherwise any case-insensitive
	 * substring counts, so "Mobile,Tablet" shows on both.
	 */
	public boolean isMobileEntry() {
		return form_factors == null || form_factors.length() == 0 || form_factors.toLowerCase().contains("mobile");
	}

	public boolean isTabletEntry() {
		return form_factors == null || form_factors.length() == 0 || form_factors.toLowerCase().contains("tablet");
	}

	public boolean isAndroidEntry() {
		// Same rule for Platforms: empty or missing means every platform.
		return platforms == null || platforms.length() == 0 || platforms.toLowerCase().contains("android");
	}
}
