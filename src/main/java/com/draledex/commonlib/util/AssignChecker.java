/*
 * Static checks for whether values are set and whether a value is in an array, plus character
 * tests for ASCII letters, digits, Hangul and Hebrew. It also splits a Hangul syllable into its
 * initial and final consonant. String overloads trim the input first and give false, -1 or 0 when
 * it is null or blank. Each isEmpty overload negates the matching isAssigned, so the String forms
 * treat the text "null", in any case, as empty.
 */
package com.draledex.commonlib.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public class AssignChecker {

    private static final String HEBREW_UNICODE_PATTERN = "[\\u05D0-\\u05EA\\u05F0-\\u05F2\\u05BE\\u05C0\\u05C3\\u05F3\\u05F4\\u05B0-\\u05C4\\u0591-\\u05AF\\u200D]+";

    /**
     * The 19 compatibility jamo, in the order Unicode uses for initial consonants in precomposed
     * syllables, so the initial-consonant index of a syllable picks its entry.
     */
    private static final char[] firstSounds = {
        0x3131, 0x3132, 0x3134, 0x3137, 0x3138,
        0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
        0x3146, 0x3147, 0x3148, 0x3149, 0x314A,
        0x314B, 0x314C, 0x314D, 0x314E
    };

    public static char getFirstElement(char ch) {
        if (isHangul(ch) == false) return ch;
        // 자모 문자는 그 자체가 초성이다.
        if (ch < 0xAC00) return ch;
        // 0x24C is 588, the number of syllables (21 vowels times 28 finals) that share each
        // initial; for U+B098 the offset is 1176, 1176 / 588 = 2, giving 0x3134.
        return firstSounds[(ch - 0xAC00) / 0x24C];
    }

    public static char getFirstElement(String str) {
        if (str == null) return 0;
        str = str.trim();
        if (str.length() == 0) return 0;
        return getFirstElement(str.charAt(0));
    }

    /**
     * 주어진 한글문자의 종성 코드를 반환한다. 한글이 아니면 -1을 반환한다.
     */
    public static int getLastElementCode(char ch) {
        if (isHangul(ch) == false) return -1;
        // Returns 0 to 27, where 0 means no final consonant; U+AC01 gives 1. For jamo the offset
        // is negative, so the remainder is zero or negative, and hasLastElement reports no final.
        return (ch - 0xAC00) % 28;
    }

    /**
     * 문자열 마지막 문자의 종성 코드를 반환한다.
     */
    public static int getLastElementCode(String str) {
        if (str == null) return -1;
        str = str.trim();
        int len = str.length();
        if (len == 0) return -1;
        return getLastElementCode(str.charAt(len - 1));
    }

    public static final String guessTextFileEncoding(String pathStr) throws FileNotFoundException {
        InputStreamReader fs = null;
        try {
            fs = new InputStreamReader(new FileInputStream(pathStr));
            // Reports the charset the reader was built with, which is the platform default because
            // none was given; the file's bytes are never read. A missing file throws
            // FileNotFoundException.
            return fs.getEncoding();
        } finally {
            CloseUtil.close(fs);
        }
    }

    /**
     * 주어진 한글문자에 마지막 요소가 있는지 여부를 반환한다.
     *
     * @see #getLastElementCode
     */
    public static boolean hasLastElement(char ch) {
        return getLastElementCode(ch) > 0;
    }

    /**
     * 그 문자열에 마지막 요소가 있는지 여부를 반환한다.
     *
     * @see #getLastElementCode
     */
    public static boolean hasLastElement(String str) {
        if (str == null) return false;
        str = str.trim();
        int len = str.length();
        if (len == 0) return false;
        return hasLastElement(str.charAt(len - 1));
    }

    /** Returns the elements of _orig that also appear in _selected. */
    public static ArrayList in(Object[] _orig, Object[] _selected) {

        // Returns null rather than an empty list when either array is empty; because
        // isEmpty(Object[]) also counts any null element as empty, a null element in either array
        // gives null too. Order and duplicates of _orig are kept, so {a,b,a} against {a} gives
        // [a,a].
        if (isEmpty(_orig) || isEmpty(_selected)) return null;

        ArrayList rsltList = new ArrayList();

        for (int i = 0; i < _orig.length; i++) {
            for (int j = 0; j < _selected.length; j++) {
                if (_orig[i].equals(_selected[j])) {
                    rsltList.add(_orig[i]);
                    break;
                }
            }
        }

        return rsltList;
    }

    /** Finds an int in the array. */
    public static boolean in(int target, int[] src) {

        if (src == null) return false;

        for (int i = 0; i < src.length; i++) {
            if (target == src[i]) return true;
        }

        return false;
    }

    /** Finds an object in the array. */
    public static boolean in(Object target, Object[] src) {

        // A null target or a null src makes the result false. Null elements never match.
        if (isEmpty(target) || src == null) return false;

        for (int i = 0; i < src.length; i++) {
            if (target.equals(src[i])) return true;
        }

        return false;
    }

    /** Finds a String in the array. */
    public static boolean in(String target, String[] src)
        throws
            IllegalAccessException
          , NoSuchMethodException
          , InvocationTargetException
    {
        return in(target, src, true);
    }

    /** Finds a String in the array. */
    public static boolean in(String target, String[] src, boolean caseSensitive)
        throws
            IllegalAccessException
          , NoSuchMethodException
          , InvocationTargetException
    {
        // A blank target or a null src makes the result false. Null elements never match.
        if (isEmpty(target) || src == null) return false;

        Method m = null;
        if (caseSensitive == true) {
            // The comparison method is looked up once before the loop; invoke returns a boxed
            // Boolean, and a null element compares false under either method.
            m = String.class.getMethod("equals", new Class[] { Object.class });
        } else {
            m = String.class.getMethod("equalsIgnoreCase", new Class[] { String.class });
        }
        for (int i = 0; i < src.length; i++) {
            if (((Boolean)m.invoke(target, src[i])).booleanValue() == true) return true;
        }

        return false;
    }

    /**
     * Finds a String in the array.
     *
     * in 함수를 silently하게 호출하는 wrapper함수
     */
    public static boolean inSilently(String target, String[] src) {
        // Any exception, including a reflection failure, is reported as not found.
        try {
            return in(target, src);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Finds a String in the array.
     *
     * in 함수를 silently하게 호출하는 wrapper함수
     */
    public static boolean inSilently(String target, String[] src, boolean caseSensitive) {
        try {
            return in(target, src, caseSensitive);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean includeHebrew(String str) {
        // Blank strings and the text "null" return false before any regex runs.
        if (isEmpty(str)) return false;
        return RegexUtil.testInclude(str, HEBREW_UNICODE_PATTERN);
    }

    public static boolean isAlpNum(char ch) {
        return isAlpha(ch) || isNumber(ch);
    }

    public static boolean isAlpNum(String str) {
        if (str == null) return false;
        str = str.trim();
        int len = str.length();
        if (len == 0) return false;
        for (int i = 0; i < len; i++) {
            if (isAlpNum(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAlpha(char ch) {
        // Underscore and space count as letters, so isAlpha("a_b c") is true, while digits need
        // isNumber.
        return ((ch >= 'a') && (ch <= 'z'))
                || ((ch >= 'A') && (ch <= 'Z'))
                || (ch == '_')
                || (ch == ' ');
    }

    public static boolean isAlpha(String str) {
        if (str == null) return false;
        str = str.trim();
        int len = str.length();
        if (len == 0) return false;
        for (int i = 0; i < len; i++) {
            if (isAlpha(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAssigned(Object param){
        return (param != null);
    }

    public static boolean isAssigned(String param){
        // Whitespace-only text and the literal "null", in any case, count as not assigned.
        return (param != null) && (param.trim().length() > 0) && (!param.equalsIgnoreCase("null"));
    }

    public static boolean isAssigned(Collection param){
        return (param != null) && (param.size() > 0);
    }

    public static boolean isAssigned(Object[] param){
        // Unassigned if any element is null; a String[] whose static type is Object[] takes this
        // overload, so blank strings in it still pass.
        if((param == null) || (param.length==0)) return false;
        for (int i=0; i < param.length; i++) {
            if (isEmpty(param[i]) == true) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAssigned(String[] param){
        if((param == null) || (param.length==0)) return false;
        for (int i=0; i < param.length; i++) {
            if (isEmpty(param[i]) == true) {
                // Here each element goes through isEmpty(String), so a blank or "null" element
                // makes the whole array unassigned.
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(Object param){
        return !isAssigned(param);
    }

    public static boolean isEmpty(String param){
        return !isAssigned(param);
    }

    public static boolean isEmpty(Collection param){
        return !isAssigned(param);
    }

    public static boolean isEmpty(Object[] param){
        return !isAssigned(param);
    }

    public static boolean isEmpty(String[] param){
        return !isAssigned(param);
    }

    public static boolean isHanAlp(char ch) {
        return isAlpha(ch) || isHangul(ch);
    }

    public static boolean isHanAlp(String str) {
        if (str == null) return false;
        str = str.trim();
        int len = str.length();
        if (len == 0) return false;
        for (int i = 0; i < len; i++) {
            if (isHanAlp(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean isHangul(char ch) {
        // Digits are rejected first; the range 0xAC00 to 0xD7A3 covers the 11,172 precomposed
        // syllables. Outside it, only the 19 initial-consonant jamo in firstSounds match, so vowel
        // jamo do not.
        if (isNumber(ch)) return false;
        if ((ch >= 0xAC00) && (ch <= 0xD7A3)) return true;
        for (int i = 0; i < firstSounds.length; i++) {
            if (ch == firstSounds[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHangul(String str) {
        if (str == null) return false;
        str = str.trim();
        int len = str.length();
        if (len == 0) return false;
        boolean isHangul = false;
        for (int i = 0; i < len; i++) {
            if (isHangul(str.charAt(i)) == false) {
                return false;
            }
            isHangul = true;
        }
        return isHangul;
    }

    public static boolean isHebrew(String str) {
        if (isEmpty(str)) return false;

        return RegexUtil.testEquals(str,HEBREW_UNICODE_PATTERN);
    }

    public static boolean isNumber(char ch) {
        return (ch >= '0') && (ch <= '9');
    }

    public static boolean isNumber(String str) {
        if (str == null) return false;
        str = str.trim();
        int len = str.length();
        if (len == 0) return false;
        for (int i = 0; i < len; i++) {
            if (isNumber(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) {
    }

}
