/*
 * Keeps the icons in insertion order and a cache of decoded bitmaps keyed by drawable resource id.
 * Adding or clearing icons invalidates the view, and onDraw decodes each resource on first use and
 * then reuses it.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws icons at positions given as fractions (0..1) of the view's width and height, each
 * centred on its point (for example made and missed shots on a court). Hidden icons are kept.
 */
public class AbsoluteIconView extends View {

	public static class Icon {
		public final int drawable;
		public final float x;
		public final float y;
		/**
		 * Changing this does not redraw the view; the caller must invalidate it.
		 */
		public boolean visible = true;

		Icon(int drawable, float x, float y) {
			this.drawable = drawable;
			this.x = x;
			this.y = y;
		}
	}

	private final ArrayList<Icon> icons = new ArrayList<Icon>();
	/**
	 * Never emptied, not even by clearIcons, so decoded bitmaps live as long as the view.
	 */
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public AbsoluteIconView(Context context) {
		super(context);
	}

	public AbsoluteIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Icon addIcon(int drawable, float x, float y) {
		Icon icon = new Icon(drawable, x, y);
		icons.add(icon);
		invalidate();
		return icon;
	}

	public void clearIcons() {
		icons.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Icon icon : icons) {
			if (!icon.visible) continue;
			Bitmap b = bitmaps.get(icon.drawable);
			if (b == null) {
				b = BitmapFactory.decodeResource(getResources(), icon.drawable);
				// A resource that cannot be decoded is skipped and decoded again on every draw.
				if (b == null) continue;
				bitmaps.put(icon.drawable, b);
			}
			// With a 400x300 view, x 0.25, y 0.5 and a 20x20 bitmap, the bitmap's top-left corner
			// lands at (90, 140).
			canvas.drawBitmap(b, icon.x * getWidth() - b.getWidth() / 2f, icon.y * getHeight() - b.getHeight() / 2f, null);
		}
	}
}
