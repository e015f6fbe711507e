package com.belravel.nba.mobile.util.urlresolver.resolvers;

/**
 * Handles SCHEDULE links as SCHEDULE_LIST ones: the team's schedule list.
 */
public class ScheduleResolver extends ScheduleListResolver {

    /**
     * Only the feature name differs; resolve is inherited unchanged.
     */
    @Override
    public String[] getFeatures() {
        return new String[] {"SCHEDULE"};
    }
}
