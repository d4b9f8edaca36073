/*
 * A servlet that dispatches each request to one of its own methods, chosen by the cmd request
 * parameter. At init it scans the class reflectively and registers every public non-static method
 * taking exactly (HttpServletRequest, HttpServletResponse) under its name, so a subclass adds
 * commands just by declaring such methods. service looks the command up in that map and invokes
 * it; an unknown command is logged and dropped without writing a response. The remaining public
 * methods delegate to WebUtil.
 */
package com.draledex.commonlib.util.web;

import com.draledex.commonlib.util.CloseUtil;
import com.draledex.commonlib.util.json.JSONResponse;

import id.ResponseOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestController extends HttpServlet {

	// 메소드(서비스) 리스트를 담는 컬렉션
	private Map	methodMap;
	
	// init 함수는 웹 컨테이너에 의해서 딱 한번 자동 실행된다.
	@Override
	public void init() {
		// getClass() gives the runtime class, so public methods declared in subclasses are found;
		// getMethods returns public methods only, inherited ones included.
		Method[] methods = this.getClass().getMethods();
		Method method = null;
		// 메소드 파라미터를 검사하기 위한 변수들
		Class[] params = null;
		// 어떤 메소드를 서비스 메소드로써 받아들일지 여부
		boolean isServiceMethod = false;
		
		methodMap = new HashMap();
		
		for( int i=0; i<methods.length; ++i ){
			method = methods[ i ];
			params = method.getParameterTypes();
			isServiceMethod = false;
			
			// 서비스 메소드는 public이어야 하고, HttpServletRequest, HttpServletResponse
			// 두개의 객체만 가져야 한다.
			if( Modifier.isPublic( method.getModifiers() ) && !Modifier.isStatic( method.getModifiers() )
				&& ( params.length == 2 )
				&& ( params[ 0 ].equals( HttpServletRequest.class ) )
				&& ( params[ 1 ].equals( HttpServletResponse.class ) ) ){
				isServiceMethod = true;
			} else {
				isServiceMethod = false;
			}
			
			if( isServiceMethod ){
				// Names cannot collide among matches, since no class has two methods with the same
				// name and parameter list.
				methodMap.put( method.getName(), method );
			}
		}
		
		System.out.println( "## RequestController 초기화되었습니다" );
		System.out.println( 
			  "## " 
			+ methodMap.size() 
			+ " 종류의 서비스프로세스가 준비되었습니다"
		);
	}
	
	@Override
	protected void service(
			  HttpServletRequest  httpRequest
			, HttpServletResponse httpResponse
		) throws ServletException{
		httpRequest.a( "UTF-8" );
		httpResponse.a( "UTF-8" );
		
		String    cmd    = WebUtil.getParam( httpRequest, "cmd", "" );
		Method    method = null;
		
		System.out.println( "## RequestController called" );
		System.out.println( "## cmd : " + cmd );
		
		// Lookup is by exact, case-sensitive name; no method is named "", so an empty cmd takes
		// the ignore branch, while cmd=printServiceList lists the commands.
		method = (Method)methodMap.get( cmd );
		
		if( method != null ){
			try {
				method.invoke( this, 
					new Object[]{ httpRequest, httpResponse }
				);
			} catch (Exception e) {
				e.printStackTrace();
				// An exception thrown inside the command arrives wrapped in
				// InvocationTargetException and is wrapped once more in ServletException.
				throw new ServletException( e );
			}
		} else {
			System.out.println( "## 규약을 지키지 않은 요청 - 무시합니다" );
		}
	}
	
	public void printServiceList(
		  HttpServletRequest  httpRequest
		, HttpServletResponse httpResponse
	) throws IOException {
		Iterator keys = null;
		ResponseOutputStream writer = null;
		
		try {
			writer = httpResponse.g();
			writer.print( "## SERVICE LIST<br><br>" );
			// Copying into a TreeMap sorts the command names alphabetically.
			keys = new TreeMap( methodMap ).keySet().iterator();
			while( keys.hasNext() ){
				writer.print( new StringBuffer().append(  keys.next() ).append("<br>").toString() );
			}
			writer.flush();
		} finally {
			CloseUtil.close( writer );
		}
	}
	
	
	// 전용 레퍼런스를 사용하지 않고, WebUtil을 사용함
	public Object getRequestParameter(HttpServletRequest httpRequest, Class clazz) {
		// This and the two helpers below take parameters that do not fit the command signature, so
		// init never registers them as commands.
		return WebUtil.getRequestParameter( httpRequest, clazz );
	}

	public void finalizeJsonResponse(
		  HttpServletResponse httpResponse
		, JSONResponse jsonResponse
	) throws UnsupportedEncodingException, IllegalAccessException, InvocationTargetException{
		WebUtil.finalizeJsonResponse( httpResponse, jsonResponse );
	}
	
	public void finalizeStreamResponse(
		  HttpServletResponse httpResponse
        , File sourceFile
        , String sourceFileName
    ) throws IOException{
		WebUtil.finalizeStreamResponse( httpResponse, sourceFile, sourceFileName );
    }
}
