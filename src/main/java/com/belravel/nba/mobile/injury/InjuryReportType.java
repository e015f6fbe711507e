package com.belravel.nba.mobile.injury;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Which injury report a screen loads: 1 for one team's report, 2 for the report of one game.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({InjuryReportType.TEAM, InjuryReportType.GAME})
public @interface InjuryReportType {
	// With source retention only, these are plain unchecked ints at runtime.
	int TEAM = 1;
	int GAME = 2;
}
