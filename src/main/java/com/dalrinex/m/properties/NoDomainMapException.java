package com.dalrinex.m.properties;

/**
 * No server URL is mapped for the domain a content or request names.
 */
public class NoDomainMapException extends Exception {
	public NoDomainMapException(String msg) {
		super(msg);
	}
}
