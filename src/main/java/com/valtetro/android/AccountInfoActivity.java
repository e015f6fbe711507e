/*
 * Displays the signed-in user's account screen with name, email, profile photo, promo code and a
 * list of payment methods, and sends each edit to the server through RestClient calls that run
 * asynchronously and report back through RestCallback success or failure methods. onCreate builds
 * the layout and action bar, which also starts the payment profile fetch, then wires the screen
 * and checks the launching intent for a promo code. Promo handling is a chain of validate, fetch
 * active promos, redeem the first one if any, then add the new code; the shared mPg progress
 * dialog opens at the start and is closed by whichever callback ends the chain. Profile edits,
 * password changes and photo uploads each open their own progress dialog, and the results of the
 * image, credit card and campus card screens come back through onActivityResult, which redraws the
 * payment list.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.data.CampusCardsStorage;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CreditCardInfo;
import com.valtetro.android.data.PromoItem;
import com.valtetro.android.data.Success;
import com.valtetro.android.data.User;
import com.valtetro.android.proxy.ActionBarSettings;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.Money;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.ProgressDialog;
import com.kbeanie.imagechooser.api.ImageChooserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Shows user info like name, email, profile image and payment methods
 * 
 */
public class AccountInfoActivity extends MenuBaseActivity implements ActionBarSettings {

    /**
     * Keys of the per-method maps built by loadPaymentMethods and stored as button tags; the
     * shared click listener reads the type and name back by these same keys.
     */
    private final static String PAYMENT_METHOD_TYPE = "PAYMENT_METHOD_TYPE";
    private final static String PAYMENT_METHOD_NAME = "PAYMENT_METHOD_NAME";
    private final static String PAYMENT_METHOD_IMAGE = "PAYMENT_METHOD_IMAGE";

    /**
     * Values stored under PAYMENT_METHOD_TYPE; the click listener compares only against the credit
     * card value and treats every other entry as a campus card.
     */
    private final static String PAYMENT_METHOD_CREDIT_CARD = "CREDIT_CARD";
    private final static String PAYMENT_METHOD_CAMPUS_CARD = "CAMPUS_CARD";

    /**
     * Request code for the image chooser; onActivityResult tells the three launched screens apart
     * by these codes, so they must stay distinct.
     */
    private final static int CHANGE_IMAGE = 1001;
    /**
     * Progress dialog shared by the promo chain and the payment profile fetch; before opening a
     * new one the code checks whether this one is still showing, so overlapping requests reuse one
     * dialog instead of stacking them, and each failure or final success dismisses it.
     */
    private Dialog mPg;

    /**
     * Set from the image chooser result in onActivityResult and reset to null after a successful
     * upload.
     */
    private String mSelectedImagePath = null;

    /**
     * Request codes for the credit card and campus card screens, matched in onActivityResult to
     * redraw the payment list.
     */
    private final static int ACTION_ADD_CREDIT_CARD = 1043;
    private final static int ACTION_ADD_CAMPUS_CARD = 1044;

    /**
     * Code waiting to be added, taken either from a view intent's promocode parameter or from the
     * promo edit dialog; addPromoCode sends it and, on success, stores and shows it.
     */
    private String mPromoToBeAdded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client app, or a missing menu proxy, gets the bare layout; otherwise the proxy wraps
        // the same layout with navigation.
        if (AppUtil.isClientApp(this) || mMenuProxy == null) {
            setContentView(R.layout.account_info);
        } else {
            mMenuProxy.setContentViewWithNavigation(this, R.layout.account_info);
        }
        // Portrait is requested only below API 26; from 26 on, no orientation is requested here.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // initActionBar ends by calling updateCreditCardData, so for a signed-in user the payment
        // profile request is already queued before initScreen draws the list from local data.
        initActionBar();

        if (User.isUserLoggedIn(this)) {
            // initScreen reads mUser, so it runs only when a user is signed in;
            // fetchPromoCodeFromIntent comes after it so the promo_code view is wired before any
            // promo result writes into it.
            initScreen();
            fetchPromoCodeFromIntent();
        } else {
            // INVISIBLE keeps the space of the hidden fields; the alert's OK closes the activity,
            // so nothing else on the screen is set up.
            findViewById(R.id.name).setVisibility(View.INVISIBLE);
            findViewById(R.id.email).setVisibility(View.INVISIBLE);

            AppUtil.showAlertWithOkButton(getString(R.string.please_sign_in_to_edit_settings), this, new AppUtil.DialogOKListener() {
                @Override
                public void onOkClick() {
                    finish();
                }
            });

        }
    }

    /**
     * Method is responsible for Getting promo link from intent
     *
     */
    private void fetchPromoCodeFromIntent() {
        Intent intent = getIntent();
        // Only a view intent is handled; any other launch leaves the promo flow untouched.
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data == null) return;

            // getQueryParameter returns null when the parameter is absent; both null and an empty
            // value fall through to the toast below.
            mPromoToBeAdded = data.getQueryParameter("promocode");
            if (mPromoToBeAdded != null && mPromoToBeAdded.length() > 0) {
                // The id is held as a string and parsed with Long.valueOf; only an id above zero
                // lets the link's code go into the promo chain.
                if (mUser != null && mUser.getId() != null && Long.valueOf(mUser.getId()) > 0) {
                    // Passing null means no edit dialog is closed when the chain ends, since this
                    // path never opened one.
                    getActivePromoList(null);
                } else {
                    AppUtil.showAlertWithOkButton(getString(R.string.please_sign_in_for_promo), this, new AppUtil.DialogOKListener() {
                        @Override
                        public void onOkClick() {
                            finish();
                        }
                    });
                }
            } else {
                Toast.makeText(this, "Promo not found in link!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Method is responsible for Sending request to get all active promo list for user
     *
     * @param dialog Editext dialog view instance to close after process
     */
    private void getActivePromoList(final Dialog dialog) {
        // Opens the shared progress only when none is showing; on success it is left open for
        // redeemPromoBeforeAdding or addPromoCode to close.
        if (mPg == null || !mPg.isShowing()) {
            mPg = ProgressDialog.show(AccountInfoActivity.this, getString(R.string.loading));
        }
        // Every user API call in this class sends the session settings' API token as its last
        // argument.
        RestClient.getUserApi(this).getActivePromoList(mUser.getId(), false, AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<ArrayList<PromoItem>>() {
            @Override
            public void failure(String message, boolean retryable) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                DialogUtil.showErrorDialog(AccountInfoActivity.this, message);
            }

            @Override
            public void success(ArrayList<PromoItem> result, Response<ArrayList<PromoItem>> retrofit) {
                // With at least one active promo, the first is redeemed and only then is the new
                // code added; with a null or empty list the code is added straight away.
                if (result != null && result.size() > 0) {
                    redeemPromoBeforeAdding(result);
                } else {
                    addPromoCode(dialog);
                }

            }
        });
    }

    /**
     * Method is responsible for Sending request to redeem promo list for user
     *
     * @param result active promo list for user
     */
    private void redeemPromoBeforeAdding(ArrayList<PromoItem> result) {
        // Only index 0 is redeemed even when several promos are active; its numeric id is sent as
        // a string.
        RestClient.getUserApi(this).redeemActivePromo(mUser.getId(), String.valueOf(result.get(0).getPromo_id()), AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<Success>() {
            @Override
            public void failure(String message, boolean retryable) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                DialogUtil.showErrorDialog(AccountInfoActivity.this, message);
            }

            @Override
            public void success(Success result, Response retrofit) {
                // A false isSuccess is a refusal reported in the response body; the chain stops
                // there and the body's error text is shown. On success addPromoCode receives null,
                // so no dialog is dismissed by this path.
                if (result.isSuccess()) {
                    addPromoCode(null);
                } else {
                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }
                    AppUtil.showErrorDialog(result.getError(), AccountInfoActivity.this);
                }

            }
        });
    }

    private void initActionBar() {
        // Mode and touch mode are set to one pair of values and then overridden for the client
        // app.
        getSlidingMenu().setMode(1);
        getSlidingMenu().setTouchModeAbove(2);

        if (AppUtil.isClientApp(this)) {
            getSlidingMenu().setMode(0);
            getSlidingMenu().setTouchModeAbove(1);
        }

        actionBarSetupHelper.showAppLogo();
        actionBarSetupHelper.showHamburgerMenu();

        // The total is shown on the cart button only when cart info is held; cartController
        // supplies the total and Money.FORMAT_PRICE formats it.
        if (mCartInfo != null) {
            final java.math.BigDecimal priceTotal = cartController.getTotal();
            String total = Money.FORMAT_PRICE.format(priceTotal);
            ((TextView) findViewById(R.id.btn_actionbar_cart)).setText(total);
        }

        // The client app skips proxy-based navigation and keeps the hamburger menu shown above.
        if (!AppUtil.isClientApp(this)) {
            initActionBarBasedOnProxy();
        }
        // Starts the payment profile request; the method itself does nothing when no user is
        // signed in.
        updateCreditCardData();

    }

    private void initActionBarBasedOnProxy() {
        // Picks the left action bar button by which proxy is present: a menu proxy opens the
        // navigation drawer, a back proxy shows a close button and handles the press, and with
        // neither the toolbar is hidden.
        if (mMenuProxy != null) {
            actionBarSetupHelper.showHamburgerMenu();
            actionBarSetupHelper
                    .setLeftMenuClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            mMenuProxy.handleNavigationDrawer(AccountInfoActivity.this);
                        }
                    });

        } else if (mOnBackProxy != null) {
            actionBarSetupHelper.showClose();
            mOnBackProxy.setupActionBar(actionBarSetupHelper);
            actionBarSetupHelper
                    .setLeftMenuClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnBackProxy.onNavigationPress(AccountInfoActivity.this);
                        }
                    });
        } else {
            ((Toolbar) findViewById(R.id.actionBar)).setVisibility(View.GONE);
        }
    }

    private void initScreen() {
        // initialize name and email here
        final TextView nameView = (TextView) findViewById(R.id.name);
        nameView.setText(mUser.getName());
        final TextView emailView = (TextView) findViewById(R.id.email);
        emailView.setText(mUser.getEmail());

        // Draws the list from data already held; the payment profile response may redraw it again
        // later.
        initPaymentMethodsList();

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name edit keeps the current email and an email edit keeps the current name, so
                // each save sends both fields; the password is asked for next, before any request
                // is made.
                DialogUtil.showEditBoxDialog(AccountInfoActivity.this, getString(R.string.edit_name), getString(R.string.name), getString(R.string.save), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, mUser.getName(), new DialogUtil.EditBoxDialogHandler() {
                    @Override
                    public void onSave(Dialog dialog, String name) {
                        showPasswordDialog(dialog, name, mUser.getEmail());
                    }
                });
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showEditBoxDialog(AccountInfoActivity.this, getString(R.string.edit_email), getString(R.string.email_address), getString(R.string.save), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, mUser.getEmail(), new DialogUtil.EditBoxDialogHandler() {
                    @Override
                    public void onSave(Dialog dialog, String email) {
                        showPasswordDialog(dialog, mUser.getName(), email);
                    }
                });
            }
        });

        // The email is hidden only when both a Facebook handler exists and the user is a Facebook
        // user; either check failing keeps it visible.
        if (AppetizeSession.getInstance(this).getFacebookAuthenticationHandler() == null || !mUser.isFacebookUser()) {
            emailView.setVisibility(View.VISIBLE);
        } else {
            emailView.setVisibility(View.GONE);
        }

        findViewById(R.id.promo_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts empty; the code entered is stored in mPromoToBeAdded before
                // validation, so every step of the promo chain reads it from that field rather
                // than from a parameter.
                DialogUtil.showEditBoxDialog(AccountInfoActivity.this, getString(R.string.add_promo_code), "Add Promo Code", getString(R.string.confirm_code), InputType.TYPE_CLASS_TEXT, null, new DialogUtil.EditBoxDialogHandler() {
                    @Override
                    public void onSave(Dialog dialog, String promoCode) {
                        mPromoToBeAdded = promoCode;
                        validatePromoCode(dialog);
                    }
                });
            }
        });

        final Button changePasswordBtn = (Button) findViewById(R.id.btn_change_password);
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showChangePasswordDialog(AccountInfoActivity.this, new DialogUtil.ChangePasswordDialogHandler() {
                    @Override
                    public void onChangePassword(Dialog dialog, String oldPassword, String newPassword) {
                        changePassword(dialog, oldPassword, newPassword);
                    }
                });
            }
        });

        LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.layout_btn);

        Button logoutBtn = (Button) findViewById(R.id.btn_logout);

        // For Facebook users the change password button is removed and logout gets a fixed width
        // and height from dimension resources, centred in its row.
        if (AppetizeSession.getInstance(this).getFacebookAuthenticationHandler() != null && mUser.isFacebookUser()) {
            changePasswordBtn.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.activity_account_info_button_max_width),
                    getResources().getDimensionPixelOffset(R.dimen.activity_account_info_button_height));
            logoutBtn.setLayoutParams(params);
            layoutButtons.setGravity(Gravity.CENTER);
        }

        findViewById(R.id.user_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooserActivity();
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs straight after logout without waiting for any result from it.
                logout();
                finish();
            }
        });

        String photo = mUser.getProfile_photo();
        ImageView profileImg = (ImageView) findViewById(R.id.user_image);
        // A null or empty photo URL shows the placeholder directly instead of going through the
        // image loader.
        if (photo == null || photo.length() <= 0) {
            profileImg.setImageResource(R.drawable.profile_image_placeholder);
        } else {
            MImageLoader.displayImage(this, photo, profileImg, R.drawable.profile_image_placeholder);
        }
    }

    private void initPaymentMethodsList() {
        ViewGroup layoutButtons = (ViewGroup) findViewById(R.id.layout_payment_methods);
        // Clearing old buttons lets this run repeatedly: at screen start, after the payment
        // profile arrives, and after the card screens return.
        layoutButtons.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        Button addNew = (Button) layoutInflater.inflate(R.layout.account_info_payment_method_button, layoutButtons, false);
        // The add-new button gets a fixed id and no tag; cardButtonOnClickListener treats a null
        // tag as this button.
        addNew.setId(android.R.id.button1);
        addNew.setText(R.string.add_new);
        addNew.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus_user_info, 0, 0, 0);
        addNew.setOnClickListener(cardButtonOnClickListener);
        layoutButtons.addView(addNew);

        // A new cached pool is created on each redraw; campus card icons are read and decoded on
        // its threads and handed back with runOnUiThread, since views may only be changed on the
        // UI thread.
        ExecutorService executorService = Executors.newCachedThreadPool();
        for (final Map<String, Object> paymentMethod : loadPaymentMethods()) {
            final Button paymentBtn = (Button) layoutInflater.inflate(R.layout.account_info_payment_method_button, layoutButtons, false);
            paymentBtn.setOnClickListener(cardButtonOnClickListener);
            // Credit card entries show the card string held on the user, and campus cards show
            // their card id.
            paymentBtn.setText(paymentMethod.get(PAYMENT_METHOD_NAME).toString());

            // PAYMENT_METHOD_IMAGE holds a drawable resource id shown at once; for campus cards it
            // is replaced later when a stored icon exists.
            paymentBtn.setCompoundDrawablesWithIntrinsicBounds((Integer) paymentMethod.get(PAYMENT_METHOD_IMAGE), 0, 0, 0);
            if (PAYMENT_METHOD_CAMPUS_CARD.equals(paymentMethod.get(PAYMENT_METHOD_TYPE))) {
                // load the campus card icon off the UI thread
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the stored card data by user id and card id, then its icon
                        // bytes; a null byte array leaves the generic icon in place.
                        byte[] iconData = CampusCardsStorage.readCampusCardIcon(AccountInfoActivity.this, CampusCardsStorage.readCampusCardDataForId(AccountInfoActivity.this, mUser.getId(), (String) paymentMethod.get(PAYMENT_METHOD_NAME))).getIconData();
                        if (iconData != null) {
                            final BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    paymentBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                }
                            });
                        }
                    }
                });
            }

            // The map becomes the tag, which is how the shared click listener knows which entry
            // was tapped.
            paymentBtn.setTag(paymentMethod);
            layoutButtons.addView(paymentBtn);
        }
    }

    private List<Map<String, Object>> loadPaymentMethods() {
        // Returns an empty list when no user is signed in, which leaves only the add-new button.
        final List<Map<String, Object>> list = new ArrayList<>();

        if (User.isUserLoggedIn(this)) {
            // At most one credit card entry, and only when a non-empty card string is held; its
            // icon is chosen from the card type name.
            if (mUser.getCreditCard() != null && mUser.getCreditCard().length() > 0) {
                final Map<String, Object> item = new HashMap<>();
                item.put(PAYMENT_METHOD_TYPE, PAYMENT_METHOD_CREDIT_CARD);
                item.put(PAYMENT_METHOD_NAME, mUser.getCreditCard());
                item.put(PAYMENT_METHOD_IMAGE, AppUtil.CreditCardType.getIconForCardType(AppUtil.CreditCardType.forName(mUser.getCard_type())));
                list.add(item);
            }

            // The TreeSet sorts the campus cards by the wrapper's ordering and drops entries that
            // compare equal, so buttons come out in a stable order with no duplicates.
            for (CampusCardsStorage.CampusCardDataWrapper campusCardId : new TreeSet<>(CampusCardsStorage.getCampusCardIdsForUser(this, mUser.getId()))) {
                final Map<String, Object> item = new HashMap<>();
                item.put(PAYMENT_METHOD_TYPE, PAYMENT_METHOD_CAMPUS_CARD);
                item.put(PAYMENT_METHOD_NAME, campusCardId.getCardId());
                item.put(PAYMENT_METHOD_IMAGE, R.drawable.credit_card);
                list.add(item);
            }
        }
        return list;
    }

    private final View.OnClickListener cardButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is only ever one of the maps from loadPaymentMethods or null, which makes
            // this unchecked cast hold.
            Map<String, Object> item = (Map<String, Object>) v.getTag();
            if (item == null) {
                // "add new" button
                AlertDialog.Builder dialog = new AlertDialog.Builder(AccountInfoActivity.this);
                dialog.setTitle(R.string.add_payment_method);
                // Index 0 opens the credit card screen and any other index opens the campus card
                // screen, both in add mode.
                dialog.setItems(R.array.new_payment_options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showCreditCardEditScreen(null);
                        } else {
                            showCampusCardEditScreen(null);
                        }
                    }
                });

                // When a credit card is on file, this second setItems replaces the earlier list
                // and listener, so only the campus card choices remain and any index opens the
                // campus card screen.
                if (!TextUtils.isEmpty(mUser.getCreditCard())) {
                    dialog.setItems(R.array.new_payment_options_no_credit_card, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showCampusCardEditScreen(null);
                        }
                    });
                }

                

                dialog.show();

            } else {
                // For a tapped entry, its stored type decides which edit screen opens, given the
                // entry's name.
                if (item.get(PAYMENT_METHOD_TYPE).equals(PAYMENT_METHOD_CREDIT_CARD)) {
                    showCreditCardEditScreen(item.get(PAYMENT_METHOD_NAME).toString());
                } else {
                    showCampusCardEditScreen(item.get(PAYMENT_METHOD_NAME).toString());
                }
            }
        }
    };

    private void showCreditCardEditScreen(String cardNumber) {
        Intent intent = new Intent(this, PaymentProfileActivity.class);

        // Opens the payment profile screen with its get-card flag false; the result comes back
        // under ACTION_ADD_CREDIT_CARD.
        intent.putExtra("com.appetizeapp.android.intent_get_card", false);

        startActivityForResult(intent, ACTION_ADD_CREDIT_CARD);
        // A 0, 0 transition removes the open animation, as after each screen change in this class.
        overridePendingTransition(0, 0);

    }

    private void showCampusCardEditScreen(String cardId) {
        Intent intent = new Intent(this, EditCampusCardActivity.class);
        // A card id is put on the intent only for an existing card; the add-new path passes null
        // and so sends no extra.
        if (!TextUtils.isEmpty(cardId)) {
            intent.putExtra("EditCampusCardActivity.EXTRA_CAMPUS_CARD", cardId);
        }
        startActivityForResult(intent, ACTION_ADD_CAMPUS_CARD);
        overridePendingTransition(0, 0);
    }

    private void updateCreditCardData() {
        if (User.isUserLoggedIn(this)) {
            // Same reuse of the shared progress dialog as in the promo chain.
            if (mPg == null || (mPg != null && !mPg.isShowing())) {
                mPg = ProgressDialog.show(this, "Please wait");
            }
            // The venue id is the current stadium's id when one is set, otherwise the default
            // venue identifier from session settings.
            long id = mStadium != null ? mStadium.getId() : AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier();
            RestClient.getUserApi(this).getPaymentProfile(mUser.getId(), String.valueOf(id), AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<CreditCardInfo>() {

                @Override
                public void failure(String message, boolean retryable) {
                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }
                    DialogUtil.showErrorDialog(AccountInfoActivity.this, message);
                }

                @Override
                public void success(CreditCardInfo result, Response retrofit) {
                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }

                    // Each field is copied only when non-empty, so a blank field keeps the held
                    // value; a response with a card number and an empty type updates the number
                    // and keeps the previous card type.
                    if (result != null) {
                        if (result.getCardNumber() != null && result.getCardNumber().length() > 0) {
                            mUser.setCreditCard(result.getCardNumber());
                        }

                        if (result.getExpirationDate() != null && result.getExpirationDate().length() > 0) {
                            mUser.setExpiration_date(result.getExpirationDate());
                        }
                        if (result.getCardType() != null && result.getCardType().length() > 0) {
                            mUser.setCard_type(result.getCardType());
                        }

                        // The user is saved before the redraw, and the list is rebuilt from the
                        // updated mUser.
                        mUser.save(AccountInfoActivity.this);

                        //refresh payment methods panel
                        initPaymentMethodsList();
                    }
                }
            });
        }

    }

    private void validatePromoCode(Dialog dialog) {
        // A null or empty code stops here with a toast; no request is made and the edit dialog
        // stays open.
        if (mPromoToBeAdded != null && mPromoToBeAdded.length() > 0) {
            getActivePromoList(dialog);
        } else {
            Toast.makeText(this, "Promo code can not be empty", Toast.LENGTH_SHORT).show();
        }
    }

    private void addPromoCode(final Dialog dialog) {
        // Last step of the promo chain, so both outcomes dismiss mPg.
        RestClient.getUserApi(AccountInfoActivity.this).addPromoCode(String.valueOf(mUser.getId()), mPromoToBeAdded, AppetizeSession.getInstance(AccountInfoActivity.this).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<Success>() {

            @Override
            public void failure(String message, boolean retryable) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                AppUtil.showErrorDialog(message, AccountInfoActivity.this);
            }

            @Override
            public void success(Success result, Response retrofit) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                if (result.isSuccess()) {
                    // Only success closes the edit dialog, so after an error the user can still
                    // change the code; the code is then saved under "promo_code" in shared
                    // preferences and shown in the promo_code view.
                    if (dialog != null)
                        dialog.dismiss();
                    SharedPreferencesUtil.putSharedPreferencesString(AccountInfoActivity.this, "promo_code", mPromoToBeAdded);
                    ((TextView) findViewById(R.id.promo_code)).setText(mPromoToBeAdded);
                } else {
                    AppUtil.showErrorDialog(result.getError(), AccountInfoActivity.this);
                }
            }
        });
    }

    private void showImageChooserActivity() {
        // The chosen image comes back in onActivityResult under CHANGE_IMAGE.
        startActivityForResult(new Intent(this, ImageChooserActivity.class), CHANGE_IMAGE);
    }

    private void showPasswordDialog(final Dialog dialog, final String name, final String email) {
        // The edit dialog passed in is not forwarded; editProfile receives null for it.
        askForPassword(new DialogUtil.AskPasswordDialogHandler() {
            @Override
            public void onPassword(String password) {
                // For Facebook users with a new email, a hash of that email joined to itself goes
                // as the fifth argument, while askForPassword derives the password from the
                // current email; changing old to new sends md5 of old+old as password and md5 of
                // new+new as the hash.
                if (mUser.isFacebookUser() && email != null && email.length() > 0) {
                    editProfile(null, name, email, password, AppUtil.md5(email + email));
                } else {
                    editProfile(null, name, email, password);
                }
            }
        });
    }

    private void askForPassword(DialogUtil.AskPasswordDialogHandler handler) {
        // Facebook users are never prompted: the handler runs at once with md5 of the current
        // email joined to itself. Other users see a password dialog, and the handler runs when
        // they enter one.
        if (mUser.isFacebookUser()) {
            handler.onPassword(AppUtil.md5(mUser.getEmail() + mUser.getEmail()));
        } else {
            DialogUtil.askPasswordDialog(this, handler);
        }
    }

    private void showPasswordDialog(final String name, final String email, final OnRetryClickListener onRetryClickListener) {
        // Same as the other showPasswordDialog, except that a failed request runs the given retry
        // listener instead of the default retry.
        askForPassword(new DialogUtil.AskPasswordDialogHandler() {
            @Override
            public void onPassword(String password) {
                if (mUser.isFacebookUser() && email != null && email.length() > 0) {
                    editProfile(null, name, email, password, AppUtil.md5(email + email), onRetryClickListener);
                } else {
                    editProfile(null, name, email, password, null, onRetryClickListener);
                }
            }
        });
    }

    private void editProfile(final Dialog dialog, final String name, final String email, final String password) {
        // The shorter overloads fill the missing imgHash and retry listener with null and end in
        // the six-argument version.
        editProfile(dialog, name, email, password, null);
    }

    private void editProfile(final Dialog dialog, final String name, final String email, final String password, final String imgHash) {
        editProfile(dialog, name, email, password, imgHash, null);
    }

    private void editProfile(final Dialog dialog, final String name, final String email, final String password, final String imgHash, final OnRetryClickListener onRetryClickListener) {
        // Each call opens its own progress dialog, separate from mPg.
        final Dialog dlg = ProgressDialog.show(this, getString(R.string.please_wait));
        final ImageView photoImgView = (ImageView) findViewById(R.id.user_image);
        RestClient.getUserApi(this).editProfile(mUser.getId(), name, email, password, imgHash, AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken())
                .enqueue(new RestCallback<Success>() {
                    @Override
                    public void failure(String message, boolean retryable) {
                        if (dlg != null && dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        DialogUtil.showErrorDialog(AccountInfoActivity.this, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Retry uses the custom listener when one is given; otherwise it
                                // calls the four-argument overload with the same name, email and
                                // password, which sends a null imgHash.
                                if (onRetryClickListener != null) {
                                    onRetryClickListener.onRetryClick();
                                } else {
                                    editProfile(dialog, name, email, password);
                                }
                            }
                        }, null);
                    }

                    @Override
                    public void success(Success result,
                                        Response retrofit) {
                        if (dlg != null && dlg.isShowing()) {
                            dlg.dismiss();
                        }

                        // The in-memory user changes only after the server call succeeds, then it
                        // is saved and both views are refreshed.
                        mUser.setName(name);
                        mUser.setEmail(email);

                        mUser.save(AccountInfoActivity.this);

                        ((TextView) findViewById(R.id.email)).setText(email);
                        ((TextView) findViewById(R.id.name)).setText(name);

                        Toast.makeText(AccountInfoActivity.this, getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
    }

    private void changePassword(final Dialog dialog, final String oldPassword, final String newPassword) {
        // Its own progress dialog; a failed request offers a retry that resends the same old and
        // new passwords.
        final Dialog pg = ProgressDialog.show(this, getString(R.string.please_wait));
        RestClient.getUserApi(this).changePassword(mUser.getId(), oldPassword, newPassword, AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken())
                .enqueue(new RestCallback<Object>() {
                    @Override
                    public void failure(String message, boolean retryable) {
                        pg.dismiss();
                        DialogUtil.showErrorDialog(AccountInfoActivity.this, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                changePassword(dialog, oldPassword, newPassword);
                            }
                        }, null);
                    }

                    @Override
                    public void success(Object result,
                                        Response retrofit) {
                        pg.dismiss();
                        // The change-password dialog closes only on success, so a failed attempt
                        // leaves it open for another try.
                        dialog.dismiss();
                        Toast.makeText(AccountInfoActivity.this, getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void sendProfilePhoto(@NonNull final String selectedImagePath) {
        // The password is asked for before any decoding, and the retry calls this method again, so
        // the user is asked again; Facebook users get the derived value without a prompt.
        askForPassword(new DialogUtil.AskPasswordDialogHandler() {
            @Override
            public void onPassword(String password) {
                final Dialog dlg = ProgressDialog.show(AccountInfoActivity.this, getString(R.string.please_wait));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                File file = new File(selectedImagePath);
                // Downsamples so both sides stay at or above 200 pixels where possible, then
                // encodes as JPEG at quality 75 and Base64 DEFAULT, which breaks the output into
                // lines.
                Bitmap bitmap = getBitmapFromFile(file, 200, 200);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                String encodedImage = Base64.encodeToString(bos.toByteArray(),
                        Base64.DEFAULT);
                RestClient.getUserApi(AccountInfoActivity.this).updatePhoto(mUser.getId(),
                        mUser.getName(), mUser.getEmail(), password, encodedImage,
                        AppetizeSession.getInstance(AccountInfoActivity.this).getAppetizeSettings()
                                .getAPIToken()).enqueue(new RestCallback<Success>() {
                    @Override
                    public void failure(String message, boolean retryable) {
                        if (dlg != null && dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        DialogUtil.showErrorDialog(AccountInfoActivity.this, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendProfilePhoto(selectedImagePath);
                            }
                        }, null);
                    }

                    @Override
                    public void success(Success result, Response retrofit) {
                        if (dlg != null && dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        // The profile URL changes only when the response has one, but the user is
                        // saved and the selected path cleared either way; user_stub is the
                        // placeholder while loading.
                        if (result.getProfile_url() != null) {
                            mUser.setProfile_photo(result.getProfile_url());
                        }
                        mUser.save(AccountInfoActivity.this);
                        mSelectedImagePath = null;
                        MImageLoader.displayImage(AccountInfoActivity.this,
                                mUser.getProfile_photo(),
                                ((ImageView) findViewById(R.id.user_image)),
                                R.drawable.user_stub);
                        Toast.makeText(AccountInfoActivity.this, getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private Bitmap getBitmapFromFile(final File imageFile, int width, int height) {
        // Two-pass decode: the first pass reads only the dimensions, the second decodes with a
        // power-of-two sample size; returns null when the file can't be opened.
        Bitmap bm = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(fis, null, o);

            int scale = 1;
            // The scale doubles while halving it again would keep both sides at or above the
            // target. For 1600x1200 and 200x200: scale 1 gives 800 and 600, so 2; scale 2 gives
            // 400 and 300, so 4; scale 4 gives 200 and 150, and 150 is below 200, so it stops at
            // 4.
            while ((o.outWidth / scale / 2) >= width && (o.outHeight / scale / 2) >= height) {
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize divides each side, so a scale of 4 decodes a 1600x1200 image to about
            // 400x300.
            o2.inSampleSize = scale;
            fis = new FileInputStream(imageFile);
            bm = BitmapFactory.decodeStream(fis, null, o2);
        } catch (FileNotFoundException e) {
        }

        return bm;
    }

    @Override
    protected void onLogout() {
        // Logout closes this screen with no transition animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void updateCartInfoOnly(CartInfo cartInfo) {
        // Only stores the cart info; the cart button text is set from it in initActionBar.
        mCartInfo = cartInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // The chooser returns a thumbnail path under "intent_image_thumbnail_path"; a null path
        // means nothing is uploaded.
        if (requestCode == CHANGE_IMAGE && resultCode == RESULT_OK) {
            mSelectedImagePath = data
                    .getStringExtra("intent_image_thumbnail_path");
            if (mSelectedImagePath != null) {
                sendProfilePhoto(mSelectedImagePath);
            }
        }

        if (requestCode == ACTION_ADD_CREDIT_CARD && resultCode == RESULT_OK) {
            // mUser is rebuilt with new User(this) before the redraw, so the list comes from that
            // freshly built user rather than the old in-memory copy.
            mUser = new User(this);
            initPaymentMethodsList();
        }

        // The campus card screen's result redraws the list on both RESULT_OK and
        // RESULT_FIRST_USER.
        if (requestCode == ACTION_ADD_CAMPUS_CARD && (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER)) {
            initPaymentMethodsList();
        }

        // super runs after this class's handling and receives every result, including the ones
        // handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the close animation after the default back handling.
        overridePendingTransition(0, 0);
    }

    /**
     * These ActionBarSettings setters are left empty; this screen ignores title, font, font size
     * and image changes.
     */
    @Override
    public void setActionBarTitle(String title) {
    }

    @Override
    public void closeSlidingMenu() {
        // Toggles only when the secondary menu is open, so this call closes that menu and never
        // opens it.
        if (getSlidingMenu().isSecondaryMenuShowing()) {
            getSlidingMenu().toggle();
        }
    }

    @Override
    public void setActionBarTitleFontFromAssets(String fontName) {

    }

    @Override
    public void setActionBarTitleFontSize(float fontSize) {

    }

    @Override
    public void setActionBarImageResource(int resId) {

    }

    /**
     * Lets a caller of the second showPasswordDialog overload decide what the retry button does
     * after a failed profile edit.
     */
    public interface OnRetryClickListener {
        public void onRetryClick();
    }
}
