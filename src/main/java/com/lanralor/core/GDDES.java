/*
 * Encrypts and decrypts text with DES. Both directions build a fresh cipher through one helper, so
 * they share no state. Any failure is printed and turns into null.
 */
package com.lanralor.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) keyed with the first 8 bytes of the key; the cipher text travels as
 * Base64 text. The config's publicKey and logPublicKey are stored this way.
 */
public class GDDES {
    /** Null when the data cannot be encrypted. */
    public static String encrypt(String data, String key) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Null when the data is not text that encrypt made with this key. */
    public static String decrypt(String data, String key) {
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec reads only the first 8 UTF-8 bytes of the key, so keys that share those bytes
        // act alike; a key under 8 bytes throws, and both methods then return null.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }
}
