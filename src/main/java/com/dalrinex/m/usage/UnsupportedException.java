/*
 * Checked exception that UsageJSONManager's constructor throws to refuse an authenticated token
 * before it reads any DRM file.
 */
package com.dalrinex.m.usage;

/**
 * 로그인 버전이 1.2 미만이면 발생합니다.<br>
 */
public class UnsupportedException extends Exception {

	private static final long serialVersionUID = -4291394526760476954L;
	
	public UnsupportedException(String message) {
	}
}
