package com.draledex.commonlib.util;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringUtil {

	static SimpleDateFormat dateFormat = null;

	public static String hsubstring(String str, int offset, int size) { //한글길이에 따른 substring

		if(str == null)
			return null;

		byte[] dataStr = null;
		int strSize = byteLength(str);

		size = strSize - offset < size ? strSize - offset: size;
		try {
			dataStr = str.getBytes("KSC5601");
		} catch(UnsupportedEncodingException uee) {
		}


		int offRt = offset;
		int sizeRt = size;

		if(isWaist(dataStr, offRt) ) {
			offRt ++;
		}

		if(isWaist(dataStr, offRt + size) ) {
			sizeRt --;
		}

		byte[] dataRt = new byte[sizeRt];

		System.arraycopy(dataStr, offRt, dataRt, 0, sizeRt );

		return new String(dataRt);
	}

	public static String insertAnd(String str) {

		if(str == null)
			return str;

		StringBuffer strbuf = new StringBuffer();

		StringTokenizer tok = new StringTokenizer(str);

		while(tok.hasMoreTokens()) {
			strbuf.append(tok.nextToken());
			if(tok.hasMoreTokens()) {
				strbuf.append(" and ");
			}
		}

		return strbuf.toString();

	}

	public static boolean isAssigned(String str) {
		return !(str == null || str.trim().equals(""));
	}

	public static boolean isEmpty(String str) {
		return !assigned(str);
	}

	public static boolean isEmpty(String[] str) {
		if (str == null) return true;
		if (str.length == 0) return true;
		for (int i = 0; i<str.length; i++) {
			if (isEmpty(str[i])) return true;
		}

		return false;
	}

	public static boolean isNumber(String value) {
    try {
      Integer.parseInt(value);
    } catch(NumberFormatException e) {
      return false;
    }
    return true;
  }

	public static boolean isWaist(byte[] dataRt, int index) {

		if(index == 0) return false;

		int byte1, byte2;

		int i;
		for(i = 0; i < index; i ++) {
			byte1 = dataRt[i];
			if(i + 1 >= dataRt.length) break;
			byte2 = dataRt[i+1];

			if((-95 <= byte1 && byte1 <= -84 && -96 < byte2 && byte2 < -1) ||
			    (-80 <= byte1 && byte1 <= -56 && -96 < byte2 && byte2 < -1) ||
			    (-54 <= byte1 && byte1 <= -3 && -96 < byte2 && byte2 < -1)) {
				i ++;
			}

		}

		return (i != index);
	}

	public static boolean isWhiteSpace(char c) {
		return ((c == ' ') || (c == '\r') || (c=='\n'));
	}

	public static boolean isWhiteSpace(String s) {
		if (s==null)
			return true;
		else if (s.length()==0)
				return true;
			else
				return isWhiteSpace(s.charAt(0));
	}

	public static void logSQL(String sql, Vector args) {

		String strLog = StringUtil.makeSQLComplete(sql, args);

		FileUtil.writeLog(strLog);
	}

	public static void main(String[] args) {

		System.out.println(StringUtil.compare("abcde",  "c de", 3 ));
	}

	public static String makeSQLComplete(String normal_query, Vector vecArgs) {

		if (vecArgs == null)	return normal_query;

		StringBuffer sb_rs = new StringBuffer();

		java.util.StringTokenizer st = new StringTokenizer(normal_query, "?");

		String strToken = "";
		String strArg = "";
		int i = 0 ;

		while(st.hasMoreElements() ){

			strToken = st.nextToken();
			strArg = "";

			if (i < vecArgs.size()) {
				strArg = (String) vecArgs.get(i);
				strArg = new StringBuffer("'").append(ReplaceString(strArg, "'", "''")).append("'").toString();
			}

			sb_rs.append(strToken);
			sb_rs.append(strArg);

			i ++;
		}

		return sb_rs.toString();
	}

	public static int ngram(String str1, String str2){
		return ngram(str1, str2, 6);
	}

	public static int ngram(String str1, String str2, int n){
 		String gram1 = str1.replaceAll("[\\u0000-\\u001f\\s]", "");
 		String gram2 = str2.replaceAll("[\\u0000-\\u001f\\s]", "");

 		String gram = "";
 		int i,j = 0, g1len = gram1.length(), g2len = gram2.length(), count=0;

 		for(i=0; i<=g1len-n; i++) {
  			gram = gram1.substring(i, i+n);

  			for(j=0; j<=g2len-n; j++) if (gram.equals(gram2.substring(j, j+n))) count++;
 		}

 		return count;
	}

	public static String padl(String str, int len) {
		return padl(str, len, '0');
	}

	public static String padl(String str, int len, char chPad) {

		if ( str == null ) str = "";

		StringBuffer sb_rs = new StringBuffer();

		int cut = ((str.length() < len) ? str.length() : len);
		sb_rs.append(str.substring(0, cut));

		for (int i = len - cut;  i > 0; i--)
			sb_rs.insert(0, chPad);

		return sb_rs.toString();
	}

	public static String padr( String s, int maxLen, byte padByte) {

		byte[] outBuffer = new byte[maxLen];

		Arrays.fill(outBuffer, padByte);

		if ( s == null ) return new String(outBuffer);

		byte[] inBuffer = s.getBytes();

		System.arraycopy(inBuffer, 0, outBuffer, 0, Math.min(inBuffer.length, maxLen));

		return new String(outBuffer);
	}

	public static String parseEscapeChar(String value) {

		if (isEmpty(value)) return "";

		String buff = value;

		buff = ReplaceString(buff, "&", "&amp;");
		buff = ReplaceString(buff, "<", "&lt;");
		buff = ReplaceString(buff, ">", "&gt;");
		buff = ReplaceString(buff, "\u201d", "");
		buff = ReplaceString(buff, "\u201c", "");
		buff = ReplaceString(buff, "\u2018", "");
		buff = ReplaceString(buff, "\u2019", "");
		buff = ReplaceString(buff, "\"", "");
		buff = ReplaceString(buff, "\'", "");

		return buff;
	}

	public static String parseHtml(String value) {

		if (isEmpty(value)) return "";

		String buff = value;

		buff = ReplaceString(buff, "&", "&amp;");
		buff = ReplaceString(buff, "<", "&lt;");
		buff = ReplaceString(buff, ">", "&gt;");
		buff = ReplaceString(buff, "\'", "&apos;");
		buff = ReplaceString(buff, "\"", "&quot;");

		return buff;
	}

	public static String parseHtmlReverse(String value) {

		if (isEmpty(value)) return "";

		String buff = value;

		buff = ReplaceString(buff, "&amp;", "&");
		buff = ReplaceString(buff, "&lt;", "<");
		buff = ReplaceString(buff, "&gt;", ">");
		buff = ReplaceString(buff, "&apos;", "\'");
		buff = ReplaceString(buff, "&quot;", "\"");

		return buff;
	}

	public static String patch(javax.servlet.http.HttpServletRequest request, String data) {

		if ( data == null ) return data;

		String className = request.getClass().getName();

		String encoding = request.getCharacterEncoding();
		if ( encoding != null ) {
			if ( encoding.toLowerCase().equals("utf-8") ) {
				return toNative( data );
			} else {
				return data;
			}
		}

		// Encoding 정보가 없는 경우의 처리
		if ( className.indexOf("org.apache") !=-1 ) return toNative( data );
		if ( className.indexOf("com.caucho") !=-1 ) return toNative( data );
		if ( className.indexOf("com.iplanet") !=-1 ) return data;

		String method = request.getMethod();
		if ( "GET".equalsIgnoreCase(method) ) return toNative( data );

		return data;
	}

	public static String replace(String str, String from, String to) {

		if(str == null)
			return null;

		int idx = 0;

		StringBuffer sb = new StringBuffer();

		while(true) {
			int pos = str.indexOf(from, idx);
			if(pos < 0) {
				sb.append(str.substring(idx));
				break;
			}

			sb.append(str.substring(idx, pos));
			sb.append(to);

			idx = pos + from.length();
		}

		return sb.toString();

	}

	public static String[] slice(String str, int sliceLen) {

		if (str == null) return new String[0];

		byte[] b = str.getBytes();

		int count = (b.length - 1) / sliceLen + 1;

		String[] rs = new String[count];

		for (int i=0; i < count; i++) {
			int seg = ((i + 1 == count) ? (b.length - (i * sliceLen)) : sliceLen);
			rs[i] = new String(b, i * sliceLen, seg);
		}

		return rs;
	}

	public static String[] split(String key, String str) {

		if (str == null) return new String[0];
		int pos = 0, idx = 0;

		if ( str.indexOf(key.charAt(0)) == -1 ) return new String[]{ str };
		if ( ( str.lastIndexOf(key.charAt(0)) == str.indexOf(key.charAt(0))) && (str.lastIndexOf(key.charAt(0)) == str.length()) ) return new String[]{ str };

		Vector v = new Vector();

		while(true) {

			pos = str.indexOf(key, idx);
			if(pos < 0) break;

			String buff = str.substring(idx, pos);

			v.add(buff);

			idx = pos + key.length();
		}

		String buff = str.substring(idx);
		if (assigned(buff)) v.add(buff);

		return toArray(v);
	}

	public static String str( String value ) {
		if ( value == null ) return "";
		else        		 return value;
	}

	public static String subKind(String str) {

		int index = str.length()-1;

		while(true) {
			if(index < 0) break;
			char c = str.charAt(index);
			if(Character.isDigit(c) == false) break;

			index --;
		}

		str = str.substring(0, index+1);

		return str;

	}

	public static String subStrChar(String str, char code){

		for(int inx=0; inx<str.length(); inx++){

			char c = str.charAt(inx);

			if(c == code) continue;
			else {
				int idx = str.indexOf(c);
				str = str.substring(idx, str.length());

				return str;
			}
		}
		return "";
	}

	public static String substring (String str, int offset) {

		byte[] b = str.getBytes();

		int size = b.length - offset;

		byte[] b2 = new byte[size];

		System.arraycopy(b, offset, b2, 0, size);

		return new String(b2);
	}

	public static String substring(String str, int offset, int size) {

		if(str == null)
			return null;

		int strSize = byteLength(str);

		size = strSize - offset < size ? strSize - offset: size;

		byte[] dataStr = str.getBytes();

		byte[] dataRt = new byte[size];

		System.arraycopy(dataStr, offset, dataRt, 0, size  );

		return new String(dataRt);
	}

public static String substring2 (String str, int max) {
	if (!isAssigned(str)){
		return "";
	}
	byte[] B = str.getBytes();
	if (B.length > max * 2){
		str = new String(B, 0, max * 2);
		str = str.substring(0, str.length() - 1) + "...";
	}
	return str;
}
	public static String substring3 (String str, int max) {
	if (!isAssigned(str)){
		return "";
	}
	byte[] B = str.getBytes();
	if (B.length > max * 2){
		str = new String(B, 0, max * 2);
		str = str.substring(0, str.length() - 1);
	}
	return str;
}

	public static String substringBetween(String str, char startChar, char endChar, boolean nested) {

	    if (!AssignChecker.isEmpty(str))
	    {
	        int start = str.indexOf(startChar)+1;
	        int endCandidate = -1;
	        int nestedTagCnt = 0;
	        int strLen = str.length();

	        if (start > -1)
	        {
	            for (int j = start; j < strLen; j++)
	            {
	                if (str.charAt(j) == startChar)
	                {
	                    if (nested)
	                        nestedTagCnt++;
	                }
	                else if (str.charAt(j) == endChar)
	                {
	                    if (nested)
	                    {
	                        if (nestedTagCnt > 0)
	                        {
	                            nestedTagCnt--;
	                        }
	                        else
	                        {
	                            endCandidate = j;
	                            break;
	                        }
	                    }
	                    else
	                    {
	                        endCandidate = j;
	                        break;
	                    }
	                }
	            }
	            if ((start > -1) && (endCandidate > -1))
	            {
	                str = str.substring(start, endCandidate);
	            }
	            else
	            {
	                str = null;
	            }
	        }
	        else
	        {
	            str = null;
	        }
	    }
	    return str;
	}

	public static String substringBetween(String str, String startStr, String endStr, boolean nested) {

	    if (!AssignChecker.isEmpty(str))
	    {
	        int i_start = str.indexOf(startStr);
	        int start = i_start+startStr.length();
	        int endCandidate = -1;
	        int nestedTagCnt = 0;
	        int strLen = str.length();

	        if (start > -1)
	        {
	            int j = start;
	            while (j < strLen)
	            {
	                if(str.startsWith(startStr, j))
	                {
	                    nestedTagCnt++;
	                    j += startStr.length();
	                }
	                else if(str.startsWith(endStr, j))
	                {
	                    if (nested)
	                    {
	                        if (nestedTagCnt > 0)
	                        {
	                            nestedTagCnt--;
	                            j += endStr.length();
	                        }
	                        else
	                        {
	                            endCandidate = j;
	                            break;
	                        }
	                    }
	                    else
	                    {
	                        endCandidate = j;
	                        break;
	                    }
	                }
	                else
	                {
	                    j++;
	                }
	            }
	            if ((start > -1) && (endCandidate > -1))
	            {
	                str = str.substring(start, endCandidate);
	            }
	            else
	            {
	                str = null;
	            }
	        }
	        else
	        {
	            str = null;
	        }
	    }
	    return str;
	}

/* time check **/
public static void timeLog(String msg){
		if (dateFormat == null){
			dateFormat = new SimpleDateFormat("hh:mm:ss");
		}
		String tt = dateFormat.format(new Date(System.currentTimeMillis()));
		System.out.println(tt+":"+msg);
	}

	public static String[] toArray(Vector v) {

		String[] s = new String[v.size()];
		for(int i = 0; i < v.size(); i ++) {
			s[i] = (String) v.get(i);
		}

		return s;
	}

	public static String toAscii(String s) {
	 	String aa = s;
	 	int iTest1 = PrintHexa(s).lastIndexOf("3f");
		if (iTest1 >= 0) {
	 		aa = toEng(aa);
		}
		return aa;
	} 

	public static char toChar(String value) {

		if ( value == null ) return '\0';
		if ( value.length() == 0 ) return '\0';

		return value.charAt(0);
	}

	public static String toEng(String s) {
	 	String aa;
	 	try {
			aa=new String(s.getBytes("EUC_KR"), "8859_1");
	 	} catch (Exception e) {
			aa=s;
	 	}
	 	return aa;
	} 

	public static String toHan(String s) {
		String aa;
		try {
			aa=new String(s.getBytes("8859_1"), "EUC_KR");
		} catch (Exception e) {
			aa=s;
		}
		return aa;
	} 

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(String s, int i) {
		if (s == null) return i;
		StringBuffer sb = new StringBuffer();
		for (int z=0; z < s.length(); z++) {
			char c = s.charAt(z);
			if (Character.isDigit(c)) sb.append(c);
			if (c == '.') break;
		}
		try {
			return Integer.parseInt(sb.toString());
		} catch (NumberFormatException e) {
			return i;
		}
	}

	public static String toMulti(String s) {
		String tempStr = s;
		int iTest = PrintHexa(s).lastIndexOf("3f");
		if (iTest >= 0) {
			return tempStr;
		}
		return toHan(s);
	}

	public static String toNative(String str) {
		try {
			return new String(str.getBytes("8859_1"), "KSC5601");
		} catch (Exception e) {
			return null;
		}
	}

	/** byte data 를 Object 로 변환한다. */
	public static Object toObject(String byteStrs) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(byteStrs.getBytes("8859_1"));
		ObjectInputStream ois = new ObjectInputStream(bis);
		Object o = null;

		try {
			o = ois.readObject();
		} catch(ClassNotFoundException e) {
			throw new IOException(e.getMessage());
		}

		ois.close();
		bis.close();

		return o;
	}

	/** 오브젝트를 시리얼화 하여 스트링으로 리턴한다. */
	public static String toString(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);

		oos.close();

		bos.close();
		return bos.toString("8859_1");
	}

	public static String toUnicode(String s) {
		try {
			return new String(s.getBytes("KSC5601"), "8859_1");
		} catch (Exception e) {
			return null;
		}
	}

	public static Vector toVector(String value) {

		Vector v_lines = new Vector();

		int offset = 0;
		int pos = 0;

		while(pos >= 0) {
			pos = value.indexOf(10, offset);
			if(pos < 0) break;
			String buff = value.substring(offset, pos);
			v_lines.add(buff);
			offset = pos + 1;
		}
		v_lines.add(value.substring(offset));

		return v_lines;
	}

	public static String trim(String str) {
		String tempStr = replace(str, " ", "" );
		return tempStr;
	}

	public static String unicode(String s) {
		String aa=null;
		try {
			aa=new String(s.getBytes("KSC5601"));
			System.out.println("unicode "+s+" -> "+aa);
		} catch (Exception e) {
		}
		return aa;
	}

}
