package com.cylazo.diotts;

import app.handler.SafeHandler;

public class DioTTS_Java {

	/*Play Done 콜백 메시지 */
	private static SafeHandler m_myHandler;

	private static int m_bARMv7 = 0;

	public DioTTS_Java()
	{

	}

	/**
	 * Stores the handler in a static field, so every instance shares it and the most recent call
	 * wins. The no-argument constructor leaves it unchanged.
	 */
	public DioTTS_Java(SafeHandler handler)
	{
		m_myHandler = handler;
	}

	public native int PTTS_Initialize();			/* 라이브러리 초기화 */
	public native void PTTS_UnInitialize();			/* 라이브러리 해제 */
	public native int PTTS_GetPlaybackStatus();		/* 현재 합성중인지 멈춘상태인지 체크하기 */
	public native int PTTS_SetVolume(int volume);
	public native int PTTS_PlayTTS(String ucText, String szVoice, int nSpeed, int nPitch);	/* 합성 후 즉시 재생*/
	public native int PTTS_TextToBuffer(String bytesText, String voice, int speed, int pitch, int volume);
	public native int PTTS_TextToFile(int nLanguage, int nTableType,
									  int nTTSMode, int nFrequency,
									  int nFrameMode, String bytesText,
									  String szVoice, String szFileName,
									  String szCallbackTag);	/* 인코딩된 문자열을 wav파일로 저장*/
	public native int PTTS_LoadEngine(int nLanguage, String szAppDataFileFolderPath,
									  int nTTSmode, int nTableType);/* 엔진 초기화*/
	public native void PTTS_UnLoadEngine(int nLanguage);	/* 엔진 해제*/
	public native int PTTS_StopTTS();		/* 합성 멈추기 */
	public native int PTTS_PauseTTS();		/* 합성 일시 멈춤 */
	public native int PTTS_ResumeTTS();		/* 합성 멈춘 것 다시 시작 */
	public native void PTTS_RegisterUserDict(String szUserDictPathName);	/* 사용자 사전 추가 */
	public native void PTTS_DeleteUserDict();	/* 사용자 사전 삭제*/
	public native int PTTS_SetOemKey(String szKey);		/* OEM Key 설정*/
	public native String PTTS_DBInfo(int nLang, int nInfoID);	/* DB 정보*/
	public static native int PTTS_IsARMv7();
	public native int PTTS_SetPitch(int nPitch);			/* 피치 설정*/
	public native int PTTS_SetSpeed(int nSpeed);			/* 스피드 설정*/
	public native int PTTS_SetHighLight(int nHighlight);	/* 하이라이팅 설정*/
	public native int PTTS_SetLipSync(int nLipSync);		/* 립싱크 관련 설정*/
	public native int PTTS_SetPinyinMode(int nPinyinMode);/* 중국어 관련 설정*/
	public native int PTTS_SetReadingBracket(int nReadingBracket);/* 입력 문자열의 괄호 관련 설정*/

	/*자바 콜백함수는 기본적으로 TTS엔진의 콜백을 처리하기 위해 정의됨
	 * Play Done 콜백이 왔을 경우, 핸들러를 통해 메시지 전달
	 * */
	public static void JavaTTSCallBack(int message, short[] samples, short numofSamples, int highlightlen, int highlightstart)
	{
	}
	/**
	 * Sends empty message 9999, which receivers must match. If no handler was set, the done
	 * notification is dropped.
	 */
	public static void PlayDoneCallBack()
	{
		if(null != m_myHandler)
		{
			m_myHandler.sendEmptyMessage(9999);
		}
	}
	static {
		// Loads the native library when the class is first used, before any native method can run.
		// If loading fails, UnsatisfiedLinkError is thrown.
		System.loadLibrary("diotts-mini-kyobobook");
	}

}
