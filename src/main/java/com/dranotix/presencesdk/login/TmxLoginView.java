/*
 * Builds a sign-in form in code and signs in against the host backend through TMLoginApi. Creating
 * the view tells the SDK's login listener that the window is shown. Each button press clears the
 * old error and starts a login. The callback then either swaps this fragment for the event list in
 * the container it was created for, or shows a failure message.
 */
package com.dranotix.presencesdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.presencesdk.PresenceSDK;
import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.eventlist.TmxEventListView;

/**
 * The sign-in screen: email and password for the host backend; on success the tickets replace it.
 */
public class TmxLoginView extends Fragment implements View.OnClickListener {
    private static final String CONTAINER_ID = "container_id";
    EditText email;
    EditText password;
    TextView error;

    /**
     * The container id travels in the arguments, so the success path can replace the same
     * container even after the fragment is recreated.
     */
    public static TmxLoginView newInstance(int containerId) {
        TmxLoginView view = new TmxLoginView();
        Bundle args = new Bundle();
        args.putInt(CONTAINER_ID, containerId);
        view.setArguments(args);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        email = new EditText(getContext());
        email.setHint(R.string.presence_sdk_email);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = new EditText(getContext());
        password.setHint(R.string.presence_sdk_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(getContext());
        signIn.setText(R.string.presence_sdk_sign_in);
        signIn.setOnClickListener(this);
        error = new TextView(getContext());
        root.addView(email);
        root.addView(password);
        root.addView(signIn);
        root.addView(error);
        PresenceLoginListener listener = PresenceSDK.getPresenceSDK(getContext()).getLoginListener();
        // The listener is optional. This fires on every view creation, so a recreated view reports
        // the window again.
        if (listener != null) {
            listener.onLoginWindowDidDisplay(TMLoginApi.BackendName.HOST);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        error.setText(null);
        final PresenceLoginListener listener = PresenceSDK.getPresenceSDK(getContext()).getLoginListener();
        // Both fields are sent exactly as typed, with no local checks.
        TMLoginApi.getInstance(getContext()).login(TMLoginApi.BackendName.HOST, email.getText().toString(),
                password.getText().toString(), listener, new TMLoginApi.LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        // The result arrives asynchronously. If the fragment has been removed by
                        // then, its fragment manager and views can't be used, so the result is
                        // dropped.
                        if (!isAdded()) {
                            return;
                        }
                        if (success) {
                            getFragmentManager().beginTransaction()
                                    .replace(getArguments().getInt(CONTAINER_ID), new TmxEventListView()).commit();
                        } else {
                            error.setText(R.string.presence_sdk_sign_in_failed);
                        }
                    }
                });
    }
}
