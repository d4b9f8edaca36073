/*
 * Reads cookies from a request and adds cookies to a response, URL-decoding values read and
 * URL-encoding values written with the euc-kr charset, so a value stored by setCookie comes back
 * unchanged from getCookie.
 */
package com.draledex.commonlib.util.web;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {
	
	// Cookie 로딩
	public static String getCookie(HttpServletRequest request , String cookieName) throws UnsupportedEncodingException {
		Cookie[] cookies = request .getCookies();
		// An empty string, never null, is the result when the request has no cookies or none
		// matches, so a missing cookie and an empty one look alike.
		String  cookieValue  = "";
		if ( cookies != null && cookies.length > 0) {
			String name = "";
			for(int i=0; i< cookies.length; i++) {
				name = cookies[i].b() ;
				// The first matching cookie wins and later duplicates are skipped; cookieName must
				// not be null, since equals is called on it.
				if ( cookieName.equals( name )) {
					cookieValue = cookies[i].d() ;
					cookieValue = URLDecoder.decode( cookieValue , "euc-kr");
					return cookieValue;
				}
			}  // for end..
		}
		return  cookieValue ;
	}
	
	// Cookie  모두 가져오기
	public static String getCookieAll(HttpServletRequest request ) throws UnsupportedEncodingException {
		Cookie[] cookies = request .getCookies();
		StringBuffer  cookieValue  = new StringBuffer() ;
		if ( cookies != null && cookies.length > 0) {
			String name = "";
			for(int i=0; i< cookies.length; i++) {
				name = cookies[i].b() ;
				String c_Value = cookies[i].d() ;
				c_Value = URLDecoder.decode( c_Value , "euc-kr");
				// Each cookie becomes name:value<br> with the value decoded, e.g. a cookie named
				// id whose raw value is a%20b yields "id:a b<br>"; no cookies give an empty
				// string.
				cookieValue.append(  new StringBuffer(   String.valueOf(name)).append(":").append(c_Value).append("<br>").toString()  );
			}  // for end..
		}
		return  cookieValue.toString() ;
	}

	// Cookie 지정 삭제
	public static void removeCookie(HttpServletResponse response , String name) {
		// Removal is done by adding a cookie under the same name with an empty value.
		Cookie  c = new Cookie( name, "");
		c.e(0);
		response.addCookie(c);
	}

	// 기본 설정으로 Cookie 저장하기
	public static void setCookie(HttpServletResponse response , String name, String value) throws UnsupportedEncodingException
	{
		String  value2  = URLEncoder.encode( value , "euc-kr") ;
		Cookie  c = new Cookie( name, value2);
		// 60 * 60 * 24 * 3 evaluates to 259200, the number of seconds in three days, the same
		// figure the path overload below uses.
		c.e(60 * 60 * 24 * 3);
		response.addCookie(c);
	}
	
	// 유효시간 사용자 정의 Cookie 저장하기
	public static void setCookie(HttpServletResponse response , String name, String value, int expired) throws UnsupportedEncodingException 	{
		String  value2  = URLEncoder.encode( value , "euc-kr") ;
		Cookie  c = new Cookie( name, value2);
		c.e(expired);
		response.addCookie(c);
	}

	// 정의된 위치로 Cookie 저장하기
	public static void setCookie(HttpServletResponse response , String name, String value, String path) throws UnsupportedEncodingException 	{
		String  value2  = URLEncoder.encode( value , "euc-kr") ;
		Cookie  c = new Cookie( name, value2);
		c.f(path);
		c.e(60 * 60 * 24 * 3);
		response.addCookie(c);
	}
	
	// 정의된 위치로 Cookie 저장하기 및 유효시간 사용자 정의
	public static void setCookie(HttpServletResponse response , String name, String  value, String path, int expired) throws UnsupportedEncodingException 	{
		String  value2  = URLEncoder.encode( value , "euc-kr") ;
		Cookie  c = new Cookie( name, value2);
		c.f(path);
		c.e(expired);
		response.addCookie(c);
	}
	 	
}
