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

	static SimpleDateFormat dateFormat;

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
        tmp1 = StringUtil.substring(tmp1, 0, 12);
        long dt1 = Long.parseLong(tmp1);

        //datetime에서 허용되지 않는 구분자 제거
        String tmp2 = datetime2;
        tmp2 = StringUtil.ReplaceString(tmp2, "-", "");
        tmp2 = StringUtil.ReplaceString(tmp2, ":", "");
        tmp2 = StringUtil.ReplaceString(tmp2, ".", "");
        tmp2 = StringUtil.ReplaceString(tmp2, " ", "");
        tmp2 = StringUtil.substring(tmp2, 0, 12);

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
				padl(date, 10, '0');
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
		int endIndex   = value.indexOf(end) + end.length();
		
		if(beginIndex != -1 && endIndex != -1){
			return str.substring(beginIndex, endIndex);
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
		        str = str.trim();

		        if (str == null )
		            return "";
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

		String str_1 = BinaryToHexString(str.getBytes());
		String str_2 = ReplaceString(str_1,"00","");
		str_1 = new String(HexToBinary(str_2));

		return str_1;
	}
}
