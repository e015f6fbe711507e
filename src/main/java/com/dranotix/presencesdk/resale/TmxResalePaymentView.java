/*
 * Shows the resale payout choices as five views that start hidden, and leaves the choice of which
 * to show to TmxResalePaymentPresenter. Once the views exist, onViewCreated hands the fragment to
 * the presenter. The presenter then calls the enable methods to show a button with an account's
 * last digits, show an add prompt, or hide it. Each resume sends an analytics broadcast that
 * carries the event id argument.
 */
package com.dranotix.presencesdk.resale;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.eventanalytic.PresenceEventAnalytics;

/**
 * The resale payout step: where the seller's money goes and where refunds are taken from.
 */
public class TmxResalePaymentView extends Fragment {
    /**
     * Created with the fragment rather than the view, so each new view is handed to this same
     * presenter in onViewCreated.
     */
    private final TmxResalePaymentPresenter mPresenter = new TmxResalePaymentPresenter();
    Button mDepositAccountButton;
    Button mRefundAccountButton;
    TextView mBankAccount;
    TextView mPersonalCheck;
    TextView mSellerCredit;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mDepositAccountButton = new Button(getContext());
        mRefundAccountButton = new Button(getContext());
        mBankAccount = new TextView(getContext());
        mPersonalCheck = new TextView(getContext());
        mSellerCredit = new TextView(getContext());
        mPersonalCheck.setText(R.string.presence_sdk_resale_personal_check);
        mSellerCredit.setText(R.string.presence_sdk_resale_seller_credit);
        // All five views start hidden, in this fixed top-to-bottom order, and only presenter calls
        // make them visible.
        for (View view : new View[]{mDepositAccountButton, mRefundAccountButton, mBankAccount, mPersonalCheck, mSellerCredit}) {
            view.setVisibility(View.GONE);
            root.addView(view);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view field is set before the presenter calls back.
        mPresenter.onTakeView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent shown = new Intent("com.dranotix.presencesdk.eventanalytic.action.ADDPAYMENTINFOSCREENSHOWED");
        PresenceEventAnalytics.sendAnalyticEvent(getContext(),
                shown.putExtra("event_id", getArguments() == null ? null : getArguments().getString("event_id")));
    }

    /**
     * One button serves both states: here it shows the account's last digits, and
     * enableAddDepositAccountButton turns it into an add prompt. The refund button works the same
     * way.
     */
    void enableShowDepositAccountButton(String lastDigits, TmxSetupPaymentAccountView.PaymentType type) {
        show(mDepositAccountButton, getString(R.string.presence_sdk_resale_deposit_account, lastDigits));
    }

    void enableAddDepositAccountButton() {
        show(mDepositAccountButton, getString(R.string.presence_sdk_resale_add_deposit_account));
    }

    /**
     * Hiding only changes visibility, so the last label stays until the button is shown again.
     */
    void enableHideDepositAccountButton() {
        mDepositAccountButton.setVisibility(View.GONE);
    }

    void enableShowRefundAccountButton(String lastDigits, TmxSetupPaymentAccountView.PaymentType type) {
        show(mRefundAccountButton, getString(R.string.presence_sdk_resale_refund_account, lastDigits));
    }

    void enableAddRefundAccountButton() {
        show(mRefundAccountButton, getString(R.string.presence_sdk_resale_add_refund_account));
    }

    void enableHideRefundAccountButton() {
        mRefundAccountButton.setVisibility(View.GONE);
    }

    void enableShowBankAccount(String lastDigits) {
        // A null lastDigits prints as empty text, not as the word null.
        show(mBankAccount, getString(R.string.presence_sdk_resale_bank_account, lastDigits == null ? "" : lastDigits));
    }

    /**
     * This line and the seller credit line keep the fixed text set in onCreateView, so showing
     * them needs no string.
     */
    void enableShowPersonalCheck() {
        mPersonalCheck.setVisibility(View.VISIBLE);
    }

    void enableShowSellerCredit() {
        mSellerCredit.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the text before showing the view, so it never appears with an old label.
     */
    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }
}
