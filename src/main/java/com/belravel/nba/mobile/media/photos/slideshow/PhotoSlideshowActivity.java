/*
 * Shows a swipeable photo gallery passed in through intent extras, and mixes ad pages into it once
 * ad data arrives. onCreate reads the extras, populateViews wires a pager to the shared photos
 * list, and onResume inserts ad entries into that same list and refreshes the adapter. A page
 * listener keeps the title, page-view analytics and impression events in step with the selected
 * item. A title bar share button checks the storage write permission, asks for it under request
 * code 1 if needed, and then saves the current image to the media store and offers it to other
 * apps.
 */
package com.belravel.nba.mobile.media.photos.slideshow;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ExtendedThirdPartyAnalytics;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.cheerleaders.roster.CheerleaderRosterPhoto;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.media.photos.data.Photo;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobileapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoSlideshowActivity extends YinzMenuActivity implements MSGAdobeManager.LoadingAdobeTracker {

    public static final String EXTRA_PHOTOS = "Photo slideshow activity extra photos";
    public static final String EXTRA_TITLE = "photo slideshow activity extra title";
    public static final String EXTRA_DATE = "photo slideshow activity extra date";
    public static final String EXTRA_GALLERY_ID = "photo slideshow activity extra gallery id";
    public static final String EXTRA_PLAYER_ID = "photo slideshow activity extra player id";
    public static final String EXTRA_SLIDESHOW_TYPE = "photo slideshow activity extra slideshow type";
    /**
     * Read as an index into the intent's photo list, which holds no ad pages.
     */
    public static final String EXTRA_START_INDEX = "phto slidehow activity extra start index";

    /**
     * The same list object is handed to the adapter, so ad entries inserted here show up as pages
     * after notifyDataSetChanged.
     */
    private ArrayList<SlideshowPhoto> photos;
    private PhotoThumbsActivity.GalleryType type;
    private String title;
    private String date;
    private String galleryId;
    private String playerId;
    private int starting_index;
    private int current_index;
    /**
     * Stays null until the first non-empty ad set arrives; after that it acts as the flag that
     * stops ads being inserted a second time.
     */
    private AdsData.InlineAds slideshowAds;
    private ViewPager viewPager;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All extras are read into fields before super.onCreate, so populateViews and the
        // analytics getters find them set whenever they run.
        Intent intent = getIntent();
        photos = (ArrayList<SlideshowPhoto>) intent.getSerializableExtra(EXTRA_PHOTOS);
        title = intent.getStringExtra(EXTRA_TITLE);
        date = intent.getStringExtra(EXTRA_DATE);
        galleryId = intent.getStringExtra(EXTRA_GALLERY_ID);
        playerId = intent.getStringExtra(EXTRA_PLAYER_ID);
        // The type picks the analytics keys, the title format and the cast to roster photos
        // further down.
        type = PhotoThumbsActivity.GalleryType.fromString(intent.getStringExtra(EXTRA_SLIDESHOW_TYPE));
        DLog.v("Found gallery type to be: " + type);
        starting_index = intent.getIntExtra(EXTRA_START_INDEX, 0);
        DLog.v("onCreate(): starting_index retrieved as: " + starting_index);

        super.onCreate(savedInstanceState);

        //track 'gallery viewed' action for engagement rewards
        LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.VIEW_GALLERY, title, galleryId));
    }

    @Override
    protected void onResume()
    {

        super.onResume();
        // Ads load on every resume, but the list takes ads only the first time they arrive.
        subscriptions.add(
                AdService.getAdsDataObservable(getAnalyticsMajorString(), getAnalyticsMinorString(), null).filter(new Func1<AdsData, Boolean>() {

                    @Override
                    public Boolean call(AdsData adsData) {
                        // Ad data with a missing or empty slideshow ad set is dropped here, so the
                        // subscriber below only ever sees a usable ad list.
                        if (adsData.slideshowAds == null){
                            return false;
                        }

                        if (adsData.slideshowAds.isEmpty()){
                            return false;
                        }
                        return true;
                    }
                }).delaySubscription(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<AdsData>() {
                            @Override
                            public void call(AdsData adsData) {
                                if (slideshowAds != null)
                                    return;
                                slideshowAds = adsData.slideshowAds;

                                // When the ads start at or past the end of the list, no ads are
                                // inserted. For example, a start of 25 with 20 photos inserts
                                // none.
                                if (adsData.slideshowAds.starting_index < photos.size()) {

                                    // Ad count uses the ads' starting_index. Example: 20 photos,
                                    // start 4, frequency 5
                                    // gives (20-4)/5 = 3 ads.
                                    int dfp_ad_count = (photos.size() - slideshowAds.starting_index) / slideshowAds.frequency;

                                    for (int i = 0; i < dfp_ad_count; i++) {
                                        // Each insert shifts later entries, so positions are
                                        // counted in the mixed list. With start 4 and frequency 5,
                                        // ads land at 4, 9 and 14, and four photos sit between
                                        // ads.
                                        int ad_pos = slideshowAds.starting_index + i * slideshowAds.frequency;
                                        // Ads are reused in rotation when there are fewer ads than
                                        // slots. For example, with 2 ads, slots 0, 1 and 2 get ads
                                        // 0, 1 and 0.
                                        AdsData.Ad nextAd = slideshowAds.ads[i % slideshowAds.ads.length];
                                        // The ad's ordinal i is stored as its index, not its
                                        // position in the list.
                                        SlideshowPhoto nextPhoto = new SlideshowPhoto(new Photo(nextAd.image_url, nextAd.doubleclick_id, nextAd.clickthrough_url, nextAd.id, i));
                                        // Custom targeting and the slideshow title are attached
                                        // only when the whole config chain is present; otherwise
                                        // the adapter requests the ad with no custom targeting.
                                        if(adsData.config!= null && adsData.config.dfp!=null && adsData.config.dfp.custom_parameters!=null) {
                                            nextPhoto.customParameters = adsData.config.dfp.custom_parameters;
                                            nextPhoto.slideShowTitle = title;
                                        }
                                        photos.add(ad_pos, nextPhoto);
                                    }
                                }

                                // Runs even when no ad was inserted, so the pager always re-reads
                                // the list once ads arrive.
                                viewPager.getAdapter().notifyDataSetChanged();

                            }
                        }, new Action1<Throwable>() {
                            // Errors from the ad stream are ignored, and the slideshow stays
                            // photos only.
                            @Override
                            public void call(Throwable throwable) {

                            }
                        }));

    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();

        // Sharing needs the storage write permission, because the image is first written to the
        // media store.
        titlebar.setRightIconButton(R.drawable.icon_share_android, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photos != null) {
                    if (viewPager != null) {
                        if (ContextCompat.checkSelfPermission(PhotoSlideshowActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // should we show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response!
                            if (ActivityCompat.shouldShowRequestPermissionRationale(PhotoSlideshowActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                //popup
                                new AlertDialog.Builder(PhotoSlideshowActivity.this)
                                        .setMessage("Please Accept the Write Permission to allow sharing of images")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Request code 1 is what onRequestPermissionsResult
                                                // matches before it shares.
                                                ActivityCompat.requestPermissions(PhotoSlideshowActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        1);

                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.cancel();
                                            }
                                        })
                                        .create()
                                        .show();


                            } else {
                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(PhotoSlideshowActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);

                            }
                        } else {
                            // Permission is already granted, so sharing starts at once.
                            requestAndShareImage();
                        }

                    }
                }
            }
        }, BaseConfig.RESOURCE_VERSION)
                .findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_share));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved list includes any inserted ads.
        outState.putSerializable(EXTRA_PHOTOS, photos);
        outState.putString(EXTRA_TITLE, title);
        if (viewPager != null) {
            // In the bundle, the pager's current item is saved, and that count includes ad pages.
            outState.putSerializable(EXTRA_START_INDEX, viewPager.getCurrentItem());
            // Also written into the intent because onCreate reads the start index from the intent,
            // not from the saved bundle. The intent's list has no ads, so ad pages are not counted.
            int photoIndex = -1;
            // Counts the non-ad entries up to and including the current page, minus one. For
            // example, with an ad at 4 and the current page at 5, entries 0 to 3 and 5 give 5
            // photos, so photoIndex is 4.
            for (int i = 0; i <= viewPager.getCurrentItem() && i < photos.size(); i++)
                if (!photos.get(i).isAd)
                    photoIndex++;
            // The floor of 0 covers a current page that is an ad with no photo before it, where
            // the count stays at -1.
            getIntent().putExtra(EXTRA_START_INDEX, Math.max(photoIndex, 0));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.photo_slideshow_activity);
        // The adapter gets the activity's own list rather than a copy, so the adapter's page count
        // follows the ad inserts.
        PhotoSlideshowAdapter adapter = new PhotoSlideshowAdapter(this, photos, getAnalyticsMajorString(), getAnalyticsMinorString());
        adapter.type = type;
        viewPager = (ViewPager) findViewById(R.id.photo_slideshow_flipper);
        viewPager.setAdapter(adapter);
        // current_index must match the first page so that the first page change ends the right
        // page view.
        viewPager.setCurrentItem(starting_index);
        current_index = starting_index;
        if (getApplication() instanceof ExtendedThirdPartyAnalytics) {
            ExtendedThirdPartyAnalytics extendedThirdPartyAnalytics = (ExtendedThirdPartyAnalytics) getApplication();
            // The page view for the first item is opened here, and onPageSelected closes it when
            // the page changes.
            extendedThirdPartyAnalytics.startPageView(getAnalyticsMajorString(), extendedThirdPartyAnalytics.assembleExtras(photos.get(current_index)));
        }
        // Roster galleries title each page with the cheerleader's name and require
        // CheerleaderRosterPhoto items; other types and ad pages show "n of total" counting ads too.
        if (type == PhotoThumbsActivity.GalleryType.CHEER_ROSTER)
            setTitle(((CheerleaderRosterPhoto)photos.get(starting_index)).name);
        else
            setTitle((starting_index + 1) + " of " + photos.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ad pages are not roster photos, so they skip the cast and fall back to the
                // counter title.
                if (type == PhotoThumbsActivity.GalleryType.CHEER_ROSTER && !photos.get(position).isAd)
                    setTitle(((CheerleaderRosterPhoto)photos.get(position)).name);
                else
                    setTitle((position + 1) + " of " + photos.size());
                // When the same page is selected again, the end-of-view call is skipped.
                // startPageView below still runs.
                if (current_index != position) {
                    // end existing page view
                    if (getApplication() instanceof ExtendedThirdPartyAnalytics) {
                        ExtendedThirdPartyAnalytics extendedThirdPartyAnalytics = (ExtendedThirdPartyAnalytics) getApplication();
                        extendedThirdPartyAnalytics.endPageView(getAnalyticsMajorString(), extendedThirdPartyAnalytics.assembleExtras(photos.get(current_index)));
                    }
                }
                // Ad pages report an impression with the ad id, while photo pages count a photo
                // view and tell the Adobe tracker that its extra variables are ready.
                if (photos.get(position).isAd) {
                    AnalyticsManager.registerSlideshowAdImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), photos.get(position).id, null);

                } else {
                    AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), "PHOTO_VIEW");
                    loadedAdobeExtraVarsReady(true);
                }

                if (getApplication() instanceof ExtendedThirdPartyAnalytics) {
                    ExtendedThirdPartyAnalytics extendedThirdPartyAnalytics = (ExtendedThirdPartyAnalytics) getApplication();
                    extendedThirdPartyAnalytics.startPageView(getAnalyticsMajorString(), extendedThirdPartyAnalytics.assembleExtras(photos.get(position)));
                }

                // Updated last, so the endPageView above still sees the page being left.
                current_index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        DLog.v("Given " + photos.size() + " photo objects for this gallery");
    }



    @Override
    protected int getAnalyticsMajorResource() {
        // Unlisted types map to 0.
        switch (type) {
            case PLAYER:
                return R.string.analytics_res_major_player_slideshow;
            case MEDIA:
                return R.string.analytics_res_major_photo_slideshow;
            case INSTAGRAM:
                return R.string.analytics_res_major_photo_instagram;
            case CHEER_ROSTER:
                return R.string.analytics_res_major_cheerleader_roster;
            case CHEER_GALLERY:
                return R.string.analytics_res_major_cheerleader_gallery;
            default:
                return 0;
        }
    }

    @Override
    public String getAnalyticsMinorString() {
        // Only player and media galleries have an id to report; every other type reports an empty
        // string.
        switch (type) {
            case PLAYER:
                return playerId;
            case MEDIA:
                return  galleryId;
            case INSTAGRAM:
                return  "";
            case CHEER_ROSTER:
                return "";
            case CHEER_GALLERY:
                return "";
            default:
                return "";
        }
    }

    @Override
    public HashMap<String, Object> getLoadedAdobeExtraVars()
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // For cheerleader galleries, the activity's current title is reported, which the page
        // listener keeps updating, instead of the gallery title from the intent.
        if (type == PhotoThumbsActivity.GalleryType.CHEER_GALLERY)
            map.put("cheerleader_name",getTitle());
        else
            map.put("photo_gallery",title);
        return map;
    }

    @Override
    protected String getAdobePageDetail()
    {
        // The page detail joins the gallery title and the current entry's id, for example "Opening
        // Night:123".
        SlideshowPhoto photo = photos.get(current_index);
        if(photo != null)
            return title+":"+photo.id;
        else
            return getTitle().toString();
    }
    private void requestAndShareImage() {

        // The image URL is read from the current page when execute is called, so the shared image
        // is the one on screen when sharing began.
        new AsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... args) {
                    try {
                        // Picasso's get blocks while it downloads, which is why it runs in
                        // doInBackground; on a failed load, null tells onPostExecute to stop.
                        return Picasso.with(PhotoSlideshowActivity.this).load(args[0]).get();
                    } catch (IOException e) {
                        return null;
                    }
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                // image could not be loaded, nothing to share
                if (image == null)
                    return;

                // The stored image is named from the gallery title plus the current page number at
                // the time the save runs. A null path means the insert failed, and nothing is
                // shared.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), image, title + viewPager.getCurrentItem(), null);
                if (path == null)
                    return;
                Uri imageUri = Uri.parse(path);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                // The chooser has no title, and the stream URI points at the copy just saved to
                // the media store.
                startActivity(Intent.createChooser(shareIntent, null));
            }
        }.execute(this.photos.get(viewPager.getCurrentItem()).imageUrl);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        // Only request code 1, the share request, is handled. Any other code falls through with no
        // action.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Sharing resumes only after the write permission is granted; if it is denied,
                    // nothing happens.
                    requestAndShareImage();

                }
                return;
            }
        }
    }
}
