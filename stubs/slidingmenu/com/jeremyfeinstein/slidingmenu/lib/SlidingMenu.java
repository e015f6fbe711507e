// Stand-in for the SlidingMenu library's menu: holds the behind and secondary menus over the content and
// shows the open one (no sliding animation).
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
        setVisibility(GONE);
    }

    public void setMenu(View v) {
        if (menu != null) {
            removeView(menu);
        }
        menu = v;
        addView(v);
        update();
    }

    public void setSecondaryMenu(View v) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = v;
        addView(v);
        update();
    }

    /** The open menu covers the content; the other one and a closed menu are hidden. */
    private void update() {
        setVisibility(showing == 0 ? GONE : VISIBLE);
        if (menu != null) {
            menu.setVisibility(showing == 1 ? VISIBLE : GONE);
        }
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(showing == 2 ? VISIBLE : GONE);
        }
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

    /**
     * Does nothing in this stub, unlike the SlidingMenu library, which sets the menu's behind
     * offset from this dimension resource.
     */
    public void setBehindOffsetRes(int resId) {
    }

    /**
     * Also empty here, while the library sets the shadow width from the resource.
     */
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
        update();
    }

    /**
     * animate is ignored: the stub switches views at once, where the library can slide the menu
     * in.
     */
    public void showSecondaryMenu(boolean animate) {
        showSecondaryMenu();
    }

    public void showSecondaryMenu() {
        showing = secondaryMenu != null ? 2 : 1;
        update();
    }

    public void showContent() {
        boolean wasOpen = showing != 0;
        showing = 0;
        update();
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
