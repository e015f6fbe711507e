package com.valtetro.android.security.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

/**
 * Adds device-credential confirmation on top of the V18 lock-screen check and uses a 3072-bit RSA
 * key with exponent F4.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class SecureStorageDelegateV21Impl extends SecureStorageDelegateV18Impl {
    /**
     * The name of the Android keystore we'll be storing our keys in
     */
    private final static String KEY_STORE = "AndroidKeyStore";

    private final static String KEY_ALGORITHM_RSA = "RSA";

    private final static String SUBJECT = "CN=%s, O=Appetize";
    private final static int KEY_SIZE = 3072;
    private final static int RSA_KEY_PAIR_SERIAL = 1299709;

    /**
     * The alias to use when generating the RSA key
     */
    private final static String ALIAS = "my_key";

    private final static int AUTHENTICATE_REQUEST_CODE = 52954;

    /**
     * Whether the user has been authenticated by the secure storage system or not
     */
    private volatile boolean mAuthenticated = false;

    /**
     * When the user last confirmed the device credential, in SystemClock.elapsedRealtime()
     */
    private volatile long mAuthenticatedAt;

    @Override
    public void generateKey() throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException,
    KeyStoreException, IOException, CertificateException {
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(KEY_STORE); 
        keyStore.load(null);
        if (!keyStore.containsAlias(ALIAS)) {
            // Generate a new RSA key
            KeyPairGenerator keyPairGenerator;
            keyPairGenerator = KeyPairGenerator.getInstance(
                    KEY_ALGORITHM_RSA, KEY_STORE);

            Calendar calendar;

            // The key is valid from now on for ten years
            calendar = Calendar.getInstance();

            KeyPairGeneratorSpec.Builder generatorSpecBuilder;
            
            generatorSpecBuilder = new KeyPairGeneratorSpec.Builder(mContext)
            .setAlias(ALIAS)
            .setKeySize(KEY_SIZE)
            .setSubject(new X500Principal(String.format(SUBJECT, mContext.getPackageName())))
            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(KEY_SIZE, RSAKeyGenParameterSpec.F4))
            .setSerialNumber(BigInteger.valueOf(RSA_KEY_PAIR_SERIAL))
            .setEncryptionRequired()
            .setStartDate(calendar.getTime());
            calendar.add(Calendar.YEAR, 10);
            generatorSpecBuilder.setEndDate(calendar.getTime());
            KeyPairGeneratorSpec generatorSpec = generatorSpecBuilder.build();
            keyPairGenerator.initialize(generatorSpec);
            keyPairGenerator.generateKeyPair();
        }
    }

    SecureStorageDelegateV21Impl(Activity context) {
        super(context);
    }

    @Override
    public boolean authenticateManager(CharSequence title, CharSequence description) {
        // Once confirmation has succeeded, the user is not asked again while it lasts: for the
        // life of this object here, for the key's validity window in V23.
        if (mAuthenticated && SystemClock.elapsedRealtime() - mAuthenticatedAt < getAuthenticationValidityMillis())
            return false;

        // Try checking if the user has specified at least a lock screen
        if (super.authenticateManager(title, description))
            return true;
        else {
            // Show the confirmation screen
            KeyguardManager keyguardManager;
            keyguardManager = (KeyguardManager) mContext.getSystemService(Activity.KEYGUARD_SERVICE);

            // This call is reached only when the keyguard is secure, since otherwise the
            // superclass has already returned true.
            Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(title, description);
            mContext.startActivityForResult(authIntent, AUTHENTICATE_REQUEST_CODE);
            return true;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTHENTICATE_REQUEST_CODE) {
            // Only RESULT_OK counts as authenticated; cancelling clears the flag.
            mAuthenticated = resultCode == Activity.RESULT_OK;
            mAuthenticatedAt = SystemClock.elapsedRealtime();
        }
        else if (requestCode == 7834)
            return super.onActivityResult(requestCode, resultCode, data);
        return mAuthenticated;
    }

    /**
     * How long a confirmation lasts; this key needs none of its own, so it lasts for good.
     */
    long getAuthenticationValidityMillis() {
        return Long.MAX_VALUE;
    }
}
