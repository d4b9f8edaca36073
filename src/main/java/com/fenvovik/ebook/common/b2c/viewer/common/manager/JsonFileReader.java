/*
 * Reads a whole file into a JSONObject and writes a JSONObject back as text, through one shared
 * instance. readJsonObject returns null instead of throwing when the file is missing, empty or not
 * valid JSON, so callers must check for null. writeJsonFile only logs its failures.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import com.fenvovik.ebook.module.util.AppLog;

public class JsonFileReader {
	private static final String TAG = "a";

	private static final class InstanceHolder {
		private static final JsonFileReader instance = new JsonFileReader();
	}

	private JsonFileReader() {
	}

	public static JsonFileReader getInstance() {
		return JsonFileReader.InstanceHolder.instance;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. Both streams are closed in
	 * finally even if reading throws, so the caller's stream is closed on return.
	 */
	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = null;

		try {
			out = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int read = 0;

			while (( read = in.read(buffer) ) != -1) {
				out.write(buffer, 0, read);
			}

			byte[] streamBytes = out.toByteArray();
			return streamBytes;

		} finally {

			try {
				out.close();
			} catch (Exception e) {
				// ignore
			}

			try {
				in.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	JSONObject readJsonObject(String filePath) {
		try {
			File DataFile = new File(filePath);
			if (!DataFile.exists()) {
				AppLog.info2(TAG, "getJSONObjectFromFile() !DataFile.exists()");
				return null;
			}

			InputStream in = new FileInputStream(DataFile);
			byte[] tmpBytes = readStream(in);
			// Decodes the bytes with the platform default charset.
			String tmpStr = new String(tmpBytes, 0, tmpBytes.length);

			// An empty file gives null rather than a JSON parse error.
			if (tmpStr.equals("")) {
				return null;
			}

			JSONObject jsoBookmark = new JSONObject(tmpStr);
			// toString(1) indents nested values by one space per level for the log.
			AppLog.debug2(TAG, "getJSONObjectFromFile() bookmarkData JSON: " + jsoBookmark.toString(1));
			return jsoBookmark;

		} catch (JSONException | FileNotFoundException e) {
			AppLog.error3(TAG, "Viewer", e);
			return null;
		} catch (Exception e) {
			AppLog.error3(TAG, "Viewer", e);
			return null;
		}
	}

	/**
	 * Writes the object as JSON text, replacing the file. Failures are logged only.
	 */
	public void writeJsonFile(String filePath, JSONObject json) {
		FileOutputStream out = null;
		try {
			// Replaces any existing file content; it does not append.
			out = new FileOutputStream(filePath);
			// getBytes uses the platform default charset, the same one readJsonObject decodes
			// with.
			out.write(json.toString().getBytes());
		} catch (IOException e) {
			AppLog.error3(TAG, "Viewer", e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
