/*
 * Loads team stats once per cache and shares the resulting TeamData with registered listeners. A
 * listener that registers after the data has arrived gets it at once; otherwise registering starts
 * a load through DataSupportLoader, whose loadCallback parses the root node and notifies every
 * listener.
 */
package com.belravel.nba.mobile.statistics.team.data;

import android.app.Application;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class TeamDataCache 
{
	/**
	 * Stays null until the first successful loadCallback and is then reused for every later
	 * registration.
	 */
	TeamData teamData;
	ArrayList<TeamDataListener> listeners;
	Application application;
	DataSupportLoader loader;
	
	public interface TeamDataListener {
		public void onTeamDataReceived(TeamData teamData);
	}
	
	public TeamDataCache (Application application) 
	{	listeners = new ArrayList<TeamDataListener>();
		this.application = application;
	}
	
	public void clearListeners () 
	{	listeners.clear();	}
	
	public void registerForTeamDataCallback (TeamDataListener listener) 
	{
		// contains() stops a listener from being added twice, but the callback or load below still
		// runs on every call.
		if (!listeners.contains(listener))
			listeners.add(listener);
		
		if (teamData != null) 
		{	listener.onTeamDataReceived(teamData);	}
		else 
		{	loadTeamData();	}
	}

	private void loadTeamData () 
	{
		loader = new DataSupportLoader(1, application) {
			
			@Override
			protected boolean loadRequired() 
			{	return teamData == null;	}

			@Override
			protected int getLoadingPath() 
			{	return R.string.LOADING_PATH_TEAM_STATS;	}
		};
		loader.dispatchLoad(new DataSupportLoader.LoadFunctionWrapper() {
			
			@Override
			public void populateCallback() 
			{/* no ui */}
			
			@Override
			public void loadJSONCallback(String jsonString)
			{}

			@Override
			public void loadCallback(Node rootNode) 
			{
				// The data is stored before the loop runs, so a listener that registers again from
				// inside its callback is answered immediately from teamData.
				teamData = new TeamData(rootNode);

				for (int i = 0 ; i < listeners.size() ; i++) 
				{	listeners.get(i).onTeamDataReceived(teamData);	}
			}
		}, false);
	}
}
