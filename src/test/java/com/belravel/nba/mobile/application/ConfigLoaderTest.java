package com.belravel.nba.mobile.application;

import android.app.Application;

import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Job 3: the config batches are downloaded from the content server into preferences, and the raw
 * resources that the app ships answer while a document is missing or malformed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    private File dir;
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("start-config").toFile();
        new File(dir, "Config").mkdirs();
        server = new ContentServer(dir, 0);
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<ConfigLoader.Batch> batches = new ArrayList<>();
        batches.add(new ConfigLoader.Batch(server.baseUrl() + "/Config/", new ArrayList<>(Collections.singletonList("sonic_config"))));
        ConfigLoader.init(app, batches);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String enabledAfterLoad() throws InterruptedException {
        ConfigLoader.loadConfigs();
        // The batch loads on its own thread; the served value lands in preferences
        for (int i = 0; i < 50 && !"true".equals(ConfigLoader.retrieveConfig("sonic_config").getTextForChild("Enabled")); i++)
            Thread.sleep(100);
        return ConfigLoader.retrieveConfig("sonic_config").getTextForChild("Enabled");
    }

    @Test
    public void servedConfigIsStoredAndRead() throws Exception {
        Files.write(new File(dir, "Config/sonic_config.xml").toPath(), "<SonicConfig><Enabled>true</Enabled></SonicConfig>".getBytes("UTF-8"));
        assertEquals("true", enabledAfterLoad());
    }

    @Test
    public void missingOrMalformedConfigFallsBackToTheShippedResource() throws Exception {
        assertEquals("false", enabledAfterLoad());

        Files.write(new File(dir, "Config/sonic_config.xml").toPath(), "<SonicConfig><Enabled>tr".getBytes("UTF-8"));
        assertEquals("false", enabledAfterLoad());
    }
}
