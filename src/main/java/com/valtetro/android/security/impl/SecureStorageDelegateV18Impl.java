package com.valtetro.android.security.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Stores data under a hybrid scheme: a fresh AES key per call encrypts the data, and an RSA key
 * pair held in the Android keystore under ALIAS wraps that AES key.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class SecureStorageDelegateV18Impl extends SecureStorageDelegate {
    /**
     * The name of the Android keystore we'll be storing our keys in
     */
    private final static String KEY_STORE = "AndroidKeyStore";

    private final static String KEY_ALGORITHM_RSA = "RSA";

    /**
     * The cipher transformation we're going to use for the key
     */
    private final static String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * The cipher algorithm we're going to use for the data
     */
    private final static String DATA_CIPHER_TRANSFORMATION = "AES";

    /**
     * The algorithm's name to use to generate a symmetric key
     */
    private final static String SYMMETRIC_KEY_ALGORITHM = "AES";

    /**
     * The subject pattern of the RSA key we're going to generate
     */
    private final static String SUBJECT_PATTERN = "CN=%s, O=Appetize";

    /**
     * The serial number of the RSA key pair we're going to generate
     */
    private final static int RSA_KEY_PAIR_SERIAL = 1299709;

    /**
     * The alias to use when generating the RSA key
     */
    private final static String ALIAS = "my_key";

    /**
     * Whether the user has been authenticated by the secure storage system or not
     */
    private volatile boolean mAuthenticated = false;

    @Override
    public void generateKey() throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException,
    KeyStoreException, IOException, CertificateException {
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(KEY_STORE); 
        keyStore.load(null);
        // Generation happens only when the alias is missing, so an existing pair is kept and
        // anything wrapped with it stays readable.
        if (!keyStore.containsAlias(ALIAS)) {
            // Generate a new RSA key
            KeyPairGenerator keyPairGenerator;
            keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, KEY_STORE);

            Calendar calendar;

            // The key is valid from now on for ten years
            calendar = Calendar.getInstance();

            KeyPairGeneratorSpec.Builder generatorSpecBuilder;
            generatorSpecBuilder = new KeyPairGeneratorSpec.Builder(mContext)
            .setAlias(ALIAS)
            .setSubject(new X500Principal(String.format(SUBJECT_PATTERN, mContext.getPackageName())))
            .setSerialNumber(BigInteger.valueOf(RSA_KEY_PAIR_SERIAL))
            .setEncryptionRequired()
            .setStartDate(calendar.getTime());
            // Moves the same Calendar forward by ten years after the start date was taken, so the
            // start date must be set before this call.
            calendar.add(Calendar.YEAR, 10);
            generatorSpecBuilder.setEndDate(calendar.getTime());
            KeyPairGeneratorSpec generatorSpec = generatorSpecBuilder.build();
            keyPairGenerator.initialize(generatorSpec);
            keyPairGenerator.generateKeyPair();
        }
    }

    SecureStorageDelegateV18Impl(Activity context) {
        super(context);
    }

    @Override
    public boolean authenticateManager(CharSequence authenticationTitle, CharSequence authenticationMessage) {
        // Try checking if the user has specified at least a lock screen
        KeyguardManager keyguardManager;
        keyguardManager = (KeyguardManager) mContext.getSystemService(Activity.KEYGUARD_SERVICE);

        // The user hasn't chosen a locked lockscreen, we need to enforce it on them
        mAuthenticated = keyguardManager.isKeyguardSecure();
        if (!mAuthenticated) {
            Intent requestLockscreenIntent = new Intent(mContext, RequestSecureLockscreenActivity.class);
            requestLockscreenIntent.putExtra("com.valtetro.android.security.extras.TITLE", authenticationTitle);
            // The request code 7834 must match the check in onActivityResult here and in the V21
            // subclass.
            mContext.startActivityForResult(requestLockscreenIntent, 7834);
        }

        // Returns true when the lock-screen activity was launched, meaning the caller must wait
        // for onActivityResult.
        return !mAuthenticated;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; the flag is re-read from whether the keyguard is now secure.
        if (requestCode == 7834) {
            KeyguardManager keyguardManager;
            keyguardManager = (KeyguardManager) mContext.getSystemService(Activity.KEYGUARD_SERVICE);
            mAuthenticated = keyguardManager.isKeyguardSecure();
        }

        return mAuthenticated;
    }

    /**
     * Writes the value big-endian, most significant byte first, which matches byteArrayToInt; for
     * example, 256 becomes 00 00 01 00.
     */
    private static byte[] intToByteArray(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
         bytes[3] = (byte) value;
        return bytes;
    }

    private static int byteArrayToInt(byte[] bytes) {
        // Only byte 0 keeps its sign; bytes 1 to 3 are masked with 0xFF so their sign bits do not
        // spread into the higher bits.
        return (bytes[0] << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    @Override
    public byte[] decryptData(byte[] encryptedDataBinary) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, UnrecoverableEntryException, NoSuchPaddingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException
    {
        // The first four bytes hold the big-endian length of the wrapped key, so the key runs from
        // offset 4 to length + 4; for example, a stored length of 256 gives bytes 4..259, and the
        // data starts at 260.
        int keyEnd = byteArrayToInt(encryptedDataBinary) + 4;
        byte[] secretKeyEnc = Arrays.copyOfRange(encryptedDataBinary, 4, keyEnd);
        // Load the saved keys back & decrypt the key bytes
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);

        // Get the own private key
        KeyStore.PrivateKeyEntry privateKeyEntry;
        // The entry must already exist, so generateKey has to run before this; with no entry under
        // ALIAS, getEntry yields null and the next line throws.
        privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(ALIAS, null);
        PrivateKey privateKey = privateKeyEntry.getPrivateKey();

        Cipher secureCipher;
        secureCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        secureCipher.init(Cipher.DECRYPT_MODE, privateKey);

        // Use the own private key to decrypt the key data
        byte[] keyData = secureCipher.doFinal(secretKeyEnc);

        // Decrypt the data using the retrieved symmetrical key
        SecretKeySpec aesKey = new SecretKeySpec(keyData, SYMMETRIC_KEY_ALGORITHM);
        // Plain "AES" leaves mode and padding to the provider, so encrypt and decrypt must resolve
        // to the same default, and no IV is stored in the blob.
        Cipher aesCipher = Cipher.getInstance(DATA_CIPHER_TRANSFORMATION);
        aesCipher.init(Cipher.DECRYPT_MODE, aesKey);

        // If we reached this point, that means we could decrypt the key
        // properly
        byte[] encryptedData = Arrays.copyOfRange(encryptedDataBinary, keyEnd, encryptedDataBinary.length);
        byte[] dataBytes = aesCipher.doFinal(encryptedData);
        return dataBytes;
    }

    @Override
    public byte[] encryptData(byte[] dataToEncode) throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException, UnrecoverableEntryException, NoSuchPaddingException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException
    {
        // Create a key that will be used to encrypt sent data
        KeyGenerator symmetricKeyGenerator = KeyGenerator.getInstance(SYMMETRIC_KEY_ALGORITHM);
        // A new AES key is made on each call, so each blob carries its own wrapped key.
        SecretKey symmetricKey = symmetricKeyGenerator.generateKey();

        // Load the saved keys
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);

        Cipher aesCipher = Cipher.getInstance(DATA_CIPHER_TRANSFORMATION);
        aesCipher.init(Cipher.ENCRYPT_MODE, symmetricKey);

        byte[] encryptedData = aesCipher.doFinal(dataToEncode);

        KeyStore.PrivateKeyEntry privateKeyEntry;
        privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(ALIAS, null);

        PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

        Cipher secureCipher;
        secureCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        secureCipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Layout: 4-byte length of the encrypted key, the encrypted key, the encrypted data
        byte[] secretKeyEnc = secureCipher.doFinal(symmetricKey.getEncoded());
        int keyEncLength = secretKeyEnc.length;
        byte[] keyEncLengthB = intToByteArray(keyEncLength);
        // Layout of the result: the 4-byte length, then the RSA-wrapped key, then the AES
        // ciphertext, which decryptData reads in the same order.
        byte[] ret = new byte[keyEncLengthB.length+secretKeyEnc.length+encryptedData.length];
        System.arraycopy(keyEncLengthB, 0, ret, 0, keyEncLengthB.length);
        System.arraycopy(secretKeyEnc, 0, ret, keyEncLengthB.length, keyEncLength);
        System.arraycopy(encryptedData, 0, ret, keyEncLengthB.length+keyEncLength, encryptedData.length);
        return ret;
    }
}
