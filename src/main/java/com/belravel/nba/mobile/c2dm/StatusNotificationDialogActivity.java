/*
 * Shows a push or geofence notification as a dialog with the app name as title, the message text,
 * a dismiss button and a launch button. onCreate reads the action, message, push id and geofence
 * flag from the extras and labels the launch button, then records a view event. onClick either
 * closes the dialog, or records analytics and then opens the action URL or the app's launch intent
 * before closing. from_geofence decides whether each event goes to the geofence or the push
 * analytics call.
 */
package com.belravel.nba.mobile.c2dm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

public class StatusNotificationDialogActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_ACTION = "notification dialog extra action";
	public static final String EXTRA_TITLE = "notification dialog extra title";
	public static final String EXTRA_MESSAGE = "notification dialog extra message";
	public static final String EXTRA_PUSH_ID = "notification dialog extra push id";
	public static final String EXTRA_FROM_GEOFENCE = "notification dialog extra from geofence";

	private TextView dismiss, launch;
	/**
	 * action stays "" only until onCreate overwrites it with the extra, which may be null; both
	 * null and empty count as having no action.
	 */
	private String action = "", push_id;
    private boolean from_geofence = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start session if it hasn't been already
		if (!com.belravel.common.android.analytics.AnalyticsManager.hasCurrentSession())
			com.belravel.common.android.analytics.AnalyticsManager.startSession(StatusNotificationDialogActivity.this);

		Intent in = getIntent();

		String push_app_name = getResources().getString(R.string.push_app_name);
		action = in.getStringExtra(EXTRA_ACTION);
		String message = in.getStringExtra(EXTRA_MESSAGE);
		push_id = in.getStringExtra(EXTRA_PUSH_ID);

        if(in.hasExtra(EXTRA_FROM_GEOFENCE))
            from_geofence = in.getBooleanExtra(EXTRA_FROM_GEOFENCE, false);

		String[] lines = BetterC2DMManager.NotificationUtils.getLines(message);

		setContentView(R.layout.status_notification_dialog_activity);

		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(push_app_name);

		TextView subtitle = (TextView) findViewById(R.id.dialog_subtitle);
		// With a single line the subtitle is hidden; with more lines, the first one becomes the
		// subtitle.
		if (lines.length == 1)
			subtitle.setVisibility(View.GONE);
		else
			subtitle.setText(lines[0]);

		TextView message_tv = (TextView) findViewById(R.id.dialog_message);
		message_tv.setText(BetterC2DMManager.NotificationUtils.getStringForMessage(lines, '\n'));

		dismiss = (TextView) findViewById(R.id.dialog_button_dismiss);
		dismiss.setOnClickListener(this);

		launch = (TextView) findViewById(R.id.dialog_button_launch);
		launch.setOnClickListener(this);
		// The launch button always shows; only its label depends on the action.
		launch.setVisibility(View.VISIBLE);

		// The action URL is resolved with DO_NOT_LAUNCH only to read a button label from the
		// returned intent. For example, a label "Watch" shows as "WATCH"; a missing label or
		// intent gives "OPEN", and no action gives "OPEN APP".
		if (action != null && action.length() != 0) {
			YCUrl actionUrl = new YCUrl(action);
			Intent url_in = YCUrlResolver.get().resolveUrl(actionUrl, this, URLResolver.LaunchType.DO_NOT_LAUNCH);

			if (url_in != null) {
				String label = url_in.getStringExtra("Extra default button link label");
				if (label != null)
					launch.setText(label.toUpperCase());
				else
					launch.setText("OPEN");
			} else {
				launch.setText("OPEN");
			}
		} else {
			launch.setText("OPEN APP");
		}

        //register appropriate display view
        if(from_geofence)
            com.belravel.common.android.analytics.AnalyticsManager.registerGeofenceNotificationViewEvent(null, null, push_id, Config.APP_ID);
        else
		    com.belravel.common.android.analytics.AnalyticsManager.registerPushViewEvent(null, null, push_id, Config.APP_ID);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched against the two stored views; taps on other views do nothing.
		if (v.equals(dismiss)) {
			finish();
		} else if (v.equals(launch)) {
            //register push/geofence notification opened app
            if(from_geofence)
                com.belravel.common.android.analytics.AnalyticsManager.registerGeofenceNotificationOpenedAppEvent(null, null, push_id, Config.APP_ID);
            else
                com.belravel.common.android.analytics.AnalyticsManager.registerPushOpenedAppEvent(null, null, push_id, Config.APP_ID);

			// The opened-app event is recorded on every launch tap, but the click event is
			// recorded only when there is an action to follow.
			if (action != null && action.length() != 0) {
                //register push/geofence notification click
                if(from_geofence)
                    com.belravel.common.android.analytics.AnalyticsManager.registerGeofenceNotificationClickEvent(null, null, push_id, Config.APP_ID);
                else
                    com.belravel.common.android.analytics.AnalyticsManager.registerPushClickEvent(null, null, push_id, Config.APP_ID);

				YCUrl actionUrl = new YCUrl(action);
				// Resolved this time without DO_NOT_LAUNCH, so the URL is acted on rather than
				// only inspected.
				YCUrlResolver.get().resolveUrl(actionUrl, this);
			} else {
				startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
			}
			// The dialog closes after either path hands off.
			finish();
		}
	}
}
