/*
 * Hashes text to a hex MD5 string; GDServerConnect signs every request with it.
 */
package com.lanralor.core;

import java.security.MessageDigest;

public class GDMD5 {
    /**
     * The MD5 of the UTF-8 text as lowercase hex, for example "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String toMD5(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a byte such as -1 into 255, printed as ff, so each byte adds two
                // digits and a successful digest is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
