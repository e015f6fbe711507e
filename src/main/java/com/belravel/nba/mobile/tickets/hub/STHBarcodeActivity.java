/*
 * Fetches a ticket barcode image over the network, shows it, and lets the user drag it around the
 * screen. onCreate reads the title and an optional barcode URL from the launching intent, and
 * populateTitlebar and populateViews later read them. populateViews builds a default URL when none
 * was passed, then loads the image through Picasso over an OkHttp client that adds a ticket header
 * to each request. If the load fails, a dialog is shown that closes the activity. Touch handling
 * drags the barcode frame with the finger and springs it back on release.
 */
package com.belravel.nba.mobile.tickets.hub;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.ticketmaster.TicketmasterManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class STHBarcodeActivity extends YinzMenuActivity implements ImageCache.ImageCacheListener, View.OnTouchListener {

    /**
     * Intent extra key; when present, its value is used unchanged as the request URL and no query
     * parameters are added.
     */
    public static final String BARCODE_URL  = "barcode url for item";

    private ImageView barcode;
    private FrameLayout barcodeContainer;
    private String title;
    String barCodeBaseUrl;

    @Override
    protected void onCreate(Bundle bundle) {
        // Both extras are read before super.onCreate; either field stays null when its extra is
        // absent, and the later steps handle that.
        title = getIntent().getStringExtra("Ticket hub home activity title");
        if (getIntent().hasExtra(BARCODE_URL))
            barCodeBaseUrl = getIntent().getStringExtra(BARCODE_URL);

        super.onCreate(bundle);
    }

    protected void populateTitlebar () {
        super.populateTitlebar();
        // A missing title shows as an empty string rather than null.
        setTitle(title != null ? title : "");
        DLog.v("SET PAGE TITLE: Discount Barcode");

    }

    @Override
    public void onImageRetreived(String path, Bitmap image, Object tag) {
        // Only an ImageView tag receives the bitmap, but the spinner is hidden in every case.
        if (tag instanceof ImageView) {
            ImageView iView = (ImageView)tag;
            iView.setImageBitmap(image);
            iView.setVisibility(View.VISIBLE);
            DLog.v("SSO|Ticketmaster", "returned with barcode, setting now");
        }
        hideSpinner();
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        setContentView(R.layout.activity_sthbarcode);
        barcode = (ImageView)findViewById(R.id.barcode);
        barcodeContainer = (FrameLayout) findViewById(R.id.barcode_frame);
        // The listener sits on the frame, so the whole container moves when dragged.
        barcodeContainer.setOnTouchListener(this);


        String targetUrl;
        // Default URL is signon_server_url plus LOADING_PATH_BARCODE, then application, height=300
        // and width=300, and tmacctid only when the account id is neither null nor empty. This
        // branch also fills barCodeBaseUrl, so later calls take the else branch.
        if (barCodeBaseUrl == null) {
            barCodeBaseUrl = resources.getString(ResourceCache.retrieveStringResourceId(this,"signon_server_url"));
            barCodeBaseUrl += resources.getString(R.string.LOADING_PATH_BARCODE);
            Uri.Builder builder = Uri.parse(barCodeBaseUrl).buildUpon();
            builder.appendQueryParameter("application", Config.APP_ID);
            builder.appendQueryParameter("height", "300");
            builder.appendQueryParameter("width", "300");

            String accountId = TicketmasterManager.getAccountId();
            if(!TextUtils.isEmpty(accountId))
                builder.appendQueryParameter("tmacctid", TicketmasterManager.getAccountId());
            targetUrl = builder.build().toString();
        }
        else {
            targetUrl = barCodeBaseUrl;
        }

        DLog.v("SSO|BARCODE", "requesting bar code from: " + targetUrl);

        // Every barcode request carries the cached account ticket
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request originalRequest = chain.request();

                        // The ticket is read when each request is made, not when the client is
                        // built, so a refreshed cached ticket is picked up.
                        Request requestWithTicket = originalRequest.newBuilder()
                                .addHeader("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket())
                                .build();

                        return chain.proceed(requestWithTicket);
                    }
                })
                .build();

        // The custom downloader is what carries the ticket header onto the image fetch.
        Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(client))
                .build();

        picasso.load(targetUrl).into(barcode, new Callback() {
            @Override
            public void onSuccess() {
                barcode.setVisibility(View.VISIBLE);
                hideSpinner();
            }

            @Override
            public void onError() {
                // Pressing OK cancels the dialog and finishes the activity, returning the user to
                // the previous screen.
                AlertDialog.Builder ad = new AlertDialog.Builder(STHBarcodeActivity.this);
                ad.setTitle(R.string.error).setMessage("There was an issue retrieving your card. Please try again later.")
                        .setPositiveButton(com.belravel.nbamoji.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                STHBarcodeActivity.this.finish();
                            }
                        });
                AlertDialog barcodeErrorDialog = ad.create();
                barcodeErrorDialog.show();
                hideSpinner();
            }
        });

    }

    /**
     * Offsets from the finger's raw screen position to the view's position, captured on
     * ACTION_DOWN.
     */
    float dX, dY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch ( event.getAction() & MotionEvent.ACTION_MASK ) {

            case MotionEvent.ACTION_DOWN:
                // Example: view x 20 and finger rawX 120 give dX = -100; a move to rawX 200 places
                // x at 100, so the view keeps the same grip point.
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // A zero duration makes the view follow the finger immediately.
                view
                        .animate()
                        .x(event.getRawX() + dX)
                        .y(event.getRawY() + dY)
                        .setDuration(0)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
                // On release the view animates back to (0, 0) in its parent over 100 ms.
                view
                        .animate()
                        .x(0)
                        .y(0)
                        .setDuration(100)
                        .start();
                break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for the following MOVE and UP
        // events to arrive here.
        return true;
    }

    @Override
    public String getAnalyticsMajorString() {
        // Fixed key that identifies this screen to analytics.
        return "STH_CARD";
    }
}
