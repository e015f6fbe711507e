// Stand-in for the ordering module's Braintree client: set-up with a client token, then a card is tokenized
// into a nonce. The gateway (CardGateway) declines unless a test approves: set-up then fails.
package com.braintreepayments.api;

import android.content.Context;
import android.text.TextUtils;

import com.braintreepayments.api.models.APCCardBuilder;

import java.util.ArrayList;
import java.util.List;

public class APCBraintree {

    public interface BraintreeSetupFinishedListener {
        void onBraintreeSetupFinished(boolean setupSuccessful, APCBraintree apcBraintree, String errorMessage,
                Exception exception);
    }

    public interface PaymentMethodNonceListener {
        void onPaymentMethodNonce(String paymentMethodNonce);
    }

    private final List<PaymentMethodNonceListener> listeners = new ArrayList<>();

    private APCBraintree() {
    }

    public static void setup(Context context, String clientToken, BraintreeSetupFinishedListener listener) {
        if (TextUtils.isEmpty(clientToken)) {
            listener.onBraintreeSetupFinished(false, null, "No client token", null);
        } else if (!CardGateway.isApproving()) {
            listener.onBraintreeSetupFinished(false, null, "Card declined", null);
        } else {
            listener.onBraintreeSetupFinished(true, new APCBraintree(), null, null);
        }
    }

    public void addListener(PaymentMethodNonceListener l) {
        listeners.add(l);
    }

    public void tokenize(APCCardBuilder card) {
        String number = card.getCardNumber() == null ? "" : card.getCardNumber();
        String nonce = "nonce-" + (number.length() > 4 ? number.substring(number.length() - 4) : number)
                + "-" + card.getExpirationDate();
        for (PaymentMethodNonceListener l : new ArrayList<>(listeners)) {
            l.onPaymentMethodNonce(nonce);
        }
    }
}
