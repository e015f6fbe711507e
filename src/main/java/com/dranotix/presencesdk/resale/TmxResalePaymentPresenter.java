/*
 * Drives the resale payment view from posting-policy data held statically by TmxResalePriceModel.
 * onTakeView attaches the view, takes the shared price model when the parent is the resale dialog,
 * reads the is_host_event flag and then calls refreshView. refreshView first builds masked account
 * strings from the first posting policy, then shows deposit and refund buttons for host tickets,
 * or hides both and lists the allowed payout methods for Archtics tickets. The masked-string
 * fields are the state passed between the preparation and refresh steps, so preparation has to run
 * before the view is updated.
 */
package com.dranotix.presencesdk.resale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dranotix.presencesdk.util.Log;

import java.util.List;

/**
 * Resale payment view presenter implementation.
 */
class TmxResalePaymentPresenter {
    private static final String TAG = TmxResalePaymentPresenter.class.getSimpleName();

    @Nullable
    private TmxResalePriceModel mModel;

    /**
     * Masked display strings: card type, three stars and the last digits, e.g. type "X" with
     * "1234" gives "X***1234"; a bank account has no type, giving "***1234".
     */
    String mDepositAccountLastDigits;
    String mRefundAccountLastDigits;
    /**
     * Stays UNKNOWN until a deposit account with last digits is found.
     */
    TmxSetupPaymentAccountView.PaymentType mDepositAccountType = TmxSetupPaymentAccountView.PaymentType.UNKNOWN;

    private TmxResalePaymentView mView;
    private boolean mIsHostTicket;

    void onTakeView(TmxResalePaymentView view) {
        mView = view;

        // A null view leaves all state untouched and nothing is refreshed.
        if (null != mView) {
            // Shared model
            if (null != mView.getParentFragment() && mView.getParentFragment() instanceof TmxResaleDialogView) {
                mModel = TmxResaleDialogPresenter.getResalePriceModel();
            }

            final Bundle bundle = mView.getArguments();
            if (null != bundle) {
                // A missing key reads as false, so the Archtics path is taken.
                mIsHostTicket = bundle.getBoolean("is_host_event");
            }

            refreshView();
        }
    }

    private void refreshView() {
        // Must run first, because both branches below read the strings it fills in.
        preparePaymentInfoForResaleFlowViews();

        if (mIsHostTicket) {
            refreshDepositAccount();
            refreshRefundAccount();
        } else {
            refreshArchticsSpecificPaymentOptions();
        }
    }

    /*
     * Prepare the payment account information required for resale flow views
     */
    private void preparePaymentInfoForResaleFlowViews() {
        TmxResalePostingPolicyHostResponseBody.HostPostingPolicy hostPostingPolicy;
        TmxResalePostingPolicyArchticsResponseBody.ArchticsPostingPolicy archticsPostingPolicy;

        if (mIsHostTicket) {
            // Only the first policy in the list is used; a null or empty list counts as no policy.
            List<TmxResalePostingPolicyHostResponseBody.HostPostingPolicy> postingPolicies = TmxResalePriceModel.getHostPostingPolicy();
            if (null == postingPolicies || postingPolicies.isEmpty()) {
                hostPostingPolicy = null;
            } else {
                hostPostingPolicy = postingPolicies.get(0);
            }

            if (null != hostPostingPolicy) {
                String accountLastDigits = "";
                String accountType = "";

                // Host user will deposit a ticket using a debitCardAccount or bankAccount.
                // debitCardAccount
                if ((hostPostingPolicy.mDepositDebitCardAccount != null) && !TextUtils.isEmpty(hostPostingPolicy.mDepositDebitCardAccount.mLastFour)) {
                    accountLastDigits = hostPostingPolicy.mDepositDebitCardAccount.mLastFour;
                    accountType = TmxResaleUtil.shortenCardTypeName(hostPostingPolicy.mDepositDebitCardAccount.mDescription);

                    mDepositAccountType = TmxSetupPaymentAccountView.PaymentType.DEBITCARD;
                } else if ((null != hostPostingPolicy.mDepositBankAccount) && !TextUtils.isEmpty(hostPostingPolicy.mDepositBankAccount.mLastFour)) {
                    //bank account
                    accountLastDigits = hostPostingPolicy.mDepositBankAccount.mLastFour;

                    mDepositAccountType = TmxSetupPaymentAccountView.PaymentType.ACH;
                } else {
                    Log.w(TAG, "no payment info available for host");
                }

                // The deposit string is set only when digits were found and the type was set by
                // one of the branches above.
                if (!TextUtils.isEmpty(accountLastDigits) && mDepositAccountType != TmxSetupPaymentAccountView.PaymentType.UNKNOWN) {
                    // The card-type name may come back null, which would otherwise print as "null"
                    // in the masked string.
                    if (null == accountType) {
                        accountType = "";
                    }
                    mDepositAccountLastDigits = String.format("%s***%s", accountType, accountLastDigits);
                }

                // Refund account
                if (null != hostPostingPolicy.mRefundAccount) {
                    String refundAccountLastDigits = "";
                    String refundAccountType = "";

                    if (!TextUtils.isEmpty(hostPostingPolicy.mRefundAccount.mLastFour)) {
                        refundAccountLastDigits = hostPostingPolicy.mRefundAccount.mLastFour;
                        refundAccountType = TmxResaleUtil.shortenCardTypeName(hostPostingPolicy.mRefundAccount.mType);
                    }

                    // Both the type and the last four are required, so a refund account without a
                    // type name gets no string and the view later offers to add one.
                    if (!TextUtils.isEmpty(refundAccountType) && !TextUtils.isEmpty(refundAccountLastDigits)) {
                        mRefundAccountLastDigits = String.format("%s***%s", refundAccountType, refundAccountLastDigits);
                    }
                }
            } else {
                Log.w(TAG, "no posting policy available for host");
            }
        } else {
            // Archtics
            List<TmxResalePostingPolicyArchticsResponseBody.ArchticsPostingPolicy> postingPolicies = TmxResalePriceModel.getArchticsPostingPolicy();

            if (null == postingPolicies || postingPolicies.isEmpty()) {
                archticsPostingPolicy = null;
            } else {
                archticsPostingPolicy = postingPolicies.get(0);
            }

            if (null != archticsPostingPolicy) {
                // A deposit account means the archtics user gets paid via bank account
                if ((null != archticsPostingPolicy.mDepositAccount)) {
                    // Archtics deposit accounts carry no type name, so "1234" becomes "***1234"
                    // and the type is set to ACH.
                    String lastDigits = archticsPostingPolicy.mDepositAccount.mLastDigits;
                    if (!TextUtils.isEmpty(lastDigits)) {
                        mDepositAccountLastDigits = String.format("***%s", lastDigits);
                        mDepositAccountType = TmxSetupPaymentAccountView.PaymentType.ACH; // bank account
                    }
                }
            }
        }
    }

    private void refreshArchticsSpecificPaymentOptions() {
        // Both buttons are hidden first, so an Archtics ticket with no policy shows no payout
        // option at all.
        mView.enableHideRefundAccountButton();
        mView.enableHideDepositAccountButton();

        List<TmxResalePostingPolicyArchticsResponseBody.ArchticsPostingPolicy> postingPolicies = TmxResalePriceModel.getArchticsPostingPolicy();
        if (null == postingPolicies || postingPolicies.isEmpty()) {
            return;
        }

        // Each listed method is matched without regard to case; unrecognized entries are ignored
        // and duplicates repeat the same view call.
        List<String> paymentMethods = postingPolicies.get(0).mAllowedPaymentMethods;
        if (null == paymentMethods || paymentMethods.isEmpty()) {
            Log.e(TAG, "Archtics resale: Allowed PAYOUT METHODS are empty");
        } else {
            for (String paymentMethod : paymentMethods) {
                if ("bank_account".equalsIgnoreCase(paymentMethod)) {
                    // Bank Account
                    mView.enableShowBankAccount(mDepositAccountLastDigits);
                } else if ("check".equalsIgnoreCase(paymentMethod)) {
                    // Check
                    mView.enableShowPersonalCheck();
                } else if ("account_credit".equalsIgnoreCase(paymentMethod)) {
                    // Seller Credit
                    mView.enableShowSellerCredit();
                }
            }
        }
    }

    void refreshDepositAccount() {
        if (mIsHostTicket) {
            // An empty or null string offers an add button instead of showing an account.
            if (!TextUtils.isEmpty(mDepositAccountLastDigits)) {
                mView.enableShowDepositAccountButton(mDepositAccountLastDigits, mDepositAccountType);
            } else {
                mView.enableAddDepositAccountButton();
            }
        } else {
            // For Archtics tickets the bank account is shown with whatever masked string is
            // stored, which may be null.
            mView.enableShowBankAccount(mDepositAccountLastDigits);
        }
    }

    void refreshRefundAccount() {
        if (mIsHostTicket) {
            if (!TextUtils.isEmpty(mRefundAccountLastDigits)) {
                // A stored refund account is always shown with the CREDITCARD type, whatever its
                // actual type.
                mView.enableShowRefundAccountButton(mRefundAccountLastDigits, TmxSetupPaymentAccountView.PaymentType.CREDITCARD);
            } else {
                mView.enableAddRefundAccountButton();
            }
        } else {
            // Archtics user can not have refund account
            mView.enableHideRefundAccountButton();
        }
    }
}
