/*
 * Shows one news article and lets the user move to linked or neighbouring articles in the same
 * screen. onCreate first reads a serialized media list from app-private storage, then takes the
 * article id from the saved state or the intent, and only then calls super.onCreate. getLoadingId,
 * loadRequired and loadWithNode give the LoadingActivity base the id to fetch, whether a fetch is
 * needed, and where to put the parsed result. populate then feeds that NewsData to the article and
 * navigation fragments and fires analytics. loadArticle switches articles by ending the current
 * page view, marking the new id as read on a background thread, clearing mNewsData and dispatching
 * a new load.
 */
package com.belravel.nba.mobile.media.news;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ExtendedThirdPartyAnalytics;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.analytics.events.AnalyticsEventArticleOpened;
import com.belravel.nba.mobile.analytics.events.AnalyticsEventArticleViewed;
import com.belravel.nba.mobile.media.db.ViewedMediaDbHelper;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsActivity extends LoadingActivity implements MSGAdobeManager.LoadingAdobeTracker {

    /**
     * EXTRA_ID is filled by the static getIntent helper. EXTRA_MEDIA_ITEM is read only in the AFL
     * app.
     */
    public static final String EXTRA_ID = "news activity extra article id";
    public static final String EXTRA_MEDIA_ITEM = "news activity extra media item";
    private static final String SAVE_INSTANCE_ARTICLE_ID = "save instance article id";
    private static final String SAVE_INSTANCE_NEWS_DATA = "news activity news data";
    private static final String ARTICLE_FRAGMENT_TAG = "News Activity article fragment tag";
    private static final String NEWS_NAVIGATION_FRAGMENT = "News Activity news navigation fragment tag";
    private String mArticleId;
    private NewsData mNewsData;
    private ScrollView scrollView;
    private MediaItem item;
    private ArticleFragment articleFragment;
    private NewsNavigationFragment navigationFragment;
    private ArrayList<MediaItem> mediaItems; //Stores the Media Items read from file. Used to populate the next and previous media fields

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The media list is read before anything else, so mediaItems is either set or still null
        // before the base class starts its own creation work.
        getMediaListfromFile();

        // Restored state takes priority over the intent. In that branch item is not read, so it
        // stays null.
        if (savedInstanceState != null){
            mNewsData = (NewsData) savedInstanceState.getSerializable(SAVE_INSTANCE_NEWS_DATA);
            mArticleId = savedInstanceState.getString(SAVE_INSTANCE_ARTICLE_ID);
            setTitle("NEWS");
        }else {
            mArticleId = getIntent().getStringExtra(EXTRA_ID);
            if(Config.isAFLApp()){
                item = (MediaItem)getIntent().getSerializableExtra(EXTRA_MEDIA_ITEM);
            }
            setTitle("NEWS");
        }

        // super.onCreate runs last because getLoadingId and loadRequired read mArticleId and
        // mNewsData, which are set just above.
        super.onCreate(savedInstanceState);

    }

    public void getMediaListfromFile(){
        ObjectInputStream inputStream = null;
        try {
            // Construct the data source
            ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
            // If the file does not exist, FileNotFoundException is caught below and the method
            // returns with mediaItems still null. The null checks in populate rely on that.
            FileInputStream fileIn=contextWrapper.openFileInput("list_of_mediaitems");
            inputStream = new ObjectInputStream(fileIn);
                // Read the stream
                mediaItems = (ArrayList<MediaItem>)inputStream.readObject();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        finally {
            // Close the ObjectInputStream
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVE_INSTANCE_ARTICLE_ID, mArticleId);
        outState.putSerializable(SAVE_INSTANCE_NEWS_DATA, mNewsData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        // On tablets and in the NHL and AHL apps, the drawer icon becomes a back arrow and tapping
        // it behaves like the system back key.
        if (Config.isTABLET || Config.isNHLApp() || Config.isAHLApp()) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.icon_back);
            mDrawerToggle.syncState();

            titlebar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsActivity.this.onBackPressed();
                }
            });
        }
        else {
            titlebar.setVisibility(View.VISIBLE);
            titlebar.setTitle("NEWS");
        }
    }

    //Returns the next MediaItem, if any.
    protected MediaItem getNextMedia(){
        int arraySize  = mediaItems.size();
        int i = 0;//index of current media item
        // With ids [a, b, c] and current b, the loop returns c. With current c, the last-index
        // check fails, the loop ends and null comes back. An id not in the list also gives null,
        // and the id match ignores case.
        for(; i< arraySize; i++){
            MediaItem item = mediaItems.get(i);
            if (item.id.equalsIgnoreCase(mArticleId) && i < arraySize-1){
                return mediaItems.get(i + 1);
            }
        }
        return null;
    }

    //Returns the previous MediaItem, if any.
    protected MediaItem getPreviousMedia(){
        int arraySize  = mediaItems.size();
        int i = 0;//index of current media item
        // Mirrors getNextMedia. With ids [a, b, c], current b gives a, current a gives null
        // because of the i > 0 check, and an id not in the list gives null.
        for(; i< arraySize; i++){
            MediaItem item = mediaItems.get(i);
            if (item.id.equalsIgnoreCase(mArticleId) && i > 0){
                return mediaItems.get(i - 1);
            }
        }
        return null;
    }

    @Override
    protected void populate() {
        super.populate();

        // mNewsData is null until loadWithNode runs or the saved state restores it, so nothing is
        // populated before that.
        if (mNewsData != null) {

            // In the AFL app, the link map parsed from the feed is replaced by one built from the
            // item's neighbours.
            if(Config.isAFLApp() && item !=null ){
                mNewsData.createLinkMapFromMediaItem(item);
            }

            // In the All Blacks app, the previous and next items and the whole list come from the
            // file read in onCreate, so this is skipped if that read failed.
            if (Config.isAllBlacksApp() && mediaItems != null){
                mNewsData.nextMedia = getNextMedia();
                mNewsData.prevMedia = getPreviousMedia();
                mNewsData.mediaItems = mediaItems;
            }

            RxBus.getInstance().post(new AnalyticsEventArticleOpened(mNewsData, analyticsKeyPageView));

            titlebar.setTitle(mNewsData.getHeadline());
            articleFragment.populateData(mNewsData);
            // An empty link map hides the navigation fragment. A non-empty map shows it and hands
            // it the links.
            if (mNewsData.linkMap.isEmpty()) {
                hideFragment(navigationFragment);
            } else {
                showFragment(navigationFragment);
                navigationFragment.load(mNewsData.linkMap);
            }

            // Third Party Analytics
            if (getApplication() instanceof ExtendedThirdPartyAnalytics) {
                ExtendedThirdPartyAnalytics application = (ExtendedThirdPartyAnalytics) getApplication();
                application.startPageView(getAnalyticsMajorString(), application.assembleExtras(getAnalyticsExtraDataObject()));
            }

            // Adobe Analytics
            if (MSGAdobeManager.ADOBE_ENABLED) {
                super.loadedAdobeExtraVarsReady();
            }
        }
    }

    public void showFragment(Fragment fragment) {
        // A transaction is committed only when the visibility actually changes.
        // commitAllowingStateLoss lets it run even after the state was saved, at the cost of the
        // change possibly being lost on restore.
        if (fragment.isHidden()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void hideFragment(Fragment fragment) {
        if (!fragment.isHidden()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.news_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();

        articleFragment = ArticleFragment.getInstance();
        // replace swaps out whatever fragment already sits in the container, such as one restored
        // by the fragment manager, so recreation does not stack copies.
        fragmentManager.beginTransaction().replace(R.id.article_fragment, articleFragment, ARTICLE_FRAGMENT_TAG).commit();

        // mNewsData is still null here unless it was restored from saved state. populate later
        // passes the real links through load().
        navigationFragment = NewsNavigationFragment.getInstance(mNewsData);
        fragmentManager.beginTransaction().replace(R.id.news_navigation_fragment, navigationFragment, NEWS_NAVIGATION_FRAGMENT).commit();
    }

    public static Intent getIntent(Context context, String articleId) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra(EXTRA_ID, articleId);
        return intent;
    }

    @Override
    public String getAnalyticsMinorString() {
        return mArticleId;
    }

    @Override
    protected void loadWithNode(Node data) {
        mNewsData = new NewsData(data);
    }

    @Override
    protected String getLoadingId() {
        return mArticleId;
    }

    @Override
    protected boolean loadRequired() {
        // A null mNewsData forces a fetch. This is why loadArticle clears it before dispatching.
        return mNewsData == null;
    }

    void loadArticle(String articleId) {
        // This ends the page view of the article being left, before mArticleId changes.
        AnalyticsManager.endPageView(analyticsKeyPageView);

        if(Config.isAFLApp() && item !=null ){
             // For AFL the item moves to the neighbour being opened (next or previous), so the
             // link map built in populate() follows that item.
             item = item.nextItem != null && TextUtils.equals(item.nextItem.id, articleId) ? item.nextItem : item.prevItem;
        }
        if (mNewsData != null) {
            // The viewed event is posted with the old article's data, which is still held at this
            // point.
            RxBus.getInstance().post(new AnalyticsEventArticleViewed(mNewsData, analyticsKeyPageView));
        }

        // The AFL and AHL_LV apps skip the read marking. In every other app, the article being
        // opened is marked as read.
        if ( Config.isAFLApp() || Config.APP_ID.equalsIgnoreCase("AHL_LV") ) {
            //  don't mark items as read for AFL or AHL_LV
        } else {
            MarkItemAsReadThread tread = new MarkItemAsReadThread(this, articleId);
            tread.start();
        }

        // The id must be updated before the page view starts and before dispatchLoad, because
        // getAnalyticsMinorString and getLoadingId both return mArticleId.
        mArticleId = articleId;

        analyticsKeyPageView = AnalyticsManager.startPageView(getAnalyticsMajorString(), getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId());

        mNewsData = null;
        dispatchLoad(false);
    }

    @Override
    public HashMap<String, Object> getLoadedAdobeExtraVars() {
        // The map stays empty when no article is loaded, so no article variables are sent.
        HashMap<String, Object> adobeVars = new HashMap<>();

        if (mNewsData != null) {
            adobeVars.put("event_article_view", "true");

            adobeVars.put("article_name", mNewsData.headline);
            adobeVars.put("article_author", mNewsData.author);
            adobeVars.put("article_id", mNewsData.id);
        }

        return adobeVars;
    }

    @Override
    protected String getAdobePageDetail() {
        if (mNewsData != null) {
            return mNewsData.headline;
        }
        return null;
    }

    @Override
    public Object getAnalyticsExtraDataObject() {
        return mNewsData;
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_news;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_NEWS;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    /**
     * Writes a read marker to the viewed-media database off the UI thread. It takes the activity
     * as its Context.
     */
    private class MarkItemAsReadThread extends Thread {

        String id;
        Context context;

        MarkItemAsReadThread(Context context, String id) {
            this.id = id;
            this.context = context;
        }

        @Override
        public void run() {
            if (context == null) {
                return;
            }

            ViewedMediaDbHelper mDbHelper = new ViewedMediaDbHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            // The row is inserted only when no entry with this media id exists, so opening the
            // same article again adds no duplicate.
            if (!dbContainsId(db, id)) {
                ContentValues vals = new ContentValues();
                vals.put("mediaid", id);
                vals.put("isread", Integer.valueOf(1));
                db.insert(
                        "entry",
                        null,
                        vals);
            }

            // The database is closed on every path through run, whether or not a row was inserted.
            db.close();
        }

        boolean dbContainsId(SQLiteDatabase db, String id) {
            String query = "Select * from entry where mediaid = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});

            // Any matching row counts as present, and the cursor is closed on both return paths.
            if (cursor.getCount() <= 0) {

                cursor.close();
                return false;
            }
            cursor.close();
            return true;
        }
    }
}
