package com.fenvovik.ebook.common.b2c.util;

import android.util.Base64;

public class Base64HexCipher {
    /**
     * Base64 text whose payload is hex characters, two per byte. The output length is half the
     * decoded length, and an odd trailing character is dropped.
     */
    public static byte[] decode(String encoded, int flags) {
        byte[] baDecoded = Base64.decode(encoded, flags);
        if (baDecoded == null) {
            return null;
        }

        byte[] baTemp;
        byte[] baSeed;
        byte[] baEncrypt;
        byte[] baResult;

        int posTemp = 0;
        int posResult = 0;

        int encLength = baDecoded.length / 2;

        // 초기화.
        int i = 0;
        baSeed = new byte[encLength];
        for (i = 0; i < encLength; i++) baSeed[i] = 0;

        // hex 문자열을 바이트로 변환한다.
        baTemp = hexBytesToBytes(baDecoded);

        baEncrypt = new byte[encLength];
        for (i = 0; i < encLength; i++) baEncrypt[i] = 0;

        // 복호화 결과가 저장될 공간.(초기화.)
        baResult = new byte[encLength];
        for (i = 0; i < encLength; i++) baResult[i] = 0;

        // Each output byte is the input byte XOR (seed1 / 256), cast to byte. Example: first byte
        // 0x41 gives 0x41 ^ 4 = 0x45, and seed1 then becomes (65 + 1024) * 86432 + 13567 =
        // 94138015.
        long seed1 = 1024;
        long seed2 = 0;

        for (posTemp = 0, posResult = 0; posTemp < encLength; posTemp++, posResult++) {
            // Lift negative bytes into 0..255 so the seed update uses unsigned values.
            if (baTemp[posTemp] < 0) {
                seed2 = (int) baTemp[posTemp] + 256;
            } else {
                seed2 = (int) baTemp[posTemp];
            }

            int temp = (int) ((seed2) ^ (seed1 / 256));

            baResult[posResult] = (byte) temp;

            // 다음 바이트에 쓸 seed를 갱신한다.
            seed1 = seed2 + seed1;
            // seed1 is a long and wraps silently on overflow. Output depends on that exact wrap,
            // so the type and the order of steps must stay as they are.
            seed1 *= 86432L;
            seed1 = 13567 + seed1;
        }

        return baResult;
    }

    /**
     * 현재 Ascii코드 값을 Hex값으로 변환해주는 함수.
     */
    private static int hexByteToInt(byte binary) {
        int result = 0;

        // Any byte that is not A-F or a-f becomes binary - 0x30, with no range check.
        switch (binary) {
            case 0x41:      // 대문자 A
            case 0x61:      // 소문자 a
                result = 10;
                break;
            case 0x42:      // 대문자 B
            case 0x62:      // 소문자 b
                result = 11;
                break;
            case 0x43:      // 대문자 C
            case 0x63:      // 소문자 c
                result = 12;
                break;
            case 0x44:      // 대문자 D
            case 0x64:      // 소문자 d
                result = 13;
                break;
            case 0x45:      // 대문자 E
            case 0x65:      // 소문자 e
                result = 14;
                break;
            case 0x46:      // 대문자 F
            case 0x66:      // 소문자 f
                result = 15;
                break;
            default:        // 0~9
                result = binary - 0x30;
                break;
        }

        return result;
    }

    /**
     * 16진수 문자 배열을 정수로 변환해주는 함수.
     */
    private static int hexToInt(char[] cTemp) {
        int index = 0;
        int length = cTemp.length;
        int result = 0;

        // Big-endian: with two characters, result = first * 16 + second. Example: "1F" gives 31.
        for (index = 0; index < length; index++) {
            result *= 16;
            result += hexByteToInt((byte) cTemp[index]);
        }

        return result;
    }

    /**
     * hex 문자열 바이트 배열을 실제 바이트 배열로 변환한다.
     */
    private static byte[] hexBytesToBytes(byte[] baTemp) {

        int offset = 0;
        byte bytRes = 0;
        int tempLength = baTemp.length / 2;
        char[] cTemp = new char[2];
        byte[] baData = new byte[tempLength];

        for (int i = 0; i < tempLength; i++) {
            // 1byte씩 2byte(가로 길이 2byte)씩 끊어서 연산한다.
            int posEnc = i * 2;

            // Hex 특성상 한 Byte가 4bit 의미를 가지므로 2 Byte 씩 끊어서 이를 16진수(Hex)로 바꿔야 실제 데이터를 볼수 있다.
            cTemp[0] = (char) baTemp[posEnc];
            cTemp[1] = (char) baTemp[posEnc + 1];
            // The cast keeps the low 8 bits, so values above 127 become negative here.
            bytRes = (byte) hexToInt(cTemp);

            // 음수이면 부호 없는 값으로 보정한다.
            offset = bytRes;
            if (offset < 0) offset += 256;

            // 16진수로 바꾼 값을 결과를를 새로만든 byte[] 배열에 저장한다.
            baData[i] = (byte) offset;
        }
        return baData;
    }
}
