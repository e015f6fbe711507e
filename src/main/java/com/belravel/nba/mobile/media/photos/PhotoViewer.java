/*
 * Shows one full image: the activity inflates its layout and, when the launching intent carries a
 * string extra under IMAGE_URL, has Picasso load that URL into the image view.
 */
package com.belravel.nba.mobile.media.photos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.belravel.nba.mobileapp.R;

public class PhotoViewer extends AppCompatActivity{

    public static final String IMAGE_URL = "image url photo viewer activity";

    ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer_activity);
        imageView = (ImageView) findViewById(R.id.image);
        // Each check guards the call after it; without the key nothing is loaded and the view
        // stays empty.
        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(IMAGE_URL)){
            Picasso.with(this).load(getIntent().getStringExtra(IMAGE_URL)).into(imageView);
        }
    }
}
