/*
 * Side menu placed in the activity's decor view beneath its content. Opening it shows one of two
 * scrolling item columns and shrinks the content, optionally tilting it, towards the opposite edge
 * to uncover that column. The content transform needs attachToActivity first; before that, opening
 * and closing only toggle the menu's own visibility. Swipe-direction flags are only recorded and
 * queried here.
 */
package com.belravel.residemenu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3D side menu: laid over the activity's window, behind its content; opening it shrinks the
 * content (to the scale value) towards the other side and shows the menu items of that side.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private final ImageView background;
	private final LinearLayout leftItems;
	private final LinearLayout rightItems;
	private final ScrollView leftScroll;
	private final ScrollView rightScroll;
	private final List<Integer> disabledSwipeDirections = new ArrayList<Integer>();
	private Activity activity;
	private View content;
	private float scaleValue = 0.5f;
	private boolean use3D;
	private boolean opened;

	public ResideMenu(Context context) {
		super(context);
		background = new ImageView(context);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The background is added first so it is drawn beneath the two scroll columns added after
		// it.
		addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leftItems = column(context);
		rightItems = column(context);
		leftScroll = scroll(context, leftItems, Gravity.LEFT);
		rightScroll = scroll(context, rightItems, Gravity.RIGHT);
		setVisibility(GONE);
	}

	private LinearLayout column(Context context) {
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		return l;
	}

	private ScrollView scroll(Context context, LinearLayout items, int gravity) {
		ScrollView s = new ScrollView(context);
		s.addView(items);
		// Each column is as wide as its items and full height, pinned to its own side; openMenu
		// shows at most one of them.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity | Gravity.CENTER_VERTICAL);
		addView(s, lp);
		s.setVisibility(GONE);
		return s;
	}

	/** Puts the menu under the activity's content view. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child is the content to transform. The menu goes in at index 0, behind
		// it, and only when it has no parent yet, so repeated calls do not add it twice.
		content = decor.getChildAt(0);
		if (getParent() == null) decor.addView(this, 0);
	}

	public void setBackground(String imageUrl, Context context) {
		if (!TextUtils.isEmpty(imageUrl)) Picasso.with(context).load(imageUrl).into(background);
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setUse3D(boolean use3D) {
		this.use3D = use3D;
	}

	public void setSwipeDirectionDisable(int direction) {
		// Duplicates are ignored, so the list holds each direction at most once.
		if (!disabledSwipeDirections.contains(direction)) disabledSwipeDirections.add(direction);
	}

	public boolean isSwipeDirectionDisabled(int direction) {
		return disabledSwipeDirections.contains(direction);
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		items(direction).addView(item);
	}

	public void setMenuItems(List<ResideMenuItem> menuItems, int direction) {
		LinearLayout column = items(direction);
		column.removeAllViews();
		for (ResideMenuItem item : menuItems) column.addView(item);
	}

	private LinearLayout items(int direction) {
		return direction == DIRECTION_LEFT ? leftItems : rightItems;
	}

	public void openMenu(int direction) {
		opened = true;
		setVisibility(VISIBLE);
		leftScroll.setVisibility(direction == DIRECTION_LEFT ? VISIBLE : GONE);
		rightScroll.setVisibility(direction == DIRECTION_RIGHT ? VISIBLE : GONE);
		if (content != null) {
			// Opening LEFT on content 1080 px wide pivots at x 1080, so at scale 0.5 the content
			// shrinks into the right half and uncovers the left column; opening RIGHT pivots at x
			// 0. The vertical pivot is the middle of the height.
			content.setPivotX(direction == DIRECTION_RIGHT ? 0 : content.getWidth());
			content.setPivotY(content.getHeight() / 2f);
			content.setScaleX(scaleValue);
			content.setScaleY(scaleValue);
			// The tilt is 10 degrees about the Y axis, negative for the left menu, and is applied
			// only when use3D is set.
			if (use3D) content.setRotationY(direction == DIRECTION_RIGHT ? 10 : -10);
		}
	}

	public void closeMenu() {
		opened = false;
		if (content != null) {
			content.setScaleX(1f);
			content.setScaleY(1f);
			content.setRotationY(0);
		}
		setVisibility(GONE);
	}

	public boolean isOpened() {
		return opened;
	}
}
