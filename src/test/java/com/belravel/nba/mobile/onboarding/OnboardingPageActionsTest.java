package com.belravel.nba.mobile.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.OnboardingPageAction;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.settings.application.CustomSettingsManager;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SettingsResolver;
import com.belravel.nba.mobile.wallpapers.WallpaperActivity;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belravel.common.android.onboarding.Action0;

/**
 * The actions of the onboarding pages, as the onboarding screen takes them from the app's factory:
 * a location page without the permission leaves the request to the screen, a beacon page with it
 * turns the LOCATION setting on, a push page opts the device in, an open-URL page opens its link;
 * every page moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingPageActionsTest
{
    /**
     * An array so that the anonymous Action0 can set it. It is reset before every call.
     */
    private final boolean[] advanced = new boolean[1];

    private boolean run(String action, Activity host)
    {
        // Pages that take no link get an empty URL.
        return run(action, "", host);
    }

    private boolean run(String action, String url, Activity host)
    {
        Node item = new Node("Item");
        item.addChild(new Node("Action", action));
        item.addChild(new Node("URL", url));
        item.addChild(new Node("Description", ""));
        OnboardingPageAction pageAction = new DefaultOnboardingPageActionFactory().create(OnboardingPage.create(item, 0), host);
        advanced[0] = false;
        pageAction.call(new Action0() { public void call() { advanced[0] = true; } });
        // Checked straight after call(), so every action must invoke its continuation before
        // call() returns.
        assertTrue(advanced[0]);
        // True only for a location requestor that actually asked for the permission.
        return pageAction instanceof LocationPermissionRequestor && ((LocationPermissionRequestor) pageAction).locationPermissionRequested();
    }

    @Test
    public void pageActions()
    {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        // the settings screen holds the LOCATION setting that the pages switch
        Activity host = Robolectric.buildActivity(com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity.class,
                new SettingsResolver().resolve(new YCUrl("yc://feature/SETTINGS"), RuntimeEnvironment.getApplication())).setup().get();

        // Runs before fine location is granted, so the page asks and leaves LOCATION off.
        assertTrue(run("LOCATION", host));
        assertFalse(CustomSettingsManager.isEnabled(CustomSettingsManager.LOCATION));

        // Granted before BEACON, so that page switches LOCATION on instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(run("BEACON", host));
        assertTrue(CustomSettingsManager.isEnabled(CustomSettingsManager.LOCATION));

        // HAS_OPTED_IN is static state that is checked after the PUSH page.
        BetterC2DMManager.init(RuntimeEnvironment.getApplication());
        assertFalse(run("PUSH", host));
        assertTrue(BetterC2DMManager.HAS_OPTED_IN);

        // an open-URL page opens its link through the app's router
        while (shadowOf(host).getNextStartedActivity() != null) { }
        assertFalse(run("OPEN_URL", "yc://feature/WALLPAPERS", host));
        // The queue was drained just before, so the next started activity is the one this page
        // opened.
        assertEquals(WallpaperActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // This page only moves on.
        assertFalse(run("DISPLAY_ONLY", host));
    }
}
