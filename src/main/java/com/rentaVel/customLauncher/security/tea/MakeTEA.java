/*
 * Turns strings into Base64 XXTEA ciphertext and back through TEA, keyed by the 16-byte MD5 digest
 * of a string that the native library loaded in the static block returns.
 */
package com.rentaVel.customLauncher.security.tea;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MakeTEA {

    static {
        // The library must be loaded before getNativeKey can be called, and the static block runs
        // before any method of the class.
        System.loadLibrary("simpleKeys");
    }

    public static String decode(String s) {
        try {
            byte[] input = Base64.decode(s, Base64.NO_WRAP);
            byte[] result = TEA.decrypt(input, getKey());
            return new String(result, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Any failure gives null, including bad Base64 or a null result from TEA.decrypt,
            // which makes the String constructor throw.
            return null;
        }
    }

    public static String encode(String s) {
        byte[] input = s.getBytes();
        return Base64.encodeToString(TEA.encrypt(input, getKey()), Base64.NO_WRAP);
    }

    private static byte[] getKey() {
        String rawKey = getNativeKey();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(rawKey.getBytes());
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static native String getNativeKey();

}
