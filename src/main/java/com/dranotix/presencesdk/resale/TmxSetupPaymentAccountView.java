package com.dranotix.presencesdk.resale;

/**
 * The kinds of payout and refund account a seller can set up.
 */
class TmxSetupPaymentAccountView {
    enum PaymentType { UNKNOWN, DEBITCARD, ACH, CREDITCARD }

    /**
     * Never instantiated; the class only hosts the PaymentType enum.
     */
    private TmxSetupPaymentAccountView() {
    }
}
