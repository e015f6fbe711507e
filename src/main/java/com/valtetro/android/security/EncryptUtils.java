package com.valtetro.android.security;

import android.content.Context;
import android.util.Base64;

import com.valtetro.android.AppetizeSession;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values that a checkout sends hidden (campus card numbers, the submit date) for the
 * ordering backend: AES-CBC under a key drawn from the account's API key, a fresh IV in front,
 * Base64 without line breaks.
 */
public class EncryptUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SecretKeySpec key;

    private EncryptUtils(String apiKey) {
        try {
            // SHA-256 gives 32 bytes; the first 16 form an AES-128 key, the same for every
            // instance built from this API key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((apiKey == null ? "" : apiKey).getBytes(UTF8));
            key = new SecretKeySpec(hash, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static EncryptUtils newInstance(Context context) {
        return new EncryptUtils(AppetizeSession.getInstance(context).getAppetizeSettings().getAPIToken());
    }

    public String encryptString(String value) {
        try {
            // A fresh random IV on each call makes equal values encrypt differently. It is placed
            // in front of the ciphertext so the two travel together.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // A null value throws NullPointerException here.
            byte[] data = cipher.doFinal(value.getBytes(UTF8));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            // Example: a 5-byte value pads to 16 bytes; with the IV that makes 32 bytes, or 44
            // Base64 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
