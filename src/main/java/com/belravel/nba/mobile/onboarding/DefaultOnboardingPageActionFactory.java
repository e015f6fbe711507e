package com.belravel.nba.mobile.onboarding;

import android.app.Activity;

import com.belravel.common.android.onboarding.Action0;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.OnboardingPageAction;
import com.belravel.common.android.onboarding.OnboardingPageActionFactory;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;

/**
 * The app's action for each kind of onboarding page: location, beacon and Gimbal pages ask for
 * location, a push page opts the device in to notifications, an open-URL page opens its ycUrl;
 * other pages just move on.
 */
public class DefaultOnboardingPageActionFactory implements OnboardingPageActionFactory
{
    @Override
    public OnboardingPageAction create(final OnboardingPage page, Activity activity)
    {
        // A null page, or a page without an action, just moves on.
        OnboardingPage.PageActionType type = page == null ? null : page.action;
        if (type == null)
            return new ContinueAction();
        switch (type)
        {
            case LOCATION:
                return new LocationOnboardingPageAction(activity);
            case BEACON:
                return new BeaconOnboardingPageAction(activity);
            case GIMBAL:
                return new GimbalOnboardingPageAction(activity);
            case OPEN_URL:
                return new OpenUrlAction(activity, page);
            case PUSH:
                return new OnboardingPageAction() {
                    @Override
                    public void call(Action0 callback) {
                        // The callback runs right away, without waiting for the opt-in to finish.
                        BetterC2DMManager.optIn(true, null);
                        callback.call();
                    }
                };
            default:
                // Any action type without a case above just moves on.
                return new ContinueAction();
        }
    }

    /**
     * Moves on at once with no other effect.
     */
    private static class ContinueAction implements OnboardingPageAction
    {
        @Override
        public void call(Action0 callback)
        {
            callback.call();
        }
    }
}
