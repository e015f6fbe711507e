/*
 * Encrypts and decrypts data with an AES key held in the Android keystore, used in GCM mode
 * without padding, which the keystore lets the app use only for five minutes after the user
 * confirms the device credential. generateKey creates that key once, or replaces an entry under
 * the alias that is not a usable secret key. encryptData and decryptData load the key by alias on
 * each call. The parent classes run the confirmation screen and read
 * getAuthenticationValidityMillis to decide when to ask again. Each encrypted blob is a one-byte
 * IV length, then the IV, then the ciphertext with its tag.
 */
package com.valtetro.android.security.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

@TargetApi(Build.VERSION_CODES.M)
class SecureStorageDelegateV23Impl extends SecureStorageDelegateV21Impl {
    /**
     * The name of the Android keystore we'll be storing our keys in
     */
    private final static String KEY_STORE = "AndroidKeyStore";

    /**
     * The cipher we're going to use
     */
    private final static String CIPHER_TRANSFORMATION =
            KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_GCM + "/"
                    + KeyProperties.ENCRYPTION_PADDING_NONE;

    /**
     * The GCM tag length
     */
    private static final int GCM_TAG_LEN = 128;

    /**
     * The alias to use when generating the key
     */
    private final static String ALIAS = "my_key";

    // After how long should the authentication expire
    private static final int VALIDITY_DURATION_SECONDS = 5 * 60;

    @Override
    public void generateKey() throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException,
    KeyStoreException, IOException, CertificateException {
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(KEY_STORE); 
        keyStore.load(null);
        if (!keyStore.containsAlias(ALIAS)) {

            // Generate an initialization vector for the key parameters
            byte[] initializationVector = new byte[12];
            SecureRandom random = new SecureRandom();

            random.nextBytes(initializationVector);
            KeyGenerator keyGenerator;
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    KEY_STORE);

            // Generate a key that requires user authentication, which stays
            // valid for a limited time afterwards
            KeyGenParameterSpec.Builder builder;
            builder = new KeyGenParameterSpec.Builder(
                    ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setAlgorithmParameterSpec(new GCMParameterSpec(GCM_TAG_LEN, initializationVector))
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(VALIDITY_DURATION_SECONDS);
            KeyGenParameterSpec spec = builder.build();
            keyGenerator.init(spec);
            keyGenerator.generateKey();
        }
        else
        {
             try {
                 // Try getting the key
                 if (!(keyStore.getKey(ALIAS, null) instanceof SecretKey)) {
                     keyStore.deleteEntry(ALIAS);
                     generateKey();
                 }
             } catch (UnrecoverableKeyException e) {
                 // An unrecoverable entry is handled the same way as a wrong key type: it is
                 // deleted and regenerated.
                 keyStore.deleteEntry(ALIAS);
                 generateKey();
             }
        }
    }

    SecureStorageDelegateV23Impl(Activity context) {
        super(context);
    }

    @Override
    long getAuthenticationValidityMillis() {
        // Returns 300 000 ms, so the elapsed-time check in the parent reuses a confirmation for
        // exactly as long as the keystore keeps the key usable.
        return VALIDITY_DURATION_SECONDS * 1000L;
    }

    @Override
    public byte[] encryptData(byte[] dataToEncode) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, UnrecoverableKeyException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {
        // Load the saved keys
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);

        SecretKey secretKey =  (SecretKey)keyStore.getKey(ALIAS, null);

        Cipher secureCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        // No IV is passed here, so the provider picks a fresh one, which getIV reads back after
        // encryption. Outside the validity window this init throws an InvalidKeyException, because
        // the key requires recent user authentication.
        secureCipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // Encrypt the data; the result is prefixed with the IV length and the IV
        byte[] encryptedData = secureCipher.doFinal(dataToEncode);
        byte[] iv = secureCipher.getIV();
        // Output size example: a 10-byte input with a 12-byte IV gives 1 + 12 + (10 + 16 tag
        // bytes) = 39 bytes.
        byte[] result = new byte[1 + iv.length + encryptedData.length];
        // The length is stored in a single byte and read back as a signed value, so the layout
        // only holds IVs up to 127 bytes.
        result[0] = (byte)iv.length;
        System.arraycopy(iv, 0, result, 1, iv.length);
        System.arraycopy(encryptedData, 0, result, 1+iv.length, encryptedData.length);
        return result;
    }

    @Override
    public byte[] decryptData(byte[] encryptedDataBinary) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, UnrecoverableKeyException, NoSuchPaddingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException
    {
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        // The first byte of the blob gives the IV length. The IV follows from index 1, so with a
        // 12-byte IV the ciphertext starts at index 13.
        int ivLength = encryptedDataBinary[0];
        byte[] initializationVector = new byte[ivLength];
        System.arraycopy(encryptedDataBinary, 1, initializationVector, 0, ivLength);
        // Load the saved key

        SecretKey secretKey =  (SecretKey)keyStore.getKey(ALIAS, null);

        Cipher secureCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        // GCM_TAG_LEN must match the 128-bit tag length that encryption produced, or tag
        // verification fails.
        secureCipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LEN, initializationVector));

        // Decrypt the data following the IV
        byte[] decodedData = secureCipher.doFinal(encryptedDataBinary, 1+ivLength, encryptedDataBinary.length-1-ivLength);
        return decodedData;
    }
}
