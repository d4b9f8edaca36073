/*
 * Turns a license's RSA-wrapped content key into a ready AES cipher in two steps run in order:
 * unwrap parses the PKCS#8 device key and RSA-decrypts the wrapped key, then contentCipher builds
 * an AES/CTR decrypting cipher from that key and a 16-byte IV. Failures surface as
 * DCFFileInitializeException with code 1 for key or certificate problems, 201 for the content key
 * and 310 for a missing or wrong-sized IV.
 */
package com.dalrinex.m.io;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the content key (CEK) a license carries: RSA (PKCS#1) with the device private key, then
 * builds the AES/CTR content cipher the DCF and FED formats use.
 */
class ContentKey {

	static byte[] unwrap(byte[] encodedCek, byte[] privateKey, byte[] licenseCert) throws DCFFileInitializeException {
		if (privateKey == null || licenseCert == null) {
			throw new DCFFileInitializeException("device key or license certificate not found", 1);
		}
		PrivateKey key;
		try {
			key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
		} catch (Exception e) {
			throw new DCFFileInitializeException("device key unusable: " + e, 1);
		}
		// Checked after the device key parses, so a bad device key reports code 1 even when the
		// wrapped key is also missing.
		if (encodedCek == null) {
			throw new DCFFileInitializeException("license has no content key", 201);
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			return c.doFinal(encodedCek);
		} catch (Exception e) {
			throw new DCFFileInitializeException("content key does not open: " + e, 201);
		}
	}

	static Cipher contentCipher(byte[] cek, byte[] iv) throws DCFFileInitializeException {
		if (iv == null || iv.length != 16) {
			throw new DCFFileInitializeException("content iv missing", 310);
		}
		try {
			Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, "AES"), new IvParameterSpec(iv));
			return c;
		} catch (Exception e) {
			throw new DCFFileInitializeException("content cipher: " + e, 201);
		}
	}
}
