package com.draledex.commonlib.util;

public class UnicodeUtil {
    public static String decode(String str) {
        StringBuffer result = new StringBuffer();
        String  pre   = null;
        String  post  = null;
    
        while(true) {
            // Each backslash-u must be followed by exactly four hex digits. Otherwise substring or
            // parseInt throws. Text between escapes is copied unchanged.
            int idx = str.indexOf("\\u");
    
            if(idx > -1) {
                char c = (char)Integer.parseInt(str.substring( idx+2, idx+6 ), 16);
            
                pre  = str.substring(0, idx);
                post = str.substring(idx+6);
            
                result.append(pre).append( String.valueOf(c) );
                str = post;
            } else {
                break;
            }
        }
        
        return result.append(str).toString();
    }


    /**
     * 문자열을 유니코드 형태로 인코딩
     * 
     * @param str
     * @return
     */
    public static String encode(String str) {
        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < str.length(); i++) {
            // decode는 \\u 뒤의 4자리 16진수를 읽으므로 4자리로 맞춘다
            String hex = Integer.toHexString(str.charAt(i));
            while (hex.length() < 4) {
                hex = "0" + hex;
            }
            // A space stays as is. Every other char becomes backslash-u plus four lowercase hex
            // digits, which decode parses back, so 'A' becomes backslash-u0041.
            sb.append(str.charAt(i) == ' ' ? " " : "\\u" + hex);
        }

        return sb.toString();
    }

}
