package com.draledex.commonlib.util;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import javax.servlet.http.HttpServletRequest;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class StringUtil {

	/**
	 * 바이트 배열을 16진수 문자의 바이트 배열로 변환하는 메서드 <pre>
	 * ex) byte[] tmp = StringUtil.BinaryToHex(buf);
	 * </pre>
	 * @param b byte[] 변환 바이트 배열
	 * @return byte[] 변환된 문자
	 */
	public static byte[] BinaryToHex(byte[] b)
	{
		return BinaryToHexString(b).getBytes();
	}
	
	/**
	 * 바이트 배열을 16진수(HEX) 문자열로 변환하는 메서드
	 * 
	 * @param b byte[] 변환 바이트 배열
	 * @return String 변환된 문자열
	 */
	public static String BinaryToHexString(byte[] b)
	{
		StringBuffer result = new StringBuffer();

		int len = b.length;

		try {
			for (int i = 0; i < len; i++) {
				int byte2 = (b[i] & 0xFF);

				if (byte2 < 16) 
					result.append("0");

				result.append(Integer.toHexString(byte2).toUpperCase());
			}
		} catch(Exception e) {
			throw e;
		}

		return result.toString();
	}

	static SimpleDateFormat dateFormat = null;

	public static String[] HANGUL_A = { "가", "까", "나", "다", "따", "라", "마", "바", "빠", "사", "싸", "아", "자", "짜", "차", "카", "타", "파", "하" };

	/**
	 * 문자열을 바이트 형식의 HEX 값으로 변환하여 Byte 배열로 리턴하는 메서드 <pre>
	 * ex) StringUtil.HexToBinary(String hexa);
	 * </pre>
	 * @param val String 변환 문자열
	 * @return byte[] 변환된 바이트
	 */
	public static byte[] HexToBinary(String val)
	{
		return HexToBinary(val.getBytes());
	}
	
	/**
	 * 바이트 배열의 HEX 값을 문자로 변환하여 리턴하는 메서드 <pre>
	 * ex) StringUtil.HexToBinary(byte[] hexa);
	 * </pre>
	 * @param val byte[] 변환 바이트 배열
	 * @return byte[] 변환된 바이트 배열
	 */
	public static byte[] HexToBinary(byte[] val)
	{
		byte[] tmp = new byte[val.length / 2];

		try {
			for (int i = 0; i < val.length / 2; i++) {
				int byte1 = -1;
				int byte2 = -1;
				
				// 앞자리 변환
				if (val[2 * i] >= 'A' && val[2 * i] <= 'F') {
					byte1 = (int) (val[2 * i] - 'A');
					byte1 += 10;
				} else if (val[2 * i] >= '0' && val[2 * i] <= '9') {
					byte1 = (int) (val[2 * i] - '0');
				} else if (val[2 * i] >= 'a' && val[2 * i] <= 'f') {
					byte1 = (int) (val[2 * i] - 'a');
					byte1 += 10;
				}

				byte1 <<= 4;

				// 뒷자리 변환
				if (val[2 * i + 1] >= 'A' && val[2 * i + 1] <= 'F') {
					byte2 = (int) (val[2 * i + 1] - 'A');
					byte2 += 10;
				} else if (val[2 * i + 1] >= '0' && val[2 * i + 1] <= '9') {
					byte2 = (int) (val[2 * i + 1] - '0');
				} else if (val[2 * i + 1] >= 'a' && val[2 * i + 1] <= 'f') {
					byte2 = (int) (val[2 * i + 1] - 'a');
					byte2 += 10;
				}

				tmp[i] = (byte) (byte1 + byte2);
			}
		} catch(Exception e) {
			throw e;
		}

		return tmp;
	}

	/**
	 * 문자열의 각 바이트를 공백으로 구분된 16진수 문자열로 반환
	 */
	public static String PrintHexa(String str) {
		String result = new String("");
		try {
			byte str_byte[] = str.getBytes("8859_1");
			for (int i = 0; i < str_byte.length; i++) {
				result = result + byteToHex(str_byte[i]) + " ";
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * Replace함수
	 * @param strSearch 대상 문자열
	 * @param oldStr 찾을 문자열
	 * @param newStr 변경할 문자열
	 * @return 변경한 후 문자열 
	 */
  	public static String ReplaceString(String strSearch, String oldStr, String newStr) {
	    int pos = strSearch.indexOf(oldStr);
	    String result = "";

	    while (pos >= 0) {
	      result += strSearch.substring(0, pos);
	      result += newStr;

	      strSearch = strSearch.substring(pos + oldStr.length());

	      pos = strSearch.indexOf(oldStr);
	    }

	    result += strSearch;

	    return result;
	}
	
	/**
	 * 문자열이 Null, 빈문자열이 아니면 true
	 * @param str 비교 대상 문자열
	 * @return 조사 결과
	 */
	public static boolean assigned(String str) {
		if (str == null || str.trim().equals("")) { return false; }
		return true;
	}

	/**
	 * 문자열 바이트 길이 값을 불러오는 메서드 <pre>
	 * ex) StringUtil.byteLength(str);
	 * </pre>
	 * @param str String 문자열
	 * @return int 문자열의 길이
	 */
	public static int byteLength(String str) {
		if (str == null) { return 0; }
		return str.getBytes().length;
	}

	/**
	 * byte를 16진수 string로 반환 <pre>
	 * ex) String tmp = StringUtil.byteToHex(buf[i]);
	 * </pre>
	 * @param bite byte 변환될 바이트
	 * @return String 변환된 문자열 반환
	 */
	public static String byteToHex(byte bite) {
	      char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };

	      char[] arr = { hex[(bite >> 4) & 0x0f], hex[bite & 0x0f] };

	      return new String(arr);
	}

	/**
	 * 두 문자열을 비교하여 그 일치율을 반환
	 * (6자씩 잘라 대응시켜 비교하여 통계적으로 유사도를 계산함.)
	 * @param str1 비교 문자열 1
	 * @param str2 비교 문자열 2
	 * @return 일치율
	 */
    public static double compare(String str1, String str2) {
		return compare(str1, str2, 6);
    }
    
    /**
	 * 문자열을 몇 글자 단위로 쪼개서 비교할지 정해준다.
	 */
    public static double compare(String str1, String str2, int idx) {
    	int matched = 0;
    	int base = 0;

    	str1 = str1.replaceAll("[\\u0000-\\u001f\\s]","");
    	str2 = str2.replaceAll("[\\u0000-\\u001f\\s]","");

    	int size1 = str1.length();
    	int size2 = str2.length();
    	
    	for (int i = 0; i <= size1 - idx; i++) {
    	    String p = str1.substring(i, i + idx);
    	    for (int j = 0; j <= size2 - idx; j++) {
    		String q = str2.substring(j, j + idx);
    		base++;
    		if (p.equals(q)) { matched++; }
    	    }
    	}
    	return (double) matched / (double) base;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 기능 : datetime1 이 datetime2 보다 이전 값이면 true, 아니면 false
    // 입력 : String형 datetime1, datetime2 (yyyymmdd or yyyymmddhh or yyyymmddhhmm or yyyyMMddHHmmss)
    //    ex) 20020131042900 의 경우 2002년 01월 31일 04시 29분 00초로 해석됨                 
    // 출력 : Boolean형 결과                                                                    
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean compareDateResult(String datetime1, String datetime2) {

        long result = compareDateValue(datetime1, datetime2);
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 기능 : 두개의 datetime을 앞 12자리(yyyyMMddHHmm) 숫자로 바꾸어 그 차이(datetime2 - datetime1)를 반환
    // 입력 : String형 datetime1, datetime2 (yyyymmdd or yyyymmddhh or yyyymmddhhmm or yyyyMMddHHmmss)
    //    ex) 20020131042900 의 경우 2002년 01월 31일 04시 29분 00초로 해석됨        
    // 출력 : long형 결과                                                         
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public static long compareDateValue(String datetime1, String datetime2) {

        //datetime에서 허용되지 않는 구분자 제거
        String tmp1 = StringUtil.ReplaceString(datetime1, "-", "");
        tmp1 = StringUtil.ReplaceString(tmp1, ":", "");
        tmp1 = StringUtil.ReplaceString(tmp1, ".", "");
        tmp1 = StringUtil.ReplaceString(tmp1, " ", "");
        tmp1 = padr(StringUtil.substring(tmp1, 0, 12), 12, (byte) '0');
        long dt1 = Long.parseLong(tmp1);

        //datetime에서 허용되지 않는 구분자 제거
        String tmp2 = datetime2;
        tmp2 = StringUtil.ReplaceString(tmp2, "-", "");
        tmp2 = StringUtil.ReplaceString(tmp2, ":", "");
        tmp2 = StringUtil.ReplaceString(tmp2, ".", "");
        tmp2 = StringUtil.ReplaceString(tmp2, " ", "");
        tmp2 = padr(StringUtil.substring(tmp2, 0, 12), 12, (byte) '0');

        return (Long.parseLong(tmp2) - dt1);
    }    
    
	/**
	 * 현재 일과 str 비교
	 * @param date 비교 String date
	 * @return boolean 시간차 결과 출력
	 */
	public static boolean compareNowDate(String date) {

		if (date.length() != 0 && !date.equals("")) {
			if (date.length() >= 10) {
				date = date.substring(0, 10);
			} else {
				date = padr(date, 10, (byte) '0');
			}

			DateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
			int openedNum = Integer.parseInt(date);
			int systemNum = Integer.parseInt(sdf.format(new Date()));

			if (openedNum < systemNum) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 16진수 Random 값 생성, 길이는 2의 배수 
	 * @param nStringLen 생성한 문자열의 길이
	 * @return 생성된 16진수 문자열
	 */
	public static String createRandomHexString(int nStringLen) {
		byte[] rndBytes;
		String wkSeedChar;
		Long wkLongValue;
		String hexString = "";

		rndBytes = new byte[nStringLen/2];
		try {
			if (nStringLen%2 != 0) {
				throw new Exception("길이가 2의 배수가 아닙니다");
			}
			wkSeedChar = "1134706716453192168";
			wkLongValue = Long.parseLong(wkSeedChar);
			Random rnd = new Random(System.currentTimeMillis());
			rnd.nextBytes(rndBytes);
		
			hexString = StringUtil.BinaryToHexString(rndBytes);
		 }
		 catch (Throwable t) {
			// 검사 예외를 선언 없이 그대로 다시 던진다
			throw rethrow$(t);
		 }
		 return hexString;
	}

	/**
	 * 문자열에서 지정된 character를 제거
	 * @param source 대상 문자열
	 * @param ch 지정 character
	 * @return 변경된 문자열
	 */
	public static String deleteChar(String source, char ch) {
		int	length;
		char cc;
		StringBuffer result;

		result = new StringBuffer();
		length = source.length();
		for (int i = 0; i < length; i++) {
			cc = source.charAt(i);
			if (cc != ch) {
				result.append(cc);
			}
		}

		return result.toString();
	}

	/**
	 * 문자열에서 숫자만 추출해서 리턴
	 * - 숫자가 아닌 부분은 모두 제거함
	 * @param s 원문 체크 문자열
	 * @return 숫자만으로 이루어진 문자열
	 */
	public static String digitOnly(String s) {
		if(s == null) return null;
		
	    StringBuffer buf = new StringBuffer();

	    for (int i=0; i < s.length(); i++) {
	    	char ch = s.charAt(i);
	    	if (Character.isDigit(ch)) { buf.append(ch); }
	    }

	    return buf.toString();
	}

	/**
	 * Calendar 기본 테스트
	 */
	public static void displayCalendar() {
		Calendar c = Calendar.getInstance();

		System.out.print("오늘 : ");
		System.out.print(c.get(Calendar.YEAR) + "년 ");
		System.out.print((c.get(Calendar.MONTH) + 1) + "월 ");
		System.out.println(c.get(Calendar.DATE) + "일");
		System.out.println("이 달의 마지막 날의 날짜 : " + c.getActualMaximum(Calendar.DATE));
		System.out.println("\n " + Calendar.SUNDAY + "(일) " + Calendar.MONDAY + "(월) "+ Calendar.TUESDAY + "(화) "
				+ Calendar.WEDNESDAY + "(수) " + Calendar.THURSDAY   + "(목) "+ Calendar.FRIDAY + "(금) " + Calendar.SATURDAY + "(토)");

		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		System.out.println("이 달의 마지막 날의 요일 : " + c.get(Calendar.DAY_OF_WEEK));

		c.set(Calendar.DATE, 1);
		System.out.println("이 달의 첫번째 날의 요일 : " + c.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * 한글 문자열을 URL 인코딩
	 * @param strKorean 인코딩할 문자열
	 * @return URLEncoded Korean
	 */
	public static String encodeForFenvovik(String strKorean) {
		if( strKorean == null )
			return "";

		return URLEncoder.encode(strKorean);
	}

	/**
	 * filter - HTML special characters replace by entity
	 * @param str 체크 문자열
	 * @return String 치환된 문자열
	 * @see StringUtil.replace
	 */
	public static String filter(String str) {
		if (str == null) { return ""; }

		str = replace(str, "&", "&amp;");
		str = replace(str, "\"", "&quot;");
		str = replace(str, "<", "&lt;");
		str = replace(str, ">", "&gt;");

		return str;
	}

	/**
	 * 형식 문자열의 %[폭][.자릿수]d 또는 %[폭]s 자리에 값을 채워 넣는 메서드 <pre>
	 * d 는 자릿수만큼 앞을 0으로, 폭만큼 앞을 공백으로 채우고,
	 * s 는 폭만큼 뒤를 공백으로 채운다.
	 * ex) StringUtil.format("%.2d", month+1);  // 1 -> "01"
	 * </pre>
	 * @param fmt String 형식 문자열
	 * @param i_data int 입력 값
	 * @return String 변환된 문자열
	 */
	public static String format(String fmt, int i_data) {
		return format(fmt, String.valueOf(i_data));
	}

	/**
	 * 형식 문자열의 %[폭][.자릿수]d 또는 %[폭]s 자리에 값을 채워 넣는 메서드 <pre>
	 * ex) String tmp = StringUtil.format("%.2d", "1");  // "01"
	 * </pre>
	 * @param fmt String 형식 문자열
	 * @param s_data String 입력 값 
	 * @return String 값
	 */
	public static String format(String fmt, String s_data) {
		StringBuffer digits = new StringBuffer(); 
		int     	 flen   = fmt.length();
		char    	 c      = ' ';
		String  	 tstr   = " ";  
		int     	 i1	    = 0;
		// 자릿수는 호출 안에서 다음 % 항목까지 유지된다
		int     	 i2	    = 0;

		for (int i = 0; i < flen; i++) {
			c = fmt.charAt(i);

			if (c != '%') {
				digits.append(fmt.charAt(i));
			} else {
				// 폭 추출
				i1 = i + 1;

				for (i = i1; i < flen; i++) {
					c = fmt.charAt(i);

					if (!Character.isDigit(c)) {
						if (i1 == i) 
							i1 = 0;
						else
							i1 = Integer.parseInt(fmt.substring(i1, i));
						break;
					}
				}

				// 자릿수 추출
				if (c == '.') {
					i2 = i + 1;

					for (i = i2; i < flen; i++) {
						c = fmt.charAt(i);

						if (!Character.isDigit(c)) {
							if (i2 == i)
								i2 = 0;
							else
								i2 = Integer.parseInt(fmt.substring(i2, i));
							break;
						}
					}
				}

				switch (c) {
					case 'd':
						if (s_data.length() < i2) {
							tstr = padl(s_data, i2, '0');
						} else {
							tstr = s_data;
						}

						if (i1 != 0)
							tstr = padl(tstr, i1, ' ');
						break;
					case 's':
						if (i1 != 0)
							tstr = padr(s_data, i1, (byte) 0x20);
						else
							tstr = s_data;
						break;
					default:
						tstr = s_data;
						break;
				}

				digits.append(tstr);
			}
		}

		return digits.toString();
	}

	/**
	 * 기준일자에 N시간 더함
	 * 입력 일자 형식 yyyyMMddHHmm ('-' 구분자 허용, 12자리 미만이면 뒤를 0으로 채움)
	 * @param endDate 기준일자
	 * @param hour 더할시간
	 * @return 출력일자(yyyy년MM월dd일 HH시mm분)
	 */
	public static String getAddedDate(String endDate, int hour) throws ParseException {
		String year = "";
		String month = "";
		String day = "";

		if (!isAssigned(endDate))	{ endDate = getNowDate(); }
		
		endDate = ReplaceString(endDate,"-","");
		if(endDate.length() < 12) {
			int padCount = 12 - endDate.length();
			for(int i = 0; i < padCount; i++) {
				endDate = new StringBuffer(endDate).append("0").toString();
			}
		}
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = sdf.parse(endDate);
		Calendar calculatedDate = Calendar.getInstance();
		calculatedDate.setTime(date);
		calculatedDate.add(Calendar.HOUR, hour);
		String ret = sdf.format(calculatedDate.getTime());
		year = ret.substring(0, 4);
		month = ret.substring(4, 6);
		day = ret.substring(6, 8);
		String hour1 = ret.substring(8, 10);
		String minute = ret.substring(10, 12);
		ret = new StringBuffer().append(year).append("년").append(month).append("월").append(day).append("일 ").append(hour1).append("시").append(minute).append("분").toString();
		return ret;
	}

	/**
	 * 기준일자에 N시간 더함
	 * 입력 일자 형식 yyyyMMddHHmm ('-' 구분자 허용)
	 * @param endDate 기준일자
	 * @param hour 더할시간
	 * @param gubun 구분자
	 * @return 출력일자(yyyymmddhhmm, 구분자가 있으면 각 항목 사이에 구분자 삽입)
	 */
	public static String getAddedDate(String endDate, int hour, String gubun) throws ParseException {
		String year = "";
		String month = "";
		String day = "";
		String hour1 = "";
		String minute = "";
		String ret = "";

		if (!isAssigned(endDate))	{ endDate = getNowDate(); }
		
		endDate = ReplaceString(endDate,"-","");
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = sdf.parse(endDate);
		Calendar calculatedDate = Calendar.getInstance();
		calculatedDate.setTime(date);
		calculatedDate.add(Calendar.HOUR, hour);

		ret = sdf.format(calculatedDate.getTime());
		year = ret.substring(0, 4);
		month = ret.substring(4, 6);
		day = ret.substring(6, 8);
		hour1 = ret.substring(8, 10);
		minute = ret.substring(10, 12);

		if(isAssigned(gubun)){
			ret = new StringBuffer().append(year).append(gubun).append(month).append(gubun).append(day).append(gubun).append(hour1).append(gubun).append(minute).toString();
		}
		return ret;
	}

	/**
	 * 기준일자에 N시간 더함
	 * 입력 일자 형식 yyyyMMddHHmm ('-' 구분자 허용)
	 * @param endDate 기준일자
	 * @param hour 더할시간
	 * @param gubun 구분자
	 * @param length 길이
	 * @return 출력일자를 length 길이로 자른 문자열
	 */
	public static String getAddedDate(String endDate, int hour, String gubun, int length) throws ParseException {
		return substring(getAddedDate(endDate, hour, gubun), 0, length);
	}

	/**
	 * 기준일자에 N시간 더함
	 * 입력 일자 형식 yyyyMMdd 또는 yyyyMMddHHmm ('-' 구분자 허용)
	 * @param endDate 기준일자
	 * @param hour 더할시간
	 * @param gubun 구분자
	 * @return 출력일자(yyyymmdd, 구분자가 있으면 각 항목 사이에 구분자 삽입)
	 */
	public static String getAddedDate2(String endDate, int hour, String gubun) throws ParseException {
		String year = "";
		String month = "";
		String day = "";
		String ret = "";

		if (!isAssigned(endDate))	{ endDate = getNowDate(); }

		endDate = ReplaceString(endDate,"-","");
		if(endDate.length() == 8)
			endDate = new StringBuffer().append(endDate).append("0000").toString();
		
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = sdf.parse(endDate);
		Calendar calculatedDate = Calendar.getInstance();
		calculatedDate.setTime(date);
		calculatedDate.add(Calendar.HOUR, hour);

		ret = sdf.format(calculatedDate.getTime());
		year = ret.substring(0, 4);
		month = ret.substring(4, 6);
		day = ret.substring(6, 8);
		
		if(isAssigned(gubun)) {
			ret = new StringBuffer().append(year).append(gubun).append(month).append(gubun).append(day).toString();
			
		} else {
			ret = ret.substring(0,8);
		}
		return ret;
	}

	/**
	 * 기준일자에 N시간 더함 
	 * '-' 구분자를 제거하고 12자리 미만이면 뒤를 0으로 채운 뒤 format 형식으로 해석함
	 * @param endDate 기준일자
	 * @param hour 더할시간
	 * @param format 날짜 형식
	 * @return format 형식의 출력일자
	 */
	public static String getAddedDate3(String endDate, int hour,  String format) throws ParseException {

		if (!isAssigned(endDate))	{ endDate = getNowDate(); }
		
		endDate = ReplaceString(endDate,"-","");
		if(endDate.length() < 12) {
			int padCount = 12 - endDate.length();
			for(int i = 0; i < padCount; i++) {
				endDate = new StringBuffer(endDate).append("0").toString();
			}
		}

		DateFormat sdf = new SimpleDateFormat(format);
		Date date = sdf.parse(endDate);
		Calendar calculatedDate = Calendar.getInstance();
		calculatedDate.setTime(date);
		calculatedDate.add(Calendar.HOUR, hour);
	
		String ret = sdf.format(calculatedDate.getTime());

		return ret;
	}

	/**
	 * 기준일자에 N시간 더함
	 * 입력 일자 형식 yyyyMMddHHmm ('-' 구분자 허용, 12자리 미만이면 뒤를 0으로 채움)
	 * @param endDate 기준일자
	 * @param hour 더할시간
	 * @return 출력일자(yyyymmddhhmm)
	 */
	public static String getAddedDate4(String endDate, int hour) throws ParseException {
		
		if (!isAssigned(endDate))	{ endDate = getNowDate(); }
		
		endDate = ReplaceString(endDate,"-","");
		if(endDate.length() < 12) {
			int padCount = 12 - endDate.length();
			for(int i = 0; i < padCount; i++) {
				endDate = new StringBuffer(endDate).append("0").toString();
			}
		}
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = sdf.parse(endDate);
		Calendar calculatedDate = Calendar.getInstance();
		calculatedDate.setTime(date);
		calculatedDate.add(Calendar.HOUR, hour);
		String ret = sdf.format(calculatedDate.getTime());
		return ret;
	}

	/**
	 * 기준일자에 N분 더함
	 * 입력 일자 형식 yyyyMMddHHmm ('-' 구분자 허용)
	 * @param endDate 기준일자
	 * @param minute 더할 분
	 * @param gubun 구분자
	 * @return 출력일자(yyyymmddhhmm, 구분자가 있으면 각 항목 사이에 구분자 삽입)
	 */
	public static String getAddedMinute(String endDate,int minute, String gubun) throws ParseException{ 
		
		String year = "";
		String month = "";
		String day = "";
		String hour1 = "";
		String minute1 = "";
		String ret = "";

		if (!isAssigned(endDate))	{ endDate = getNowDate(); }
		
		endDate = ReplaceString(endDate,"-","");

		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",Locale.KOREA);
		Date date = sdf.parse(endDate);

		Calendar calculatedDate = Calendar.getInstance();
		calculatedDate.setTime(date);
		calculatedDate.add(Calendar.MINUTE, minute);

		ret = sdf.format(calculatedDate.getTime());
		year = ret.substring(0, 4);
		month = ret.substring(4, 6);
		day = ret.substring(6, 8);
		hour1 = ret.substring(8, 10);
		minute1 = ret.substring(10, 12);

		if(isAssigned(gubun))
			ret = new StringBuffer().append(year).append(gubun).append(month).append(gubun).append(day).append(gubun).append(hour1).append(gubun).append(minute1).toString();
		
		return ret;
	}

	/**
	 * 현재시간을 long값으로 반환
	 * @return 현재시간 long값
	 */
	 public static long getCurrentTimeInMillis() {
	   Calendar calendar = Calendar.getInstance();
	   return calendar.getTimeInMillis();
	 }

	/**
	 * startLen부터 endLen까지 문자열을 잘라내는 메서드 <pre>
	 * ex) String returnStr = StringUtil.getCutLastString(fileNameorg, "\\", ".");
	 * </pre>
	 * @param str String 분석대상 문자열
	 * @param startLen String 시작 문자열
	 * @param endLen String 종료 문자열
	 * @return String 추출된 문자열
	 */
	public static String getCutLastString(String str, String startLen, String endLen) {
		return str.substring(str.lastIndexOf(startLen) + startLen.length() , str.lastIndexOf(endLen) );
	}

	/**
	 * startLen부터 endLen까지 문자열을 잘라내는 메서드 <pre>
	 * ex) StringUtil.getCutString(str, start, end);
	 * </pre>
	 * @param str String 분석대상 문자열
	 * @param startLen String 시작 문자열
	 * @param endLen String 종료 문자열
	 * @return String 추출된 문자열
	 */
	public static String getCutString(String str, String startLen, String endLen) {
		return str.substring(str.indexOf(startLen) + startLen.length() , str.lastIndexOf(endLen) );
	}

	/**
	 * startLen부터 endLen까지 대소문자 가리지 않고 문자열을 잘라내는 메서드 <pre>
	 * ex) StringUtil.getCutStringIgnoreCase(str, start, end);
	 * </pre>
	 * @param str String 분석대상 문자열
	 * @param startLen String 시작 문자열
	 * @param endLen String 종료 문자열
	 * @return String 추출된 문자열
	 */
	public static String getCutStringIgnoreCase(String str, String startLen, String endLen) {
		String start = startLen.toLowerCase();
		String end = endLen.toLowerCase();
		String value = str.toLowerCase();
		
		int beginIndex = value.indexOf(start);
		int endIndex   = value.indexOf(end);
		
		if(beginIndex != -1 && endIndex != -1){
			return str.substring(beginIndex, endIndex + end.length());
		} else {
			return "";
		}
	}
	
	/**
	- 함수명 : getDate
	
	- 내용 : 날짜를 yyyy-MM-dd 형식으로 변환함(8자리 이상 가능)
	
	- 파라메터 : 
	
	1. <code>str 날짜 String (8자리 이상)</code>
	
	- Example<br>
	
	str = "20080402"
	
	result = "2008-04-02"
	
	*/
	public static String getDate(String str) {

		String result = "";

		if (str == null) {

			return "";

		}

		str = str.trim();

		if (str.length() >= 8) {

			result = new StringBuffer().append(str.substring(0, 4)).append("-").append(str.substring(4, 6))

			.append("-").append(str.substring(6, 8)).toString();

		}

		return result;

	}

	/**
	 - 함수명 : getDate2
	 - 내용 : 날짜를 변환함(8자리, 11자리 가능)
	 - 파라메터 : 날짜 String (8자리, 11자리 가능)
	 - Example 1
	 str = "20080402"
	 result = "2008년 04월 02일 (요일)요일"
	 - Example 2
	 str = "20080402002"
	 result = "2008년 04월 02주차 제002호"
	*/

	public static String getDate2(String str) throws ParseException {
		String result = "";

		// 널일 경우 빈공백 반환
		if (str == null) {
			return "";
		}
		
		str = str.trim();

		if (str.length() == 8) {
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			Date date = df.parse(str);
			DateFormat df2 = new SimpleDateFormat("EEE");
			String title = df2.format(date);

			result = new StringBuffer().append(str.substring(0, 4))
					.append("년 ").append(str.substring(4, 6)).append("월 ")
					.append(str.substring(6, 8)).append("일 ")
					.append(title).append("요일").toString();

		} else if (str.length() == 11) {

			result = new StringBuffer().append(str.substring(0, 4))
					.append("년 ").append(str.substring(4, 6)).append("월 ")
					.append(str.substring(6, 8)).append("주차 제")
					.append(str.substring(8, 11)).append("호").toString();
		}

		return result;

   }

   /**
     - 함수명 : getDateDot    
     - 내용 : 날짜를 yyyy.MM.dd 형식으로 변환함(8자리 이상 가능)
     - 파라메터 : 날짜 String (8자리 이상)
     - Example
     str = "20080402"
     result = "2008.04.02"
   */

   public static String getDateDot(String str) {
     String result = "";
     // 널일 경우 빈공백 반환
     if (str == null) {
       return "";
     }
     str = str.trim();
     if (str.length() >= 8) {
       result = new StringBuffer().append(str.substring(0, 4))
           .append(".").append(str.substring(4, 6)).append(".")
           .append(str.substring(6, 8)).toString();
     }
     return result;
   } 

	/**
	 * "키=값&키=값" 형식의 문자열에서 지정한 키의 값을 추출하는 메서드 <pre>
	 * ex) StringUtil.getDelimStr("a=1&b=2", "b");  // "2"
	 * </pre>
	 * @param str String 문자열
	 * @param gubun String 찾을 키
	 * @return 추출된 값 (키가 없으면 빈 문자열)
	 */
	public static String getDelimStr(String str, String gubun) {
		try {
			int pos_a = str.indexOf(gubun + "=");
			int pos_b = 0;
			int pos_c = 0;

			if (pos_a < 0) {
				pos_a = 0;
				pos_b = 0;
				pos_c = 0;
			} else {
				pos_a = (gubun.length() + 1) + pos_a;
				pos_c = str.indexOf("&", pos_a);
				if (pos_c < 0)
					pos_c = str.length();

				pos_b = pos_c;
			}

			return str.substring(pos_a, pos_b);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 줄바꿈 문자를 <br>
	 * 로 치환하는 메서드 <pre>
	 * ex) String string = StringUtil.getDescString(str);
	 * </pre>
	 * @param str context 문자열
	 * @return 치환된 문자열
	 */
	public static String getDescString(String str) {
		str = ReplaceString(str, "\n", "<br>");
		
		return str;
	}
	
	/**
	 * 넘어온 문자열이 null 이거나 공백뿐이면 빈 문자열로 변환해서 return <pre>
	 * ex) String  dbValue = StringUtil.getEmptyIfNull(arr.getString("COLUMN1"))
	 * </pre>
	 * @param value String 문자열 
	 * @return String return된 값
	 */  
	public static String getEmptyIfNull(String value) {
		return (value == null || value.trim().length() <= 0) ? "" : value;
	}

	/** 
	 * 넘어온 문자열이 null 이거나 공백뿐이면 전달받은 대체 문자열(trim)로
	 * 변환해서 return <pre>
	 * ex) StringUtil.getEmptyIfNull("str", "-")
	 * </pre>
	 * @param value String 문자열 
	 * @param noSpace String 대체 문자열
	 * @return String return된 값
	 */ 
	public static String getEmptyIfNull(String value, String noSpace) {
		value = getEmptyIfNull(value);
		value = value.equals("") ? noSpace.trim() : value;
		return value;
	}

	/**
	 * 첨부파일의 확장자 종류를 반환한다.
	 * @param filePathName 첨부파일 경로
	 * @return 파일 확장자
	 */
	public static String getFileExt(String filePathName) {
		String ext = null;

		if (filePathName != null && filePathName.length() >= 1) {
			ext = filePathName.substring(filePathName.length() - 3, filePathName.length());

			if ("txt".equalsIgnoreCase(ext))
				return "txt";
			else if ("mp3".equalsIgnoreCase(ext))
				return "mp3";
			else if ("hwp".equalsIgnoreCase(ext))
				return "hwp";
			else if ("doc".equalsIgnoreCase(ext))
				return "doc";
			else if ("ppt".equalsIgnoreCase(ext))
				return "ppt";
			else if ("xls".equalsIgnoreCase(ext))
				return "xls";
			else if ("pdf".equalsIgnoreCase(ext))
				return "pdf";
			else if ("zip".equalsIgnoreCase(ext))
				return "zip";
			else if ("mdb".equalsIgnoreCase(ext))
				return "mdb";
			else if ("exe".equalsIgnoreCase(ext))
				return "exe";
			else if ("gif".equalsIgnoreCase(ext))
				return "img";
			else
				return "other";
		}

		return ext;
	}
	    /**
	     * 문자열의 시작글자가 어떤 초성인지에 따라 초성배열의 값중 하나를 반환한다.<br>
	     * '아' 시작 문자열이라면 '아' 반환...
	     *
	     * @param str 문자열
	     * @return 초성문자가 포함된 문자열
	     */

		public static String getFirstLetter(String str)
		    {
		        if (str == null )
		            return "";

		        str = str.trim();
		        if (str.length() >  0)
		        {
		            char first = str.charAt(0);
		            int idx = (first - 0xAC00) / (21 * 28);
		            if (idx >= 0 && idx <= 18)
		                return HANGUL_A[idx];
		            if (Character.isLetterOrDigit(first))
		                return new Character(first).toString().toLowerCase();
		            else
		                return "ETC";
		        } else
		        {
		            return "";
		        }
		    }
	

	/**
	 * 지정한 숫자 포맷(쉼표표시형식)으로 변경한다.
	 * ex) "#,###,###"
	 * 
	 * @param value 숫자
	 * @param pattern 숫자 포맷 패턴
	 * @param commaRpl 쉼표를 대체할 문자열
	 * @return 숫자포맷으로 변경된 값
	 */    
    public static String getFormatNumber(long value, String pattern, String commaRpl){
        String numberStr = new DecimalFormat(pattern).format(value);
        if(isAssigned(commaRpl)){
      	  numberStr = ReplaceString(numberStr, ",", commaRpl);
        }
        return numberStr;
    }
    
    /**
     * 지정한 숫자 포맷(쉼표표시형식)으로 변경한다. <pre>
     * ex) StringUtil.getFormatNumber("cnt",pattern,commaRpl)
     * </pre>
     * @param s_data String 포맷으로 변경될 문자열
     * @param pattern String 문자열의 패턴
     * @param commaRpl String 기존의 쉼표를 대체할 문자열 
     * @return String 문자열
     */
    public static String getFormatNumber(String s_data, String pattern, String commaRpl){
    	long data = 0L;
		try {
			data = Long.parseLong(s_data);
		} catch(Exception e) {

		}
		return getFormatNumber(data, pattern, commaRpl);
    }
    
    public static String getFormatSysDate(String pattern) {
    	SimpleDateFormat formatter = new SimpleDateFormat(pattern);
    	Date     currentTime           = new Date();
        String dateString             = formatter.format(currentTime);
        return dateString;
    }

	/**
	 * 년월 문자열(yyyyMM...)을 이용해 졸업 학년도와 전기/후기 구분을 구한다.
	 * 1~8월이면 전기, 그 외에는 후기이며 학년도는 전년도로 한다.
	 * @param sBirth 년월일
	 * @return 졸업년도
	 */    
	  
	public static String getGraduDate(String sBirth) {
		int m = Integer.parseInt(sBirth.substring(4,6));
		String sByear = "";
		
		if (m>0 && m<=8)
			sByear = String.valueOf(Integer.parseInt(sBirth.substring(0,4)) - 1) + "학년도  전기 학위수여대상자";
			else
			sByear = String.valueOf(Integer.parseInt(sBirth.substring(0,4)) - 1) + "학년도  후기 학위수여대상자";
		return sByear;
	}
	
	/**
	 * 16진수 문자열을 trim시킨다.
	 * @param str 16진수 문자열
	 * @return trim된 문자열
	 */    
	public static String getHexaTrimStr(String str){

		String str_2 = BinaryToHexString(deleteChar(str, '\0').getBytes());
		String str_1 = new String(HexToBinary(str_2));

		return str_1;
	}


    public static String getJavaScriptMsg(String str) {
		str = ReplaceString(str, "\n",  "\\n"); 	// line feed
		
	    return str;
    }    
    
    /**
     * val1에서 val2가 마지막으로 나타나는 위치를 반환한다.
     * val2가 없으면 val1의 길이를 반환한다.
     * @param val1
     * @param val2
     * @return
     */
    public static int getLastIndex(String val1, String val2){
    	int idx = val1.lastIndexOf(val2);

    	if( idx  == -1 ){
    		idx = val1.length(); 
    	}
    	
    	return idx;
    }
    
    public static String getNoScriptStr(String str){
    	String strTmpError = ""; 
    	
		do{
		    strTmpError = getCutStringIgnoreCase(str, "<script", "</script>");
		    if (strTmpError.equals("")){    
		        break;
		    }   
		    str = ReplaceString(str, strTmpError, "");
		}while(!(strTmpError.equals("")));

		return str;
    }    
    
    /**
     * <, >, " 문자를 HTML 엔티티로 변환한다.
     * @param str
     * @return
     */
    public static String getNoTagStr(String str){
    	str = ReplaceString(str, "<", "&lt;");
    	str = ReplaceString(str, ">", "&gt;");
    	str = ReplaceString(str, "\"", "&quot;");
    	return str;
    }

    
    public static String  getNowDate(){
    	Calendar today = Calendar.getInstance(); 
    	String retStr = "";
    	String year = String.valueOf(today.get(Calendar.YEAR));
		String month = String.valueOf(today.get(Calendar.MONTH)+1);
		String day = String.valueOf(today.get(Calendar.DATE));
		String hour = String.valueOf(today.get(Calendar.HOUR_OF_DAY));
		String min = String.valueOf(today.get(Calendar.MINUTE));
		if(month.length() == 1)month = "0"+month; 
		if(day.length()   == 1)day   = "0"+day; 
		if(hour.length()   == 1)hour   = "0"+hour; 
		if(min.length()   == 1)min   = "0"+min;
		
		retStr = new StringBuffer()
		.append(year)
		.append("-")
		.append(month)
		.append("-")
		.append(day)
		.append("-")
		.append(hour)
		.append("-")
		.append(min)
		.toString();
		
		return retStr;
    }

    public static int getOnlyIntValue(String val) {
	    if(!isAssigned(val)){
			return 0;
		}else{
			int idx = val.lastIndexOf('.');
		    return Integer.parseInt(idx == -1 ? val : val.substring(0, idx));
	    }
    }    

    public static String getOtherCmtOrganNm(String origOrgNm) {
	    return new StringBuffer()
		.append("[").append(origOrgNm).append("]")
		.toString();
	}    

    /**
     * 요청 파라미터에서 특정 파라미터 값을 추출하여 반환한다.
     * @param urlStr 요청 파라미터가 포함된 문자열(ex.name1=value1&name2=value2)
     * @param param 추출할 파라미터
     * @return 파라미터 값
     */
	public static String getParameter(String urlStr, String param){
		try{
			int s = urlStr.indexOf(param+"=");
			while (s > 0 && urlStr.charAt(s-1) != '&' && urlStr.charAt(s-1) != '?')
				s = urlStr.indexOf(param+"=", s+1);
	
			int start = 0;
			int lo = 0;
			
			if (s < 0)
				lo = 0;
			else {
				start = s+param.length()+1;
				lo = urlStr.indexOf("&",start);
				if (lo < 0)
					lo = urlStr.length();
			}
			
			return urlStr.substring(start, lo);
		}catch(Exception e){
			throw e;
		}
	}
	
	public static String getParameter(HttpServletRequest mreq, String name){
		
		return patch(mreq, mreq.getParameter(name));
	}

	
	/**
     * 가격에 ',' 찍어주기
     * @param v_GetPrice
     * @return
     */
    public static String getPrice( int v_GetPrice )
    {    	    
        if( v_GetPrice == 0 ) {
            return String.valueOf( v_GetPrice );
        }
        byte[] v_GetByte = String.valueOf( v_GetPrice ).getBytes();
        int v_CheckPos = 0;                         //자리수 지정
        String v_return = "";        
        for( int i=v_GetByte.length ; i>0 ; --i )
        {            
            char v_CharByte = (char)v_GetByte[i-1];
            if( v_CheckPos%3 == 0 && v_CheckPos > 0 ) 
            {                
                v_return = "," + v_return;
            }            
            v_return = v_CharByte + v_return;
            ++v_CheckPos;
        }
        return v_return;    	
    }
    
    /**
     * 가격에 ',' 찍어주기
     * @param v_GetPrice
     * @return
     */
    public static String getPrice( String v_GetPrice )
    {    	      
        if( StringUtil.isEmpty(v_GetPrice) ){
            return "0";
        }
        else{
        	return getPrice( Integer.parseInt( v_GetPrice ));
        }
    }
    
    /**
     * 요청 문자열에서 특정 파라미터 값을 추출하여 반환한다.
     * @param str 요청 문자열
     * @param key 찾고자 하는 파라미터 키 문자열
     * @return 찾고자 하는 파라미터의 값
     */
    public static String getPropertyValue(String str, String key) {
    	if(!isAssigned(str) || !isAssigned(key)) {
	   		return "";
	   	}
	   	
    	int n = str.indexOf(key);
    	
    	if(n == -1) {
      		return "";
    	} else {
       		n = str.indexOf("=", n + key.length());
       		
       		if(n == -1) {
        	   	return "";
       	   	} else {
        	   	n++;
        	   	str = str.substring(n);
        	} 
    	}

    	n = str.indexOf("&");
    	
    	if(n == -1) {
        	return str.trim();
    	} else {
        	return str.substring(0, n);
    	}
	}

    /**
	 * yyyyMMddHH 형식의 일시를 기대 한다. 
	 * @param subManageDate
	 * @return 년도가 현재보다 크면 -1, 현재 이후이면 1, 그 외에는 현재와의 시간 차이를 반환 
	 */
	
	public static int getRemainderHour(int subManageDate) {
		int days = 0;
		String subMngDt  = String.valueOf(subManageDate);
		SimpleDateFormat curDate = new SimpleDateFormat("yyyyMMddHH");
		Date longCurDate = new Date();
		String curDt = "";
		
		curDt = curDate.format(longCurDate);
		if(!isAssigned(subMngDt))
			return -1;
		
		
		
		//현재 날짜 년도 월 일 
		int curYear  = 0;
		int curMonth = 0;
		int curDay   = 0;
		int curHour   = 0;
		int iTotCurDay = 0;
		
		//mbr 년도 월 일
		int mbrYear  = 0;
		int mbrMonth = 0;
		int mbrDay   = 0;
		int mbrHour   = 0;
		int iTotMbrDay = 0;
		
		if(subMngDt.length()  > 10){
			subMngDt = subMngDt.substring(0,10);
		}
		
		if(curDt.length() > 10){
			curDt = curDt.substring(0,10);
		}
		
		mbrYear  = Integer.parseInt(subMngDt.substring(0, 4));
		curYear  = Integer.parseInt(curDt.substring(0, 4));
		
		if(mbrYear > curYear)
			return -1;
		
		mbrMonth = Integer.parseInt(subMngDt.substring(4, 6));
		mbrDay   = Integer.parseInt(subMngDt.substring(6, 8));
		mbrHour   = Integer.parseInt(subMngDt.substring(8, 10));
		
		iTotMbrDay = mbrHour + mbrDay * 24 + mbrMonth * 24 * 30 + (mbrYear - curYear) * 24 * 30 * 12;
		
		curMonth = Integer.parseInt(curDt.substring(4, 6));
		curDay   = Integer.parseInt(curDt.substring(6, 8));
		curHour   = Integer.parseInt(curDt.substring(8, 10));
		
		iTotCurDay = curHour + curDay *24 + curMonth * 24 * 30;
		days = iTotMbrDay - iTotCurDay;
		
		if(days > 0){
			return 1;
		}
		if(days == 0){
			return 1;
		}
		else
			return iTotCurDay - iTotMbrDay;
	}
    
    /**
     * 위원회 명칭 이용시 줄바꿈
     * @param obj
     * @return
     */
    public static String getReqBoxNmList(Object obj){    	
    	String str = (String) obj;
    	str = ReplaceString(str, "국회", "국회<br>");
    	
    	return str;
    }
    
    /**
     * 두 값이 같으면 " selected "를, 아니면 빈 문자열을 반환한다.
     * @param obj2
     * @param obj1
     * @return
     */
   
    public static String getSelectedStr(Object obj2, Object obj1){    	
      if(obj1 != null && obj2 != null){
    	if(obj2.equals(obj1)){
    		return " selected ";
    	}
      }
    	return "";
	}
    
    /**
     * 구분자로 나누어진 일렬의 string을 구분자를 기준으로 나누어 array로 반환한다.;
     * 예) a;b;c; 를 구분자 ;로 나누면 array[0]=a, array[1]=b, array[2]=c로 반환된다.;
     * @param str 일렬의 문장
     * @param delimiter 문장을 나눌 기준이 되는 구분자
     * @return 구분자로 나누어진 문장으로 구성된 array
     */
    public static String[] getStringArr(String str, String delimiter) {
        if(!isAssigned(str)) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(str, delimiter);
        String[] strArr = new String[st.countTokens()];
        int n = 0;
        while(st.hasMoreTokens()) {
            strArr[n] = st.nextToken().trim();
            n++;
        }
        
        return strArr;
    }

    /**
     * 시스템 일자의 정보를 반환한다.
     * @return SysDate
     */
     public static String getSysDate(){
         SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd" );
         Date currentTime = new Date ( );
         return formatter.format ( currentTime);
     }
     
     /**
      * 시스템 일자의 정보를 반환한다.
      * @return SysDate
      */
      public static String getSysDate2(){
          SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy 년 MM 월 dd 일" );
          Date currentTime = new Date ( );
          return formatter.format ( currentTime);
      }    
     
    public static String getSysDate3(){
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMdd" );
        Date currentTime = new Date ( );
        return formatter.format ( currentTime);
    }
    
    public static String getSysDate5(){
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd-HH-mm-ss" );
        Date currentTime = new Date ( );
        return formatter.format ( currentTime);
    }      

	public static String getSysDate6(){
	    SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );
	    Date currentTime = new Date ( );
	    return formatter.format ( currentTime);
	}

	public static String getSysDate7(){
	    SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy/MM/dd HH:mm:ss" );
	    Date currentTime = new Date ( );
	    return formatter.format ( currentTime);
	}

	/**
	 * 12자리 이상의 yyyyMMddHHmm 문자열을 yyyy-MM-dd HH:mm:00 형식으로 변환하여 반환한다.
	 * @param str 변환할문자열
	 * @param format 사용하지 않음
	 * @return 변환된 문자열
	 */
	public static String getTmpFormatStr(String str, String format) {
	    if(str.length() >= 12) {
		str = new StringBuffer()
		    .append(StringUtil.substring(str, 0, 4))
		    .append("-")
		    .append(StringUtil.substring(str, 4, 2))
		    .append("-")
		    .append(StringUtil.substring(str, 6, 2))
		    .append(" ")
		    .append(StringUtil.substring(str, 8, 2))
		    .append(":")
		    .append(StringUtil.substring(str, 10, 2))
		    .append(":")
		    .append("00")
		    .toString();
	    }
	    return str;
	}
	
	public static byte[] getUrlConnect(String url,Hashtable param,boolean bool)
	{
		URLConnection urlconn = null;
		URL urlI              = null;
		StringBuffer ret = new StringBuffer();
		byte [] barr = null;
		OutputStream out  = null;
		Writer write  = null;
		InputStream in = null;
		Reader read = null;
		BufferedReader br = null;
		BufferedInputStream dis = null;


		try{
			urlI = new URL(url);

			urlconn = urlI.openConnection();
			urlconn.setDoOutput(true);
			urlconn.setDoInput(true);
			urlconn.setRequestProperty("Accept","*/*");
			urlconn.setRequestProperty("Accept-Charset","euc-kr");
			urlconn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; i-NavFourF; .NET CLR 1.1.4322)");

			out = urlconn.getOutputStream();
			write = new OutputStreamWriter(out);

			if(param != null)
			{
				Enumeration enu = param.keys();
				String key = "";
				String rurl = "";

				while(enu.hasMoreElements())
				{
					key = (String)enu.nextElement();
					rurl+= key+"="+((String)param.get(key))+"&";
				}

				write.write(rurl);
			}

			write.flush();
			write.close();
			out.close();

			write = null;
			out   = null;

			in = urlconn.getInputStream();

			// String 
			if(!bool)
			{
				read = new InputStreamReader(in,"euc-kr");
				br = new BufferedReader(read);

				String tmpRet = "";

				while( (tmpRet = br.readLine()) !=null )
					if(!tmpRet.equals(""))
						ret.append(tmpRet+"\r\n");
				barr = ret.toString().getBytes();
			// byte
			}else{
				dis = new BufferedInputStream(in);

				int reads = 0;
				int sizie = 0;
				int s     = dis.available() + 1;

				barr = new byte[s];

				while(true)
				{
					reads = dis.read(barr,sizie,s-sizie);

					if(reads == -1)
						break;

					sizie += reads;

					// 버퍼가 가득 차면 두 배로 늘리고 읽은 내용은 유지한다.
					if(sizie >= s)
					{
						s *= 2;
						barr = Arrays.copyOf(barr, s);
					}
				}
				barr = Arrays.copyOf(barr, sizie);
			}
		}
		catch(ConnectException ce){	
		}
		catch(SocketException se){	
		}
		catch(IOException e){
			ret.append(e.toString());
		}finally{
			try{
				if(write != null) write.close();
				if(out != null) out.close();
				if(in != null) in.close();
				if(read != null) read.close();
				if(br != null) br.close();
				if(dis != null) dis.close();

			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	
		return barr;
	}


	/**
	 * @param _source
	 * @return 결과값에 , 삽입
	 */
	
	public static String getWon(String _source) {
		String _res = "";
		if(_source != null){
			int csz = _source.length();
			if(csz < 4)
				return _source;

			for(int i = 0; i < _source.length(); i++){
				if( i > 0 && i % 3 == 0){
					if(_res.indexOf(",") > 0){
						String[] tmpArr = _res.split(",");
						if(tmpArr[0].length() < 4){
							continue;
						}
						int pos = tmpArr[0].length() - 3;
						String mnPt = tmpArr[0].substring(pos);
						String rmPt = tmpArr[0].substring(0,pos);
						tmpArr[0] = rmPt + "," + mnPt;
						for(int j = 0; j < tmpArr.length; j++){
							if(j == 0 )
								_res = tmpArr[j];
							else
								_res = _res + "," + tmpArr[j];
						}
					}
					else{
						int pos = _source.length() - 3;
						String mnPt = _source.substring(pos);
						String rmPt = _source.substring(0,pos);
						_res = rmPt + "," + mnPt;
					}
				}
			}
			return _res;
		}
		return _source;
	}	

    public static String[] hslice(String str, int width , boolean linefeed) {
        if (str == null) {
            return new String[0];
        }

        java.util.Vector list = new java.util.Vector();

        StringBuffer line = new StringBuffer();
        int linesize = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            int length;
            if (ch <= 255) {
                length = 1;
            } else {
                length = 2;
            }

            if ((linefeed && ch == '\n') || linesize + length > width) {
                list.add(line.toString());
                line.setLength(0);
                linesize = 0;
            }

            if (linefeed && (ch == '\r' || ch == '\n')) {
            } else {
                line.append(ch);
                linesize += length;
            }
        }

        if (linesize > 0) {
            list.add(line.toString());
        }

        // change to a String array
        String[] lines = new String[list.size()];
        list.toArray(lines);

        return lines;
    }



	public static String hsubstring(String str, int offset, int size) { //한글길이에 따른 substring

		if(str == null)
			return null;

		byte[] dataStr = null;
		try {
			dataStr = str.getBytes("KSC5601");
		} catch(UnsupportedEncodingException uee) {
		}
		int strSize = dataStr.length;

		size = strSize - offset < size ? strSize - offset: size;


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

		return new String(dataRt, java.nio.charset.Charset.forName("KSC5601"));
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

	        if (start > 0)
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
	        int start = (i_start == -1) ? -1 : i_start+startStr.length();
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
		String tt;
		synchronized (StringUtil.class) {
			if (dateFormat == null){
				dateFormat = new SimpleDateFormat("hh:mm:ss");
			}
			tt = dateFormat.format(new Date(System.currentTimeMillis()));
		}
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
