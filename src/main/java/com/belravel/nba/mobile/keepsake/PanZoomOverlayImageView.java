/*
 * Draws a background photo center-cropped to the view and, on top of it, an overlay bitmap that
 * the user drags, pinches and twists. The background setters set background_ready, setOverlay sets
 * overlay_ready and onSizeChanged sets size_changed, and drawing happens only once all three are
 * set, in any order. Touch events go to a scale detector, a scroll detector and a custom rotation
 * detector, whose listeners update the shared mX, mY, mScaleFactor and mAngle and then invalidate.
 * getKeepsakeMatrix maps that same state into the pixel space of the full-size background, so the
 * overlay can be placed on the saved image.
 */
package com.belravel.nba.mobile.keepsake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;

import java.io.InputStream;

public class PanZoomOverlayImageView extends View {
	
	private static final String TAG = PanZoomOverlayImageView.class.getSimpleName();

	/**
	 * This upper clamp for mScaleFactor is static, so it is shared by every instance; each call to
	 * calculateOverlayMaxScaleFactor overwrites it.
	 */
	private static float MAX_SCALE_FACTOR = 5.0f;
	
	private float mScaleFactor = 1.f;
	/**
	 * -1 marks the overlay center as not yet placed; onSizeChanged replaces it with the view
	 * center the first time a size is known.
	 */
	private float mX = -1f;
	private float mY = -1f;
	private float mAngle = 0f;

	private float lastTouchX;
	private float lastTouchY;

	private ScaleListener mScaleGestureListener;
	private DragListener mDragGestureListener;
	private RotationListener mRotationGestureListener;
	private ScaleGestureDetector mScaleGestureDetector;
	private RotationGestureDetector mRotationGestureDetector;
	private GestureDetector mGestureDetector;
	/**
	 * Holds the overlay's on-screen bounds from the last onDraw, and the scale and drag listeners
	 * hit-test against it.
	 */
	private RectF scaledOverlayRect;
	private Matrix matrix;
	private Bitmap background_bitmap;
    private Bitmap scale_crop_background;

	private boolean background_ready;
	private BitmapFactory.Options background_bounds;
	private Bitmap overlay_bitmap;
    private boolean overlay_ready;
	private int overlay_width;
	private int overlay_height;
	private boolean size_changed;

	private Rect mContentRect = new Rect();
	private Paint rectPaint;

	public PanZoomOverlayImageView(Context context) {
		this(context, null, 0);
	}

	public PanZoomOverlayImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public PanZoomOverlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mScaleGestureListener = new ScaleListener();
		mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);

		mDragGestureListener = new DragListener();
		mGestureDetector = new GestureDetector(context, mDragGestureListener);

		mRotationGestureListener = new RotationListener();
		mRotationGestureDetector = new RotationGestureDetector(context, mRotationGestureListener);
		
		scaledOverlayRect = new RectF();
		matrix = new Matrix();
		
		rectPaint = new Paint();
		// The color is packed as ARGB: alpha 128, red 0, green 255, blue 0.
		rectPaint.setColor((128 << 24) | (0 << 16) | (255 << 8) | 0);
		
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		SavedState ss = new SavedState(superState);
		// Only the content rect and the size flag are saved; the bitmaps, position, scale and
		// angle are not part of the saved state.
		ss.mRect = mContentRect;
		ss.size_changed = size_changed;

		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		mContentRect = ss.mRect;
		size_changed = ss.size_changed;
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	public void setBackgroundFromUri(Uri bg_uri)
	{
		DLog.v("Keepsake", "Calling setBackgroundFromUri");
		DLog.v("Keepsake", "bg_uri = " +  bg_uri);
		DLog.v("Keepsake",  "bg_uri.getPath() = " +  bg_uri.getPath());
		
		// The width and height below are doubled, the same factor passed to the decoder, so
		// background_bounds describe the image at that larger size, which getKeepsakeMatrix maps
		// into.
		background_bitmap = BitmapUtils.decodeFileFromCamera(bg_uri.getPath(), 2);
		scaleCropBackground(background_bitmap);
		
	    background_bounds = new BitmapFactory.Options();
	    background_bounds.outWidth = background_bitmap.getWidth() * 2;
	    background_bounds.outHeight = background_bitmap.getHeight() * 2;
	    
	    DLog.v("Keepsake", "Saving new bounds after rotation to: w: " + background_bounds.outWidth + " h: " + background_bounds.outHeight);
	    
	    System.gc();
	    
	    DLog.v("Keepsake", "Setting background ready in URI");
	    background_ready = true;
	    
		DLog.v("Memory Check for backgorund bitmap");
	    BitmapUtils.memoryCheck(background_bitmap);
		
		attemptInvalidate();
	}

    public void setBackgroundFromInputStream(InputStream inputStream) {

        background_bitmap = BitmapFactory.decodeStream(inputStream);
        scaleCropBackground(background_bitmap);

        background_bounds = new BitmapFactory.Options();
        // The stream is decoded at full size, so the bounds are not doubled here, unlike on
        // the sampled file paths.
        background_bounds.outWidth = background_bitmap.getWidth();
        background_bounds.outHeight = background_bitmap.getHeight();

        DLog.v("Keepsake", "Saving new bounds after rotation to: w: " + background_bounds.outWidth + " h: " + background_bounds.outHeight);

        System.gc();

        DLog.v("Keepsake", "Setting background ready in URI");
        background_ready = true;

        DLog.v("Memory Check for backgorund bitmap");
        BitmapUtils.memoryCheck(background_bitmap);

        attemptInvalidate();
    }
	
	/**
	 * The path goes to the same decoder with factor 2, so the bounds are doubled just as in
	 * setBackgroundFromUri.
	 */
	public void setBackgroundFromPath(String bg_uri)
	{
		DLog.v("Keepsake", "Calling setBackgroundFromPath for path: " + bg_uri);
		background_bitmap = BitmapUtils.decodeFileFromCamera(bg_uri, 2);
		scaleCropBackground(background_bitmap);
		
	    background_bounds = new BitmapFactory.Options();
	    background_bounds.outWidth = background_bitmap.getWidth() * 2;
	    background_bounds.outHeight = background_bitmap.getHeight() * 2;
	    
	    System.gc();
	    
	    DLog.v("Keepsake", "Setting background ready in PATH");
	    background_ready = true;

	    BitmapUtils.memoryCheck(background_bitmap);
		
		attemptInvalidate();
	}
	
	public void setOverlay(Bitmap image)
	{		
		// The overlay size is cached here because onDraw and getKeepsakeMatrix use it on every
		// call.
		overlay_bitmap = image;
		overlay_width = overlay_bitmap.getWidth();
		overlay_height = overlay_bitmap.getHeight();

		BitmapUtils.memoryCheck(overlay_bitmap);
		overlay_ready = true;
		// The scale clamp depends on both the overlay size and the view size, so it is recomputed
		// from both this setter and onSizeChanged.
		calculateOverlayMaxScaleFactor();
		attemptInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {			
		super.onSizeChanged(w, h, oldw, oldh);

		DLog.v("Keepsake", "ON SIZE CHANGED: Keepsake view Size has changed: new width: " + w + " new height: " + h);

		// The integer halves below truncate: a 1080 by 1920 view gives a center of 540, 960.
		mContentRect.set(0, 0, w, h);

		if (mX == -1f || mY == -1f) {
			// Now we know the size of the window. Center the content.

			mX = lastTouchX = (mContentRect.right - mContentRect.left) / 2;
			mY = lastTouchY = (mContentRect.bottom - mContentRect.top) / 2;
		}

		if(background_ready && background_bitmap != null)
		{
			DLog.v("Keepsake", "Creating scaled cropped in onSizeChanged()");
			// The center crop is sized to mContentRect, so it has to be rebuilt whenever the view
			// size changes.
			scaleCropBackground(background_bitmap);
		}
		else
		{
			DLog.v("Keepsake", "Bypassed the cropping of the background in onSizeChagned(): background bitmap null : " + (background_bitmap == null) + " background ready: " + background_ready);
		}
		
		size_changed = true;
		calculateOverlayMaxScaleFactor();
		attemptInvalidate();
	}

	/**
	 * The old crop reference is dropped before the new one is built, so the old bitmap can be
	 * collected before the new one is allocated.
	 */
	private void scaleCropBackground(Bitmap background_bitmap) { Log.d(TAG, "Background bitmap = " + background_bitmap);
		scale_crop_background = null;
		System.gc();    
        scale_crop_background = BitmapUtils.getScaledCenterCropBitmap(background_bitmap, mContentRect);
        BitmapUtils.memoryCheck(scale_crop_background);
        System.gc();
	}

	/*
	 * Calculates the max scale factor for the overlay:
	 * its bigger dimension may grow to at most twice the
	 * view size, and the factor never exceeds 5
	 */
	private void calculateOverlayMaxScaleFactor() {

        float max1 = 5.0f;
        float max2 = 5.0f;
        
        if(overlay_ready && size_changed)
        {
            //max dimension
            //calculate the max size factor necessary to have the overlay's
            //biggest dimension scale to really fill the screen in appropriate dimension
            int v = Math.max(overlay_width, overlay_height);

            DLog.v("Keepsake", "Max scale: bigger overlay dim: " + v);
            // Example: a 1080 by 1920 view and a 1000 by 500 overlay give v = 1000, max1 = 2.16
            // and max2 = 3.84, so the clamp is 2.16. A 400 by 300 overlay gives 5.4 and 9.6, so
            // the clamp stays at 5.
            max1 = ((float)2 * (mContentRect.right - mContentRect.left)) / (float)v;
            max2 = ((float)2 * (mContentRect.bottom - mContentRect.top)) / (float)v;

            DLog.v("Keepsake", "full screen scale factor: x: " + max1 + " y: " + max2);
        }
        
		// Until both the overlay and the size are known, max1 and max2 stay at 5, so the clamp is
		// 5.
		MAX_SCALE_FACTOR = Math.min(5.0f, Math.min(max1, max2));
	}

	/*
	 * Invalidates only once the background, the overlay
	 * and the view size have all been set
	 */
	private void attemptInvalidate()
	{
		if(background_ready && overlay_ready && size_changed)
		{
			DLog.v("Keepsake", "Invalidating");
			invalidate();
		}
		else
		{
			DLog.v("Keepsake", "Failed attempted invalidate on keepsake view: bg:ol:size => " + background_ready + ":" + overlay_ready + ":" + size_changed);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the ScaleGestureDetector inspect all events.
		boolean dragDetected = mScaleGestureDetector.onTouchEvent(ev);
		// All three detectors see every event, and returning true keeps the rest of the gesture
		// coming to this view.
		dragDetected = mGestureDetector.onTouchEvent(ev);
		mRotationGestureDetector.onTouchEvent(ev);
		
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(!background_ready || !overlay_ready || !size_changed)
		{
			return;
		}

		DLog.v("Keepsake", "onDraw in KeepsakeView: canvas is null: " + (canvas == null) + " bitmap is null: " + (scale_crop_background == null));
		
		// The cropped background is drawn at the origin because it was built to the size of
		// mContentRect.
		canvas.drawBitmap(scale_crop_background, 0, 0, null);
		
		float scaledWidth = overlay_width  * mScaleFactor;
		float scaledHeight = overlay_height * mScaleFactor;

		// Example: a 200 by 100 overlay at scale 1.5 becomes 300 by 150; centered at 540, 960, its
		// rect is left 390, top 885, right 690, bottom 1035.
		scaledOverlayRect.set(
			mX - (scaledWidth / 2),
			mY - (scaledHeight / 2),
			mX + (scaledWidth / 2),
			mY + (scaledHeight / 2)
		);
		
		matrix.reset();
		matrix.postScale(mScaleFactor, mScaleFactor);
		// Scaling happens about the origin, so scaledWidth / 2 and scaledHeight / 2 are the
		// overlay's center after scaling. The rotation therefore turns the overlay about its own
		// center before the translate moves it into place.
		matrix.postRotate(mAngle, scaledWidth / 2, scaledHeight / 2);
		matrix.postTranslate(scaledOverlayRect.left, scaledOverlayRect.top);

		canvas.drawBitmap(overlay_bitmap, matrix, null);
	}

	public Matrix getKeepsakeMatrix() {
			
		//the keepsake matrix uses the scale crop algorithm
		//to figure out translate offsets in the final
		//keepsake as well
		BitmapUtils.BitmapScaleCropData scale_crop_data = BitmapUtils.getScaleCropData(background_bounds.outWidth, background_bounds.outHeight, mContentRect);
		
		float x_mapped_offset = (float)(mX / scale_crop_data.x_scale_factor);
		float y_mapped_offset = (float)(mY / scale_crop_data.y_scale_factor);
		float scaledWidth = (float)((overlay_width * mScaleFactor) / scale_crop_data.x_scale_factor);
		float scaledHeight = (float)((overlay_height * mScaleFactor) / scale_crop_data.y_scale_factor);		
		// This overwrites scaledOverlayRect with background-space values, and the gesture hit
		// tests read those values until the next onDraw resets the rect.
		scaledOverlayRect.set(
			x_mapped_offset - (scaledWidth / 2),
			y_mapped_offset - (scaledHeight / 2),
			x_mapped_offset + (scaledWidth / 2),
			y_mapped_offset + (scaledHeight / 2)
		);
		
		Matrix ret = new Matrix();
		ret.reset();
		ret.postScale((float)(mScaleFactor / scale_crop_data.x_scale_factor), (float)(mScaleFactor / scale_crop_data.y_scale_factor));
		ret.postRotate(mAngle, scaledWidth / 2, scaledHeight / 2);
		DLog.v("Keepsake", "Calculating overlay offset in final keepsake: ");
		
		// The crop percentages times the full bounds give the offset of the visible crop inside
		// the background, which is added back to the overlay's mapped top-left corner.
		ret.postTranslate(
			(float)(scale_crop_data.x_crop_pct * background_bounds.outWidth) + scaledOverlayRect.left,
			(float)(scale_crop_data.y_crop_pct * background_bounds.outHeight) + scaledOverlayRect.top
		);
		
		return ret;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();

			// Pinches only scale when their focus lies inside the overlay as last drawn.
			boolean hitTest = GestureUtils.hitTest(new PointF(focusX, focusY), scaledOverlayRect);

			if (hitTest) {
				mScaleFactor *= detector.getScaleFactor();
				// The running product is clamped to between 0.1 and MAX_SCALE_FACTOR; for example,
				// 4.8 times 1.2 gives 5.76, which becomes 5 under the default clamp.
				mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, MAX_SCALE_FACTOR));
				invalidate();
			}
			return true;
		}
	}

	private class DragListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float x = e2.getX();
			float y = e2.getY();

			// The hit test uses the current finger position, so a drag stops moving the overlay
			// once the finger leaves it.
			boolean hitTest = GestureUtils.hitTest(new PointF(x, y), scaledOverlayRect);

			if (hitTest) {
				x = e2.getX();
				y = e2.getY();
	
				// The movement is taken from distanceX and distanceY, which measure from the
				// previous scroll event of the current gesture, so a new drag starts without a
				// jump.
				float diffX = -distanceX;
				float diffY = -distanceY;
	
				mX += diffX;
				mY += diffY;
	
				lastTouchX = x;
				lastTouchY = y;
			
				invalidate();
			}
			return true;
		}

	}
	
	/**
	 * Tracks two pointers by id and, on each move, reports the change in angle of the line through
	 * them since the previous move. The first move after any finger goes down reports 0.
	 */
	public static class RotationGestureDetector {
		private RotationGestureListener listener;
		private GestureUtils.PointerF pointer1;
		private GestureUtils.PointerF pointer2;
		private float mAngle;
		private Context context;
		private boolean firstTouch;

		public RotationGestureDetector(Context context, RotationGestureListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public boolean onTouchEvent(MotionEvent event) {

			switch (event.getActionMasked()) {
			case (MotionEvent.ACTION_DOWN):
				pointer1 = new GestureUtils.PointerF(event.getX(), event.getY());
				pointer1.id = event.getPointerId(0);
				mAngle = 0f;
				firstTouch = true;
				break;
			case (MotionEvent.ACTION_POINTER_DOWN): {
				// event.getX() reads pointer index 0, not the finger that just went down, so the
				// first move after this only replaces both points with the tracked pointers' real
				// positions.
				pointer2 = new GestureUtils.PointerF(event.getX(), event.getY());
				pointer2.id = event.getPointerId(event.getActionIndex());

				mAngle = 0f;
				firstTouch = true;
			}

				break;
			case (MotionEvent.ACTION_MOVE): {

				if (pointer1 != null && pointer1.id != GestureUtils.PointerF.NO_ID) {
					if (pointer2 != null && pointer2.id != GestureUtils.PointerF.NO_ID) {

						// findPointerIndex returns -1 when the id is not in this event, which the
						// check below uses to skip the move.
						int pointer1index = event.findPointerIndex(pointer1.id);
						int pointer2index = event.findPointerIndex(pointer2.id);
						
						// skip the move if either tracked pointer is missing from the event
						if (pointer1index != -1 && pointer2index != -1) {

							GestureUtils.PointerF newPointer1 = new GestureUtils.PointerF(
									event.getX(pointer1index),
									event.getY(pointer1index), pointer1.id);
							GestureUtils.PointerF newPointer2 = new GestureUtils.PointerF(
									event.getX(pointer2index),
									event.getY(pointer2index), pointer2.id);
							
							if (firstTouch) {
								//ignore the first delta
								mAngle = 0;
								firstTouch = false;
							} else {
								// The result is the change in degrees since the last move, not a
								// total; RotationListener adds it onto the view's mAngle.
								mAngle = GestureUtils.angleBetweenLines(pointer1,
										pointer2, newPointer1, newPointer2);
							}
							
							if (listener != null)
								listener.onRotate(this);
							
							// The new points become the baseline, so each later move measures only
							// its own change.
							pointer1 = newPointer1;
							pointer2 = newPointer2;
						}
					}
				}
			}
				break;

			case (MotionEvent.ACTION_UP):
				// A NO_ID id stops the move branch from rotating until a new ACTION_DOWN sets a
				// fresh pointer.
				pointer1.id = GestureUtils.PointerF.NO_ID;
				break;
			case (MotionEvent.ACTION_POINTER_UP):
				pointer2.id = GestureUtils.PointerF.NO_ID;
				break;
			case (MotionEvent.ACTION_CANCEL):
				break;
			case (MotionEvent.ACTION_OUTSIDE):
				break;
			}
			return true;
		}

		public float getAngle() {
			return mAngle;
		}

		public interface RotationGestureListener {
			boolean onRotate(RotationGestureDetector detector);
		}
	}
	
	private class RotationListener implements RotationGestureDetector.RotationGestureListener {
		
		@Override
		public boolean onRotate(RotationGestureDetector detector) {
			// The angle deltas accumulate here, and onDraw rotates the overlay by the total.
			mAngle += detector.getAngle();
			invalidate();
			return true;
		}
	}
	
	static class SavedState extends BaseSavedState {
		Rect mRect;
		boolean size_changed;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// The fields are read in the same order writeToParcel writes them; changing one order
			// without the other corrupts the restored state.
			mRect = in.readParcelable(null);
			size_changed = (in.readInt() == 1);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeParcelable(mRect, 0);
			out.writeInt(size_changed ? 1 : 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	
	public static class GestureUtils {
		public static class PointerF extends PointF {
			public static final int NO_ID = -1;
			public int id = NO_ID;

			public PointerF() {
				super();
			}

			public PointerF(float x, float y) {
				this.x = x;
				this.y = y;
			}

			public PointerF(float x, float y, int id) {
				super(x, y);
				this.id = id;
			}

		}

		public static float getMidpoint(float f, float g) {
			return (f + g) / 2;
		}

		public static boolean hitTest(PointF point, RectF rect) {
			// The point is truncated to int before the test. RectF.contains includes the left and
			// top edges but excludes the right and bottom ones.
			return rect.contains((int) point.x, (int) point.y);
		}

		/**
		 * Returns the signed turn from a1 to a2, folded into the range -180 to 180.
		 */
		public static float findAngleDelta(float a1, float a2) {
			a1 = clipAngleTo360(a1);
			a2 = clipAngleTo360(a2);
	
			float d = a2 - a1;
			
			if (d < -180) { 
			   d += 360;
			} else if (d > 180) {
			   d -= 360;
			}
	
			return d;
		}
		
		public static float clipAngleTo360(float angle) {
			// The Java % operator keeps the sign of its operand, so -190 stays -190 rather than
			// becoming 170.
			return angle % 360.0f;
		}

		/**
		 * Finds the angle between line (x1, y1) to (x2, y2) and line (x3, y3) to
		 * (x4, y4)
		 */
		public static float angleBetweenLines(PointerF line1Point1,
				PointerF line1Point2, PointerF line2Point1, PointerF line2Point2) {
			// Measure angle 1
			float x = line1Point1.x - line1Point2.x;
			float y = line1Point1.y - line1Point2.y;
			// atan2 takes y first and returns radians from -pi to pi, which become -180 to 180
			// degrees below.
			float angle1 = (float) Math.atan2(y, x);

			// Measure angle 2
			x = line2Point1.x - line2Point2.x;
			y = line2Point1.y - line2Point2.y;
			float angle2 = (float) Math.atan2(y, x);

			// Example: a first line with a difference of (-100, 0) gives 180 degrees, and a second
			// line with (-100, -10) gives about -174.29. The raw difference is -354.29, which
			// findAngleDelta folds to about 5.71.
			return findAngleDelta((float) Math.toDegrees(angle1),
					(float) Math.toDegrees(angle2));
		}

	}
}
