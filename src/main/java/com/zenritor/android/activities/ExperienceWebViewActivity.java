package com.zenritor.android.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenritor.android.modules.LocationModule;
import com.zenritor.android.modules.NotificationModule;
import com.zenritor.android.modules.SmsModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an Experience page and lends it the location, notification and SMS modules through a
 * JavaScript bridge named "expapp".
 */
public class ExperienceWebViewActivity extends Activity {
    /**
     * These extra keys are shared with ExperienceSDK.launchExperienceActivity; both sides must use
     * the same constants.
     */
    public static final String EXTRA_URL = "exp_url";
    public static final String EXTRA_HEADERS = "exp_headers";
    /**
     * Request code for the location permission prompt.
     */
    private static final int LOCATION_REQUEST = 3413;

    WebView webView;
    LocationModule locationModule;
    NotificationModule notificationModule;
    SmsModule smsModule;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // The bridge is useless without JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // The modules are created before the bridge is added, because the bridge methods read
        // these fields.
        locationModule = new LocationModule(this);
        notificationModule = new NotificationModule(this);
        smsModule = new SmsModule(this);
        // Added before loadUrl, because an injected object only appears in pages loaded after the
        // call. The page reaches these methods as window.expapp.
        webView.addJavascriptInterface(new Bridge(), "expapp");
        @SuppressWarnings("unchecked")
        Map<String, String> headers = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_HEADERS);
        // Passes an empty map when the intent carries no headers.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL), headers == null ? new HashMap<String, String>() : headers);
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
    }

    class Bridge {
        @JavascriptInterface
        public String getLocation() {
            Location location = locationModule.getLocation();
            // Returns the fix as "lat,lon", for example "40.75,-73.99". With no fix, the page
            // receives null.
            return location == null ? null : location.getLatitude() + "," + location.getLongitude();
        }

        @JavascriptInterface
        public void sendLocalNotification(String message, String title) {
            notificationModule.sendLocalNotification(message, title);
        }

        @JavascriptInterface
        public void sendMessage(String number, String message) {
            smsModule.sendMessage(number, message);
        }
    }
}
