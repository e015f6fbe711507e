/*
 * Arranges DepthChartIcons in horizontal rows, one row per row of a two-dimensional id grid, and
 * uses a map to turn ids into labels. Only one icon is selected at a time, and when the selection
 * changes the listener receives the new icon id. The constructors run populate before any labels
 * exist, so it returns without drawing anything; the public init supplies grid, labels and default
 * label, rebuilds the view and selects the default.
 */
package com.belravel.nba.mobile.depth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobileapp.R;

import java.util.Map;

/**
 * Displays depth chart placer buttons in an alignment that mimic a football field
 */
public class FieldView extends FrameLayout implements android.view.View.OnClickListener {
	
	private Context context;
	private Map<String, String> labels;
	private String default_entry;
	private String[][] ids;
	private DepthChartIcon default_icon = null;
	private DepthChartIcon selected_icon = null;
	
	OnPositionClickListener position_click_listener;
	
	

	public FieldView(Context context) {
		super(context);
		
		init(context);
	}
	
	public FieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		populate();
	}
	
	/**
	 * The fields must be set before populate, and selectDefault must come after it, because
	 * populate is what finds the default icon.
	 */
	public void init(String[][] ids, Map<String, String> labels, String default_entry) {
		this.labels = labels;
		this.default_entry = default_entry;
		this.ids = ids;
		populate();
		selectDefault();
	}
	
	private void populate() {
		
		// Labels are null until the public init runs, so the constructor-time call builds nothing.
		if (labels == null)
    		return;
		
		this.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.depth_chart_field_view, null);
		
		LinearLayout table = (LinearLayout)v.findViewById(R.id.field_view_table);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		// These margins are raw pixels, not dp.
		params.setMargins(20, 0, 20, 30); // left, top, right, bottom. For padding between icons				
		
		// fill the table with icons
		
		// For each row
		for (int i=0; i<ids.length; i++) {
			
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			
			// if not last row, add 0 top padding and 7 bottom padding
			if (i!=ids.length-1) {
				row.setPadding(0, 0, 0, 7);
			}
			
			// iterate over all cols
			for (int j=0; j<ids[i].length; j++) {
				// Null grid cells are skipped, so a row may hold fewer icons; centering keeps
				// shorter rows in the middle.
				if (ids[i][j] == null)
					continue;
				
				String label=labels.get(ids[i][j]);
				// A missing label becomes empty text, and the icon is then made invisible but
				// still takes up its space.
				if (label == null) {
					DLog.v("Depth Chart field view: Obtained a null label");
					label = "";
				}

				DepthChartIcon icon = new DepthChartIcon(context, label, ids[i][j]);
				icon.setOnClickListener(this);
				
				// Add icon to view and center horizontally
				row.addView(icon, params);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				
				// If icon text length 0, give it an invisible view that has the same size
				if(icon.getText().length() == 0)
				{
					icon.setVisibility(View.INVISIBLE);
				}
				
				// The default is found by label, not by id; if several icons share that label, the
				// last one in grid order wins.
				if (label.equals(default_entry)) {
					default_icon = icon;
				}
			}
			
			table.addView(row);
		}
		
		super.addView(v);
	}
	
	@Override
	public void onClick(View v) {
		if (v instanceof DepthChartIcon) {
			DepthChartIcon icon = (DepthChartIcon)v;
			// setSelection returns false when the selected icon is tapped again, so the listener
			// fires only when the selection changes.
			if (setSelection(icon)) {
				// selection changed
				if (position_click_listener != null)
					position_click_listener.onPositionClick(icon.getIconId());
			}
		}
	}
	
	public void setOnPositionClickListener(OnPositionClickListener listener) {
		this.position_click_listener = listener;
		// Reports the current selection straight away, or null when nothing is selected.
		listener.onPositionClick(selected_icon == null ? null : selected_icon.getIconId());
	}
	
	public void selectDefault() {
		if (selected_icon != null)
			selected_icon.deselect();
		// Notifies the listener even when the default was already selected.
		selected_icon = default_icon;
		if (default_icon != null)
			default_icon.select();
		
		if (position_click_listener != null)
			position_click_listener.onPositionClick(default_icon == null ? null : default_icon.getIconId());
	}
	
	private boolean setSelection(DepthChartIcon icon) {
		// Returns false when the icon equals the current selection (same id), leaving its state
		// unchanged.
		if (icon != null && icon.equals(selected_icon))
			return false;
			
		if (selected_icon != null)
			selected_icon.deselect();
		
		selected_icon = icon;
		selected_icon.select();
		
		return true;
	}
	
	/**
	 * Returns the selected icon's label text, not its id.
	 */
	public String getSelection() {
		if (selected_icon == null)
			return null;
		else
			return selected_icon.getText();
	}
}
