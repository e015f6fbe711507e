/*
 * Turns strings into encrypted base64 text and back. encode and decode reverse each other only
 * because both derive the key through getKey and build the same fixed IV. Both return an empty
 * string for null or empty input and whenever one of the listed checked exceptions is caught and
 * logged.
 */
package com.belravel.common.android.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * A class that provides easy encoding and decoding of strings
 * 
 * For encoding, AES between a key and a blank initialization vector is used.  The encoded string is then encoded again under base64 scheme. 
 * Decoding is simply the reverse of the encoding
 * 
 *
 */
public class SimpleCrypto 
{
    /**
     * Derives a 16-byte key, takes the UTF-8 bytes of clear, encrypts them in CBC mode with PKCS
     * padding, then base64-encodes the result. Ciphertext rounds up to the next 16-byte block, so
     * a 5-byte input becomes 16 bytes and a 16-byte input becomes 32. Base64.DEFAULT wraps long
     * output and ends it with a newline. A null keyString throws NullPointerException out of
     * getKey, since only checked exceptions are caught.
     */
    public static String encode(String keyString, String clear) 
    {
        if (clear != null && !"".equals(clear))
        {
            try
            {
                SecretKeySpec key = getKey(keyString);
                byte[] clearText = clear.getBytes("UTF8");
    
                // Must match the IV that decode builds; KEY_LENGTH doubles as the 16-byte AES
                // block size that CBC needs for the IV.
                byte[] ivBytes = new byte[KEY_LENGTH]; 
                Arrays.fill(ivBytes, (byte) 0x00);
                IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                
                //encrypt
    
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
                byte[] encrypted = cipher.doFinal(clearText);
    
                //encode to a string
                String encodedText = Base64.encodeToString(encrypted, Base64.DEFAULT);
    
                return encodedText;
    
            }  catch (InvalidKeyException e) 
            {
                DLog.e("Error encoding text", e);
            } catch (UnsupportedEncodingException e) 
            {
                DLog.e("Error encoding text", e);
            } catch (NoSuchAlgorithmException e) 
            {
                DLog.e("Error encoding text", e);
            } catch (BadPaddingException e) 
            {
                DLog.e("Error encoding text", e);
            } catch (NoSuchPaddingException e) 
            {
                DLog.e("Error encoding text", e);
            } catch (IllegalBlockSizeException e) 
            {
                DLog.e("Error encoding text", e);
            } catch (InvalidAlgorithmParameterException e) 
            {
                DLog.e("Error encoding text", e);
            }
        }
        
        // Reached for null or empty input and after any caught exception, so an empty result does
        // not tell the two apart.
        return ""; 
    }
    
    
    /**
     * Reverses encode by base64-decoding, then decrypting with the same key and IV. Base64.DEFAULT
     * decoding tolerates the line breaks that encode adds. Text that is not valid base64 makes
     * Base64.decode throw IllegalArgumentException, which is not caught here. A wrong key that
     * breaks the padding check ends in BadPaddingException and an empty result.
     */
    public static String decode(String keyString, String encoded) 
    {
        if (encoded != null && !"".equals(encoded))
        {        
            try 
            {
                SecretKeySpec key = getKey(keyString);
    
                byte[] ivBytes = new byte[KEY_LENGTH]; 
                Arrays.fill(ivBytes, (byte) 0x00);
                IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
                //decode the base64 encoding
                byte[] encrypted= Base64.decode(encoded, Base64.DEFAULT); 
    
    
    
                //decrypt
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
                byte[] decrypted = cipher.doFinal(encrypted);
    
                return new String(decrypted);
            } catch (InvalidKeyException e) 
            {
                DLog.e("Error decoding text", e);
            } catch (UnsupportedEncodingException e) 
            {
                DLog.e("Error decoding text", e);
            } catch (NoSuchAlgorithmException e) 
            {
                DLog.e("Error decoding text", e);
            } catch (BadPaddingException e) 
            {
                DLog.e("Error decoding text", e);
            } catch (NoSuchPaddingException e) 
            {
                DLog.e("Error decoding text", e);
            } catch (IllegalBlockSizeException e) 
            {
                DLog.e("Error decoding text", e);
            } catch (InvalidAlgorithmParameterException e) 
            {
                DLog.e("Error decoding text", e);
            }
        }
        
        return "";        

    }
    
    /**
     * Builds a 16-byte AES-128 key from the UTF-8 bytes of keyString, zero-filling shorter input
     * on the right and cutting longer input. For example, a 3-byte key fills bytes 0 to 2 and
     * leaves 13 zero bytes, while a 20-byte key keeps only its first 16 bytes, so two keys that
     * share their first 16 bytes give the same key.
     */
    private static SecretKeySpec getKey(String keyString) throws UnsupportedEncodingException 
    {
        byte[] keyBytes = new byte[KEY_LENGTH];
        Arrays.fill(keyBytes, (byte) 0x00);     
        
        byte[] passwordBytes = keyString.getBytes("UTF-8");
        
        System.arraycopy(passwordBytes, 0, keyBytes, 0, passwordBytes.length < keyBytes.length ? passwordBytes.length : keyBytes.length);

        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        
        return key;        
    }    
  
    /**
     * Used for both the key and the IV size: 16 bytes selects AES-128 and matches the AES block
     * size that CBC requires for the IV.
     */
    private  static final int KEY_LENGTH = 16;
    
}
