/*
 * Shows the detail page for one calendar event by rendering HTML from the feed in a WebView.
 * onCreate reads the event id, heading, title and timestamp from the Intent. Saved state then
 * overrides the id and heading and restores the parsed data, and only after that does it call
 * super.onCreate. The class fills the LoadingActivity hooks: loadRequired decides whether to
 * fetch, loadWithNode builds an EventDetailData, populateViews inflates and binds the layout, and
 * populate renders the page. The title-bar share button hands the same data to a ShareLauncher,
 * and the inner WebViewClient routes links tapped inside the page.
 */
package com.belravel.nba.mobile.calendar.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.social.ShareLauncher;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobile.widget.DateWidget;
import com.belravel.nba.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventDetailActivity extends LoadingActivity {
    /**
     * Static hook shared by all instances; when it is set, createIntent hands intent creation to
     * it instead of building the default intent.
     */
    public static CustomizeEventDetail customizeEventDetail;
    public static final String EXTRA_ID = "blog article extra article id";
    public static final String EXTRA_HEADING = "blog article extra article heading";
    public static final String SAVE_INSTANCE_EVENT_ID = "Event detail Activity event id";
    private static final String SAVE_INSTANCE_EVENT_HEADING = "Event detail Activity event heading";
    public static final String SAVE_INSTANCE_EVENT_DATA = "Event detail Activity event data";

    @BindView(R.id.event_detailHtml_web_view)
    @Nullable
    WebView mWebViewDetailHtml;

    @BindView(R.id.event_detail_linear_layout)
    @Nullable
    LinearLayout mLinearLayout;

    @BindView(R.id.event_detail_frame_layout)
    @Nullable
    FrameLayout mFrameLayout;

    @BindView(R.id.date_widget)
    DateWidget mDateWidget;
    @BindView(R.id.event_buy_tickets_button)
    View ticketsButton;

    @BindView(R.id.event_image)
    ImageView eventImageView;

    @BindView(R.id.event_title)
    TextView mEventTitle;

    @BindView(R.id.event_date_time)
    TextView mEventDateTime;

    @BindView(R.id.event_description)
    TextView mEventDescription;

    @BindView(R.id.loadProgress)
    @Nullable
    ProgressBar mProgressBar;

    /**
     * Null until loadWithNode runs or saved state restores it; loadRequired and
     * onSaveInstanceState both key on this being null.
     */
    protected EventDetailData data;

    private String eventHeading, eventId, eventTitle;
    private Date eventDate;

    private ShareLauncher mShareLauncher;

    /**
     * Static table of canned resource ids, indexed by numeric event id minus one; it must be
     * filled before getCannedLoadingId is called.
     */
    public static ArrayList<Integer> canned_articles;

    public static final String EXTRA_TITLE = "event title";
    public static final String EXTRA_TIMESTAMP = "event timestamp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first so the saved-state values below can override id and heading; title
        // and date come only from the Intent and are later handed to the web client for analytics.
        Intent i = getIntent();
        eventId = i.getStringExtra(EXTRA_ID);
        eventHeading = i.getStringExtra(EXTRA_HEADING);
        eventTitle = i.getStringExtra(EXTRA_TITLE);
        eventDate = (Date) i.getSerializableExtra(EXTRA_TIMESTAMP);

        if (savedInstanceState != null) {
            data = (EventDetailData)savedInstanceState.getSerializable(SAVE_INSTANCE_EVENT_DATA);
            eventId = savedInstanceState.getString(SAVE_INSTANCE_EVENT_ID);
            eventHeading = savedInstanceState.getString(SAVE_INSTANCE_EVENT_HEADING);
        }

        // getAnalyticsMinorString returns eventId, so the id must already be read above for the
        // launcher to get it.
        mShareLauncher = new ShareLauncher(this, getAnalyticsMajorString(), getAnalyticsMinorString());

        // Called last so that, if the base class runs its loading hooks during creation, they
        // already see the event id and any restored data.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When nothing was loaded yet, data is left out, so after a restore loadRequired stays
        // true and the event is fetched again.
        if (data != null) {
            outState.putSerializable(SAVE_INSTANCE_EVENT_DATA, data);
        }
        outState.putString(SAVE_INSTANCE_EVENT_ID, eventId);
        outState.putString(SAVE_INSTANCE_EVENT_HEADING, eventHeading);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        // The share icon opens the share popup built from the current data.
        titlebar.setAdditionalRightIconButton(this, R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare();
            }
        }, 1);
    }

    private void onClickShare() {
        mShareLauncher.setShareData(data);
        Popup.sharePopup(this, mShareLauncher);
    }

    @Override
    protected String getLoadingId() {
        return eventId;
    }

    @Override
    protected int getCannedLoadingId() {
        // Example: id "3" parses to index 2. A non-numeric id is logged and keeps index 0.
        int ind = 0;
        try {
            int i = Integer.parseInt(eventId);
            ind = i - 1;
        } catch (NumberFormatException e) {
            DLog.v("Caught NFE parsing event id");
        }

        return canned_articles.get(ind);
    }

    @Override
    protected void loadWithNode(Node n) {
        data = new EventDetailData(n);
    }

    @Override
    protected boolean loadRequired() {
        // Already loaded or restored data skips the fetch.
        return data == null;
    }

    @Override
    protected void populateViews() {
        this.setContentView(R.layout.event_detail_activity);
        ButterKnife.bind(this);
        // The tickets button starts hidden; only setUpWithoutWebView can make it visible.
        ticketsButton.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void populate() {

        // Both branches end in the WebView setup; the condition only adds a log line for one
        // APP_ID.
        if ((data.infoUrl != null) && (Config.APP_ID.equals("VENUE_BRE"))) {
            DLog.v("contenders", "Came in Breeders Event Detail with infoUrl:"+data.infoUrl);
            setUpWithWebView();
        } else {
            setUpWithWebView();
        }
    }

    private void setUpWithWebView(){

        // A heading passed in the Intent or restored from state wins; otherwise the feed's heading
        // is used for the toolbar.
        if (TextUtils.isEmpty(eventHeading)) {
            eventHeading = data.heading;
        }
        super.setTitle(eventHeading); // set the title of toolbar
        // The frame holding the WebView is shown and the native layout is hidden, so only one
        // presentation is visible.
        mFrameLayout.setVisibility(View.VISIBLE);
        mLinearLayout.setVisibility(View.GONE);
        mWebViewDetailHtml.setVisibility(View.VISIBLE);

        WebSettings webSettings = mWebViewDetailHtml.getSettings();
        // The client shows the progress bar as soon as it is built and hides it in onPageFinished;
        // id, title and date go along for analytics when links are tapped.
        mWebViewDetailHtml.setWebViewClient(new YCUrlWebViewClient(mProgressBar, eventId, eventTitle, eventDate));
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the page and its resources fetch fresh content on every load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        // The HTML comes from the feed rather than a URL; with a null base URL, relative links
        // inside it have no page to resolve against.
        mWebViewDetailHtml.loadDataWithBaseURL(null, data.detailHTML, "text/html", "utf-8", null);
    }

    /**
     * Native-layout presentation: fills the date widget, title, time, description, image and
     * tickets button from data.
     */
    private void setUpWithoutWebView(){
        DLog.v("filter", "DetailHtml Node not found so populating with layouts");
        mFrameLayout.setVisibility(View.GONE);
        mLinearLayout.setVisibility(View.VISIBLE);
        mWebViewDetailHtml.setVisibility(View.GONE);

        // A null date means the feed date failed to parse; the widget is hidden and the time text
        // is left unset.
        if (data.date != null) {
            mDateWidget.setDate(data.date);
        }else{
            mDateWidget.setVisibility(View.GONE);
        }

        mEventTitle.setText(data.title);
        // The title is drawn 4 dp larger than the body text size taken from
        // Config.ARTICLE_TEXT_SIZE.
        mEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Config.ARTICLE_TEXT_SIZE + 4));

        // "EEE h:mma" gives the short weekday, a 12-hour hour without padding, minutes and the
        // AM/PM marker, e.g. "Sat 7:30PM" in an English locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE h:mma");

        if (data.date != null) {
            String formatted_date = formatter.format(data.date);
            mEventDateTime.setText(formatted_date);
        }

        mEventDescription.setText(data.info);
        mEventDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Config.ARTICLE_TEXT_SIZE);

        if(titlebar!=null) super.setTitle(data.title);

        if(!TextUtils.isEmpty(data.imageUrl)) {
            DLog.v("filter","Found url for Image view: " + data.imageUrl);
            Picasso.with(this).load(data.imageUrl).into(eventImageView);
        }

        Log.d("qwerty", data.cardsUrl);

        // The button is shown only when the feed supplies a ticket URL.
        ticketsButton.setVisibility(TextUtils.isEmpty(data.ticketUrl) ? View.GONE : View.VISIBLE);
    }

    /**
     * Reports the click to analytics when enabled, then opens WebActivity on the ticket URL with
     * the title "Buy Tickets".
     */
    @OnClick(R.id.event_buy_tickets_button)
    void onClickTickets() {
        // Record Adobe Analytics for this event
        if (MSGAdobeManager.ADOBE_ENABLED) {
            MSGAdobeManager.trackBuyTicketsButtonClick(data.title, data.id, data.date);
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("Web activity extra url", data.ticketUrl);
        intent.putExtra("Web activity extra title", "Buy Tickets");
        super.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Results go to the share launcher so a started share flow can finish.
        mShareLauncher.onActivityResult(reqCode, resCode, data);
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_event_detail;
    }

    @Override
    public boolean shouldAutoupdate() {
        return false;
    }

    @Override
    protected boolean usesRefreshButton() {
        return false;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_EVENT_DETAIL;
    }

    @Override
    public String getAnalyticsMinorString() {
        return eventId;
    }

    /**
     * Without the hook, the intent carries only EXTRA_ID, so heading, title and timestamp stay
     * null and the toolbar falls back to the loaded data's heading.
     */
    public static Intent createIntent(Context context, String eventId) {
        if (customizeEventDetail != null) {
            return customizeEventDetail.getIntent(context, eventId);
        } else {
            Intent intent = new Intent(context, EventDetailActivity.class);
            intent.putExtra(EXTRA_ID, eventId);
            return intent;
        }

    }

    /**
     * Inner class, so it can reach the activity's application context; it tracks page loading on a
     * progress bar and intercepts link navigation.
     */
    public class YCUrlWebViewClient extends WebViewClient {
        public ProgressBar progressBar;
        public String id, title;
        public Date date;
        public YCUrlWebViewClient(ProgressBar b) {
            new YCUrlWebViewClient(b,"","",null);
        }
        public YCUrlWebViewClient(ProgressBar progressBar, String id, String title,Date date) {
            this.progressBar = progressBar;
            this.date = date;
            this.id = id;
            this.title = title;
            // progressBar must be non-null; it stays visible from construction until a page
            // finishes loading.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "Click is working", Toast.LENGTH_SHORT).show();
                }
            });
            DLog.v("contenders","progressBar visible");
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 21 and above, every intercepted navigation is reported to analytics with the
            // event's title, id and date and then handled here, so true is returned in both
            // branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (MSGAdobeManager.ADOBE_ENABLED) {
                    MSGAdobeManager.trackBuyTicketsButtonClick(title, id, date);
                }
                YCUrl url = new YCUrl(request.getUrl().toString());
                // App links go to the URL resolver with the application context; all other links
                // are loaded into this same WebView instead of an external browser.
                if (url.isYCLink()) {
                    DLog.v("contenders","Found Override Yc Url : "+ request.getUrl().toString()
                            +"\nPath: " + url.getPath()
                            +"\nFirstPath: " + url.getFirstPathSegment()
                            +"\nLastPath: " + url.getLastPathSegment()
                            +"\nId: " + url.getQueryParameter("id")
                            +"\nTitle: " + url.getQueryParameter("title")
                            +"\nIsFeature:" + url.isBelraVelFeature()
                            +"\nis name feature" + url.isBelraVelFeature(url.getFirstPathSegment())
                    );
                    YCUrlResolver.get().resolveUrl(url, EventDetailActivity.this.getApplicationContext());
                    return true;
                } else {
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
            }
            return false; // then it is not handled by default action
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DLog.v("contenders", "progressBar invisible");
            // Runs after every finished page, including pages loaded through loadUrl above, so the
            // bar stays hidden after the first load.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Lets another component supply its own intent for opening an event; install it through the
     * static customizeEventDetail field.
     */
    public interface CustomizeEventDetail {
        Intent getIntent(Context context, String eventId);
    }
}
