/*
 * Drives the DioTTS_Java engine through the same inherited ttsState machine and uiHandler codes,
 * with real pause and resume and an explicit load step. initEngine creates the engine with
 * ttsHandler, sets the key (state 1, or 0 and stop) and initializes it (3, or 2 and stop). It then
 * sets pinyin and bracket modes, posts 9008 and calls sendEngineInit. onEngineLoaded loads the
 * voice from dbDirectory, giving 5, or 4 with release. onSpeechDone applies pending speed, voice
 * and option changes between utterances and releases the engine once destroyed is set.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.tts;

import android.content.Context;
import android.os.Message;

import com.cylazo.diotts.DioTTS_Java;

import app.handler.SafeHandler;
import app.prefs.AppPreferences;
import logging.AppLog;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;

public class DioTtsEngine extends TtsManagerBase {

    private static final String TAG = "b";

    /**
     * Null until initEngine runs and again after releaseEngine; each initEngine call assigns a new
     * instance.
     */
    DioTTS_Java engine;

    public DioTtsEngine(Context context,
                        SafeHandler uiHandler,
                        SelectionSource selectionSource,
                        boolean selectionPending,
                        int defaultVoice) {
        super(uiHandler, selectionSource);

        this.selectionPending = selectionPending;
        initEngine(defaultVoice);
    }

    /**
     * Same text choice and message layout as the platform engine, plus a direct-play type 1003.
     * The 1000 branch accepts states 5 and 6 only; onResume here sets 10 instead of 9.
     */
    @Override
    void onStart(int startType) {
        AppLog.logError(TAG, "TTS start : rePlay = [" + startType + "]");
        AppLog.logError(TAG, "TTS start : ttsState = [" + ttsState + "]");
        Message msg = new Message();
        msg.what = 9002;

        if( engine == null ){
        	AppLog.logError(TAG, "myDioTTS is null");
        	return;
        }

        if (startType == 1002) {
            AppLog.logError(TAG, "TTS START_CALL_IDLE = [" + ttsState + "]");
            // From state 13, a playback status of 0 restarts through onStart(1000); any other
            // status sends a resume request.
            if (ttsState == 13) {
                if (engine.PTTS_GetPlaybackStatus() == 0) {
                    onStart(1000);
                } else {
                    sendResumeRequest();
                }
            } else {
                ViewerBridge.ttsPlaying = false;
            }
            return;
        }

        // Built from speechRate, maxChunkLength and defaultSpeechRate in that order: 100, 50 and
        // 100 give <speed="100"><volume="50"><pitch="100">.
        String ttsTag = String.format("<speed=\"%d\"><volume=\"%d\"><pitch=\"%d\">",
                speechRate, maxChunkLength, defaultSpeechRate);
        String stopText;
        int res;
        int state;
        if (isErrorState()) {
            AppLog.logError(TAG, "TTS start : error = [" + ttsState + "]");
            msg.arg1 = ttsState;
            initEngine(-1);
        } else if (startType == 1003) {
            AppLog.logError(TAG, "TTS PTTS_PlayTTS tag = " + ttsTag);

            stopText = selectionSource.getText();
            res = engine.PTTS_PlayTTS(stopText,ttsTag,0,voice);
            AppLog.logError(TAG, "TTS PTTS_PlayTTS res = " + res + "    " + selectionSource.getText());
        } else if (ttsState == 5 || ttsState == 6 || startType == 1000 || startType == 104) {
            AppLog.logError(TAG, "TTS start");
            AppLog.logError(TAG, "TTS PTTS_PlayTTS tag = " + ttsTag);
            if (startType == 104) {
                ttsState = 10;
                AppLog.logError(TAG, "start.SELECTION_START()");
                if (selectionPending) {
                    stopText = selectionSource.getSelectedText();
                    selectionPending = false;
                } else {
                    stopText = selectionSource.getText();
                }
            } else if ((ttsState == 5 && startType == 1000) || (startType == 1000 && ttsState == 6)) {
                stopText = selectionSource.getSelectedText();
                AppLog.logError(TAG, "start.getStopText()");
            }
			else{
				if(ttsState == 6){
					stopText = selectionSource.getSelectedText();
					if (stopText == null) {
						stopText = selectionSource.getText();
					}
				}else if (selectionPending) {
					stopText = selectionSource.getSelectedText();
					selectionPending = false;
				} else {
					stopText = selectionSource.getText();
				}
				AppLog.logError(TAG, "start.getText()");
			}

            AppLog.logError(TAG, "body = " + stopText);

            if (stopText != null) {
                if (stopText.equals("tts_stop_last_page")) {
                    ttsState = 6;
                    lastStopCode = 88;
                    ViewerBridge.ttsPlaying = false;
                    requestStop(lastStopCode);
                } else {
                    // Rejected text is reported at once, with 101 in arg1 and lastStopCode in
                    // arg2, and the method returns. Here ttsLast is stored as "0".
                    if (!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && !stopText.equals("") && !isSpeakable(replaceFlkTags(stopText))) {
                        res = 101;
                        AppPreferences.Companion.getInstance().setTtsLast("0");
                        AudioService.getInstance().saveTtsEngine( "1");
                        msg.arg1 = res;
                        selectionPending = true;
                        msg.arg2 = lastStopCode;
                        uiHandler.sendMessage(msg);
                        return;
                    } else {
                        stopText = replaceFlkTags(stopText);
                        // A non-zero result becomes state 11; zero clears lastStopCode and sets
                        // 10. Either state goes out in arg1.
                        res = engine.PTTS_PlayTTS(stopText, ttsTag, 0, voice);
                        if (res != 0) {
                            AppLog.logError(TAG, "TTS PTTS_PlayTTS Error Code = " + res);
                            ttsState = 11;
                        } else {
                            lastStopCode = res;
                            AppLog.logError(TAG, "TTS PTTS_PlayTTS OK");
                            ttsState = 10;
                        }
                        state = ttsState;
                        msg.arg1 = state;
                    }
                }
            } else {
                res = 99;
                msg.arg1 = res;
            }
        } else if (ttsState == 7 || ttsState == 13) {
            AppLog.logError(TAG, "TTS PTTS_PlayTTS Error PTTS_GetPlaybackStatus = " + engine.PTTS_GetPlaybackStatus());
            if (engine.PTTS_GetPlaybackStatus() == 0) {
                onStart(1000);
            } else {
                sendResumeRequest();
            }
            return;
        } else {
            msg.arg1 = ttsState;
        }

        msg.arg2 = lastStopCode;
        uiHandler.sendMessage(msg);
    }

    /**
     * Playing or paused (10, 7, 13): the engine stops, the state becomes 77 for code 77 or 12
     * otherwise, and a delayed stop is scheduled. Otherwise code 104 only schedules the delayed
     * stop, and any other code sends 9999 with arg1 0, 77 (for 88 or 77) or 103. Example: stopCode
     * 88 in state 5 leaves state 5 and sends arg1 77.
     */
    @Override
    void onStop(int stopCode) {
        if (engine == null) {
            AppLog.logError(TAG, "myDioTTS is null");
            return;
        }

        int state = ttsState;
        Message msg = new Message();
        msg.what = 9999;
        if (state == 10 || state == 7 || state == 13) {
            AppLog.logError(TAG, "TTS stop = " + state);
            engine.PTTS_StopTTS();
            if (stopCode == 77) {
                ttsState = stopCode;
            } else {
                ttsState = 12;
            }
            sendStopDelayed(stopCode);

        } else {
            if (stopCode == 104) {
                sendStopDelayed(stopCode);
                return;
            }

            // State 12 settles to 6 and leaves arg1 at 0.
            if (ttsState == 12) {
                ttsState = 6;
            } else if (stopCode == 88 || stopCode == 77) {
                ttsState = 5;
                msg.arg1 = 77;
            } else if (stopCode == 103) {
                msg.arg1 = 103;
            }

            AppLog.logError(TAG, "TTS stop no Start");
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * From state 10 the engine pauses, and the state becomes 13 at page end or 7 otherwise. With a
     * null engine the state stays 10 and arg1 stays 0. An already paused engine reports 7, state
     * 12 settles to 6 with arg1 0, and any other state reports -1.
     */
    @Override
    void onPause(boolean pauseAtPageEnd) {
        Message msg = new Message();
        msg.what = 9005;

        final int state = ttsState;
        if (state == 10) {
            AppLog.logError(TAG, "TTS pause");
            if (engine != null) {
                engine.PTTS_PauseTTS();
                if (pauseAtPageEnd) {
                    ttsState = 13;
                } else {
                    ttsState = 7;
                }
                msg.arg1 = ttsState;
            } 
        } else if (state == 7 || state == 13) {
            AppLog.logError(TAG, "TTS pause is already pause");
            msg.arg1 = 7;
        } else if (state == 12) {
            AppLog.logError(TAG, "TTS pause stopping");
            ttsState = 6;
        } else {
            AppLog.logError(TAG, "TTS pause no Start");
            msg.arg1 = -1;
        }

        uiHandler.sendMessage(msg);
    }

    /**
     * Resumes the paused engine in place and reports state 10 through 9002; with a null engine
     * nothing is sent.
     */
    @Override
    void onResume() {
        if (ttsState == 7 || ttsState == 13) {
            AppLog.logError(TAG, "TTS resume");
            if (engine != null) {
                engine.PTTS_ResumeTTS();
                ttsState = 10;
                Message msg = new Message();
                msg.arg1 = ttsState;
                msg.what = 9002;
                uiHandler.sendMessage(msg);
            }
        } else {
            AppLog.logError(TAG, "TTS resume not Pause");
        }
    }

    /**
     * The destroyed check comes first: the completion releases the engine, and a pending restart
     * posts 101. After that the order matches the platform engine. Speed is pushed to the engine
     * here, between utterances; a voice change unloads the engine before sendEngineInit; an option
     * change reapplies bracket reading from pauseAtPageEnd.
     */
    @Override
    void onSpeechDone() {
        AppLog.logError(TAG, "TTS done destroy = " + destroyed);
        if (destroyed) {
            AppLog.logError(TAG, "TTS done to destroy");
            releaseEngine();
            if (restartAfterDestroy) {
                restartAfterDestroy = false;
                uiHandler.sendEmptyMessage(101);
            }
            return;
        }

        AppLog.logError(TAG, "TTS TTS_DONE (" + ttsState + "), SetSpeed = " + speedChanged + ", SetVoice = " + voiceChanged);
        if (engine == null) {
            AppLog.logError(TAG, "myDioTTS is null");
            return;
        }

        if (speedChanged) {
            engine.PTTS_SetSpeed(speechRate);
            waitBriefly();
            ttsState = 6;
            if (resumeAfterSpeed) {
                resumeAfterSpeed = false;
                startSpeech(1000);
            } else {
                uiHandler.sendEmptyMessage(9997);
            }
            speedChanged = false;
        } else if (voiceChangePending) {
            engine.PTTS_UnLoadEngine(0);
            waitBriefly();
            ttsState = 6;
            sendEngineInit(voice);
            waitBriefly();
            if (resumeAfterVoice) {
                resumeAfterVoice = false;
                startSpeech(1000);
            } else {
                uiHandler.sendEmptyMessage(9998);
            }
            voiceChangePending = false;
        } else if (countDownPending) {
            if (ttsState == 12) {
                ttsState = 6;
            }
            startSpeech(1000);
            countDownPending = false;
        } else if (pendingOption) {
            if (ttsState == 12) {
                ttsState = 6;
            }
            if (pauseAtPageEnd) {
                engine.PTTS_SetReadingBracket(1);
            } else {
                engine.PTTS_SetReadingBracket(0);
            }
            startSpeech(1000);
            pendingOption = false;
        } else {
            // State 12 settles to 6 and 77 to 5, followed by a 9999 report; state 10 chains the
            // next chunk with no report.
            if (ttsState == 12) {
                ttsState = 6;
            } else if (ttsState == 77) {
                ttsState = 5;
            } else if (ttsState == 10) {
                startSpeech(1000);
                return;
            }
            uiHandler.sendEmptyMessage(9999);
        }
    }

    /**
     * Posts 101 right away only when a restart is pending and playback status is 0; otherwise
     * onSpeechDone's destroyed branch can send it. The engine is always stopped but is released
     * here only below state 6; higher states keep it until onSpeechDone sees destroyed.
     */
    @Override
    void onDestroy(int code) {
        AppLog.logError(TAG, "TTS destroy");
        if (restartAfterDestroy && engine != null && engine.PTTS_GetPlaybackStatus() == 0) {
            restartAfterDestroy = false;
            uiHandler.sendEmptyMessage(101);
        }


        if (engine != null) {
            engine.PTTS_StopTTS();
            if (ttsState < 6) {
                releaseEngine();
            }
        }
    }

    /**
     * A non-zero load code is kept in lastStopCode, and the engine is released with state 4; zero
     * gives 5. With a null engine the code stays 0, so the state still becomes 5.
     */
    @Override
    void onEngineLoaded() {
        int code = 0;
        if (engine != null) {
            code = engine.PTTS_LoadEngine(0, dbDirectory, 0, voice);
        }

        if (code != 0) {
            lastStopCode = code;
            AppLog.logError(TAG, "TTS PTTS_LoadEngine Error Code = " + code);
            releaseEngine();
            ttsState = 4;
        } else {
            AppLog.logError(TAG, "TTS PTTS_LoadEngine OK");
            ttsState = 5;
        }
    }

    /**
     * Unloads, then uninitializes, then nulls engine, so later calls take their null guards; a
     * second call does nothing.
     */
    private void releaseEngine() {
        if (engine != null) {
            AppLog.logError(TAG, "PTTS_UnInitialize");
            engine.PTTS_UnLoadEngine(0);
            engine.PTTS_UnInitialize();
            engine = null;
        }
    }

    /**
     * A voice of -1, as passed by onStart's error path, means the stored preference; any other
     * value is used as given.
     */
    void initEngine(int defaultVoice) {
        speechRate = AppPreferences.Companion.getInstance().getTtsSpeed();
        voice = defaultVoice == -1 ? AppPreferences.Companion.getInstance().getTtsVoice() : defaultVoice;
        pauseAtPageEnd = AppPreferences.Companion.getInstance().isReadBracketType();

        engine = new DioTTS_Java(ttsHandler);

        AppLog.logError(TAG, "TTS TTSManager");

        // Key 설정
        String oemKey = "YOUR_DIOTTS_OEM_KEY";
        // The key step succeeds with 1, while PTTS_Initialize succeeds with 0. Each failure keeps
        // the engine's code in lastStopCode, which later start messages carry in arg2. A failure
        // also ends setup before 9008 is posted.
        int nRetKey = engine.PTTS_SetOemKey(oemKey);

        if ( nRetKey == 1) {
            AppLog.logError(TAG, "TTS Key OK");
            ttsState = 1;
        } else {
            int code = nRetKey;
            lastStopCode = code;
            AppLog.logError(TAG, "TTS Key Error");
            ttsState = 0;
            return;
        }
        int ret = engine.PTTS_Initialize();

        ////////////////////////////////////////////////////////////////////////
        //////////// 엔진 초기화
        if (ret != 0) {
            lastStopCode = ret;
            AppLog.logError(TAG, "TTS Inittialize Error");
            ttsState = 2;
            return;
        } else {
            AppLog.logError(TAG, "TTS Inittialize OK");
            ttsState = 3;
        }

        ////////////////////////////////////////////////////////////////////////
        ////////////// 발음 설정
        engine.PTTS_SetPinyinMode(0);

        // onSpeechDone's option branch also sets bracket reading from pauseAtPageEnd.
        if (pauseAtPageEnd) {
            engine.PTTS_SetReadingBracket(1);
        } else {
            engine.PTTS_SetReadingBracket(0);
        }
        if (isErrorState()) {
            return;
        }

        // arg1 of 9008 is 1 when a selection is waiting to be read and 0 otherwise.
        Message msg = new Message();
        msg.what = 9008;
        msg.arg1 = selectionPending ? 1 : 0;
        uiHandler.sendMessage(msg);

        sendEngineInit(voice);
    }
}
