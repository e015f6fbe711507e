/*
 * Builds a toolbar from three children added in turn: a left LinearLayout at the start, a
 * single-line white 18sp title in the centre, and a right LinearLayout at the end, each placed by
 * Toolbar.LayoutParams gravity. Callers fill the side areas with their own views or with generated
 * icon buttons; the set methods clear an area first, while the additional methods insert into it.
 * The centre shows either the title text or one custom view, never both, since each setter hides
 * or removes the other. Every view is taken off its old parent before it is added.
 */
package com.belravel.common.android.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravel.common.android.ui.IconButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the app's screens: a toolbar with a left area, a centred title (or a view in
 * its place) and a right area holding the screen's buttons.
 */
public class YinzToolbar extends Toolbar {

	public LinearLayout leftFrame;
	public LinearLayout rightFrame;
	private TextView centerTitle;
	/**
	 * Null while the text title is shown.
	 */
	private View centerView;

	public YinzToolbar(Context context) {
		super(context);
		init(context);
	}

	public YinzToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		leftFrame = new LinearLayout(context);
		leftFrame.setGravity(Gravity.CENTER_VERTICAL);
		addView(leftFrame, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
		centerTitle = new TextView(context);
		centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		centerTitle.setTextColor(0xFFFFFFFF);
		centerTitle.setSingleLine(true);
		addView(centerTitle, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		rightFrame = new LinearLayout(context);
		rightFrame.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
		addView(rightFrame, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
	}

	public void setCenterTitle(String title) {
		// Drops any custom centre view and makes the title visible again after setCenterView hid
		// it.
		removeCenterView();
		centerTitle.setVisibility(VISIBLE);
		centerTitle.setText(title);
	}

	public void setCenterTitle(int stringRes) {
		setCenterTitle(getResources().getString(stringRes));
	}

	public CharSequence getCenterTitle() {
		return centerTitle.getText();
	}

	/** Shows the view in place of the centred title. */
	public void setCenterView(View view) {
		removeCenterView();
		// GONE rather than INVISIBLE, so the hidden title takes no space beside the custom view.
		centerTitle.setVisibility(GONE);
		centerView = view;
		// Android throws if a view that still has a parent is added, so it is removed from that
		// parent first.
		detach(view);
		addView(view, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	private void removeCenterView() {
		if (centerView != null) removeView(centerView);
		centerView = null;
	}

	public void setLeftView(View view) {
		leftFrame.removeAllViews();
		detach(view);
		leftFrame.addView(view);
	}

	public void setAdditionalLeftView(View view, boolean atStart) {
		detach(view);
		// atStart puts the view before the left views already there; otherwise it goes after them.
		if (atStart) leftFrame.addView(view, 0);
		else leftFrame.addView(view);
	}

	public void setRightView(View view) {
		rightFrame.removeAllViews();
		detach(view);
		rightFrame.addView(view);
	}

	public void setAdditionalRightView(Activity activity, View view, boolean atStart) {
		detach(view);
		if (atStart) rightFrame.addView(view, 0);
		else rightFrame.addView(view);
	}

	/** Replaces the right area with an icon button; returns the button. */
	public IconButton setRightIconButton(int drawable, View.OnClickListener listener) {
		IconButton button = iconButton(drawable, listener, true);
		setRightView(button);
		return button;
	}

	public IconButton setRightIconButton(int drawable, View.OnClickListener listener, int resourceVersion) {
		return setRightIconButton(drawable, listener);
	}

	/** Replaces the right area with the given button layout, whose iconId view shows the drawable. */
	public View setRightIconButton(int drawable, int layout, int iconId, View.OnClickListener listener, int resourceVersion) {
		// Inflating against rightFrame without attaching gives the button LinearLayout params;
		// setRightView then adds it.
		View button = LayoutInflater.from(getContext()).inflate(layout, rightFrame, false);
		View icon = button.findViewById(iconId);
		// If iconId finds no ImageView, the drawable is not set, but the button is still placed
		// and clickable.
		if (icon instanceof ImageView) ((ImageView) icon).setImageResource(drawable);
		button.setOnClickListener(listener);
		setRightView(button);
		return button;
	}

	/** Adds an icon button to the right area; buttons are ordered by their order value. */
	public IconButton setAdditionalRightIconButton(Activity activity, int drawable, View.OnClickListener listener, int order) {
		return setAdditionalRightIconButton(activity, drawable, listener, order, true);
	}

	public IconButton setAdditionalRightIconButton(Activity activity, int drawable, View.OnClickListener listener, int order, boolean tinted) {
		IconButton button = iconButton(drawable, listener, tinted);
		// The tag holds the order so that later insertions can find their place among these
		// buttons.
		button.setTag(order);
		int index = 0;
		// Skips children whose Integer tag is at most order and stops at the first larger or
		// non-Integer tag; e.g. tags 1, 3 with order 2 give index 1, so 1, 2, 3, and equal orders
		// keep the order they were added in.
		while (index < rightFrame.getChildCount() && rightFrame.getChildAt(index).getTag() instanceof Integer
				&& (Integer) rightFrame.getChildAt(index).getTag() <= order) {
			index++;
		}
		rightFrame.addView(button, index);
		return button;
	}

	public IconButton setAdditionalRightUntintedIconButton(Activity activity, int drawable, View.OnClickListener listener, int order) {
		return setAdditionalRightIconButton(activity, drawable, listener, order, false);
	}

	private IconButton iconButton(int drawable, View.OnClickListener listener, boolean tinted) {
		IconButton button = new IconButton(getContext());
		button.setImageResource(drawable);
		// A white colour filter draws the icon in white, like the centre title.
		if (tinted) button.getIcon().setColorFilter(0xFFFFFFFF);
		button.setOnClickListener(listener);
		// Fills the height of the right area and wraps its width.
		button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return button;
	}

	/** Hides the toolbar's children from the index on (the left views stay). */
	public void hideChildrenFromIndex(int index) {
		// Hides left-area children from index to the last one; an index at or past the count hides
		// nothing, and showAllLeftViews undoes it.
		for (int i = index; i < leftFrame.getChildCount(); i++) leftFrame.getChildAt(i).setVisibility(GONE);
	}

	public void showAllLeftViews() {
		for (int i = 0; i < leftFrame.getChildCount(); i++) leftFrame.getChildAt(i).setVisibility(VISIBLE);
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
	}
}
