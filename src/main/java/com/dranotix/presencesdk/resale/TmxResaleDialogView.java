package com.dranotix.presencesdk.resale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The resale dialog; hosts the payout step with the ticket's arguments.
 */
public class TmxResaleDialogView extends DialogFragment {
    static final int PAYMENT_CONTAINER_ID = 0x7e0e0001;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setId(PAYMENT_CONTAINER_ID);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(PAYMENT_CONTAINER_ID) == null) {
            TmxResalePaymentView payment = new TmxResalePaymentView();
            payment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(PAYMENT_CONTAINER_ID, payment).commitNow();
        }
    }
}
