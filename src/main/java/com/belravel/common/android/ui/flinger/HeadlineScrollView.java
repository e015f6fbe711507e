/*
 * Lays its children out as full-width pages in a row and moves between them by changing scrollX: a
 * drag scrolls directly, clamped to the page range, and lifting or cancelling animates to the
 * nearest page. currentPage is the state the methods share: reset and snapToChild set it, and
 * onLayout scrolls to it again when the bounds change, so the offset stays on a page edge. Each
 * scroll change, whether from a drag, an animation frame or a layout, goes to the listener with
 * its delta.
 */
package com.belravel.common.android.ui.flinger;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The headline pager: its children are pages as wide as the view, side by side. Dragging scrolls
 * them and lifting the finger snaps to the nearest page; the listener follows every scroll.
 */
public class HeadlineScrollView extends ViewGroup {

	public interface ScrollUpdateListener {
		void onScrollUpdate(int x, int y, float dx, float dy);
	}

	private ScrollUpdateListener listener;
	private int pageCount;
	private int currentPage;
	private float lastX;

	public HeadlineScrollView(Context context) {
		super(context);
	}

	public HeadlineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollUpdateListener(ScrollUpdateListener listener) {
		this.listener = listener;
	}

	/** Sets the number of pages and shows the page at startIndex. */
	public void reset(int pageCount, int startIndex) {
		this.pageCount = pageCount;
		// Clamps into 0..pageCount-1, e.g. startIndex 7 with 5 pages gives 4; a pageCount of 0
		// gives max(0, min(7, -1)) = 0.
		currentPage = Math.max(0, Math.min(startIndex, pageCount - 1));
		// Before the first layout getWidth() is 0, so this scrolls to 0; onLayout scrolls to
		// currentPage once it has a width.
		scrollTo(currentPage * getWidth(), 0);
	}

	/** Scrolls (animated) to the page at index. */
	public void snapToChild(int index) {
		currentPage = Math.max(0, Math.min(index, pages() - 1));
		// The "scrollX" animator calls setScrollX on each frame, so onScrollChanged reports every
		// step of the 250 ms move.
		ObjectAnimator.ofInt(this, "scrollX", getScrollX(), currentPage * getWidth()).setDuration(250).start();
	}

	private int pages() {
		// A pageCount of 0 counts every child as a page; otherwise it is capped at the child
		// count, so the last child bounds both drag and snap.
		return pageCount > 0 ? Math.min(pageCount, getChildCount()) : getChildCount();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) listener.onScrollUpdate(l, t, l - oldl, t - oldt);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child gets exactly this view's width, while the height follows the parent's
			// spec; the tallest child sets this view's height.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i*width to (i+1)*width, e.g. width 400 puts child 2 at 800..1200,
			// which scrollX 800 shows.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) lastX = ev.getX();
		// Children keep the touches until the finger has moved more than 16 px sideways from the
		// down point; after that this view takes the gesture in onTouchEvent.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > 16;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				int max = Math.max(0, (pages() - 1) * getWidth());
				// Moving the finger left raises scrollX by the distance moved, held between 0 and
				// max, e.g. 3 pages 400 wide give max 800.
				int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
				scrollTo(x, 0);
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Rounds to the nearest page, e.g. scrollX 650 at width 400 is 1.625, so page 2;
				// the width check keeps the division away from zero.
				if (getWidth() > 0) snapToChild(Math.round((float) getScrollX() / getWidth()));
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
