/*
 * Drives the login, sign-up and password-reset screens under Robolectric against a backend that
 * OrderingTestSupport supplies, along with app, signUp and waitFor. Each test registers an account
 * first and, where it matters, signs out, so that the screen starts from a known state. Local form
 * checks show their dialog right after the click, while server answers arrive later, which is why
 * some assertions read the dialog at once and others poll for it.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetro.android.data.User;
import com.valtetro.android.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, the login form's checks, and a password reset through its link. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends OrderingTestSupport {

    /**
     * Returns the text of the standard message view in the latest dialog, or null when there is no
     * dialog or no TextView in it.
     */
    private static String lastDialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        android.view.View message = d == null ? null : d.findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : null;
    }

    /**
     * Builds a fresh login screen each time, fills both fields and clicks login without waiting;
     * callers decide what to wait for.
     */
    private LoginActivity loginWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
                .setup().get();
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginWithTheRightPasswordSignsTheUserIn() throws Exception {
        initModule();
        signUp("lee@example.com");
        // Signing out after signUp makes the login start from a signed-out state, which the
        // assertFalse below confirms.
        AppetizeSession.getInstance(app).signoutCurrentUser();
        assertFalse(User.isUserLoggedIn(app));

        final LoginActivity login = loginWith("lee@example.com", "secret123");
        // The login finishes the activity only after the server replies, so the test polls for
        // that.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(User.isUserLoggedIn(app));
        assertEquals("lee@example.com", new User(app).getEmail());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
        initModule();
        signUp("lee@example.com");
        AppetizeSession.getInstance(app).signoutCurrentUser();

        LoginActivity empty = loginWith("", "secret123");
        // An empty email is refused at once, before any request, because no wait comes before this
        // assertion.
        assertEquals(app.getString(R.string.valid_email), lastDialogMessage());
        assertFalse(empty.isFinishing());

        final LoginActivity wrong = loginWith("lee@example.com", "not-it");
        // A wrong password is rejected only after the server replies, so this waits for its
        // message.
        waitFor(() -> "Invalid email or password".equals(lastDialogMessage()));
        assertFalse(wrong.isFinishing());
        assertFalse(User.isUserLoggedIn(app));
    }

    @Test
    public void signUpChecksItsFieldsAndATakenEmail() throws Exception {
        initModule();
        signUp("sam@example.com");
        AppetizeSession.getInstance(app).signoutCurrentUser();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, new Intent(app, SignupActivity.class))
                .setup().get();
        ((EditText) signup.findViewById(R.id.edit_name)).setText("Sam");
        ((EditText) signup.findViewById(R.id.edit_email)).setText("sam@example.com");
        ((EditText) signup.findViewById(R.id.edit_password)).setText("short");
        signup.findViewById(R.id.btn_signup).performClick();
        // The message is filled in with 8, the minimum length; "short" has 5 characters.
        assertEquals(String.format(app.getString(R.string.short_pswd), 8), lastDialogMessage());

        ((EditText) signup.findViewById(R.id.edit_password)).setText("long enough");
        signup.findViewById(R.id.btn_signup).performClick();
        // "long enough" passes the length check, so the request reaches the server, which refuses
        // the email that was registered above.
        waitFor(() -> "An account with this email exists already".equals(lastDialogMessage()));
        assertFalse(User.isUserLoggedIn(app));
    }

    @Test
    public void theResetLinkSetsANewPassword() throws Exception {
        initModule();
        signUp("kim@example.com");
        assertTrue(RestClient.getUserApi(app).forgotPassword("kim@example.com", "a", API_KEY).execute().body().isSuccess());
        String token = backend.resetTokenFor("kim@example.com");
        assertNotNull(token);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valtetro://setnewpassword?auth=" + token));
        // The link must resolve to the reset screen through the manifest, not only when the
        // activity is launched directly.
        assertEquals(ForgotPasswordActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ForgotPasswordActivity reset = Robolectric.buildActivity(ForgotPasswordActivity.class, link).setup().get();
        ((EditText) reset.findViewById(R.id.edit_new_password)).setText("brandnew99");
        ((EditText) reset.findViewById(R.id.edit_repeat_password)).setText("brandnew99");
        reset.findViewById(R.id.btn_save).performClick();
        // The backend clears the reset token once the new password is saved, which marks the end
        // of the reset.
        waitFor(() -> backend.resetTokenFor("kim@example.com") == null);

        // The earlier password that signUp set (secret123, as the first test uses) now gets 401,
        // and only the new password logs in.
        assertEquals(401, RestClient.getUserApi(app).login("kim@example.com", "secret123", null, "1", API_KEY).execute().code());
        assertTrue(RestClient.getUserApi(app).login("kim@example.com", "brandnew99", null, "1", API_KEY).execute().isSuccessful());
    }
}
