/*
 * Runs a two-page first-time walkthrough as its own activity: a ViewPager with dot indicators
 * shows two instances of the nested page fragment, and three buttons step through the pages and
 * close the activity. The nested Page enum supplies the page positions to both the adapter and the
 * page-change listener, so ONE is position 0 and TWO is position 1. Selecting a page changes which
 * buttons are faded in. Next jumps to page two, the more-info button opens a web page screen, and
 * the all-set button finishes the activity.
 */
package com.dranotix.presencesdk.event_tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.util.CommonUtils;
import com.dranotix.presencesdk.util.LocaleHelper;
import com.dranotix.presencesdk.util.SimpleWebView;

import java.util.ArrayList;
import java.util.List;

public final class FtueRotatingBarcodeView extends AppCompatActivity
{
    private Button buttonMoreInfo;

    private Button buttonNext;

    private Button buttonAllSet;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Passes the incoming base context through LocaleHelper before the activity uses it, so
        // resources resolved later come from the returned context. These include the layout and
        // strings such as the web page title.
        super.attachBaseContext(LocaleHelper.getLocalizedContextIfAvailable(newBase));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presence_sdk_activity_ftue_barcode);

        ViewPager pager = (ViewPager) this.findViewById(R.id.presence_sdk_ftue_pager);
        FtuePagerAdapter ftuePagerAdapter = new FtuePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(ftuePagerAdapter);

        TabLayout pagerIndicator = (TabLayout) this.findViewById(R.id.presence_sdk_ftue_pager_dots);
        // Passing true keeps the dot indicator refreshed when the adapter's data changes, so the
        // dots follow the pager's two positions.
        pagerIndicator.setupWithViewPager(pager, true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Only the two known positions change the buttons. The listener runs when the page
                // changes, and this code sets no button state for the page shown at creation.
                if (position == FtuePageFragment.Page.ONE.getValue())
                {
                    showPageOne();
                }
                else if (position == FtuePageFragment.Page.TWO.getValue())
                {
                    showPageTwo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // The button fields are assigned here, before any listener can fire, because showPageOne
        // and showPageTwo read them.
        buttonMoreInfo = (Button) this.findViewById(R.id.presence_sdk_ftue_button_more_info);
        buttonNext = (Button) this.findViewById(R.id.presence_sdk_ftue_button_next);
        buttonAllSet = (Button) this.findViewById(R.id.presence_sdk_ftue_button_all_set);

        buttonMoreInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openFtueUrl();
            }
        });
        buttonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the enum value (1) instead of incrementing the current item, so Next always
                // lands on page two; true animates the scroll.
                pager.setCurrentItem(FtuePageFragment.Page.TWO.getValue(), true);
            }
        });

        buttonAllSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * In the page one state only Next is faded in. The page two state instead shows the more-info
     * and all-set buttons and fades Next out.
     */
    private void showPageOne()
    {
        CommonUtils.fadeOut(buttonMoreInfo);
        CommonUtils.fadeIn(buttonNext);
        CommonUtils.fadeOut(buttonAllSet);
    }

    private void showPageTwo()
    {
        CommonUtils.fadeIn(buttonMoreInfo);
        CommonUtils.fadeOut(buttonNext);
        CommonUtils.fadeIn(buttonAllSet);
    }

    private void openFtueUrl()
    {
        // Opens the web page screen, passing the URL from ConfigManager and a localized title as
        // string extras under the keys "simple_webView_URL" and "simple_webView_TITLE".
        Intent ftueUrlIntent = new Intent(this, SimpleWebView.class);
        ftueUrlIntent.putExtra("simple_webView_URL", ConfigManager.getBarcodeV2HowToURL());
        ftueUrlIntent.putExtra("simple_webView_TITLE",
                getString(R.string.presence_sdk_ftue_barcode_how_to_use));
        startActivity(ftueUrlIntent);
    }

    static public class FtuePageFragment extends Fragment
    {
        /**
         * Argument key under which getInstance stores the Page value and onCreateView reads it
         * back.
         */
        private static final String PAGE_NUMBER_ARG = "page";

        public static Fragment getInstance(Page pageNumber)
        {
            Fragment ftuePageFragment = new FtuePageFragment();

            Bundle args = new Bundle();
            args.putInt(PAGE_NUMBER_ARG, pageNumber.getValue());
            ftuePageFragment.setArguments(args);

            return ftuePageFragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.presence_sdk_fragment_ftue_page, container,
                    false);

            // Missing arguments and a missing key both resolve to page one, because getInt returns
            // 0 for an absent key and ONE's value is 0.
            int pageNumber = Page.ONE.getValue();
            if (null != getArguments())
            {
                pageNumber = getArguments().getInt(PAGE_NUMBER_ARG);
            }

            // Page one uses the inflated layout as it is. Only page two overwrites the title,
            // subtitle, description and image.
            if (pageNumber == Page.TWO.getValue())
            {
                TextView ftueTitle = view.findViewById(R.id.presence_sdk_ftue_title);
                ftueTitle.setText(R.string.presence_sdk_ftue_page_2_title);

                TextView ftueSubtitle = view.findViewById(R.id.presence_sdk_ftue_subtitle);
                ftueSubtitle.setText(R.string.presence_sdk_ftue_page_2_subtitle);

                TextView ftueDescription =
                        view.findViewById(R.id.presence_sdk_ftue_description);
                ftueDescription.setText(R.string.presence_sdk_ftue_page_2_description);

                ImageView ftueImage = view.findViewById(R.id.presence_sdk_ftue_image);
                ftueImage.setImageResource(R.drawable.presence_sdk_ftue_image_2);
            }

            return view;
        }

        /**
         * Maps each page to its pager position. The values must stay 0 and 1, in that order,
         * because they are used directly as ViewPager indices.
         */
        enum Page
        {
            ONE(0),
            TWO(1);

            private final int pageNumber;

            Page(int pageNumber)
            {
                this.pageNumber = pageNumber;
            }

            public int getValue()
            {
                return pageNumber;
            }
        }
    }

    private static class FtuePagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Both fragments are created once in the constructor and held here in position order for
         * the adapter's lifetime.
         */
        List<Fragment> pages;

        FtuePagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
            pages = new ArrayList<>();

            FtuePageFragment.Page pageOne = FtuePageFragment.Page.ONE;
            pages.add(FtuePageFragment.getInstance(pageOne));

            FtuePageFragment.Page pageTwo = FtuePageFragment.Page.TWO;
            pages.add(FtuePageFragment.getInstance(pageTwo));
        }

        @Override
        public Fragment getItem(int position)
        {
            // The pager asks for positions below getCount, which is the list size of 2.
            if (position < pages.size())
            {
                return pages.get(position);
            }

            return null;
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }
    }
}
