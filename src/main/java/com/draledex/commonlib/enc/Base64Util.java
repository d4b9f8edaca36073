package com.draledex.commonlib.enc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * BASE-64 인코딩 지원 클래스
 */
public class Base64Util {
	/**
	 * Base64 디코딩을 수행하는 메소드
	 * 
	 * @param encString
	 *            Base64로 인코딩된 문자
	 * @return Base64가 디코딩된 byte 배열
	 */
	public static byte[] decode(String encString) {
		BASE64Decoder base64Decoder = new BASE64Decoder();
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream out = null;
		try {
			try {
				bis = new ByteArrayInputStream(encString.getBytes()); // 디코딩 될 데이터를
																		// 담을 ByteArray
				out = new ByteArrayOutputStream(); // 디코딩 된 데이터를 담을 ByteArray
				base64Decoder.decodeBuffer(bis, out); // 디코딩

				return out.toByteArray();
			} finally {
				if (bis != null) {
					bis.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Base64 인코딩을 수행하는 메소드
	 * 
	 * @param bytes
	 *            데이터 Byte 배열
	 * @return Base64 인코딩 된 String 문자열
	 */
	public static String encode(byte[] bytes) {
		BASE64Encoder base64Encoder = new BASE64Encoder();
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream out = null;
		try {
			try {
				bis = new ByteArrayInputStream(bytes);
				out = new ByteArrayOutputStream();
				base64Encoder.encodeBuffer(bis, out);

				return new String(out.toByteArray()).trim();
			} finally {
				if (bis != null) {
					bis.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		String infoString = "0@17A64568400E4C438F08055865E7E938@28@친구@viewOk@2010-02-18 오전 11:44:40";

		byte[] bytes = infoString.getBytes("EUC-KR");

		String result = Base64Util.encode(bytes);

		System.out.println(result);
	}

	// 검사 예외를 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
