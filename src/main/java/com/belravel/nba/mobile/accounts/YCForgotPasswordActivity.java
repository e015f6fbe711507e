/*
 * Runs password recovery in two steps that share one ForgotPasswordData. The send-PIN button
 * copies the trimmed email and the new password into data and calls onStepCompleted with
 * ENTER_EMAIL, which checks them and asks the account manager to send a reset PIN. When
 * FORGOT_PASSWORD succeeds, the email form is hidden and EnterPinFragment is added. A later
 * ENTER_RECOVERY_PIN call copies the PIN into data and submits the reset. Success of that call
 * finishes with RESULT_OK, and any failure shows the API's error in a popup.
 */
package com.belravel.nba.mobile.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.ForgotPasswordData;
import com.belravel.nba.mobileapp.R;

/**
 * Password recovery: the user gives the account's email and a new password, the account API
 * emails a PIN, and the PIN entered in EnterPinFragment sets the new password.
 */
public class YCForgotPasswordActivity extends YinzMenuActivity
{
    /**
     * The step that a call to onStepCompleted reports as done.
     */
    public enum RecoveryState
    {
        ENTER_EMAIL, ENTER_RECOVERY_PIN
    }

    private EditText emailEdit;
    private EditText passwordEdit;
    /**
     * Shared by both steps: the email and new password from the first step must still be here when
     * the PIN step submits the reset.
     */
    private final ForgotPasswordData data = new ForgotPasswordData();

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.yc_forgot_password_activity);
        emailEdit = (EditText) findViewById(R.id.input_email);
        passwordEdit = (EditText) findViewById(R.id.input_password);
        findViewById(R.id.send_pin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setEmail(emailEdit.getText().toString().trim());
                data.setNewPassword(passwordEdit.getText().toString());
                onStepCompleted(RecoveryState.ENTER_EMAIL, data);
            }
        });
    }

    public void onStepCompleted(RecoveryState state, ForgotPasswordData stepData)
    {
        switch (state)
        {
            case ENTER_EMAIL:
                // This checks the shared data, not stepData; from the button above, both are the
                // same object. An email of only spaces is trimmed to "" and fails here.
                if (TextUtils.isEmpty(data.getEmail()) || TextUtils.isEmpty(data.getNewPassword()))
                {
                    Popup.popup(this, "Missing Information", "Enter your email and a new password.");
                    return;
                }
                showSpinner();
                // Only the email is sent here; the new password waits in data for the PIN step.
                BelravelAccountManager.requestPasswordReset(requestListener, data.getEmail());
                break;
            case ENTER_RECOVERY_PIN:
                // Only the PIN is taken from stepData, so the email and password set in the first
                // step are kept.
                data.setUserPinEntry(stepData.getUserPinEntry());
                showSpinner();
                BelravelAccountManager.resetPassword(requestListener, data);
                break;
        }
    }

    private final BelravelAccountManager.AccountRequestListener requestListener = new BelravelAccountManager.AccountRequestListener() {
        @Override
        public void onSuccess(final AccountRequestType type, Object response) {
            postHideSpinner();
            // View changes and finish go through runOnUiThread, so they run on the UI thread
            // whichever thread calls the listener.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // FORGOT_PASSWORD means the PIN was sent: the email group is hidden and the
                    // PIN fragment, tagged "Pin", is added to content_frame. Any other success
                    // type, such as RESET_PASSWORD, ends recovery with RESULT_OK.
                    if (type == AccountRequestType.FORGOT_PASSWORD) {
                        findViewById(R.id.email_group).setVisibility(View.GONE);
                        getFragmentManager().beginTransaction()
                            .add(R.id.content_frame, EnterPinFragment.newInstance(null), "Pin")
                            .commit();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onFailure(AccountRequestType type, int statusCode, final SSOErrorResponse error) {
            postHideSpinner();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title and message come from the API's error response. The form is left
                    // as it was, so the user can try again.
                    Popup.popup(YCForgotPasswordActivity.this, error.errorTitle, error.errorMessage);
                }
            });
        }
    };

    @Override
    public String getAnalyticsMajorString()
    {
        return "FORGOT_PASSWORD";
    }
}
