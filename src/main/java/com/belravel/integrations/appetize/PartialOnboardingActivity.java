/*
 * Shows the images of the overlay whose id is APPETIZE one at a time, moving on with each tap,
 * then hands off to AppetizeLauncherActivity. initOverlays has to run before the activity opens.
 * It parses the raw XML resource, keeps the matching overlay in a static field and pre-fetches
 * each item's image through Picasso. onCreate loads item 0 and attaches the click listener, which
 * moves the state index forward until it passes the last item and gotoAppetize takes over.
 */
package com.belravel.integrations.appetize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.NodeFactory;

public class PartialOnboardingActivity extends YinzMenuActivity
{
    /**
     * Static, so it outlives any single activity. Only initOverlays sets it, and it stays null if
     * that never found a match, in which case onCreate leaves the screen empty and attaches no
     * listener.
     */
    private static Overlay currentOverlay;

    private ImageView imageView;
    private int state = 0;

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With 3 items, the first two taps set state to 1 and 2 and show those images. The
            // third makes it 3, which equals size and triggers the hand-off.
            state++;
            if(state < currentOverlay.getOverlayItems().size()) {
                //show next
                String url = currentOverlay.getOverlayItems().get(state).getItem().getUrl();
                if(!TextUtils.isEmpty(url)) {
                    Picasso.with(PartialOnboardingActivity.this)
                            .load(url)
                            .into(imageView);
                }
            } else {
                //go to AppetizeLauncherActivity
                gotoAppetize();
            }
        }
    };

    //pick the APPETIZE overlay and pre-fetch all of its images
    public static void initOverlays(Context context){
        Overlays overlays = new Overlays(NodeFactory.nodeFromRawXmlResource(context, R.raw.appetize_overlay));

        for(Overlay overlay : overlays.getItems()) {
            // The break means only the first overlay with this id is used. If none matches,
            // currentOverlay keeps the value it already had.
            if(overlay.getId().equals("APPETIZE")) {
                currentOverlay = overlay;
                for(Overlay.OverlayItem item : overlay.getOverlayItems()){
                    Log.d("PartialOnboarding", "Prefetching "+item.getItem().getUrl());
                    // fetch() only fills Picasso's cache, so the later into() calls can show the
                    // image without waiting on the network.
                    Picasso.with(context).load(item.getItem().getUrl()).fetch();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_partial_onboarding);

        imageView = (ImageView)findViewById(R.id.imageToShow);

        //show first one
        if(currentOverlay == null || currentOverlay.getOverlayItems() == null || currentOverlay.getOverlayItems().size() <= 0){
            return;
        }

        String url = currentOverlay.getOverlayItems().get(0).getItem().getUrl();
        // An empty first URL also leaves the listener unset. Later items with an empty URL are
        // skipped and the previous image stays.
        if(!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(imageView);
            imageView.setOnClickListener(clickListener);
        }
    }

    private void gotoAppetize(){
        Intent intent = new Intent(this, AppetizeLauncherActivity.class);
        // Forwards the bundle this activity received under EXTRAS_BUNDLE_FOR_APPETIZE, then drops
        // the navbar key so the launcher does not receive it. finish() keeps Back from returning
        // to the onboarding screen.
        intent.putExtras(this.getIntent().getBundleExtra(AppetizeLauncherActivity.EXTRAS_BUNDLE_FOR_APPETIZE));
        intent.removeExtra("extra from navbar");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs after super.onResume() so the inherited bars are hidden again each time the screen
        // comes back.
        tabBar.setVisibility(View.GONE);
        tabBarLayout.setVisibility(View.GONE);
        titlebar.setVisibility(View.GONE);
    }
}
