/*
 * Drives the Android TextToSpeech engine as the concrete TtsManagerBase. Each hook the base calls
 * from its handler (onStart, onStop, onPause, onResume, onSpeechDone, onEngineLoaded, onDestroy)
 * updates the shared ttsState and reports to uiHandler. initTts builds the engine and queues
 * LOAD_ENGINE, which moves the state to TTS_READY. onStart then pulls text from the
 * SelectionSource and speaks it. When an utterance finishes while still TTS_PLAYING, onSpeechDone
 * calls startSpeech again, so reading goes on until a stop, pause or pending change breaks the
 * loop.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.tts;

import android.content.Context;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import app.handler.SafeHandler;
import app.prefs.AppPreferences;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import logging.AppLog;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechManager extends TtsManagerBase {
    private static final String LOG_TAG = "c";

    private final Context context;
    private TextToSpeech tts = null;
    private boolean initialized = false;

    public TextToSpeechManager(Context ctx,
                               SafeHandler uiHandler,
                               TtsManagerBase.SelectionSource selectionSource,
                               boolean isSelectionStart, int voice) {
        super(uiHandler, selectionSource);
        this.context = ctx;
        initTts(voice);
        this.selectionPending = isSelectionStart;
    }

    /**
     * Adds text behind anything already queued, always under utterance id "start". Until onInit
     * reports success it only logs and returns false.
     */
    private boolean speakText(String text) {
        if (initialized) {
            HashMap<String, String> params = new HashMap<>();

            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "start");

            tts.speak(text, TextToSpeech.QUEUE_ADD, params);
        } else {
            AppLog.infoTagged(LOG_TAG, "TTS Not Initialized");
        }

        return initialized;
    }

    private void releaseTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Speed, voice and the pause-at-page-end flag come from AppPreferences. If the TextToSpeech
     * constructor throws, the state becomes TTS_ERR_SYSTEM and no engine load is queued, so a
     * later onStart retries through initTts(-1).
     */
    void initTts(int voice) {
        AppLog.infoTagged(LOG_TAG, "TTS init");
        speechRate = AppPreferences.Companion.getInstance().getTtsSpeed();
        this.voice = AppPreferences.Companion.getInstance().getTtsVoice();
        pauseAtPageEnd = AppPreferences.Companion.getInstance().isReadBracketType();

        try {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    AppLog.infoTagged(LOG_TAG, "status = " + status);
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.US);
                        // The engine counts as ready even when the language check below fails;
                        // that case is only logged.
                        initialized = true;
                        AppLog.infoTagged(LOG_TAG, "result = " + result);

                        if ((result == TextToSpeech.LANG_MISSING_DATA)
                                || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                            AppLog.infoTagged(LOG_TAG, "This Language is not supported");
                        }

                        // Speed is stored as a percentage: 100 gives rate 1.0, and 150 gives 1.5.
                        tts.setSpeechRate((float) speechRate / 100);

                        tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                            @Override
                            public void onUtteranceCompleted(String utteranceId) {
                                AppLog.infoTagged(LOG_TAG, "onUtteranceCompleted ttsState = " + ttsState);
                                // Completions during a pause are ignored, so a pause does not
                                // advance reading. Otherwise TTS_STOP is posted and onSpeechDone
                                // decides what follows.
                                if (ttsState != TTS_CALL_PAUSE && ttsState != TTS_PAUSED) {
                                    sendStop();
                                }
                            }
                        });

                        Message message = new Message();
                        message.what = VIEW_INITED;
                        // Tells the UI whether reading should begin from a selection (1) or not
                        // (0).
                        message.arg1 = selectionPending ? 1 : 0;
                        uiHandler.sendMessage(message);
                    } else {
                        AppLog.infoTagged(LOG_TAG, "Initialization");
                    }
                }
            });

            AppLog.logError(LOG_TAG, "TTS Inittialize OK");
            ttsState = TTS_CREATED;
        } catch (Exception e) {
            AppLog.logError(LOG_TAG, "TTS Inittialize Error");
            ttsState = TTS_ERR_SYSTEM;
            e.printStackTrace();
        }

        if (isErrorState()) return;

        sendEngineInit(this.voice);
    }

    /**
     * restartAfterDestroy was set by the base handler from a PPS_DESTROY request. It is cleared
     * before PPS_DESTROY is forwarded, so the restart is asked for only once.
     */
    @Override
    void onDestroy(int code) {

        AppLog.logError(LOG_TAG, "TTS destroy");
        releaseTts();

        if(code == PPS_DESTROY && restartAfterDestroy) {
            restartAfterDestroy = false;
            uiHandler.sendEmptyMessage(PPS_DESTROY);
        }
    }

    /**
     * Runs on each TTS_STOP. Pending changes are checked in a fixed order: speed, voice,
     * countdown, then option. Only the first set flag is handled and cleared; the rest stay for a
     * later pass. The 200 ms waits block the handler's thread.
     */
    @Override
    void onSpeechDone() {
        AppLog.logError(LOG_TAG, "TTS TTS_DONE (" + ttsState + "), SetSpeed = " + speedChanged + ", SetVoice = " + voiceChanged);

        if (tts == null) {
            AppLog.logError(LOG_TAG, "mTts is null");
            return;
        }

        // The new rate is applied while stopped. Reading restarts only if it was playing when the
        // change came; otherwise the UI gets SET_SPEED.
        if (speedChanged) {
            waitBriefly();
            ttsState = TTS_STAY_STOPPED;
            tts.setSpeechRate((float) speechRate / 100);
            if (resumeAfterSpeed) {
                resumeAfterSpeed = false;
                startSpeech(HANDLER_START_DELAY);
            } else {
                uiHandler.sendEmptyMessage(SET_SPEED);
            }
            speedChanged = false;
        } else if (voiceChangePending) {
            waitBriefly();
            ttsState = TTS_STAY_STOPPED;
            sendEngineInit(voice);
            waitBriefly();
            if (resumeAfterVoice) {
                resumeAfterVoice = false;
                startSpeech(HANDLER_START_DELAY);
            } else {
                uiHandler.sendEmptyMessage(SET_VOICE);
            }
            voiceChangePending = false;
        } else if (countDownPending ) {
            if (ttsState == TTS_ENDED_BUT_STAY) {
                ttsState = TTS_STAY_STOPPED;
            }
            startSpeech(HANDLER_START_DELAY);
            countDownPending = false;
        } else if(pendingOption) {
            if (ttsState == TTS_ENDED_BUT_STAY) {
                ttsState = TTS_STAY_STOPPED;
            }
            startSpeech(HANDLER_START_DELAY);
            pendingOption = false;
        } else {
            if (ttsState == TTS_ENDED_BUT_STAY) {
                ttsState = TTS_STAY_STOPPED;
            } else if (ttsState == TTS_STOP_KILL) {
                ttsState = TTS_READY;
            } else if (ttsState == TTS_PLAYING) {
                startSpeech(HANDLER_START_DELAY);
                return;
            }
            uiHandler.sendEmptyMessage(TTS_STOP);
        }
    }

    @Override
    void onEngineLoaded() {
        AppLog.logError(LOG_TAG, "TTS PTTS_LoadEngine OK");
        ttsState = TTS_READY;
    }

    /**
     * Only a playing engine is stopped. TTS_CALL_PAUSE records that a call caused the pause, so
     * START_CALL_IDLE can resume it later. The UI gets VIEW_PAUSED with the new state, TTS_PAUSED
     * if already paused, or TTS_NO_START.
     */
    @Override
    void onPause(boolean isCallIdle) {
        Message message = new Message();
        message.what = VIEW_PAUSED;
        if (ttsState == TTS_PLAYING) {
            AppLog.logError(LOG_TAG, "TTS pause");
            if (isCallIdle) {
                ttsState = TTS_CALL_PAUSE;
            } else {
                ttsState = TTS_PAUSED;
            }
            tts.stop();
            message.arg1 = ttsState;
        } else if (ttsState == TTS_PAUSED || ttsState == TTS_CALL_PAUSE) {
            AppLog.logError(LOG_TAG, "TTS pause is already pause");
            message.arg1 = TTS_PAUSED;
        } else {
            AppLog.logError(LOG_TAG, "TTS pause no Start");
            message.arg1 = TTS_NO_START;
        }

        uiHandler.sendMessage(message);
    }

    /**
     * Acts only on a pause. The start is queued with HANDLER_START_DELAY and the state becomes
     * TTS_RESUMED, a pair that onStart answers with getSelectedText.
     */
    @Override
    void onResume() {
        if (ttsState == TTS_PAUSED || ttsState == TTS_CALL_PAUSE) {
            AppLog.logError(LOG_TAG, "TTS resume");
            startSpeech(HANDLER_START_DELAY);
        } else {
            AppLog.logError(LOG_TAG, "TTS resume not Pause");
            return;
        }
        ttsState = TTS_RESUMED;

        Message message = new Message();
        message.arg1 = ttsState;
        message.what = VIEW_STARTED;
        uiHandler.sendMessage(message);
    }

    /**
     * rePlay is an option code. Example: after an utterance ends in TTS_PLAYING, onSpeechDone
     * passes HANDLER_START_DELAY. No READY, STAY_STOPPED or RESUMED test matches, so the last
     * branch reads getText, or getSelectedText once if selectionPending.
     */
    @Override
    void onStart(int rePlay) {
        AppLog.logError(LOG_TAG, "TTS start : rePlay = [" + rePlay + "]");
        AppLog.logError(LOG_TAG, "TTS start : ttsState = [" + ttsState + "]");

        String body = "";
        Message message = new Message();
        message.what = VIEW_STARTED;

        // After a call ends, reading resumes only if the call caused the pause; otherwise the
        // viewer's playing flag is cleared and nothing is reported.
        if (rePlay == START_CALL_IDLE) {
            AppLog.logError(LOG_TAG, "TTS START_CALL_IDLE = [" + ttsState + "]");

            if (ttsState == TTS_CALL_PAUSE) {
                sendResumeRequest();
            } else {
                ViewerBridge.ttsPlaying = false;
            }
            return;
        } else if (isErrorState()) {
            AppLog.logError(LOG_TAG, "TTS start : error = [" + ttsState + "]");
            message.arg1 = ttsState;
            initTts(-1);
        } else if ((ttsState == TTS_READY) || (ttsState == TTS_STAY_STOPPED) || (rePlay == HANDLER_START_DELAY) || (rePlay == START_GOTO)) {
            AppLog.logError(LOG_TAG, "TTS start");

            if (rePlay == START_GOTO) {
                ttsState = TTS_PLAYING;
                AppLog.logError(LOG_TAG, "start.SELECTION_START()");
                if (selectionPending) {
                    body = selectionSource.getSelectedText();
                    selectionPending = false;
                } else {
                    body = selectionSource.getText();
                }
            } else {
                if ((ttsState == TTS_READY && rePlay == HANDLER_START_DELAY) || (rePlay == HANDLER_START_DELAY && ttsState == TTS_STAY_STOPPED) || (rePlay == HANDLER_START_DELAY && ttsState == TTS_RESUMED)) {
                    body = selectionSource.getSelectedText();
                    AppLog.logError(LOG_TAG, "start.getStopText()");
                } else if (ttsState == TTS_STAY_STOPPED) {
                    body = selectionSource.getSelectedText();
                    // Without a selection, the full text is read.
                    if (body == null) body = selectionSource.getText();
                    AppLog.logError(LOG_TAG, "start.getText()");
                } else {
                    if (selectionPending) {
                        body = selectionSource.getSelectedText();
                        selectionPending = false;
                    } else {
                        body = selectionSource.getText();
                    }
                    AppLog.logError(LOG_TAG, "start.getText()");
                }
            }

            AppLog.logError(LOG_TAG, "body = " + body);
            if (body != null) {
                // A fixed marker string from the SelectionSource ends reading with
                // TTS_STOP_LAST_STOP.
                if (body.equals("tts_stop_last_page")) {
                    ttsState = TTS_STAY_STOPPED;
                    lastStopCode = TTS_STOP_LAST_STOP;

                    ViewerBridge.ttsPlaying = false;
                    requestStop(TTS_STOP_LAST_STOP);
                } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)
                        || body.equals("")
                        || !isSpeakable(replaceFlkTags(body))
                ) {
                    // Speaks on E-ink builds, for empty text, and for text that isSpeakable
                    // rejects (Latin letters, no Hangul). Media markers are replaced first.
                    speakText(replaceFlkTags(body));
                    lastStopCode = 0;
                    AppLog.logError(LOG_TAG, "TTS PTTS_PlayTTS OK");
                    ttsState = TTS_PLAYING;
                    message.arg1 = ttsState;
                } else {
                    // Text needs the other engine: remember it and ask for a restart
                    selectionPending = true;
                    // The UI gets PPS_DESTROY instead of a play state. selectionPending stays
                    // true, so the next start reads the selection.
                    AudioService.getInstance().saveTtsEngine(AppPreferences.Companion.getInstance().getTtsLast());
                    message.arg1 = PPS_DESTROY;
                }
            } else {
                message.arg1 = TTS_ERR_NO_VOICE;
            }
        } else {
            // A paused engine is resumed rather than restarted; any other state is reported
            // unchanged.
            if ((ttsState == TTS_PAUSED) || (ttsState == TTS_CALL_PAUSE)) {

                sendResumeRequest();
                return;
            }

            message.arg1 = ttsState;
        }

        // 0 once speech has begun, TTS_STOP_LAST_STOP after the end marker.
        message.arg2 = lastStopCode;
        uiHandler.sendMessage(message);
    }

    /**
     * An active stop records TTS_STOP_KILL or TTS_ENDED_BUT_STAY, which onSpeechDone later turns
     * into READY or STAY_STOPPED. STOP_DONE reaches the UI 600 ms later.
     */
    @Override
    void onStop(int tts_stop_state) {
        if (ttsState == TTS_PLAYING || ttsState == TTS_PAUSED || ttsState == TTS_CALL_PAUSE) {
            AppLog.logError(LOG_TAG, "TTS stop");
            boolean paused = false;
            if (ttsState == TTS_PAUSED || ttsState == TTS_CALL_PAUSE) paused = true;
            if (tts_stop_state == TTS_STOP_KILL) {
                ttsState = TTS_STOP_KILL;
            } else {
                ttsState = TTS_ENDED_BUT_STAY;
            }
            tts.stop();
            // onPause already stopped a paused engine, so TTS_STOP is posted here to make
            // onSpeechDone run for this stop.
            if (paused) sendStop();
            sendStopDelayed(tts_stop_state);
        } else if (tts_stop_state == STOP_GOTO) {
            sendStopDelayed(tts_stop_state);
        } else {
            // With nothing playing, a leftover TTS_ENDED_BUT_STAY settles to TTS_STAY_STOPPED. A
            // last-page or kill stop resets to TTS_READY and is reported as TTS_STOP_KILL.
            if (ttsState == TTS_ENDED_BUT_STAY) {
                ttsState = TTS_STAY_STOPPED;
            } else if (tts_stop_state == TTS_STOP_LAST_STOP || tts_stop_state == TTS_STOP_KILL) {
                ttsState = TTS_READY;
                tts_stop_state = TTS_STOP_KILL;
            }
            AppLog.logError(LOG_TAG, "TTS stop no Start");
            Message message = new Message();
            message.arg1 = tts_stop_state;
            message.what = TTS_STOP;
            uiHandler.sendMessage(message);
        }
    }
}
