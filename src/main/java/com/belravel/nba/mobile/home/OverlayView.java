/*
 * A RelativeLayout that, after drawing its children, erases pixels to cut a circular hole and a
 * top wedge, and paints a white close cross and a dashed curved arrow on top. The show, hide and
 * set methods only change flags and coordinates and then invalidate, and dispatchDraw reads them
 * on the next pass. Order matters: drawHole stores the top point of the circle in
 * holeTopCenterX/Y, and drawDottedArcs, run after it in the same pass, ends the arrow there.
 * setArcToView writes that point itself and hides the hole so it is not overwritten. Every touch
 * is consumed, and a tap on the cross goes to the close listener.
 */
package com.belravel.nba.mobile.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belravel.nba.mobileapp.R;

public class OverlayView extends RelativeLayout {

    private static final String TAG = "Overlay";

    /**
     * Sizes are raw pixels, used without density scaling.
     */
    private static final int CLOSE_BUTTON_SIZE = 50;
    private static final int CLOSE_BUTTON_TOP_BOTTOM_MARGIN = 25;
    private static final float HOLE_TOP_PADDING = 20;

    private static final int TITLE_MAX_SIZE = 50;
    private static final int ARC_BOTTOM_FREE_SPACE = 400;
    private static final int ARC_BOTTOM_PADDING = 40;

    private static final int PADDING_LEFT = 100;
    private static final int PADDING_BOTTOM = 425;

    /**
     * Dash pattern for the curve: 20 px drawn, then a 10 px gap.
     */
    private static final float DASH_LENGTH = 20f;
    private static final float BLANK_LENGTH = 10f;

    // Default value for the overlay holes circular padding
    private final int DEFAULT_RADIAL_PADDING = 0;
    private static final float DEFAULT_ARROWHEAD_LENGTH = 60;
    private static final float DEFAULT_ARROWHEAD_ANGLE = 60;


    /**
     * Bounds of the highlighted target in this view's coordinates, given by setHoleView.
     */
    private int x, y, w, h;
    private int holeRadialPadding = DEFAULT_RADIAL_PADDING;

    private Paint hole;
    private RectF arcOval;
    private Paint closeButtonPaint;
    private Paint dottedArcPaint;

    OnClickListener closeButtonListener;

    private boolean shouldShowArc = false;
    private boolean shouldHideHole = false;
    private boolean shouldShowDottedArc = false;
    private boolean shouldDrawCloseButton = false;

    private Rect closeButtonRect;

    // coordinates where dashed arcs are outcoming from
    private float fromViewX = 0.0f;
    private float fromViewY = 0.0f;

    // offset of the curve's control point from the arc's start
    private float curveOffsetX = 0.0f;
    private float curveOffsetY = 0.0f;

    /**
     * Arrowhead arm end points, recomputed by calculateArrowheadPosition on each draw of the
     * curve.
     */
    private float arrowLeftArmX;
    private float arrowLeftArmY;
    private float arrowRightArmX;
    private float arrowRightArmY;

    private float arrowheadArmLength = DEFAULT_ARROWHEAD_LENGTH;
    private double theta = Math.toRadians(DEFAULT_ARROWHEAD_ANGLE);

    /**
     * End point of the dashed curve, written by drawHole or by setArcToView.
     */
    float holeTopCenterY = 0.0f;
    float holeTopCenterX = 0.0f;


    public OverlayView(Context context) {
        super(context);
        init(context);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OverlayView,
                0, 0);
        try {
            // Reads the first attribute of the OverlayView styleable by index, defaulting to 0,
            // and the finally block recycles the array even if the read throws.
            holeRadialPadding = a.getInt(0, 0);
        } finally {
            a.recycle();
        }
        init(context);
    }

    public void setCloseButtonListener(OnClickListener listener) {
        closeButtonListener = listener;
    }

    public void setHoleRadialPadding(int holeRadialPadding) {
        this.holeRadialPadding = holeRadialPadding;
        invalidate();
        requestLayout();
    }

    public void setHoleView(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        Log.d(TAG, this.x + "," + this.y + "," + this.w + "," + this.h);
        shouldHideHole = false;
        invalidate();
        requestLayout();
    }

    private void init(Context ctx) {
        // A software layer lets the CLEAR paint erase this view's own pixels to transparency
        // instead of drawing solid shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        //Setup paint for hole
        hole = new Paint();
        // With CLEAR, any shape drawn with this paint removes pixels rather than adding colour.
        hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        hole.setAntiAlias(true);

        //Setup paint for close
        closeButtonPaint = new Paint();
        closeButtonPaint.setColor(Color.WHITE);
        closeButtonPaint.setStrokeWidth(5.0f);

        //Dotted arc paint
        dottedArcPaint = new Paint();
        dottedArcPaint.setColor(Color.WHITE);

        dottedArcPaint.setStrokeWidth(7.0f);
        dottedArcPaint.setStyle(Paint.Style.STROKE);
        dottedArcPaint.setPathEffect(new DashPathEffect(new float[]{DASH_LENGTH, BLANK_LENGTH}, 0));

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the hole and wedge also erase any child content beneath
        // them.
        super.dispatchDraw(canvas);

        drawHole(canvas);
        drawArc(canvas);
        drawCloseButton(canvas);
        drawDottedArcs(canvas);
    }

    private int getTabbarTop() {
        return (int) getContext().getResources().getDimension(R.dimen.bottom_tab_bar_height);
    }

    public void showArcView() {
        // With right 1080, top 0 and bottom 1920, the oval runs from (-1080,-3840) to (2160,175)
        // with its centre near (540,-1832), so the slice cleared in drawArc covers the top strip
        // of the view down to a curved edge that reaches y 175 in the middle.
        arcOval = new RectF(-getRight(), -2 * getBottom(), 2 * getRight(), getTop() + 175);
        shouldShowArc = true;
        invalidate();
        requestLayout();
    }

    public void hideArcView() {
        shouldShowArc = false;
        invalidate();
        requestLayout();
    }

    private void drawArc(Canvas c) {
        if (shouldShowArc) {
            // Angles run clockwise in screen space, so 45 to 135 degrees is the downward slice,
            // and useCenter makes it a filled pie wedge.
            c.drawArc(arcOval, 45, 90, true, hole);
        }
    }

    private void drawCloseButton(Canvas c) {
        if (shouldDrawCloseButton) {
            // With right 1080 and top 0 this gives the square 1005,25 to 1055,75, and onTouchEvent
            // hit-tests the rect from the latest draw.
            closeButtonRect = new Rect(getRight() - CLOSE_BUTTON_SIZE - CLOSE_BUTTON_TOP_BOTTOM_MARGIN, getTop() + CLOSE_BUTTON_TOP_BOTTOM_MARGIN,
                    getRight() - CLOSE_BUTTON_TOP_BOTTOM_MARGIN, getTop() + CLOSE_BUTTON_SIZE + CLOSE_BUTTON_TOP_BOTTOM_MARGIN);
            c.drawLine(closeButtonRect.left, closeButtonRect.top, closeButtonRect.right, closeButtonRect.bottom, closeButtonPaint);

            // The second diagonal crosses the first to form an X.
            c.drawLine(closeButtonRect.right, closeButtonRect.top, closeButtonRect.left, closeButtonRect.bottom, closeButtonPaint);

        }
    }

    public void showCloseButton() {
        shouldDrawCloseButton = true;
        requestLayout();
        invalidate();
    }

    public void hideCloseButton() {
        shouldDrawCloseButton = false;
        requestLayout();
        invalidate();
    }

    public void hideHole() {
        shouldHideHole = true;
        invalidate();
        requestLayout();
    }

    private void drawHole(Canvas c) {
        if (!shouldHideHole) {
            // max(w,h)/2 is integer division before the padding is added, so w 101, h 60 and
            // padding 10 give radius 60.
            float radius = ((float) (Math.max(this.w, this.h) / 2) + holeRadialPadding);
            // The circle is centred on the target's top edge, not its middle.
            c.drawCircle(this.x + this.w / 2, this.y, radius, hole);
            // For x 100, y 300, w 200 and h 80 with no padding, radius is 100, so the arrow tip
            // becomes (200,180) after the 20 px lift.
            holeTopCenterY = y - radius;
            holeTopCenterX = x + w / 2;

            holeTopCenterY -= HOLE_TOP_PADDING;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A tap inside the cross goes only to the listener, and any other down event becomes a
            // click on the overlay.
            if (shouldDrawCloseButton && closeButtonRect.contains((int) event.getX(), (int) event.getY()) && closeButtonListener != null) {
                closeButtonListener.onClick(this);
                return true;
            }

            performClick();
        }

        // Returning true for every event stops touches reaching views beneath the overlay.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void hideDottedArc() {
        shouldShowDottedArc = false;
        invalidate();
        requestLayout();
    }

    private void drawDottedArcs(Canvas c) {
        if (shouldShowDottedArc) {
            Path path = new Path();
            path.moveTo(fromViewX, fromViewY);
            // A quadratic curve from the source's bottom-right corner, bent through a control
            // point offset from that start, ending at the tip.
            path.quadTo(fromViewX + curveOffsetX, fromViewY + curveOffsetY, holeTopCenterX, holeTopCenterY);

            // The control-to-tip direction is the curve's tangent at its end, so the arrowhead
            // lines up with the curve.
            calculateArrowheadPosition(fromViewX + curveOffsetX, fromViewY + curveOffsetY, holeTopCenterX, holeTopCenterY);

            // After quadTo the pen is at the tip, so the left arm starts there, and moveTo returns
            // to the tip for the right arm.
            path.lineTo(arrowLeftArmX, arrowLeftArmY);
            path.moveTo(holeTopCenterX, holeTopCenterY);
            path.lineTo(arrowRightArmX, arrowRightArmY);
            c.drawPath(path, dottedArcPaint);
        }
    }

    private void calculateArrowheadPosition(float x1, float y1, float x2, float y2) {
        // atan2 keeps the quadrant of the direction from the tip to the control point, so a
        // control point on either side of the tip, or directly above or below it, is handled.
        double phi = Math.atan2(-(y1 - y2), (x1 - x2));

        // Both arms point back at angles phi plus and minus theta/2. This branch expands
        // phi+theta/2 through the complementary angle, and the y term is subtracted because screen
        // y grows downward.
        double psi = Math.toRadians(90) - (theta / 2.0 + phi);
        double dx = arrowheadArmLength * Math.cos(psi);
        double dy = arrowheadArmLength * Math.sin(psi);

        arrowRightArmX = (float) (x2 + dy);
        arrowRightArmY = (float) (y2 - dx);

        // For a control point directly left of the tip, phi is 180 degrees, so with 60 degree
        // theta and 60 px length the arms end about 52 px left and 30 px above and below the tip.
        psi = phi - theta / 2.0;
        dx = arrowheadArmLength * Math.cos(psi);
        dy = arrowheadArmLength * Math.sin(psi);

        arrowLeftArmX = (float) (x2 + dx);
        arrowLeftArmY = (float) (y2 - dy);
    }


    /**
     * The start point is fixed here, but the end point comes from the hole drawn on the next pass.
     */
    public void setArcToHole(View sourceView, float arrowX, float arrowY, float xOffset, float yOffset) {
        shouldHideHole = false;

        int[] viewLocation = new int[2];
        sourceView.getLocationOnScreen(viewLocation);

        shouldShowDottedArc = true;

        Rect childRect = getChildRectRelativeTo(sourceView, this);
        fromViewX = childRect.right;
        fromViewY = childRect.bottom;

        curveOffsetX = xOffset;
        curveOffsetY = yOffset;

        invalidate();
        requestLayout();
    }

    public void setArcToView(View sourceView, View destinationView, float arrowX, float arrowY, float xOffset, float yOffset) {
        shouldShowDottedArc = true;

        Rect childRect = getChildRectRelativeTo(sourceView, this);
        fromViewX = childRect.right;
        fromViewY = childRect.bottom;

        curveOffsetX = xOffset;
        curveOffsetY = yOffset;

        Rect destinationChildRect = getChildRectRelativeTo(destinationView, this);
        holeTopCenterX = destinationChildRect.right;
        holeTopCenterY = destinationChildRect.bottom;

        // Hiding the hole keeps drawHole from overwriting the destination point set just above.
        shouldHideHole = true;

        invalidate();
        requestLayout();
    }

    /**
     * Length in pixels of each arrowhead arm.
     */
    public void setArrowheadArmLength(int arrowheadArmLength) {
        this.arrowheadArmLength = arrowheadArmLength;
        invalidate();
        requestLayout();
    }

    /**
     * Full opening angle in radians between the two arms, each arm sitting theta/2 from the
     * curve's direction.
     */
    public void setArrowheadAngle(double theta) {
        this.theta = theta;
        invalidate();
        requestLayout();
    }


    public static int spToPx(float sp, Context context) {
        // Scales by display density and the user's font scale, then truncates to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * The result is the child's visible area in this overlay's coordinates, and
     * offsetDescendantRectToMyCoords throws if childView is not a descendant of this overlay.
     */
    private Rect getChildRectRelativeTo(@NonNull View childView, @NonNull ViewGroup parent) {
        Rect childRect = new Rect();
        childView.getDrawingRect(childRect);
        offsetDescendantRectToMyCoords(childView, childRect);
        return childRect;
    }
}
