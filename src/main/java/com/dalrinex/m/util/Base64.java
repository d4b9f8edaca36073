/*
 * Converts bytes to Base64 text and back with java.util.Base64, choosing the encoder from the
 * option bits. Every decode overload ends in decode(byte[], int), which uses the lenient MIME
 * decoder and reports malformed input as IOException.
 */
package com.dalrinex.m.util;

import java.io.IOException;

/**
 * Base64 of the DRM SDK. Options: DO_BREAK_LINES (8) breaks encoded lines at 76 characters,
 * URL_SAFE (16) uses the URL alphabet; other bits are accepted and change nothing.
 */
public class Base64 {
	public static final int NO_OPTIONS = 0;
	public static final int DONT_GUNZIP = 4;
	public static final int DO_BREAK_LINES = 8;
	public static final int URL_SAFE = 16;

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static String encodeBytes(byte[] source, int options) throws IOException {
		if (source == null) throw new NullPointerException("Cannot serialize a null array.");
		// URL_SAFE is tested first, so with both bits set the result is one unbroken line in the
		// URL alphabet.
		if ((options & URL_SAFE) != 0) {
			return java.util.Base64.getUrlEncoder().encodeToString(source);
		}
		if ((options & DO_BREAK_LINES) != 0) {
			// The MIME encoder puts no separator after the last line: 60 bytes give 80 characters,
			// written as 76, a newline, then 4.
			return new String(java.util.Base64.getMimeEncoder(76, "\n".getBytes()).encode(source), "US-ASCII");
		}
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws IOException {
		return decode(s, NO_OPTIONS);
	}

	public static byte[] decode(String s, int options) throws IOException {
		if (s == null) throw new NullPointerException("Input string was null.");
		return decode(s.getBytes("US-ASCII"), options);
	}

	public static byte[] decode(byte[] source) throws IOException {
		return decode(source, NO_OPTIONS);
	}

	public static byte[] decode(byte[] source, int options) throws IOException {
		try {
			if ((options & URL_SAFE) != 0) {
				// The MIME decoder knows only the standard alphabet and skips other characters, so
				// '-' and '_' are mapped back first or they would be silently dropped.
				return java.util.Base64.getMimeDecoder().decode(new String(source, "US-ASCII").replace('-', '+').replace('_', '/'));
			}
			return java.util.Base64.getMimeDecoder().decode(source);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64 input", e);
		}
	}
}
