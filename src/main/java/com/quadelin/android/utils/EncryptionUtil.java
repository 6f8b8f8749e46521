/*
 * Encrypts and decrypts strings with AES under one static key built from a fixed string, and
 * passes ciphertext around as Base64 text.
 */
package com.quadelin.android.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    private static byte[] key = "REPLACE_WITH_KEY".getBytes();
    private static SecretKey secretKey = new SecretKeySpec(key, "AES");

    public static String decode(String encryptedMessage) throws Exception {
        // "AES" alone takes the provider's default mode and padding, so encode and decode must run
        // on the same provider for their output to match.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // Input that is not valid Base64 or was encrypted under another key throws an exception.
        byte[] encryptedText = Base64.getDecoder().decode(encryptedMessage.getBytes());
        byte[] plainText = cipher.doFinal(encryptedText);
        return new String(plainText);
    }

    public static String encode(String strToEncrypt) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // getBytes and new String use the platform charset, so text round-trips only between
        // platforms that share it.
        byte[] encryptedText = cipher.doFinal(strToEncrypt.getBytes());
        encryptedText = Base64.getEncoder().encode(encryptedText);
        return new String(encryptedText);
    }

}
