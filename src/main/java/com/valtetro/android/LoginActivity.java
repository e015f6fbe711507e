/*
 * Drives the sign-in screen. The user can sign in with email and password, sign in through
 * Facebook, or go to registration. Every successful path saves the returned User, sends a local
 * login broadcast and finishes with RESULT_OK. onCreate reads the venue id from the launching
 * intent, styles the fields and buttons from the session's color settings, and wires the click
 * handlers in initScreen. Both sign-in paths call the session's loginOrRegisterUserWithEmail with
 * a resolved venue id and share the mPg progress dialog, which is shown before each request and
 * dismissed in every callback. A successful registration in SignupActivity comes back through
 * onActivityResult and also closes this screen with RESULT_OK.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetro.android.data.Success;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.facebook.FacebookAuthenticationHandler;
import com.valtetro.android.facebook.FacebookAuthenticationListener;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.widget.ProgressDialog;

import retrofit2.Response;

public class LoginActivity extends BaseActivity {

	/**
	 * Holds the progress dialog of whichever request is running. Each request reassigns it, so
	 * callbacks check null and isShowing before dismissing, because the field may be null or may
	 * hold a dialog that is already closed.
	 */
	private Dialog mPg;
	private boolean mCheckout = false;
	/**
	 * Venue id taken from the "venue_id" extra. login() replaces a null or empty value with the
	 * configured default and keeps it, so later attempts reuse that resolved id.
	 */
	private String mVenueId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the init methods below, because they all look up views by
		// id.
		setContentView(R.layout.login);

		// Portrait is locked only below API 26. On API 26 and above, the orientation is left as
		// the layout and manifest define it.
		if(Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mCheckout = getIntent().getBooleanExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", false);
		mVenueId = getIntent().getStringExtra("venue_id");

		// Colors are applied first, and initScreen then sets texts, listeners and visibility on
		// the same views.
		initViewsColorsFromColorConfigurator();
		initActionBar();
		initScreen();
	}

	/**
	 * Sets colors defined in ColorConfigurator.
	 */
	private void initViewsColorsFromColorConfigurator(){
		((EditText) findViewById(R.id.edit_email)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsTextColor());
        ((EditText) findViewById(R.id.edit_password)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsTextColor());

		// Both buttons get the same background and text color from the general section of the
		// color settings. The fields use the login section.
		AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.btn_login), this);
		((Button) findViewById(R.id.btn_login)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
		AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.btn_register), this);
		((Button) findViewById(R.id.btn_register)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());

        findViewById(R.id.edit_email).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsBackgroundColor());
        findViewById(R.id.edit_password).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsBackgroundColor());
	}

	private void initScreen() {
		EditText pwd = (EditText) findViewById(R.id.edit_password);
		// Sets the default typeface and password masking in code, so the password field is masked
		// whatever the layout declares.
		pwd.setTypeface(Typeface.DEFAULT);
		pwd.setTransformationMethod(new PasswordTransformationMethod());


		Button btnLogin = (Button)findViewById(R.id.btn_login);
		String loginButtonText = AppetizeSession.getInstance(this).getAppetizeSettings().getLoginButtonText();
		// A null or empty configured label falls back to the R.string.login resource, so the
		// button is never left blank.
		if(loginButtonText != null && loginButtonText.length() > 0){
			btnLogin.setText(AppetizeSession.getInstance(this).getAppetizeSettings().getLoginButtonText());
		} else {
			btnLogin.setText(R.string.login);
		}

		EditText edtEmail = (EditText) findViewById(R.id.edit_email);

		// Prefills the email field with the address the session suggests, so a returning user
		// usually only types a password.
		edtEmail.setText(AppetizeSession.getInstance(this).getSuggestedEmailString());

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				validateLogin();
			}
		});

		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showRegister();
			}
		});

		findViewById(R.id.btn_forgot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    showEmailControllerInBrowser();
			}
		});

		// The logo is removed from layout with GONE when the setting is off, instead of being left
		// as empty space.
		if(AppetizeSession.getInstance(this).getAppetizeSettings().getLoginScreenLogoVisible()){
			findViewById(R.id.logo).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.logo).setVisibility(View.GONE);
		}
        Button fbbtn = (Button) findViewById(R.id.btn_login_with_facebook);
        fbbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler is read again at click time, so nothing happens if the session has
                // no Facebook handler when the button is pressed.
                if(AppetizeSession.getInstance(LoginActivity.this).getFacebookAuthenticationHandler() != null){
                    AppetizeSession.getInstance(LoginActivity.this).getFacebookAuthenticationHandler().startFacebookAuthentication(LoginActivity.this, new FacebookAuthenticationListener() {
                        @Override
                        public void onSuccess(String email, String fullName, final String profilePhotoUrl) {
                            String hash = AppUtil.md5(email + email);
                            mPg = ProgressDialog.show(LoginActivity.this, getResources().getString(R.string.please_wait));
                            // The venue id is resolved in order: the id of a Venue passed as extra
                            // data, then the "venue_id" intent extra, then the configured default
                            // when both are absent or empty.
                            Venue venue = (Venue)AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
                            String venueId = "";
                            if(venue != null) {
                                venueId = venue.getId() + "";
                            }
                            else if(getIntent().hasExtra("venue_id")) {
                                venueId = getIntent().getStringExtra("venue_id");
                            }
                            if(TextUtils.isEmpty(venueId)){
                                venueId = String.valueOf(AppetizeSession.getInstance(LoginActivity.this).getAppetizeSettings().getDefaultVenueIdentifier());
                            }

                            // The true flag and the photo URL and full name mark this as a
                            // Facebook sign-in. The password path passes false and nulls instead.
                            AppetizeSession.loginOrRegisterUserWithEmail(venueId, email, hash, profilePhotoUrl, fullName, true, LoginActivity.this, new User.UserLoginResponseHandler() {
                                @Override
                                public void onSuccess(User result) {
                                    if(mPg != null && mPg.isShowing()){
                                        mPg.dismiss();
                                    }
                                    // The Facebook flag and photo are set on the returned user
                                    // before saving, so the stored user keeps them.
                                    result.setIsFacebookUser(true);
                                    result.setProfile_photo(profilePhotoUrl);
                                    result.save(LoginActivity.this);
                                    sendLoginBroadcast();
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    if(mPg != null && mPg.isShowing()){
                                        mPg.dismiss();
                                    }
                                    AppUtil.showErrorDialog(content, LoginActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // mPg is only assigned in onSuccess, so here it is usually null or a
                            // previous dialog. The guard keeps this from dismissing nothing.
                            if(mPg != null && mPg.isShowing()){
                                mPg.dismiss();
                            }
                            AppUtil.showErrorDialog(errorMessage, LoginActivity.this);
                        }
                    });
                }
            }
        });
        if(AppetizeSession.getInstance(LoginActivity.this).getFacebookAuthenticationHandler() != null) {
            fbbtn.setVisibility(View.VISIBLE);
        }
        else {
            fbbtn.setVisibility(View.GONE);
        }
	}

	/**
	 * Opens the password reset page in an external browser through an ACTION_VIEW intent. The
	 * staging or production address is chosen by the useStagingServer setting.
	 */
	private void showEmailControllerInBrowser() {
	    String urlString = "";
        boolean useStagingServer = AppetizeSession.getInstance(this).getAppetizeSettings().getUseStagingServer();
        if(useStagingServer) {
            urlString = "https://connect.stg.vendor.example/login/reset_password";
        }
        else {
            urlString = "https://connect.vendor.example/login/reset_password";
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlString));
        startActivity(i);
    }

	private void showEmailDialog() {
	    final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.dialog_email);

        ((EditText)dialog.findViewById(R.id.edit_email)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLogin().getLoginFieldsTextColor());


        AppUtil.setBtnBackgroundProgramatically(dialog.findViewById(R.id.btn_cancel), this);
        ((Button) dialog.findViewById(R.id.btn_cancel)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
        AppUtil.setBtnBackgroundProgramatically(dialog.findViewById(R.id.btn_ok), this);
        ((Button) dialog.findViewById(R.id.btn_ok)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View arg0) {

	        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialog.findViewById(R.id.edit_email).getWindowToken(), 0);

	            dialog.dismiss();
	        }
	    });

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View arg0) {
	        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialog.findViewById(R.id.edit_email).getWindowToken(), 0);

	        	final String email = ((EditText)dialog.findViewById(R.id.edit_email)).getText().toString();
	        	if(AppUtil.isEmailValid(email))
	        	{
	        		dialog.dismiss();
	        		forgotPassword(email);
	        	}
	        	else
	        	{
	        		Toast.makeText(LoginActivity.this, "Please enter valid email!", Toast.LENGTH_SHORT).show();
	        	}

	        }
	    });

        dialog.show();
    }

	private void forgotPassword(String email) {

		mPg = ProgressDialog.show(this, getString(R.string.please_wait));
		RestClient.getUserApi(this).forgotPassword(email, "a", AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<Success>() {

			@Override
			public void failure(String error, boolean isValid) {
				if(mPg != null && mPg.isShowing()) {
					mPg.dismiss();
				}
				AppUtil.showErrorDialog(error, LoginActivity.this);

			}

			@Override
			public void success(Success success, Response response) {
				if(mPg != null && mPg.isShowing()) {
					mPg.dismiss();
				}

				AppUtil.showDialogWithMessage(LoginActivity.this, getString(R.string.forgot_password_msg), false);
			}
		});
	}

	private void showRegister()
	{
		// All extras from the intent that launched this screen, such as the venue id, are copied
		// to SignupActivity so registration sees the same context.
		Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			intent.putExtras(extras);
		}
		startActivityForResult(intent, SignupActivity.SIGNUP_REQUEST_CODE);//just an arbitrary request code to use in onActivityResult
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Facebook handler first, so its sign-in flow can complete.
        // This happens whatever the request code is.
        FacebookAuthenticationHandler facebookAuthenticationHandler = AppetizeSession.getInstance(LoginActivity.this).getFacebookAuthenticationHandler();
        if(facebookAuthenticationHandler != null) {
            facebookAuthenticationHandler.onActivityResult(requestCode, resultCode, data);
        }
        // A successful registration counts as a sign-in, so this screen also returns RESULT_OK to
        // its caller and closes.
        if(requestCode == SignupActivity.SIGNUP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
	}

	/**
	 * Checks only that the fields are non-empty, not their format. Email is checked first, so when
	 * both fields are empty, only the email error is shown.
	 */
	private void validateLogin(){
        EditText etEmail = (EditText) findViewById(R.id.edit_email);
		EditText etPassword = (EditText) findViewById(R.id.edit_password);

		String email =etEmail.getText().toString();
		String password = etPassword.getText().toString();
		
		if(email != null && email.length() > 0){
			if(password.length() > 0){
				login(email, password);
			} else {
				DialogUtil.showErrorDialog(this, getResources().getString(R.string.valid_password));
			}
		} else {
			DialogUtil.showErrorDialog(this, getResources().getString(R.string.valid_email));
		}
	}

	private void login(String email, String password){

		mPg = ProgressDialog.show(this, getString(R.string.please_wait));
		// With no venue id from the intent, the configured default venue identifier is converted
		// to a string and stored in mVenueId.
		if(mVenueId == null || mVenueId.length() == 0){
			mVenueId = String.valueOf(AppetizeSession.getInstance(this).getAppetizeSettings().getDefaultVenueIdentifier());
		}
		
		// The false flag and the null photo and name select plain email and password sign-in. The
		// Facebook path uses the same call.
		AppetizeSession.loginOrRegisterUserWithEmail(mVenueId, email, password, null, null, false, this, new User.UserLoginResponseHandler() {

			@Override
			public void onSuccess(User result) {
				if(mPg != null && mPg.isShowing()) {
					mPg.dismiss();
				}

				result.save(LoginActivity.this);//Save the user so that it can be fetched later
				
				// The broadcast is sent after the user is saved, so listeners that react to it can
				// load the stored user.
				sendLoginBroadcast();
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(mPg != null && mPg.isShowing()) {
					mPg.dismiss();
				}
				// The failure content string is shown as the error message. The Throwable is not
				// used here.
				AppUtil.showErrorDialog(content, LoginActivity.this);				
			}
		});
	}
	
	private void initActionBar(){
		actionBarSetupHelper.showAppLogo();
		// The back button lets the user leave without signing in. In that case, no RESULT_OK is
		// set.
		actionBarSetupHelper.showBack();
		setupActionBarButtonColorsIfTheyExist();
	}

	private void sendLoginBroadcast(){
		// Listeners registered with LocalBroadcastManager for this exact action string are
		// notified. The intent carries no extras.
		Intent loginIntent = new Intent("com.appetizeapp.android.login");
		LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(loginIntent);//notify local listeners about the login
	}
}
