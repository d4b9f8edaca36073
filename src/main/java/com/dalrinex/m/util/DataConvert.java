package com.dalrinex.m.util;

/**
 * Big-endian conversions between numbers and bytes used by the DRM headers and key files.
 */
public class DataConvert {

	/**
	 * Reads a bits-wide (8, 16, 24 or 32) big-endian unsigned value at offset.
	 */
	public static int byteToInt(byte[] buf, int offset, int bits) {
		int value = 0;
		for (int i = 0; i < bits / 8; i++) {
			value = (value << 8) | (buf[offset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Writes the low bits (8, 16, 24 or 32) of value big-endian at offset.
	 */
	public static void intToByte(int value, byte[] buf, int offset, int bits) {
		int count = bits / 8;
		for (int i = 0; i < count; i++) {
			buf[offset + i] = (byte) (value >>> (8 * (count - 1 - i)));
		}
	}

	public static long byteToLong(byte[] buf, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (buf[offset + i] & 0xFF);
		}
		return value;
	}

	public static void longToByte(long value, byte[] buf, int offset) {
		for (int i = 0; i < 8; i++) {
			buf[offset + i] = (byte) (value >>> (8 * (7 - i)));
		}
	}

	public static String byteToHexString(byte[] data) {
		if (data == null) return null;
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
