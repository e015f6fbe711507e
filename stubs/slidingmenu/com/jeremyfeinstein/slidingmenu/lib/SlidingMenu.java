// Stand-in for the SlidingMenu library's menu: keeps the menus and which one is open, draws no sliding.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnCloseListener {
        void onClose();
    }

    private View menu;
    private View secondaryMenu;
    private int mode;
    private int touchModeAbove;
    private boolean slidingEnabled = true;
    /** 0 content, 1 menu, 2 secondary menu */
    private int showing;
    private OnCloseListener onCloseListener;
    private final List<View> ignoredViews = new ArrayList<>();

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View v) {
        menu = v;
    }

    public void setSecondaryMenu(View v) {
        secondaryMenu = v;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int i) {
        touchModeAbove = i;
    }

    public void setSlidingEnabled(boolean b) {
        slidingEnabled = b;
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setOnCloseListener(OnCloseListener l) {
        onCloseListener = l;
    }

    public void addIgnoredView(View v) {
        ignoredViews.add(v);
    }

    public void removeIgnoredView(View v) {
        ignoredViews.remove(v);
    }

    public boolean isMenuShowing() {
        return showing != 0;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == 2;
    }

    public void showMenu() {
        showing = 1;
    }

    public void showSecondaryMenu() {
        showing = secondaryMenu != null ? 2 : 1;
    }

    public void showContent() {
        boolean wasOpen = showing != 0;
        showing = 0;
        if (wasOpen && onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}
