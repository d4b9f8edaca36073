/*
 * Process-wide singleton that keeps string key/value pairs in one JSON file shaped as {section:
 * {key: value}}. init sets the directory, file name and section used by every later call. Because
 * the instance is shared, each caller re-runs init before each access. getValue reads the whole
 * file and returns "" for anything missing or unreadable. putValue creates the file if needed,
 * replaces one key and rewrites the whole file. The file path is directory + fileName, so the
 * directory must end with a separator.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

class JsonPrefStore {
	private final static String LOG_TAG = "f";

	/**
	 * Holder idiom: the instance is created lazily and thread-safely on the first getInstance.
	 */
	private static final class JsonPrefStoreHolder {
		private static final JsonPrefStore INSTANCE = new JsonPrefStore();
	}

	private JsonPrefStore() {
		directory = "";
		fileName = "";
		sectionKey = "";
	}

	public static JsonPrefStore getInstance() {
		return JsonPrefStoreHolder.INSTANCE;
	}

	private String directory;
	private String fileName;
	private String sectionKey;

	/**
	 * Returns an empty object for an empty file and null on any read, parse or out-of-memory
	 * error, so callers treat null as "can't use the file".
	 */
	private synchronized JSONObject readJsonFile(final File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

			JSONObject object = null;
			String data = "";
			StringBuilder builder = new StringBuilder();
			// Reads in 1M-char chunks. A full chunk is appended whole; a short chunk is copied
			// char by char so stale chars left from the previous read are skipped.
			char[] buffer = new char[1048576];
			while (true) {
				int size = reader.read(buffer);
				if (size == -1)
					break;
				if (size == 1048576)
					builder.append(buffer);
				else {
					for (int i = 0; i < size; i++) {
						builder.append(buffer[i]);
					}
				}
			}
			data = builder.toString();

			object = new JSONObject();
			if (data != null && !data.equals("")) {
				object = new JSONObject(data);
			}

			return object;
		} catch (JSONException e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", e);
		} catch (OutOfMemoryError e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "OutOfMemory", e);
			System.gc();
		} catch (Exception e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final Exception ignore) {
				}
			}
		}
		return null;
	}

	/**
	 * Monitors are reentrant, so the nested synchronized calls here and in putValue don't block on
	 * the lock they already hold.
	 */
	synchronized String getValue(final String key) {
		try {
			final File file = new File(directory + fileName);
			if (!file.exists()) {
				return "";
			}
			final JSONObject totalObject = readJsonFile(file);
			if (null == totalObject)
				return "";
			// A file without the section is deleted, so the next putValue recreates it with an
			// empty section.
			if (!totalObject.has(sectionKey)) {
				file.delete();
				return "";
			}
			// The section is read back as JSON text and parsed again into its own object.
			final JSONObject authObject = new JSONObject(
					totalObject.getString(sectionKey));
			if (authObject.has(key))
				return authObject.getString(key);
		} catch (final OutOfMemoryError me) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", me);
			System.gc();
		} catch (final NullPointerException e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", e);
		} catch (JSONException e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", e);
		}
		return "";
	}

	void init(final String directory, final String fileName, final String sectionKey) {
		this.directory = directory;
		this.fileName = fileName;
		this.sectionKey = sectionKey;
	}

	/**
	 * Does nothing if the file exists. Otherwise it writes {section: {}} with one-space
	 * indentation. Errors are logged, and the file may then be missing.
	 */
	synchronized void createEmptyFile() {
		BufferedWriter bufferedWriter = null;

		try {
			if (new File(directory + fileName).exists()) // 파일이 있으면 생성 안함
				return;

			// 디렉토리 생성
			new File(directory).mkdirs();

			final JSONObject primitiveTotalObject = new JSONObject();
			final JSONObject innerObject = new JSONObject();
			primitiveTotalObject.put(sectionKey, innerObject);

			final String val = primitiveTotalObject.toString(1);
			char[] textArray = new char[val.length()];
			val.getChars(0, val.length(), textArray, 0);

			final File file = new File(directory, fileName);
			if (!file.isFile()) {
				file.createNewFile();
			}

			bufferedWriter = new BufferedWriter(new FileWriter(file));
			bufferedWriter.write(val);
		} catch (JSONException e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", e);
		} catch (IOException e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", e);
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	synchronized void putValue(final String key, final String value) {
		BufferedWriter bufferedWriter = null;

		try {
			final File file = new File(directory + fileName);
			if (!file.exists()) {
				createEmptyFile();
			}
			// Creation can fail with only a log entry, so the write is skipped silently.
			if (!file.exists())
				return;

			JSONObject primitiveTotalObject = readJsonFile(file);

			if (null == primitiveTotalObject)
				return;

			// When the section is missing, the file is replaced by an empty one, and any other
			// top-level content is lost.
			if (!primitiveTotalObject.has(sectionKey)) {
				file.delete();
				if (!file.exists()) {
					createEmptyFile();
				}
				primitiveTotalObject = readJsonFile(file);
				if (null == primitiveTotalObject)
					return;
			}

			final JSONObject innerObject = new JSONObject(
					primitiveTotalObject.getString(sectionKey));
			String originValue = getValue(key);
			if (null != originValue)
				innerObject.remove(key);

			innerObject.put(key, value);

			primitiveTotalObject.put(sectionKey, innerObject);

			final String val = primitiveTotalObject.toString(1);
			char[] textArray = new char[val.length()];
			val.getChars(0, val.length(), textArray, 0);

			// FileWriter truncates the file, and the whole updated tree is written back.
			bufferedWriter = new BufferedWriter(new FileWriter(file));
			bufferedWriter.write(val);
		} catch (JSONException e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", e);
		} catch (IOException e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "Viewer", e);
		} catch (OutOfMemoryError e) {
			AppLog.errorTaggedWithTrace(LOG_TAG, "OutOfMemory", e);
			System.gc();
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
}
