/*
 * Runs the account sign-up screen: onCreate loads the layout, applies the session's colors, sets
 * up the action bar and then wires the fields and buttons in initScreen. The sign-up button runs
 * validateParams, which passes the fields to signupNormal only when every check succeeds. The
 * Facebook button instead asks the session's Facebook handler for the user's email and name, then
 * logs in or registers with them. Both paths share mPg, the progress dialog shown before the
 * network call and dismissed in its callbacks. On success the user is saved, a local login
 * broadcast is sent and the activity finishes with RESULT_OK.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.facebook.FacebookAuthenticationListener;
import com.valtetro.android.widget.ProgressDialog;

public class SignupActivity extends BaseActivity{

    public static final int SIGNUP_REQUEST_CODE = 3432;
    private boolean mCheckout = false;
    private Dialog mPg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        // Portrait is forced only below API 26; on 26 and later this call is skipped and the
        // orientation is not set here.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Defaults to false when the caller did not put this extra in the intent.
        mCheckout = getIntent().getBooleanExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", false);
        setViewColorsFromColorConfigurator();
        initActionBar();
        initScreen();
    }

    /**
     * The three input fields get their text and background colors from the session's login color
     * settings, and the sign-up button gets its background from AppUtil and its text color from
     * the general settings.
     */
    private void setViewColorsFromColorConfigurator(){
        EditText editTxtName = (EditText)findViewById(R.id.edit_name);
        editTxtName.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsTextColor());
        EditText editTxtEmail = (EditText)findViewById(R.id.edit_email);
        editTxtEmail.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsTextColor());
        EditText editTxtPass = (EditText)findViewById(R.id.edit_password);
        editTxtPass.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsTextColor());

        AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.btn_signup), this);
        Button btnSignUp = (Button)findViewById(R.id.btn_signup);
        btnSignUp.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());

        findViewById(R.id.edit_email).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsBackgroundColor());
        findViewById(R.id.edit_password).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsBackgroundColor());
        findViewById(R.id.edit_name).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsBackgroundColor());
    }

    private void initScreen() {
        final EditText passwordEditText = ((EditText) findViewById(R.id.edit_password));
        final EditText emailEditText = ((EditText) findViewById(R.id.edit_email));
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        // This text is set before the text watchers below are attached, so a suggested email is
        // not tested against the leading-space rule.
        emailEditText.setText(AppetizeSession.getInstance(this).getSuggestedEmailString());

        // Input starting with a space is cleared
        ((EditText) this.findViewById(R.id.edit_name)).addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Calling setText("") fires this callback again with empty text, and the length
                // check ignores that call, so the clearing happens once. For example, a first
                // typed " " empties the field, but "a b" is kept because only a leading space
                // triggers the rule.
                String name = s.toString();
                if (name.length() > 0 && name.startsWith(" "))
                    ((EditText) SignupActivity.this.findViewById(R.id.edit_name)).setText("");

            }
        });

        ((EditText) this.findViewById(R.id.edit_email)).addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String email = s.toString();
                // Same rule as the name field: an email whose first character is a space is wiped,
                // and the recursive call with empty text does nothing.
                if (email.length() > 0 && email.startsWith(" "))
                    ((EditText) SignupActivity.this.findViewById(R.id.edit_email)).setText("");

            }
        });

        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateParams();
            }
        });

        // The logo is shown only when the app settings enable it; GONE also frees the space it
        // would take in the layout.
        if (AppetizeSession.getInstance(this).getAppetizeSettings().getLoginScreenLogoVisible()){
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.logo).setVisibility(View.GONE);
        }

        final Button loginWithFacebook = (Button) findViewById(R.id.btn_login_with_facebook);
        loginWithFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a handler the click does nothing. The button is also hidden further down
                // when no handler is set.
                if(AppetizeSession.getInstance(SignupActivity.this).getFacebookAuthenticationHandler() != null)
                    AppetizeSession.getInstance(SignupActivity.this).getFacebookAuthenticationHandler().startFacebookAuthentication(SignupActivity.this, new FacebookAuthenticationListener() {
                        @Override
                        public void onSuccess(String userEmail, String userName, final String photoUrl) {
                            //MD5 for password encoding
                            final String password = AppUtil.md5(userEmail + userEmail);
                            // The progress dialog appears only after Facebook returns the user's
                            // details, and it is stored in mPg so the callbacks below can dismiss
                            // it.
                            mPg = ProgressDialog.show(SignupActivity.this, getResources().getString(R.string.please_wait));
                            // Unlike signupNormal, this call passes the Facebook photo URL and no
                            // venue id, and it may log in an existing account instead of creating
                            // one.
                            AppetizeSession.loginOrRegisterUserWithEmail(userEmail, password, photoUrl, userName, SignupActivity.this, new User.UserLoginResponseHandler() {
                                @Override
                                public void onSuccess(User user) {
                                    if (mPg != null && mPg.isShowing()) {
                                        mPg.dismiss();
                                    }
                                    //Save user
                                    user.setIsFacebookUser(true);
                                    // The Facebook flag and photo are set before save, so the
                                    // stored user keeps both.
                                    user.setProfile_photo(photoUrl);
                                    user.save(SignupActivity.this);
                                    //Notify with broadcast
                                    sendLoginBroadcast();
                                    // The result is set before finish so the calling activity
                                    // receives RESULT_OK.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(Throwable error, String errorMsg) {
                                    if (mPg != null && mPg.isShowing()) {
                                        mPg.dismiss();
                                    }
                                    AppUtil.showErrorDialog(errorMsg, SignupActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // A progress dialog is created only after Facebook succeeds, so mPg
                            // may be null or may hold a dialog that is no longer showing; the
                            // check dismisses it only if it is still on screen.
                            if (mPg != null && mPg.isShowing()) {
                                mPg.dismiss();
                            }
                            AppUtil.showErrorDialog(errorMsg, SignupActivity.this);
                        }
                    });
            }
        });
        if (AppetizeSession.getInstance(this).getFacebookAuthenticationHandler() != null) {
            loginWithFacebook.setVisibility(View.VISIBLE);
        } else {
            loginWithFacebook.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the Facebook handler, whatever its request code, so
        // the handler can complete the flow that startFacebookAuthentication began.
        AppetizeSession.getInstance(this).getFacebookAuthenticationHandler().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checks run in order (name, then email, then password, then password length), and only
     * the first failure is shown as a dialog. The name and email are only checked for being
     * non-empty, not for their format.
     */
    private void validateParams() {
        EditText names = (EditText) this.findViewById(R.id.edit_name);
        EditText emails = (EditText) this.findViewById(R.id.edit_email);
        EditText passwords = (EditText) this.findViewById(R.id.edit_password);
        String name = names.getText().toString();
        String email = emails.getText().toString();
        String password = passwords.getText().toString();
        if (name == null || name.length() == 0) {
            AppUtil.showErrorDialog(getString(R.string.msg_fields_not_empty), this);
        } else if (email == null || email.length() == 0) {
            AppUtil.showErrorDialog(getString(R.string.email_not_empty), this);
        } else if (password == null || password.length() == 0) {
            AppUtil.showErrorDialog(getString(R.string.valid_password), this);
        } else {
            // If SIGNUP_MIN_CHARACTER_COUNT were 6, the password "abc12" (5 characters) would fail
            // here, and the short_pswd message would be shown with 6 filled into its format.
            if (password.length() < Preferences.SIGNUP_MIN_CHARACTER_COUNT) {
                AppUtil.showErrorDialog(String.format(getString(R.string.short_pswd), Preferences.SIGNUP_MIN_CHARACTER_COUNT), this);
            } else {
                signupNormal(name, email, password);
            }
        }
    }

    /**
     * The progress dialog is shown first, and the callbacks below dismiss it whether the request
     * succeeds or fails.
     */
    private void signupNormal(String name, String email, String password) {
        mPg = ProgressDialog.show(this, getString(R.string.please_wait));

        // The venue id comes from the Venue stored in AppUtil's intent data if there is one,
        // otherwise from a "venue_id" string extra, and otherwise stays null. For example, a Venue
        // with id 12 sends "12".
        Venue venue = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        String venueId = null;
        if (venue != null)
            venueId = String.valueOf(venue.getId());
        else if (this.getIntent().hasExtra("venue_id"))
            venueId = this.getIntent().getStringExtra("venue_id");

        // The photo argument is null because a plain sign-up has no profile photo.
        AppetizeSession.registerUserWithParameters(email, password, null, name, SignupActivity.this, venueId, new User.UserLoginResponseHandler() {
            @Override
            public void onSuccess(User user) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                //Save user
                user.save(SignupActivity.this);
                //Notify with broadcast
                sendLoginBroadcast();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Throwable error, String errorMsg) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                AppUtil.showErrorDialog(errorMsg, SignupActivity.this);
            }
        });
    }

    /**
     * The back button and app logo are shown first, then the base class colors any action bar
     * buttons that exist.
     */
    private void initActionBar() {
        actionBarSetupHelper.showBack();
        actionBarSetupHelper.showAppLogo();
        super.setupActionBarButtonColorsIfTheyExist();
    }

    private void sendLoginBroadcast(){
        // The broadcast carries no extras, and LocalBroadcastManager delivers it only to receivers
        // registered inside this app.
        Intent intent = new Intent("com.appetizeapp.android.login");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
