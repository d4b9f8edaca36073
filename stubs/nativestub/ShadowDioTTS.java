package nativestub;

import com.cylazo.diotts.DioTTS_Java;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the DioTTS native speech engine (the library the binding loads), which can't be had: a
 * Robolectric shadow of the JNI binding com.cylazo.diotts.DioTTS_Java, enabled in
 * src/test/resources/robolectric.properties (instrumentedPackages, shadows). The binding's library
 * load finds no library to load on the host, and the engine refuses its OEM key (only 1 is
 * accepted), so DioTtsEngine stays in its key-error state as it does when the engine can't start.
 * No speech is made here.
 */
@Implements(value = DioTTS_Java.class, isInAndroidSdk = false)
public class ShadowDioTTS {
	private static final int NOT_AVAILABLE = -1;

	/** The binding's System.loadLibrary: no native library on the host. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int PTTS_SetOemKey(String szKey) {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected int PTTS_Initialize() {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected void PTTS_UnInitialize() {
	}

	@Implementation
	protected int PTTS_LoadEngine(int nLanguage, String szAppDataFileFolderPath, int nTTSmode, int nTableType) {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected void PTTS_UnLoadEngine(int nLanguage) {
	}

	/** 0: not synthesizing. */
	@Implementation
	protected int PTTS_GetPlaybackStatus() {
		return 0;
	}

	@Implementation
	protected int PTTS_PlayTTS(String ucText, String szVoice, int nSpeed, int nPitch) {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected int PTTS_StopTTS() {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected int PTTS_PauseTTS() {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected int PTTS_ResumeTTS() {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected int PTTS_SetSpeed(int nSpeed) {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected int PTTS_SetPinyinMode(int nPinyinMode) {
		return NOT_AVAILABLE;
	}

	@Implementation
	protected int PTTS_SetReadingBracket(int nReadingBracket) {
		return NOT_AVAILABLE;
	}
}
