package com.dranotix.presencesdk.eventlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.eventanalytic.PresenceEventAnalytics;
import com.dranotix.presencesdk.login.FederatedLoginAPI;
import com.dranotix.presencesdk.login.TMLoginApi;

/**
 * The signed-in fan's "my tickets" screen.
 */
public class TmxEventListView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView title = new TextView(getContext());
        FederatedLoginAPI.Account account = TMLoginApi.getInstance(getContext()).federatedLogin.findAccount(TMLoginApi.BackendName.HOST);
        title.setText(getString(R.string.presence_sdk_my_tickets, account == null ? "" : account.username));
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
        PresenceEventAnalytics.sendAnalyticEvent(getContext(),
                "com.dranotix.presencesdk.eventanalytic.action.MYTICKETSCREENSHOWED");
    }
}
