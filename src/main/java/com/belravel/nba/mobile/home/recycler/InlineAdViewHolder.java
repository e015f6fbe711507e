/*
 * Binds inline ad rows of the media list. An item with a non-empty image URL shows that image
 * through Picasso. An item with only an ad unit id shows a Google Mobile Ads banner added into the
 * card. An item with neither hides both views. Every bound ad also gets a click handler that logs
 * an analytics event and opens the clickthrough URL, and it spans all columns of the staggered
 * grid. The AdView is created once per holder and reused across binds, so its size, unit id and
 * loaded flag carry over from one bound item to the next.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingInlineAdView;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

class InlineAdViewHolder extends Bindable<MediaItem> {

    public static final String TAG = "InlineAdViewHolder";

    private View cardView;
    private AdView adView;

    @BindView(R.id.ad_image) ImageView adImage;

    InlineAdViewHolder(View cardView) {
        super(cardView);
        this.cardView = cardView;
        ButterKnife.bind(this, cardView);

        // Create the adview
        if (adView == null) {
            // One AdView per holder; it stays out of the card's layout until the first bind that
            // takes the ad-unit branch adds it.
            adView = new AdView(cardView.getContext());
        }
    }

    /**
     * Set by the ad listener after the first successful load; while true, later binds of this
     * holder skip loadAd, so a recycled holder keeps the banner it already has.
     */
    private boolean alreadyLoadedDfpAdWhyWeHaveToTrackThisIDoNotKnow = false;

    @Override
    public void bind(final MediaItem item) {
        if (item.isInlineAd) {

            // image_url is checked with isEmpty, so it is expected to be non-null; an empty value
            // falls through to the ad-unit branch.
            if (!item.ad.image_url.isEmpty()) {
                //hide the DFP ad view if it's present
                adView.setVisibility(View.GONE);
                //we have an image url so display the image
                adImage.setVisibility(View.VISIBLE);
                Picasso.with(adImage.getContext()).load(item.ad.image_url).into(adImage);
                // Only an AnalyticsReportingInlineAdView card receives the reporting fields; an
                // item with resource minor 3, for example, gets position "3".
                if (cardView instanceof AnalyticsReportingInlineAdView) {
                    AnalyticsReportingInlineAdView overlay = (AnalyticsReportingInlineAdView) cardView;
                    overlay.major = item.getResourceMajor();
                    overlay.typeMinor = item.ad.id;
                    overlay.position = String.valueOf(item.getResourceMinor());
                }
            } else if (item.ad.doubleclick_id != null) {
                //no image so we have to ask doubleclick for an ad.
                adImage.setVisibility(View.GONE);
                //show the DFP ad view.
                adView.setVisibility(View.VISIBLE);

                //configure the adview.
                if (adView.getAdSize() == null) {
                    // Size and unit id are set only while still unset, so the first ad-unit item
                    // bound here fixes them; a later item with a different doubleclick_id reuses
                    // the first one.
                    adView.setAdSize(AdSize.BANNER);
                }

                if (adView.getAdUnitId() == null) {
                    adView.setAdUnitId(item.ad.doubleclick_id);
                }

                // The card is cast to LinearLayout, so the inline ad layout root has to be one.
                // Removing the AdView before adding it keeps addView from failing on a child that
                // already has this parent.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                //remove any view that is already there...
                ((LinearLayout) cardView).removeView(adView);
                //add/re-add the adView.
                ((LinearLayout) cardView).addView(adView, params);

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                // The request registers one fixed test device id and adds no other options.
                AdRequest adRequest = adRequestBuilder
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();

                // Each ad-unit bind installs a new listener in place of the last one; it only
                // records that a load succeeded.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Once the ad is loaded make sure never to load it again.
                        alreadyLoadedDfpAdWhyWeHaveToTrackThisIDoNotKnow = true;
                    }
                });

                if (!alreadyLoadedDfpAdWhyWeHaveToTrackThisIDoNotKnow) {
                    adView.loadAd(adRequest);
                }
            } else {
                adImage.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }

            // A fresh listener per bind captures the current item, so a click always refers to the
            // item last bound.
            cardView.setOnClickListener(new OnAdClick(cardView.getContext(), item));

            // The cast expects the list to use StaggeredGridLayoutManager; full span makes the ad
            // fill a whole row whatever the column count.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    /**
     * Click handler holding the context and item captured at bind time.
     */
    private static class OnAdClick implements View.OnClickListener {

        private MediaItem mItem;
        private Context mContext;

        private OnAdClick(Context context, MediaItem item) {
            mItem = item;
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            // The click is logged before the URL check, so an ad with no clickthrough URL is still
            // counted.
            AnalyticsManager.registerInlineClickEvent(mContext.getResources().getString(R.string.analytics_res_major_media), null, mItem.ad.id, mContext.getResources().getString(R.string.app_id));
            if (!TextUtils.isEmpty(mItem.ad.clickthrough_url)) {

                Intent i;
                // URLs starting with http, https included, open in the in-app web activity with
                // the extras it reads. Anything else goes through the URL resolver, which only
                // builds the intent, so startActivity below does the launch.
                if (mItem.ad.clickthrough_url.startsWith("http")) {
                    i = new Intent(mContext, WebActivity.class);
                    i.putExtra("Web activity extra url", mItem.ad.clickthrough_url);
                    i.putExtra("Web activity extra title", mItem.ad.title);
                    i.putExtra("Web activity extra analytics major res", "AD_WEB");
                    i.putExtra("Web activity extra analytics minor res", mItem.ad.id);
                } else {
                    i = YCUrlResolver.get().intentForUrl(mItem.ad.clickthrough_url, mContext, URLResolver.LaunchType.DO_NOT_LAUNCH);
                }

                mContext.startActivity(i);
            }
        }
    }
}
