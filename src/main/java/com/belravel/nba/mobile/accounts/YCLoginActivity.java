/*
 * Runs the login screen for one SSO workflow. onCreate reads the workflow config and the link flag
 * from the launching intent, and populateViews hosts a YCLoginFragment built from the workflow's
 * "login" step. requestLogin shows a spinner and then does one of three things through
 * BelravelAccountManager: it links a third-party account, authenticates one, or authenticates a
 * BelraVel account using loginData. The shared requestListener turns each outcome into either a
 * popup driven by the "credential_error" step or a call to endLoginSequence. endLoginSequence
 * writes the SSO result code and the saved creds into the activity result and finishes.
 */
package com.belravel.nba.mobile.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.integration.IntegrationEventManager;
import com.belravel.nba.mobile.accounts.SSOLandingActivity.SSOResultCode;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData.WorkflowButton;
import com.belravel.nba.mobile.accounts.data.SSOConfigData.WorkflowType;
import com.belravel.nba.mobile.analytics.events.AnalyticsEventSSOLogin;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;

/**
 * Lets the user log in with a BelraVel account or with the third-party account
 * of the configured SSO workflow, or link a third-party account.
 *
 * The outcome is handed back to the caller through the activity result.
 */
public class YCLoginActivity extends YinzMenuActivity
{
	/*****************/
	/* CONSTANTS */
	/*****************/
    
	public static final String EXTRA_LINK_ACCOUNT = "Login Activity is link account";
	/**
	 * Key for the SSOConfigData.Workflow that selects the workflow. onCreate reads config.type and
	 * its "login" step with no null check, so every launch must supply this extra.
	 */
	public static final String EXTRA_WORKFLOW_CONFIG = "LoginActivity workflow config";
	
	// workflow/config flags
	private boolean isLinkAccountFlow;
	/**
	 * Read once in onCreate. Every later branch switches on config.type, and the error popups look
	 * up its steps by name.
	 */
	private SSOConfigData.Workflow config;
	/**
	 * These flags are derived once from config.type and only steer the non-link branch of
	 * requestLogin. Both VERITIX and VERITIX2 set isVeritixWorkflow.
	 */
	private boolean isTicketmasterWorkflow;
	private boolean isOnesportWorkflow;
	private boolean isCleengWorkflow;
	private boolean is500FriendsWorkflow;
	private boolean isVeritixWorkflow;
	private boolean isInvisionWorkflow;
	private boolean isSportsgroundWorkflow;
	/**
	 * The workflow's "login" step. It supplies the fragment's setup, the title and an optional
	 * forgot-password URL.
	 */
	private SSOConfigData.WorkflowStepConfig loginStepConfig;
	
	// registration data
	private RegistrationData loginData;
	private boolean registered;
	/**
	 * The third-party credentials from the most recent requestLogin call. Success, link and
	 * registration-redirect results send them back to the caller. The BelraVel path does not
	 * update them.
	 */
	private AccountCredentials creds;
	
    /********************/
    /* LIFECYCLE FUNCS */
    /********************/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DLog.v("Calling onCreate() in YCLoginActivity");
		
		final Intent intent = getIntent();
		isLinkAccountFlow = intent.getBooleanExtra(EXTRA_LINK_ACCOUNT, false);
		// getSerializableExtra returns an Object, so the cast assumes the caller put a Workflow
		// under this key.
		config = (SSOConfigData.Workflow) intent.getSerializableExtra(EXTRA_WORKFLOW_CONFIG);
		
		DLog.v("SSO", "found config: " + (config != null) + " type: " + config.type );
		
		isTicketmasterWorkflow = config.type == SSOConfigData.WorkflowType.TICKETMASTER;
		isOnesportWorkflow = config.type == SSOConfigData.WorkflowType.ONESPORT;
		isCleengWorkflow = config.type == SSOConfigData.WorkflowType.CLEENG;
		is500FriendsWorkflow = config.type == SSOConfigData.WorkflowType.FF_LOGIN;
		isVeritixWorkflow = config.type == SSOConfigData.WorkflowType.VERITIX || config.type == SSOConfigData.WorkflowType.VERITIX2;
		isInvisionWorkflow = (config.type == SSOConfigData.WorkflowType.INVISION);
		isSportsgroundWorkflow = (config.type == SSOConfigData.WorkflowType.SPORTSGROUND_LOGIN);
		
		// loginStepConfig is set before super.onCreate runs, and both populateTitlebar and
		// populateViews read it.
		loginStepConfig = config.getStepConfig("login");
		
		DLog.v("SSO", "Found loginStepCOnfig: " + (loginStepConfig != null) + " descr: " + loginStepConfig.description );

		super.onCreate(savedInstanceState);
		
		// A single RegistrationData is created per activity. The BelraVel path overwrites its
		// email and password on each attempt.
		loginData = new RegistrationData();
		
		// onCreate already runs on the main thread, so runOnUiThread runs populate at once instead
		// of queueing it.
		runOnUiThread(new Runnable()
		{
			
    		@Override
    		public void run() 
    		{
				populate();
			}
    	});
	}
	
	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		// The screen title comes from the workflow's login step rather than from a fixed resource.
		this.setTitle(loginStepConfig.title);
	}
	
	@Override
	protected void populateViews()
	{
        setContentView(R.layout.yc_login_activity);
        
        // After a configuration change the fragment manager restores the tagged fragment on its
        // own. This check stops a second login fragment from being stacked on top of it.
        if (getFragmentManager().findFragmentByTag("Login") == null)
        	getFragmentManager()
        		.beginTransaction()
        		.add(R.id.content_frame, YCLoginFragment.newInstance(loginStepConfig), "Login")
        		.commit();
	}
    
	/**
	 * Entry point for a credential submit. The spinner shown here is hidden in endLoginSequence or
	 * at the top of onFailure.
	 */
	public void requestLogin(String email, String password)
	{
       	showSpinner();
       	
        // make API call to verify creds with the backend
       	if (isLinkAccountFlow)
       	{
			// In the link flow the request goes to linkAccount. The AuthenticationType is chosen
			// from config.type, and VERITIX2 maps to VERITIX here. A type with no case here sends
			// no request.
			switch(config.type)
			{
    			case TICKETMASTER:
    				// The credentials are kept in creds because the success handler and
    				// redirectToBelravelRegistration pass them back to the caller.
    				BelravelAccountManager.linkAccount(requestListener, (creds = new AccountCredentials(AuthenticationType.TICKETMASTER, email, password)));
    				break;
    			case VERITIX: case VERITIX2:
    				BelravelAccountManager.linkAccount(requestListener, (creds = new AccountCredentials(AuthenticationType.VERITIX, email, password)));
    				break;
    			case ONESPORT:
    				BelravelAccountManager.linkAccount(requestListener, (creds = new AccountCredentials(AuthenticationType.ONESPORT, email, password)));
    				break;
    			case CLEENG:
    				BelravelAccountManager.linkAccount(requestListener, (creds = new AccountCredentials(AuthenticationType.CLEENG, email, password)));
    				break;
    			case FF_LOGIN:
    				BelravelAccountManager.linkAccount(requestListener, (creds = new AccountCredentials(AuthenticationType.FIVE_HUNDRED_FRIENDS, email, password)));
    				break;
    			case INVISION:
    				BelravelAccountManager.linkAccount(requestListener, (creds = new AccountCredentials(AuthenticationType.INVISION, email, password)));
    				break;
			}
       	}
		else if (isTicketmasterWorkflow)
		{
			BelravelAccountManager.authenticateUser(AuthenticationType.TICKETMASTER, requestListener, (creds = new AccountCredentials(AuthenticationType.TICKETMASTER, email, password)));
		}
		else if (isVeritixWorkflow)
		{
			// VERITIX2 is used as both the request type and the credential type only for that
			// workflow. Any other Veritix workflow uses VERITIX for both.
			BelravelAccountManager.authenticateUser(config.type == WorkflowType.VERITIX2 ? AuthenticationType.VERITIX2 : AuthenticationType.VERITIX, requestListener, (creds = new AccountCredentials(config.type == WorkflowType.VERITIX2 ? AuthenticationType.VERITIX2 : AuthenticationType.VERITIX, email, password)));
		}
		else if (isOnesportWorkflow)
		{
			BelravelAccountManager.authenticateUser(AuthenticationType.ONESPORT, requestListener, (creds = new AccountCredentials(AuthenticationType.ONESPORT, email, password)));
		}
		else if (isCleengWorkflow)
		{
			BelravelAccountManager.authenticateUser(AuthenticationType.CLEENG, requestListener, (creds = new AccountCredentials(AuthenticationType.CLEENG, email, password)));
		}
		else if (is500FriendsWorkflow)
		{
			BelravelAccountManager.authenticateUser(AuthenticationType.FIVE_HUNDRED_FRIENDS, requestListener, (creds = new AccountCredentials(AuthenticationType.FIVE_HUNDRED_FRIENDS, email, password)));
		}
		else if (isInvisionWorkflow)
		{
			BelravelAccountManager.authenticateUser(AuthenticationType.INVISION, requestListener, (creds = new AccountCredentials(AuthenticationType.INVISION, email, password)));
		}
		else if (isSportsgroundWorkflow)
		{
			BelravelAccountManager.authenticateUser(AuthenticationType.SPORTSGROUND, requestListener, (creds = new AccountCredentials(AuthenticationType.SPORTSGROUND, email, password)));
		}
		else
		{
	        // authenticate against BelraVel with the given credentials
	        loginData.setEmail(email);
	        loginData.setPassword(password);
	        AuthenticationType type = AuthenticationType.BELRAVEL;
	        // The SSO login analytics event is only posted for the BelraVel path.
	        RxBus.getInstance().post(new AnalyticsEventSSOLogin(AuthenticationType.BELRAVEL));
	        // The BelraVel path authenticates with loginData, so creds keeps whatever value it had
	        // before.
	        BelravelAccountManager.authenticateUser(type, requestListener, loginData);
		}
    }
    
    /*******************/
    /* HELPER METHODS */
    /*******************/
    
    private void populate()
    {
    }
    
    /**
     * Builds the credential error popup from the workflow's "credential_error" step. OK calls
     * clearForm(), which clears only the password so the email stays filled. If the step defines a
     * "register" button, a second action with that button's label resolves its ycUrl instead.
     */
    public void handleAuthError(final SSOErrorResponse errorResponse)
    {
    	final SSOConfigData.WorkflowStepConfig step = config.getStepConfig("credential_error");
		final HashMap<String, WorkflowButton> buttons = step.buttons;
		
		if (buttons.containsKey("register"))
		{
			final WorkflowButton registerButton = buttons.get("register");
			Popup.actionPopup(YCLoginActivity.this,
					mainHandler,
					errorResponse.errorTitle,
					errorResponse.errorMessage, 
	        		new Runnable() { @Override
					public void run() { YCLoginActivity.this.clearForm();}},
	        		"OK",
	        		new Runnable() { @Override
					public void run() { YCUrlResolver.get().resolveUrl(registerButton.ycUrl, YCLoginActivity.this);}},
	        		registerButton.label
				);
		}
		else
		{
			Popup.actionPopup(YCLoginActivity.this,
					mainHandler,
					errorResponse.errorTitle,
					errorResponse.errorMessage, 
	        		new Runnable() { @Override
					public void run() { YCLoginActivity.this.clearForm();}},
	        		"OK");
		}
    }
    
    /**
     * Converts a third-party "no BelraVel account" outcome into a result the caller can act on. It
     * is always sent as RESULT_OK with the saved creds.
     */
    private void redirectToBelravelRegistration(WorkflowType authType)
    {
    	SSOResultCode yc_code = null;
    	
        // Any type not listed here, SPORTSGROUND_LOGIN among them, leaves yc_code null.
        // endLoginSequence then sets a bare RESULT_OK with no extras.
        switch(authType)
        {
        	case TICKETMASTER:
        	case VERITIX:
        	case VERITIX2:
        	case ONESPORT:
        	case CLEENG:
        	case FF_LOGIN:
        	case INVISION:
        		yc_code = SSOResultCode.THIRD_PARTY_LOGIN_NEED_YC_REGISTRATION;
        		break;
        }
    	
    	endLoginSequence(RESULT_OK, yc_code, creds);
    }
    
    /**
     * Hides the spinner, then posts the result and finish to mainHandler so they run on the main
     * thread after whatever the caller does next. For example, the Veritix success path raises its
     * integration event before this posted block runs.
     */
    private void endLoginSequence(final int result, final SSOResultCode yc_result, final AccountCredentials creds)
    {
    	postHideSpinner();
    	
    	mainHandler.post(new Runnable() {

			@Override
			public void run()
			{
				if (yc_result != null)
		    	{
					DLog.v("SSO", "Adding yc code to intent in endLoginSequence(): " + yc_result.name());
					// The launching intent is reused as the result data. The caller therefore gets
					// back its own extras as well, including the workflow config and the link
					// flag.
					Intent data = YCLoginActivity.this.getIntent();
		    		// The code is stored by enum name, so a reader must rebuild it with
		    		// SSOResultCode.valueOf. The credentials may be null, as they are for a link
		    		// failure.
		    		data.putExtra("YC SSO auth result code", yc_result.name());
		    		data.putExtra("YC SSO third party service auth credentials", creds);
		    		YCLoginActivity.this.setResult(result, data);
		    	}
		    	else
		    	{
		    		YCLoginActivity.this.setResult(result);
		    	}
				
				DLog.v("SSO", "FINISHING");
		    	YCLoginActivity.this.finish();
			}
    		
    	});
    }
	
	/*****************/
	/* UI ACTIONS */
	/*****************/
	
	public void startForgotPassword()
	{
		// When the login step carries a "forgot_password_url", that page opens in WebActivity.
		// Otherwise the app's own YCForgotPasswordActivity starts. The value is cast to String, so
		// the config must store a string under that key.
		if (loginStepConfig != null && loginStepConfig.extraData.containsKey("forgot_password_url"))
		{
			Intent in = new Intent(this, WebActivity.class);
			in.putExtra("Web activity extra url", (String) loginStepConfig.extraData.get("forgot_password_url"));
			startActivity(in);
		}
		else
			startActivity(new Intent(this, YCForgotPasswordActivity.class));
	}
	
	private void clearForm()
	{
		// Keeps the email and clears only the password. Every error popup uses this form.
		clearForm(false, true);
	}
	
	private void clearForm(boolean clearEmail, boolean clearPassword)
	{
		// The fragment is found by the same "Login" tag that populateViews adds it under. If no
		// fragment exists, nothing is cleared.
		final YCLoginFragment frag = (YCLoginFragment) getFragmentManager().findFragmentByTag("Login");
		if (frag != null)
			frag.clearForm(clearEmail, clearPassword);
	}
	
	/**********************************/
	/* NETWORK REQUEST CALLBACK */
	/*********************************/
	
	BelravelAccountManager.AccountRequestListener requestListener = new BelravelAccountManager.AccountRequestListener() 
    {
		// On success, AUTHENTICATE and REGISTER are handled alike and end the screen with
		// THIRD_PARTY_LOGIN_SUCCESS for each third-party type. LINK_ACCOUNT ends it with
		// LINK_ACCOUNT_SUCCESS. Any other request type, or a workflow type with no case, ends
		// nothing and leaves the activity open.
		@Override
		public void onSuccess(final AccountRequestType type, Object data) 
		{
			switch (type)
			{
				case AUTHENTICATE:
				case REGISTER: 
				{
		    		switch(config.type)
		    		{
		    			case TICKETMASTER:
		    				DLog.v("SSO", "Successful TM login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.THIRD_PARTY_LOGIN_SUCCESS, creds);
							break;
		    			case VERITIX: case VERITIX2:
		    				DLog.v("SSO", "Successful Veritix login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.THIRD_PARTY_LOGIN_SUCCESS, creds);
		    				// This runs right after endLoginSequence returns. That is still before
		    				// the posted finish block runs.
		    				IntegrationEventManager.performActionEvent("sso login event action type", "linked-veritix");
		    				break;
		    			case ONESPORT:
		    				DLog.v("SSO", "Successful OneSport login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.THIRD_PARTY_LOGIN_SUCCESS, creds);
		    				break;
		    			case CLEENG:
		    				DLog.v("SSO", "Successful Cleeng login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.THIRD_PARTY_LOGIN_SUCCESS, creds);
		    				break;
		    			case FF_LOGIN:
		    				DLog.v("SSO", "Successful FF login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.THIRD_PARTY_LOGIN_SUCCESS, creds);
		    				break;
		    			case INVISION:
		    				DLog.v("SSO", "Successful Invision login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.THIRD_PARTY_LOGIN_SUCCESS, creds);
		    				break;
		    			case SPORTSGROUND_LOGIN:
		    				DLog.v("SSO", "Successful Sportsground login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.THIRD_PARTY_LOGIN_SUCCESS, creds);
		    				break;
		    			// A BelraVel login returns no SSO code and no credentials, so the caller
		    			// gets a bare RESULT_OK.
		    			case BELRAVEL_LOGIN:
		    				DLog.v("SSO", "Successful YC auth, now getting user profile");
		    				endLoginSequence(Activity.RESULT_OK, null, null);
		    		}
		    		
		    		break;
	    		}	
	    			
				// Having no break, this case falls into default, which only breaks. That leaves
				// the LINK_ACCOUNT outcome exactly as the inner switch set it.
				case LINK_ACCOUNT:
				{
					switch(config.type)
		    		{
		    			case TICKETMASTER:
		    				DLog.v("SSO", "Successful TM link, now returning to link account activity");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.LINK_ACCOUNT_SUCCESS, creds);
		    				break;
		    			case VERITIX: case VERITIX2:
		    				DLog.v("SSO", "Successful Veritix link, now returning to link account activity");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.LINK_ACCOUNT_SUCCESS, creds);
		    				break;
		    			case ONESPORT:
		    				DLog.v("SSO", "Successful OneSport link, now returning to link account activity");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.LINK_ACCOUNT_SUCCESS, creds);
		    				break;
		    			case CLEENG:
		    				DLog.v("SSO", "Successful Cleeng link, now returning to link account activity");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.LINK_ACCOUNT_SUCCESS, creds);
		    				break;
		    			case FF_LOGIN:
		    				DLog.v("SSO", "Successful FF login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.LINK_ACCOUNT_SUCCESS, creds);
		    				break;
		    			case INVISION:
		    				DLog.v("SSO", "Successful Invision login, now returning to ssolanding to launch feature");
		    				endLoginSequence(Activity.RESULT_OK, SSOResultCode.LINK_ACCOUNT_SUCCESS, creds);
		    				break;
		    		}
				}
				
				default:
					break;
			}
		}
    		
    	@Override
    	public void onFailure(final AccountRequestType type, int statusCode, SSOErrorResponse errorResponse) 
    	{	
			// The spinner is hidden first, so every failure path below has it hidden, including
			// paths that only return.
			postHideSpinner();
			
			switch (type)
			{
				case AUTHENTICATE:
				{
					// Every branch of this switch returns, so an AUTHENTICATE failure never falls
					// through to GET_SEAT_INFO.
					switch(config.type)
					{
						// The default label belongs to this group, so any workflow type not listed
						// in this switch, including the BelraVel one, gets the credential error
						// popup.
						default:
					    case TICKETMASTER:
					    case VERITIX:
					    case VERITIX2:
					    case INVISION:
					    case CLEENG:
					    {
				    		handleAuthError(errorResponse);
					    	return;
					    }
					    case ONESPORT:
					    case FF_LOGIN:
					    case SPORTSGROUND_LOGIN:
					    {
					    	// Only a 403 is looked at for its API error code. NO_YC_ACCOUNT sends
					    	// the user to BelraVel registration, invalid credentials or a failed
					    	// lookup show the credential error popup, and any other 403 code only
					    	// hides the spinner.
					    	if (statusCode == 403)
					    	{
					    		final SSOErrorResponse.APIErrorCode code = errorResponse.errorCode;
					    		
					    		DLog.v("SSO", "FOund no YC account logging in with 3P.  api error: " + code);
					    		
					    		if (code == SSOErrorResponse.APIErrorCode.NO_YC_ACCOUNT)
					    		{
					    			redirectToBelravelRegistration(config.type);
					    		}
					    		else if (code == SSOErrorResponse.APIErrorCode.INVALID_CREDS || code == SSOErrorResponse.APIErrorCode.LOOKUP_FAILED)
					    		{
					    			handleAuthError(errorResponse);
					    		}
					    		
					    		return;
					    	}
					    	
				    		// A non-403 failure for these types shows the server's error text with
				    		// an OK button that clears the password. It shows no register option.
				    		Popup.actionPopup(YCLoginActivity.this,
				    				mainHandler,
				    				errorResponse.errorTitle,
				    				errorResponse.errorMessage, 
						    		new Runnable() { @Override
									public void run() { YCLoginActivity.this.clearForm();}},
						    		"OK");
			    			return;
			    		}
					}
				}
				
				case GET_SEAT_INFO:
				{
					// A failure to fetch seat info still ends the screen with a bare RESULT_OK, so
					// the login that came before it counts as done.
					endLoginSequence(Activity.RESULT_OK, null, null);
					return;
				}
		
				case REGISTER:
				{
		    		// if we get a 403 from the API when registering, that means we need to do YC registration
					switch (config.type)
					{
						case ONESPORT:
						case CLEENG:
						{
							// Only ONESPORT and CLEENG with a 403 redirect here. Any other
							// REGISTER failure breaks out to the generic popup at the end of the
							// method.
							if (statusCode == 403)
							{
					    		redirectToBelravelRegistration(config.type);
					    		return;
							}
						}
					
					}
					break;
				}
				
				case LINK_ACCOUNT:
				{
					// For a workflow type not listed here, a link failure only hides the spinner
					// and leaves the screen open.
					switch (config.type)
					{
						case TICKETMASTER:
						case VERITIX:
						case VERITIX2:
						case ONESPORT:
						case CLEENG:
						case FF_LOGIN:
						case INVISION:
							// A link failure is still reported as RESULT_OK, with
							// LINK_ACCOUNT_FAILURE and null credentials, so callers must check the
							// result code extra rather than the activity result alone. A form
							// started for no result (a TM_ACCOUNT_LINK home card) shows the
							// problem itself and ends when the user dismisses it.
							if (getCallingActivity() != null)
							{
								endLoginSequence(RESULT_OK, SSOResultCode.LINK_ACCOUNT_FAILURE, null);
								return;
							}
							Popup.actionPopup(YCLoginActivity.this,
									mainHandler,
									"Problem Linking Account", "There was a problen linking this account.  Please try again later.",
									new Runnable() { @Override
									public void run() { endLoginSequence(RESULT_OK, SSOResultCode.LINK_ACCOUNT_FAILURE, null);}},
									"OK");
							return;
					}
					return;
				}
					
				default:
					break;
			
			}
			
			DLog.v("SSO", "Default block in onFailure being called");
			
    		// This generic popup is reached by REGISTER failures that were not redirected and by
    		// request types with no case above. Its single OK button clears the password.
    		Popup.actionPopup(YCLoginActivity.this,
    				mainHandler,
    				errorResponse.errorTitle,
    				errorResponse.errorMessage, 
		    		new Runnable() { @Override
					public void run() { YCLoginActivity.this.clearForm();}},
		    		"OK",
		    		null,
		    		null);
    	}
    };
    
    /************************/
    /* ANALYTICS HELPERS */
    /************************/
    
    @Override
    public String getAnalyticsMajorString()
    {
    	// The constant major string this screen reports to analytics.
    	return "LOGIN";
    }
}
