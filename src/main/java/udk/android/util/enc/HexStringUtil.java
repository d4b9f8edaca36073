/*
 * Turns bytes into uppercase two-digit hex text and back; hashWithSHA1 feeds its digest through
 * BinaryToHexString.
 */
package udk.android.util.enc;

import java.security.MessageDigest;

/**
 * Converts bytes to and from hex strings.
 */
public class HexStringUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String BinaryToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The high nibble comes first, and & 0xF drops the sign bits that >> carries in, so
			// (byte)0xAB gives 'A' then 'B'.
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	public static byte[] HexStringToBinary(String hex) {
		// An odd length loses the last character, and parseInt accepts both letter cases.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	/**
	 * SHA-1 of the text in the charset, as hex.
	 */
	public static String hashWithSHA1(String text, String charset) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return BinaryToHexString(md.digest(text.getBytes(charset)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
