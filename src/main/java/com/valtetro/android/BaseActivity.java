/*
 * Base activity built on a sliding-menu activity that configures a custom Toolbar action bar from
 * flags gathered while the activity is being created. onCreate installs an empty behind view,
 * optionally locks portrait and sets the sliding menu's initial modes. Subclasses then call
 * setters on actionBarSetupHelper, which record title, navigation button, cart and transparency
 * choices in one bit mask plus a few fields. onPostCreate reads that mask once through
 * setupActionBarLayout, showing and tinting the matching Toolbar views with colours from the
 * session's GeneralStyle and wiring their click listeners.
 */
package com.valtetro.android;

import android.content.pm.ActivityInfo;
import android.graphics.ColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valtetro.android.configuration.styles.GeneralStyle;
import com.valtetro.android.proxy.ActionBarSettings;
import com.valtetro.android.widget.MImageLoader;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

public class BaseActivity extends SlidingActivity {

    /**
     * Resolves at runtime to the concrete subclass's simple name, so log lines from a subclass
     * such as BeaconInfoActivity carry that name.
     */
    protected final String TAG = getClass().getSimpleName();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives the sliding menu's behind area an empty layout before initViews adjusts the menu.
        setBehindContentView(R.layout.empty_layout);

        initViews();
    }

    private void initViews() {
        // Portrait is locked only when AppUtil reports it should be for this activity; otherwise
        // the requested orientation is left unchanged.
        if (AppUtil.shouldLockInPortraitMode(this)) {
            lockActivityToPortrait();
        }

        // These initial sliding-menu settings can be replaced later in setupActionBarLayout, which
        // changes the mode or enables or disables sliding depending on the cart flag.
        getSlidingMenu().setMode(1);

        getSlidingMenu().setTouchModeAbove(2);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the subclass's onCreate, so its content view and every helper setter call are
        // already in place. The content view must include R.id.actionBar for anything to be
        // configured.
        actionBarSetupHelper.setupActionBarLayout();

    }

    protected final ActionBarSetupHelper actionBarSetupHelper = new ActionBarSetupHelper();


    /**
     * Collects action bar choices as bits in actionBarSetupFlags: title text 1, title image 2,
     * custom font size 4, custom font type 8, hamburger 16, close 32, back 64, cart 128,
     * transparent 256. Title text and title image exclude each other, as do hamburger, close and
     * back, and in each group the last setter called wins. Flags are only cleared by those
     * competing setters.
     */
    protected class ActionBarSetupHelper implements ActionBarSettings {
        private static final int FLAG_SHOW_TITLE_TEXT = 1;
        private static final int FLAG_SHOW_TITLE_IMAGE = 1 << 1;
        private static final int FLAG_TITLE_CUSTOM_FONT_SIZE = 1 << 2;
        private static final int FLAG_TITLE_CUSTOM_FONT_TYPE = 1 << 3;

        private static final int FLAG_SHOW_CLOSE = 1 << 5;
        private static final int FLAG_SHOW_BACK = 1 << 6;
        private static final int FLAG_SHOW_HAMBURGER_MENU = 1 << 4;
        private static final int FLAG_SHOW_CART = 1 << 7;
        private static final int FLAG_ACTION_BAR_TRANSPARENT = 1 << 8;

        private int actionBarSetupFlags = 0;
        private String actionBarTitle;
        private int actionBarImageRes;
        private float actionBarTitleFontSize;
        private String actionBarTitleCustomFont;

        private final View.OnClickListener finishSelfListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        /**
         * Listener shared by the close, back and hamburger buttons. It starts as finishing the
         * activity, and a later showBack, showClose or showHamburgerMenu call replaces whatever
         * setLeftMenuClickListener stored.
         */
        private View.OnClickListener menuListener = finishSelfListener;

        /**
         * Opens or closes the sliding menu; this is the hamburger button's fallback when
         * menuListener is null.
         */
        private final View.OnClickListener toggleLeftMenu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().toggle();
            }
        };

        @Override
        public final void setActionBarTitle(String title) {
            actionBarSetupFlags |= FLAG_SHOW_TITLE_TEXT;
            // Clearing the image bit lets a later setActionBarTitle undo an earlier showAppLogo or
            // setActionBarImageResource; e.g. flags 2 become 1.
            actionBarSetupFlags &= ~FLAG_SHOW_TITLE_IMAGE;

            actionBarTitle = title;
        }

        @Override
        public final void setActionBarTitleFontFromAssets(String fontPath) {
            actionBarTitleCustomFont = fontPath;

            // Setting a font also turns title text on. Calling only this method still shows a text
            // title, using the activity label because no title string was given.
            actionBarSetupFlags |= FLAG_TITLE_CUSTOM_FONT_TYPE | FLAG_SHOW_TITLE_TEXT;
            actionBarSetupFlags &= ~FLAG_SHOW_TITLE_IMAGE;
        }

        @Override
        public final void setActionBarTitleFontSize(float fontSize) {
            actionBarTitleFontSize = fontSize;

            // The size is applied in sp units in setupActionBarLayout; like the font setter, this
            // forces text mode.
            actionBarSetupFlags |= FLAG_TITLE_CUSTOM_FONT_SIZE | FLAG_SHOW_TITLE_TEXT;
            actionBarSetupFlags &= ~FLAG_SHOW_TITLE_IMAGE;
        }

        @Override
        public final void setActionBarImageResource(int resourceId) {
            // A resource id of 0 keeps the image flag but makes setupActionBarLayout fall back to
            // the configured logo sources.
            actionBarImageRes = resourceId;

            actionBarSetupFlags |= FLAG_SHOW_TITLE_IMAGE;
            actionBarSetupFlags &= ~FLAG_SHOW_TITLE_TEXT;
        }

        public final void setActionBarTitle(int stringResource) {
            setActionBarTitle(getString(stringResource));
        }

        /**
         * Same as setActionBarImageResource without a resource, so the logo comes from the style
         * configuration unless a resource id was set earlier.
         */
        public final void showAppLogo() {
            actionBarSetupFlags |= FLAG_SHOW_TITLE_IMAGE;
            actionBarSetupFlags &= ~FLAG_SHOW_TITLE_TEXT;
        }

        public final void showHamburgerMenu() {
            actionBarSetupFlags |= FLAG_SHOW_HAMBURGER_MENU;

            actionBarSetupFlags &= ~FLAG_SHOW_CLOSE;
            actionBarSetupFlags &= ~FLAG_SHOW_BACK;

            // Overwrites any listener from setLeftMenuClickListener, so call that method
            // afterwards to keep a custom handler. For example, flags 64 become 16 and the button
            // now toggles the menu.
            menuListener = toggleLeftMenu;
        }

        public final void showClose() {
            actionBarSetupFlags |= FLAG_SHOW_CLOSE;

            actionBarSetupFlags &= ~FLAG_SHOW_HAMBURGER_MENU;
            actionBarSetupFlags &= ~FLAG_SHOW_BACK;

            menuListener = finishSelfListener;
        }

        public final void showBack() {
            actionBarSetupFlags |= FLAG_SHOW_BACK;

            actionBarSetupFlags &= ~FLAG_SHOW_HAMBURGER_MENU;
            actionBarSetupFlags &= ~FLAG_SHOW_CLOSE;

            menuListener = finishSelfListener;
        }

        /**
         * Replaces the handler for whichever navigation button is shown. Passing null lets each
         * button use its own fallback: finish for close and back, menu toggle for hamburger.
         */
        public final void setLeftMenuClickListener(View.OnClickListener menuListener) {
            this.menuListener = menuListener;
        }

        public final void showCart() {
            // Besides showing the cart, this flag decides how setupActionBarLayout reconfigures
            // the sliding menu.
            actionBarSetupFlags |= FLAG_SHOW_CART;
        }

        public final void setActionBarTransparent(){
            actionBarSetupFlags |= FLAG_ACTION_BAR_TRANSPARENT;

        }


        private void setupActionBarLayout() {

            // set up custom ActionBar view layout

            Toolbar actionBarLayout = (Toolbar) findViewById(R.id.actionBar);
            // Without a Toolbar with this id in the content view, no action bar is set up and the
            // recorded flags are ignored.
            if (actionBarLayout != null) {

                setSupportActionBar(actionBarLayout);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().show();

                GeneralStyle generalAppearance = AppetizeSession.getInstance(BaseActivity.this).getColorConfigurator().getGeneral();

                // show app logo, if set
                if ((actionBarSetupFlags & FLAG_SHOW_TITLE_IMAGE) > 0) {

                    View titleImageView = actionBarLayout.findViewById(R.id.blacklogo);
                    titleImageView.setVisibility(View.VISIBLE);

                    // Logo source priority: an explicit resource id first. Next come the bundled
                    // dark or light logo drawables if the style asks for them, then a logo URL,
                    // and finally the text title.
                    if (actionBarImageRes != 0) {
                        // using image resource set using ActionBar helper
                        titleImageView.setBackgroundResource(actionBarImageRes);
                    } else if(generalAppearance.getShouldUseAppetizeNavigationBarLogo()) {

                        // otherwise use the bundled Appetize logo, if configured
                        if (generalAppearance.getShouldNavigationBarLogoImageBeDark()) {
                            titleImageView.setBackgroundResource(R.drawable.appetize_logo_black_small);
                        } else {
                            titleImageView.setBackgroundResource(R.drawable.appetize_logo_white_small);
                        }
                    } else if (!TextUtils.isEmpty(generalAppearance.getNavigationBarLogoImage())) {
                        // Size is switched to wrap content before the asynchronous load, so the
                        // view follows the loaded image's size; the image reaches the view through
                        // ViewBackgroundTarget.
                        ViewGroup.LayoutParams layoutParams = titleImageView.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        titleImageView.setLayoutParams(layoutParams);
                        MImageLoader.loadImage(BaseActivity.this, generalAppearance.getNavigationBarLogoImage(), 0, new MImageLoader.ViewBackgroundTarget(titleImageView));
                    } else {

                        Log.i(TAG, "setupActionBarLayout: displaying default activity label...");
                        // This sets the text flag and clears the image flag. The text block below,
                        // which must stay after this one, then shows the activity label because
                        // the title is null.
                        setActionBarTitle((String) null);
                    }
                }

                if ((actionBarSetupFlags & FLAG_SHOW_TITLE_TEXT) > 0) {

                    TextView titleTextView = ((TextView) actionBarLayout.findViewById(R.id.label_title));
                    titleTextView.setVisibility(View.VISIBLE);

                    if ((actionBarSetupFlags & FLAG_TITLE_CUSTOM_FONT_TYPE) > 0) {

                        // set custom font for the ActionBar title text
                        Typeface customTypeface = Typeface.createFromAsset(getAssets(), actionBarTitleCustomFont);
                        if (customTypeface != null) {
                            titleTextView.setTypeface(customTypeface);
                        }
                    }

                    // A size of 18 set through the helper becomes 18sp, so it still scales with
                    // the user's font size setting.
                    if ((actionBarSetupFlags & FLAG_TITLE_CUSTOM_FONT_SIZE) > 0) {

                        // set custom font size for the ActionBar title text
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionBarTitleFontSize);
                    }

                    if (actionBarTitle == null) {
                        // default to activity label
                        titleTextView.setText(getTitle());
                    } else {
                        // use title set in ActionBar Helper
                        titleTextView.setText(actionBarTitle);
                    }

                    // Text colour always comes from the style, even when a custom font or size is
                    // set.
                    titleTextView.setTextColor(generalAppearance.getActionBarTextColor());
                }

                // set click listener for the Close button
                if ((actionBarSetupFlags & FLAG_SHOW_CLOSE) > 0) {

                    Button closeButton = ((Button) actionBarLayout.findViewById(R.id.btn_custom_close));
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setTextColor(generalAppearance.getCloseButtonTextColor());

                    // A null listener falls back to finishing the activity for the close and back
                    // buttons.
                    if (menuListener != null) {
                        closeButton.setOnClickListener(menuListener);
                    } else {
                        closeButton.setOnClickListener(finishSelfListener);
                    }
                }

                if ((actionBarSetupFlags & FLAG_SHOW_BACK) > 0) {

                    ImageButton backButton = ((ImageButton) actionBarLayout.findViewById(R.id.btn_back_action_bar));
                    backButton.setVisibility(View.VISIBLE);
                    // Both the back and hamburger icons are tinted with the style's close button
                    // text colour, not a colour of their own.
                    backButton.getDrawable().setColorFilter(AppUtil.getColorFilterWithColor(generalAppearance.getCloseButtonTextColor()));

                    if (menuListener != null) {
                        backButton.setOnClickListener(menuListener);
                    } else {
                        backButton.setOnClickListener(finishSelfListener);
                    }
                }

                if ((actionBarSetupFlags & FLAG_SHOW_HAMBURGER_MENU) > 0) {

                    ImageButton hamburgerMenuButton = ((ImageButton) actionBarLayout.findViewById(R.id.btn_actionbar_menu));
                    hamburgerMenuButton.setVisibility(View.VISIBLE);
                    hamburgerMenuButton.getDrawable().setColorFilter(AppUtil.getColorFilterWithColor(generalAppearance.getCloseButtonTextColor()));

                    if (menuListener != null) {
                        hamburgerMenuButton.setOnClickListener(menuListener);
                    } else {
                        // Unlike close and back, a null listener here falls back to toggling the
                        // sliding menu.
                        hamburgerMenuButton.setOnClickListener(toggleLeftMenu);
                    }
                }

                if ((actionBarSetupFlags & FLAG_SHOW_CART) > 0) {

                    TextView cartButton = ((TextView) actionBarLayout.findViewById(R.id.btn_actionbar_cart));
                    cartButton.setVisibility(View.VISIBLE);

                    Drawable[] compoundDrawables = cartButton.getCompoundDrawables();
                    int cartButtonColor = generalAppearance.getCartButtonColor();
                    ColorFilter colorFilter = AppUtil.getColorFilterWithColor(cartButtonColor);
                    // getCompoundDrawables returns four slots (left, top, right, bottom) and unset
                    // slots are null, hence the check.
                    for (Drawable compoundDrawable : compoundDrawables) {
                        if (compoundDrawable != null) {
                            compoundDrawable.setColorFilter(colorFilter);
                        }
                    }

                    cartButton.setTextColor(cartButtonColor);

                    cartButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the cart closes the secondary menu if it is showing and
                            // otherwise opens it with animation.
                            if (getSlidingMenu().isSecondaryMenuShowing()) {
                                getSlidingMenu().toggle(true);
                            } else {
                                getSlidingMenu().showSecondaryMenu(true);
                            }
                        }
                    });

                    // Client apps switch the sliding menu mode instead of toggling sliding. Other
                    // apps enable sliding only while the cart is shown and disable it otherwise.
                    if (AppUtil.isClientApp(BaseActivity.this)) {
                        getSlidingMenu().setMode(2);
                    }else {
                        getSlidingMenu().setSlidingEnabled(true);
                    }

                } else if (AppUtil.isClientApp(BaseActivity.this)) {

                    getSlidingMenu().setMode(0);
                }else{

                    getSlidingMenu().setSlidingEnabled(false);
                }

                // The background is set on R.id.main_root inside the Toolbar, either transparent
                // or the style's action bar colour.
                if ((actionBarSetupFlags & FLAG_ACTION_BAR_TRANSPARENT ) > 0){

                    View mainRoot = actionBarLayout.findViewById(R.id.main_root);

                    mainRoot.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                }else {
                    View mainRoot = actionBarLayout.findViewById(R.id.main_root);
                    mainRoot.setBackgroundColor(generalAppearance.getActionBarColor());
                }
            }
        }
    }

    public void setupActionBarButtonColorsIfTheyExist() {
        // no-op by default; subclasses may override
    }

    public static final String EXTRA_CHECKOUT_IN_PROCESS = "com.valtetro.android.extra.CHECKOUT_IN_PROCESS";

    public void lockActivityToPortrait() {

        // Two requests are made; the second one, sensor portrait, is the one left in effect.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
