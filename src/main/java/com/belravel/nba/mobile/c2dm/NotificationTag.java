package com.belravel.nba.mobile.c2dm;

import com.belravel.common.android.xml.Node;

/**
 * One push category that the user can turn on or off; its id is the tag sent to the push server,
 * and its on/off state is saved under pref_string.
 */
public class NotificationTag {
	public String tag_id;
	public String pref_string;
	public String description;
	public String exclusive_id;
	/**
	 * The config constructor never sets enabled or isTest, so both start false.
	 */
	public boolean enabled;
	public boolean enabled_by_default;
	public boolean hidden;
	public boolean isTest;

	/**
	 * Creates an empty tag for callers that fill in the fields themselves.
	 */
	public NotificationTag() {
	}

	/**
	 * Reads a Tag node of the notifications config, e.g.
	 * {@code <Tag Id="GAME_START" Pref="Pref Game Start" Description="Game start" EnabledByDefault="true" Hidden="false" ExclusiveId=""/>}.
	 * Without a Pref attribute, the tag's preference is named after its id.
	 */
	public NotificationTag(Node node) {
		tag_id = node.getAttributeWithName("Id");
		// For example, Id GAME_START with no Pref gives the preference name "Pref GAME_START".
		pref_string = node.hasAttributeWithName("Pref") ? node.getAttributeWithName("Pref") : "Pref " + tag_id;
		description = node.getAttributeWithName("Description");
		// A missing ExclusiveId becomes "", never null.
		exclusive_id = node.hasAttributeWithName("ExclusiveId") ? node.getAttributeWithName("ExclusiveId") : "";
		enabled_by_default = node.getBooleanAttributeWithName("EnabledByDefault");
		hidden = node.getBooleanAttributeWithName("Hidden");
	}
}
