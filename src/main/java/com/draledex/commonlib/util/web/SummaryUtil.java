/*
 * Builds plain-text debug dumps of a servlet request in seven sections: request, session and
 * application scope attributes, parameters, cookies, headers and basic request properties. The
 * scope sections read attributes reflectively through attributesToMap, and they and the
 * request-property section are formatted by formatSummary as a "## TITLE" line followed by "# key
 * = value" lines; the parameter, cookie and header sections instead number each name and repeat
 * that number on every value line. getSummary concatenates all seven in a fixed order.
 */
package com.draledex.commonlib.util.web;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SummaryUtil {

	// # : 변수명 공백		## : 타이틀
	private static String formatSummary(
		  HashMap map
		, String title
	) {
		StringBuffer buffer = new StringBuffer();
		Object key = null;
		Object value = null;
		
		// The leading newline keeps sections apart when getSummary joins them.
		buffer.append( "\n" );	// 엔터 추가
		
		buffer.append( "## " );
		buffer.append( title );
		buffer.append( "\n" );
		
		// HashMap iteration order is unspecified, so lines may appear in any order.
		for( Iterator iter=map.keySet().iterator(); iter.hasNext(); ){
			key = iter.next();
			buffer.append( "# " );
			buffer.append( key.toString() );
			buffer.append( " = " );
			value = map.get( key );
			// A null value prints as nothing after the equals sign, e.g. "# QueryString = " for a
			// null entry.
			buffer.append( value==null?"":value.toString() );
			buffer.append( "\n" );
		}
		
		return buffer.toString();
	}
	
	/**
	 * Caches String.class on first use; shared by all calls and visible within the package.
	 */
	static Class stringClass;
	private static HashMap attributesToMap(
		Object object
	) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
		HashMap result = new HashMap();
		Class clazz = object.getClass();
		// Any object with a public no-argument getAttributeNames returning an Enumeration and a
		// public getAttribute(String) works; otherwise getMethod throws NoSuchMethodException.
		Method getNames = clazz.getMethod( 
			  "getAttributeNames"
			, new Class[0]
		);
		Method getAttribute = clazz.getMethod(
			"getAttribute"
	    , new Class[]{ stringClass==null?(stringClass=String.class):stringClass }
		);
		Enumeration keys = (Enumeration)getNames.invoke( object, new Object[0] );
		Object key = null;
		while( keys.hasMoreElements() ){
			key = keys.nextElement();
			// Each name maps to its current value; a name the enumeration repeats just overwrites
			// the earlier entry.
			result.put(
			  key
			, getAttribute.invoke( 
				  object
				, new Object[]{ key }
				)
			);
		}
		
		return result;
	}

	public static String getApplicationScopeSummary(
		HttpServletRequest httpRequest
	) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return formatSummary( 
			  attributesToMap(
					  httpRequest
						.d()
							.getServletContext() 
			)
			, "APPLICATION SCOPE SUMMARY"
		);
	}

	public static String getCookieSummary(HttpServletRequest httpRequest) {
		Cookie[] cookies = httpRequest.getCookies();
		StringBuffer buffer = new StringBuffer();
		buffer.append( "\n" );
		buffer.append( "## COOKIE SUMMARY\n" );
		// Null cookies give just the title line. Values are printed raw, without the URL decoding
		// CookieUtil applies.
		if( cookies != null ){
			for( int i=0; i < cookies.length; ++i ){
				buffer.append( new StringBuffer("# ").append( i ).toString() );
				buffer.append( " KEY : " );
				buffer.append( cookies[i].b() );
				buffer.append( "\n" );
				buffer.append( new StringBuffer("# ").append( i ).toString() );
				buffer.append( " VALUE : " );
				buffer.append( cookies[i].d() );
				buffer.append( "\n" );
			}
		}
		return buffer.toString();
	}

	public static String getHeaderSummary(HttpServletRequest httpRequest) {
		StringBuffer buffer = new StringBuffer();
		Enumeration keys = null;
		Enumeration values = null;
		String key = null;
		String value = null;
		// count starts at -1 and is pre-incremented, so the first header is numbered 0 and each
		// value line repeats its header's number: an Accept header with two values yields "# 0 KEY
		// : Accept" followed by two "# 0 VALUE : ..." lines.
		int count = -1;
		buffer.append( "\n" );
		buffer.append( "## HEADER SUMMARY\n" );
		for( keys = httpRequest.c(); keys.hasMoreElements();){
			key = (String)keys.nextElement();
			buffer.append( new StringBuffer("# ").append( ++count ).toString() );
			buffer.append( " KEY : " );
			buffer.append( key );
			buffer.append( "\n" );
			// getHeaders returns every value of a repeated header, printed one line each.
			for( values = httpRequest.getHeaders( key ); values.hasMoreElements(); ){
				value = (String)values.nextElement();
				buffer.append( new StringBuffer("# ").append( count ).toString() );
				buffer.append( " VALUE : " );
				buffer.append( value );
				buffer.append( "\n" );
			}
		}
		return buffer.toString();
	}

	public static String getParameterSummary(HttpServletRequest httpRequest) {
		StringBuffer buffer = new StringBuffer();
		Enumeration keys = null;
		String key = null;
		String[] values = null;
		// Numbering works as in getHeaderSummary, with one VALUE line per value of a multi-valued
		// parameter.
		int count = -1;
		buffer.append( "\n" );
		buffer.append( "## PARAMETER SUMMARY\n" );
		for( keys = httpRequest.l(); keys.hasMoreElements(); ){
			key = (String)keys.nextElement();
			buffer.append( new StringBuffer("# ").append( ++count ).toString() );
			buffer.append( " KEY : " );
			buffer.append( key );
			buffer.append( "\n" );
			values = httpRequest.e( key );
			for( int i=0; i < values.length; ++i ){
				buffer.append( new StringBuffer("# ").append( count ).toString() );
				buffer.append( " VALUE : " );
				buffer.append( values[i] );
				buffer.append( "\n" );
			}
		}
		return buffer.toString();
	}

	public static String getRequestScopeSummary(
		HttpServletRequest httpRequest
	) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
		return formatSummary( 
			attributesToMap(
				httpRequest
			)
			, "REQUEST SCOPE SUMMARY"
		);
	}

	
	public static String getRequestSummary(HttpServletRequest httpRequest) {
		HashMap map = new HashMap();
		map.put( "CharacterEncoding", httpRequest.b() );
		// getContentLength is -1 when the length is unknown, and that -1 is printed as is.
		map.put( "ContentLength", new Integer( httpRequest.getContentLength() ) );
		map.put( "ContentType", httpRequest.getContentType() );
		map.put( "Protocol", httpRequest.i() );
		map.put( "RemoteAddr", httpRequest.n() );
		map.put( "RemoteHost", httpRequest.j() );
		map.put( "RemoteUser", httpRequest.r() );
		map.put( "ServerName", httpRequest.m() );
		map.put( "ServerPort", new Integer( httpRequest.q() ) );
		map.put( "IsSecure", new Boolean( httpRequest.isSecure() ) );
		map.put( "RequestURL", httpRequest.k().toString() );
		map.put( "RequestURI", httpRequest.u() );
		map.put( "QueryString", httpRequest.t() );
		map.put( "PathTranslated", httpRequest.p() );
		map.put( "PathInfo", httpRequest.f() );
		map.put( "Method", httpRequest.getMethod() );
		map.put( "RequestSessionId", httpRequest.g() );
		
		return formatSummary( 
			  map
			, "REQUEST SUMMARY"
		);
	}

	public static String getSessionScopeSummary(
	  HttpServletRequest httpRequest
	) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
		return formatSummary( 
			attributesToMap( 
				  httpRequest
					.d() 
			)
			, "SESSION SCOPE SUMMARY"
		);
	}
	
	/**
	 * Sections are appended in this fixed order; a reflective failure in any of the first three
	 * aborts the whole summary with its exception.
	 */
	public static String getSummary(HttpServletRequest httpRequest) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return new StringBuffer()
			.append( getRequestScopeSummary( httpRequest ) )
			.append( getSessionScopeSummary(httpRequest) )
			.append( getApplicationScopeSummary( httpRequest ) )
			.append( getParameterSummary( httpRequest ) )
			.append( getCookieSummary( httpRequest ) )
			.append( getHeaderSummary( httpRequest ) )
			.append( getRequestSummary( httpRequest ) )
			.toString();
	}
}
