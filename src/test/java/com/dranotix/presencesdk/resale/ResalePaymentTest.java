/*
 * Robolectric tests of how the resale payment view labels payout and refund accounts for host and
 * Archtics sellers. Each test stores posting policies parsed from inline JSON in
 * TmxResalePriceModel before calling showPayout. showPayout opens a TmxResaleDialogView and
 * returns the payment fragment the dialog placed in its container.
 */
package com.dranotix.presencesdk.resale;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dranotix.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResalePaymentTest {

    /**
     * hostTicket goes into the is_host_event argument, which the tests use to get the host layout
     * (true) or the Archtics layout (false).
     */
    private TmxResalePaymentView showPayout(boolean hostTicket) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TmxResaleDialogView dialog = new TmxResaleDialogView();
        Bundle args = new Bundle();
        args.putBoolean("is_host_event", hostTicket);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "resale");
        Wait.until(() -> dialog.getView() != null);
        // The payment view is a child fragment of the dialog, so it is looked up in the dialog's
        // child fragment manager, not in the activity's.
        return (TmxResalePaymentView) dialog.getChildFragmentManager().findFragmentById(TmxResaleDialogView.PAYMENT_CONTAINER_ID);
    }

    @Test
    public void aHostSellerSeesPayoutAndRefundAccounts() throws Exception {
        // Host policies go in the first argument, and the Archtics slot is null.
        TmxResalePriceModel.setPostingPolicies(TmxResalePostingPolicyHostResponseBody.fromJson(
                "{\"posting_policies\":[{\"deposit_debit_card_account\":{\"last_four\":\"4242\",\"description\":\"Visa Debit\"},"
                        + "\"refund_account\":{\"last_four\":\"0005\",\"type\":\"American Express\"}}]}"), null);
        TmxResalePaymentView payout = showPayout(true);
        // The card description and type are shortened to upper-case names ahead of the last four
        // digits: Visa Debit gives VISA and American Express gives AMEX.
        assertEquals("Payout to VISA***4242", payout.mDepositAccountButton.getText().toString());
        assertEquals("Refunds from AMEX***0005", payout.mRefundAccountButton.getText().toString());

        // a bank account without digits and no refund card: both must be added first
        TmxResalePriceModel.setPostingPolicies(TmxResalePostingPolicyHostResponseBody.fromJson(
                "{\"posting_policies\":[{\"deposit_bank_account\":{\"last_four\":\"\"}}]}"), null);
        // A new dialog is shown so that its view is built from the replaced policies. An empty
        // last_four counts as no payout account.
        payout = showPayout(true);
        assertEquals("Add payout account", payout.mDepositAccountButton.getText().toString());
        assertEquals("Add refund card", payout.mRefundAccountButton.getText().toString());
    }

    @Test
    public void anArchticsSellerSeesOnlyTheAllowedPayoutMethods() throws Exception {
        TmxResalePriceModel.setPostingPolicies(null, TmxResalePostingPolicyArchticsResponseBody.fromJson(
                "{\"posting_policies\":[{\"allowed_payment_methods\":[\"BANK_ACCOUNT\",\"check\",\"wire\"],"
                        + "\"deposit_account\":{\"last_digits\":\"5678\"}}]}"));
        TmxResalePaymentView payout = showPayout(false);
        // For an Archtics seller both host account buttons are hidden. The allowed methods decide
        // the other rows: the lower-case check still shows the personal-check row, and seller
        // credit, which is not listed, stays hidden.
        assertEquals(View.GONE, payout.mDepositAccountButton.getVisibility());
        assertEquals(View.GONE, payout.mRefundAccountButton.getVisibility());
        assertEquals("Bank account ***5678", payout.mBankAccount.getText().toString());
        assertEquals(View.VISIBLE, payout.mPersonalCheck.getVisibility());
        assertEquals(View.GONE, payout.mSellerCredit.getVisibility());
    }
}
