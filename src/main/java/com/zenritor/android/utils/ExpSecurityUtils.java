/*
 * Builds the two values a client sends to prove a signed-in user to the back end: a random client
 * nonce, and an HMAC-SHA256 token over the user's details and that nonce. generateSsoToken takes
 * the client nonce as an argument, so a caller creates one first and passes it in.
 */
package com.zenritor.android.utils;

import android.util.Base64;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Nonces and the HMAC-SHA256 SSO token that the Experience back end checks.
 */
public final class ExpSecurityUtils {

    private ExpSecurityUtils() {
    }

    public static String generateClientNonce() {
        // 16 random bytes become 22 characters, because padding is dropped and URL-safe letters
        // replace '+' and '/'.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    /**
     * Signs email, account id, server nonce and client nonce with the SSO signing key.
     */
    public static String generateSsoToken(UserInfo userInfo, String cnonce) {
        // The fields are joined with ':' in this fixed order, so any change of order or separator
        // changes the signature.
        String payload = userInfo.getEmail() + ":" + userInfo.getUserAccountId() + ":" + userInfo.getNonce() + ":" + cnonce;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ExperienceSDK.getSsoSigningKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapped as an unchecked exception so that callers need not declare a checked one.
            throw new IllegalStateException(e);
        }
    }
}
