package com.fenvovik.ebook.common.b2c.common;

import android.util.Base64;

/**
 * Base64Decoder.decodeDecrypted 의 반대: 바이트마다 이어지는 키로 XOR 한 값을 16진 문자열로 바꾸고
 * Base64 로 인코딩한다 (nFlag = android.util.Base64 플래그).
 * 결과는 URL 의 값으로 붙고 (WebBrowser 의 로그인 주소) Base64Decoder 로 URL_SAFE(8) 로 되읽히므로
 * 늘 URL_SAFE 한 줄(NO_WRAP)로 쓴다: 로그인 주소가 넘기는 16 은 NO_CLOSE (스트림용) 라 줄바꿈을 막지 않는다.
 */
public class Base64Encoder {

	public static String encodeEncryptedBytes(byte[] szSrc, int nFlag) {
		StringBuilder hex = new StringBuilder();
		long nKey = 1024, nmod = 256;
		for (int I = 0; I < szSrc.length; I++) {
			long nXor = nKey / nmod;
			long nResult = (((szSrc[I] < 0) ? szSrc[I] + 256 : szSrc[I]) ^ nXor) & 0xFF;
			hex.append(String.format("%02X", nResult));
			nKey = (13567 + ((nResult + nKey) * 86432));
		}
		return Base64.encodeToString(hex.toString().getBytes(), nFlag | Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
