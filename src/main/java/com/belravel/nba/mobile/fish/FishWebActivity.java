/*
 * Hosts the fish feature in a web screen. There are three modes: show a stored QR image, launch
 * the barcode scanner and post the result, or load the badges landing page. A fish id kept in
 * private preferences drives everything. Without it the registration page loads, and a "fish:"
 * link from that page supplies the id, saves it and downloads the QR image. The download then
 * calls load again. Background work runs on RxJava io threads and reports back on the main thread.
 * Both subscriptions are kept so onDestroy can cancel them.
 */
package com.belravel.nba.mobile.fish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.NetworkUtilities;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.barcodescanner.BarcodeScannerActivity;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FishWebActivity extends WebActivity {


    /**
     * Used both to start the scanner and to filter results in onActivityResult.
     */
    private static final int QR_SCAN_REQUEST_CODE = 876;
    private static final String FISH_PREFERENCES_FILE = "fish preferences file";
    private static final String FISH_ID_PREF = "fish id preferences";

    /**
     * Only the presence of this key matters; getRegsiterUrl checks contains, not the stored value.
     */
    private static final String PREF_FAKE_DEVICEID = "fake device id for testing";
    private static final String FISH_TRX_ID = "fish last transaction id";

    public static final String EXTRA_BASE_URL = "fish activity base url";
    public static final String EXTRA_FISH_SCAN_ENDPOINT = "fis activity fan scan endpoint";
    public static final String EXTRA_FISH_AUTH_TOKEN = "fish extra auth token";
    public static final String EXTRA_FISH_ACTION = "fish activity action extra";

    /**
     * Action values read from EXTRA_FISH_ACTION; a missing extra defaults to FISH_ACTION_QR.
     */
    public static final int FISH_ACTION_QR = 1;
    public static final int FISH_ACTION_SCAN = 2;
    public static final int FISH_ACTION_BADGES = 3;

    private SharedPreferences prefs;

    private Subscription QRDowloadSub;
    private Subscription scanSub;
    private String fishBaseUrl;
    private String fishId = null;
    private String authToken;

    private int action;
    /**
     * True once a PNG for the current fishId exists in internal storage, so load can show it
     * without downloading.
     */
    private boolean hasQrCodeForId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // State is filled from preferences and the intent before super.onCreate. That way any
        // overridden method the base class runs during its own onCreate already sees it.
        prefs = getSharedPreferences(FISH_PREFERENCES_FILE, Context.MODE_PRIVATE);
        fishId = prefs.getString(FISH_ID_PREF, null);
        action = getIntent().getIntExtra(EXTRA_FISH_ACTION, FISH_ACTION_QR);
        fishBaseUrl = getIntent().getStringExtra(EXTRA_BASE_URL);
        authToken = getIntent().getStringExtra(EXTRA_FISH_AUTH_TOKEN);

        // getQRFileName embeds fishId, so the file check only makes sense once an id is known.
        if (fishId != null) {
            String[] files = fileList();
            for (String f : files) {
                if (f.equals(getQRFileName())) {
                    hasQrCodeForId = true;
                }
            }

        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (QRDowloadSub != null && !QRDowloadSub.isUnsubscribed()) {
            QRDowloadSub.unsubscribe();
        }
        if (scanSub != null && !scanSub.isUnsubscribed()) {
            scanSub.unsubscribe();
        }

    }

    private void popupCodeNotRecognized() {
        Popup.actionPopup(this, "Code not recognized", "The code you scanned was not recognized as a PackerPass QR code.",
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }
                , "Done");
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intentFromBarcodeScannerActivity) {
        if (requestCode != QR_SCAN_REQUEST_CODE) {
            return;
        }
        // Only result code 0 with a Barcode extra counts as a scan. Every other outcome shows the
        // "No QR code found" popup, which closes the activity.
        if (resultCode == 0 && intentFromBarcodeScannerActivity != null && intentFromBarcodeScannerActivity.hasExtra("Barcode")) {
            postShowSpinner();
            String scanText = intentFromBarcodeScannerActivity.getStringExtra("Barcode");
            URL scannedURL = null;
            try {
                scannedURL = new URL(scanText);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                hideSpinner();
                popupCodeNotRecognized();
            }


            if (scannedURL != null) {

                FishScanPayload payload = new FishScanPayload();
                payload.eventDetail = NetworkUtilities.getQueryParameterValue(scannedURL, "app_event_detail");
                payload.eventId = NetworkUtilities.getQueryParameterValue(scannedURL, "app_event_id");
                payload.authId = authToken;
                payload.timestamp = System.currentTimeMillis() + "";
                payload.fishId = fishId;

                if (payload.eventDetail != null && payload.eventId != null) {
                    // When both parameters read "FAKE_DEVICE_ID", the code sets the fake-device
                    // flag and forgets the fish id. The next launch then goes back through
                    // registration with a generated device id, and nothing is posted.
                    if (payload.eventId.equals("FAKE_DEVICE_ID")
                            && payload.eventDetail.equals("FAKE_DEVICE_ID")) {
                        prefs.edit().putBoolean(PREF_FAKE_DEVICEID, true).remove(FISH_ID_PREF).commit();
                        finish();
                    } else {
                        // Kept in scanSub so onDestroy can cancel the request if the screen closes
                        // first.
                        scanSub = postToScanApi(payload);
                    }
                } else {


                    popupCodeNotRecognized();
                }
            }
        } else {
            Popup.actionPopup(this, "PackerPass Scan", "No QR code found.",
                    new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }
                    , "OK");
        }
    }


    private Subscription postToScanApi(final FishScanPayload payload) {
        // The payload is serialized with Gson under the SerializedName keys and posted as JSON to
        // the scan URL. The network call runs on an io thread and both callbacks run on the main
        // thread.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                RequestBody body = RequestBody.create(okhttp3.MediaType
                        .parse("application/json; charset=utf-8"), new Gson().toJson(payload));
                Request request = new Request.Builder().url(getFanScanUrl()).post(body).build();
                Response response = OkConnectionFactory.getOkHttpClient().newCall(request).execute();
                // A non-2xx status closes the response and throws. That routes to the error
                // callback instead of the success popup.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Scan request failed with code " + response.code());
                }

                return response.body().string();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        hideSpinner();
                        Popup.actionPopup(FishWebActivity.this, "Success", "PackerPass QR code scanned successfully.",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                      finish();

                                    }
                                }
                                , "Done",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // "View badges" switches the mode and reloads in place, so
                                        // the landing page opens without leaving the activity.
                                        action = FISH_ACTION_BADGES;
                                        load();
                                    }
                                }
                                , "View badges");

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideSpinner();
                        Popup.actionPopup(FishWebActivity.this, "Error processing QR code.", "There was an error processing the PackersPass QR code.  Please try again later",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }
                                , "OK");

                    }
                });
    }

    /**
     * A counter kept in preferences, starting at 0 and committed synchronously. The first call
     * returns "1", the next "2", and so on.
     */
    private String getNextTransactionId() {
        int lastId = prefs.getInt(FISH_TRX_ID, 0);
        lastId = lastId + 1;
        prefs.edit().putInt(FISH_TRX_ID, lastId).commit();
        return lastId + "";
    }


    private String getRegsiterUrl() {

        // The counter advances on every call, even when the fake prefix is then dropped. Example:
        // with the flag set and the counter at 4, the device_id value starts with "FAKEDEVICEID5"
        // followed by the real device id.
        String deviceId = "FAKEDEVICEID" + getNextTransactionId();
        deviceId = prefs.contains(PREF_FAKE_DEVICEID) ? deviceId : "";
        return fishBaseUrl + "appreg/?device_id=" + deviceId + BetterC2DMManager.getDeviceId();
    }

    private String getQRCodeUrl() {
        // These paths are appended directly, so fishBaseUrl must end with "/", as the resolver
        // arranges for link-supplied hosts.
        return fishBaseUrl + "qrcode/" + fishId;
    }

    private String getLandingPageUrl() {
        return fishBaseUrl + "landing/" + fishId;
    }

    private String getFanScanUrl() {
        // The endpoint comes straight from the intent on each call rather than from a cached
        // field.
        return fishBaseUrl + getIntent().getStringExtra(EXTRA_FISH_SCAN_ENDPOINT);
    }

    private String getQRFileName() {
        return "fish_qr_" + fishId + ".png";
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new YinzWebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The registration page signals completion with a "fish:" link. Its fishid
                // parameter is saved and the QR download starts. Returning true keeps the WebView
                // from trying to load that scheme.
                if (url.startsWith("fish:")) {
                    YCUrl fishUrl = new YCUrl(url);
                    fishId = fishUrl.getQueryParameter("fishid");
                    prefs.edit().putString(FISH_ID_PREF, fishId).commit();
                    downloadFishQRFile();
                    return true;

                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };
    }


    private void downloadFishQRFile() {
        showSpinner();
        QRDowloadSub = Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Picasso's get blocks, which is why this runs on the io scheduler. The bitmap is
                // then written as a PNG into private storage under the id-based file name.
                Bitmap bitmap = Picasso.with(FishWebActivity.this).load(getQRCodeUrl()).get();
                FileOutputStream fos;
                try {
                    fos = openFileOutput(getQRFileName(), Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                }
                return bitmap;

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // Marking the file present before load makes the QR branch show the stored
                        // image instead of downloading again.
                        hasQrCodeForId = true;
                        load();
                        hideSpinner();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideSpinner();
                        Popup.popup(FishWebActivity.this, "Registration Error", "There was an error getting your Fan Sacan code.  Please try again later");
                    }
                });
    }

    @Override
    protected void load() {
        // Without a fish id, every action shows the registration page first.
        if (fishId == null) {
            webView.loadUrl(getRegsiterUrl());
            return;
        }

        switch (action) {
            case FISH_ACTION_QR:
                if (hasQrCodeForId) {
                    addContentView(getQRCodeView(null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                } else {
                    // The download calls load again when it finishes, which then takes the branch
                    // above.
                    downloadFishQRFile();
                }
                break;
            case FISH_ACTION_SCAN:
                // The result returns through onActivityResult with QR_SCAN_REQUEST_CODE.
                Intent intent = new Intent(this, BarcodeScannerActivity.class);
                intent.putExtra("Yinz Menu Activity is low level feature", true);
                intent.putExtra("Auto Select", true);
                intent.putExtra("AutoFocus", true);
                startActivityForResult(intent, QR_SCAN_REQUEST_CODE);

                break;
            case FISH_ACTION_BADGES:
                String url = getLandingPageUrl();
                webView.loadUrl(url);
                break;

        }
    }

    private View getQRCodeView(Bitmap bmp) {
        View qrView = getLayoutInflater().inflate(R.layout.fish_qr_code_view, null);
        ImageView qrCodeImage = (ImageView) qrView.findViewById(R.id.fish_qr_image);
        // Every call in this class passes null, so the image is read by Picasso from the saved
        // file in getFilesDir and scaled to fit.
        if (bmp == null) {
            File f = new File(getFilesDir() + "/" + getQRFileName());
            Picasso.with(this).load(f).fit().into(qrCodeImage);
        } else {
            qrCodeImage.setImageBitmap(bmp);
        }
        return qrView;
    }

    /**
     * Request body for the scan API; the SerializedName values are the JSON keys the server
     * receives.
     */
    private static class FishScanPayload {
        @SerializedName("auth_id")
        String authId;
        @SerializedName("app_event_detail")
        String eventDetail;
        @SerializedName("app_event_id")
        String eventId;
        @SerializedName("transaction_id")
        String transactionId;
        @SerializedName("app_event_timestamp")
        String timestamp;
        @SerializedName("fish_id")
        String fishId;
    }


}
