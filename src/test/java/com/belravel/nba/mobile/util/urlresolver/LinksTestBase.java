package com.belravel.nba.mobile.util.urlresolver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The link tests' setup: the running application with its Facebook SDK started, and links followed through its router. */
@RunWith(RobolectricTestRunner.class)
public abstract class LinksTestBase {

    /**
     * The application Robolectric runs; assigned again before every test.
     */
    protected Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
    }

    /** Follows a link as a screen of the app does; the first screen it starts (later starts are dropped). */
    protected Intent follow(String link) {
        // With PUSH_TOP the router starts the screen itself, so what it started is read back from
        // the application's shadow rather than from the returned value.
        BaseApplication.urlResolver.intentForUrl(link, app, URLResolver.LaunchType.PUSH_TOP);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Cleared so that a later follow in the same test sees only its own start.
        shadowOf(app).clearNextStartedActivities();
        // Null when the link started no activity; callers that read its component then fail with a
        // NullPointerException.
        return started;
    }
}
