package com.dranotix.presencesdk.util;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.dranotix.presencesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareTicketStubTest {

    @Test
    public void theTicketStubIsSavedWithoutItsBarcodeAndShared() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout ticket = new FrameLayout(app);
        View barcode = new View(app);
        barcode.setId(R.id.presence_sdk_fl_ticket_state);
        ticket.addView(barcode);
        ticket.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        ticket.layout(0, 0, 200, 100);

        ShareTicketStubImageUtil.generateBitmap(app, ticket);
        assertTrue(new File(app.getCacheDir(), "tmx-stubs/stub.png").length() > 0);
        assertEquals(View.VISIBLE, barcode.getVisibility());

        Intent share = ShareTicketStubImageUtil.generateTicketStubShareImageIntent(app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.belravel.nba.mobileapp.fileprovider/tmx_stubs/stub.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
