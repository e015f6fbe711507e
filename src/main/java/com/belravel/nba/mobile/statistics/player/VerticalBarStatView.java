/*
 * Draws a vertical bar graph from a BarGraphData. setData stores the data and the type, then calls
 * populate, which clears the view, inflates a header container and fills its labels. It then
 * inflates one bar layout per graph point into the container's stats frame. Each bar's height is
 * scaled against the data's max_value, and the value label above the bar takes the remaining
 * height. Both types take the same path and differ only in the x-axis label.
 */
package com.belravel.nba.mobile.statistics.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.nba.mobile.statistics.player.data.BarGraphData;
import com.belravel.nba.mobileapp.R;

public class VerticalBarStatView extends FrameLayout {
	public enum Type {
		PLAYER_SEASON,
		PLAYER_CAREER
	}

	private Context context;
	private HorizontalScrollView scrollView;
	private LinearLayout statsFrame;
	private BarGraphData data;
	private Type type;
	private ViewFormatter format;

	public VerticalBarStatView(Context context){
		this(context, null);
	}
	
	public VerticalBarStatView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public VerticalBarStatView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context ctx) {
		this.context = ctx;
		format = new ViewFormatter();
	}
	
	/**
	 * Rebuilds all content on each call; with null data it returns before clearing, so the
	 * previous graph stays on screen.
	 */
	private void populate(){
		if (data == null)
			return;
		super.removeAllViews();

		// Switching on type requires it to be non-null whenever data is set.
		switch (type) {
			case PLAYER_SEASON:
			case PLAYER_CAREER:
				View container = inflate(context, R.layout.player_vertical_bar_stat_view, null);
				super.addView(container);
				format.formatTextView(container, R.id.primary_value, data.primary_label);
				// Season graphs show the fixed label "OPP"; career graphs use the data's own
				// x-axis label.
				format.formatTextView(container, R.id.x_label, type == Type.PLAYER_SEASON? "OPP" : data.x_axis_label);
				format.formatTextView(container, R.id.title, data.title + data.description);
				format.formatTextView(container, R.id.average, data.primary_average + " " + data.primary_label + "/" + data.x_axis_label)
					.setVisibility(data.primary_average.length() > 0 ? VISIBLE : GONE);
				statsFrame = (LinearLayout) container.findViewById(R.id.stats_frame);

				for (BarGraphData.GraphPoint point : data.points) {
					View v = inflate(context, R.layout.vertical_bar_stat, null);
					format.formatTextView(v, R.id.primary_value, String.valueOf((int) point.value));
					format.formatTextView(v, R.id.x_label, point.label);
					float max_height = getResources().getDimension(R.dimen.player_bar_graph_bar_height);

					View primary_value = v.findViewById(R.id.primary_value);
					// Space left above the bar is max_height * (max_value - value) / max_value;
					// with max_height 200px, max_value 30 and value 12 this is 200 * 18 / 30 =
					// 120px.
					float value_height = (max_height * data.max_value - max_height * point.value) / data.max_value;
					int dip = UiUtils.pixelsFromDips(24, getContext());
					// Clamped to at least 24dp so the number has room even above the tallest bar,
					// and to at most max_height minus 5dp so a tiny bar still leaves some space
					// under the label.
					value_height = Math.max(value_height, dip);
					value_height = Math.min(value_height, max_height - UiUtils.pixelsFromDips(5, getContext()));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							(int) value_height);
					primary_value.setLayoutParams(lp);
					lp.gravity = Gravity.CENTER_HORIZONTAL;

					View bar = v.findViewById(R.id.bar);
					// The bar takes value / max_value of max_height; with the numbers above, 12 *
					// 200 / 30 = 80px, so before clamping the bar and the label space add up to
					// max_height.
					float height = point.value * max_height / data.max_value;
					float width = getResources().getDimension(R.dimen.player_bar_graph_bar_width);
					lp = new LinearLayout.LayoutParams((int) width, (int) height);
					lp.gravity = Gravity.CENTER_HORIZONTAL;
					bar.setLayoutParams(lp);
					statsFrame.addView(v);
				}

				statsFrame = (LinearLayout) container.findViewById(R.id.stats_frame);
				break;
		}

		super.invalidate();
	}
	
	/**
	 * Replaces both fields and rebuilds at once; pass a non-null type together with non-null data.
	 */
	public void setData(BarGraphData d, Type t){
		data = d;
		type = t;
		populate();
	}
}
