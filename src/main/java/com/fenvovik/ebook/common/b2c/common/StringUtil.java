/*
 * Static helpers for string checks, regex and literal replacement, rounding doubles and dotted
 * date formatting.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.math.BigDecimal;

public class StringUtil {
	
	/**
	 * True only for non-null, non-blank text that is not exactly "null"; "  " gives false, but "
	 * null " gives true because the comparison uses the untrimmed text.
	 */
	public static boolean getStringCheck(String text)
	{
		boolean result = false;
		if(text !=null)
		{
			if(text.trim().length() > 0 && text.length() > 0 && !text.equals("null")) 
			{
				result = true;		
			}								
		}
		return result;
	}
	
	/**
	 * Null, blank or "null" targets come back unchanged.
	 */
	public static String changeMsg(String targetStr, String fromStr, String toStr) {
		
		// replaceAll leaves a target without a match of fromStr unchanged. fromStr is a regex.
		if(getStringCheck(targetStr)){
			targetStr = targetStr.replaceAll(fromStr, toStr);
		}
		
		return targetStr;
	}

	/**
	 * Rounds the exact binary value of num to size decimals: U half up, F floor, C ceiling,
	 * anything else toward zero. For -1.25 at size 1, U and F give -1.3, while C and the default
	 * give -1.2.
	 */
	public static double getBigDecimal4Double(double num,int size ,String type) {
		BigDecimal returnData = null;
		
		if(type.equalsIgnoreCase("U")){
			returnData = new BigDecimal(num).setScale(size, BigDecimal.ROUND_HALF_UP);	
		}else if(type.equalsIgnoreCase("F")){
			returnData = new BigDecimal(num).setScale(size, BigDecimal.ROUND_FLOOR);	
		}else if(type.equalsIgnoreCase("C")){
			returnData = new BigDecimal(num).setScale(size, BigDecimal.ROUND_CEILING);		
		}else{
			returnData = new BigDecimal(num).setScale(size, BigDecimal.ROUND_DOWN);
		}
		return Double.parseDouble(returnData.toString());
	}
	
	/**
	 * Literal, non-regex replace, left to right and without overlap: "a-b-c" with "-" to "+" gives
	 * "a+b+c". Null or empty input returns "".
	 */
	public static String ReplaceString(String Expression,String Pattern,String Rep){
		
		if(Expression == null || Expression.equals("")){
			return "";
		}

		int s = 0;
		int  e = 0;
		StringBuffer result = new StringBuffer();

		while((e = Expression.indexOf(Pattern,s)) >= 0) { 
			result.append(Expression.substring(s, e));
			result.append(Rep); 
			s = e+Pattern.length();
		}          
		result.append(Expression.substring(s));

		return result.toString();
	}
	
	/**
	 * Regroups the first eight characters 4.2.2, so "12345678" becomes "1234.56.78"; extra
	 * characters are dropped, and fewer than eight throw StringIndexOutOfBoundsException.
	 */
	public static String replace8StringtoDotDate(String dateString) {
		
		StringBuffer result = new StringBuffer();
		result.append(dateString.substring(0, 4));
		result.append(".");

		result.append(dateString.substring(4, 6));
		result.append(".");
		
		result.append(dateString.substring(6, 8));
		
		return result.toString();
	}
	
	
}
