package udk.android.util.enc;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import udk.android.code.KeepName;

@KeepName
public class DESedeUtil extends CipherUtil {
	public static byte[] getPaddedData(byte[] originalData, int blockSize) {
		int extendedDataLen = ((originalData.length + blockSize - 1) / blockSize) * blockSize;
		byte[] extendedData = new byte[extendedDataLen];
		for (int i = 0; i < extendedDataLen; i++) {
			extendedData[i] = 0;
		}
		
		System.arraycopy(originalData, 0, extendedData, 0, originalData.length);
		
		return extendedData;
	}
	
	public static void main(String[] args) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] arrKey = digest.digest("KEY_STRING".getBytes());
		
		DESedeUtil deu = new DESedeUtil();
		deu.setKey(arrKey);
		String cipher = deu.encryptToHexString("Encrypt me!!!");
		
		System.out.println(cipher);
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

		if (s.length() % 2 > 0)
			throw new RuntimeException("WRONG LENGTH");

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
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public byte[] decrypt(String s) throws InvalidKeyException,
	NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		return decrypt(s.getBytes());
	}

	/**
	 * 데이터의 복호화
	 * @param binData 바이너리형태의 데이터 배열
	 * @return 복호화되어 나온 바이너리 데이터 배열
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public byte[] decrypt(byte[] binData) throws InvalidKeyException,
	NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		DESedeKeySpec keySpec = new DESedeKeySpec(m_baKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESEDE");
		SecretKey key = keyFactory.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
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
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	@KeepName
	public String decryptFromHexString(String s) throws InvalidKeyException,
	NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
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
	 * @throws InvalidKeySpecException
	 */
	public byte[] encrypt(String s) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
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
	 * @throws InvalidKeySpecException
	 */
	public byte[] encrypt(byte[] binData) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
		// zero padding up to the next multiple of 8 (a full block is added when already aligned)
		int extendedDataLen = ((binData.length + 8) / 8) * 8;
		byte[] extendedData = new byte[extendedDataLen];
		for (int i = 0; i < extendedDataLen; i++) {
			extendedData[i] = 0;
		}
		
		System.arraycopy(binData, 0, extendedData, 0, binData.length);
		
		DESedeKeySpec keySpec = new DESedeKeySpec(m_baKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESEDE");
		SecretKey key = keyFactory.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] cipherData = cipher.doFinal(extendedData);
		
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
	 * @throws InvalidKeySpecException
	 */
	@KeepName
	public String encryptToHexString(String s) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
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
