/*
 * Shows one login step of a sign-in workflow. The step config from the fragment arguments supplies
 * the description text, and the login button hands the entered email and password to the hosting
 * YCLoginActivity. The forgot-password button also goes through the host, and the host can call
 * clearForm to empty either field.
 */
package com.belravel.nba.mobile.accounts;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobileapp.R;

/**
 * The login step of a workflow: email and password, handed to the hosting YCLoginActivity.
 */
public class YCLoginFragment extends Fragment
{
    public static final String ARGUMENT_CONFIG = "LoginFragment config";

    private SSOConfigData.WorkflowStepConfig config;
    private EditText emailEdit;
    private EditText passwordEdit;

    /**
     * Use this rather than the bare constructor: onCreate reads the config back from the arguments
     * bundle set here.
     */
    public static YCLoginFragment newInstance(SSOConfigData.WorkflowStepConfig config)
    {
        YCLoginFragment fragment = new YCLoginFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT_CONFIG, config);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        config = (SSOConfigData.WorkflowStepConfig) getArguments().getSerializable(ARGUMENT_CONFIG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A null config leaves the description text empty.
        View rootView = inflater.inflate(R.layout.yc_login_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.description)).setText(config == null ? null : config.description);
        emailEdit = (EditText) rootView.findViewById(R.id.input_email);
        passwordEdit = (EditText) rootView.findViewById(R.id.input_password);

        // The host must be a YCLoginActivity, because both buttons cast getActivity() to it.
        rootView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, but the password is kept exactly as typed; if either one
                // is empty, a popup shows and no login is requested.
                String email = emailEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password))
                    Popup.popup(getActivity(), "Missing Information", "Enter your email and password.");
                else
                    ((YCLoginActivity) getActivity()).requestLogin(email, password);
            }
        });
        rootView.findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((YCLoginActivity) getActivity()).startForgotPassword();
            }
        });
        return rootView;
    }

    /**
     * This uses the fields set in onCreateView, so call it only after the view exists.
     */
    public void clearForm(boolean clearEmail, boolean clearPassword)
    {
        if (clearEmail)
            emailEdit.setText("");
        if (clearPassword)
            passwordEdit.setText("");
    }
}
