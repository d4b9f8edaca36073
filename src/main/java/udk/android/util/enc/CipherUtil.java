/*
 * Streams bytes through a javax.crypto Cipher named from caller-given algorithm, mode and padding,
 * writes each output chunk to an OutputStream and flushes it at the end. A static initializer
 * first tries to register the Bouncy Castle provider by reflection; any failure is printed and
 * ignored. Both methods pass an IvParameterSpec when an IV is given and none when it is null.
 */
package udk.android.util.enc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	// registers Bouncy Castle reflectively, if it is on the classpath
	static {
		try {
			Provider provider = (Provider)Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").newInstance();
			Security.addProvider(provider);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Decrypts in chunks, where size is the total byte count expected; for example, size 40 with a
	 * 16-byte buffer reading 16, 16 and 8 gives running totals 16, 32 and 40, so the third chunk
	 * goes to doFinal.
	 */
	public static void decryptWrite(InputStream is, OutputStream os, byte[] pbKey, byte[] pbIV,
			int nBufSize, long size, String algorithm, String mode, String padding) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(pbKey, algorithm);
		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
		if (pbIV == null) {
			cipher.init(Cipher.DECRYPT_MODE, key);
		} else {
			AlgorithmParameterSpec iv = new IvParameterSpec(pbIV); 
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
		}
		
		byte[] buffer = new byte[nBufSize];
		byte[] cipherData = null;
		int readlen = 0;
		long processedSize = 0;
		while ((readlen = is.read(buffer)) > -1) {
			processedSize += readlen;
			// reaching the given total size marks the last chunk; a short read is not the end
			if (processedSize == size) {
				// The last chunk is copied to exactly readlen bytes so doFinal never sees stale
				// bytes from the buffer's tail.
				byte[] trimedBuf = new byte[readlen];
				System.arraycopy(buffer, 0, trimedBuf, 0, readlen);
				cipherData = cipher.doFinal(trimedBuf);
			} else {
				cipherData = cipher.update(buffer, 0, readlen);
			}
			// Cipher.update returns null when the input is too short to complete a new block, so
			// nothing is written then.
			if (cipherData != null)
				os.write(cipherData, 0, cipherData.length);
		}
		// Runs when the running total never equaled size, such as a stream shorter than size, so
		// the cipher is still finished and its buffered bytes are written.
		if (processedSize != size) {
			cipherData = cipher.doFinal();
			os.write(cipherData, 0, cipherData.length);
		}

		os.flush();
	}

	/**
	 * Takes no size, unlike decryptWrite, and relies on the file stream to show when the last
	 * chunk has been read.
	 */
	public static void encryptWrite(FileInputStream fis, OutputStream os, byte[] pbKey, byte[] pbIV,
			int nBufSize, String algorithm, String mode, String padding) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(pbKey, algorithm);
		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
		if (pbIV == null) {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} else {
			AlgorithmParameterSpec iv = new IvParameterSpec(pbIV); 
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		}
		
		byte[] buffer = new byte[nBufSize];
		byte[] cipherData = null;
		int readlen = 0;
		while ((readlen = fis.read(buffer)) > -1) {
			// the chunk after which nothing is left in the file is finalized
			if (fis.available() < 1) {
				byte[] trimedBuf = new byte[readlen];
				System.arraycopy(buffer, 0, trimedBuf, 0, readlen);
				cipherData = cipher.doFinal(trimedBuf);
			} else {
				cipherData = cipher.update(buffer);
			}
			os.write(cipherData, 0, cipherData.length);
		}

		os.flush();
	}
}
