/*
 * Hashes a string with MD5 into 32 lowercase hex characters, as used for download file names.
 */
package com.quadelin.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * MD5摘要，返回32位小写十六进制字符串
     */
    public static String MD5_32(String src) {
        try {
            //生成MD5摘要对象
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md5.update(src.getBytes());
            byte[] cipherData = md5.digest();
            StringBuilder builder = new StringBuilder();
            for (byte v : cipherData) {
                // v & 0xff maps the signed byte to 0–255 and the loop pads to two digits: byte -1
                // gives ff, and byte 10 gives a, then 0a. The 16 digest bytes make 32 characters.
                String hex = Integer.toHexString(v & 0xff);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Reached only when the runtime has no MD5 provider.
            return "";
        }
    }

    private static String byte2Hex(byte num) {
        int temp = num < 0 ? 128 : 0;
        int value = (num & 127) + temp;
        return (value < 16 ? "0" : "")
                + Integer.toHexString(value).toLowerCase();
    }
}
