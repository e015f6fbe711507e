/*
 * Keeps a menu item's icon in step with RadioService: stop while playing or buffering, play
 * otherwise, plus a repeating animation on a view while buffering. Icon changes and animation
 * starts are posted to the handler given to setUIElements, so that call has to come before any
 * callback. Only the PULSE type changes anything here. The animating flag keeps a single animation
 * running at once, and onAnimationEnd loads a fresh one after each run until buffering stops.
 */
package com.belravel.common.android.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belravel.common.android.util.DLog;

/**
 * <p/>
 * Class to handle updating of a playback icon with the following states:
 * <ul><li>Play</li><li>Stop</li><li>Animating Pulse or Spin icon</li></ul></p>
 * <p/>
 * It's meant to update the UI of the radio stream icon in reaction to changes
 * in the streaming state reported by RadioService</p>
 * <p/>
 */
public class RadioButtonAnimator implements
        RadioService.RadioServiceListener,
        Animation.AnimationListener {

    /**
     * Static resource ids that must be set before any icon is tinted or any animation is loaded.
     */
    public static int RESOURCE_ID_BUTTON_COLOR_STATE_LIST;
    public static int RESOURCE_ID_RADIO_ANIMATION;


    /**
     * Guards startRadioAnimation against starting a second animation. It is cleared on start, on
     * stop and when a run ends without buffering.
     */
    private boolean animating;

    private Animation mAnimation;

    private MenuItem mMenuItem;
    private AnimationType mType;
    private View mView;
    private Drawable mPlayView;
    private Drawable mStopView;
    private Drawable mBufferView;
    private Handler mHandler;
    private Context mContext;

    public RadioButtonAnimator(AnimationType type,
                               Drawable playView,
                               Drawable stopView,
                               Drawable bufferView) {
        mType = type;
        mPlayView = playView;
        mStopView = stopView;
        mBufferView = bufferView;
    }

    public void setUIElements(Context context, Handler handler, MenuItem item, View view) {
        mMenuItem = item;
        mView = view;
        mContext = context;
        mHandler = handler;
    }

    /**
     * Refresh button state, set stop icon when playing or buffering, set play icon otherwise
     */
    public void updateRadioButtonState() {
        // PLAYING is checked before BUFFERING, so if both flags are set the stop icon shows and no
        // animation starts.
        if (RadioService.PLAYING) {
            DLog.v("Radio", "Found radio PLAYING and updating.");
            switch (mType) {
                case PULSE:
                    setRadioIcon(mStopView);
                    break;
            }
        } else {
            if (RadioService.BUFFERING) {
                DLog.v("Radio", "Found radio BUFFERING and updating.");
                switch (mType) {
                    case PULSE:
                        setRadioIcon(mStopView);
                        // Posted after the icon change, so on the handler's thread the icon is set
                        // before the animation begins.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                startRadioAnimation();
                            }
                        });
                        break;
                }
            } else {
                DLog.v("Radio", "Found radio NOT PLAYING and updating.");
                switch (mType) {
                    case PULSE:
                        setRadioIcon(mPlayView);
                        break;
                }
            }
        }
    }


    @Override
    public void onBufferingStarted() {
        DLog.v("Radio", "onBufferingStarted in Parent RadioButtonAnimator");

        switch (mType) {
            case PULSE:
                setRadioIcon(mStopView);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        startRadioAnimation();
                    }
                });
                break;
        }
    }

    @Override
    public void onStopped(RadioService.RadioStoppageReason reason) {
        switch (mType) {
            case PULSE:
                // Stops a running pulse and detaches it from the view, then clears the flag so a
                // later buffering start can animate again.
                if (animating && mAnimation != null) {
                    mAnimation.cancel();
                    if (mView != null) {
                        mView.setAnimation(null);
                    }
                    animating = false;
                }
                setRadioIcon(mPlayView);
                break;
        }
        DLog.v("Radio", "onStopped in Parent RadioButtonAnimator: reason: " + reason);
    }

    @Override
    public void onStarted() {
        switch (mType) {
            case PULSE:
                if (animating && mAnimation != null) {
                    mAnimation.cancel();
                    if (mView != null) {
                        mView.setAnimation(null);
                    }
                    animating = false;
                }
                setRadioIcon(mStopView);
                break;
        }
        DLog.v("Radio", "onStarted in Parent RadioButtonAnimator");
    }

    private void startRadioAnimation() {
        // Returns without a context or view, or while an animation is already running, so repeated
        // buffering callbacks do not stack animations.
        if (mContext == null
                || animating
                || mView == null) {
            return;
        }
        animating = true;
        // A new Animation is loaded on each start, with this class as listener so that
        // onAnimationEnd can decide whether to loop.
        mAnimation = AnimationUtils.loadAnimation(mContext, RESOURCE_ID_RADIO_ANIMATION);
        mAnimation.setAnimationListener(this);
        switch (mType) {
            case PULSE:
                setRadioIcon(mStopView);
                mView.startAnimation(mAnimation);
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // End events from any animation other than the current one are ignored.
        if (a.equals(mAnimation)) {
            if (RadioService.BUFFERING) {
                switch (mType) {
                    case PULSE:
                        // The flag is cleared first; otherwise the guard in startRadioAnimation
                        // would return at once and the loop would stop.
                        animating = false;
                        startRadioAnimation();
                        break;
                }
            } else // If the service isn't buffering, update UI to match the playing state
            {
                if (RadioService.PLAYING) {
                    DLog.v("Radio", "onAnimationEnd in radiobuttonlistener, PLAYING");
                    switch (mType) {
                        case PULSE:
                            setRadioIcon(mStopView);
                            break;
                        // SPIN has no icon change here, but the flag below is still cleared.
                        case SPIN:
                        default:
                    }
                    animating = false;

                } else {
                    DLog.v("Radio", "onAnimationEnd in RadioButtonAnimator, NOT PLAYING");
                    switch (mType) {
                        case PULSE:
                            setRadioIcon(mPlayView);
                            break;
                        case SPIN:
                        default:
                    }
                    animating = false;

                }
            }
        }
    }

    private void setRadioIcon(final Drawable drawable) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs later on the handler's thread and does nothing if the menu item or view has
                // not been set.
                if (mMenuItem == null || mView == null) {
                    return;
                }
                // The view's visibility is read before the icon swap and applied again afterwards,
                // so a view not shown ends up GONE rather than INVISIBLE.
                boolean currentVisibility = mView.isShown();
                mMenuItem.setIcon(drawable);
                tintMenuIcon(mContext, mMenuItem);
                if (currentVisibility) {
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    private static void tintMenuIcon(Context context, MenuItem item) {
        // Each new icon is wrapped and tinted with the color state list, so the icon picks up its
        // state colors after every swap.
        ColorStateList color_state_list = ContextCompat.getColorStateList(context, RESOURCE_ID_BUTTON_COLOR_STATE_LIST);
        Drawable wrapDrawable = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTintList(wrapDrawable, color_state_list);
        item.setIcon(wrapDrawable);
    }

    /**
     * Posts the change to the view's own message queue and does nothing for a null view.
     */
    protected void setViewVisibility(final View v, final int state) {
        if (v == null) return;
        v.post(new Runnable() {

            @Override
            public void run() {
                v.setVisibility(state);
            }
        });
    }

    /**
     * Only PULSE has a case in the switches that change the icon or start the animation.
     */
    public static enum AnimationType {
        SPIN,
        PULSE
    }
}
