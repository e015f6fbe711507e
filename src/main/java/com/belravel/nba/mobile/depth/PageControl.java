/*
 * Draws a row of dot bitmaps, one per page, using the selected-dot bitmap for the current index.
 * The measured size is the dot count times the dot width, by the dot height. Setters post
 * invalidate or layout requests through a Handler created in init, which is bound to the thread
 * that built the view.
 */
package com.belravel.nba.mobile.depth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.belravel.nba.mobileapp.R;

/**
 * Page control component
 */
public class PageControl extends View {
	
	private Bitmap dot, dot_selected;
	private Paint paint;
	private int n_dots;
	private int selected;
	private Handler handler;
	
	public enum Style {Round, Oblong}
	
	public PageControl(Context context) {
		super(context);
		init();
	}
	
	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PageControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	
	private void init() {
		this.n_dots = 0;
		this.selected = 0;
		this.handler = new Handler();
		
		this.paint = new Paint();
		
		// default style is round
		setDotStyle(Style.Round);
	}
	
	@Deprecated
	public void setDotStyle(Style style) {
		Resources r = getContext().getResources();
		if (style == Style.Round) {
			this.dot = BitmapFactory.decodeResource(r, R.drawable.secondary_bar_dot);
			this.dot_selected = BitmapFactory.decodeResource(r, R.drawable.secondary_bar_dot_sel);
		} else {
			this.dot = BitmapFactory.decodeResource(r, R.drawable.secondary_bar_dot);
			this.dot_selected = BitmapFactory.decodeResource(r, R.drawable.secondary_bar_dot_sel);			
		}
	}
	
	public void setSelected(int position) {
		if (position == selected)
			return;
		
		// An out-of-range index resets the selection to 0; with five dots, setSelected(7) selects
		// the first dot.
		if (position < 0 || position >= n_dots)
			this.selected = 0;
		else
			this.selected = position;
		
	    handler.post(new Runnable()
	    {
	    	@Override
	    	public void run() {
				invalidate();	    	
	    	}	    	
	    });
	}
	
	public void setNumberOfDots(int n_dots) {
		
		if (n_dots == this.n_dots)
			return;
		
		if (this.n_dots < 0)
			this.n_dots = 0;
		
		// The count is stored as given; layout and redraw are posted so the width is measured
		// again.
		this.n_dots = n_dots;
		
		handler.post(new Runnable() {			
			@Override
			public void run() {
				requestLayout();
				invalidate();
			}
		});
		
	}
	
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// At least one dot width is reserved, so with zero dots the view still measures one dot
		// wide; four 12px dots measure 48px.
		int dots = Math.max(1, n_dots);
		super.setMeasuredDimension(dots*dot.getWidth(), dot.getHeight());
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = dot.getWidth();
		// Dots sit side by side with no gap, dot i starting at i times the dot width.
		for (int i=0;i<n_dots;i++) {
			if (this.selected == i) {
				canvas.drawBitmap(dot_selected, i*w, 0, paint);
			} else {
				canvas.drawBitmap(dot, i*w, 0, paint);
			}
		}
	}



}
