package com.belravel.common.android.application;

import android.widget.TextView;

/**
 * Choices that the concrete app makes for the framework's screens; the Application implements it.
 */
public interface AppCustomization {
	String getRadioErrorTitle();

	String getRadioErrorMessage();

	String getGamedayRadioErrorMessage();

	boolean showPlayerCardStats();

	boolean useEventHeadlineImageAsBackground();

	boolean useHiresPlayerImages();

	/**
	 * headlineType is passed through unchanged, and returning true hides that headline area.
	 */
	boolean hideHeadlineArea(int headlineType);

	boolean hideTurnerVideos();

	boolean includeScheduleDownloadOnCalendarActivity();

	boolean useStandingsDivider();

	/**
	 * The app may restyle a framework TextView here; doing nothing leaves it as it is.
	 */
	void overrideTextColor(TextView textView);
}
