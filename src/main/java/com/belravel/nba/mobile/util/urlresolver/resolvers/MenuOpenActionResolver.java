/*
 * Handles MENU_OPEN by acting on the calling screen instead of launching one: it opens the more
 * tab in bottom-navigation mode or slides out the left drawer. It always returns null.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobileapp.R;

public class MenuOpenActionResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"MENU_OPEN"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        try {
            // Any other kind of context is ignored without error.
            if (context instanceof YinzMenuActivity) {
                YinzMenuActivity menuActivity = (YinzMenuActivity) context;
                // The navigation style decides the action. The drawer view is looked up through
                // superFindViewById and cast to DrawerLayout, so a different view type ends in the
                // catch below.
                if (ExpandableNavigationMenu.isBottomNav()) {
                    menuActivity.moreTabClicked();
                } else {
                    ((DrawerLayout) menuActivity.superFindViewById(YinzMenuActivity.RESOURCE_ID_DRAWER_LAYOUT)).openDrawer(Gravity.LEFT);
                }
            }
        } catch (Exception e) {
            Log.e("Menu", "exception in menu open resolver", e);
        }

        return null;
    }
}
