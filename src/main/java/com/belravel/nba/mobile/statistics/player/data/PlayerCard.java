/*
 * Holds a player's profile read from a PlayerCard node: names, team, number, position, birth and
 * physical details, bio texts, Twitter handle, rank and a shoots-or-catches stat. Every field
 * except the image is final and set once in the constructor. The image bitmap is transient, so it
 * is left out of serialization and has to be set separately after construction or deserialization.
 */
package com.belravel.nba.mobile.statistics.player.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.statistics.team.NamedValueStat;

import java.io.Serializable;

public class PlayerCard implements Serializable {
	/**
	 * A fixed serial id lets a serialized card be read back only by a class declaring the same id.
	 */
	private static final long serialVersionUID = -5053735297468721686L;

	/**
	 * Element names of the node's children; a few other child names are written inline in the
	 * constructor.
	 */
	private static final String NODE_HTML_BIO = "HtmlBio";
	private static final String NODE_BASE_URL = "BaseUrl";
	private static final String NODE_LONG_BIO = "LongBio";
	private static final String NODE_PLAYER_RANK = "PlayerRanking";
	private static final String NODE_BIO = "ShortBio";
	private static final String NODE_NAME = "Name";
	private static final String NODE_IMAGE_URL = "ImageUrl";
	private static final String NODE_TEAM = "Team";
	private static final String NODE_NUMBER = "Number";
	private static final String NODE_POS = "Position";
	private static final String NODE_BIRTH = "Birth";
	private static final String NODE_BIRTH_DATE = "BirthDate";
	private static final String NODE_COLLEGE = "College";
	private static final String NODE_HEIGHT = "Height";
	private static final String NODE_WEIGHT = "Weight";
	private static final String NODE_AGE = "Age";
	private static final String NODE_EXP = "Experience";
	private static final String NODE_ACQUIRED = "Acquired";
	private static final String NODE_NOTES = "Notes";
	private static final String NODE_TWITTER = "Twitter";

	public final String name;
	public final String shortName;
	public final String team;
	public final String image_url;
	/**
	 * Bitmap is not Serializable, so it is marked transient; after deserialization this field is
	 * null.
	 */
	public transient Bitmap image;
	public final String number;
	public final String position;
	public final String birth;
	public final String birthDate;
	public final String birthPlace;
	public final String college;
	public final String height;
	public final String weight;
	public final String age;
	public final String exp;
	public final String acquired;
	public final String notes;
	public final String bio;
	public final String long_bio;
	public final String draft;
	public final String hometown;
	public final String twitter;
	public final String playerRank;
	public final String htmlBio;
	public final String htmlBaseUrl;
	public final NamedValueStat shootsOrCatches;

	public PlayerCard(Node node) {
		name = node.getTextForChild(NODE_NAME);
		image_url = node.getTextForChild(NODE_IMAGE_URL);
		team = node.getTextForChild(NODE_TEAM);
		number = node.getTextForChild(NODE_NUMBER);
		position = node.getTextForChild(NODE_POS);
		birth = node.getTextForChild(NODE_BIRTH);
		birthDate = node.getTextForChild(NODE_BIRTH_DATE);
		birthPlace = node.getTextForChild("BirthPlace");
		college = node.getTextForChild(NODE_COLLEGE);
		height = node.getTextForChild(NODE_HEIGHT);
		weight = node.getTextForChild(NODE_WEIGHT);
		age = node.getTextForChild(NODE_AGE);
		exp = node.getTextForChild(NODE_EXP);
		acquired = node.getTextForChild(NODE_ACQUIRED);
		notes = node.getTextForChild(NODE_NOTES);
		bio = node.getTextForChild(NODE_BIO);
		long_bio = node.getTextForChild(NODE_LONG_BIO);
		shortName = node.getTextForChild("ShortName");
		// Two spellings of the hometown element are accepted, checking "Hometown" first; when both
		// are missing the field becomes an empty string.
		if (node.hasChildWithName("Hometown"))
			hometown = node.getTextForChild("Hometown");
		else if (node.hasChildWithName("HomeTown"))
			hometown = node.getTextForChild("HomeTown");
		else
			hometown = "";
		htmlBio = node.getTextForChild(NODE_HTML_BIO);
		htmlBaseUrl = node.getTextForChild(NODE_BASE_URL);
		draft = node.getTextForChild("Draft");
		twitter = node.getTextForChild(NODE_TWITTER);
		// An empty or missing rank falls back to "0", so playerRank never holds empty text from
		// this path.
		if (!TextUtils.isEmpty(node.getTextForChild(NODE_PLAYER_RANK))) {
			playerRank = node.getTextForChild(NODE_PLAYER_RANK);
		} else {
			playerRank = "0";
		}


		// The shoots-or-catches stat is built from the NamedValue child of the ShootsOrCatches
		// element.
		Node shootsOrCatchesNodes = node.getChildWithName("ShootsOrCatches");
		shootsOrCatches = new NamedValueStat(shootsOrCatchesNodes.getChildWithName("NamedValue"));
	}
}
