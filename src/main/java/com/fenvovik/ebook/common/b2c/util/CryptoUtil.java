/*
 * Derives AES keys from text and encrypts or decrypts strings with them, packing the IV in front
 * of the cipher text. createKey feeds both encrypt and decrypt, which must use the same key.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.AppLog;

/**
 * AES/CBC for SecretCipher: the key is the first 16 bytes of the SHA-256 of the given text, the
 * output is Base64 of the 16-byte IV followed by the cipher text (a new random IV when none is
 * given). Failures are logged and give null.
 */
public class CryptoUtil {
    private static final String TAG = "CryptoUtil";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static SecretKey createKey(String seed) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            // Truncating to 16 bytes gives an AES-128 key; the same seed always yields the same
            // key.
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            AppLog.errorTaggedWithTrace(TAG, "createKey", e);
            return null;
        }
    }

    public static String encrypt(String plainText, SecretKey key, byte[] iv) {
        try {
            // A caller-given IV must be 16 bytes, or init throws and null is returned.
            if (iv == null) {
                iv = new byte[16];
                new SecureRandom().nextBytes(iv);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // For a 3-byte plaintext, padding gives 16 cipher bytes, so out holds 32 bytes and the
            // Base64 text is 44 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            AppLog.errorTaggedWithTrace(TAG, "encrypt", e);
            return null;
        }
    }

    public static String decrypt(String cipherText, SecretKey key) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Reads the IV from the first 16 decoded bytes; input with fewer bytes or bad padding
            // throws and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            AppLog.errorTaggedWithTrace(TAG, "decrypt", e);
            return null;
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatting a byte with %02x gives its unsigned value, so -1 becomes "ff"; an empty
            // array gives an empty string.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
