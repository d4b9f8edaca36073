package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stored state of the push SDK (device index, identity, switches) and the text helpers for what
 * the push server sends: values and contents arrive URL-encoded, times as "yyyy-MM-dd HH:mm:ss".
 */
public class SPUtility {
	private static final String PREF_NAME = "belnovex_sdk";
	private static SPUtility instance;
	private static Context appContext;
	private final SharedPreferences prefs;

	private SPUtility(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SPUtility getInstance(Context context) {
		if (instance == null) {
			instance = new SPUtility(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * Keeps the context the locale-dependent helpers (reformatTime, unescapeLineBreaks) use.
	 */
	public static void setAppContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * A push content as the server sends it (URL-encoded UTF-8); undecodable text stays as it is.
	 */
	public static String decodeContent(String content) {
		if (content == null) return "";
		try {
			return URLDecoder.decode(content, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return content;
		}
	}

	/**
	 * A single value (tag, identity) as the server sends it.
	 */
	public static String decodeValue(String value) {
		return decodeContent(value);
	}

	/**
	 * Re-formats a time from one pattern into another, in the device locale; unparsable input is
	 * returned as it is.
	 */
	public static String reformatTime(String fromPattern, String toPattern, String value) {
		if (value == null) return "";
		Locale locale = appContext != null ? appContext.getResources().getConfiguration().locale : Locale.getDefault();
		try {
			return new SimpleDateFormat(toPattern, locale).format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
		} catch (ParseException e) {
			return value;
		}
	}

	/**
	 * Turns the escaped line breaks of a push message into real ones.
	 */
	public static String unescapeLineBreaks(String message) {
		if (message == null) return "";
		return message.replace("\\r\\n", "\n").replace("\\n", "\n");
	}
}
