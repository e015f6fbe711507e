/*
 * Lets a signed-in user view or replace a stored credit card, or, while an order is being placed,
 * enter a card and hand it back to the calling screen. onCreate reads the intent flags, sets up
 * the action bar and, for a user with a positive id, wires the card, month and year fields. Their
 * text watchers set three validity flags, and notifyDataChanged turns those flags into the save
 * button's enabled state and the year field's keyboard action. Outside checkout, saving goes
 * through createPaymentProfile, which may first load the venue, then either posts the raw card and
 * expiry or gets a client token, tokenizes the card with Braintree and posts the nonce through
 * updateCreditCard. The fields mPg, mStadium and mUser carry the progress dialog, the venue and
 * the user across these asynchronous callbacks.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CreditCardInfo;
import com.valtetro.android.data.PaymentToken;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.proxy.ActionBarSettings;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.Money;
import com.valtetro.android.widget.ProgressDialog;
import com.braintreepayments.api.APCBraintree;
import com.braintreepayments.api.models.APCCardBuilder;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Payment Profile screen for ValteTro.
 */
public class PaymentProfileActivity extends MenuBaseActivity implements ActionBarSettings {

    // Valid month is any number less than or equal to 12.
    private static final String MONTH_REGULAR_EXPRESSION =
            "^(0?[1-9])|(1[0-2])$";

    /**
     * When true, which is the default, initScreen fetches the stored card from the server. When
     * false and the screen is not in checkout, only the card already saved on mUser is shown.
     */
    private boolean mGetCard = true;

    /**
     * Set by the card, month and year watchers in turn. Save and the keyboard Done action are
     * enabled only while all three are true.
     */
    private boolean validCardNumber = false;
    private boolean validMonth = false;
    private boolean validYear = false;

    /**
     * Kept as a field because notifyDataChanged, updateImeForYearTextView and saveCardData read it
     * after initScreen has returned.
     */
    private EditText editExpYear;

    /**
     * Assigned in initScreen. setViewColorsFromColorConfigurator and notifyDataChanged dereference
     * it, so initScreen must run first.
     */
    private Button saveBtn;

    /**
     * True while an order is being placed. Saving then returns the card in the result intent
     * instead of calling the server, the button reads "place order", and the opt-in checkbox can
     * appear.
     */
    private boolean mCheckout;

    private CreditCardInfo mCreditCartInfo;

    /**
     * Holds one progress dialog at a time. Each network step replaces it with a new dialog, and
     * every callback dismisses whichever dialog is current, if it is still showing.
     */
    private Dialog mPg;


    // <editor-fold defaultstate="collapsed" desc="Overridden Activity methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initActionBar and initScreen run, because both look up
        // views in it.
        super.onCreate(savedInstanceState);

        // Do not create menu when controller app is running.
        if (!AppUtil.isClientApp(this) && mMenuProxy != null) {
            mMenuProxy.setContentViewWithNavigation(this, R.layout.add_payment);
        } else {
            setContentView(R.layout.add_payment);
        }
        // Portrait is forced only below API level 26. From that level on, orientation is left as
        // the manifest or system decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A missing extra means fetch the card and not in checkout, because of the defaults true
        // and false.
        mGetCard = getIntent().getBooleanExtra("com.appetizeapp.android.intent_get_card", true);

        mCheckout = getIntent().getBooleanExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", false);
        initActionBar();

        // Long.valueOf throws NumberFormatException for a non-numeric id. For a missing or
        // non-positive id, the OK button of the alert closes the screen, and the card fields are
        // never wired.
        if (mUser != null && mUser.getId() != null && Long.valueOf(mUser.getId()) > 0) {
            initScreen();
            setViewColorsFromColorConfigurator();

        } else {
            AppUtil.showAlertWithOkButton(getString(R.string.please_sign_in_to_edit_profile_settings), this, new AppUtil.DialogOKListener() {
                @Override
                public void onOkClick() {
                    finish();
                }
            });
        }
        // Runs whether or not the user passed the check above. It touches only the logo and the
        // opt-in views.
        setupViews();
    }

    /**
     * Mirrors the opt-in checkbox, starts false to match setChecked(false), and is returned as
     * emailOptInEnabled in the checkout result.
     */
    private boolean optInToOffers = false;
    private CheckBox checkOptInToOffers;

    /**
     * Returns early when no venue is loaded, which leaves the logo and the opt-in views as the
     * layout defines them. The logo uses INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    private void setupViews() {
        if (mStadium == null) {
            return;
        }
        ((ImageView) findViewById(R.id.paymentProfileLogo)).setVisibility(mStadium.canShowLiveNationPromo() ? View.VISIBLE : View.INVISIBLE);


        if (mCheckout) {

            checkOptInToOffers = (CheckBox) findViewById(R.id.chechbox_opt_in);

            if (mStadium.isEmailOptInEnabled()) {
                checkOptInToOffers.setVisibility(View.VISIBLE);
                checkOptInToOffers.setChecked(false);
                checkOptInToOffers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checkbox is read on every click, so the flag matches the box the
                        // user sees.
                        optInToOffers = checkOptInToOffers.isChecked();
                    }
                });

                TextView optInLink = (TextView) findViewById(R.id.opt_in_link);
                optInLink.setVisibility(View.VISIBLE);
                String emailOptInDisplayText = mStadium.getEmailOptInDisplayText();
                // The layout's own link text stays unless the venue supplies non-empty text.
                if (emailOptInDisplayText != null && ! emailOptInDisplayText.isEmpty()) {
                    optInLink.setText(emailOptInDisplayText);
                }
            } else {
                checkOptInToOffers.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the configured text colors to the three inputs and the two buttons. It relies on
     * saveBtn, which initScreen sets just before this call in onCreate.
     */
    private void setViewColorsFromColorConfigurator() {
        ((EditText)findViewById(R.id.edit_card_number)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getEditPaymentProfileTextColor());
        ((EditText)findViewById(R.id.edit_exp_month)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getEditPaymentProfileTextColor());
        ((EditText)findViewById(R.id.edit_exp_year)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getEditPaymentProfileTextColor());


        AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.btn_modify), this);
        ((Button)findViewById(R.id.btn_modify)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
        AppUtil.setBtnBackgroundProgramatically(saveBtn, this);
        saveBtn.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
    }

    private void initActionBar() {

        // Sets the default sliding-menu mode and touch mode. The client app replaces both values
        // in the branch below.
        getSlidingMenu().setMode(1);
        getSlidingMenu().setTouchModeAbove(2);
        if (AppUtil.isClientApp(this)) {
            getSlidingMenu().setMode(0);
            getSlidingMenu().setTouchModeAbove(1);
        }

        actionBarSetupHelper.showAppLogo();

        actionBarSetupHelper.showHamburgerMenu();

        if (!AppUtil.isClientApp(this)) {
            // Do not implement below code for controller app.
            initActionBarBasedOnProxy();
        }

        // Runs for both app kinds, after the proxy-specific setup.
        setupActionBarButtonColorsIfTheyExist();
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Action Bar settings">
    private void initActionBarBasedOnProxy() {
        // Action Bar settings
        if (mMenuProxy != null) {
            // Three cases. A menu proxy makes the left button open the navigation drawer. A back
            // proxy shows a close button and hands the press to the proxy. With neither, the whole
            // action bar is hidden.
            actionBarSetupHelper.showHamburgerMenu();
            actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuProxy.handleNavigationDrawer(PaymentProfileActivity.this);
                }
            });

        } else if (mOnBackProxy != null) {
            // Hide AppLogo set Backbutton
            actionBarSetupHelper.showClose();

            mOnBackProxy.setupActionBar(actionBarSetupHelper);

            actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnBackProxy.onNavigationPress(PaymentProfileActivity.this);
                }
            });

        } else {
            findViewById(R.id.actionBar).setVisibility(View.GONE);
        }
    }


    /**
     * Initialize card input fields, their listeners and the save button.
     */
    private void initScreen() {

        // The month field is passed to the card watcher as the field that takes focus once the
        // card number has its full length.
        final EditText editCardNumber = (EditText) findViewById(R.id.edit_card_number);
        final EditText editExpMonth = (EditText) findViewById(R.id.edit_exp_month);
        editExpYear = (EditText) findViewById(R.id.edit_exp_year);

        editCardNumber.addTextChangedListener(this.getCreditCardNumberTextWatcher(editExpMonth, editCardNumber));

        // Regex rejects input that cannot become a month between 01 and 12.
        editExpMonth.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2) {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
                // LengthFilter returns non-null only when the edit would push the text past two
                // characters, and then that truncated text is kept as it is.
                CharSequence charSequence = super.filter(source, start, end, spanned, dstart, dend);
                // In case input characters more than limit then super method will return modified charSequence.
                if (charSequence != null) {
                    return charSequence;
                } else {
                    // Builds the text the field would hold after this edit, by putting the typed
                    // text in place of dest between dstart and dend.
                    String newval = spanned.toString();
                    newval = newval.substring(0, dstart)
                            .concat(source.subSequence(start, end).toString())
                            .concat(newval.substring(dend));

                    // Pattern.matches needs the whole string to match one of the alternatives. For
                    // example "0" then "07" pass, "12" passes, "13" fails, and the empty result of
                    // a deletion passes through the optional single digit.
                    String regex = "^(0[1-9])|(1[0-2])|([0-9]?)$";
                    if (Pattern.matches(regex, newval)) {
                        return null;
                    } else {
                        // Returning an empty sequence drops the keystroke. Returning null keeps it
                        // unchanged.
                        return "";
                    }
                }
            }
        }});
        editExpMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, @IntRange(from = 0) int start, int count, @IntRange(from = 0) int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // If count is greater than 0, then only change focus, handles backspace properly
                //  if length is 2
                //      then focus on next EditText
                if (count > 0 && charSequence.length() == 2) {
                    // count is 0 for a deletion, so removing a character never moves focus. Typing
                    // the second digit, for example "0" then "7", moves focus to the year field.
                    editExpYear.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Single digits such as "5" match as well as "05" or "12", so a one-digit month
                // counts as valid.
                validMonth = Pattern.matches(MONTH_REGULAR_EXPRESSION, editable);
                notifyDataChanged();
            }
        });

        editExpYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, @IntRange(from = 0) int start, int count, @IntRange(from = 0) int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, @IntRange(from = 0) int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any two-character entry counts as a valid year. The value itself is not checked
                // against any range.
                validYear = editable.length() == 2;

                // We can update IME option on valid from editExpYear
                notifyDataChanged();

            }
        });

        // Implement OnEditorActionListener to edit content viewing options.
        editExpYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done triggers the same save as the button. saveCardData checks only that the
                // fields are non-empty, not the three validity flags.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    saveCardData();
                    return true;
                }
                return false;
            }
        });


        // The banner is shown only during checkout and only when the session settings turn it on.
        if (mCheckout && AppetizeSession.getInstance(this).getAppetizeSettings().getShowChaseBanners()) {
            findViewById(R.id.banner_logo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.banner_logo).setVisibility(View.GONE);
        }

        // Show total price in action bar.
        this.updateActionBarTotal();

        saveBtn = (Button) findViewById(R.id.btn_save);

        // The button label follows the mode, and saveCardData branches on the same flag.
        if (mCheckout) {
            this.saveBtn.setText(R.string.place_order);
        } else {
            this.saveBtn.setText(R.string.save);
        }
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCardData();
            }
        });

        // The server fetch calls showCreditCardInfo itself once it succeeds. Without the fetch,
        // the locally saved card is shown only in profile mode, so checkout always starts with
        // empty fields.
        if (mGetCard) {
            updateCreditCardData();
        } else {
            // In case profile and in view mode.
            if (!mCheckout) showCreditCardInfo();
        }
    }

    /**
     * Outside checkout, the card is sent to the server by createPaymentProfile. In checkout, it is
     * returned to the caller without any network call.
     */
    private void saveCardData() {
        if (isAllRequiredFieldNonEmpty()) {
            // When edit profile than verify current card details.
            if (!mCheckout) {
                createPaymentProfile();
            } else { // when transaction in process.

                // For example, "1234 5678 9012 3456", month "07" and year "27" are returned as
                // "1234567890123456" and "07/27".
                String creditCard = ((EditText) findViewById(R.id.edit_card_number)).getText().toString().replaceAll(" ", "");
                String expirationDate = ((EditText) findViewById(R.id.edit_exp_month)).getText().toString().concat("/")
                        .concat(editExpYear.getText().toString());

                Intent i = new Intent();
                i.putExtra("creditCard", creditCard);
                i.putExtra("expiration_date", expirationDate);
                i.putExtra("emailOptInEnabled", optInToOffers);
                // now close this acitivity.
                setResult(RESULT_OK, i);
                finish();
            }
        } else {
            DialogUtil.showErrorDialog(this, "Please fill empty fields to proceed.");
        }
    }


    /**
     * Description:Updates IME option according to given parameter.
     * @param enableOK :  OK option flag.
     */
    private void updateImeForYearTextView(boolean enableOK) {
        // The input type is set to TYPE_NULL and then restored around the IME option change, so
        // the field takes up the new Done or Next action. The cursor position is saved first and
        // put back afterwards.
        int nType = editExpYear.getInputType();
        int nPos = editExpYear.getSelectionStart();
        editExpYear.setInputType(InputType.TYPE_NULL);
        if (enableOK) {
            editExpYear.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            editExpYear.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        editExpYear.setInputType(nType);
        editExpYear.setSelection(nPos);
    }

    /**
     * Called from every field watcher's afterTextChanged, so the keyboard action and the button's
     * enabled state always come from the same three flags.
     */
    private void notifyDataChanged() {
        updateImeForYearTextView(validCardNumber && validMonth && validYear);
        saveBtn.setEnabled(validCardNumber && validMonth && validYear);
    }

    /**
     * Returns true only when the card number with its spaces removed, the month and the year each
     * have at least one character. For example, "1234", "1" and "" gives false.
     */
    private boolean isAllRequiredFieldNonEmpty() {
        String cardNumber = ((EditText) findViewById(R.id.edit_card_number)).getText().toString().replaceAll(" ", "");
        String month = ((EditText) findViewById(R.id.edit_exp_month)).getText().toString();
        String year = ((EditText) findViewById(R.id.edit_exp_year)).getText().toString();

        return cardNumber == null || cardNumber.length() <= 0
                || month == null || month.length() <= 0
                || year == null || year.length() <= 0
                ? false : true;
    }

    /**
     * Does nothing unless the user is logged in. A dialog is created only when none is showing, so
     * repeated calls do not stack spinners.
     */
    private void updateCreditCardData() {
        if (User.isUserLoggedIn(this)) {
            if (mPg == null || (mPg != null && !mPg.isShowing())) {
                mPg = ProgressDialog.show(this, "Please wait");
            }

            // Asks for the user's stored card, using the user id, the default venue identifier
            // from the session settings and the API token.
            RestClient.getUserApi(this).getPaymentProfile(mUser.getId(), String
                            .valueOf(AppetizeSession
                            .getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier()),
                    AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken())
                    .enqueue(new RestCallback<CreditCardInfo>() {
                        @Override
                        public void failure(String message, boolean next) {

                            if (mPg != null && mPg.isShowing()) {
                                mPg.dismiss();
                            }

                            DialogUtil.showErrorDialog(PaymentProfileActivity.this, message);

                        }

                        @Override
                        public void success(CreditCardInfo cardInfo, retrofit2.Response response) {

                            if (mPg != null && mPg.isShowing()) {
                                mPg.dismiss();
                            }

                            // Only non-empty fields overwrite the values on mUser, so a partial
                            // response keeps the earlier values. A null body dismisses the dialog
                            // and changes nothing else.
                            if (cardInfo != null) {
                                mCreditCartInfo = cardInfo;
                                if (cardInfo.getCardNumber() != null && cardInfo.getCardNumber().length() > 0) {
                                    mUser.setCreditCard(cardInfo.getCardNumber());
                                }
                                if (cardInfo.getExpirationDate() != null && cardInfo.getExpirationDate().length() > 0) {
                                    mUser.setExpiration_date(cardInfo.getExpirationDate());
                                }
                                if (cardInfo.getCardType() != null && cardInfo.getCardType().length() > 0) {
                                    mUser.setCard_type(cardInfo.getCardType());
                                }
                                mUser.save(PaymentProfileActivity.this);
                                // Update card details.
                                showCreditCardInfo();
                            }

                        }
                    });
        }

    }

    /**
     * Switches to a read-only view with a Modify button, but only when the user is logged in and
     * has a non-empty card number, card type and expiration date. Otherwise the screen stays in
     * entry mode.
     */
    private void showCreditCardInfo() {
        if (User.isUserLoggedIn(this)
                && mUser.getCard_type() != null
                && mUser.getCard_type().length() > 0
                && mUser.getCreditCard() != null
                && mUser.getCreditCard().length() > 0
                && mUser.getExpiration_date() != null
                && mUser.getExpiration_date().length() > 0
                ) {
            // Set Title.
            ((TextView) findViewById(R.id.sub_title)).setText(getString(R.string.modify_payment_method));
            // Setup Modify button and disable card number and expiration date editing.
            findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);

            ((EditText) findViewById(R.id.edit_card_number)).setText(mUser.getCreditCard());
            findViewById(R.id.edit_card_number).setEnabled(false);
            // Updating card image to match with Card type.
            String card_type = mUser.getCard_type();
            if (card_type != null) {
                // The stored type is upper-cased and compared with the enum names, and "MASTER"
                // also counts as Mastercard. A type that matches none of these leaves the card
                // styling as it was.
                if (card_type.toUpperCase().equals(AppUtil.CreditCardType.MASTERCARD.toString())
                        || card_type.toUpperCase().equals("MASTER")) {
                    // updateViewOnCCType has branches only for Visa, Mastercard, Amex and
                    // Discover, so Diners Club and JCB below get its default gray styling.
                    updateViewOnCCType(AppUtil.CreditCardType.MASTERCARD);
                } else if (card_type.toUpperCase().equals(AppUtil.CreditCardType.VISA.toString())) {
                    updateViewOnCCType(AppUtil.CreditCardType.VISA);
                } else if (AppUtil.CreditCardType.isAmex(card_type)) {
                    updateViewOnCCType(AppUtil.CreditCardType.AMEX);
                } else if (card_type.toUpperCase().equals(AppUtil.CreditCardType.DINERS_CLUB.toString())) {
                    updateViewOnCCType(AppUtil.CreditCardType.DINERS_CLUB);
                } else if (card_type.toUpperCase().equals(AppUtil.CreditCardType.DISCOVER.toString())) {
                    updateViewOnCCType(AppUtil.CreditCardType.DISCOVER);
                } else if (card_type.toUpperCase().equals(AppUtil.CreditCardType.JCB.toString())) {
                    updateViewOnCCType(AppUtil.CreditCardType.JCB);
                }
            }

            // Expects month/year with a slash. The year keeps its last two characters, so
            // "07/2027" and "07/27" both show "07" and "27".
            String[] expiry = mUser.getExpiration_date().split("/");
            findViewById(R.id.edit_exp_month).setEnabled(false);
            ((EditText) findViewById(R.id.edit_exp_month)).setText(expiry[0]);
            findViewById(R.id.edit_exp_year).setEnabled(false);
            ((EditText) findViewById(R.id.edit_exp_year)).setText(expiry[1].substring(expiry[1].length() - 2));

            // Modify clears and re-enables all three fields, puts the save button back and opens
            // the keyboard on the card field. Clearing the fields runs their watchers, which set
            // the flags false and disable save until a new card is entered.
            findViewById(R.id.btn_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.edit_exp_month).setEnabled(true);
                    ((EditText) findViewById(R.id.edit_exp_month)).setText("");
                    findViewById(R.id.edit_exp_year).setEnabled(true);
                    ((EditText) findViewById(R.id.edit_exp_year)).setText("");

                    findViewById(R.id.edit_card_number).setEnabled(true);
                    ((EditText) findViewById(R.id.edit_card_number)).setText("");
                    findViewById(R.id.edit_card_number).requestFocus();

                    findViewById(R.id.layout_btn).setVisibility(View.GONE);

                    saveBtn.setVisibility(View.VISIBLE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(findViewById(R.id.edit_card_number), 0);
                }
            });
        }
    }
    // </editor-fold>


    public void updateActionBarTotal() {
        // Formats the cart controller's total with Money.FORMAT_PRICE and shows it in the action
        // bar's cart view.
        BigDecimal total = cartController.getTotal();
        String purchaseTotal = Money.FORMAT_PRICE.format(total);

        TextView cartTotal = ((TextView) findViewById(R.id.btn_actionbar_cart));
        cartTotal.setText(purchaseTotal);
    }



    /**
     * Returns the watcher that styles the card by type, groups the digits with spaces, moves focus
     * to nextFocusedView once the number is complete and sets validCardNumber.
     */
    private TextWatcher getCreditCardNumberTextWatcher(final View nextFocusedView, final EditText edit_credit_card) {
        return new TextWatcher() {

            // setText inside onTextChanged starts onTextChanged again synchronously. This flag
            // makes that nested call return at once, and it is cleared when the outer call ends.
            private boolean skipProcessing = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, @IntRange(from = 0) int start, int count, @IntRange(from = 0) int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, @IntRange(from = 0) int start, int before, int count) {
                if (skipProcessing) return;

                // The type is detected from the raw text, spaces included, on every change,
                // deletions too, so the card styling follows the number as it is edited.
                AppUtil.CreditCardType cardType = AppUtil.CreditCardType.getCardType(charSequence.toString());
                updateViewOnCCType(cardType);

                // Only insertions are reformatted. A deletion keeps the current text and cursor.
                if (count > 0) {
                    // remove all non-digits
                    String digits = charSequence.toString().replaceAll("[^0-9]", "");

                    // brute force formatting
                    skipProcessing = true;


                    // Amex numbers are grouped 4-6-5. For example, "123456789012345" becomes "1234
                    // 56789012345" and then "1234 567890 12345".
                    if (cardType != null && cardType.equals(AppUtil.CreditCardType.AMEX)) {
                        // Focus moves on the digit count, which is taken before any spaces are
                        // inserted.
                        if (digits.length() == AppUtil.CreditCardType.AMEX.getLength() && nextFocusedView != null) {
                            nextFocusedView.requestFocus();
                        }
                        // add a space after the fourth digit,
                        // but only if user didn't just delete it
                        if (digits.length() > 4) {
                            // If the edit began where the space is inserted, start is moved one
                            // place to the right, so the cursor lands after the new character.
                            // Typing the fifth digit gives start 5 and a cursor at 6.
                            if (start == 4) {
                                start++;
                            }
                            String s = digits.substring(0, 4);
                            s += " ";
                            s += digits.substring(4);
                            digits = s;
                        }
                        // add a space after the eleventh digit,
                        // but only if user didn't just delete it
                        if (digits.length() > 11) {
                            // Index 11 of the spaced text is the position after the tenth digit
                            // plus the first space.
                            if (start == 11) {
                                start++;
                            }
                            String s = digits.substring(0, 11);
                            s += " ";
                            s += digits.substring(11);
                            digits = s;
                        }

                    } else {
                        // Reads as (type known and digit count equals its length) or (digit count
                        // equals the Visa length). A number of the Visa length moves focus even
                        // when its type is unknown.
                        if (cardType != null && digits.length() == cardType.getLength() || digits.length() == AppUtil.CreditCardType.VISA.getLength()) {
                            if (nextFocusedView != null) nextFocusedView.requestFocus();
                        }
                        // add a space after the fourth digit,
                        // but only if user didn't just delete it
                        if (digits.length() > 4) {
                            // Other types are grouped 4-4-4-4. For example, "1234567890123456"
                            // becomes "1234 5678 9012 3456", with spaces at indices 4, 9 and 14 of
                            // the text as it grows.
                            if (start == 4) {
                                start++;
                            }
                            String s = digits.substring(0, 4);
                            s += " ";
                            s += digits.substring(4);
                            digits = s;
                        }
                        // add a space after the eigth digit,
                        // but only if user didn't just delete it
                        if (digits.length() > 9) {
                            if (start == 9) {
                                start++;
                            }
                            String s = digits.substring(0, 9);
                            s += " ";
                            s += digits.substring(9);
                            digits = s;
                        }
                        // add a space after the twelth digit,
                        // but only if user didn't just delete it
                        if (digits.length() > 14) {
                            if (start == 14) {
                                start++;
                            }
                            String s = digits.substring(0, 14);
                            s += " ";
                            s += digits.substring(14);
                            digits = s;
                        }
                    }

                    // Replaces the whole text with the formatted digits. Any non-digit the user
                    // typed is removed here.
                    edit_credit_card.setText(digits);

                    // set cursor in new position
                    edit_credit_card.setSelection(Math.min(digits.length(), start + count));

                }

                // We set cursor already.
                skipProcessing = false;

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The type is recomputed from the digits alone, and validity uses the same rule as
                // the focus move: the type's length when the type is known, or the Visa length
                // when it is not.
                String digits = editable.toString().replaceAll("[^0-9]", "");
                AppUtil.CreditCardType cardType = AppUtil.CreditCardType.getCardType(digits);

                // If digits length is matching with card type or
                // complete credit card number entered and card type itself is unknown. let user enter number one by one for auto-complete.
                validCardNumber = cardType != null && digits.length() == cardType.getLength() || digits.length() == AppUtil.CreditCardType.VISA.getLength();
                // Runs after every change, deletions included, so validity and the save button
                // track each keystroke.
                notifyDataChanged();
            }
        };
    }

    /**
     * Reads the card without spaces and the expiry as month/year, then picks one of four paths:
     * load the venue and decide from it, use the loaded venue's gateway settings, post the raw
     * card with a venue id, or post it with no venue.
     */
    private void createPaymentProfile() {

        // card_number
        final String card_number = ((EditText) findViewById(R.id.edit_card_number)).getText().toString().replaceAll(" ", "");
        // expiry_date
        final String expiry_date = ((EditText) findViewById(R.id.edit_exp_month)).getText().toString()
                .concat("/")
                .concat(((EditText) findViewById(R.id.edit_exp_year)).getText().toString());

        // The venue id comes from the loaded venue, otherwise from the default in the settings
        // when that is positive. Otherwise it stays 0, which selects the path without a venue.
        long venueIdentifier = 0;

        if (mStadium != null) {
            venueIdentifier = mStadium.getId();
        } else if (AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier() > 0) {
            venueIdentifier = AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier();
        }
        // A venue id that comes only from the settings needs the venue to be fetched first, to
        // learn whether it uses the gateway.
        if (venueIdentifier > 0 && mStadium == null) {

            mPg = ProgressDialog.show(this, getString(R.string.loading));
            // venueIdentifier is assigned more than once, so the anonymous callback needs this
            // final copy.
            final long finalVenueIdentifier = venueIdentifier;
            RestClient.getVenueApi(this).getVenue(String.valueOf(venueIdentifier),
                    AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken())
                    .enqueue(new RestCallback<Venue>() {
                        @Override
                        public void failure(String message, boolean next) {
                            if (mPg != null && mPg.isShowing()) {
                                mPg.dismiss();
                            }
                            DialogUtil.showErrorDialog(PaymentProfileActivity.this, message);
                        }

                        @Override
                        public void success(Venue venue, retrofit2.Response response) {
                            if (mPg != null && mPg.isShowing()) {
                                mPg.dismiss();
                            }
                            if (venue != null) {
                                mStadium = venue;
                                // A getUseBraintree() value of exactly 1 picks the gateway path.
                                // Any other value posts the raw card number and expiry instead.
                                if (mStadium.getUseBraintree() == 1) {

                                    // When usesSandboxGateway() is true, the plain card number is
                                    // passed in the nonce slot and no token is requested.
                                    if (mStadium.usesSandboxGateway()) {
                                        updateCreditCard(String.valueOf(mStadium.getId()), null, null, card_number);
                                    } else {
                                        getGatewayTokenWithGivenVenueId(String.valueOf(mStadium.getId()), card_number, expiry_date);
                                    }
                                } else {
                                    if (finalVenueIdentifier > 0) {
                                        updateCreditCard(String.valueOf(finalVenueIdentifier), card_number, expiry_date, null);
                                    } else {
                                        updateCreditCard(null, card_number, expiry_date, null);
                                    }
                                }
                            } else {
                                if (mPg != null && mPg.isShowing()) {
                                    mPg.dismiss();
                                }
                                DialogUtil.showErrorDialog(PaymentProfileActivity.this, "Error during retrieving venue info. Please try again.");
                            }
                        }
                    });

        } else if (mStadium != null && mStadium.getUseBraintree() == 1) {
            // Same branching as in the venue callback, taken directly because the venue is already
            // loaded.
            if (mStadium.usesSandboxGateway()) {
                updateCreditCard(String.valueOf(mStadium.getId()), null, null, card_number);
            } else {
                getGatewayTokenWithGivenVenueId(String.valueOf(mStadium.getId()), card_number, expiry_date);
            }
        } else if (venueIdentifier > 0) {
            // Venue id known from the settings but no gateway use: the raw card and expiry are
            // posted together with that id.
            updateCreditCard(String.valueOf(venueIdentifier), card_number, expiry_date, null);
        } else {
            updateCreditCard(null, card_number, expiry_date, null);
        }
    }

    /**
     * Get Braintree client token.
     *
     * @param venue_id    id.
     * @param card_number plain card number.
     * @param expiry_date date for credit card.
     */
    private void getGatewayTokenWithGivenVenueId(final String venue_id, final String card_number, final String expiry_date) {
        // Requests a client token for this user and venue. Only a response whose success flag is
        // set goes on to braintreeSetup, and the card data is passed through unchanged.
        mPg = ProgressDialog.show(this, getString(R.string.loading));
        RestClient.getUserApi(this).getBraintreeToken(mUser.getId(), venue_id,
                AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken())
                .enqueue(new RestCallback<PaymentToken>() {
                    @Override
                    public void failure(String message, boolean next) {
                        if (mPg != null && mPg.isShowing()) {
                            mPg.dismiss();
                        }
                        DialogUtil.showErrorDialog(PaymentProfileActivity.this, message);
                    }

                    @Override
                    public void success(PaymentToken paymentToken, retrofit2.Response response) {
                        if (mPg != null && mPg.isShowing()) {
                            mPg.dismiss();
                        }

                        // A false success flag ends the flow with an error dialog, and nothing is
                        // saved.
                        if (paymentToken.getSuccess()) {
                            braintreeSetup(venue_id, card_number, expiry_date, paymentToken.getClientToken());
                        } else {

                            if (mPg != null && mPg.isShowing()) {
                                mPg.dismiss();
                            }
                            DialogUtil.showErrorDialog(PaymentProfileActivity.this, "Error during retrieving payment token");
                        }
                    }
                });
    }

    /**
     * This method will set up credit card to update payment.
     *
     * @param venue_id    id.
     * @param card_number plain card number.
     * @param expiry_date date for credit card.
     * @param token       client token.
     */
    private void braintreeSetup(final String venue_id, final String card_number, final String expiry_date, String token) {
        // Shows its own dialog, which is dismissed when the setup callback reports either result.
        mPg = ProgressDialog.show(this, "Please wait.");
        APCBraintree.setup(this, token, new APCBraintree.BraintreeSetupFinishedListener() {
            @Override
            public void onBraintreeSetupFinished(boolean setupSuccessful, final APCBraintree braintreeFragment, String error, Exception exception) {

                if (setupSuccessful) {

                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }

                    // The card is built from the plain number and the month/year string, for
                    // example "1234567890123456" and "07/27".
                    APCCardBuilder cardBuilder = new APCCardBuilder()
                            .cardNumber(card_number)
                            .expirationDate(expiry_date);

                    // The nonce from tokenizing goes to updateCreditCard with null card number and
                    // expiry, so only the nonce reaches the server.
                    final APCBraintree.PaymentMethodNonceListener test =
                            new APCBraintree.PaymentMethodNonceListener() {
                                @Override
                                public void onPaymentMethodNonce(String nonce) {
                                    updateCreditCard(venue_id, null, null, nonce);
                                }
                            };


                    // The listener is added before tokenize is called, so it is in place when the
                    // nonce is delivered.
                    braintreeFragment.addListener(test);
                    braintreeFragment.tokenize(cardBuilder);
                } else {
                    if (mPg != null && mPg.isShowing()) {
                        mPg.dismiss();
                    }
                    DialogUtil.showErrorDialog(PaymentProfileActivity.this, "Error during retrieving payment token");
                }
            }
        });
    }

    /**
     * Method to create payment profile and call api to update credit card.
     *
     * @param venue_id    iebtifier.
     * @param card_number card number.
     * @param expiry_date expiry date.
     * @param nonce       token.
     */
    private void updateCreditCard(final String venue_id, final String card_number, final String expiry_date, String nonce) {
        // Common last step of every save path. It posts either a nonce or a raw card and expiry,
        // with the user id, the venue id and the API token.
        mPg = ProgressDialog.show(this, getString(R.string.loading));

        // The gateway name "braintree" is sent only when a nonce is present. Otherwise the gateway
        // argument is null.
        RestClient.getUserApi(this).savePaymentMethod(mUser.getId(), venue_id, nonce != null ? "braintree" : null,
                nonce, card_number, expiry_date,
                AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<Object>() {
            @Override
            public void failure(String message, boolean next) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }

                if (AppetizeSession.getInstance(PaymentProfileActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
                    Log.d("APPETIZE_SDK_LOG", "Update payment unsuccessful with email");
                }
                DialogUtil.showErrorDialog(PaymentProfileActivity.this, message);
            }

            @Override
            public void success(Object object, retrofit2.Response r) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                // On success, the stored values are rebuilt from what is on screen, not from the
                // arguments, so the nonce paths still record the last four digits and the expiry.
                String creditCard = ((EditText) findViewById(R.id.edit_card_number)).getText().toString();
                String expiryMon = ((EditText) findViewById(R.id.edit_exp_month)).getText().toString();
                String expiryYear = ((EditText) findViewById(R.id.edit_exp_year)).getText().toString();
                String expiryDate = expiryMon.concat("/").concat(expiryYear); // MM/YY
                if (AppetizeSession.getInstance(PaymentProfileActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
                    Log.d("APPETIZE_SDK_LOG", "Update payment successful with card XXXX" + creditCard.substring(creditCard.length() - 4));
                }
                // Only "XXXX" plus the last four characters is kept. For example, "1234 5678 9012
                // 3456" is stored as "XXXX3456".
                if (creditCard != null && creditCard.length() > 4) {
                    mUser.setCreditCard("XXXX" + creditCard.substring(creditCard.length() - 4));
                }
                // "07/27" has five characters, so it is stored. The check needs at least four.
                if (expiryDate != null && expiryDate.length() >= 4) {
                    mUser.setExpiration_date(expiryDate);
                }
                // The card type is detected from the spaced text, the same input the card watcher
                // uses. An unrecognized number leaves the previous card type on mUser.
                AppUtil.CreditCardType cardType = AppUtil.CreditCardType.getCardType(creditCard);
                if (cardType != null) mUser.setCard_type(cardType.toString());

                mUser.save(PaymentProfileActivity.this);

                // The user is saved before the broadcast is sent, so receivers that reload the
                // user see the new card.
                sendUpdateUserBroadcast();

                Intent i = new Intent();
                // The user is handed over through AppUtil.putIntentExtraData with the user key,
                // not as an extra on the result intent.
                AppUtil.putIntentExtraData(AppUtil.enDataKey.user, mUser);

                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * Sends an in-process local broadcast with the user-updated action, so registered receivers
     * can refresh the user data they show.
     */
    private void sendUpdateUserBroadcast() {
        Intent i = new Intent("com.appetizeapp.android.user_updated");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Builds a filled rounded rectangle in the given color, using the small corner radius
     * dimension. It is the background for the three input fields.
     */
    private GradientDrawable getShapeDrawableWithColorForInput(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(getResources().getDimension(R.dimen.bg_drawable_corner_radius_small));
        return shape;
    }

    /**
     * Method to update view. Selection of image will depend on card type.
     *
     * @param cardType type of card : AMEX/VISA/MASTER
     */
    private void updateViewOnCCType(AppUtil.CreditCardType cardType) {
        // Each of the four recognized types gives the inputs a gray background, the card panel its
        // own background and logo, and hides the generic payment-details label.
        if (AppUtil.CreditCardType.VISA.equals(cardType)) {
            findViewById(R.id.edit_card_number).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.edit_exp_month).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.edit_exp_year).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));

            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_visa_blue);
            ((ImageView) findViewById(R.id.image_payment_type)).setImageResource(R.drawable.visa_white);
            findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
            findViewById(R.id.label_payment_details).setVisibility(View.GONE);

        } else if (AppUtil.CreditCardType.MASTERCARD.equals(cardType)) {
            findViewById(R.id.edit_card_number).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.edit_exp_month).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.edit_exp_year).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_master_yellow);
            ((ImageView) findViewById(R.id.image_payment_type)).setImageResource(R.drawable.mastercard_white);
            findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
            findViewById(R.id.label_payment_details).setVisibility(View.GONE);

        } else if (AppUtil.CreditCardType.AMEX.equals(cardType)) {
            findViewById(R.id.edit_card_number).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.edit_exp_month).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.edit_exp_year).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_amex_blue);
            ((ImageView) findViewById(R.id.image_payment_type)).setImageResource(R.drawable.amex_white);
            findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
            findViewById(R.id.label_payment_details).setVisibility(View.GONE);

        } else if (AppUtil.CreditCardType.DISCOVER.equals(cardType)) {
            findViewById(R.id.edit_card_number).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.edit_exp_month).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.edit_exp_year).setBackgroundDrawable(getShapeDrawableWithColorForInput(getResources().getColor(R.color.transaprent_gray)));
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_filled_discover_orange);
            ((ImageView) findViewById(R.id.image_payment_type)).setImageResource(R.drawable.discover_white);
            findViewById(R.id.image_payment_type).setVisibility(View.VISIBLE);
            findViewById(R.id.label_payment_details).setVisibility(View.GONE);

        } else { // UNKNOWN
            // Any other value, null included, restores the plain gray panel and shows the label.
            // The inputs then take the configured credit-card input color.
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_gray_bg);
            findViewById(R.id.image_payment_type).setVisibility(View.GONE);
            findViewById(R.id.label_payment_details).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_card_number).setBackgroundDrawable(getShapeDrawableWithColorForInput(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getCreditCardInputColor()));
            findViewById(R.id.edit_exp_month).setBackgroundDrawable(getShapeDrawableWithColorForInput(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getCreditCardInputColor()));
            findViewById(R.id.edit_exp_year).setBackgroundDrawable(getShapeDrawableWithColorForInput(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getCreditCardInputColor()));
        }

        // Every call also rewrites the subtitle, independent of which branch above ran.
        TextView textView = (TextView) findViewById(R.id.sub_title);

        // The Amex thank-you text in bold is shown only when the settings enable the reduced Amex
        // fee and the current type is Amex. Otherwise the subtitle shows the normal add-payment
        // text.
        if (AppetizeSession.getInstance(this).getAppetizeSettings().getShouldAmexCardReduceFee() && AppUtil.CreditCardType.AMEX.equals(cardType)) {
            textView.setText(R.string.amex_card_thanks_string);
            textView.setTextColor(getResources().getColor(R.color.amex_thank_text_color_payment_profile));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setText(R.string.add_payment_method);
            textView.setTextColor(getResources().getColor(R.color.transaprent_gray));
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    protected void onLogout() {
        // Closes the screen on logout. The zero arguments turn off the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Description: update cartInfo without updating action bar.
     *
     * @param cartInfo : CartInfo.
     */
    @Override
    public void updateCartInfoOnly(CartInfo cartInfo) {
        // Stores the cart without calling updateActionBarTotal, so the total shown stays as it was
        // until that method runs again.
        mCartInfo = cartInfo;
    }

    // <editor-fold defaultstate="collapsed" desc="ActionBarSetting Interface methods">
    @Override
    public void setActionBarTitleFontFromAssets(String font) {

    }

    /**
     * This setter and the other ActionBarSettings setters here have empty bodies, so titles, fonts
     * and images passed through the interface leave this screen's action bar unchanged.
     */
    @Override
    public void setActionBarTitleFontSize(float textSize) {

    }

    @Override
    public void setActionBarTitle(String title) {

    }

    @Override
    public void setActionBarImageResource(int resId) {


    }

    @Override
    public void closeSlidingMenu() {
        // Toggles only when the secondary menu is open, so calling this while the menu is closed
        // does not open it.
        if (getSlidingMenu().isSecondaryMenuShowing()) {
            getSlidingMenu().toggle();
        }
    }
}
// </editor-fold>
