/*
 * Builds one row per account entry in the SSO config passed in the launching intent, and links or
 * unlinks each against the account manager. Facebook rows go through the Facebook SDK's
 * LoginManager and a ProfileTracker, Twitter rows through a TwitterLoginButton callback, and every
 * other type through a login activity started for result. Results from those flows arrive in
 * onActivityResult or the SDK callbacks, become AccountCredentials, and are sent by linkAccount;
 * unlinks are sent by unlinkAccount after a confirmation popup. The fields linkButton, authType
 * and the workflow flags carry the row and flow in progress from the click to the asynchronous
 * result, and onLinkEventSuccess refreshes that row and clears the flags.
 */
package com.belravel.nba.mobile.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.social.facebook.FacebookManager;
import com.belravel.nba.mobileapp.R;

import java.util.Arrays;

/**
 * Clicks on the rows arrive through the onClick override below, which handles them locally and
 * then forwards every click to the superclass.
 */
public class LinkAccountActivity extends YinzMenuActivity
{
    /**
     * Intent extra key under which the launcher puts a serializable SSOConfigData; without it the
     * screen builds no rows.
     */
    public final static String EXTRA_ACCOUNTS_CONFIG = "LinkAccountActivity accounts config";
    /**
     * Request code for the login activity started by startLogin; onActivityResult treats any other
     * request code as a Facebook or Twitter SDK result.
     */
    public final static int REQUEST_CODE_ACCOUNT_LINK = 99;
    /**
     * Appended to the Twitter button's label when both an active session and a link exist, so the
     * text reads TWITTER followed by this run of spaces.
     */
    public static final String TWITTER_LABEL_OFFSET = "          ";

    /**
     * Read from the intent in onCreate; may be null, in which case populate returns before
     * building anything.
     */
    private SSOConfigData config;
    private LinearLayout accountsFrame;
    private TwitterLoginButton buttonTwitter;
    private LoginButton buttonFacebook;
    private View buttonTwitterUnlink;
    private View buttonFacebookUnlink;
    /**
     * Created in onCreate and given every result whose request code is not
     * REQUEST_CODE_ACCOUNT_LINK, so the Facebook SDK can finish its login.
     */
    private CallbackManager callbackManager;
    /**
     * Only assigned while building a Facebook row; stopped in onDestroy.
     */
    private ProfileTracker profileTracker;
    /**
     * Set when a Facebook access token is present after an SDK result and cleared by
     * onLinkEventSuccess; only read in the RESULT_OK branch and in logging.
     */
    private boolean isFacebookWorkflow;
    /**
     * True when the clicked row is neither Facebook nor Twitter, so a RESULT_OK from the login
     * activity is checked for a result code.
     */
    private boolean isNativeLinkWorkflow;
    /**
     * Set just before a deliberate Facebook logout during unlink so the ProfileTracker does not
     * send a second unlink request; the tracker clears it again.
     */
    private boolean isFacebookLogoutFromUnlink;
    /**
     * The label the Twitter button had when its row was built; restored after Twitter is unlinked.
     */
    private CharSequence twitterDefaultLabel;
    /**
     * The row view whose linked state is refreshed when the next link or unlink succeeds; each
     * entry point overwrites it before starting a request.
     */
    private View linkButton;
    private View facebookButtonGroup;
    private View twitterButtonGroup;
    /**
     * Type of the most recently clicked tagged row; used when the login activity reports success.
     */
    private AuthenticationType authType;

    @Override
    public void onCreate(Bundle savedInstanceState)  
    {
        DLog.v("Calling onCreate() in RegisterAccountActivity");

        // Read first, so the config is in place when populate runs at the end of this method.
        config = (SSOConfigData)this.getIntent().getSerializableExtra(EXTRA_ACCOUNTS_CONFIG);
        DLog.v("SSO", "found config: " + (config != null));

        super.onCreate(savedInstanceState);
        // Created before populate and before any Facebook login can start, since onActivityResult
        // uses it without a null check.
        callbackManager = CallbackManager.Factory.create();

        // populate dereferences accountsFrame, which only populateViews assigns, so populateViews
        // must already have run by this point.
        populate();
    }

    @Override
    protected void onDestroy() {
        // Null when the config listed no Facebook account.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }

        super.onDestroy();
    }
    
    private void populate()
    {
        // With no config the screen keeps the layout from populateViews and shows no rows.
        if(config == null)
            return;

        // Clearing first means a repeat call rebuilds the rows instead of appending duplicates.
        accountsFrame.removeAllViews();

        // Rows appear in the order of config.accounts; if two entries share a type, the fields
        // holding the Facebook or Twitter views keep the last one built.
        for(final SSOConfigData.AuthAccount account : config.accounts)
        {
            View view;

            if(account.type == AuthenticationType.FACEBOOK)
            {
                view = inflate.inflate(R.layout.sso_linked_account_entry, null);

                View addDeleteAccountBtn = view.findViewById(R.id.account_button);
                // Kept so the ProfileTracker and the unlink popups can point linkButton at this
                // row.
                facebookButtonGroup = addDeleteAccountBtn;
                addDeleteAccountBtn.setOnClickListener(this);
                // The tag is what lets onClick recognise this view as an account row and recover
                // its config.
                addDeleteAccountBtn.setTag(account);

                setAccountLinked(account.type, addDeleteAccountBtn);

                ((TextView)view.findViewById(R.id.button_text)).setText(account.buttonLabel);
                ((TextView)view.findViewById(R.id.account_description)).setText(account.description);

                // A ProfileTracker starts tracking as soon as it is constructed, so it reacts to
                // every later login or logout of the Facebook SDK, including the one started in
                // startLinkAccountWorkflow.
                profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        //  Check for log-out action so we can remove the account from the YC server
                        if (AccessToken.getCurrentAccessToken() == null && isFacebookLogoutFromUnlink) {
                            // The logout came from the unlink popup, which already sent the unlink
                            // request, so only the flag is reset.
                            isFacebookLogoutFromUnlink = false;
                        }
                        else if (AccessToken.getCurrentAccessToken() == null) {
                            // Any other logout still has to remove the link on the server, so an
                            // unlink request is sent here.
                            DLog.v("Facebook|SSO", "Unlinking FB account");

                            //  Store this view used to link or unlink the account so we can easily update
                            //      its state when this event has been registered on the YC server
                            linkButton = facebookButtonGroup;

                            unlinkAccount(AuthenticationType.FACEBOOK);
                        }
                        else if (!BelravelAccountManager.isAccountLinked(AuthenticationType.FACEBOOK)) {
                            // Logged in but not yet linked: only the row is recorded here; the
                            // link request itself is sent from onActivityResult through
                            // linkFacebookAccount.
                            DLog.v("Facebook|SSO", "Linking FB account");
                            linkButton = facebookButtonGroup;
                        }
                    }
                };
            }
            else if (account.type == AuthenticationType.TWITTER) {
                // Twitter rows use their own layout holding the SDK login button and an overlay
                // view that acts as the unlink button.
                view = inflate.inflate(R.layout.sso_linked_twitter_entry, null);

                // For Twitter the whole row, not a single button, is the view that gets refreshed.
                twitterButtonGroup = view;

                buttonTwitter = (TwitterLoginButton) view.findViewById(R.id.twitter_login_button);
                // twitterCallback receives the login result once onActivityResult forwards the
                // SDK's activity result to this button.
                buttonTwitter.setCallback(twitterCallback);
                buttonTwitter.setTextSize(15);
                // Captured after setTextSize but before setAccountLinked may relabel the button,
                // so it holds the unlinked label.
                twitterDefaultLabel = buttonTwitter.getText();
                buttonTwitterUnlink = view.findViewById(R.id.trans_button);
                buttonTwitterUnlink.setOnClickListener(this);
                // Also tagged, but onClick matches buttonTwitterUnlink by identity before it
                // reaches the tag check.
                buttonTwitterUnlink.setTag(account);

                // For Twitter, setAccountLinked does not use the passed view; it only relabels
                // buttonTwitter.
                setAccountLinked(account.type, twitterButtonGroup);
            }
            else {
                // Every other type uses the same row layout as Facebook but without a profile
                // tracker; linking goes through startLinkAccountWorkflow.
                view = inflate.inflate(R.layout.sso_linked_account_entry, null);

                View addDeleteAccountBtn = view.findViewById(R.id.account_button);
                addDeleteAccountBtn.setOnClickListener(this);
                addDeleteAccountBtn.setTag(account);

                setAccountLinked(account.type, addDeleteAccountBtn);

                ((TextView)view.findViewById(R.id.button_text)).setText(account.buttonLabel);
                ((TextView)view.findViewById(R.id.account_description)).setText(account.description);

            }

            // Each row is added after its listeners, tag and linked state are set.
            accountsFrame.addView(view);
        }
    }

    /**
     * Linked state is read from the account manager, not from local flags, so it reflects the last
     * completed request. For Twitter the label only changes when a session and a link both exist
     * and is never restored here; onLinkEventSuccess does that. Other types toggle the linked_icon
     * child of the given view, when it has one.
     */
    private void setAccountLinked(AuthenticationType accountType, View button) {
        DLog.v("SSO", "Setting account linked for: " + accountType + " : " + BelravelAccountManager.isAccountLinked(accountType));
        boolean isLinked = BelravelAccountManager.isAccountLinked(accountType);

        if (accountType ==  AuthenticationType.TWITTER) {
            //  If this is the Twitter Login button, we have to check to see if the session is there
            //      before we can enable the unlink UI component
            TwitterSession twitterSession = Twitter.getSessionManager().getActiveSession();
            if (twitterSession != null && isLinked) {
                // Example: with an active session and a link, the label becomes TWITTER plus the
                // offset; without either, the current label is kept.
                buttonTwitter.setText("TWITTER" + TWITTER_LABEL_OFFSET);
            }
        }
        else if (button != null) {
            View linked = button.findViewById(R.id.linked_icon);

            if(linked != null) {
                // GONE rather than INVISIBLE, so an unlinked row reserves no space for the icon.
                linked.setVisibility(isLinked ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        setTitle("ACCOUNTS");
    }

    @Override
    protected void populateViews() {
        // The layout must contain accounts_frame, which populate clears and fills.
        this.setContentView(R.layout.sso_link_account_activity);
        accountsFrame = (LinearLayout)findViewById(R.id.accounts_frame);
    }

    @Override
    public void onClick(final View v)
    {
        // The dedicated unlink views are matched first, so they take precedence over the tag check
        // further down.
        if(v.equals(buttonFacebookUnlink))
        {
            // The dialog text comes from the account manager's config for the type, not from this
            // screen's config.
            final SSOConfigData.AuthAccount account = BelravelAccountManager.getAuthAccountConfig(AuthenticationType.FACEBOOK);

            Popup.actionPopup(this,
                    account.unlinkDialogTitle, account.unlinkDialogMessage,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The spinner stays up until onLinkEventSuccess or the failure handler
                            // in unlinkAccount hides it.
                            postShowSpinner();
                            linkButton = facebookButtonGroup;
                            unlinkAccount(account.type);
                        }
                    }, "OK", new Runnable()
                    {
                        // Cancel does nothing, so no field is changed.
                        @Override
                        public void run() {}
                    }, "Cancel");
        }
        else if (v.equals(buttonTwitterUnlink)) {
            final SSOConfigData.AuthAccount account = BelravelAccountManager.getAuthAccountConfig(AuthenticationType.TWITTER);

            Popup.actionPopup(this,
                    account.unlinkDialogTitle, account.unlinkDialogMessage,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            postShowSpinner();
                            // Points linkButton at the whole Twitter row before the asynchronous
                            // request is sent.
                            linkButton = twitterButtonGroup;
                            unlinkAccount(account.type);
                        }
                    }, "OK", new Runnable()
                    {
                        @Override
                        public void run() {}
                    }, "Cancel");
        }
        else if (v.getTag() instanceof SSOConfigData.AuthAccount) {

            // Tags are only set in populate, so every tagged view carries its AuthAccount.
            final SSOConfigData.AuthAccount account = (SSOConfigData.AuthAccount)v.getTag();

            // Recorded before any popup or login starts, so the later result refreshes this row.
            linkButton = v;
            // Example: FACEBOOK and TWITTER make isNativeLinkWorkflow false; any other type makes
            // it true.
            authType = account.type;

            //  Determine which workflow is set up for the given account type
            //  If it's not FB or TW, then it's a native login workflow
            isNativeLinkWorkflow = !(authType == AuthenticationType.FACEBOOK || authType == AuthenticationType.TWITTER);

            // A linked row gets an unlink confirmation; an unlinked row starts the link flow for
            // its type.
            if(BelravelAccountManager.isAccountLinked(account.type))
            {
                Popup.actionPopup(this,
                        account.unlinkDialogTitle, account.unlinkDialogMessage,
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                postShowSpinner();
                                // Only Facebook also logs the SDK out after the unlink request;
                                // other types just send the request.
                                unlinkAccount(account.type);
                                if(account.type == AuthenticationType.FACEBOOK) {
                                    // Signing out of the Facebook SDK also fires the
                                    // ProfileTracker; the flag tells it the unlink request has
                                    // already been sent.
                                    isFacebookLogoutFromUnlink = true;
                                    LoginManager.getInstance().logOut();
                                }
                            }
                        }, "OK", new Runnable()
                        {
                            @Override
                            public void run() {}
                        }, "Cancel");
            }
            else
            {
                // The link request follows later, from the SDK callback or from onActivityResult.
                startLinkAccountWorkflow(account);
            }
        }

        // Every click reaches the superclass, including those handled above.
        super.onClick(v);
    }

    /**
     * Only called from onActivityResult after a non-null current access token was seen, since the
     * token is read here without a check.
     */
    private void linkFacebookAccount() {
        final AccountCredentials creds = new AccountCredentials(AuthenticationType.FACEBOOK,
                AccessToken.getCurrentAccessToken().getToken());
        linkAccount(creds);
    }

    /**
     * Returns silently when there is no active session or token; no spinner or popup is shown
     * then.
     */
    private void linkTwitterAccount() {
        TwitterSession twitterSession = Twitter.getSessionManager().getActiveSession();
        if (twitterSession == null) return;

        TwitterAuthToken twitterToken = twitterSession.getAuthToken();
        if (twitterToken == null) return;

        // The type the success handler passes on is read back from these credentials as
        // creds.accountType.
        AccountCredentials creds = new AccountCredentials(twitterToken);
        linkAccount(creds);
    }

    /**
     * Used by the Facebook and Twitter paths. Success refreshes the row through
     * onLinkEventSuccess; failure hides the spinner and shows the server's error title and
     * message. A failure leaves the workflow flags set, since only onLinkEventSuccess clears them.
     */
    private void linkAccount(final AccountCredentials creds) {
        BelravelAccountManager.linkAccount(new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType type, Object responseObject) {
                DLog.v("Facebook|Ticketmaster|SSO", "Successfully linked account, retrieving user data.");
                onLinkEventSuccess(creds.accountType);
            }

            @Override
            public void onFailure(AccountRequestType type,
                                  int responseCode, SSOErrorResponse error) {
                DLog.v("Facebook|Twitter|Ticketmaster|SSO", "Failure linking account.  Response code: " + responseCode
                        + " title: " + error.errorTitle
                        + " message: " + error.errorMessage);

                DLog.v("Facebook|Twitter|Ticketmaster|SSO", "Moving on to load user data.");

                postHideSpinner();
                Popup.actionPopup(LinkAccountActivity.this,
                        mainHandler,
                        error.errorTitle, error.errorMessage,
                        new Runnable()
                        {
                            @Override
                            public void run() {}
                        }, "OK");
            }
        }, creds);
    }

    /**
     * The parameter shadows the authType field; both callbacks use the parameter.
     */
    private void unlinkAccount(final AuthenticationType authType) {
        BelravelAccountManager.unlinkAccount(new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType type, Object responseObject) {
                DLog.v("SSO", "Successfully unlinked account for type: " + authType);

                switch (authType) {
                    case FACEBOOK:
                        // Once the server drops a Facebook link, FacebookManager.logoutLocal is
                        // called as well.
                        FacebookManager.logoutLocal(LinkAccountActivity.this);
                        break;
                    default:
                        break;
                }
                onLinkEventSuccess(authType);
            }

            @Override
            public void onFailure(AccountRequestType type,
                                  int responseCode, SSOErrorResponse error) {
                DLog.v("SSO", "Failure unlinking account. Response code: " + responseCode
                        + " title: " + error.errorTitle
                        + " message: " + error.errorMessage);

                DLog.v("SSO", "Moving on to laod user data.");

                // Hidden before the error popup, as with a failed link.
                postHideSpinner();
                Popup.actionPopup(LinkAccountActivity.this,
                        mainHandler,
                        error.errorTitle, error.errorMessage,
                        new Runnable()
                        {
                            @Override
                            public void run() {}
                        }, "OK");
            }
        }, authType);
    }

    /**
     * Chooses the link flow by account type. Most types look up a workflow in config by the
     * workflow type's string name and hand it to the login activity; Facebook opens the SDK login
     * instead. Types with no case, Twitter included, reach default and start nothing.
     */
    private void startLinkAccountWorkflow(final SSOConfigData.AuthAccount account)
    {
        SSOConfigData.WorkflowType workflowType;

        switch (account.type) {
            case VERITIX: {
                workflowType = SSOConfigData.WorkflowType.VERITIX;
                // The lookup result goes to startLogin whether or not the config holds that
                // workflow.
                SSOConfigData.Workflow workflow = config.workflows.get(SSOConfigData.WorkflowType.toString(workflowType));
                DLog.v("SSO", "Found workflow: " + (workflow != null) + " for type: " + AuthenticationType.toString(account.type));

                startLogin(workflow);
                break;
            }
            case FACEBOOK: {
                // An empty permission list falls back to email alone; the SDK's result comes back
                // with its own request code, so onActivityResult sends it to callbackManager.
                workflowType = SSOConfigData.WorkflowType.FACEBOOK;

                //  Open the Facebook Login dialog w/ whatever permissions were specified (if any)
                if (account.permissions.size() > 0)
                    LoginManager.getInstance().logInWithReadPermissions(this, account.permissions);
                else
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
                break;
            }
            case FIVE_HUNDRED_FRIENDS: {
                workflowType = SSOConfigData.WorkflowType.FF_LOGIN;

                SSOConfigData.Workflow workflow = config.workflows.get(SSOConfigData.WorkflowType.toString(workflowType));
                DLog.v("SSO", "Found workflow: " + (workflow != null) + " for type: " + AuthenticationType.toString(account.type));

                startLogin(workflow);
                break;
            }
            case BELRAVEL: {
                workflowType = SSOConfigData.WorkflowType.BELRAVEL_LOGIN;

                SSOConfigData.Workflow workflow = config.workflows.get(SSOConfigData.WorkflowType.toString(workflowType));
                DLog.v("SSO", "Found workflow: " + (workflow != null) + " for type: " + AuthenticationType.toString(account.type));

                startLogin(workflow);
                break;
            }
            case TICKETMASTER: {
                workflowType = SSOConfigData.WorkflowType.TICKETMASTER;
                SSOConfigData.Workflow workflow = config.workflows.get(SSOConfigData.WorkflowType.toString(workflowType));
                DLog.v("SSO", "Found workflow: " + (workflow != null) + " for type: " + AuthenticationType.toString(account.type));

                startLogin(workflow);
                break;
            }
            default: {
                workflowType = SSOConfigData.WorkflowType.UNKNOWN;
                break;
            }
        }
    }

    /**
     * The extras carry the workflow and mark the launch as a link rather than a sign-in; the
     * result returns under REQUEST_CODE_ACCOUNT_LINK.
     */
    private void startLogin(final SSOConfigData.Workflow workflow) {
        Intent i = new Intent(LinkAccountActivity.this, YCLoginActivity.class);

        // Set the YC Login
        i.putExtra("LoginActivity workflow config", workflow);
        i.putExtra("Login Activity is link account", true);

        startActivityForResult(i, REQUEST_CODE_ACCOUNT_LINK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Filled from the result intent when present; valueOf below throws
        // IllegalArgumentException for a string that names no SSOResultCode constant.
        String resultCodeStr =  null;
        SSOLandingActivity.SSOResultCode resultCodeTM = null;

        DLog.v("SSO", "onActivityResult request code: " + requestCode + " result code: " + resultCode +
                " isFacebook workflow: " + isFacebookWorkflow + " isNativeLinkWorkflow: " + isNativeLinkWorkflow);

        if(data!=null)
        {
            // There may be result code from the Ticketmaster / YC Link Accounts workflow
            resultCodeStr =  data.getStringExtra("YC SSO auth result code");
            DLog.v("SSO", "Found SSO result code: " + resultCodeStr);
        }

        if(resultCodeStr!=null) {
            // Translate the SSO Result code to something we can use in this Activity
            resultCodeTM = SSOLandingActivity.SSOResultCode.valueOf(resultCodeStr);
        }

        // Any request code other than this screen's own counts as an SDK result, and both the
        // Facebook callback manager and the Twitter button are given it.
        if (requestCode != REQUEST_CODE_ACCOUNT_LINK) {
            DLog.v("SSO|Facebook", "onActivityResult() for Facebook or Twitter");

            callbackManager.onActivityResult(requestCode, resultCode, data);

            // A non-null token after the callback manager runs leads to a Facebook link request.
            if (AccessToken.getCurrentAccessToken() != null) {
                DLog.v("SSO|Facebook", "onActivityResult() for FACEBOOK");
                isFacebookWorkflow = true;
                linkFacebookAccount();
            }
            else
                DLog.v("SSO|Facebook", "Facebook session null");

            // Null when the config had no Twitter row.
            if (buttonTwitter != null)
                buttonTwitter.onActivityResult(requestCode, resultCode, data);
        }
        else if (resultCode == RESULT_OK) {
            // For RESULT_OK only the native flow inspects the result code; the Facebook flag and
            // the remaining case only log.
            if (isFacebookWorkflow)
                DLog.v("SSO", "Successful FB auth and found existing account, so launching sso feature");
            else if (isNativeLinkWorkflow) {
                //  Check the results of the native link workflow and pick up on the results

                if(resultCodeTM != null)
                {
                    switch(resultCodeTM)
                    {
                        // Success refreshes the row of the type saved in onClick.
                        case LINK_ACCOUNT_SUCCESS:
                        {
                            DLog.v("SSO", "Successful TM auth, linking account");
                            onLinkEventSuccess(authType);
                            break;
                        }
                        // Any other result code shows the same generic failure popup as below.
                        default: {
                            Popup.actionPopup(LinkAccountActivity.this,
                                    mainHandler,
                                    "Problem Linking Account", "There was a problen linking this account.  Please try again later.",
                                    new Runnable()
                                    {
                                        @Override
                                        public void run() {}
                                    }, "OK");
                            break;
                        }
                    }
                }
                else {
                    // A RESULT_OK with no result code is treated as a failure.
                    DLog.v("SSO", "Bar");

                    Popup.actionPopup(LinkAccountActivity.this,
                            mainHandler,
                            "Problem Linking Account", "There was a problen linking this account.  Please try again later.",
                            new Runnable()
                            {
                                @Override
                                public void run() {}
                            }, "OK");
                }
            }
            else
                DLog.v("SSO", "Foo");
        }
        else {
            // Any result other than RESULT_OK from the login activity, cancellation included,
            // shows the failure popup.
            Popup.actionPopup(LinkAccountActivity.this,
                    mainHandler,
                    "Problem Linking Account", "There was a problen linking this account.  Please try again later.",
                    new Runnable()
                    {
                        @Override
                        public void run() {}
                    }, "OK");
        }
    }

    /**
     * The common end of each successful link or unlink: hides the spinner, refreshes the row on
     * the UI thread and clears both workflow flags. For types other than Twitter, callers must set
     * linkButton first; the posted runnable reads the field when it runs, not when it is posted.
     */
    private void onLinkEventSuccess(final AuthenticationType authType) {
        postHideSpinner();

        // Twitter's row changes by revealing and raising the unlink overlay instead of toggling an
        // icon; after an unlink the overlay is hidden and the original label restored.
        if (authType == AuthenticationType.TWITTER) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Linked state is read again from the account manager, so one path serves both
                    // link and unlink.
                    if (!BelravelAccountManager.isAccountLinked(AuthenticationType.TWITTER)) {
                        buttonTwitterUnlink.setVisibility(View.INVISIBLE);
                        buttonTwitter.setText(twitterDefaultLabel);
                        return;
                    }
                    //  Show the unlink for Twitter button so that it can be pressed to unlink the account
                    buttonTwitterUnlink.setVisibility(View.VISIBLE);
                    ((ViewGroup)twitterButtonGroup).bringChildToFront(buttonTwitterUnlink);
                    // bringChildToFront can reorder the row's children, so a new layout and a
                    // redraw are requested.
                    twitterButtonGroup.requestLayout();
                    twitterButtonGroup.invalidate();
                }
            });
        }
        else {
            //  Update the UI in a way that reflects the linked account (or lack thereof)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAccountLinked(authType, linkButton);
                }
            });
        }

        //  Reset the states for Facebook and YC workflows
        isFacebookWorkflow = false;
        // authType is left as it is; the next tagged click sets it again.
        isNativeLinkWorkflow = false;
    }

    /**
     * Called by the TwitterLoginButton once onActivityResult forwards the result to it. It goes on
     * even with a null session, because linkTwitterAccount reads the session manager's active
     * session, not result.data.
     */
    private com.twitter.sdk.android.core.Callback twitterCallback = new com.twitter.sdk.android.core.Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            DLog.v("SSO|Twitter|Fabric", "Successful Twitter Callback");

            final TwitterSession session = result.data;

            if (session != null) {
                DLog.v("SSO|Twitter|Fabric", "Twitter session found: \n" + session.getUserName() + " User Id: " + session.getUserId());
            }
            else {
                DLog.v("SSO|Twitter|Fabric", "Twitter session found to be NULL");
            }

            // Set before the request, though the Twitter path of onLinkEventSuccess updates the
            // row through its own fields.
            linkButton = twitterButtonGroup;

            linkTwitterAccount();
        }

        @Override
        public void failure(TwitterException e) {
            // A failed Twitter login only logs; no popup or spinner change follows.
            DLog.v("SSO|Twitter|Fabric", "FAILED Twitter Callback.  Exception: " + e.getMessage());
        }
    };

    /**
     * Success does nothing; failure only hides the spinner.
     */
    BelravelAccountManager.AccountRequestListener requestListener = new BelravelAccountManager.AccountRequestListener() {
        @Override
        public void onSuccess(AccountRequestType type, Object responseObject) {
            switch (type) {
                default:
                    break;
            }
        }

        @Override
        public void onFailure(AccountRequestType type, int responseCode, SSOErrorResponse error) {
            postHideSpinner();

            switch (type) {
                default:
                    break;
            }
        }
    };

    @Override
    public String getAnalyticsMajorString()
    {
        return "SSO_ACCOUNTS";
    }
}
