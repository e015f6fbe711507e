/*
 * Parses a game-flow XML node into an ordered list of Points, along with the score header,
 * Sections and ScaleLines, and answers lookups by x position. The constructor reads the header
 * attributes and builds each Section and ScaleLine. It then walks the Point children in order,
 * appending each one to the list, copying its x into x_vals at the same index and keying it by id
 * in point_map. The first and last points get team logo URLs and FIRST/LAST types. getClosestPoint
 * expects x_vals and the list to share indexes and the x values to ascend.
 */
package com.belravel.nba.mobile.gamestats.gameflow.data;

import android.text.TextUtils;
import android.util.Log;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.util.LogoFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class GameFlowData extends ArrayList<Point>
{
	private static final long serialVersionUID = -6617594917882366140L;
	
	public String title;
	public String away_team;
	public String away_score;
	public String home_team;
	public String home_score;
    public String awayFullName;
    public String homeFullName;
	public String awayTriCode;
	public String homeTriCode;
	public String awayRecord;
	public String homeRecord;
	public String unavailable;
	public BoxScoreData.BoxState box_state;
	public boolean client_is_home;
	public ArrayList<Section> sections;
	public ArrayList<ScaleLine> scaleLines;
	public HashMap<Integer, Point> point_map;

	/**
	 * Holds each point's x at the same index as that point in the list, so getClosestPoint can
	 * scan doubles and return super.get at the matching index.
	 */
	private double[] x_vals;
	
	public GameFlowData(Node xml) {
		// The initial capacity is the number of Point children, the same count used to size
		// x_vals.
		super(xml.getChildWithName("Points").countChildrenWithName("Point"));

		Node node;
		Node points;
		Node scale_array;
		Node section_array;

		node = xml;
		Node away_node = node.getChildWithName("AwayScore");
		Node home_node = node.getChildWithName("HomeScore");
		section_array = node.getChildWithName("Sections");
		scale_array = node.getChildWithName("ScaleLines");
		points = node.getChildWithName("Points");
		title = node.getTextForChild("Title");
		away_team = away_node.getAttributeWithName("Name");
		away_score = away_node.getAttributeWithName("Value");
		home_team = home_node.getAttributeWithName("Name");
		home_score = home_node.getAttributeWithName("Value");
	    awayFullName = away_node.getAttributeWithName("FullName");
		homeFullName = home_node.getAttributeWithName("FullName");
		awayTriCode = away_node.getAttributeWithName("TriCode");
		homeTriCode = home_node.getAttributeWithName("TriCode");
		awayRecord = away_node.getAttributeWithName("Record");
		homeRecord = home_node.getAttributeWithName("Record");
		unavailable = node.getTextForChild("Unavailable");
		String homeTriCode = home_node.getAttributeWithName("TriCode");

		box_state = BoxScoreData.BoxState.fromString(node.getTextForChild("State"));

		String c_team = node.getTextForChild("ClientTeam");
		// Upper-casing first means both "h" and "H" mark the client team as home.
		client_is_home = c_team.toUpperCase().equals("H");

		sections = new ArrayList<>();
		scaleLines = new ArrayList<>();
		point_map = new HashMap<>();
		
		x_vals = new double[xml.getChildWithName("Points").countChildrenWithName("Point")];
		
		for (Node aSectionArray : section_array.getChildrenWithName("Section")) {
			sections.add(new Section(aSectionArray));
		}
		
		for (Node aScaleArray : scale_array.getChildrenWithName("ScaleLine")) {
			scaleLines.add(new ScaleLine(aScaleArray));
		}

		String homeUrl = LogoFactory.logoUrl(homeTriCode, LogoFactory.BackgroundType.LIGHT);
		String awayUrl = LogoFactory.logoUrl(awayTriCode, LogoFactory.BackgroundType.LIGHT);

		int i = 0;
		Point point = null;
		for (Node aPointData : points.getChildrenWithName("Point")) {
			point = new Point(aPointData);
			super.add(point);
			
			x_vals[i] = point.x;
			point_map.put(point.id, point);
			
			//first point.
			if (i == 0) {
				// The first point's image is always replaced by its team's logo, even if the XML
				// gave one.
				point.type = Point.Type.FIRST;
				point.imageUrl = point.is_home ? homeUrl : awayUrl;
			}
			
			// fall back to the team logo when the point has no image
			if (TextUtils.isEmpty(point.imageUrl))
				point.imageUrl = point.is_home ? homeUrl : awayUrl;
			
			// i tracks the list index, so x_vals[i] lines up with super.get(i).
			i++;
		}
		
		//last point
		if (point != null) {
			// After the loop, point is the last one parsed, and its image is forced to the team
			// logo. With a single point, LAST overwrites the FIRST type.
			point.imageUrl = point.is_home ? homeUrl : awayUrl;
			point.type = Point.Type.LAST;
		}
	}
	
	/**
	 * Returns null when the list is empty.
	 */
	public Point getLatestPoint() {
		Point point = null;
		if (!isEmpty())
			point = super.get(super.size() - 1);
		return point;
	}

	public boolean isLatestPoint(Point point) {
		Point latest_point = getLatestPoint();
		// Matches on the x, a and h values rather than on the reference, so an equal copy of the
		// last point also counts.
		return latest_point.x == point.x && latest_point.a == point.a && latest_point.h == point.h;
	}
	
	public Point getClosestPoint(float x) {
		Point closestPoint = null;
		Log.d("GameFlowData", "X: " + x);
		// Any x at or below zero returns the first point without scanning.
		if (x <= 0) {
			Log.d("GameFlowData", "returned 0");
			return super.get(0);
		}
		
		// The scan starts at 1 so each step has a previous x. The first x_vals[i] at or above x
		// brackets x between i-1 and i.
		for(int i = 1; i < x_vals.length; i++) {
			double point_x = x_vals[i];
			double prev_x = x_vals[i-1];
			
			if (x <= x_vals[i]) {
				if (x == point_x)
				{
					Log.d("GameFlowData", "returned " + i);
					return super.get(i);
				}
				/* not exactly equal.....see which is closer */
				else
				{
					// Ties go to i. For example, with prev_x 10 and point_x 20, x 14 gives 6 > 4
					// and returns i-1, while x 15 gives 5 > 5, which is false, so it returns i.
					if ( (point_x-x) > (x-prev_x) ) 
					{
						Log.d("GameFlowData", "returned " + (i-1));
						return super.get(i-1);
					}
					else
					{
						Log.d("GameFlowData", "returned " + i);
						return super.get(i);
					}
				}
			}
		}
		Log.d("GameFlowData", "returned last");
		// When x lies beyond every x value, the last point is returned, or null if the list is
		// empty.
		if (super.size() > 0) closestPoint = super.get(super.size()-1);
		
		return closestPoint;
	}
}
