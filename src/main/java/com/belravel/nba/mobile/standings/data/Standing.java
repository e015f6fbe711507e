/*
 * Builds one team's standings row from a node: the inherited StatsGroups constructor handles the
 * node first, then team name, tricode, clinch marker, divider flag, default-team flag and the two
 * ranks are read from its attributes.
 */
package com.belravel.nba.mobile.standings.data;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

public class Standing extends StatsGroups{

	private static final long serialVersionUID = 8253238418579753000L;

	private static final String ATTR_DIV_RANK = "DivRank";
	private static final String ATTR_CONF_RANK = "ConfRank";
	private static final String ATTR_CLINCH = "Clinch";
	private static final String ATTR_TEAM = "Team";
	private static final String ATTR_TRICODE = "TriCode";
	private static final String ATTR_DEFAULT = "DefaultTeam";
	
	public String team;
	public String clinch;
	public String triCode;
	public boolean hasDivider;
	
	public boolean is_client_team;
	
	public int conf_rank;
	public int div_rank;

	public Standing(final Node node) {
		super(node);

		// handle attributes
		this.team = node.getAttributeWithName(ATTR_TEAM);
		this.clinch = node.getAttributeWithName(ATTR_CLINCH);
		this.triCode = node.getAttributeWithName(ATTR_TRICODE);
		this.hasDivider = node.getBooleanAttributeWithName("HasDivider");
		
		// ConfRank has no fallback, so a missing or non-numeric value throws NumberFormatException
		// out of the constructor, unlike DivRank below.
		this.conf_rank = Integer.parseInt(node.getAttributeWithName(ATTR_CONF_RANK));
		this.hasDivider = node.getBooleanAttributeWithName("HasDivider");
		
		try {
			this.div_rank = Integer.parseInt(node.getAttributeWithName(ATTR_DIV_RANK));
		}
		catch(NumberFormatException e)
		{
			DLog.v("NumberFormatException parsing DivRank");
			// missing or invalid DivRank falls back to 0
			this.div_rank = 0;
		}
		
		this.is_client_team = node.getBooleanAttributeWithName(ATTR_DEFAULT);

	}

}
