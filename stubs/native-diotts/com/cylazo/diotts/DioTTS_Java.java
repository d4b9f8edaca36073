package com.cylazo.diotts;

import android.content.Context;
import android.util.Log;

import app.handler.SafeHandler;

/**
 * STAND-IN for the JNI binding of the DioTTS speech engine (native library
 * libdiotts-mini-kyobobook), which can't be had. It replaces src/main/java/com/cylazo/diotts/
 * DioTTS_Java.java (kept out of the build; this file sits in its own folder so that exclude rule does
 * not catch it) with the members DioTtsEngine calls. There is no engine behind it: the OEM key is
 * refused (only 1 means accepted), so DioTtsEngine stays in its key-error state and reports that
 * error the way it does when the engine can't start. No speech is made here.
 */
public class DioTTS_Java {
	private static final String TAG = "DioTTS_Java";
	private static final int NOT_AVAILABLE = -1;

	private static SafeHandler m_myHandler;

	public DioTTS_Java(Context context, SafeHandler handler) {
		m_myHandler = handler;
		Log.w(TAG, "native DioTTS engine not available");
	}

	public int PTTS_SetOemKey(String szKey) {
		return NOT_AVAILABLE;
	}

	public int PTTS_Initialize() {
		return NOT_AVAILABLE;
	}

	public void PTTS_UnInitialize() {
	}

	public int PTTS_LoadEngine(int nLanguage, String szAppDataFileFolderPath, int nTTSmode, int nTableType) {
		return NOT_AVAILABLE;
	}

	public void PTTS_UnLoadEngine(int nLanguage) {
	}

	/** 0: not synthesizing. */
	public int PTTS_GetPlaybackStatus() {
		return 0;
	}

	public int PTTS_PlayTTS(String ucText, String szVoice, int nSpeed, int nPitch) {
		return NOT_AVAILABLE;
	}

	public int PTTS_StopTTS() {
		return NOT_AVAILABLE;
	}

	public int PTTS_PauseTTS() {
		return NOT_AVAILABLE;
	}

	public int PTTS_ResumeTTS() {
		return NOT_AVAILABLE;
	}

	public int PTTS_SetSpeed(int nSpeed) {
		return NOT_AVAILABLE;
	}

	public int PTTS_SetPinyinMode(int nPinyinMode) {
		return NOT_AVAILABLE;
	}

	public int PTTS_SetReadingBracket(int nReadingBracket) {
		return NOT_AVAILABLE;
	}

	/** Play-done callback of the engine, what 9999 as the binding sends it. */
	public static void PlayDoneCallBack() {
		if (null != m_myHandler) {
			m_myHandler.sendEmptyMessage(9999);
		}
	}
}
