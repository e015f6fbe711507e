/*
 * Collects a card number, expiry, email and (optionally) a name so that someone without an account
 * can pay for the cart handed over through AppUtil's intent data. Text watchers on each field set
 * a per-field validity flag and call notifyDataChanged. When every required flag is true, that
 * method enables the continue button and switches the last field's keyboard action to Done.
 * Submitting through the button or Done runs tryGuestSignup, which only checks for empty fields;
 * guestSignup then registers a guest under an aliased copy of the email, and on success checkout
 * charges the card through CartCheckoutController. A successful checkout stores the order summary,
 * cart and user in AppUtil's shared data, returns the card type as the activity result and
 * finishes the screen. Either failure shows an error dialog whose OK retries the step that failed.
 * One progress dialog stays up across both steps.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.widget.ProgressDialog;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * @class GuestPaymentActivity
 * Screen that allows users of the app to enter payment and other user information in order to check out without having an account.
 */
public class GuestPaymentActivity extends BaseActivity {

    /**
     * Progress dialog opened by guestSignup and shared with checkout; it is dismissed by the final
     * success or failure callback, so it must outlive the signup step.
     */
    private Dialog mPg;
    /**
     * Card number as typed, with the display spaces removed; it is captured in tryGuestSignup and
     * read later by checkout.
     */
    private String mCard;
    /**
     * Expiry built from the month text, a slash and the year text; it is set together with mCard
     * before signup starts.
     */
    private String mExpiry;

    private View saveBtn;
    private EditText editEmail;
    private EditText editName;
    /**
     * Guest user returned by the signup callback, forwarded to the next screen after checkout
     * succeeds.
     */
    private User mUser;
    private CheckBox checkOptInToOffers;

    private CartInfo mCartInfo = null;
    private Venue mStadium;
    private CartCheckoutController cartController;

    /**
     * Read once from session settings in onCreate; it decides whether the name field is shown,
     * required for validity and treated as the last field for the Done action.
     */
    private boolean showEditName;

    /**
     * Any run of non-whitespace, an @, then any run of non-whitespace, so "a@b" passes while "a
     * b@c" and "a@" fail.
     */
    private static final String EMAIL_REGULAR_EXPRESSION = "^\\S+@\\S+$";
    /**
     * Used with Pattern.matches, which needs the whole text to match one branch: this accepts "1"
     * to "9", "01" to "09", and "10" to "12".
     */
    private static final String MONTH_REGULAR_EXPRESSION = "^(0?[1-9])|(1[0-2])$";

    private boolean validCardNumber = false;
    private boolean validMonth = false;
    private boolean validYear = false;
    private boolean validEmail = false;
    private boolean validName = false;
    /**
     * Cached overall validity; notifyDataChanged compares against it so the keyboard and button
     * are only touched when validity actually flips.
     */
    private boolean dataValidValue = false;
    /**
     * Mirrors the opt-in checkbox; checkout sends it to the controller as 1 or 0.
     */
    private boolean optInToOffers = false;

    /**
     * Reads the session's name-collection setting before initScreen, because initScreen wires
     * different listeners depending on it. It also loads the cart and venue from AppUtil's shared
     * data and builds the checkout controller from the cart. Afterwards it seeds the cached
     * validity from whatever flags the initial email text has already set.
     */
    @Override

    /**
     *   Setup GuestPaymentActivity
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guest_payment);

        // Below Android O the screen is locked to portrait; from O on, no orientation is requested
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        showEditName = AppetizeSession.getInstance(this).getAppetizeSettings().shouldCollectNameWithCreditCard();

        mCartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        cartController = new CartCheckoutController(this, mCartInfo);

        initActionBar();

        initScreen();

        setViewColorsFromColorConfigurator();

        // Computed after initScreen because setting the prefilled email text has already fired the
        // email watcher and may have set validEmail.
        this.dataValidValue = validCardNumber && validMonth && validYear && validEmail && (!showEditName || validName);

        setupViews();
    }

    /**
     * If there is no venue the logo is left as the layout defines it; otherwise INVISIBLE hides it
     * while keeping its space.
     */
    private void setupViews() {
        if (mStadium == null) {
            return;
        }
        ImageView profileLogo = (ImageView) this.findViewById(R.id.paymentProfileLogo);
        profileLogo.setVisibility(mStadium.canShowLiveNationPromo() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Must run after initScreen, since editEmail and editName are only assigned there. All five
     * input fields get the same payment text color, and the continue button takes the general
     * button colors.
     */
    private void setViewColorsFromColorConfigurator() {
        editEmail.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getEditPaymentProfileTextColor());

        editName.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getEditPaymentProfileTextColor());

        EditText editField = (EditText) this.findViewById(R.id.edit_card_number);
        editField.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getEditPaymentProfileTextColor());

        editField = (EditText) this.findViewById(R.id.edit_exp_month);
        editField.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getEditPaymentProfileTextColor());

        editField = (EditText) this.findViewById(R.id.edit_exp_year);
        editField.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getEditPaymentProfileTextColor());

        AppUtil.setBtnBackgroundProgramatically(this.findViewById(R.id.btn_continue), this);
        Button btnSubmit = (Button) this.findViewById(R.id.btn_continue);
        btnSubmit.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
    }

    private void initActionBar() {
        actionBarSetupHelper.showBack();
        actionBarSetupHelper.showAppLogo();

        setupActionBarButtonColorsIfTheyExist();
    }

    /**
     * The field that receives Done is the name field when names are collected and the email field
     * otherwise. Its input type and cursor position are saved first and restored after the IME
     * option changes, so the user keeps the same keyboard kind and caret.
     */
    private void updateImeForLastTextView(boolean enableDoneButton) {
        EditText editText = null;
        if (showEditName) {
            editText = editName;
        } else {
            editText = editEmail;
        }
        int inputType = editText.getInputType();
        int selectionPos = editText.getSelectionStart();
        editText.setInputType(InputType.TYPE_NULL);

        if (enableDoneButton) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        editText.setInputType(inputType);
        editText.setSelection(selectionPos);
    }

    /**
     * Recompute form validity and update the IME action and continue button when it changes
     */
    private void notifyDataChanged() {

        // The name only counts when showEditName is set; with it off, card number, month, year and
        // email alone decide. The button is also enabled here when validity flips.
        boolean dataValidValue = validCardNumber && validMonth && validYear && validEmail && (!showEditName || validName);
        if (dataValidValue != this.dataValidValue) {
            this.dataValidValue = dataValidValue;
            updateImeForLastTextView(this.dataValidValue);
            saveBtn.setEnabled(dataValidValue);
        }
    }

    /**
     * Wires all field behaviour and fills the email field last. saveBtn is assigned before setText
     * on the email, because that call fires the email watcher and thus notifyDataChanged, which
     * may reach saveBtn.
     */
    private void initScreen() {
        final EditText cardNumberEdit = (EditText) findViewById(R.id.edit_card_number);
        final EditText expMonthEdit = (EditText) findViewById(R.id.edit_exp_month);
        final EditText editExpYear = (EditText) findViewById(R.id.edit_exp_year);
        editEmail = (EditText) findViewById(R.id.edit_email);
        editName = (EditText) findViewById(R.id.edit_name);

        // The expiry month field is passed in as the focus target for when the card number is
        // complete.
        cardNumberEdit.addTextChangedListener(getCreditCardNumberTextWatcher(expMonthEdit, cardNumberEdit));

        // The length limit runs first; if it already trims or rejects the input, its result is
        // returned unchanged.
        expMonthEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence inputResult = super.filter(source, start, end, dest, dstart, dend);
                if (inputResult != null) {
                    return inputResult;
                }
                String currentContents = dest.toString();
                // Builds the text the field would hold after the edit: the part before the
                // replaced range, then the inserted characters, then the part after it.
                String newValue = currentContents.substring(0, dstart).concat(source.subSequence(start, end).toString()).concat(currentContents.substring(dend));
                // Accepts an empty field, a single digit, "01" to "09" or "10" to "12"; returning
                // null keeps the edit and returning an empty string discards it, so "13" can never
                // be typed.
                String monthRe = "^(0[1-9])|(1[0-2])|([0-9]?)$";
                if (Pattern.matches(monthRe, newValue)) {
                    return null;
                } else {
                    return "";
                }
            }
        }});

        expMonthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is above zero only when characters were inserted, so deleting back to two
                // characters does not move focus.
                if (count > 0) {
                    if (s.length() == 2) {
                        editExpYear.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A single digit such as "7" counts as a valid month, but an empty field or a lone
                // "0" does not.
                validMonth = Pattern.matches(MONTH_REGULAR_EXPRESSION, s);
                notifyDataChanged();
            }
        });

        editExpYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked: any two characters make the year valid.
                validYear = (s.length() == 2);
                notifyDataChanged();
            }
        });

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validEmail = Pattern.matches(EMAIL_REGULAR_EXPRESSION, s);
                notifyDataChanged();
            }
        });

        if (showEditName) {
            editName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }


                @Override
                public void afterTextChanged(Editable s) {
                    // At least three characters are needed, so "Al" is invalid and "Ali" is valid.
                    validName = s.length() > 2;
                    notifyDataChanged();
                }
            });


            // Done is only produced here once updateImeForLastTextView has switched this field to
            // IME_ACTION_DONE; any other action falls through to the default handling.
            editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (EditorInfo.IME_ACTION_DONE == actionId) {
                        tryGuestSignup();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the hidden name field still takes up its space in the
            // layout.
            editName.setVisibility(View.INVISIBLE);
            editEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (EditorInfo.IME_ACTION_DONE == actionId) {
                        tryGuestSignup();
                        return true;
                    }
                    return false;
                }
            });
        }

        if (AppetizeSession.getInstance(this).getAppetizeSettings().getShowChaseBanners()) {
            findViewById(R.id.banner_logo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.banner_logo).setVisibility(View.GONE);
        }

        checkOptInToOffers = (CheckBox) findViewById(R.id.chechbox_opt_in);
        // Without a venue, or with opt-in off for it, the checkbox is removed and optInToOffers
        // stays false.
        if (mStadium != null && mStadium.isEmailOptInEnabled()) {
            checkOptInToOffers.setVisibility(View.VISIBLE);
            // Starts unchecked so that the opt-in flag, which defaults to false, matches what is
            // shown.
            checkOptInToOffers.setChecked(false);
            checkOptInToOffers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optInToOffers = checkOptInToOffers.isChecked();
                }
            });

            TextView linkText = (TextView) findViewById(R.id.opt_in_link);
            linkText.setVisibility(View.VISIBLE);

            String displayText = mStadium.getEmailOptInDisplayText();
            // The link keeps its layout text unless the venue supplies a non-empty replacement.
            if (displayText != null && displayText.isEmpty() == false) {
                linkText.setText(displayText);
            }
        } else {
            checkOptInToOffers.setVisibility(View.GONE);
        }

        saveBtn = findViewById(R.id.btn_continue);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGuestSignup();
            }
        });

        AppetizeSession.getInstance(this);
        // A stored email from an earlier session takes priority; otherwise the session's suggested
        // email string is used.
        String userEmail = AppetizeSession.getUserInfoStoringType(this, AppetizeSession.UserInfoStoringTypes.UserEmailStoringType);
        if (userEmail != null && userEmail.length() > 0) {
            editEmail.setText(userEmail);
        } else {
            editEmail.setText(AppetizeSession.getInstance(GuestPaymentActivity.this).getSuggestedEmailString());
        }
    }

    /**
     * Submission path for both the button and the Done key. It does not consult the validity
     * flags, only that card, expiry, email and (when collected) name are non-empty.
     */
    private void tryGuestSignup() {
        String email = editEmail.getText().toString();
        // Spaces inserted by the card formatter are stripped, so "1234 5678" is stored as
        // "12345678".
        mCard = ((EditText) findViewById(R.id.edit_card_number)).getText().toString().replaceAll(" ", "");
        mExpiry = ((EditText) findViewById(R.id.edit_exp_month)).getText().toString() + "/" +
                ((EditText) findViewById(R.id.edit_exp_year)).getText().toString();

        String name = null;
        boolean areMandatoryFieldsInInvalid = TextUtils.isEmpty(mCard) || TextUtils.isEmpty(mExpiry);

        if (showEditName) {
            name = editName.getText().toString();
            areMandatoryFieldsInInvalid = areMandatoryFieldsInInvalid || TextUtils.isEmpty(name);
        }

        if (areMandatoryFieldsInInvalid || email.length() == 0) {
            Toast.makeText(this, getString(R.string.msg_all_compulsory), Toast.LENGTH_SHORT).show();
        } else {
            guestSignup(email, name);
        }
    }

    /**
     * Formats the card number as the user types and keeps validCardNumber current. Calling setText
     * from inside onTextChanged re-enters this watcher, so the skipProcessing flag makes the
     * nested call return early; afterTextChanged has no such guard and runs for both.
     */
    private TextWatcher getCreditCardNumberTextWatcher(final View nextFocusedView, final EditText cardNumberEdit) {
        return new TextWatcher() {

            private boolean skipProcessing = false;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (skipProcessing) {
                    return;
                }
                AppUtil.CreditCardType cardType = AppUtil.CreditCardType.getCardType(s.toString());

                // The card-type styling is refreshed on every change, deletions included, before
                // any reformatting happens.
                updateViewOnCCType(cardType);

                // Reformatting only happens on insertions; when characters are deleted the
                // existing spaces are left where they are.
                if (count > 0) {
                    // All non-digits, including earlier spaces, are dropped, and the groups are
                    // rebuilt from the digits alone.
                    String cc = s.toString().replaceAll("[^0-9]", "");
                    skipProcessing = true;
                    if (cardType != null && cardType.equals(AppUtil.CreditCardType.AMEX)) {
                        if (cc.length() == AppUtil.CreditCardType.AMEX.getLength()) {
                            if (nextFocusedView != null) {
                                nextFocusedView.requestFocus();
                            }
                        }

                        // Card type AMEX is grouped 4-6-5: 15 digits become "1234 567890 12345",
                        // with the second space at index 11 because the first one shifts
                        // everything by one.
                        if (cc.length() > 4) {
                            // When the typed character lands exactly where a space is being
                            // inserted, start is moved past the space so the caret ends after the
                            // new digit.
                            if (start == 4) {
                                start++;
                            }
                            cc = cc.substring(0, 4).concat(" ").concat(cc.substring(4));
                        }

                        if (cc.length() > 11) {
                            if (start == 11) {
                                start++;
                            }
                            cc = cc.substring(0, 11).concat(" ").concat(cc.substring(11));
                        }

                    } else {
                        // Focus moves on once the digit count equals the detected type's length,
                        // or equals the VISA length even when no type was detected.
                        if (cardType != null && cc.length() == cardType.getLength() || cc.length() == AppUtil.CreditCardType.VISA.getLength()) {
                            if (nextFocusedView != null) {
                                nextFocusedView.requestFocus();
                            }
                        }

                        // Other types are grouped in fours: 16 digits become "1234 5678 1234
                        // 5678", with spaces at indexes 4, 9 and 14 once the earlier spaces are
                        // counted.
                        if (cc.length() > 4) {
                            if (start == 4) {
                                start++;
                            }
                            cc = cc.substring(0, 4).concat(" ").concat(cc.substring(4));
                        }
                        if (cc.length() > 9) {
                            if (start == 9) {
                                start++;
                            }
                            cc = cc.substring(0, 9).concat(" ").concat(cc.substring(9));

                        }

                        if (cc.length() > 14) {
                            if (start == 14) {
                                start++;
                            }
                            cc = cc.substring(0, 14).concat(" ").concat(cc.substring(14));
                        }
                    }
                    cardNumberEdit.setText(cc);
                    // The caret goes after the inserted text, capped at the new length. For
                    // example, typing a fifth digit has start 4 and count 1; start becomes 5, so
                    // the caret lands at 6, after "1234 5".
                    cardNumberEdit.setSelection(Math.min(cc.length(), start + count));
                }
                skipProcessing = false;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // The type is detected from the digits only, so the display spaces do not affect
                // detection.
                AppUtil.CreditCardType cardType = AppUtil.CreditCardType.getCardType(s.toString().replaceAll("[^0-9]", ""));

                // Mirrors the focus-jump rule: valid when the digit count matches the detected
                // type's length, or matches the VISA length.
                validCardNumber = ((cardType != null && s.toString().replaceAll("[^0-9]", "").length() == cardType.getLength()) || s.toString().replaceAll("[^0-9]", "").length() == AppUtil.CreditCardType.VISA.getLength());

                notifyDataChanged();
            }

        };


    }

    /**
     * Returns a new rounded, solid-color drawable on each call, so every field gets its own
     * background instance.
     */
    private GradientDrawable getShapeDrawableWithColorForInput(int color) {
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(color);
        bgShape.setCornerRadius(getResources().getDimension(R.dimen.bg_drawable_corner_radius_small));
        return bgShape;
    }

    /**
     * Each of the four recognised types grays the inputs, sets that type's panel background and
     * logo, and hides the generic label. Any other result, including null, restores the configured
     * input color and the gray panel.
     */
    private void updateViewOnCCType(AppUtil.CreditCardType cardType) {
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
        } else {
            findViewById(R.id.layout_main).setBackgroundResource(R.drawable.rounded_gray_bg);
            findViewById(R.id.image_payment_type).setVisibility(View.GONE);
            findViewById(R.id.label_payment_details).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_card_number).setBackgroundDrawable(
                    getShapeDrawableWithColorForInput(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getCreditCardInputColor()));
            findViewById(R.id.edit_exp_month).setBackgroundDrawable(
                    getShapeDrawableWithColorForInput(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getCreditCardInputColor()));
            findViewById(R.id.edit_exp_year).setBackgroundDrawable(
                    getShapeDrawableWithColorForInput(AppetizeSession.getInstance(this).getColorConfigurator().getPayment().getCreditCardInputColor()));
        }

        TextView amexThanksTextView = (TextView) findViewById(R.id.amex_thanks_label);
        // The thanks label is shown only for AMEX cards, and only when the session's fee-reduction
        // setting is on.
        if (AppUtil.CreditCardType.AMEX.equals(cardType) &&
                AppetizeSession.getInstance(this).getAppetizeSettings().getShouldAmexCardReduceFee()) {
            amexThanksTextView.setVisibility(View.VISIBLE);
        } else {
            amexThanksTextView.setVisibility(View.GONE);
        }
    }

    private String createEmailAliasFromEmail(String emailAddress) {
        String aliasAddr = "";
        if (emailAddress != null && !emailAddress.isEmpty()) {
            int atLoc = emailAddress.indexOf('@');
            // Rejected when there is no @ (index -1), when @ is the first character, or when @ is
            // the last character; an empty string is then returned.
            if (atLoc < 1 || atLoc > emailAddress.length() - 2) {
                Log.w("emailAliasFromEmail", "WARNING: email does not contain a valid name portion");
            } else {
                String nameWithoutAlias = emailAddress.substring(0, atLoc);
                // Any existing tag after the first plus is dropped, so passing an already aliased
                // address back in yields a fresh tag instead of two.
                int aliasLoc = emailAddress.indexOf('+');
                if (aliasLoc != -1) {
                    nameWithoutAlias = emailAddress.substring(0, aliasLoc);
                }
                String uuidAsString = UUID.randomUUID().toString();
                String nameWithAlias = nameWithoutAlias + "+" + uuidAsString.replace("-", "");
                aliasAddr = nameWithAlias + "@" + emailAddress.substring(atLoc + 1);
            }
        } else {
            Log.w("emailAliasFromEmail", "WARNING: empty string specified");
        }
        return aliasAddr;
    }

    private void guestSignup(final String email, final String name) {
        // The aliased address, not the typed one, is sent to signup and reused by the retry, which
        // replaces its tag with a new one.
        final String fixedUpEmailAddress = createEmailAliasFromEmail(email);
        // Only opens a new dialog when none is showing, so a retry after failure does not stack
        // dialogs.
        if (mPg == null || (mPg != null && !mPg.isShowing()))
        //noinspection deprecation
        {
            mPg = ProgressDialog.show(this, getResources().getString(R.string.please_wait));
        }
        // The venue id is sent as a string, or null when no venue was passed in.
        AppetizeSession.guestSignupWithParameters(this, fixedUpEmailAddress, null, name, (mStadium != null) ? String.valueOf(mStadium.getId()) : null, new User.UserLoginResponseHandler() {
            @Override
            public void onSuccess(User user) {
                mUser = user;
                // The progress dialog is left open here; checkout's callbacks dismiss it.
                checkout();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                AppUtil.showErrorDialog(content, GuestPaymentActivity.this, new AppUtil.DialogListener() {
                    @Override
                    public void onOkClick() {
                        // retry
                        guestSignup(fixedUpEmailAddress, name);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
            }
        });
    }

    /**
     * Expects mCard, mExpiry and mUser to be set by the earlier steps.
     */
    private void checkout() {

        // The card type name is taken from the stripped card number, or null when no type is
        // recognised.
        final String finalCardType = AppUtil.CreditCardType.getCardType(mCard) != null ? AppUtil.CreditCardType.getCardType(mCard).toString() : null;

        // The opt-in choice must be set on the controller before checkout is called.
        cartController.setUserOptedIn(optInToOffers ? 1L : 0L);
        cartController.checkout(this, mCard, mExpiry, finalCardType, new CartInfo.CartResponseHandler() {
            @Override
            public void onSuccess() {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }

                //Passing Data objects
                AppUtil.putIntentExtraData(AppUtil.enDataKey.orderCheckoutSummary, cartController.getOrderSummary());
                // The order summary, cart and user go through AppUtil's shared data, while the
                // card type travels in the result intent.
                AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
                AppUtil.putIntentExtraData(AppUtil.enDataKey.user, mUser);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("card_type", finalCardType);
                setResult(RESULT_OK, resultIntent);
                GuestPaymentActivity.this.finish();

                // Passing 0 for both animations closes the screen without a transition.
                GuestPaymentActivity.this.overridePendingTransition(0, 0);
                return;
            }

            @Override
            public void onFailure(Throwable error, String content) {

                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                AppUtil.showErrorDialog(content, GuestPaymentActivity.this, new AppUtil.DialogListener() {
                    @Override
                    public void onOkClick() {
                        // retry
                        checkout();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
            }
        });
    }

    /**
     * Empties the cart and, for guest users only, clears the stored user. It then sends a local
     * broadcast with the checkout_complete action.
     */
    private void sendCheckoutCompleteBroadcast() {
        cartController.clearCart();
        if (mUser != null && mUser.getUserType() == User.GUEST)
            mUser.clear(this);

        Intent i = new Intent("com.appetizeapp.android.checkout_complete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }


}
