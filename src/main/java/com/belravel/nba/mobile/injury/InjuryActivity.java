/*
 * Hosts one InjuryFragment for a team or game injury report, which is built from the report type
 * and id in the launching intent. The title bar shows an optional title extra, or "INJURIES" when
 * that extra is absent or empty.
 */
package com.belravel.nba.mobile.injury;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobileapp.R;

public class InjuryActivity extends YinzMenuActivity {

	private static final String EXTRA_PREFIX = "Injury Activity extra ";
	
	public static final String EXTRA_TITLE = EXTRA_PREFIX + "title";
	public static final String EXTRA_ID = EXTRA_PREFIX + "id";
	public static final String EXTRA_REPORT_TYPE = EXTRA_PREFIX + "report type";
	
	private String title;
	
	/**
	 * The intent carries only the type and id, not EXTRA_TITLE, so a caller wanting a custom title
	 * must add that extra itself.
	 */
	public static Intent createIntent(Context context, @InjuryReportType int type, String id){
		Intent intent = new Intent(context, InjuryActivity.class);
		intent.putExtra(EXTRA_REPORT_TYPE, type);
		intent.putExtra(EXTRA_ID, id);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title field is filled before super.onCreate is called, ahead of the base class's own
		// creation steps.
		if(getIntent().hasExtra(EXTRA_TITLE)){
			title = getIntent().getStringExtra(EXTRA_TITLE);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void populateViews()
	{
		setContentView(R.layout.injury_activity);
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the FragmentManager returns the existing fragment under
		// this tag, so its state is reused instead of a new one being built.
		InjuryFragment fragment = (InjuryFragment)fm.findFragmentByTag(InjuryFragment.TAG);
		if(fragment == null){
			Intent intent = getIntent();
			String id = intent.getStringExtra(EXTRA_ID);
			// the team report is the default
			int type = intent.getIntExtra(EXTRA_REPORT_TYPE, InjuryReportType.TEAM);
			fragment = InjuryFragment.createFragment(type,id, true);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.injury_frame,fragment,InjuryFragment.TAG);
		ft.commit();

	}
	
	@Override
	protected int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_injury;
	}
	
	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		// A null or empty title both fall back to the fixed "INJURIES" label.
		setTitle(TextUtils.isEmpty(title) ? "INJURIES" : title);
	}
	
}
