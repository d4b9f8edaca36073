package com.draledex.commonlib.util.mswindows;

import java.io.UnsupportedEncodingException;

public class StartProgramManager {
	
    public static String getRegistedPath(String name, String charset) throws UnsupportedEncodingException{
    	return RegUtilEx.getValue(RegUtilEx.ROOTKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows\\CurrentVersion\\run", name, charset);
    }
	
	/**
	 * 테스트 메인 함수
	 */
	public static void main(String[] args) throws Exception {
		
		// 레지스트리 등록
		regist( "notepad", "notepad.exe", "EUC-KR" );
		
		// 레지스트리 읽기
		System.out.println( getRegistedPath( "notepad", "EUC-KR" ) );
		
		// 레지스트리 삭제
		unregist( "notepad" );
	}
	
	/**
	 * 부팅과 동시에 지정한 이름으로 프로그램이 실행되도록 등록한다.
	 * --> HKLM\Software\Microsoft\Windows\CurrentVersion\Run = {name}={path}
	 * 
	 * @param name - 레지스트리에서 등록해줄 이름
	 * @param path - 프로그램 실행 경로
	 */
	public static void regist(String name, String path, String charset) throws Exception {
		RegUtilEx.setValue(RegUtilEx.ROOTKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows\\CurrentVersion\\run", name, path, charset );
	}
	
	/**
	 * 부팅과 동시에 등록한 프로그램을 더 이상 실행하지 않도록 등록을 삭제한다.
	 */
	public static void unregist(String name) throws Exception {
		RegUtilEx.removeValue(RegUtilEx.ROOTKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows\\CurrentVersion\\run", name );
	}
	
}
