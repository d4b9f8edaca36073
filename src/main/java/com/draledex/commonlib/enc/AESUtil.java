package com.draledex.commonlib.enc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * AES 암호화 / 복호화 제공 Class
 */
public class AESUtil {
	/**
	 * 생성자
	 */
	public AESUtil() {
		try {
			// BouncyCastle Provider 등록
			Security.addProvider(new BouncyCastleProvider());
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	// AES 암호화 키
	private byte[] m_baKey;

	/**
	 * AES Decode InputStream
	 * 
	 * @param is
	 * @param os
	 * @param keyBytes
	 * @param packetSize
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static void decryptWrite(FileInputStream is, OutputStream os,
			byte[] keyBytes, int packetSize) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Key key = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] buffer = new byte[packetSize];

		int iReadCount = 0;
		while ((iReadCount = is.read(buffer)) > -1) {
			byte[] ciphertext = null;
			if (is.available() < 1) {
				// 메시지의 길이지 블럭 크기과 일치하지 않는 경우 doFinal 사용
				byte[] b_temp = new byte[iReadCount];
				System.arraycopy(buffer, 0, b_temp, 0, iReadCount);
				ciphertext = cipher.doFinal(b_temp);
			} else {
				// 블록 사이즈와 메시지 길이가 일치하는 경우에는 update를 사용한다.
				ciphertext = cipher.update(buffer);
			}
			os.write(ciphertext, 0, ciphertext.length);
		}

		os.flush();
	}

	/**
	 * AES Decode InputStream
	 * 
	 * @param is
	 * @param os
	 * @param keyBytes
	 * @param packetSize
	 * @param totalSize
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static void decryptWrite(InputStream is, OutputStream os,
			byte[] keyBytes, int packetSize, long totalSize)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Key key = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] buffer = new byte[packetSize];

		int iReadCount = 0;
		long totalReadCount = 0;
		while ((iReadCount = is.read(buffer)) > -1) {
			byte[] ciphertext = null;

			totalReadCount += iReadCount;

			if (totalReadCount == totalSize) {
				// 마지막 데이터인 경우 doFinal 사용
				byte[] b_temp = new byte[iReadCount];
				System.arraycopy(buffer, 0, b_temp, 0, iReadCount);
				ciphertext = cipher.doFinal(b_temp);
			} else {
				// 그 외에는 읽은 길이만큼 update를 사용한다.
				ciphertext = cipher.update(buffer, 0, iReadCount);
			}
			if (ciphertext != null)
				os.write(ciphertext, 0, ciphertext.length);
		}
		if (totalReadCount != totalSize) {
			byte[] ciphertext = cipher.doFinal();
			os.write(ciphertext, 0, ciphertext.length);
		}

		os.flush();
	}

	/**
	 * AES Encode InputStream
	 * 
	 * @param is
	 * @param os
	 * @param keyBytes
	 * @param packetSize
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static void encryptWrite(FileInputStream is, OutputStream os,
			byte[] keyBytes, int packetSize) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Key key = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		byte[] buffer = new byte[packetSize];

		int iReadCount = 0;
		while ((iReadCount = is.read(buffer)) > -1) {
			byte[] ciphertext = null;

			if (is.available() < 1) {
				// 메시지의 길이가 블럭의 길이와 일치하지 않는 경우에는 doFinal을 사용해야 한다.
				byte[] b_temp = new byte[iReadCount];
				System.arraycopy(buffer, 0, b_temp, 0, iReadCount);
				ciphertext = cipher.doFinal(b_temp);
			} else {
				// 메시지 길이가 블럭의 배수인 경우에는 update를 사용할 수 있다.
				ciphertext = cipher.update(buffer);
			}
			os.write(ciphertext, 0, ciphertext.length);
		}

		os.flush();
	}

	/**
	 * AES Encode InputStream
	 * 
	 * @param is
	 * @param os
	 * @param keyBytes
	 * @param packetSize
	 * @param totalSize
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static void encryptWrite(InputStream is, OutputStream os,
			byte[] keyBytes, int packetSize, long totalSize)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Key key = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		byte[] buffer = new byte[packetSize];

		int iReadCount = 0;
		long totalReadCount = 0;
		while ((iReadCount = is.read(buffer)) > -1) {
			byte[] ciphertext = null;

			totalReadCount += iReadCount;

			if (totalReadCount == totalSize) {
				// 마지막 데이터인 경우에는 doFinal을 사용해야 한다.
				byte[] b_temp = new byte[iReadCount];
				System.arraycopy(buffer, 0, b_temp, 0, iReadCount);
				ciphertext = cipher.doFinal(b_temp);
			} else {
				// 그 외에는 읽은 길이만큼 update를 사용할 수 있다.
				ciphertext = cipher.update(buffer, 0, iReadCount);
			}
			if (ciphertext != null)
				os.write(ciphertext, 0, ciphertext.length);
		}
		if (totalReadCount != totalSize) {
			byte[] ciphertext = cipher.doFinal();
			os.write(ciphertext, 0, ciphertext.length);
		}

		os.flush();
	}

	/**
	 * 메시지를 블럭크기의 배수 길이로 맞춘다.<br>
	 * 늘어난 부분은 0x00으로 채워진다.
	 * 
	 * @param plainData 평문
	 * @param blockSize 블럭크기
	 * @return 블럭크기에 맞춰 pading된 평문
	 */
	private static byte[] getPaddedData(byte[] plainData, int blockSize) {
		// 블럭크기의 배수로 데이터를 맞춘다.
		byte[] paddedData = null;
		int length = ((plainData.length + blockSize - 1) / blockSize)
				* blockSize;
		paddedData = new byte[length];
		for (int i = 0; i < paddedData.length; i++) {
			paddedData[i] = (byte) 0x00;
		}
		System.arraycopy(plainData, 0, paddedData, 0, plainData.length);

		return paddedData;
	}

	/**
	 * Byte 배열을 Hexa값을 갖는 문자열로 변환한다.
	 * 
	 * @param binary
	 *            Byte 배열
	 * @return 16진수 문자열
	 */
	public String BinaryToHexString(byte[] binary) {
		StringBuffer sb = new StringBuffer();
		int unsign_value;
		try {
			for (int i = 0; i < binary.length; i++) {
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

	/**
	 * Hexa값을 갖는 문자열을 Byte배열로 변환해 준다.
	 * 
	 * @param hexastr
	 *            16진수 문자열
	 * @return Byte 배열
	 */
	public byte[] HexStringToBinary(String hexastr) {
		if ((hexastr.length() % 2) > 0)
			throw new RuntimeException("대상문자열 길이가 올바르지 않습니다");

		int size = hexastr.length() / 2;
		byte rtnByte[] = new byte[size];
		for (int i = 0; i < size; i++) {
			rtnByte[i] = (byte) Integer.parseInt(hexastr.substring(2 * i,
					2 * i + 2), 16);
		}

		return rtnByte;
	}

	/**
	 * 메시지를 AES 알로리즘을 이용해 복호화 해 준다.
	 * 
	 * @param strMessage
	 *            복호화 대상 메시지
	 * @return 복호화된 Byte 배열
	 */
	public byte[] decrypt(String strMessage) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return decrypt(strMessage.getBytes());
	}

	public byte[] decrypt(byte[] bytes) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Key key = new SecretKeySpec(m_baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		return cipher.doFinal(bytes);
	}

	/**
	 * 16진수 문자열로 표현된 메시지를 AES 알로리즘을 이용해 복호화 해 준다.
	 * 
	 * @param hexastr
	 *            16진수 문자열
	 * @return 복호화된 메시지
	 */
	public String decryptFromHexString(String hexastr)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return (new String(decrypt(HexStringToBinary(hexastr)))).trim();
	}

	/**
	 * 메시지를 AES알고리즘을 이용해 암호화 해 준다. (패딩은 PKCS#5/#7<br>
	 * 방식을 적용하고 있다.) <br>
	 * 
	 * @param strMessage
	 *            암호화 대상 메시지
	 * @return 암호화된 Byte 배열
	 */
	public byte[] encrypt(String strMessage) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return encrypt(strMessage.getBytes());
	}

	/**
	 * 메시지를 AES알고리즘을 이용해 암호화 해 준다. (패딩은 PKCS#5/#7<br>
	 * 방식을 적용하고 있다.) <br>
	 * 
	 * @param bytes
	 *            암호화 대상 Byte 배열
	 * @return 암호화된 Byte 배열
	 */
	public byte[] encrypt(byte[] bytes) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Key key = new SecretKeySpec(m_baKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		return cipher.doFinal(bytes);
	}

	/**
	 * 메시지를 AES알고리즘을 이용해 암호화 후 16진수 문자열로 반환한다.
	 * 
	 * @param strMessage
	 *            암호화 대상 메시지
	 * @return 암호화 및 16진수 문자열 표현된 값
	 */
	public String encryptToHexString(String strMessage)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return BinaryToHexString(encrypt(strMessage.getBytes()));
	}

	/**
	 * 사용할 메시지의 암호화키를 반환해 준다.
	 * 
	 * @return 암호화키 Byte 배열
	 */
	public byte[] getKey() {
		return m_baKey;
	}

	/**
	 * 사용할 메시지의 암호화키를 설정해 준다.
	 * 
	 * @param bKey
	 *            암호화키 Byte 배열
	 */
	public void setKey(byte[] bKey) {
		m_baKey = new byte[bKey.length];
		System.arraycopy(bKey, 0, m_baKey, 0, bKey.length);
	}
}
