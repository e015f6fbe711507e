/*
 * Puts a sign-in in front of a feature. onCreate reads the target URL and feature id from the
 * launching intent, finds the feature's workflow in the SSO config and starts YCLoginActivity with
 * it. onActivityResult then either sends a third-party login that has no BelraVel account on to
 * YCRegisterAccountActivity, or opens ycUrl and finishes. ycUrl is the only state kept between
 * onCreate and the results, and the resultCode returned by login or registration is handed back to
 * this activity's caller.
 */
package com.belravel.nba.mobile.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.accounts.register.YCRegisterAccountActivity;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;

/**
 * Stands before a feature that needs a sign-in: runs the feature's login workflow in
 * YCLoginActivity and, once the user is signed in, opens the feature's ycUrl. A third-party login
 * with no BelraVel account behind it goes on to BelraVel registration.
 */
public class SSOLandingActivity extends Activity
{
    /**
     * Read by name from the login result's "YC SSO auth result code" extra; only
     * NEED_YC_REGISTRATION and LINK_ACCOUNT_FAILURE change the flow below.
     */
    public enum SSOResultCode
    {
        THIRD_PARTY_LOGIN_SUCCESS, THIRD_PARTY_LOGIN_NEED_YC_REGISTRATION, LINK_ACCOUNT_SUCCESS, LINK_ACCOUNT_FAILURE
    }

    /**
     * Request codes let onActivityResult tell a login result (1) from a registration result (2).
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_REGISTER = 2;

    private String ycUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ycUrl = intent.getStringExtra(BelravelAccountManager.EXTRA_YC_URL);
        String featureId = intent.getStringExtra(BelravelAccountManager.EXTRA_FEATURE_ID);

        SSOConfigData config = BelravelAccountManager.getConfig();
        // A missing config and a feature id with no workflow both give null, and the activity then
        // finishes without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        SSOConfigData.Workflow workflow = config == null ? null : config.getWorkflowForFeature(featureId);
        DLog.v("SSO", "Landing for feature " + featureId + " workflow found: " + (workflow != null));
        if (workflow == null)
        {
            finish();
            return;
        }
        // The login starts only on first creation: after a recreation with saved state, the login
        // started earlier is still pending and reports here, so starting it again would stack a
        // second login.
        if (savedInstanceState == null)
        {
            Intent login = new Intent(this, YCLoginActivity.class);
            login.putExtra(YCLoginActivity.EXTRA_WORKFLOW_CONFIG, workflow);
            login.putExtra(YCLoginActivity.EXTRA_LINK_ACCOUNT, intent.getBooleanExtra(BelravelAccountManager.EXTRA_IS_LINK, false));
            startActivityForResult(login, REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String code = data == null ? null : data.getStringExtra("YC SSO auth result code");

        // Only a successful login result, not a registration result, that asks for registration
        // takes this branch. The third-party credentials go along to registration, and the return
        // keeps this activity open for the REQUEST_REGISTER result.
        if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN && code != null
                && SSOResultCode.valueOf(code) == SSOResultCode.THIRD_PARTY_LOGIN_NEED_YC_REGISTRATION)
        {
            Intent register = new Intent(this, YCRegisterAccountActivity.class);
            register.putExtra(YCRegisterAccountActivity.EXTRA_CREDENTIALS,
                    (AccountCredentials) data.getSerializableExtra("YC SSO third party service auth credentials"));
            startActivityForResult(register, REQUEST_REGISTER);
            return;
        }

        // For example, THIRD_PARTY_LOGIN_SUCCESS, or a registration result with no code, opens
        // ycUrl. LINK_ACCOUNT_FAILURE or a null ycUrl skips it, yet RESULT_OK is still passed on
        // below.
        if (resultCode == RESULT_OK && (code == null || SSOResultCode.valueOf(code) != SSOResultCode.LINK_ACCOUNT_FAILURE)
                && ycUrl != null)
        {
            BaseApplication.urlResolver.intentForUrl(ycUrl, this, URLResolver.LaunchType.PUSH_TOP);
        }
        setResult(resultCode);
        finish();
    }
}
