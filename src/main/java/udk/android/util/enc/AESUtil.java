package udk.android.util.enc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import udk.android.code.KeepName;
import udk.android.util.CloseUtil;

@KeepName
public class AESUtil extends CipherUtil{
	public static void decryptWrite(FileInputStream fis, OutputStream os, byte[] baKey,
			int nBufSize) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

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

	public static void decryptWrite(InputStream in, OutputStream os, byte[] baKey,
			int nBufSize, long size) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] buffer = new byte[nBufSize];
		byte[] cipherData = null;
		int readlen = 0;
		long processedSize = 0;
		while ((readlen = in.read(buffer)) > -1) {
			processedSize += readlen;
			// reaching the given total size marks the last chunk; a short read is not the end
			if (processedSize == size) {
				byte[] trimedBuf = new byte[readlen];
				System.arraycopy(buffer, 0, trimedBuf, 0, readlen);
				cipherData = cipher.doFinal(trimedBuf);
			} else {
				cipherData = cipher.update(buffer, 0, readlen);
			}
			if (cipherData != null)
				os.write(cipherData, 0, cipherData.length);
		}
		if (processedSize != size) {
			cipherData = cipher.doFinal();
			os.write(cipherData, 0, cipherData.length);
		}

		os.flush();
	}

	public static void encryptWrite(FileInputStream fis, OutputStream os, byte[] baKey,
			int nBufSize) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, key);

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

	public static void encryptWrite(InputStream is, OutputStream os, byte[] baKey,
			int nBufSize, long size) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, key);

		byte[] buffer = new byte[nBufSize];
		byte[] cipherData = null;
		int readlen = 0;
		long processedSize = 0;
		while ((readlen = is.read(buffer)) > -1) {
			processedSize += readlen;
			// reaching the given total size marks the last chunk; a short read is not the end
			if (processedSize == size) {
				byte[] trimedBuf = new byte[readlen];
				System.arraycopy(buffer, 0, trimedBuf, 0, readlen);
				cipherData = cipher.doFinal(trimedBuf);
			} else {
				cipherData = cipher.update(buffer, 0, readlen);
			}
			if (cipherData != null)
				os.write(cipherData, 0, cipherData.length);
		}
		if (processedSize != size) {
			cipherData = cipher.doFinal();
			os.write(cipherData, 0, cipherData.length);
		}

		os.flush();
	}

	public static void main(String[] args) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] arrKey = new byte[32];
		for (int i = 0; i < 32; i++) {
			arrKey[i] = (byte) 0x03;
		}

		FileInputStream fis = null;
		FileOutputStream os = null;

		try {
			fis = new FileInputStream(new File("d:/empty.pdf"));
			os = null;
			os = new FileOutputStream(new File("d:/empty.pdf.enc"));

			encryptWrite(fis, os, arrKey, 1024);
		} finally {
			CloseUtil.close(fis, os);
		}
	}


	private byte[] m_baKey = null;

	public String BinaryToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		int iTmp;
		for (int i = 0; i < bytes.length; i++) {
			iTmp = bytes[i] & 0xFF;
			if (iTmp < 0x10)
				sb.append("0");

			sb.append(Integer.toHexString(iTmp).toUpperCase());
		}

		return sb.toString();
	}

	/**
	 * 헥사문자열 -> 바이너리 배열
	 *
	 * @param s 헥사문자열
	 * @return 바이너리 배열
	 */
	public byte[] HexStringToBinary(String s) {
		// hexadecimal형태의 문자열을 2자리씩 끊어서 배열로 만든다.

		if (s.length() % 2 > 0) {
			throw new RuntimeException("대상문자열 길이가 올바르지 않습니다");
		}

		int inumber = s.length() / 2;
		byte[] bResult = new byte[inumber];
		// substring함수로 2자리씩 끊어내서 Byte로 변환
		for (int i = 0; i < inumber; i++) {
			bResult[i] = (byte) Integer.parseInt(
					s.substring(i * 2, i * 2 + 2), 16);
		}

		return bResult;
	}

	/**
	 * 데이터의 복호화
	 * @param s 문자열 데이터
	 * @return 복호화되어 나온 바이너리 데이터 배열
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public byte[] decrypt(String s) throws InvalidKeyException,
	NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		return decrypt(s.getBytes());
	}

	/**
	 * 데이터의 복호화
	 * @param binData 바이너리형태의 데이터 배열
	 * @return 복호화되어 나온 바이너리 데이터 배열
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public byte[] decrypt(byte[] binData) throws InvalidKeyException,
	NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(m_baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] result = cipher.doFinal(binData);
		
		return result;
	}
	
	/**
	 * 데이터의 복호화
	 * @param s 헥사형태의 문자열
	 * @return 복호화되어 나온 문자열
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	@KeepName
	public String decryptFromHexString(String s) throws InvalidKeyException,
	NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		return new String(decrypt(HexStringToBinary(s))).trim();
	}

	/**
	 * 데이터의 암호화
	 * @param s 일반 문자열
	 * @return 암호화 후 바이너리 데이터 배열
	 * @throws NoSuchPaddingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 */
	public byte[] encrypt(String s) throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		return encrypt(s.getBytes());
	}
	
	/**
	 * 데이터의 암호화
	 * @param binData 바이너리 데이터 배열
	 * @return 암호화 후 바이너리 데이터 배열
	 * @throws NoSuchPaddingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 */
	public byte[] encrypt(byte[] binData) throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(m_baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] cipherData = cipher.doFinal(binData);
		
		return cipherData;
	}

	/**
	 * 데이터의 암호화
	 * @param s 일반 문자열
	 * @return 암호화 후 헥사문자열
	 * @throws NoSuchPaddingException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 */
	@KeepName
	public String encryptToHexString(String s) throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		return BinaryToHexString(encrypt(s.getBytes()));
	}

	public byte[] getKey() {
		return m_baKey;
	}

	@KeepName
	public void setKey(byte[] key) {
		m_baKey = new byte[key.length];
		System.arraycopy(key, 0, m_baKey, 0, key.length);
	}
}
