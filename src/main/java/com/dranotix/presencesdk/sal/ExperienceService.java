package com.dranotix.presencesdk.sal;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.api.ExpApiClient;
import com.zenritor.android.exception.ExperienceException;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.model.api.EventInfoResponse;
import com.zenritor.android.requests.WebViewRequest;
import com.dranotix.presencesdk.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Service for communicating with the Experience SAL.
 */

public class ExperienceService {

	private static final String TAG = ExperienceService.class.getSimpleName();

	private ExperienceSDK experienceSDK;
	private UserInfo userInfo;
	private ExperienceServiceListener listener;

	private ExperienceService() {}

	/**
	 * The user info is built once here and sent with every getEventInfos query from this instance.
	 */
	public ExperienceService(ExperienceSDK experienceSDK, String email, String userAccountId) {
		this.experienceSDK = experienceSDK;

		userInfo = new UserInfo();
		userInfo.setEmail(email);
		userInfo.setUserAccountId(userAccountId);
	}

	/**
	 * Set custom listener for communicating with the UI component.
	 *
	 * @param listener Listener interface for communicating with the UI component.
	 */
	public void setListener(ExperienceServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends a query to the Experience back end for any Experience information
	 * related to the passed in events.
	 *
	 * @param eventIds List of identifiers for events as defined with the Experience team.
	 * @param tmSystem Ticketing system for tickets associated with event.
	 */
	public void getEventInfos(@NonNull final List<String> eventIds, @NonNull final TicketSystem tmSystem) {
		// Experience query must take place in a background thread
		Thread experienceQueryThread = new Thread() {
			@Override
			public void run() {
				try {
					// The client is looked up on the worker thread for each query. A null client
					// is reported through the listener instead of being thrown.
					ExpApiClient expApiClient = ExperienceSDK.getExpApiClient();
					if(expApiClient == null) {
						Log.e(TAG, "Experience API client is not configured");
						if(listener != null) {
							listener.onExperienceError("Experience API client is not configured");
						}
						return;
					}
					List<EventInfoResponse> eventInfos = expApiClient.getEventInfos(
							eventIds, tmSystem, userInfo);
					// Listener callbacks run on this background thread, not the UI thread. With no
					// listener set, results and errors are silently dropped.
					if(listener != null) {
						listener.onEventInfosResult(eventInfos);
					}
				} catch (ExperienceException ee) {
					if (listener != null) {
						listener.onExperienceError(ee.getMessage());
					}
				}
			}
		};
		experienceQueryThread.start();
	}

	/**
	 * Should be checked prior to attempting to launching Experience.
	 *
	 * @param start Date when event goes live / "accepts guests".
	 * @param end Date when event goes offline / "rejects guests".
	 * @return True if current time falls between start and end.  False otherwise.
	 */
	public static boolean isEligible(@NonNull Date start, @NonNull Date end) {
		boolean result = false;

		// NonNull is not enforced at runtime, so a null date makes the result false rather than
		// throwing.
		if(start != null && end != null) {
			Calendar calendar = Calendar.getInstance(Locale.US);
			Date now = calendar.getTime();
			// Both bounds are exclusive, so a current time exactly equal to start or end is not
			// eligible. The locale affects only the calendar, not the instant compared.
			if (now.after(start) && now.before(end)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Launches the Experience activity.
	 *
	 * @param activityContext Activity Context.
	 * @param expSDK Instance of the Experience SDK.
	 * @param userInfo User information.
	 * @param expRequest Request containing everything Experience needs to launch correctly.
	 */
	public void launchExperienceActivity(@NonNull final Activity activityContext, @NonNull final ExperienceSDK expSDK, final UserInfo userInfo, @NonNull final WebViewRequest expRequest) {
		// This uses the userInfo passed in, not the one built in the constructor.
		expSDK.launchExperienceActivity(activityContext, userInfo, expRequest);
	}

	/**
	 * Log out of the experience SDK.
	 */
	public static void logout(){
		ExperienceSDK.logout();
	}

	/**
	 * Interface used for communicating information from the service to the listener/UI component.
	 */
	public interface ExperienceServiceListener {
		void onEventInfosResult(List<EventInfoResponse> eventInfoResponses);
		void onExperienceError(String message);
	}
}
