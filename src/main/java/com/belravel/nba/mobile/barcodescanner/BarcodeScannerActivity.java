package com.belravel.nba.mobile.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belravel.nba.mobileapp.R;

/**
 * Reads a QR code for the caller and hands its text back under "Barcode". No camera decoder is
 * built in, so the code's text is entered by hand; leaving without one returns no extra.
 */
public class BarcodeScannerActivity extends Activity
{
    /**
     * Callers read the code under this key.
     */
    public static final String EXTRA_BARCODE = "Barcode";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner_activity);
        final EditText code = (EditText) findViewById(R.id.barcode_value);
        findViewById(R.id.barcode_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a code made only of spaces counts as none and returns no
                // extra.
                String text = code.getText().toString().trim();
                // The callers read the code from a result of 0, with or without a code.
                setResult(0, TextUtils.isEmpty(text) ? null : new Intent().putExtra(EXTRA_BARCODE, text));
                finish();
            }
        });
    }
}
