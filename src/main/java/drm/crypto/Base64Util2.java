package drm.crypto;

/**
 * Base 64 텍스트 문자열을 이진 데이터로 디코딩한다.
 */
public class Base64Util2 {
	private static final String lineSeparator = System.getProperty("line.separator");

	private static char[] encodeTable;
	private static byte[] decodeTable;

	static {
		encodeTable = new char[64];
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			encodeTable[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			encodeTable[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			encodeTable[i++] = c;
		encodeTable[i++] = '+';
		encodeTable[i++] = '/';

		decodeTable = new byte[128];
		for (i = 0; i < decodeTable.length; i++)
			decodeTable[i] = -1;
		for (i = 0; i < 64; i++)
			decodeTable[encodeTable[i]] = (byte) i;
	}

	/**
	 * 인코딩된 Base 64 String 을 바이트 배열로 반환.
	 * 
	 * @param s
	 *            Base 64 인코딩의 String.
	 * 
	 * @return <tt>base64</tt>를 식별하는 바이트 배열.
	 * 
	 * @exception IllegalArgumentException
	 *                입력의 일부가 유효한
	 *                Base 64 인코딩이 아닌 경우.
	 */
	public static byte[] decode(String s){
		return decode(s.toCharArray());
	}

	/**
	 * 인코딩된 문자의 Base 64 배열을 바이트 배열로 반환.
	 * 
	 * @param in
	 *            입력 Base 64 인코딩 문자 배열.
	 * 
	 * @return 입력을 식별하는 바이트 배열.
	 * 
	 * @exception IllegalArgumentException
	 *                입력의 일부가 유효한
	 *                Base 64 인코딩이 아닌 경우.
	 */
	public static byte[] decode(char[] in){
		return decode(in, 0, in.length);
	}

	/**
	 * 입력으로부터 디코딩된 Base 64 문자의 배열을 바이트 배열로 반환.
	 * 
	 * @param in
	 *            입력 Base 64 인코딩 문자 배열.
	 * @param iOff
	 *            문자 입력 오프셋.
	 * @param iLen
	 * 				입력 길이(오프셋 고려하지 않음)
	 * 
	 * @return in 을 식별하는 바이트 배열.
	 * 
	 * @exception IllegalArgumentException
	 *                입력의 일부가 유효한
	 *                Base 64 인코딩이 아닌 경우.
	 */
	public static byte[] decode(char[] in, int iOff, int iLen){
		if (iLen % 4 != 0)
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		while (iLen > 0 && in[iOff + iLen - 1] == '=')
			iLen--;
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;

		while (ip < iEnd) {
			char i0 = in[ip++];
			char i1 = in[ip++];
			char i2 = ip < iEnd ? in[ip++] : 'A';
			char i3 = ip < iEnd ? in[ip++] : 'A';

			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

			byte b0 = decodeTable[i0];
			byte b1 = decodeTable[i1];
			byte b2 = decodeTable[i2];
			byte b3 = decodeTable[i3];

			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;

			out[op++] = (byte) o0;
			if (op < oLen)
				out[op++] = (byte) o1;
			if (op < oLen)
				out[op++] = (byte) o2;
		}

		return out;
	}
}
