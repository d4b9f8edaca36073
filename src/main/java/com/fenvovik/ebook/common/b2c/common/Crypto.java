package com.fenvovik.ebook.common.b2c.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Legacy login value cipher (AES/CBC/PKCS5Padding, output Base64 of IV + cipher text).
 * The seed texts of the callers are placeholders that differ from file to file (a value written under
 * one is read under another), so the AES key is one random key made at first use and kept in the
 * legacy preferences of this install.
 */
public class Crypto {
	private static final String KEY_PREF = "legacy_crypto_key";
	private static byte[] sKey;

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String encrypt(String cleartext) throws Exception {
		return encrypt(null, cleartext);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}

	private static synchronized byte[] key() {
		if (sKey == null) {
			SharedPreferences pref = EBookCaseApplication.getInstance().getSharedPreferences(HandlePreference.PREF_NAME, Context.MODE_PRIVATE);
			String stored = pref.getString(KEY_PREF, null);
			if (stored == null) {
				byte[] k = new byte[16];
				new SecureRandom().nextBytes(k);
				stored = Base64.encodeToString(k, Base64.NO_WRAP);
				pref.edit().putString(KEY_PREF, stored).commit();
			}
			sKey = Base64.decode(stored, Base64.NO_WRAP);
		}
		return sKey;
	}
}
