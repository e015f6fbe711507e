package com.valtetro.android.security.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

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
 * Keeps data encrypted under a key of the Android keystore; the implementation follows the
 * platform version. Authentication may start a screen, whose result comes back through
 * onActivityResult.
 */
public abstract class SecureStorageDelegate {
    /**
     * An Activity rather than a plain context, because authentication may start a screen for its
     * result.
     */
    protected final Activity mContext;

    protected SecureStorageDelegate(Activity context) {
        mContext = context;
    }

    public static SecureStorageDelegate newInstance(Activity context) {
        // Checked from the newest version down, so each device gets the highest implementation its
        // version allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new SecureStorageDelegateV23Impl(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new SecureStorageDelegateV21Impl(context);
        }
        // Every version below LOLLIPOP falls through to this implementation.
        return new SecureStorageDelegateV18Impl(context);
    }

    public abstract void generateKey() throws InvalidAlgorithmParameterException, NoSuchProviderException,
            NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException;

    /** @return true when a screen was started and the caller must wait for its result */
    public abstract boolean authenticateManager(CharSequence title, CharSequence description);

    /** @return true when the user is now authenticated */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract byte[] encryptData(byte[] dataToEncode) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, UnrecoverableEntryException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

    public abstract byte[] decryptData(byte[] encryptedDataBinary) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, UnrecoverableEntryException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException;
}
