/*
 * A custom View that draws a row of page indicator dots with the selected one highlighted. The dot
 * images are rendered into bitmaps once at construction, and again when the theme or drawables
 * change. setNumberOfDots and setSelected update the state and post the relayout or redraw through
 * a Handler. Each dot takes a slot twice its width, so the view is 2 × dots × dot width wide.
 */
package com.belravel.nba.mobile.home.cards.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.belravel.nba.mobileapp.R;

public class PageControl extends View {

	public enum Style { Round, Oblong };

	private int selected;
	private int n_dots;

	/**
	 * Measuring uses only this bitmap's size, and the selected bitmap is drawn into the same
	 * slots.
	 */
	Bitmap dot;
	Bitmap dot_sel;

	private Handler handler;
	private Paint paint;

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
		n_dots = 0;
		selected = 0;
		initDrawables(R.drawable.page_control_dot, R.drawable.page_control_dot_sel);
		// The Handler binds to the thread that constructs the view, so posted invalidations run
		// there.
		handler = new Handler();
		paint = new Paint();
	}

 	private void initDrawables(int dot_res, int dot_sel_res) {
		// Each drawable is rasterized once at its intrinsic size into an ARGB_8888 bitmap, so
		// onDraw only copies bitmaps.
		Drawable dot = getResources().getDrawable(dot_res);
		Drawable dot_sel = getResources().getDrawable(dot_sel_res);
		this.dot = Bitmap.createBitmap(dot.getIntrinsicWidth(), dot.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(this.dot);
		dot.setBounds(0,0,c.getWidth(), c.getHeight());
		dot.draw(c);
		this.dot_sel = Bitmap.createBitmap(dot_sel.getIntrinsicWidth(), dot_sel.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		c = new Canvas(this.dot_sel);
		dot_sel.setBounds(0, 0, c.getWidth(), c.getHeight());
		dot_sel.draw(c);
	}

	public void setDrawables(int dot_res, int dot_sel_res) {
		initDrawables(dot_res, dot_sel_res);
	}

	public void setHeadlineTheme() {
		initDrawables(R.drawable.page_control_headline_dot, R.drawable.page_control_headline_dot_sel);
	}

	public void setSelected(int selected) {
		if (selected == this.selected) return;
		// An out-of-range index resets the selection to 0; with 5 dots, setSelected(7) selects dot
		// 0. The early return compares the raw value, before this clamp.
		if (selected < 0 || selected >= n_dots) selected = 0;
		this.selected = selected;
		// The redraw is deferred to the Handler's thread rather than done in the caller's call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	public void setNumberOfDots(final int n_dots) {
		if (n_dots == this.n_dots) return;
		if (this.n_dots < 0) this.n_dots = 0;
		this.n_dots = n_dots;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The width depends on the dot count, so a new layout is requested as well as a
				// redraw.
				requestLayout();
				invalidate();
			}
		});
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least one slot is measured and the specs are ignored. Zero dots of 10 px measure
		// 20×10, and three measure 60×10.
		int n_dots = Math.max(1, this.n_dots);
		super.setMeasuredDimension(2*n_dots*dot.getWidth(), dot.getHeight());
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = dot.getWidth();
		for (int i = 0; i < n_dots; i++) {
			if (selected == i) {
				// Dot i is drawn at x = 2·i·width, so 10 px dots sit at 0, 20 and 40 with a
				// dot-wide gap after each.
				canvas.drawBitmap(dot_sel, i*width*2, 0, paint);
			}
			else {
				canvas.drawBitmap(dot, i*width*2, 0, paint);
			}
		}
	}

}
