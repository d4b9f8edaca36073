/*
 * Encrypts and decrypts with AES in ECB mode without cipher padding, using the key m_baKey held by
 * CryptoFactory. setKeyString derives that key from an MD5 digest of a string, so the key must be
 * set before encrypt or decrypt is called. Encryption first pads the input to a multiple of 16
 * bytes through CryptoFactory.getPaddedData, and decryption returns the blocks as they are.
 */
package com.draledex.commonlib.enc;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 128 Crypto The implementation of Crypto
 * 
 * 암호화 정책 : NO PADDING
 * 
 */
public class CryptoAES extends CryptoFactory {

	/**
	 * Byte array to Hex String convert
	 * 
	 * @param binary
	 * @return
	 */
	public static String BinaryToHexString(byte[] binary) {
		StringBuffer sb = new StringBuffer();
		int unsign_value;

		try {

			for (int i = 0; i < binary.length; i++) {
				// Masking gives 0..255: byte -1 becomes 255, written as "FF"; values under 16 get
				// a leading zero, so 10 becomes "0A".
				unsign_value = 0xFF & binary[i];

				if (unsign_value < 16)
					sb.append("0");

				sb.append((Integer.toHexString(unsign_value)).toUpperCase());
			}

		} catch (Exception e) {
			throw e;
		}

		return sb.toString();
	}

	@Override
	public byte[] decrypt(byte[] bytes) {

		try {

			Key key = new SecretKeySpec(m_baKey, "AES");

			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key);

			// With NoPadding, input whose length is not a multiple of 16 fails, and the exception
			// is rethrown unchecked.
			return cipher.doFinal(bytes);

		} catch (Exception e) {
			throw sneakyThrow(e);
		}

	}

	@Override
	public byte[] encrypt(byte[] bytes) {

		try {

			Key key = new SecretKeySpec(m_baKey, "AES");

			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// 패딩 적용
			bytes = CryptoFactory.getPaddedData(bytes, 16);

			// Output length equals the padded input length, a multiple of 16.
			return cipher.doFinal(bytes);

		} catch (Exception e) {
			throw sneakyThrow(e);
		}

	}

	@Override
	public void setKeyString(String sKey) throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("MD5");
		// MD5 yields 16 bytes, giving an AES-128 key; getBytes uses the platform default charset.
		setKey(md.digest(sKey.getBytes()));

	}

	// 검사 예외를 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
