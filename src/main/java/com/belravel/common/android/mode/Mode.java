/*
 * Immutable description of one mode, built directly or from a Mode element of the XML modes feed;
 * it only exposes its values, and toString labels it for logs.
 */
package com.belravel.common.android.mode;

import com.belravel.common.android.xml.Node;

/**
 * One mode (venue) of the app: its own app server and cards server, and its titlebar logo.
 */
public class Mode {

	private final String id;
	private final String name;
	private final String appserverBaseUrl;
	private final String cardsBaseUrl;
	private final String titlebarLogoUrl;
	private final boolean isDefault;
	private final boolean enabled;

	public Mode(String id, String name, String appserverBaseUrl, String cardsBaseUrl, String titlebarLogoUrl, boolean isDefault, boolean enabled) {
		this.id = id;
		this.name = name;
		this.appserverBaseUrl = appserverBaseUrl;
		this.cardsBaseUrl = cardsBaseUrl;
		this.titlebarLogoUrl = titlebarLogoUrl;
		this.isDefault = isDefault;
		this.enabled = enabled;
	}

	/** From a Mode element of the app modes feed. */
	public Mode(Node node) {
		// Id and Name come from attributes and the URLs from child element text. A missing Enabled
		// attribute counts as enabled, so only an explicit value can disable a mode.
		this(node.getAttributeWithName("Id"),
				node.getAttributeWithName("Name"),
				node.getTextForChild("AppserverBaseUrl"),
				node.getTextForChild("CardsBaseUrl"),
				node.getTextForChild("TitlebarLogoUrl"),
				node.getBooleanAttributeWithName("Default"),
				!node.hasAttributeWithName("Enabled") || node.getBooleanAttributeWithName("Enabled"));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAppserverBaseUrl() {
		return appserverBaseUrl;
	}

	public String getCardsBaseUrl() {
		return cardsBaseUrl;
	}

	public String getTitlebarLogoUrl() {
		return titlebarLogoUrl;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		// An id of "home" and name "Arena" give "home (Arena)"; a null part prints as "null".
		return id + " (" + name + ")";
	}
}
