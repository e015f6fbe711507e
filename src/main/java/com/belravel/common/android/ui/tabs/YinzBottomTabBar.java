/*
 * Builds a row of tab views from a list of navigation entries, with one inflated layout per entry
 * and an optional "More" tab at the end. setTabs clears the bar and reads the URL and target class
 * of the activity's starting intent. It highlights each entry whose resolved intent matches by
 * URL, or by class name when the starting intent has no URL. Entry clicks go back to the activity,
 * and More clicks go to the listener from setOnMoreButtonClickedListener. Every inflate and view
 * lookup reads the static resource IDs, so they must be assigned before setTabs runs.
 */
package com.belravel.common.android.ui.tabs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.ui.menu.NavigationSideMenuEntry;
import com.belravel.common.android.ui.menu.YinzMenuActivity;

import java.util.List;

/**
 * Implements a bottom tab bar for use in BelraVel apps.
 */
public class YinzBottomTabBar extends LinearLayout{

    /**
     * Stays null until setOnMoreButtonClickedListener is called, so a listener must be set before
     * any More tab can be clicked.
     */
    private BottomTabListener mListener;

    /**
     * Callback for the More tab, which is the only tab whose click does not go to the activity's
     * navigationItemClicked.
     */
    public interface BottomTabListener {
        public void moreTabClicked();
    }

    public YinzBottomTabBar(Context context) {
        super(context);
    }

    public YinzBottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YinzBottomTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Navigation item ID; used to identify the navigation item label. */
    public static int RESOURCE_ID_LABEL;
    /** Navigation item ID; used to identify the navigation item color. */
    public static int RESOURCE_ID_LABEL_COLOR;
    /** Navigation item ID; used to identify the active navigation item icon color. */
    public static int RESOURCE_ID_ICON_COLOR;
    /** More menu item ID; Used to identify the text in the more tab. */
    public static int RESOURCE_ID_ICON_MORE_TEXT;
    /** More menu item ID; Used to identify the drawable resource for the more tab icon. **/
    public static int RESOURCE_ID_ICON_MORE;
    /** Navigation item ID; used to identify the navigation item icon. */
    public static int RESOURCE_ID_ICON;
    /** Layout ID for the layout used for each tab. */
    public static int RESOURCE_ID_TAB_LAYOUT;
    /** Layout ID for the layout used for the section used for each tab. */
    public static int RESOURCE_ID_TAB_MENU_LINEAR_LAYOUT;

    /**
     * Reset to false at the end of every setTabs call; nothing in this class sets it to true.
     */
    public boolean needsRefresh = false;

    @SuppressWarnings("deprecation")
    public void setTabs(final YinzMenuActivity activity, List<NavigationSideMenuEntry> navData, boolean isMoreNeeded) {

        // Removes the tabs from any earlier call, so calling setTabs again rebuilds the bar rather
        // than appending to it.
        this.removeAllViews();

        String highlightedUrl = null;
        // Stays empty when the starting intent names no component.
        String highlightedClassName = "";

        final Intent startingIntent = activity.getIntent();

        // A non-null URL switches highlighting to URL matching, and a null one falls back to
        // comparing class names below.
        highlightedUrl = YinzMenuActivity.GET_YCURL.getYCUrlforIntent(startingIntent);
        if(startingIntent.getComponent() != null) {
            highlightedClassName = startingIntent.getComponent().getClassName();
        }

        for (final NavigationSideMenuEntry entry : navData) {

            // Inflated without a parent, so its layout params are set explicitly on the next line.
            View tabView = this.inflate(activity, RESOURCE_ID_TAB_LAYOUT, null);

            // Each tab has weight 1, so the tabs, including the More tab, share the leftover width
            // equally.
            tabView.setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));

            ImageView icon = (ImageView) tabView.findViewById(RESOURCE_ID_ICON);
            TextView label = (TextView) tabView.findViewById(RESOURCE_ID_LABEL);
            LinearLayout tabMenuLayout = (LinearLayout) tabView.findViewById(RESOURCE_ID_TAB_MENU_LINEAR_LAYOUT);

            String labelText = entry.title;
            String iconUrl = entry.icon_uri;

            // An entry with no icon URL keeps whatever image the tab layout defines.
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.with(activity).load(iconUrl).into(icon);
            }

            label.setText(labelText);
            // The description tabMenu_<title> lets a tab be found by its title; the More tab uses
            // tabMenu_More.
            tabMenuLayout.setContentDescription("tabMenu_"+labelText);

            // The intent is resolved only to learn its target class for highlighting, and clicks
            // navigate through the activity instead. Entries that resolve to null or to no
            // component are never highlighted.
            Intent intent = YinzMenuActivity.INTENT_RESOLVER.intentForEntryNoAnalytics(activity, entry);
            if (intent != null && intent.getComponent() != null) {
                String entryClassName = intent.getComponent().getClassName();
                // Example: if the starting URL is X, only the entry whose url equals X is
                // highlighted, even when another entry opens the same class. With no URL, every
                // entry that opens the starting activity's class is highlighted.
                if(highlightedUrl == null) {
                    if (entryClassName.equals(highlightedClassName)) {
                        label.setTextColor(ContextCompat.getColor(activity,RESOURCE_ID_LABEL_COLOR));
                        icon.setColorFilter(ContextCompat.getColor(activity,RESOURCE_ID_ICON_COLOR));
                    }
                }else{
                    if(highlightedUrl.equals(entry.url)) {
                        label.setTextColor(ContextCompat.getColor(activity,RESOURCE_ID_LABEL_COLOR));
                        icon.setColorFilter(ContextCompat.getColor(activity,RESOURCE_ID_ICON_COLOR));
                    }
                }
            }

            // Set the onclick
            tabView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each listener captures its own final entry, so every tab reports the entry
                    // it was built for.
                    activity.navigationItemClicked(entry);
                }
            });

            this.addView(tabView);
        }
        // The More tab is added after all the entry tabs and is never highlighted.
        if (isMoreNeeded){
            View moreTab = this.inflate(activity,RESOURCE_ID_TAB_LAYOUT,null);

            moreTab.setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,1));
            ImageView moreIcon = (ImageView) moreTab.findViewById(RESOURCE_ID_ICON);
            TextView moreLabel = (TextView) moreTab.findViewById(RESOURCE_ID_LABEL);
            LinearLayout moreTabMenuLayout = (LinearLayout) moreTab.findViewById(RESOURCE_ID_TAB_MENU_LINEAR_LAYOUT);

            // RESOURCE_ID_ICON_MORE is a drawable resource ID loaded through Picasso's resource
            // overload, and RESOURCE_ID_ICON_MORE_TEXT is a string resource ID passed to setText.
            Picasso.with(activity).load(RESOURCE_ID_ICON_MORE).into(moreIcon);
            moreLabel.setText(RESOURCE_ID_ICON_MORE_TEXT);
            moreTabMenuLayout.setContentDescription("tabMenu_More");

            moreTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called first, and the click is tracked with Adobe analytics
                    // only when that is enabled.
                    mListener.moreTabClicked();
                    if (MSGAdobeManager.ADOBE_ENABLED){
                        MSGAdobeManager.trackMoreMenuItemClick();
                    }
                }
            });

            this.addView(moreTab);
        }
        needsRefresh = false;
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setOnMoreButtonClickedListener(BottomTabListener listener){
        mListener = listener;
    }
}
