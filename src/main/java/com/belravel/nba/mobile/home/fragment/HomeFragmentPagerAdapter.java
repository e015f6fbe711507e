/*
 * Supplies the pages of a swipeable home screen, one per FilterBarTab, and uses each tab's title
 * as its page title. getItem picks the fragment class from the tab's list_type and passes on the
 * tab's path where the factory takes one. It then adds the tab's league string to the new
 * fragment's arguments. Tab types not handled get a placeholder page that only shows the tab
 * title.
 */
package com.belravel.nba.mobile.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.home.data.FilterBarTab;
import com.belravel.nba.mobileapp.R;

import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    private List<FilterBarTab> tabs;

    public HomeFragmentPagerAdapter(FragmentManager fm, List<FilterBarTab> tabs) {
        super(fm);
        // The list is held as passed, and positions index straight into it.
        this.tabs = tabs;
    }


    @Override
    public Fragment getItem(int position) {

        // FragmentStatePagerAdapter calls this when a page's fragment has to be created, so each
        // call builds a new fragment for the tab at that position.
        FilterBarTab tab = tabs.get(position);
        Fragment frag = null;

        switch (tab.list_type) {
            case WEBSITE:
                frag = HomeWebsiteFragment.newInstance(tab.path);
                break;
            case MEDIA:
                frag = HomeMediaListFragment.newInstance(tab.path);
                break;
            case CARDS:
                // Cards tabs get "HOME" as their analytics major and do not append events.
                frag = CardsListFragment.newInstance(tab.path, "HOME");
                break;
            case TWITTER:
                frag = new HomeTwitterFragment();
                break;
            case HIGHLIGHTS:
                frag = HomeHighlightsFragment.newInstance();
                break;
            case SCHEDULE:
                // Schedule and scores tabs take no path, only the analytics major and
                // NBAHomeFragment.GAMES_INLINE_ADS_DISABLED.
                frag = HomeGamesFragment.newInstance("HOME", NBAHomeFragment.GAMES_INLINE_ADS_DISABLED);
                break;
            case SCORES:
                frag = HomeScoreFragment.newInstance("HOME", NBAHomeFragment.GAMES_INLINE_ADS_DISABLED);
                break;
            case LIVE:
            // Both live tab types open the same cameras fragment with the tab's path.
            case CAMS_LIVE:
                frag = LiveCamerasFragment.newInstance(tab.path);
                break;
            case EVENTS:
                frag = EventCardsListFragment.newInstance(tab.path);
                break;
            case AGGREGATE:
                // Aggregate tabs pass mediaPath and card_path instead of path.
                frag = MixedMediaListFragment.newInstance(tab.mediaPath, tab.card_path);
                break;
            case NGS_HIGHLIGHTS:
                frag = NGSHighlightsFragment.newInstance();
                break;
            default:
                // Any list_type not matched above gets the placeholder page.
                frag = DefaultFragment.newInstance(tab);
        }

        // Pass the tab's league parameter into the fragment's arguments
        if(tab.league != null) {
            // A fragment that already has arguments gets the league added to that bundle in place;
            // one without arguments gets a new bundle holding only the league.
            if(frag.getArguments() != null){
                frag.getArguments().putString("loading fragment league param", tab.league);
            }else{
                Bundle args = new Bundle();
                args.putString("loading fragment league param", tab.league);
                frag.setArguments(args);
            }
        }

        return frag;

    }

    @Override
    public int getCount() {

        // A null tab list gives zero pages rather than an error.
        return tabs != null ? tabs.size() : 0;

    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles come straight from the tab at the same position that getItem used.
        return tabs.get(position).title;

    }



    /**
     * Placeholder page for unmatched tab types; it shows the tab title carried in its arguments.
     */
    public static class DefaultFragment extends YinzSupportFragment {

        TextView textView;

        public static DefaultFragment newInstance(FilterBarTab tab) {
            DefaultFragment df = new DefaultFragment();
            Bundle args = new Bundle();
            args.putString("tab", tab.title);
            df.setArguments(args);
            return df;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // The view from super.onCreateView must contain test_text_view, which shows the "tab"
            // argument that newInstance stored.
            textView = (TextView) view.findViewById(R.id.test_text_view);
            textView.setText(this.getArguments().getString("tab"));
            return view;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.aahome_test_frag;
        }
    }
}
