/*
 * Loads and protects RSA key material. It reads files into bytes, turns X.509 certificate bytes
 * into certificates or public keys, parses unencrypted PKCS#8 bytes into RSA private keys, and
 * wraps or unwraps such a key with PBEWithMD5AndDES inside an EncryptedPrivateKeyInfo. The String
 * and File overloads feed into the byte-array versions, so a missing or unreadable file comes back
 * as a null key. Checked failures are logged and returned as null, except getSubjectKeyID, which
 * throws for keys other than RSA. getSubjectKeyID takes a certificate's key identifier from its
 * extension or from a SHA-1 hash of the public key.
 */
package com.dalrinex.m.crypto.asymmetric;

import com.dalrinex.m.util.FmgLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class KeyLoader {
	
	private static byte[] loadFile(File f) {		
		boolean isFiled = false;
		// The buffer is sized from File.length(), which is 0 for a missing file.
		byte[] data = new byte[(int)f.length()];
		FileInputStream in = null;
		
		try {
			in = new FileInputStream(f);
			in.read(data);
			isFiled = true;
		} catch (FileNotFoundException e) {
			FmgLog.d("KeyLoader", "FileNotFoundException KeyLoader loadFile");
		} catch (IOException e1) {
			FmgLog.d("KeyLoader", "IOException KeyLoader loadFile");
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		
		// Data comes back only when both open and read succeeded; the stream is closed either way,
		// and close errors are ignored.
		return ( (isFiled ? data : null) );
	}	
	
	public static byte[] loadFile(String keyfile) {
		File f = new File(keyfile);
		
		return loadFile(f);
	}

//------------------------------------------------------------------------------	
	public static PrivateKey decryptedPrivateKey(byte[] clearKeyData, char[] passwd, byte[] salt, int count) {
		// clearKeyData is the DER encoding of an EncryptedPrivateKeyInfo. The salt and count
		// stored inside it are not read, so the caller must pass the same ones used to encrypt. A
		// wrong password or salt usually surfaces as BadPaddingException or
		// InvalidKeySpecException and gives null.
		String log = "";
		
		try {
			PBEKeySpec pbeSpec = new PBEKeySpec(passwd);
			SecretKeyFactory keyFap = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey pbeKey = keyFap.generateSecret(pbeSpec);
			
			PBEParameterSpec algoParam = new PBEParameterSpec(salt, count);
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBEwithMD5andDES");
			
			Cipher pbeCipher = Cipher.getInstance("PBEwithMD5andDES/CBC/PKCS5Padding");
			params.init(algoParam);
			pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, algoParam);
			
			EncryptedPrivateKeyInfo epriInfo = new EncryptedPrivateKeyInfo(clearKeyData);
			byte[] priInfoBin = pbeCipher.doFinal(epriInfo.getEncryptedData());
			// The decrypted bytes must be PKCS#8 RSA key data; if parsing fails, loadPrivateKey
			// logs it and this returns null.
			return KeyLoader.loadPrivateKey(priInfoBin);

		} catch (NoSuchAlgorithmException e) {
			log = "NoSuchAlgorithmException KeyLoader decryptedPrivateKey";
		} catch (InvalidKeySpecException e) {
			log = "InvalidKeySpecException KeyLoader decryptedPrivateKey";
		} catch (NoSuchPaddingException e) {
			log = "NoSuchPaddingException KeyLoader decryptedPrivateKey";
		} catch (InvalidParameterSpecException e) {
			log = "InvalidParameterSpecException KeyLoader decryptedPrivateKey";
		} catch (InvalidKeyException e) {
			log = "InvalidKeyException KeyLoader decryptedPrivateKey";
		} catch (InvalidAlgorithmParameterException e) {
			log = "InvalidAlgorithmParameterException KeyLoader decryptedPrivateKey";
		} catch (IOException e) {
			log = "IOException KeyLoader decryptedPrivateKey";
		} catch (IllegalBlockSizeException e) {
			log = "IllegalBlockSizeException KeyLoader decryptedPrivateKey";
		} catch (BadPaddingException e) {
			log = "BadPaddingException KeyLoader decryptedPrivateKey";
		}
		
		FmgLog.d("KeyLoader", log);
		
		return null;
	}
	
	public static byte[] encryptedPrivateKey(PrivateKey key, char[] passwd) {
		// Uses a fresh random 8-byte salt and an iteration count of 5. Both are written into the
		// encoded result's algorithm parameters, and a later decryptedPrivateKey call must be
		// given them again.
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[8];
		random.nextBytes(salt);
		int count = 5;
		
		return encryptedPrivateKey(key, passwd, salt, count);
	}
	
	public static byte[] encryptedPrivateKey(PrivateKey key, char[] passwd, byte[] salt, int count) {
		String log = "";
		
		try {
			PBEKeySpec pbeSpec = new PBEKeySpec(passwd);
			SecretKeyFactory keyFap = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey pbeKey = keyFap.generateSecret(pbeSpec);
			
			PBEParameterSpec algoParam = new PBEParameterSpec(salt, count);
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBEwithMD5andDES");
			
			Cipher pbeCipher = Cipher.getInstance("PBEwithMD5andDES/CBC/PKCS5Padding");
			params.init(algoParam);
			pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, algoParam);
			
			// For an RSA private key, getEncoded gives PKCS#8 bytes, which is the form
			// loadPrivateKey expects after decryption.
			byte[] Encrypted = pbeCipher.doFinal(key.getEncoded());
			EncryptedPrivateKeyInfo epriinfo = new EncryptedPrivateKeyInfo(params, Encrypted);
			
			return epriinfo.getEncoded();
		} catch (NoSuchAlgorithmException e) {
			log = "NoSuchAlgorithmException KeyLoader encryptedPrivateKey";
		} catch (InvalidKeySpecException e) {
			log = "InvalidKeySpecException KeyLoader encryptedPrivateKey";
		} catch (NoSuchPaddingException e) {
			log = "NoSuchPaddingException KeyLoader encryptedPrivateKey";
		} catch (InvalidParameterSpecException e) {
			log = "InvalidParameterSpecException KeyLoader encryptedPrivateKey";
		} catch (InvalidKeyException e) {
			log = "InvalidKeyException KeyLoader encryptedPrivateKey";
		} catch (InvalidAlgorithmParameterException e) {
			log = "InvalidAlgorithmParameterException KeyLoader encryptedPrivateKey";
		} catch (IOException e) {
			log = "IOException KeyLoader encryptedPrivateKey";
		} catch (IllegalBlockSizeException e) {
			log = "IllegalBlockSizeException KeyLoader encryptedPrivateKey";
		} catch (BadPaddingException e) {
			log = "BadPaddingException KeyLoader encryptedPrivateKey";
		}
		
		FmgLog.d("KeyLoader", log);
		
		return null;
	}
		
//-----------------------------------------------------------------------------------------------------

	public static PublicKey loadPublicKey(File keyfile) {
		// A null File gives null; an unreadable file gives null bytes and therefore a null key.
		if (keyfile == null) return null;
		
		return loadPublicKey(loadFile(keyfile));
	}
	
	public static PublicKey loadPublicKey(String certfile) {
		if (certfile != null)
			return loadPublicKey(loadFile(certfile));
		
		return null;
	}
	
	/**
	 * The bytes must be a certificate that the X.509 factory can parse. Only its public key is
	 * returned, and a parse failure gives null.
	 */
	public static PublicKey loadPublicKey(byte[] certdata) {
		PublicKey publicKey = null;
		if (certdata == null) return null;
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(certdata);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			Certificate cert = factory.generateCertificate(bais);
			
			publicKey = cert.getPublicKey();
		} catch (CertificateException e) {
			FmgLog.d("KeyLoader", "CertificateException KeyLoader loadPublicKey");
		}
		
		return publicKey;
	}
	
// ---------------------------------------------------------------------
	public static PrivateKey loadPrivateKey(File keyfile) {
		return loadPrivateKey(loadFile(keyfile));
	}
	
	public static PrivateKey loadPrivateKey(String keyfile){
		if ( keyfile != null )
			return loadPrivateKey(loadFile(keyfile));
		
		return null;
	}
	
	/**
	 * Expects unencrypted PKCS#8 data for an RSA key; encrypted data must go through
	 * decryptedPrivateKey first.
	 */
	public static PrivateKey loadPrivateKey(byte[] keydata) {
		String log = "";
		if (keydata == null) return null;
		
		try {
			PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(keydata);
			KeyFactory fap = KeyFactory.getInstance("RSA");
			return fap.generatePrivate(pkcs8);
		} catch (NoSuchAlgorithmException e) {
			log = "NoSuchAlgorithmException KeyLoader loadPrivateKey";
		} catch (InvalidKeySpecException e) {
			log = "InvalidKeySpecException KeyLoader loadPrivateKey";
		}
		
		FmgLog.d("KeyLoader", log);
		
		return null;
	}

//----------------------------------------------------------------------
	
	public static X509Certificate loadCertificate(byte[] certdata) {
		// Returns null when the bytes are not a parsable certificate; the cast relies on the X.509
		// factory.
		X509Certificate cert = null;
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(certdata);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) factory.generateCertificate(bais);
		} catch (CertificateException e) {
			FmgLog.d("KeyLoader", "CertificateException KeyLoader loadCertificate");
		}
		
		return cert;
	}
		
//----------------------------------------------------------------------
	
	private static final String X509_SUBJECT_KEY_IDENTIFIER_OID = "2.5.29.14";

	public static byte[] getSubjectKeyID(X509Certificate cert) throws NoSuchAlgorithmException {
		
		byte[] keyid = null;
		
		if (cert != null) {
			// getExtensionValue returns the extension wrapped in an outer OCTET STRING around the
			// inner key-identifier OCTET STRING.
			byte[] extbuf = cert.getExtensionValue(X509_SUBJECT_KEY_IDENTIFIER_OID);
			
			if (extbuf == null) {
				PublicKey pubkey = cert.getPublicKey();
				
				byte[] encoded = pubkey.getEncoded();
				
				MessageDigest sha1 = MessageDigest.getInstance("SHA1");				
				String alg = pubkey.getAlgorithm();
				
				if(alg.equals("RSA")) {
					// The hash skips the first 24 bytes of the encoded public key. That matches
					// the header of a key whose lengths use two-byte form, such as a 2048-bit key
					// (4 outer, 15 algorithm identifier, 5 bit-string), so the hash covers only
					// the RSA public key itself.
					sha1.update(encoded, 24, encoded.length-24);
				} else {
					throw new NoSuchAlgorithmException("Unsupported public key algorithm");
				}
				
				keyid = sha1.digest();
			} else {
				keyid = new byte[extbuf.length-4];
				// Skipping 4 bytes drops the outer and inner tag-and-length pairs of 2 bytes each,
				// which holds for short lengths. For example, a 20-byte identifier arrives as 24
				// bytes, and 20 are copied.
				System.arraycopy(extbuf, 4, keyid, 0, extbuf.length-4);
			}
		} else {
			// A null certificate is logged and gives a null identifier.
			FmgLog.e("crypto", "cert is null");
		}
		
		return keyid;
	}

	public static byte[] getSubjectKeyID(byte[] clearCertData) throws NoSuchAlgorithmException {
		// Invalid certificate bytes give a null certificate, so the result is null rather than an
		// exception.
		X509Certificate cert = loadCertificate(clearCertData);
		
		return getSubjectKeyID(cert);
	}
}
