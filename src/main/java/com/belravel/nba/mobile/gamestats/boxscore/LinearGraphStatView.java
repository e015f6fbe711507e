/*
 * Draws one stat as two horizontal bars, home and away, each sized by its value against the stat's
 * maximum. Callers hand over data with setValue and colors with setColors, and either call
 * rebuilds the view through populate. The colors are kept in fields, so setColors can come before
 * or after setValue. populate does nothing until a value has been set, and after that it rebuilds
 * the whole child view each time. Under the NRL or NBL config, the home data is drawn in the
 * layout's away views and the away data in its home views.
 */
package com.belravel.nba.mobile.gamestats.boxscore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStat;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

/**
 * {@link LinearGraphStatView} is a custom {@link FrameLayout} subclass. It contains a {@link TextView} label and home and away bars
 * that display the values of a {@link BoxScoreStat} relative to its maximum.
 */
public class LinearGraphStatView extends FrameLayout
{
	/**
	 * Picks the bar height: BOX_SCORE bars use a fixed dimension and HEADLINE bars wrap their
	 * content, while both use the same layout.
	 */
	public static enum Type{
		HEADLINE,
		BOX_SCORE
	}
	
	private Context context;
	private TextView label, home_value, away_value;
	private ImageView home_bar, away_bar, home_bar_trans, away_bar_trans;
	private BoxScoreStat value;
	private View home_group, away_group, graph_divider;
	private float weight_home, weight_home_trans, weight_home_group, weight_away, weight_away_trans, weight_away_group;
	private int homeColor, awayColor;
	private Type type;

	public LinearGraphStatView(Context context) {
		this(context, null);
	}

	public LinearGraphStatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinearGraphStatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Every case, including default, falls through to the same layout resource, so the type does
	 * not change which layout is inflated.
	 */
	private int getStatLayout(Type type)
	{
		switch (type) 
		{
			case HEADLINE:
			case BOX_SCORE:
			default:
				return R.layout.box_linear_graph_stat_view;
		}
	}

	/**
	 * Returns early while value is null, so nothing is drawn and no child fields are assigned
	 * before setValue has run.
	 */
	private void populate()
	{
		if (value == null) {
			return;
		}
		final View view = inflate(context, getStatLayout(type), null);
		// Every call replaces the child view with a freshly inflated one. setColors and setValue
		// each trigger this once value is set.
		super.removeAllViews();
		super.addView(view);
		label = (TextView) view.findViewById(R.id.linear_graph_stat_label);
		label.setText(value.name);

		// In this branch each home_* field is bound to a view with an away id and each away_*
		// field to a home id, so the rest of the method can stay the same for both layouts.
		if (Config.isNRLApp() || Config.isNBLApp())
		{
			// Re-point the bars for NRL and NBL
			home_group = view.findViewById(R.id.linear_graph_away);
			away_group = view.findViewById(R.id.linear_graph_home);
			home_value = (TextView) view.findViewById(R.id.linear_graph_bar_away_value_label);
			away_value = (TextView) view.findViewById(R.id.linear_graph_bar_home_value_label);

			home_bar = (ImageView) view.findViewById(R.id.linear_graph_bar_away);
			home_bar.setContentDescription(getContext().getString(R.string.acc_box_stat_graph_away_value_bar));
			home_bar_trans = (ImageView) view.findViewById(R.id.linear_graph_bar_away_trans);
			home_bar_trans.setContentDescription(getContext().getString(R.string.acc_box_stat_graph_away_value_bar));
			away_bar = (ImageView) view.findViewById(R.id.linear_graph_bar_home);
			away_bar.setContentDescription(context.getString(R.string.acc_box_stat_graph_home_value_bar));
			away_bar_trans = (ImageView) view.findViewById(R.id.linear_graph_bar_home_trans);
			away_bar_trans.setContentDescription(context.getString(R.string.acc_box_stat_graph_home_value_bar));
		}
		else
		{
			home_group = view.findViewById(R.id.linear_graph_home);
			away_group = view.findViewById(R.id.linear_graph_away);
			home_value = (TextView) view.findViewById(R.id.linear_graph_bar_home_value_label);
			away_value = (TextView) view.findViewById(R.id.linear_graph_bar_away_value_label);

			home_bar = (ImageView) view.findViewById(R.id.linear_graph_bar_home);
			home_bar_trans = (ImageView) view.findViewById(R.id.linear_graph_bar_home_trans);
			away_bar = (ImageView) view.findViewById(R.id.linear_graph_bar_away);
			away_bar_trans = (ImageView) view.findViewById(R.id.linear_graph_bar_away_trans);

		}
		 
		// Each side's filled bar gets its value as weight and its transparent partner gets max
		// minus that value; with max 10 and home 7, the weights are 7 and 3, so the filled bar
		// takes 70% of the row.
		weight_home = value.getHomeValueAsFloat();
		weight_home_trans = value.max - weight_home;
		weight_away = value.getAwayValueAsFloat();
		weight_away_trans = value.max - weight_away;
		
		home_value.setText(value.home);
		away_value.setText(value.away);
		
		// getDimension returns pixels as a float, and the cast drops the fraction.
		int box_score_graph_bar_width = (int) view.getContext().getResources().getDimension(R.dimen.box_score_graph_bar_width);
		LinearLayout.LayoutParams params_away = new LinearLayout.LayoutParams(0, (type == Type.BOX_SCORE) ? box_score_graph_bar_width: LayoutParams.WRAP_CONTENT, weight_away);
		params_away.gravity = Gravity.CENTER_VERTICAL;
		away_bar.setLayoutParams(params_away);
		
		LinearLayout.LayoutParams params_home = new LinearLayout.LayoutParams(0, (type == Type.BOX_SCORE) ? box_score_graph_bar_width: LayoutParams.WRAP_CONTENT, weight_home);
		params_home.gravity = Gravity.CENTER_VERTICAL;
		home_bar.setLayoutParams(params_home);
		
		// The transparent spacer bars always wrap their height, whatever the type, because they
		// only take up width.
		params_away = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight_away_trans);
		params_away.gravity = Gravity.CENTER_VERTICAL;
		away_bar_trans.setLayoutParams(params_away);

		params_home = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight_home_trans);
		params_home.gravity = Gravity.CENTER_VERTICAL;
		home_bar_trans.setLayoutParams(params_home);
		
		// Only the filled bars get a color; the spacers keep whatever background the layout gives
		// them.
		home_bar.setBackgroundColor(homeColor);
		away_bar.setBackgroundColor(awayColor);
		
		super.invalidate();
	}
	
	/**
	 * Takes away first and home second, which is the reverse of how the fields are usually paired.
	 */
	public void setColors(int away, int home)
	{
		awayColor = away;
		homeColor = home;
		
		populate();
	}

	/**
	 * Stores both arguments before populate reads them; the type is read again on each later
	 * setColors call.
	 */
	public void setValue(BoxScoreStat value, Type type) {
		this.value = value;
		this.type = type;
		populate();
	}
}
