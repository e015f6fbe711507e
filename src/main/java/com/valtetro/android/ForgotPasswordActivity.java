/*
 * Sets a new password from a link. An ACTION_VIEW intent's "auth" query parameter is kept in
 * mAuth, and the user types the new password twice. After local checks, both values, the auth
 * value and the API token go to the user API, and the outcome is shown in a dialog.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetro.android.data.Success;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.widget.ProgressDialog;

import retrofit2.Response;

/**
 * Activity which set new password of user
 */


public class ForgotPasswordActivity extends BaseActivity {
	private Dialog mPg;
	/**
	 * Stays null unless the activity was opened by a VIEW intent whose URI has an auth parameter;
	 * it is sent as is either way.
	 */
	private String mAuth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_forgot_password);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		initScreen();
	}

	private void initScreen() {
		Intent intent = getIntent();
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();

			if (uri != null) {
				mAuth = uri.getQueryParameter("auth");
			}
		}

		findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = ((EditText) findViewById(R.id.edit_new_password)).getText()
						.toString();
				String cpassword = ((EditText) findViewById(R.id.edit_repeat_password)).getText()
						.toString();
				validatePassword(password, cpassword);
			}
		});
	}

	private void validatePassword(String password, String confirmPassword) {
		// Length is checked before matching, so a short pair reports length even if it also
		// differs: "abc1234" (7 characters) fails, "abc12345" (8) passes on to the equality check.
		if (password.length() < 8) {
			Toast.makeText(this, String.format(getResources().getString(R.string.msg_new_password),8), Toast.LENGTH_SHORT)
					.show();
		} else if (!password.equals(confirmPassword)) {
			Toast.makeText(this, getString(R.string.msg_password_not_matching), Toast.LENGTH_SHORT)
					.show();
		} else {
			setNewPasswordAPI(password, confirmPassword);
		}
	}

	private void setNewPasswordAPI(String password, String confirmPassword) {
		mPg = ProgressDialog.show(this, getString(R.string.please_wait));
		// The confirmation is sent alongside the password even though equality was already checked
		// locally.
		RestClient.getUserApi(this).setNewPassword(password,
				confirmPassword,
				mAuth,
				AppetizeSession.getInstance(this)
						.getAppetizeSettings()
						.getAPIToken())
				.enqueue(new RestCallback<Success>() {

					@Override
					public void failure(String errorMessage, boolean isClientError) {
						if(mPg != null && mPg.isShowing())
							mPg.dismiss();

						AppUtil.showErrorDialog(errorMessage, ForgotPasswordActivity.this);

					}
					@Override
					public void success(Success success, Response response) {
						if(mPg != null && mPg.isShowing())
							mPg.dismiss();

						// A null body shows a generic failure, a body with isSuccess false shows
						// the server's error text, and only a true result shows the password
						// changed message.
						if (success != null) {
							if (success.isSuccess()) {
								AppUtil.showDialogWithMessage(ForgotPasswordActivity.this,
										getString(R.string.password_changed), true);
							} else {
								AppUtil.showErrorDialog(success.getError(), ForgotPasswordActivity.this);
							}
						} else {
							AppUtil.showErrorDialog("Failed!", ForgotPasswordActivity.this);
						}
					}
				});
	}

}
