/*
 * Shows links to the previous and next stories below a news article and reports its own height to
 * a static listener. The link map comes from a serialized NewsData argument read in onCreate.
 * onCreateView binds the fragment's views, builds one LinkHolder for the previous-link view and,
 * on tablets only, a second one for the next-link view, then fills them through load. A click
 * looks up the same map key and asks a hosting NewsActivity to load that link's article id. The
 * measured height is kept in a static field, so a listener registered later still gets the last
 * value.
 */
package com.belravel.nba.mobile.media.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

public class NewsNavigationFragment extends YinzSupportFragment {

    /**
     * Shared by all instances. Zero means no layout pass has reported a height yet, and
     * setNewsNavigationHeightListener uses that to decide whether to call back at once.
     */
    private static int height;
    public static NewsNavigationHeightListener heightListener;
    private Map<String, Link> mLinks;
    /**
     * Null when the inflated layout has no next_link view; onCreateView only binds a holder to it
     * when Config.isTABLET is set.
     */
    @Nullable
    @BindView(R.id.next_link)
    View mNextLink;
    @BindView(R.id.previous_link)
    View mPreviousLink;
    private LinkHolder mPreviousLinkHolder;
    private LinkHolder mNextLinkHolder;
    private Unbinder unbinder;

    /**
     * Passes data through the arguments bundle under the key "data", which onCreate reads back.
     */
    public static NewsNavigationFragment getInstance(NewsData data) {
        NewsNavigationFragment fragment = new NewsNavigationFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static void setNewsNavigationHeightListener(NewsNavigationHeightListener listener) {
        heightListener = listener;
        // Replays the last known height so that a listener set after layout does not wait for the
        // next layout pass.
        if (height != 0) heightListener.onNavigationHeightReceived(height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        if(bundle != null){
            NewsData data = (NewsData) bundle.getSerializable("data");
            if(data != null) {
                // mLinks stays null if the argument is absent, and onCreateView then skips load.
                mLinks = data.linkMap;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.news_navigation, container, false);

        // The returned Unbinder is kept so onDestroyView can clear the bound views and click
        // listeners.
        unbinder = ButterKnife.bind(this, view);

        mPreviousLinkHolder = new LinkHolder();
        // Each holder is bound against its own link view, so the shared child ids resolve to that
        // link's copies.
        ButterKnife.bind(mPreviousLinkHolder, mPreviousLink);
        mPreviousLinkHolder.root = mPreviousLink;

        if (Config.isTABLET) {
            mNextLinkHolder = new LinkHolder();
            ButterKnife.bind(mNextLinkHolder, mNextLink);
            mNextLinkHolder.root = mNextLink;

            mNextLinkHolder.mNewsLinkText.setText("Previous Story");
        }

        if (mLinks != null) load(mLinks);
        // This listener fires on every global layout pass, so the height is re-read and
        // re-reported after each one. Posting defers the read until the current pass has finished.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.post(new Runnable(){
                    @Override
                    public void run() {
                        height = view.getHeight();
                        if (heightListener != null) heightListener.onNavigationHeightReceived(height);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void load(Map<String, Link> links) {
        // Before the fragment is attached this does nothing at all, not even storing links.
        if (isAdded()) {
            mLinks = links;

            if (mPreviousLinkHolder != null) {
                // A missing "Previous" key hides the holder's root through LinkHolder.bind.
                mPreviousLinkHolder.bind(links.get("Previous"));
                // Set after bind because bind clears this label for links whose type is not
                // "Previous". The label therefore always ends up as the news_link_next string.
                mPreviousLinkHolder.mNewsLinkText.setText(getString(R.string.news_link_next));
            }

            if (mNextLinkHolder != null) {
                mNextLinkHolder.bind(links.get("Next"));
            }
        }
    }

    private void navigate(Link link) {
        // Null when the map has no entry for the clicked direction.
        if (link == null) return;

        // Navigation only happens inside NewsActivity; with any other host the click is ignored.
        if (getActivity() instanceof NewsActivity) {
            NewsActivity activity = (NewsActivity) getActivity();
            activity.loadArticle(link.id);
        }
    }

    @OnClick(R.id.previous_link)
    public void onClickPrevious() {
        // Reads the current map, so a later load changes where this click goes.
        navigate(mLinks.get("Previous"));
    }

    @Nullable
    @OnClick(R.id.next_link)
    @Optional
    public void onClickNext() {
        navigate(mLinks.get("Next"));
    }

    public static class LinkHolder {

        @BindView(R.id.news_link_text)
        public TextView mNewsLinkText;

        @BindView(R.id.story_title)
        public TextView mStoryTitle;

        @BindView(R.id.story_date)
        public TextView mStoryDate;

        @BindView(R.id.picture)
        public ImageView mPicture;

        public View root;

        /**
         * Hides the whole link when there is no target story. Otherwise it shows the link and
         * fills the title, date and picture.
         */
        private void bind(final Link link) {
            if (link == null) {
                root.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.VISIBLE);

                if (!"Previous".equals(link.type)) {
                    mNewsLinkText.setText("");
                }

                // With a null timestamp the date view keeps whatever text it already had.
                if (link.timestamp != null) {
                    // Gives the day, the abbreviated month name and a four-digit year in the
                    // default locale.
                    DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                    mStoryDate.setText(dateFormat.format(link.timestamp));
                }

                mStoryTitle.setText(link.title);

                if (!TextUtils.isEmpty(link.imageUrl)) {
                    // Posted so the request starts after the current layout pass; fit() scales the
                    // image to the ImageView's measured size.
                    mPicture.post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(mPicture.getContext()).load(link.imageUrl).fit().into(mPicture);
                        }
                    });
                } else {
                    mPicture.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Receives the navigation view's height in pixels after each layout pass.
     */
    public interface NewsNavigationHeightListener {
        void onNavigationHeightReceived(int height);
    }
}
