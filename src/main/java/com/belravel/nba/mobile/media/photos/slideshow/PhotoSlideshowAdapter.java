/*
 * Turns each entry of the slideshow list into a pager page: it inflates a page layout, fills the
 * description text and loads the image with Picasso. For an ad that has an ad unit id, it hides
 * the image and lays a live ad view over the page. A tap on an ad records a click and opens its
 * clickthrough target, and a tap on a photo slides its description panel in or out.
 */
package com.belravel.nba.mobile.media.photos.slideshow;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoSlideshowAdapter extends PagerAdapter{

    public PhotoThumbsActivity.GalleryType type;

    private Context context;
    /**
     * This is the activity's list itself, so entries inserted there change getCount once the
     * activity calls notifyDataSetChanged.
     */
    private ArrayList<SlideshowPhoto> items;
    private LayoutInflater inflater;
    private String major;
    private String minor;

    public PhotoSlideshowAdapter(Context context, ArrayList<SlideshowPhoto> items, String major, String minor)
    {
        super();
        this.context = context;
        this.items = items;
        this.major = major;
        this.minor = minor;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page view itself as its key, so the key can be removed
        // straight from the container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page's root view must be a RelativeLayout, because showDFPAd casts it to one.
        View v = inflater.inflate(R.layout.slideshow_photo, container, false);

        final View detailView = v.findViewById(R.id.photo_slideshow_detail_view);
        final SlideshowPhoto slideshowPhoto = items.get(position);
        TextView textView = (TextView) detailView.findViewById(R.id.photo_slideshow_detail_description);
        // HTML text is preferred, and the link movement method makes its links tappable; otherwise
        // the plain description is shown.
        if (!TextUtils.isEmpty(slideshowPhoto.descriptionHTML))
        {
            textView.setText(Html.fromHtml(slideshowPhoto.descriptionHTML));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            textView.setText(slideshowPhoto.description);
        }

        ImageView pic = (ImageView) v.findViewById(R.id.slideshow_photo_image);
        // Ads without an ad unit id keep the ImageView and show their static image.
        if(slideshowPhoto.isAd && !TextUtils.isEmpty(slideshowPhoto.doubleClickId)){
            pic.setVisibility(View.GONE);
            showDFPAd(context, slideshowPhoto.slideShowTitle, slideshowPhoto.doubleClickId, slideshowPhoto.customParameters, v);
        }

        // Runs for every page, including ads whose image view is hidden.
        Picasso.with(context).load(slideshowPhoto.imageUrl).into(pic);


        pic.setOnClickListener(new View.OnClickListener() {

            // Each page has its own listener, so each page tracks its own panel state, starting
            // hidden.
            boolean isVisible = false;

            @Override
            public void onClick(final View v) {

                if (detailView == null)
                    return;

                // Ad taps never toggle the description panel; they only record a click and, if
                // there is a target, open it.
                if (slideshowPhoto.isAd){

                    AnalyticsManager.registerSlideshowAdClickEvent(major, minor, slideshowPhoto.id, null);
                    if (!TextUtils.isEmpty(slideshowPhoto.clickthroughUrl)) {
                        Intent intent;
                        // Web links open in the in-app web view, and any other scheme goes to the
                        // URL resolver. DO_NOT_LAUNCH makes the resolver return an intent, which
                        // is then started here.
                        if(slideshowPhoto.clickthroughUrl.startsWith("http")){
                            //open in the in-app web view
                            intent = new Intent(v.getContext(), WebActivity.class);
                            intent.putExtra("Web activity extra url", slideshowPhoto.clickthroughUrl);
                        } else{
                            intent = YCUrlResolver.get().intentForUrl(slideshowPhoto.clickthroughUrl, context, URLResolver.LaunchType.DO_NOT_LAUNCH);
                        }
                        v.getContext().startActivity(intent);
                    }

                    return;
                }

                if (isVisible) {

                    Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.photo_slideshow_detail_hide);
                    slideOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The panel is hidden only when the animation ends, so the slide-out
                            // stays visible while it plays.
                            detailView.setVisibility(View.GONE);
                        }
                    });
                    detailView.startAnimation(slideOut);

                    isVisible = false;

                } else {

                    detailView.setVisibility(View.VISIBLE);

                    Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.photo_slideshow_detail_show);
                    detailView.startAnimation(slideIn);

                    isVisible = true;
                }

            }

        });

        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Works because the key object is the view itself.
        return v.equals(o);
    }

    private void showDFPAd(Context context, final String slideShowTitle, String doubleClickId, Map<String, String> customParameters, final View v){
        PublisherAdView publisherAdView = new PublisherAdView(context);
        if (publisherAdView.getAdSize() == null) {
            // Tablets accept either a 300x600 or a medium rectangle ad, and phones accept only the
            // medium rectangle.
            if (Config.isTABLET)
                publisherAdView.setAdSizes(new AdSize(300, 600), AdSize.MEDIUM_RECTANGLE);
            else
                publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        }

        if (publisherAdView.getAdUnitId() == null){
            publisherAdView.setAdUnitId(doubleClickId);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The ad view fills the whole page and sits above the image.
        RelativeLayout layout = (RelativeLayout) v;
        layout.removeView(publisherAdView);
        layout.addView(publisherAdView, params);


        PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if(customParameters != null){

            Set<String> keySet = customParameters.keySet();

            for(final String key: keySet){
                // The "s4" key gets the slideshow title instead of its configured value. Each
                // non-alphanumeric character becomes an underscore, then runs of underscores are
                // collapsed. For example, "Game Day: Photos!" becomes "Game_Day_Photos_".
                if("s4".equals(key)){
                    final List<String> params2 = new ArrayList<>();
                    params2.add(slideShowTitle.replaceAll("[^A-Za-z0-9]", "_").replaceAll("(_)+", "_"));
                    requestBuilder.addCustomTargeting(key, params2);
                } else {
                    // Every other key passes its configured value through unchanged.
                    requestBuilder.addCustomTargeting(key, customParameters.get(key));
                }
            }
        }

        PublisherAdRequest adRequest = requestBuilder.build();

        publisherAdView.loadAd(adRequest);
    }
}
