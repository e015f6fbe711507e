/*
 * Shows a game's related media as swipeable cards with a dot indicator. The base loader calls
 * loadWithNode, which wraps the parsed node in MediaData and stores it. Later, populate turns
 * every item into a card in the pager. onCreateView must run first so the pager and adapter exist.
 * Page changes keep the dots in step with the visible card.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.cards.pager.PageControl;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.ui.SimpleViewPagerAdapter;
import com.belravel.nba.mobileapp.R;

public class RelatedMediaFragment extends GameLoadingFragment<MediaData> implements ViewPager.OnPageChangeListener {
    public static final String TAG = "RelatedMediaFragment";

    /**
     * Passed to the base class and matched again in populate, so both places must use the same
     * value.
     */
    private static final int LOADER_TYPE_MEDIA = 4;

    private Unbinder unbinder;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.page_control)
    PageControl mPageControl;

    private SimpleViewPagerAdapter mViewPagerAdapter;

    public RelatedMediaFragment() {
        super(LOADER_TYPE_MEDIA);
    }

    @Override
    protected void loadWithNode(int loaderType, Node info) {
        // Only stores the data; cards are built later, when populate runs.
        setData(new MediaData(info));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.related_media_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        mViewPagerAdapter = new SimpleViewPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);

        // add margin between pages
        mViewPager.setClipToPadding(false);
        final float pageMargin = getResources().getDimension(R.dimen.card_view_in_view_pager_margin);
        mViewPager.setPageMargin((int) pageMargin);
        mViewPager.addOnPageChangeListener(this);

        return view;
    }

    @Override
    protected void populate(int loaderType) {
        switch (loaderType) {
            case LOADER_TYPE_MEDIA:
                MediaData items = getData();
                // If the view is already gone, the method returns before touching the adapter,
                // whose views belong to the destroyed layout.
                if (getView() == null) {
                    break;
                }
                // Clearing first keeps a repeated load from appending duplicate cards.
                mViewPagerAdapter.clearAllViews();
                // Cards are only built when there is a view and the result is non-empty.
                if (items != null && !items.isEmpty()) {
                    // Groups are flattened into one card per item, so two groups of 3 and 2 items
                    // give 5 cards and 5 dots.
                    for (MediaGroup itemGroup : items) {
                        for (MediaItem item : itemGroup) {
                            View card = createMediaItem(item);
                            mViewPagerAdapter.addView(card);
                        }
                    }

                    mPageControl.setNumberOfDots(mViewPagerAdapter.getCount());
                    mViewPager.setVisibility(View.VISIBLE);
                    mViewPagerAdapter.notifyDataSetChanged();
                } else {
                    // Hides the whole fragment rather than showing an empty pager.
                    getView().setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @NonNull
    private View createMediaItem(final MediaItem item) {
        // The pager is given as parent only so layout params resolve; the adapter adds the view
        // itself, hence attachToRoot is false.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.related_media_card, mViewPager, false);

        ImageView imageThumb = (ImageView) ButterKnife.findById(view, R.id.card_view_image_thumb);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Picasso.with(getContext()).load(item.getImageUrl()).into(imageThumb);
        }

        ImageView sponsor_logo = (ImageView) ButterKnife.findById(view, R.id.sponsor_logo);
        // Without a sponsor URL the logo slot is removed so it takes no space.
        if (!TextUtils.isEmpty(item.sponsorUrl)) {
            Picasso.with(getContext()).load(item.sponsorUrl).into(sponsor_logo);
        } else {
            sponsor_logo.setVisibility(View.GONE);
        }

        TextView related_video_title = (TextView) view.findViewById(R.id.card_view_video_title);
        related_video_title.setText(item.getHeadline());

        ImageView related_button_icon = (ImageView) ButterKnife.findById(view, R.id.card_view_button_icon);
        // The icon is a drawable resource chosen by media type and loaded through Picasso like the
        // remote images.
        Picasso.with(getContext()).load(getFilterIcon(item.type)).into(related_button_icon);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaActivity.playMediaItem(getContext(), item, "RELATED_MEDIA");
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super nulls the bound pager and dot views so they are not reached after
        // the view is torn down.
        unbinder.unbind();
        super.onDestroyView();
    }


    /**
     * Stores the game id in the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static Fragment createFragment(String gameId) {
        final Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_GAME_ID", gameId);

        final RelatedMediaFragment fragment = new RelatedMediaFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlighted dot on the page the user swiped to.
        mPageControl.setSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getLoadingPath() {
        // Returns a string resource id, not the path text itself.
        return R.string.LOADING_PATH_MATCHCENTRE_VIDEO;
    }

    /**
     * NEWS, AUDIO and PHOTOS get their own icons; VIDEO and every other type fall back to the play
     * icon.
     */
    private static int getFilterIcon(MediaItem.Type filterType) {
        switch (filterType) {
            case NEWS:
                return R.drawable.icon_news;
            case AUDIO:
                return R.drawable.icon_audio;
            case VIDEO:
                return R.drawable.icon_play;
            case PHOTOS:
                return R.drawable.icon_photo;
            default:
                return R.drawable.icon_play;
        }
    }
}
