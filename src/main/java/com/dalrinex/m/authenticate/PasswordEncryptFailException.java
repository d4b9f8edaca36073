package com.dalrinex.m.authenticate;

/**
 * The password could not be encrypted for the authentication request.
 */
public class PasswordEncryptFailException extends Exception {
	public PasswordEncryptFailException(String message) {
		super(message);
	}
}
