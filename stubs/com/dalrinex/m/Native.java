package com.dalrinex.m;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * STAND-IN for the JNI binding of the DRM SDK's native library libdalrinex_mdrm, which can't be had.
 * The class tries to load the library once; without it every certificate and key-protection call
 * stays an unlinked native method and throws UnsatisfiedLinkError, as a missing library does.
 * Only the device id is made in Java (a SHA-1 of the device's raw id), so the SDK can name the
 * device; no certificate, key or licence is made here.
 */
public class Native {
	private static final String TAG = "Native";
	private static boolean sLoaded;

	static {
		try {
			System.loadLibrary("dalrinex_mdrm");
			sLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Log.w(TAG, "libdalrinex_mdrm not loaded: " + e.getMessage());
		}
	}

	public static boolean isLoaded() {
		return sLoaded;
	}

	public static byte[] generateDeviceID(byte[] input) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(input);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static native long decodePlainCertificate(byte[] cert);

	public static native long decodeCertificate(byte[] cert, byte[] deviceId);

	public static native int checkValidityCertificate(long handle, int time);

	public static native int checkValidityCertificate(long handle, long time);

	public static native byte[] getDigest(long handle);

	public static native byte[] getEncoded(long handle);

	public static native long getNotAfterOfCertificate(long handle);

	public static native long getNotBeforeOfCertificate(long handle);

	public static native byte[] getSubjectKeyId(long handle);

	public static native void releaseCertificate(long handle);

	public static native int verifyCertificate(long handle, long rootHandle);

	public static native byte[] protectCertificate(byte[] cert, byte[] key);

	public static native byte[] protectPrivateKey(byte[] key, byte[] password, byte[] plain, String roundKey);

	public static native int sdk_check(String packageName, byte[] license);
}
