/*
 * Opens the fish screens through links resolved by the app's resolver, passing the local
 * FishServer's address, the scan endpoint and a token as link parameters. The QR test follows the
 * registration page's fish: link into the WebView client, waits for the QR image, then has the
 * reader post a scanned badge code and checks what the server recorded. The second test seeds an
 * unknown fish id so the server refuses. Each test starts a new server and registers the
 * integrations' links before opening any screen.
 */
package com.belravel.nba.mobile.fish;

import static com.belravel.nba.mobile.media.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.barcodescanner.BarcodeScannerActivity;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.fish.FishServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fan badge screens of the fish links (the fish server is a link parameter): the QR screen
 * registers the device and shows its QR code; the reader posts a scanned badge code to the scan
 * endpoint and refuses a code that is not a badge code.
 */
@RunWith(RobolectricTestRunner.class)
public class FishWebActivityTest
{
    private FishServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        MediaTestSupport.startFacebookProvider();
        // The scan endpoint name matches the scanEndpoint parameter the links pass; the address is
        // read back through baseUrl.
        server = new FishServer(0, "fanscan");
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // the home screen joins the integrations' links (fish among them) as it starts
        new IntegrationInitializer().init(app);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private FishWebActivity open(String feature)
    {
        // The hostname is server.baseUrl(), to which the asserts append paths directly, so it must
        // end with a slash.
        Intent intent = YCUrlResolver.get().intentForUrl("yc://feature/" + feature + "?hostname=" + server.baseUrl()
                + "&scanEndpoint=fanscan&token=T42", app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        return Robolectric.buildActivity(FishWebActivity.class, intent).setup().get();
    }

    @Test
    public void registeredDeviceShowsItsQrCodeAndPostsScans() throws Exception
    {
        final FishWebActivity qr = open("FISH_SHOW_QR");
        WebView web = (WebView) qr.findViewById(R.id.web_activity_web_view);
        String registration = shadowOf(web).getLastLoadedUrl();
        assertTrue(registration, registration.startsWith(server.baseUrl() + "appreg/?device_id="));

        // the registration page sends the browser on to the app's fish: link with the device's fish id
        String page;
        // The page is fetched straight from the server, because the shadow WebView only records
        // the URL it was given.
        try (InputStream in = new URL(registration).openStream()) {
            page = new String(readAll(in), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"(fish:[^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // Returning true means the client took the link over instead of the WebView; the QR file
        // named after F1 later shows its id was kept.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        // the QR code is laid over the page
        await(() -> qr.getWindow().getDecorView().findViewById(R.id.fish_qr_image) != null);
        assertTrue(new File(app.getFilesDir(), "fish_qr_F1.png").length() > 0);

        // the reader: a scanned badge code is posted with the device's fish id and the link's token
        final FishWebActivity reader = open("FISH_QR_READER");
        // The reader starts the barcode scanner at once; the scan comes back through receiveResult
        // with the code in the Barcode extra.
        Intent scan = shadowOf(reader).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(reader).receiveResult(scan, 0, new Intent().putExtra("Barcode", "https://example.org/fan?app_event_id=E7&app_event_detail=GateA"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Success".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The server stored the code's app_event_id and app_event_detail as "E7: GateA" under F1,
        // and the request carried the link's token T42.
        assertEquals(Collections.singletonList("E7: GateA"), server.scansOf("F1"));
        assertEquals(Arrays.asList("T42"), server.tokens());
        // and the badges page can be opened from there
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's neutral button loaded the badges landing page for F1.
        assertEquals(server.baseUrl() + "landing/F1", shadowOf((WebView) reader.findViewById(R.id.web_activity_web_view)).getLastLoadedUrl());

        // a code that is not a badge code is refused
        final FishWebActivity again = open("FISH_QR_READER");
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), 0, new Intent().putExtra("Barcode", "https://example.org/menu"));
        // This code has no app_event_id, so it is refused without a request: the dialog is read at
        // once, and F1 still has one scan.
        assertEquals("Code not recognized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, server.scansOf("F1").size());
    }

    @Test
    public void scanRefusedByTheServerIsNotReportedAsDone() throws Exception
    {
        // the fish id this device keeps is one the fish server does not know, so it refuses the scan
        app.getSharedPreferences("fish preferences file", 0).edit().putString("fish id preferences", "F9").commit();
        // The stored id F9 replaces the one registration would give, so the scan goes out under an
        // id the server rejects.
        final FishWebActivity reader = open("FISH_QR_READER");
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), 0, new Intent().putExtra("Barcode", "https://example.org/fan?app_event_id=E7&app_event_detail=GateA"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error processing QR code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Copies the stream into a byte array in 4096-byte chunks until read returns -1.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
