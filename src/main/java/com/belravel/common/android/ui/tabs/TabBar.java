/*
 * Fills a horizontal bar with equal-width text tabs read from a raw XML resource, and reports taps
 * to one listener. Each loadEntries call clears the bar and rebuilds it. selectTab then marks the
 * tab whose type matches. Every tab's clicks go through the bar's onClick to the
 * OnTabClickListener, so tabs never need their own listener.
 */
package com.belravel.common.android.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

/**
 * The tab bar of the tabbed screens, built from the tab config (RESOURCE_ID_CONFIG_FILE, a raw XML
 * resource of Tab elements whose Type attribute names the tab and whose text is its label).
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Must be set before loadEntries; while it is 0, loadEntries leaves the bar empty.
	 */
	public static int RESOURCE_ID_CONFIG_FILE;

	private OnTabClickListener listener;

	public TabBar(Context context) {
		super(context);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadEntries(Activity activity, Resources resources) {
		removeAllViews();
		if (RESOURCE_ID_CONFIG_FILE == 0) return;
		Node root = NodeFactory.nodeFromRawXmlResource(activity, RESOURCE_ID_CONFIG_FILE);
		// A missing or unparseable resource also leaves the bar empty, because the old tabs were
		// removed before the read.
		if (root == null) return;
		for (Node tabNode : root.getChildrenWithName("Tab")) {
			TextTab tab = new TextTab(activity, TextTab.TabType.fromString(tabNode.getAttributeWithName("Type")), tabNode.text);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 splits the bar evenly, so five tabs get a fifth of the width
			// each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	public void selectTab(TextTab.TabType type) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every tab is set, not just the new one, so the previously selected tab is cleared in
			// the same pass.
			if (child instanceof TextTab) child.setSelected(((TextTab) child).id == type);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null && v instanceof TextTab) listener.onTabClick((TextTab) v);
	}
}
