/*
 * Makes a fixed 40dp square tile that wraps one inflated TextView showing a position label. Clicks
 * on the text are passed to the registered listener with the tile itself as the source, and select
 * and deselect swap the text's background drawable. Equality compares icon ids, which FieldView
 * uses to detect a second tap on the selected icon.
 */
package com.belravel.nba.mobile.depth;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belravel.nba.mobileapp.R;

/**
 * Depth chart icon
 */
public class DepthChartIcon extends FrameLayout implements View.OnClickListener {
    
    private Context context;
    private OnClickListener listener;
    private String text;
    private String id;
    private View content;
    
    public DepthChartIcon(Context c, String label, String id) {
        super(c);
        this.context = c;
        this.text = label;
        this.id = id;
        populate();
    }
    
    public String getText() {
        return text;
    }
    
    public String getIconId() {
        return id;
    }
    
    /**
     * Clears any earlier child before inflating, so calling it again does not stack labels.
     */
    private void populate() {
        super.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView v = (TextView)inflater.inflate(R.layout.depth_chart_icon, null);
        	 
        v.setText(text);
        v.setOnClickListener(this);
        
        this.content = v;
        
        super.addView(v);
        super.postInvalidate();
        
    }
    
    /**
     * Stores the listener instead of giving it to the FrameLayout, so only clicks on the inner
     * text reach it, and they arrive with this icon as the view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
    
    public void select() {
    	content.setBackgroundResource(R.drawable.depth_button_tap);
    }
    
    public void deselect() {
    	content.setBackgroundResource(R.drawable.depth_button_state);
    }
    
    @Override
    public int hashCode() {
        return text.hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DepthChartIcon)) {
            return false;
        }
        DepthChartIcon icon = (DepthChartIcon)o;
        // Two icons are equal when their ids match, whatever their labels.
        return icon.id.equals(id);
    }
    
    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onClick(this);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the icon is always a fixed 40dp square
        Resources r = getResources();
        // Converts 40dp to pixels; at a display density of 2.0 this gives 80px, cut to an int.
        // Both dimensions are EXACTLY, so the parent's constraints are ignored.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                r.getDisplayMetrics());
        
        super.onMeasure(MeasureSpec.makeMeasureSpec((int)px, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)px, MeasureSpec.EXACTLY));
    }

}
