/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, carrying ciphertext as
 * Base64 text. The constructor hashes the passphrase with MD5 into the key and prepares the cipher
 * and IV, all held in static fields. Every instance therefore shares them, and the most recently
 * constructed instance's key is used by all. Each method reinitializes the cipher with the same
 * key and IV before use. Failures caught by the methods are logged and turn into a null result.
 */
package com.allero.hymnapps.ads;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * One Cipher object is shared by every instance and reinitialized at the start of each call,
     * so calls from different threads must not overlap.
     */
    private static Cipher cipher;
    private static IvParameterSpec ivSpec;
    private static SecretKey secretKey;

    private static String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static String ALGORITHM ="AES";
    private static String DIGEST_ALGORITHM = "MD5";

    /**
     * AES/CBC needs a 16-byte IV. This literal has 16 ASCII characters, and if changed it must
     * still encode to 16 bytes, or init throws InvalidAlgorithmParameterException and every method
     * returns null.
     */
    private static byte[] iv = "IV_PLACEHOLDER16".getBytes();

    /**
     * MD5 yields a 16-byte digest, so the key is always AES-128 whatever the passphrase length.
     * The passphrase bytes use the platform default charset. If a lookup fails, the error is only
     * logged and the static fields keep their earlier values (null if never set).
     */
    public AesCrypto(String symKey) {

        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);
            byte[] keyBytes = md.digest(symKey.getBytes());
            secretKey = new SecretKeySpec(keyBytes, ALGORITHM);

            // Now create an instance of the cipher
            cipher = Cipher.getInstance(TRANSFORMATION);

            ivSpec = new IvParameterSpec(iv);

        } catch(NoSuchAlgorithmException e) {
            System.err.println("No such algorithm " + ALGORITHM + "\n" + e);
            Log.d("SecureCrypt","No such algorithm " + ALGORITHM + "\n" + e);

        } catch(NoSuchPaddingException e) {
            Log.d("SecureCrypt","No such padding PKCS5 \n" + e);

        }
    }


    /**
     * Base64-decodes the message, decrypts it and builds the string with the default charset. A
     * wrong key usually shows up as a BadPaddingException, which gives null.
     */
    public String decrypt(String message) {

        try {

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            final byte[] decodedText = Base64.decode(message.getBytes(), Base64.DEFAULT);

            byte rawDecrypted[] = cipher.doFinal(decodedText);

            return new String(rawDecrypted);

        } catch(InvalidKeyException e) {
            Log.d("SecureCrypt","Invalid key  (invalid encoding, wrong length, uninitialized, etc).\n" + e);

        } catch(InvalidAlgorithmParameterException e) {
            Log.d("SecureCrypt","Invalid or inappropriate algorithm parameters for " + ALGORITHM);

        } catch(IllegalBlockSizeException e) {
            Log.d("SecureCrypt","The length of data provided to a block cipher is incorrect\n" + e);

        } catch(BadPaddingException e) {
            Log.d("SecureCrypt","The input data but the data is not padded properly.\n" + e);

        }

        return null;
    }

    /**
     * The charset only controls how the Base64 text is turned into bytes. The decrypted bytes are
     * still turned into a string with the default charset. An unknown charset name is logged and
     * gives null.
     */
    public String decryptWithCharset(String message, String charset) {

        try {

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            final byte[] decodedText = Base64.decode(message.getBytes(charset), Base64.DEFAULT);

            byte rawDecrypted[] = cipher.doFinal(decodedText);

            return new String(rawDecrypted);

        } catch(InvalidKeyException e) {
            Log.d("SecureCrypt","Invalid key  (invalid encoding, wrong length, uninitialized, etc).\n" + e);

        } catch(InvalidAlgorithmParameterException e) {
            Log.d("SecureCrypt","Invalid or inappropriate algorithm parameters for " + ALGORITHM);

        } catch(IllegalBlockSizeException e) {
            Log.d("SecureCrypt","The length of data provided to a block cipher is incorrect\n" + e);

        } catch(BadPaddingException e) {
            Log.d("SecureCrypt","The input data but the data is not padded properly.\n" + e);

        } catch(UnsupportedEncodingException  e) {
            Log.d("SecureCrypt","Wrong Encoding " + charset + " " + e.toString());

        }

        return null;
    }


    /**
     * Padding always rounds up to whole 16-byte blocks. For example, 5 input bytes become 16
     * cipher bytes, which become 24 Base64 characters. NO_WRAP keeps the output on one line, and
     * decrypt reads it back with DEFAULT.
     */
    public String encrypt(byte[] password) {


        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            byte rawEncrypted[] = cipher.doFinal(password);


            return Base64.encodeToString(rawEncrypted, Base64.NO_WRAP);

        } catch(InvalidKeyException e) {
            Log.d("SecureCrypt","Invalid key  (invalid encoding, wrong length, uninitialized, etc). " + e);

        } catch(InvalidAlgorithmParameterException e) {
            Log.d("SecureCrypt","Invalid or inappropriate algorithm parameters for " + ALGORITHM + " " + e);

        } catch(IllegalBlockSizeException e) {
            Log.d("SecureCrypt","The length of data provided to a block cipher is incorrect: " + e);

        } catch(BadPaddingException e) {
            Log.d("SecureCrypt","The input data but the data is not padded properly. " + e.toString());


        }


        return null;
    }


}
