/*
 * A thin wrapper that builds the platform-specific SecureStorageDelegate for the given activity
 * once and forwards each call to it unchanged, including return values and checked exceptions.
 * When authenticateManager returns true, a screen has been started, so the hosting activity must
 * pass its onActivityResult on to this object to learn whether the user is now authenticated.
 */
package com.valtetro.android.security;

import android.app.Activity;
import android.content.Intent;

import com.valtetro.android.security.impl.SecureStorageDelegate;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The screens' entry to secure storage: it hands every call to the delegate for this platform.
 */
public class SecureStorageManager {
    /**
     * Chosen by platform version at construction and never replaced, so one manager keeps one
     * implementation for its whole life.
     */
    private final SecureStorageDelegate mDelegate;

    public SecureStorageManager(Activity activity) {
        mDelegate = SecureStorageDelegate.newInstance(activity);
    }

    public void generateKey() throws InvalidAlgorithmParameterException, NoSuchProviderException,
            NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException {
        mDelegate.generateKey();
    }

    /**
     * The title and description go to the delegate as given; a true result means the caller must
     * wait for onActivityResult before touching data.
     */
    public boolean authenticateManager(CharSequence title, CharSequence description) {
        return mDelegate.authenticateManager(title, description);
    }

    /**
     * The activity should forward every result here; the delegate decides whether the request code
     * is its own and answers whether the user is authenticated now.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    public byte[] encryptData(byte[] data) throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException, UnrecoverableEntryException, NoSuchPaddingException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        return mDelegate.encryptData(data);
    }

    public byte[] decryptData(byte[] data) throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException, UnrecoverableEntryException, NoSuchPaddingException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, InvalidAlgorithmParameterException {
        return mDelegate.decryptData(data);
    }
}
