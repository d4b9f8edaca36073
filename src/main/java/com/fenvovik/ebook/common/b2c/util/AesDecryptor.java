/*
 * Turns a hex string of AES ciphertext back into text. decrypt derives a 128-bit key from the key
 * text, parses the hex into bytes, decrypts them, and builds a String from the result. The same
 * key text as on the encrypting side is needed for the bytes to come out right.
 */
package com.fenvovik.ebook.common.b2c.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    public static String decrypt(String KEY, String encryptedData) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	// getBytes and new String below both use the platform default charset, so the key bytes
    	// and the output text depend on it.
    	byte[] aesKey = deriveKey(KEY.getBytes());

    	byte[] decrypted = aesDecrypt(aesKey, hexToBytes(encryptedData));

     	return new String(decrypted);
  	}

    private static byte[] aesDecrypt(byte[] key, byte[] encryptedData) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
          SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
          Cipher cipher = Cipher.getInstance("AES");
           cipher.init(Cipher.DECRYPT_MODE, skeySpec);
          return  cipher.doFinal(encryptedData);
    }

    /**
     * Seeds a SHA1PRNG instance before the KeyGenerator draws from it, so the 16 key bytes follow
     * from the seed text rather than from fresh randomness.
     */
    private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException {
    	  KeyGenerator kgen = KeyGenerator.getInstance("AES");
	      SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		  sr.setSeed(seed);
    	  kgen.init(128, sr);
     	  return  kgen.generateKey().getEncoded();
	}

    public static byte[] hexToBytes(String hex) {
    	byte[] value = new byte[hex.length() / 2];
    	for (int i = 0; i < value.length; i++){
    		// Each pair of hex digits becomes one byte: "ff" parses to 255, whose byteValue is -1.
    		// An odd trailing digit is dropped, and a non-hex pair throws NumberFormatException.
    		value[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
     	return value;
	}
}
