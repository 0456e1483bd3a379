/*
 * Turns a string into UTF-8 bytes, encrypts them with Secure and Base64-encodes the result on one
 * line, then reverses that to decrypt; a crypto failure, or malformed Base64 when decoding, yields
 * null.
 */
package com.calvenia.vpn.util;

import android.util.Base64;

import com.calvenia.core.Secure;

import java.nio.charset.StandardCharsets;

public class MigrationCryptoUtil {
    public static String encryptToBase64(String s) {
        try {
            return Base64.encodeToString(Secure.encryptBytes(s.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Secure.CryptoException e) {
            return null;
        }
    }

    public static String decryptFromBase64(String s) {
        try {
            return new String(Secure.decryptBytes(Base64.decode(s, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Secure.CryptoException | IllegalArgumentException e) {
            return null;
        }
    }
}
