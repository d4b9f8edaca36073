/*
 * Performs RSA encryption and decryption with PKCS#1 v1.5 padding in ECB mode. Keys can be given
 * directly or loaded through KeyLoader from a path, raw bytes or a File. The public-key overloads
 * encrypt and the private-key overloads decrypt. Cipher errors after setup are logged by exception
 * name and returned as null instead of being thrown.
 */
package com.dalrinex.m.crypto.asymmetric;

import android.util.Log;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AsymmetricCipher {
	
	public static byte[] encrypt(PublicKey key, byte[] text) {
		String log="";
		Cipher cipher= null;
		
		try {
			cipher= Cipher.getInstance("RSA/ECB/PKCS1Padding");		
		}
		catch(NoSuchAlgorithmException e) {
			log="NoSuchAlgorithmException";			
		}
		catch (NoSuchPaddingException e) {
			log="NoSuchPaddingException";
		}
		
		if (log != "") Log.d("AsymmetricCipher", log);
		
		log = "";
		
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			log="InvalidKeyException";
			Log.d("AsymmetricCipher", log);
			return null;
		}
		
		if (log != "") Log.d("AsymmetricCipher", log);
		log = "";
		
		try {
			// A single doFinal takes one RSA block. Input can be at most the key size in bytes
			// minus 11, so a 2048-bit key takes up to 245 bytes. Anything longer is logged as
			// IllegalBlockSizeException and gives null.
			return cipher.doFinal(text);
		} catch (IllegalBlockSizeException e) {
			log="IllegalBlockSizeException"; 
		} catch (BadPaddingException e) {
			log="BadPaddingException";
		}
	
		Log.d("AsymmetricCipher", log);
		
		return null;
	}
	
	/**
	 * The path names an X.509 certificate file, and the public key is taken from that certificate.
	 */
	public static byte[] encrypt(String keyfile, byte[] text) {
		PublicKey key = KeyLoader.loadPublicKey(keyfile);
		
		return encrypt(key, text);
	}
	
	/**
	 * The bytes are an encoded certificate, not a bare public key.
	 */
	public static byte[] encrypt(byte[] keyfile, byte[] text) {
		PublicKey key = KeyLoader.loadPublicKey(keyfile);
		
		return encrypt(key, text);
	}
	
	public static byte[] encrypt(File keyfile, byte[] text) {
		PublicKey key = KeyLoader.loadPublicKey(keyfile);
		
		return encrypt(key, text);
	}
	
// ---------------------------------------------------------------------------------------	
	public static byte[] decrypt(PrivateKey key, byte[] text) {
		Cipher cipher= null;
		String log = "";
		
		try {
			cipher= Cipher.getInstance("RSA/ECB/PKCS1Padding");
		}
		catch (NoSuchAlgorithmException e) {
			log = "NoSuchAlgorithmException";
		} catch (NoSuchPaddingException e) {
			log = "NoSuchPaddingException";
		}
		
		if (log != "") Log.d("AsymmetricCipher", log);
		
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			log = "InvalidKeyException";
			Log.d("AsymmetricCipher", log);
			return null;
		}
		if (log != "") Log.d("AsymmetricCipher", log);
		log = "";
		
		try {
			// The ciphertext must be exactly one block as long as the modulus, such as 256 bytes
			// for a 2048-bit key. A wrong key or damaged data usually shows up as
			// BadPaddingException and gives null.
			return cipher.doFinal(text);
		}
		catch (IllegalBlockSizeException e) {
			log = "IllegalBlockSizeException";
		} catch (BadPaddingException e) {
			log = "BadPaddingException";
		}
		
		Log.d("AsymmetricCipher", log);
		
		return null;
		
	}
	
	/**
	 * The path names an unencrypted PKCS#8 RSA private key file.
	 */
	public static byte[] decrypt(String keyfile, byte[] text) {
		PrivateKey key = KeyLoader.loadPrivateKey(keyfile);
		
		return decrypt(key, text);
	}
	
	public static byte[] decrypt(byte[] keyfile, byte[] text) {
		PrivateKey key = KeyLoader.loadPrivateKey(keyfile);
		
		return decrypt(key, text);
	}
	
	public static byte[] decrypt(File keyfile, byte[] text) {
		PrivateKey key = KeyLoader.loadPrivateKey(keyfile);
		
		return decrypt(key, text);
	}
}
