package udk.android.util;

import strings.StringConcat;

public class UnicodeUtil {
    public static String encode(String source)
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<source.length(); i++) {
            String tmpStr;
            if (source.charAt(i) == ' ') {
                tmpStr = " ";;
            }else {
                sb.append("\\u");
                tmpStr = Integer.toHexString((int) source.charAt(i));
                while (tmpStr.length() < 4)
                    tmpStr = StringConcat.concat("0", tmpStr);
            }
            sb.append(tmpStr);
        }
        return sb.toString();
    }

    public static String decode(String source) {
        StringBuffer sb = new StringBuffer();
        String str = source;
        int begin =0, end=0;

        begin = str.indexOf("\\u");

        while (begin > -1) {

            end = begin + 6;
            char ch =(char) Integer.parseInt(str.substring(begin+2,end),16);

            sb.append(str.substring(0,begin));
            sb.append(String.valueOf(ch));
            str = str.substring(end);
            begin = str.indexOf("\\u");
        }

        sb.append(str);
        return sb.toString();
    }
}
