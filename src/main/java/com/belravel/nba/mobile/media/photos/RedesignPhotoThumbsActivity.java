/*
 * Shows a photo gallery as a four-column grid of thumbnails, and opens the slideshow or an ad
 * target when a cell is tapped. Intent extras pick the gallery type and ids, which build the
 * loading URL, and the loaded root node becomes a PhotoData that the adapter displays. A gallery
 * tile ad fetched on each resume is spliced into that same PhotoData once, whichever of the ad and
 * the gallery data arrives first. The click listener maps the tapped view back to its position in
 * the PhotoData and skips ad cells when it works out the slideshow start index.
 */
package com.belravel.nba.mobile.media.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.NamedValue;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.media.photos.adapter.PhotoThumbsAdapter;
import com.belravel.nba.mobile.media.photos.data.Photo;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.media.photos.slideshow.SlideshowPhoto;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RedesignPhotoThumbsActivity extends LoadingActivity implements MSGAdobeManager.LoadingAdobeTracker {

    private String name;
    private RecyclerView photoRecyclerView;
    private PhotoThumbsAdapter adapter;

    /**
     * Read from the intent in onCreate; it selects the loading path and id, and which id serves as
     * the analytics minor string.
     */
    private PhotoThumbsActivity.GalleryType type;

    /**
     * Null until loadWithNode runs; after populate the adapter holds this same list, so insertions
     * into it show once notifyDataSetChanged is called.
     */
    private PhotoData data;

    private String galleryId;

    private String playerId;

    private String date;

    private String path;

    /**
     * Latest ad delivered by the observable subscribed in onResume; null until then.
     */
    private AdsData.Ad galleryTileAd;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // This layout position is used directly as an index into data, because the adapter was
            // given the same PhotoData.
            int index = photoRecyclerView.getChildLayoutPosition(view);

            if(data.get(index) != null && data.get(index).isAd) {
                AnalyticsManager.registerGalleryTileAdClickEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), data.get(index).id, null);
                if(!TextUtils.isEmpty(galleryTileAd.clickthrough_url)){
                    // A clickthrough URL starting with http, which also matches https, opens in
                    // WebActivity; any other value is turned into an intent by the URL resolver
                    // without launching it, and that intent is started here.
                    Intent intent;
                    if(galleryTileAd.clickthrough_url.startsWith("http")){
                        intent = new Intent(RedesignPhotoThumbsActivity.this, WebActivity.class);
                        intent.putExtra("Web activity extra url", galleryTileAd.clickthrough_url);
                    }else {
                        intent = YCUrlResolver.get().intentForUrl(galleryTileAd.clickthrough_url, RedesignPhotoThumbsActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                    }
                    startActivity(intent);
                }
            } else {
                ArrayList<SlideshowPhoto> photos = new ArrayList<SlideshowPhoto>();
                // the slideshow list has no ad tiles, so ads before the tapped tile shift the start index
                int startIndex = index;
                int position = 0;
                // For data [photo, ad, ad, photo, photo] and a tap at 3, both ads sit before the
                // tap, so startIndex drops to 1, the second entry of the three-photo list.
                for(Photo p : data){
                    if(!p.isAd) photos.add(new SlideshowPhoto(p));
                    else if(position < index) startIndex--;
                    position++;
                }
                Intent i = new Intent(RedesignPhotoThumbsActivity.this, PhotoSlideshowActivity.class);
                i.putExtra("Photo slideshow activity extra photos", photos);
                i.putExtra("photo slideshow activity extra title", data.title);
                i.putExtra("phto slidehow activity extra start index", startIndex);
                // The date extra is always sent, as an empty string when absent, while the player
                // and gallery ids are left out when null.
                i.putExtra("photo slideshow activity extra date", (date != null ? date : ""));
                if (playerId != null)
                    i.putExtra("photo slideshow activity extra player id", playerId);
                if (galleryId != null)
                    i.putExtra("photo slideshow activity extra gallery id", galleryId);
                i.putExtra("photo slideshow activity extra slideshow type", type.toString());
                startActivity(i);
            }
        }

    };

    /**
     * Set once the ad tiles are in data, so an ad delivered again on a later resume is not
     * inserted a second time.
     */
    private boolean addedTileAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        galleryId = intent.getStringExtra("Photo thumbs activity extra gallery id");
        date = intent.getStringExtra("Photo thumbs activity extra date");
        playerId = intent.getStringExtra("Photo thumbs activity extra player id");
        name = intent.getStringExtra("Photo thumbs activity extra name");
        if(!TextUtils.isEmpty(name)) setTitle(name);

        type = PhotoThumbsActivity.GalleryType.fromString(intent.getStringExtra("Photo thumbs activity extra gallery type"));
        if (intent.hasExtra("Photo thumbs activity extra path")) {
            path = intent.getStringExtra("Photo thumbs activity extra path");
        } else {
            path = null;
        }

        // Built after the extras are read because getAnalyticsMinorString depends on type and the
        // ids; the adapter keeps the strings it is given here.
        adapter = new PhotoThumbsAdapter(onClickListener, getAnalyticsMajorString(), getAnalyticsMinorString());

        // Called last, so any base-class step it sets off finds the extras, path and adapter
        // already assigned.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new subscription on each resume, held in the inherited subscriptions; the ad is
        // fetched on a new thread and handled on the main thread, where it is stored and, if data
        // has already loaded, inserted and shown at once, or else left for loadWithNode to insert.
        subscriptions.add(
                AdService.getGalleryTileAdObservable(getAnalyticsMajorString(), getAnalyticsMinorString())
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<AdsData.Ad>() {
                            @Override
                            public void call(AdsData.Ad ad) {
                                galleryTileAd = ad;
                                if(data != null) {
                                    addTileAdToData();
                                    populate();
                                }
                            }
                        })
        );
    }

    @Override
    protected void onPause() {
        AnalyticsManager.resetGalleryTileAds();
        super.onPause();
    }


    @Override
    protected void populateViews() {
        setContentView(R.layout.photo_thumbs_redesign_activity);
        photoRecyclerView = (RecyclerView) findViewById(R.id.thumbs_recycler_view);
        if(photoRecyclerView != null) {
            // Four columns, the same width addTileAdToData multiplies start_row by to find a row's
            // first cell.
            photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            photoRecyclerView.setAdapter(adapter);
            photoRecyclerView.setHasFixedSize(true);
        }
    }

    @Override
    protected String getLoadingUrl() {
        // Null when no path was passed; otherwise base URL, path and loading id are joined, so an
        // INSTAGRAM gallery with id 12 gives a URL ending in the path followed by ?teamId=12.
        if(!TextUtils.isEmpty(path)) {
            return BaseConfig.getBaseUrl(getOverrideLeagueString()) + path + getLoadingId();
        }
        return null;
    }

    @Override
    protected int getLoadingPath() {
        switch (type){
            case PLAYER:
                return R.string.LOADING_PATH_PLAYER_PHOTOS;
            case MEDIA:
                return R.string.LOADING_PATH_PHOTOS;
            case INSTAGRAM:
                return R.string.LOADING_PATH_INSTAGRAM;
        }
        return R.string.LOADING_PATH_PHOTOS;
    }

    @Override
    protected String getLoadingId() {
        switch(type){
            case PLAYER:
                return playerId;
            case MEDIA:
                return galleryId;
            case INSTAGRAM:
                return galleryId != null ? "?teamId=" + galleryId : null;
        }
        return null;
    }

    @Override
    protected void loadWithNode(Node theRoot) {
        data = new PhotoData(theRoot);
        // Covers the case where the ad arrived before the gallery data.
        if(galleryTileAd != null){
            addTileAdToData();
        }
    }

    @Override
    protected void populate() {
        // The adapter holds data itself rather than a copy, so later ad insertions only need
        // another populate to refresh the grid.
        adapter.updateData(data);
        adapter.notifyDataSetChanged();

        super.populate();
        // The extra vars come from getLoadedAdobeExtraVars, which needs data, and data is set by
        // this point.
        if (MSGAdobeManager.ADOBE_ENABLED) {
            super.loadedAdobeExtraVarsReady();
        }
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return type == PhotoThumbsActivity.GalleryType.PLAYER ? R.string.analytics_res_major_player_photo_thumbs : R.string.analytics_res_major_photo_thumbs;
    }

    @Override
    public String getAnalyticsMinorString() {
        // PLAYER galleries report playerId and every other type reports galleryId; this is also
        // the id sent with ad click events and given to the adapter for ad cell tracking.
        return type == PhotoThumbsActivity.GalleryType.PLAYER ? playerId : galleryId;
    }

    @Override
    public boolean shouldAutoupdate() {
        return false;
    }

    /**
     * Inserts the ad images into data at start_row times 4, the first cell of that row in the
     * four-column grid, or at the end of data when it is shorter than that.
     */
    private void addTileAdToData() {
        if (addedTileAds) {
            return;
        }

        // 2x2 splits the images into two pairs placed in consecutive rows; any other configuration
        // inserts all images together at the first cell of start_row.
        if ("2x2".equals(galleryTileAd.configuration)) {
            int firstRow = galleryTileAd.start_row;

            ArrayList<Photo> tileAds = new ArrayList<>(4);
            int index = 0;
            for(String imagePath:galleryTileAd.images){
                // Each ad Photo carries the ad's clickthrough URL, its id and the image's position
                // in the ad, which the adapter copies onto the cell for tracking.
                tileAds.add(new Photo(imagePath, galleryTileAd.clickthrough_url, galleryTileAd.id, index));
                index++;
            }

            // Needs at least four images, or subList throws. With start_row 1 and 20 items, images
            // 0 and 1 go to cells 4 and 5, the list grows to 22, and images 2 and 3 go to cells 8
            // and 9, the first two columns of rows 1 and 2; with only 3 items the pairs land at 3
            // and 5, the end of the list.
            data.addAll(Math.min(galleryTileAd.start_row * 4, data.size()), tileAds.subList(0, 2));
            data.addAll(Math.min((galleryTileAd.start_row + 1) * 4, data.size()), tileAds.subList(2,4));
        } else {
            int firstCell = galleryTileAd.start_row * 4;

            ArrayList<Photo> tileAds = new ArrayList<>(4);
            int index = 0;
            for(String imagePath:galleryTileAd.images){
                tileAds.add(new Photo(imagePath, galleryTileAd.clickthrough_url, galleryTileAd.id, index));
                index++;
            }

            data.addAll(Math.min(firstCell, data.size()), tileAds);
        }

        addedTileAds = true;
    }

    // Adobe

    @Override
    public HashMap<String, Object> getLoadedAdobeExtraVars() {
        HashMap<String,Object> extra = new HashMap<>();
        // The map stays empty until data has loaded.
        if(data != null){
            extra.put("photo_gallery",data.title);
        }
        return extra;
    }

    @Override
    protected String getAdobePageDetail() {
        return data.title;
    }

    @Override
    public Object getAnalyticsExtraDataObject(){
        // Falls back to the fixed label PHOTO GALLERY before data has loaded.
        return new NamedValue(getAnalyticsMinorString(), data != null ? data.title : "PHOTO GALLERY");
    }
}
