/*
 * Lists the plays of one drive in a list-loading screen whose loading id is the drive id passed in
 * the intent. Each load parses the XML into PlaysData. populate turns every Play into a PlayRow
 * and gives the rows to a PlaysActivityListAdapter. Tapping a row that has a replay opens camera
 * selection for that replay. The referrer extra only decides which site section the analytics
 * extras report.
 */
package com.belravel.nba.mobile.gamestats.drive.play;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.live.cameras.CameraSelectionActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PlaysActivity extends ListLoadingActivity<PlayRow> implements AdapterView.OnItemClickListener {

    public static final String EXTRA_DRIVE_ID			= "plays activity extra drive id";
    public static final String EXTRA_STATS              = "plays activity extra stats";
    public static final String EXTRA_AUTOREFRESH_ENABLED = "plays activity extra autorefresh enabled";
    public static final String EXTRA_REFERRER = "plays activity extra referrer";

    private PlaysData data;
    private String driveId;
    private String referrer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Read in the intent extras
        Intent intent = this.getIntent();
        // Both extras are read before super.onCreate, so driveId and referrer already hold a
        // value, possibly empty, if the base class asks for the loading id or the analytics
        // strings during its own onCreate.
        if (intent.hasExtra(EXTRA_DRIVE_ID)) {
            driveId = intent.getStringExtra(EXTRA_DRIVE_ID);
        }
        else {
            driveId = "";
        }
        if (intent.hasExtra(EXTRA_REFERRER)) {
            referrer = intent.getStringExtra(EXTRA_REFERRER);
        }
        else {
            referrer = "";
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected ArrayListAdapter<PlayRow> getAdapter() {
        return new PlaysActivityListAdapter(this);
    }

    @Override
    protected int getLoadingPath() {
        // NCAA apps load the drive-info path; all other apps load the plays path.
        if (Config.isNCAAApp()) {
            return R.string.LOADING_PATH_GAMESTATS_DRIVE_INFO;
        }
        return R.string.LOADING_PATH_GAMESTATS_PLAYS;
    }

    @Override
    protected String getLoadingId() {
        return driveId;
    }
    
    @Override
    protected void loadWithNode(Node xml) {
        data = new PlaysData(xml);
    }

    @Override
    protected boolean loadRequired() {
        // Returns true on every call, so each load fetches fresh data instead of reusing what was
        // parsed before.
        return true;
    }

    @Override
    protected void populate() {
    	ArrayList<PlayRow> rows = new ArrayList<PlayRow>();
    	
    	// Convert the plays into rows
    	for (Play play : data) {
    		rows.add(new PlayRow(play));
    	}
    	
    	// The adapter's items are replaced and the list views invalidated so that visible rows
    	// redraw with the new data.
    	listAdapter.setItems(rows);
    	this.list.invalidateViews();
    }
    
    @Override
    protected void populateTitlebar() {
        setTitle("Drive Summary");
        super.populateTitlebar();
    }

	@Override
	protected boolean usesRefreshButton() {
		return true;
	}
        
       /**
        * Drive totals shown by a StatBox row; all four values are kept as text.
        */
       public static class Stats implements Serializable {
		private static final long serialVersionUID = 1852356031151571379L;
		public String yards;
        public String firsts;
        public String plays;
        public String time;
        
        /**
         * Arguments come in the order yards, plays, time, firsts, which differs from the field
         * order, so callers must pass them positionally in that sequence.
         */
        public Stats (String yards, String plays, String time, String firsts) {
            this.yards = yards;
            this.firsts = firsts;
            this.plays = plays;
            this.time = time;
        }
    }

    @Override
	public String getAnalyticsMinorString() {
		return driveId;
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_gs_play;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PlayRow p = (PlayRow)parent.getItemAtPosition(position);
		// Rows without a replay do nothing when tapped.
		if (p.play.has_replay) {
			Intent i = new Intent(this, CameraSelectionActivity.class);
			i.putExtra("Camera seelction extra replay id", p.play.replay_id);
			i.putExtra("Camera seelction extra replay title", p.play.description);
			super.startActivity(i);
		}
	}

	@Override
	public boolean shouldAutoupdate() {
		return true;
	}
	
	
	@Override
	public HashMap<String, Object> getAdobeExtraVars() {
		String driveAnalyticsMajor = getResources().getString(R.string.analytics_res_major_gs_drive);
		HashMap<String, Object> extras = new HashMap<String, Object>();

		// A referrer equal to the drive analytics major string reports schedule; any other value,
		// including the empty default, reports highlights.
		if (referrer.equals(driveAnalyticsMajor))
		{
			extras.put("site_section","schedule");
		}
		else
		{
			extras.put("site_section","highlights");
		}
		return extras;
	}
	
}
