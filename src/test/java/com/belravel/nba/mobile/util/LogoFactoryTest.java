/*
 * Checks that team colours and logo URLs come from a downloaded teams config. A content server
 * serves the /links test resources, and ConfigLoader fetches the teams config from its /cfg path.
 * The test waits until that config has a Division child and only then calls LogoFactory.init.
 * After that, the binding adapter's background colour and logoUrl are checked against the config's
 * values.
 */
package com.belravel.nba.mobile.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Team colours and logos come from the teams config the app downloads; the binding adapters paint
 * a team's views with them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoFactoryTest {

    private ContentServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void teamViewsTakeTheirColourAndLogoFromTheTeamsConfig() throws Exception {
        server = new ContentServer(new File(getClass().getResource("/links").toURI()), 0);
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<ConfigLoader.Batch> batches = new ArrayList<ConfigLoader.Batch>();
        // A batch pairs a base URL with the config names fetched under it; only "teams" is
        // requested here.
        batches.add(new ConfigLoader.Batch(server.baseUrl() + "/cfg", new ArrayList<String>(Collections.singletonList("teams"))));
        ConfigLoader.init(context, batches);
        ConfigLoader.loadConfigs();
        // Polls at most 100 times at 100 ms each, about ten seconds, for the Division child; on
        // timeout the loop just ends and the test carries on.
        for (int i = 0; i < 100 && !ConfigLoader.retrieveConfig("teams").hasChildWithName("Division"); i++)
            Thread.sleep(100);
        LogoFactory.init(context);

        View badge = new View(context);
        CustomBindingAdapter.setBackgroundFromTriCode(badge, "bos");
        // The lower-case tri-code "bos" is expected to give the team's green, so the lookup does
        // not depend on case.
        assertEquals(Color.parseColor("#007A33"), ((ColorDrawable) badge.getBackground()).getColor());
        CustomBindingAdapter.setBackgroundFromTriCode(badge, "XYZ");
        // A tri-code absent from the config falls back to black.
        assertEquals(Color.BLACK, ((ColorDrawable) badge.getBackground()).getColor());

        // Logo URLs take the form nba_<code in lower case>_<dark or light>.png, so "NYK" with DARK
        // gives nba_nyk_dark.png.
        assertEquals("http://localhost/logos/nba_nyk_dark.png", LogoFactory.logoUrl("NYK", LogoFactory.BackgroundType.DARK));
        // An empty tri-code yields the blank logo rather than nba__light.png.
        assertEquals("http://localhost/logos/nba_blank_light.png", LogoFactory.logoUrl("", LogoFactory.BackgroundType.LIGHT));
    }
}
