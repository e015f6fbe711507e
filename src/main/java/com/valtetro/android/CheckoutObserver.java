/*
 * Callback interface notified with a CheckoutEventDescriptor when checkout occurs.
 */
package com.valtetro.android;

import com.valtetro.android.data.CheckoutEventDescriptor;

public interface CheckoutObserver {

    public void appetizeCheckoutDidOccur(CheckoutEventDescriptor payload);
}
