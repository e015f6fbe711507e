/*
 * Tests PaymentProfileActivity's card entry: enter builds the screen with the intent_get_card
 * extra set to false, types a number with expiry 12/30 and taps save, and the backend then checks
 * the card. A valid number ends up in the stored User masked to its last four digits, while one
 * that fails its check digit brings up an Invalid card number dialog and leaves no card stored.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetro.android.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The payment profile stores the user's card with the backend, which checks it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentProfileTest extends OrderingTestSupport {

    private PaymentProfileActivity enter(String number) {
        PaymentProfileActivity profile = Robolectric.buildActivity(PaymentProfileActivity.class,
                new Intent(app, PaymentProfileActivity.class).putExtra("com.appetizeapp.android.intent_get_card", false))
                .setup().get();
        ((EditText) profile.findViewById(R.id.edit_card_number)).setText(number);
        ((EditText) profile.findViewById(R.id.edit_exp_month)).setText("12");
        ((EditText) profile.findViewById(R.id.edit_exp_year)).setText("30");
        // Returns right after the tap, and callers wait on the User or the dialog for the
        // backend's answer.
        profile.findViewById(R.id.btn_save).performClick();
        return profile;
    }

    @Test
    public void aValidCardIsSavedToTheProfile() throws Exception {
        initModule();
        signUp("max@example.com");
        enter("4111 1111 1111 1111");
        // Only the last four digits are kept, after the XXXX prefix.
        waitFor(() -> "XXXX1111".equals(new User(app).getCreditCard()));
        assertEquals("12/30", new User(app).getExpiration_date());
    }

    @Test
    public void aCardNumberThatFailsItsCheckDigitIsRefused() throws Exception {
        initModule();
        signUp("max@example.com");
        // This number differs from the valid one only in its last digit.
        enter("4111 1111 1111 1112");
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            android.view.View m = d == null ? null : d.findViewById(android.R.id.message);
            return m instanceof TextView && "Invalid card number".equals(((TextView) m).getText().toString());
        });
        // Checked after the dialog has appeared, once the refusal has come in.
        assertNull(new User(app).getCreditCard());
    }
}
