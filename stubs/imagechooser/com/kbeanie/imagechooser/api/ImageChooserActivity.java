// Stand-in for the image-chooser library's picker screen: no gallery or camera here, so it returns no image.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.os.Bundle;

public class ImageChooserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
