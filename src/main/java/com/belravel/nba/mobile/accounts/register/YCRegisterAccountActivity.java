/*
 * Registers a new account in two parts: EmailFragment collects the email step and calls back
 * through onStepCompleted, where the activity adds the password typed in its own layout and sends
 * the registration. On success, if the launching Intent carried third-party credentials, a link
 * request follows through the same listener. The activity finishes with RESULT_OK once that link
 * ends, whether the link succeeded or failed.
 */
package com.belravel.nba.mobile.accounts.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobileapp.R;

/**
 * BelraVel registration: the EMAIL step (EmailFragment, set up by the "register" step of the
 * BelraVel login workflow) and a password, then the account is created. A third-party account
 * that led here (EXTRA_CREDENTIALS) is linked to the new account.
 */
public class YCRegisterAccountActivity extends YinzMenuActivity implements RegistrationWorkflowListener
{
    /**
     * Intent extra key for Serializable AccountCredentials; when the extra is absent, a successful
     * registration finishes without linking.
     */
    public static final String EXTRA_CREDENTIALS = "Register account third party credentials";

    public enum RegistrationState
    {
        EMAIL
    }

    /**
     * Found in populateViews, so onStepCompleted relies on that having run first.
     */
    private EditText passwordEdit;

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.yc_register_activity);
        passwordEdit = (EditText) findViewById(R.id.register_input_password);

        SSOConfigData config = BelravelAccountManager.getConfig();
        SSOConfigData.Workflow workflow = config == null ? null : config.workflows.get(SSOConfigData.WorkflowType.toString(SSOConfigData.WorkflowType.BELRAVEL_LOGIN));
        SSOConfigData.WorkflowStepConfig step = workflow == null ? null : workflow.getStepConfig("register");
        // A missing config, workflow or register step falls back to a config built from an empty
        // Node, so the fragment always gets a non-null step.
        if (step == null)
            step = new SSOConfigData.WorkflowStepConfig(new Node());

        // After recreation the fragment manager restores the tagged fragment, so this check keeps
        // a second Email fragment from being added.
        if (getFragmentManager().findFragmentByTag("Email") == null)
            getFragmentManager().beginTransaction()
                .add(R.id.content_frame, EmailFragment.newInstance(new RegistrationData(), step), "Email")
                .commit();
    }

    @Override
    public void onStepCompleted(RegistrationState state, RegistrationData data)
    {
        String password = passwordEdit.getText().toString();
        // An empty password stops here with a popup; no request is sent and the spinner never
        // shows.
        if (TextUtils.isEmpty(password))
        {
            Popup.popup(this, "Missing Information", "Enter a password.");
            return;
        }
        data.setPassword(password);
        showSpinner();
        BelravelAccountManager.registerUser(new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType type, Object response) {
                AccountCredentials creds = (AccountCredentials) getIntent().getSerializableExtra(EXTRA_CREDENTIALS);
                // linkAccount gets this same listener, so its result re-enters onSuccess with type
                // LINK_ACCOUNT, which goes to done().
                if (type == AccountRequestType.REGISTER && creds != null)
                    BelravelAccountManager.linkAccount(this, creds);
                else
                    done();
            }

            @Override
            public void onFailure(AccountRequestType type, int statusCode, final SSOErrorResponse error) {
                postHideSpinner();
                // A failed link still ends the workflow with RESULT_OK, because registration
                // already succeeded; any other failure keeps the screen open and shows the
                // server's error.
                if (type == AccountRequestType.LINK_ACCOUNT) {
                    done();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Popup.popup(YCRegisterAccountActivity.this, error.errorTitle, error.errorMessage);
                    }
                });
            }
        }, data);
    }

    private void done()
    {
        postHideSpinner();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public String getAnalyticsMajorString()
    {
        return "REGISTER";
    }
}
