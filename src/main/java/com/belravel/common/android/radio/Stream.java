/*
 * Holds one stream's settings, built either from a parsed XML node or from a URL with defaults for
 * an always-on, enabled, unfenced stream. The node constructor maps single-letter codes to the
 * Type and FenceType enums and reads fence geometry only for fenced streams. Instances implement
 * Serializable with a fixed serialVersionUID.
 */
package com.belravel.common.android.radio;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class Stream implements Serializable
{
	public enum Type
	{
		ALWAYS, GAME, EVENT;
		/**
		 * Maps "A" to ALWAYS and "E" to EVENT, and every other code to GAME; input must be
		 * non-null, since equals is called on it.
		 */
		public static Type fromString(String input)
		{
			if (input.equals("A")) return ALWAYS;
			if (input.equals("E")) return EVENT;
			return GAME;
		}
	}
	public enum FenceType
	{
		SERVER, @Deprecated CLIENT ;
		/**
		 * Only "C" gives CLIENT; "S" and any unknown code give SERVER; input must be non-null.
		 */
		public static FenceType fromString(String input)
		{
			if (input.equals("S")) return SERVER;
			if (input.equals("C")) return CLIENT;
			return SERVER;
		}
	}
	
	/**
	 * Fixed, so serialized instances stay readable while the field layout remains compatible.
	 */
	private static final long serialVersionUID = 41924004376374563L;
	
	public String id;
	public String url;
	public Type type;
	public boolean is_playing;
	public boolean is_enabled;
	public boolean is_fenced;
	public FenceType fence_type;
	public boolean showInHomeButton;
	public double center_lat;
	public double center_long;
	public int radius;
	public String label;
	public String description;
	public boolean authorized;


	/**
	 * is_playing and authorized are not read from the node and stay false.
	 */
	public Stream(Node node)
	{
		this.id = node.getAttributeWithName("Id");
		this.type = Type.fromString(node.getAttributeWithName("Type"));

		this.is_enabled = node.getBooleanAttributeWithName("Enabled");
		this.is_fenced = node.getBooleanAttributeWithName("Fenced");
		this.fence_type = FenceType.fromString(node.getAttributeWithName("FenceType"));
		this.showInHomeButton = node.getBooleanAttributeWithName("ShowInHomeButton");
		
		// Without a Fence child, or when unfenced, the centre and radius stay 0; a malformed
		// number throws NumberFormatException out of the constructor.
		if (this.is_fenced && node.hasChildWithName("Fence"))
		{
			this.center_lat = Double.parseDouble(node.getChildWithName("Fence").getAttributeWithName("Lat"));
			this.center_long = Double.parseDouble(node.getChildWithName("Fence").getAttributeWithName("Long"));
			this.radius = Integer.parseInt(node.getChildWithName("Fence").getAttributeWithName("Radius"));
		}
		
		this.label = node.getTextForChild("Label");
		this.description = node.getTextForChild("Description");
		this.url = node.getTextForChild("Url");
	}

	/**
	 * fence_type is left null by this and the shorter constructors.
	 */
	public Stream(String url, String id, boolean authorized, boolean isPlaying)
	{
		this.id = id;
		this.authorized = authorized;
		this.is_playing = isPlaying;
		this.type = Type.ALWAYS;
		this.is_enabled = true;
		this.is_fenced = false;
		this.label="";
		this.description="";
		this.url = url;
	}
	public Stream(String url, String id)
	{
		this.id = id;
		this.type = Type.ALWAYS;
		this.is_enabled = true;
		this.is_fenced = false;
		this.label="";
		this.description="";
		this.url = url;
	}
	public Stream(String url)
	{
		// Without a caller-supplied id every such stream gets the same id "1".
		this.id = "1";
		this.type = Type.ALWAYS;
		this.is_enabled = true;
		this.is_fenced = false;
		this.label="";
		this.description="";
		this.url = url;
	}

	
}
