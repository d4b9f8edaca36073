/*
 * Static string helpers for space detection, dotted version comparison, HTML to Spanned, Base64
 * and hex conversion, decimal rounding, and date formatting. Most of them catch their own
 * exceptions and fall back to a default such as false, the input, 0.0 or "".
 */
package com.fenvovik.ebook.common.b2c.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import logging.AppLog;

public class StringUtil2 {

    /*
        Returns true if the string contains a space character.
     */
    public static boolean hasSpace(String text) {
        // Only the ASCII space counts, not tabs or other whitespace. A null text logs the
        // exception and returns false.
        boolean result = false;
        try {

            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    result = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return result;
    }



    /**
     * True only when version1 is strictly greater than version2. version2 is split outside the
     * try, so it needs at least three parts or the exception reaches the caller. For example,
     * "1.2.10" against "1.2.9" is true, "1.3" against "1.2.9" is true, and "1.2" against "1.2.9"
     * is false, because a two-part version1 ignores the third part. A single-part or non-numeric
     * version1 returns false.
     */
    public static boolean isVersionNewer(String version1, String version2) {

        boolean result = false;

        String[] ver2 = version2.split("[.]");

        String sFirstVer2 = ver2[0];
        String sSecondVer2 = ver2[1];
        String sThirdVer2 = ver2[2];

        String[] ver1 = version1.trim().split("[.]");

        try{
            if(ver1.length >= 3){
                String sFirstVer1 = ver1[0];
                String sSecondVer1 = ver1[1];
                String sThirdVer1 = ver1[2];

                if (Integer.parseInt(sFirstVer1) > Integer.parseInt(sFirstVer2))
                    result = true;

                else if (Integer.parseInt(sFirstVer1) == Integer.parseInt(sFirstVer2)) {
                    if (Integer.parseInt(sSecondVer1) > Integer.parseInt(sSecondVer2))
                        result = true;

                    else if (Integer.parseInt(sSecondVer1) == Integer.parseInt(sSecondVer2)) {
                        if (Integer.parseInt(sThirdVer1) > Integer.parseInt(sThirdVer2))
                            result = true;
                    }
                }
            }else{
                String sFirstVer1 = ver1[0];
                String sSecondVer1 = ver1[1];

                if(Integer.parseInt(sFirstVer1) > Integer.parseInt(sFirstVer2)){
                    result = true;
                }else{

                    if(Integer.parseInt(sFirstVer1) == Integer.parseInt(sFirstVer2)) {
                        if (Integer.parseInt(sSecondVer1) > Integer.parseInt(sSecondVer2))
                            result = true;
                    }
                }
            }
        }catch(Exception e){
            AppLog.error2("StringUtil Exception ==> " + e);
            return false;
        }

        return result;
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // Html.FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            result = Html.fromHtml(html);
        } else {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return result;
    }

    public static String decodeBase64(String encoded) {
        // On any decode failure the input comes back unchanged, so callers cannot tell a failure
        // from a string that decoded to itself.
        String decodedEncoded = encoded;
        try {
            decodedEncoded = new String(Base64HexCipher.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        }catch (Exception e){
            AppLog.errorWithTrace(null, e);
        }

        return decodedEncoded;
    }


    public static String toHex(String src) {
        String hexResult = src;
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android; on failure
            // the source string is returned.
            hexResult = HexUtil.encode(src.getBytes(), 16);
        }catch (Exception e){
            AppLog.errorWithTrace(null, e);
        }

        return hexResult;
    }

    /**

     - 소수점 자리수 핸들링
     @param num : 핸들링 원본 숫자
     @param position : 소수점 자리수
     @param handling : 반올림(U), 내림(F), 올림(C), 반내림(D) - 기본값은 소수점 첫째자리에서 반내림이 기본이므로 곱하기 10 처리를 대비하여 기본값은 버림으로 셋팅
     @return double
     */
    public static double roundDouble(double num, int position, String handling){
        // Any handling other than U, F or C, including "D", rounds toward zero, and a null
        // handling returns 0.0. The two differ for negatives: at one place -1.25 gives -1.3 with F
        // but -1.2 with the default. new BigDecimal(num) keeps the exact binary value, so U turns
        // 2.675 at two places into 2.67.
        double dReturnValue = 0.0d;
        try{
            BigDecimal bd = null;
            if(handling.equalsIgnoreCase("U")){
                bd = new BigDecimal(num).setScale(position, BigDecimal.ROUND_HALF_UP);

            }else if(handling.equalsIgnoreCase("F")){
                bd = new BigDecimal(num).setScale(position, BigDecimal.ROUND_FLOOR);

            }else if(handling.equalsIgnoreCase("C")){
                bd = new BigDecimal(num).setScale(position, BigDecimal.ROUND_CEILING);

            }else {
                bd = new BigDecimal(num).setScale(position, BigDecimal.ROUND_DOWN);
            }

            dReturnValue = Double.parseDouble(bd.toString());

        }catch(Exception e){
            e.printStackTrace();
        }
        return dReturnValue;
    }

    /**
     * YYYYMMDD로 되어있는 날짜 앞에 "-" 나 "."등을 추가 해주는 함수
     */
    public static String formatDateWithSeparator(String date, String addChar) {
        String foramtS = "";

        try {
            // For example, "12345678" with "-" gives "1234-56-78". Characters after the eighth
            // stay in the last part, and input shorter than six characters returns "".
            foramtS = date.substring(0, 4) + addChar;
            foramtS += date.substring(4, 6) + addChar;
            foramtS += date.substring(6);
        } catch (Exception e){
            AppLog.errorWithTrace(null, e);
            foramtS = "";
        }

        return foramtS;
    }


    public static boolean isValid(String text) {
        // Rejects null, blank and the literal text "null".
        return text != null && text.trim().length() > 0 && text.length() > 0 && !text.equals("null");
    }
}
