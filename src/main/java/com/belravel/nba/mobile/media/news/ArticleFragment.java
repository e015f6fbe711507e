/*
 * Shows one news story in a fragment whose views ButterKnife binds in onCreateView and releases in
 * onDestroyView. populateData may come before or after the views exist: it always stores the
 * story, fills the views only once they are bound, and onCreateView replays the stored story. The
 * body goes to the web view when HTML is present, otherwise to the text view. Both follow
 * Config.ARTICLE_TEXT_SIZE, which every article shares and which the smaller and larger buttons
 * step by 2. The stored story also feeds the open-on-web and share intents.
 */
package com.belravel.nba.mobile.media.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

/**
 * The article page of the news reader: date, author, headline, picture and the story (HTML in
 * the web view, or plain text), with text size, open-on-web and share buttons.
 */
public class ArticleFragment extends YinzSupportFragment
{
    TextView mNewsDate;
    TextView mNewsTime;
    TextView mNewsAuthor;
    TextView mNewsTitle;
    TextView mNewsSubTitle;
    ScrollingCallbackWebView mNewsContentHtml;
    TextView mNewsContent;
    ScrollView mNewsContentScroll;
    TextView mDisclaimer;
    ImageView mNewsImage;
    View mWebButton;
    View allButWebview;
    View textSmallerButton;
    View textLargerButton;
    View header;
    TextView nextStoryHeading;
    TextView prevStoryHeading;
    TextView prevStoryDate;
    TextView nextStoryDate;
    LinearLayout prevLayout;
    LinearLayout nextLayout;
    LinearLayout prevnextLayout;

    private Unbinder unbinder;
    /**
     * The last story passed to populateData, kept so the views can be filled later and so the web
     * and share actions still have it; while it is null those actions do nothing.
     */
    private NewsData data;

    public static ArticleFragment getInstance()
    {
        return new ArticleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.article_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Replays a story that arrived before the views were created.
        if (data != null)
            populateData(data);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; the next view gets a fresh binder there.
        unbinder.unbind();
    }

    public void populateData(NewsData newsData)
    {
        data = newsData;
        // The views are not bound yet: the story is kept and onCreateView fills them.
        if (mNewsTitle == null)
            return;
        mNewsDate.setText(newsData.date_formatted);
        mNewsTime.setText(newsData.time);
        mNewsAuthor.setText(newsData.author);
        mNewsTitle.setText(newsData.headline);
        mNewsSubTitle.setText(newsData.subtitles);
        mDisclaimer.setText(newsData.disclaimer);
        mDisclaimer.setVisibility(TextUtils.isEmpty(newsData.disclaimer) ? View.GONE : View.VISIBLE);
        mWebButton.setVisibility(TextUtils.isEmpty(newsData.storyUrl) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(newsData.imageUrl)) {
            mNewsImage.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(newsData.imageUrl).into(mNewsImage);
        } else {
            mNewsImage.setVisibility(View.GONE);
        }

        // HTML wins over plain text, so with storyHtml set the plain story is not shown; baseUrl
        // lets relative links and images in the HTML resolve.
        if (!TextUtils.isEmpty(newsData.storyHtml)) {
            mNewsContent.setVisibility(View.GONE);
            mNewsContentHtml.setVisibility(View.VISIBLE);
            mNewsContentHtml.loadDataWithBaseURL(newsData.baseUrl, newsData.storyHtml, "text/html", "UTF-8", null);
        } else {
            mNewsContentHtml.setVisibility(View.GONE);
            mNewsContent.setVisibility(View.VISIBLE);
            mNewsContent.setText(newsData.story == null ? null : Html.fromHtml(newsData.story));
        }
        // Runs after either branch so the view just shown uses the current shared size.
        applyTextSize();
    }

    private void applyTextSize()
    {
        mNewsContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.ARTICLE_TEXT_SIZE);
        mNewsContentHtml.getSettings().setDefaultFontSize(Config.ARTICLE_TEXT_SIZE);
    }

    void makeTextSmaller()
    {
        // Bounds are checked before each step of 2: from 14, taps give 12, 10, then stay at 10; on
        // the larger side, 28 gives 30 and it stops there.
        if (Config.ARTICLE_TEXT_SIZE > 10)
            Config.ARTICLE_TEXT_SIZE -= 2;
        applyTextSize();
    }

    void makeTextLarger()
    {
        if (Config.ARTICLE_TEXT_SIZE < 30)
            Config.ARTICLE_TEXT_SIZE += 2;
        applyTextSize();
    }

    void webButtonOnClick()
    {
        if (data != null && !TextUtils.isEmpty(data.storyUrl))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.storyUrl)));
    }

    void onClickShare()
    {
        if (data == null)
            return;
        // Prefers a non-empty social.url, else socialUrl; with headline "Win" and url "u" the text
        // is "Win u", and with a null url it is just "Win".
        String url = data.social != null && !TextUtils.isEmpty(data.social.url) ? data.social.url : data.socialUrl;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, data.headline);
        share.putExtra(Intent.EXTRA_TEXT, url == null ? data.headline : data.headline + " " + url);
        startActivity(Intent.createChooser(share, getString(R.string.news_share_title)));
    }
}
