/*
 * Shows the onboarding pages from OnboardingConfig one at a time and finishes with RESULT_OK after
 * the last one. Two text-area views take turns: loadPage fills the off-screen area and slides it
 * in while the current area slides out and the header image drops. It then swaps the two
 * references and loads the page image. A tap on the positive button runs the page's
 * OnboardingPageAction, whose callback advances through nextPageOrClose unless the action reports
 * a pending location-permission request. In that case onRequestPermissionsResult records the
 * LOCATION setting and advances. currentPageIndex is the position shared by both paths.
 */
package com.belravel.nba.mobile.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.onboarding.Action0;
import com.belravel.common.android.onboarding.OnboardingConfig;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.OnboardingPageAction;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.settings.application.CustomSettingsManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OnboardingActivity extends YinzActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Length in milliseconds of the whole page transition; the header's return move uses half of
     * it, 125 ms.
     */
    public static final int ANIMATION_DURATION = 250;
    private static final int ANIMATE_DOWN_DP = 300;
    private static final String TAG = OnboardingActivity.class.getSimpleName();
    private OnboardingConfig mOnboardingConfig;
    /**
     * Index into OnboardingConfig of the page on screen; only nextPageOrClose advances it.
     */
    private int currentPageIndex;
    private int screenWidth;
    private int animateDownPx;
    private URLResolver urlResolver;

    /**
     * firstTextArea is the area on screen and secondTextArea the one staged for the next page;
     * loadPage swaps the two references after each transition.
     */
    private View firstTextArea;
    private View secondTextArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablet builds keep their default orientation.
        if (!BaseConfig.isTabletApp) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        urlResolver = YCUrlResolver.get();
        mOnboardingConfig = OnboardingConfig.getInstance();
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Screen width in pixels, used as the horizontal distance the text areas slide.
        screenWidth = screenSize.x;
        // Distance the header image drops during a transition, obtained from ANIMATE_DOWN_DP
        // through UiUtils.pixelsFromDips.
        animateDownPx = UiUtils.pixelsFromDips(ANIMATE_DOWN_DP, this);

        currentPageIndex = 0;
        setContentView(R.layout.onboarding_activity);

        // Setup the scene transition helpers
        firstTextArea = findViewById(R.id.first_text_area);
        secondTextArea = findViewById(R.id.second_text_area);
        // The staging area starts hidden and one screen width to the right, where loadPage's
        // slide-in begins.
        if (secondTextArea != null) {
            secondTextArea.setVisibility(View.GONE);
            secondTextArea.setTranslationX(screenWidth);
        }
        // The area shown before the first page slides out with its button hidden; onAnimationEnd
        // makes the button visible again before that area is reused.
        firstTextArea.findViewById(R.id.positive_action).setVisibility(View.GONE);

        // Show the first page
        loadPage(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code used for the location permission prompt
        if (requestCode == 2) {
            // An empty results array, as when the prompt is interrupted, is treated like a denial
            // and disables LOCATION.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Config.initializeLocationState(this);
                CustomSettingsManager.enable("LOCATION");
            } else {
                CustomSettingsManager.disable("LOCATION");
            }

            // Advancing here completes the tap that the click callback left pending; no opt-in
            // analytics event is sent on this path.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nextPageOrClose();
                }
            });
        }
    }

    /**
     * Fills the staged area with the page at currentIndex and animates it in; currentPageIndex
     * itself is not changed here.
     */
    private void loadPage(int currentIndex) {
        final View newTextArea = secondTextArea;
        final TextView title = (TextView) newTextArea.findViewById(R.id.title);
        final TextView description = (TextView) newTextArea.findViewById(R.id.description);
        final TextView instructions = (TextView) newTextArea.findViewById(R.id.instructions);
        final Button positiveAction = (Button) newTextArea.findViewById(R.id.positive_action);
        final TextView skipAction = (TextView) newTextArea.findViewById(android.support.v4.R.id.cancel_action);
        final TextView terms = (TextView) newTextArea.findViewById(R.id.terms_action);

        final OnboardingPage page = mOnboardingConfig.getPage(currentIndex);

        skipAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics tag is the page id and action name joined by a bar, so id 7 with
                // action LOCATION gives "7|LOCATION"; skipping then advances just as an opt-in
                // does.
                AnalyticsManager.registerOnboardingSkip(page.id + "|" + page.action.name());
                nextPageOrClose();
            }
        });

        final ImageView mainImage = (ImageView) findViewById(R.id.main_image);

        // A missing or empty text leaves its view disabled and INVISIBLE, keeping its layout
        // space; only the positive button becomes GONE instead.
        setTextView(title, page.title, View.INVISIBLE);
        setTextView(description, page.description, View.INVISIBLE);
        setTextView(instructions, page.instructions, View.INVISIBLE);
        setTextView(positiveAction, page.actionButtonTitle, View.GONE);
        setTextView(skipAction, page.skipButtonTitle, View.INVISIBLE);

        // Setup the action for the button clicked
        positiveAction.setOnClickListener(getOnClickAction(page));

        // The terms link is shown only when the page has a non-empty terms title.
        if (page.termsTitle == null || "".equals(page.termsTitle)) {
            terms.setVisibility(View.GONE);
        } else {
            terms.setVisibility(View.VISIBLE);
            terms.setText(page.termsTitle);
            terms.setOnClickListener(new OnClickTerms(page.termsLink));
        }

        // The current layout UI is the first text area
        ObjectAnimator firstAreaTranslateAnimator = ObjectAnimator.ofFloat(firstTextArea, View.TRANSLATION_X, 0, screenWidth * -1);
        ObjectAnimator secondAreaTranslateAnimator = ObjectAnimator.ofFloat(secondTextArea, View.TRANSLATION_X, screenWidth, 0);
        // The header accelerates downward while the text areas slide; translateHeaderUp, which
        // decelerates, brings it back once the new image is in place.
        ValueAnimator translateHeaderDown = ObjectAnimator.ofFloat(mainImage, View.TRANSLATION_Y, 0, animateDownPx);
        translateHeaderDown.setInterpolator(new AccelerateInterpolator());
        final ValueAnimator translateHeaderUp = ObjectAnimator.ofFloat(mainImage, View.TRANSLATION_Y, animateDownPx, 0);
        translateHeaderUp.setDuration(ANIMATION_DURATION / 2);
        translateHeaderUp.setInterpolator(new DecelerateInterpolator());

        AnimatorSet onboardingTransition = new AnimatorSet();
        // The set's duration applies to all three animators it plays, 250 ms each;
        // translateHeaderUp is outside the set and keeps its own 125 ms.
        onboardingTransition = onboardingTransition.setDuration(ANIMATION_DURATION);
        onboardingTransition.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The staged area becomes visible only when it starts moving in from the right.
                secondTextArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The page image loads only after the slide has finished; when it succeeds, the
                // header rises again.
                Picasso.with(OnboardingActivity.this)
                        .load(page.imageUrl)
                        .into(mainImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                translateHeaderUp.start();
                            }

                            @Override
                            public void onError() {

                            }
                        });

                // Swap the new header area with old header area
                final View firstPositiveAction = firstTextArea.findViewById(R.id.positive_action);
                firstPositiveAction.setVisibility(View.VISIBLE);
                // The outgoing area is hidden and, after the swap, becomes the staging area that
                // the next loadPage fills and slides in from screenWidth.
                firstTextArea.setVisibility(View.GONE);
                View firstTextAreaTemp = firstTextArea;
                firstTextArea = secondTextArea;
                secondTextArea = firstTextAreaTemp;

                translateHeaderUp.start();

                // A page view is recorded only when its transition ends, with the same id|action
                // tag as the skip and opt-in events.
                AnalyticsManager.registerOnboardingPageView(page.id + "|" + page.action.name());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        onboardingTransition.playTogether(secondAreaTranslateAnimator, firstAreaTranslateAnimator, translateHeaderDown);
        onboardingTransition.start();
    }

    /**
     * Posts the update with runOnUiThread, which runs it at once when already on the UI thread;
     * visiblityBehavior is the visibility applied when value is null or empty.
     */
    private void setTextView(final TextView textView, final String value, final int visiblityBehavior) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value == null || "".equals(value)) {
                    textView.setVisibility(visiblityBehavior);
                    textView.setEnabled(false);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(value);
                    textView.setEnabled(true);
                }
            }
        });
    }

    /**
     * Callers can start this for a result; nextPageOrClose returns RESULT_OK with the launching
     * intent.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        return intent;
    }

    /**
     * Marks the current page viewed before moving on. With 3 pages at index 2, nextIndex is 3,
     * which reaches the count, so the activity finishes; at index 0 it loads page 1.
     */
    private void nextPageOrClose() {
        final OnboardingPage oldPage = mOnboardingConfig.getPage(currentPageIndex);
        mOnboardingConfig.viewedPage(this, oldPage.id);
        final int nextIndex = currentPageIndex + 1;
        if (nextIndex >= mOnboardingConfig.getNumberOfPages()) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            // Called right after finish() so the fade pair replaces the default exit animation.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            currentPageIndex++;
            loadPage(currentPageIndex);
        }
    }

    /**
     * Back moves the whole task to the background instead of finishing, so onboarding keeps its
     * current page and is not ended this way.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Click listener bound to one page's terms link.
     */
    private class OnClickTerms implements View.OnClickListener {

        private String url;

        private OnClickTerms(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            showTerms(url);
        }
    }

    /**
     * Wraps the terms link in an in-app WEBSITE feature url. The link plus "?title=TERMS OF
     * SERVICE" is encoded as one query value, so '?' becomes %3F, '=' becomes %3D and spaces
     * become '+'. terms stays null only if UTF-8 encoding fails, and then nothing opens.
     */
    private void showTerms(String url) {
        String terms = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("yc://feature/WEBSITE/?url=");
            builder.append(URLEncoder.encode(url + "?title=" + "TERMS OF SERVICE", "UTF-8"));
            terms = builder.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UTF-8 is not a valid character encoding");
        }
        if (terms != null) {
            urlResolver.intentForUrl(terms, this, URLResolver.LaunchType.PUSH_TOP);
        }
    }

    /**
     * Takes the page's action from the configured factory and falls back to
     * DefaultOnboardingPageActionFactory when that returns null. The action is created once per
     * loadPage and reused for every tap on that page.
     */
    private View.OnClickListener getOnClickAction(final OnboardingPage page) {
        OnboardingConfig onboardingConfig = OnboardingConfig.getInstance();
        final OnboardingPageAction action = onboardingConfig.getPageActionFactory().create(page, this);

        final OnboardingPageAction finalAction = action != null ? action : new DefaultOnboardingPageActionFactory().create(page, this);

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAction.call(new Action0() {
                    @Override
                    public void call() {
                        // Only actions implementing LocationPermissionRequestor can hold back the
                        // advance; when one reports true, the page stays up until
                        // onRequestPermissionsResult moves on.
                        boolean needsLocationPermission = false;
                        if (finalAction instanceof LocationPermissionRequestor) {
                            needsLocationPermission = ((LocationPermissionRequestor) finalAction).locationPermissionRequested();
                        }

                        if (!needsLocationPermission) {
                            // The advance is posted with runOnUiThread, so views are touched on
                            // the UI thread whichever thread runs the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AnalyticsManager.registerOnboardingOptIn(page.id + "|" + page.action.name());
                                    nextPageOrClose();
                                }
                            });
                        }
                    }
                });
            }
        };
    }
}
