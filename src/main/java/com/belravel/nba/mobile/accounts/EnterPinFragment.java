/*
 * Shows the PIN-entry step of password recovery, where the user types the emailed PIN and taps a
 * request button. The fragment gets its LoyaltyConfigData from newInstance arguments and builds
 * its views in onCreateView. It fills in the description once the activity exists. A valid tap
 * hands the PIN to the hosting YCForgotPasswordActivity. That host is stored in onAttach and
 * cleared in onDetach, so the click path needs the fragment to be attached.
 */
package com.belravel.nba.mobile.accounts;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.data.ForgotPasswordData;
import com.belravel.nba.mobile.rewards.LoyaltyConfigData;
import com.belravel.nba.mobileapp.R;

public class EnterPinFragment extends Fragment {

    /**
     * Bundle key used both for the creation arguments and for the saved-state lookup in onCreate.
     */
    public static final String ARGUMENT_CONFIG = "LoginFragment config";

    private TextView description;
    private EditText pinEdit;
    private YCForgotPasswordActivity listener;
    private View buttonRequest;
    private LoyaltyConfigData config;

    public static boolean DEBUG = false;

    /**
     * Intended way to create the fragment, because onCreate reads the config from the arguments
     * Bundle when there is no saved state.
     */
    public static EnterPinFragment newInstance(LoyaltyConfigData config) {
        EnterPinFragment fragment = new EnterPinFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT_CONFIG, config);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Saved state takes priority over the creation arguments. If the chosen Bundle has no
    	// entry, config is null and the default description is shown.
    	if (savedInstanceState != null) {
    		config = (LoyaltyConfigData) savedInstanceState.getSerializable(ARGUMENT_CONFIG);
    	} else {
    		config = (LoyaltyConfigData) getArguments().getSerializable(ARGUMENT_CONFIG);
    	}
    	
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.yc_enter_pin_fragment, container, false);

        description = (TextView) rootView.findViewById(R.id.description);

        pinEdit = (EditText) rootView.findViewById(R.id.input_pin);
        pinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pinEdit.setOnEditorActionListener(null);

        buttonRequest = rootView.findViewById(R.id.request_button);
        TextView label = (TextView)buttonRequest.findViewById(R.id.button_text);
        label.setText("REQUEST PASSWORD RESET");
        buttonRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate only checks for exactly six characters, so any other length shows the
                // popup. The text is not checked for digits.
                if (validate()) {
                    requestValidateReset();
                } else {
                    Popup.popup(listener, "Invalid PIN", "Enter a valid 6 digit PIN");
                }
            }
        });
        setButtonEnabled(buttonRequest, true);

        return rootView;
    }

    /**
     * Enables or disables both the button container and its label, so the label's look follows the
     * button state.
     */
    private void setButtonEnabled(View rootView, boolean enabled) {
        rootView.setEnabled(enabled);
        TextView label = (TextView) rootView.findViewById(R.id.button_text);
        label.setEnabled(enabled);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast under any other activity, because the click path calls onStepCompleted on
        // this listener.
        if (!(activity instanceof YCForgotPasswordActivity)) {
            throw new ClassCastException(activity.toString() + " must implement forgot password");
        }
        this.listener = (YCForgotPasswordActivity)activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the description view already exists. A null config falls
        // back to the built-in text.
        description.setText( (config != null)? config.description:"An email has been sent with your recovery PIN.  Enter the PIN here to reset your password.");
        pinEdit.requestFocus();
    }

    private void requestValidateReset() {
        String pin = pinEdit.getText().toString();
        ForgotPasswordData data = new ForgotPasswordData();
        data.setUserPinEntry(pin);
        // Reports the ENTER_RECOVERY_PIN step as done, passing the raw PIN in ForgotPasswordData.
        listener.onStepCompleted(YCForgotPasswordActivity.RecoveryState.ENTER_RECOVERY_PIN, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    
    public boolean validate() {
        return (pinEdit.getText().toString().length() == 6);
    }
}
