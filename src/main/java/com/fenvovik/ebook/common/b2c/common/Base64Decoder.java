/*
 * Reverses a text encoding in three stages. First it Base64-decodes with the caller's flags. Then
 * it reads the result as hexadecimal text, two characters per byte. Finally it undoes a running
 * XOR whose key changes after every byte. getHexToValue and the two getHexToDecimal overloads
 * carry out the hex stage.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.util.Base64;

import java.io.IOException;

public class Base64Decoder {

	public static byte[] decodeDecrypted(String szMessage, int nFlag)
			throws IOException {

		byte[] szSrc;
		int nSrcLen = 0;

		szSrc = Base64.decode(szMessage, nFlag);

		if (szSrc != null)
			nSrcLen = szSrc.length;
		else
			return null;

		byte[] szFirstResult = new byte[nSrcLen / 2];
		int I;
		for (I = 0; I < nSrcLen / 2; I++)
			szFirstResult[I] = 0x00;

		szFirstResult = getHexToValue(szSrc);

		byte[] szBuf = new byte[nSrcLen / 2];
		for (I = 0; I < nSrcLen / 2; I++)
			szBuf[I] = 0x00;

		byte[] szResult = new byte[nSrcLen / 2];
		for (I = 0; I < nSrcLen / 2; I++)
			szResult[I] = 0x00;
		
		long nKey = 1024, nXor = 0, nXorResult = 0;
		long nFirstResult = 0, nmod = 256;
		long cFirstResultKey = 0;

		// Each output byte is the hex byte XOR nKey / 256, and the next key comes from the
		// unsigned input byte plus the old key. On the first step, nKey 1024 gives 4, so input
		// 0x45 yields 0x41. Long arithmetic wraps on overflow, and the byte cast keeps only the
		// low 8 bits.
		for (I = 0; I < nSrcLen / 2; I++) {

			nFirstResult = (szFirstResult[I] < 0) ? szFirstResult[I] + 256
					: szFirstResult[I];

			nXor = nKey / nmod;
			nXorResult = (nFirstResult ^ nXor);
			szResult[I] = (byte) nXorResult;

			cFirstResultKey = nFirstResult + nKey;
			nKey = (13567 + (cFirstResultKey * 86432));
		}

		return szResult;
	}

	private static byte[] getHexToValue(byte[] szSrc) {
		int nLen, I;
		nLen = szSrc.length;

		byte[] szDest = new byte[nLen / 2];
		char[] szChar = new char[2];

		byte btDest;
		int nDest;

		// An odd-length hex string leaves its last character unused.
		for (I = 0; I < nLen / 2; I++) {
			szChar[0] = (char) szSrc[I * 2];
			szChar[1] = (char) szSrc[I * 2 + 1];

			nDest = getHexToDecimal(szChar);

			btDest = (byte) nDest;
			szDest[I] = (byte) ((btDest < 0) ? btDest + 256 : btDest);
		}

		return szDest;
	}

	private static int getHexToDecimal(char[] szSrc) {
		int nRet = 0, I;
		byte cChar;
		int nLen = szSrc.length;

		for (I = 0; I < nLen; I++) {
			cChar = (byte) szSrc[I];
			nRet *= 16;
			nRet += getHexToDecimal(cChar);
		}

		return nRet;
	}

	/**
	 * Letters A to F in either case map to 10 to 15, and everything else maps to its character
	 * code minus 48, so digits give 0 to 9.
	 */
	private static int getHexToDecimal(byte cChar) {
		switch (cChar) {
		case 65:
		case 97:
			return 10;
		case 66:
		case 98:
			return 11;
		case 67:
		case 99:
			return 12;
		case 68:
		case 100:
			return 13;
		case 69:
		case 101:
			return 14;
		case 70:
		case 102:
			return 15;
		default:
			return (cChar - 48);
		}
	}
}
