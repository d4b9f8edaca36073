/*
 * Runs the platform TextToSpeech engine behind the numeric state machine inherited in ttsState,
 * and reports outcomes to uiHandler as Message codes (9002 start, 9005 pause, 9999 stop or
 * finish). The constructor calls initTts, whose asynchronous onInit sets initialized, warns when
 * no Korean voice is installed, registers the utterance listener and posts 9009. Text from
 * selectionSource is stripped by replaceFlkTags and queued by speak. Each completed utterance
 * reaches onSpeechDone, which applies a pending change or continues with startSpeech(1000).
 * Pausing stops the engine and sets state 7 or 13, and resuming starts speech again.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Toast;

import app.handler.SafeHandler;
import app.prefs.AppPreferences;
import logging.AppLog;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class AndroidTtsEngine extends TtsManagerBase {

    private static final String TAG = "a";

    private TextToSpeech tts = null;
    /**
     * Set only by a successful onInit; until then speak schedules retries instead of speaking.
     */
    private boolean initialized = false;

    /**
     * Only speak increments this private counter and nothing resets it, so each instance retries
     * at most five times.
     */
    private Integer initRetryCount = 0;

    private final Context context;

    public AndroidTtsEngine(Context context,
                            SafeHandler uiHandler,
                            SelectionSource selectionSource,
                            boolean selectionPending,
                            int defaultVoice) {
        super(uiHandler, selectionSource);

        this.context = context;

        initTts(defaultVoice);

        this.selectionPending = selectionPending;
    }

    /**
     * Chooses the text from startType and ttsState, speaks it and sends one 9002 message. arg1
     * holds the new state or a code: 99 for no text or a failed speak, 101 for unspeakable text.
     * Example: state 6 with startType 1000 reads the selected text; if that is null, arg1 becomes
     * 99.
     */
    @Override
    void onStart(int startType) {
        AppLog.logError(TAG, "TTS start : rePlay = [" + startType + "]");
        AppLog.logError(TAG, "TTS start : ttsState = [" + ttsState + "]");
        Message msg = new Message();
        msg.what = 9002;

        // Start type 1002 resumes only from state 13. In any other state it just clears
        // ViewerBridge.ttsPlaying. Neither path sends a start message.
        if (startType == 1002) {
            AppLog.logError(TAG, "TTS START_CALL_IDLE = [" + ttsState + "]");
            if (ttsState == 13) {
                sendResumeRequest();
            } else {
                ViewerBridge.ttsPlaying = false;
            }
            return;
        }

        if (isErrorState()) {
            AppLog.logError(TAG, "TTS start : error = [" + ttsState + "]");
            msg.arg1 = ttsState;
            initTts(-1);
        } else if (ttsState == 5 || ttsState == 6
                || startType == 1000 || startType == 104) {
            AppLog.logError(TAG, "TTS start");
            String stopText = null;
            // A selection start marks state 10 before speaking and clears selectionPending, so the
            // selection is read only once.
            if (startType == 104) {
                ttsState = 10;
                AppLog.logError(TAG, "start.SELECTION_START()");
                if (selectionPending) {
                    stopText = selectionSource.getSelectedText();
                    selectionPending = false;
                } else {
                    stopText = selectionSource.getText();
                }
            } else if ((ttsState == 5 && startType == 1000)
                    || (startType == 1000 && ttsState == 6)
                    || (startType == 1000 && ttsState == 9)) {
                stopText = selectionSource.getSelectedText();
                AppLog.logError(TAG, "start.getStopText()");
            } else {
                if (ttsState == 6) {
                    stopText = selectionSource.getSelectedText();
                    if (stopText == null) {
                        stopText = selectionSource.getText();
                    }
                } else if (selectionPending) {
                    stopText = selectionSource.getSelectedText();
                    selectionPending = false;
                } else {
                    stopText = selectionSource.getText();
                }
                AppLog.logError(TAG, "start.getText()");
            }

            AppLog.logError(TAG, "body = " + stopText);

            if (stopText != null) {
                // This marker string ends reading. State 6 and stop code 88 are recorded before
                // requestStop, so the message below carries 88 in arg2.
                if (stopText.equals("tts_stop_last_page")) {
                    ttsState = 6;
                    lastStopCode = 88;
                    ViewerBridge.ttsPlaying = false;
                    requestStop(lastStopCode);
                } else {
                    // Outside EINK builds, non-empty text that isSpeakable rejects after tag
                    // stripping is not spoken. arg1 becomes 101 and the stored TTS choices change.
                    // selectionPending is set again so the selection is reread on the next start,
                    // and ttsState is left unchanged.
                    if (!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && !stopText.equals("") && !isSpeakable(replaceFlkTags(stopText))) {
                        selectionPending = true;
                        int msgErr = 101;
                        AppPreferences.Companion.getInstance().setTtsLast("2");
                        AudioService.getInstance().saveTtsEngine("1");
                        msg.arg1 = msgErr;
                    } else {
                        stopText = replaceFlkTags(stopText);
                        setSpeechRate(speechRate);
                        if (speak(stopText)) {
                            lastStopCode = 0;
                            AppLog.logError(TAG, "TTS PTTS_PlayTTS OK");
                            ttsState = 10;
                            msg.arg1 = ttsState;
                        } else {
                            ttsState = 6;
                            msg.arg1 = 99;
                        }
                    }
                }
            } else {
                msg.arg1 = 99;
            }
        } else if (ttsState == 7 || ttsState == 13) {
            sendResumeRequest();
            return;
        } else {
            msg.arg1 = ttsState;
        }

        msg.arg2 = lastStopCode;

        uiHandler.sendMessage(msg);
    }


    /**
     * Synchronized on the same monitor as the utterance listener, so a stop and a completion check
     * cannot interleave.
     */
    @Override
    synchronized void onStop(int stopCode) {
        // While speaking or paused, stop code 77 becomes the state, which onSpeechDone later turns
        // into 5. Any other code becomes 12, later 6. A paused engine also gets sendStop before
        // the delayed stop.
        if (ttsState == 10 || ttsState == 7 || ttsState == 13) {
            AppLog.logError(TAG, "TTS stop");
            boolean pause = ttsState == 7 || ttsState == 13 ? true : false;
            boolean isEnd = (stopCode == 77) ? true : false;

            if (isEnd) {
                ttsState = stopCode;
            } else {
                ttsState = 12;
            }

            tts.stop();

            if (pause) {
                sendStop();
            }

            sendStopDelayed(stopCode);

        } else {
            if (stopCode == 104) {
                sendStopDelayed(stopCode);
                return;
            }

            // When nothing is playing, state 12 settles to 6, and codes 88 or 77 reset the state
            // to 5 and are reported as 77. Example: stopCode 88 in state 6 gives state 5 and a
            // 9999 message with arg1 77.
            if (ttsState == 12) {
                ttsState = 6;
            } else if (stopCode == 88 || stopCode == 77) {
                ttsState = 5;
                stopCode = 77;
            }

            AppLog.logError(TAG, "TTS stop no Start");
            Message msg = new Message();
            msg.arg1 = stopCode;
            msg.what = 9999;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * The state is set to 7, or to 13 at page end, before tts.stop(). Any completion that follows
     * is then ignored by the listener instead of chaining the next chunk. arg1 is 7 when already
     * paused and -1 when nothing is playing.
     */
    @Override
    synchronized void onPause(boolean pauseAtPageEnd) {
        Message msg = new Message();
        msg.what = 9005;

        if (ttsState == 10) {
            AppLog.logError(TAG, "TTS pause");
            if (pauseAtPageEnd) {
                ttsState = 13;
            } else {
                ttsState = 7;
            }
            tts.stop();
            msg.arg1 = ttsState;
        } else if (ttsState == 7 || ttsState == 13) {
            AppLog.logError(TAG, "TTS pause is already pause");
            msg.arg1 = 7;
        } else {
            AppLog.logError(TAG, "TTS pause no Start");
            msg.arg1 = -1;
        }

        uiHandler.sendMessage(msg);
    }

    /**
     * Calls startSpeech(1000) and reports state 9 with a 9002 message; outside states 7 and 13
     * this only logs.
     */
    @Override
    void onResume() {
        if (ttsState == 7 || ttsState == 13) {
            AppLog.logError(TAG, "TTS resume");
            startSpeech(1000);
            ttsState = 9;
            Message msg = new Message();
            msg.arg1 = ttsState;
            msg.what = 9002;
            uiHandler.sendMessage(msg);
        } else {
            AppLog.logError(TAG, "TTS resume not Pause");
        }
    }

    /**
     * Only the first pending item is handled, in this order: speed change, voice change,
     * countdown, option; the rest wait for a later completion. Otherwise state 12 settles to 6 and
     * 77 to 5, followed by a 9999 report. State 10 chains the next chunk through startSpeech(1000)
     * with no report.
     */
    @Override
    void onSpeechDone() {
        AppLog.logError(TAG, "TTS TTS_DONE (" + ttsState + "), SetSpeed = " + speedChanged + ", SetVoice = " + voiceChanged);
        if (tts == null) {
            AppLog.logError(TAG, "mTts is null");
            return;
        }

        if (speedChanged) {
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
            waitBriefly();
            ttsState = 6;
            // The voice is reapplied through sendEngineInit between two waits while the state is
            // 6; then speech restarts or 9998 is sent.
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
            startSpeech(1000);
            pendingOption = false;
        } else {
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
     * Shuts the engine down. A destroy with code 101 while restartAfterDestroy is set posts 101
     * once and clears the flag.
     */
    @Override
    void onDestroy(int code) {
        AppLog.logError(TAG, "TTS destroy");
        shutdownEngine();
        if (code == 101 && restartAfterDestroy == true) {
            restartAfterDestroy = false;
            uiHandler.sendEmptyMessage(101);
        }
    }

    @Override
    void onEngineLoaded() {
        AppLog.logError(TAG, "TTS PTTS_LoadEngine OK");
        ttsState = 5;
    }

    /**
     * Reads speed, voice and page-end pausing from preferences, then builds a new TextToSpeech. A
     * successful constructor sets state 3 before onInit fires; an exception sets 2, and
     * sendEngineInit is skipped when isErrorState reports it. A non-success onInit only logs, so
     * initialized stays false and speak keeps retrying.
     */
    void initTts(int defaultVoice) {
        AppLog.infoTagged(TAG, "TTS init");
        speechRate = AppPreferences.Companion.getInstance().getTtsSpeed();
        voice = AppPreferences.Companion.getInstance().getTtsVoice();
        pauseAtPageEnd = AppPreferences.Companion.getInstance().isReadBracketType();

        try {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    AppLog.infoTagged(TAG, "status = " + status);
                    // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                    if (status == TextToSpeech.SUCCESS) {
                        initialized = true;
                        checkKoreanVoice(context);
                        tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                            @Override
                            public void onUtteranceCompleted(String utteranceId) {
                                AppLog.infoTagged(TAG, "onUtteranceCompleted ttsState = " + ttsState);
                                // The state check and onSpeechDone run under the instance lock
                                // shared with onStop and onPause. Paused states 7 and 13 are
                                // skipped, so a stop used for pausing does not start the next
                                // chunk.
                                synchronized (AndroidTtsEngine.this) {
                                    if (ttsState != 13 && ttsState != 7) {
                                        onSpeechDone();

                                    }
                                }
                            }
                        });

                        Message msg = new Message();
                        msg.what = 9009;
                        msg.arg1 = selectionPending ? 1 : 0;
                        uiHandler.sendMessage(msg);
                    } else {
                        AppLog.infoTagged(TAG, "Initialization");
                    }
                }
            });

            AppLog.logError(TAG, "TTS Inittialize OK");
            ttsState = 3;
        } catch (Exception e) {
            AppLog.logError(TAG, "TTS Inittialize Error");
            ttsState = 2;

            e.printStackTrace();
        }

        if (isErrorState()) {
            return;
        }

        sendEngineInit(voice);
    }

    /**
     * On API levels above LOLLIPOP, collects the language of every installed voice. A long toast
     * appears when neither the two-letter "ko" nor the three-letter "kor" code is present; older
     * levels skip the check.
     */
    @SuppressLint("NewApi")
    private void checkKoreanVoice(Context context) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Set<Voice> voices = tts.getVoices();

            Set<String> availableLanguages = new HashSet<String>();

            if (voices != null) {
                for (Voice v : voices) {
                    Locale voiceLocale = v.getLocale();
                    if (voiceLocale != null) {
                        availableLanguages.add(voiceLocale.getLanguage());
                    }
                }
            }

            if (!availableLanguages.contains("ko") && !availableLanguages.contains("kor")) {
                Toast.makeText(context, context.getText(R.string.viewer_tts_check_for_korean_tts), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Doubles the distance from 100: 150 gives 200, 100 stays 100, and 75 gives 50. setSpeechRate
     * divides by 100, so 150 becomes rate 2.0f.
     */
    private int toTtsRate(int param) {
        int result = (2 * (param - 100)) + 100;
        return result;
    }

    private void setSpeechRate(int speechRate) {
        int vt = toTtsRate(speechRate);
        tts.setSpeechRate(vt / 100.0f);
    }

    private boolean speak(String stopText) {
        if (initialized) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The platform calls the completion listener only for utterances that carry an
            // utterance ID. QUEUE_ADD appends the text after anything already queued.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "start");
            tts.speak(stopText, TextToSpeech.QUEUE_ADD, params);
        } else {
            // engine not ready yet: retry the start a few times
            if (initRetryCount < 5) {
                // The Handler binds to the calling thread's Looper; one second later, each retry
                // resets the state to 6 and starts again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ttsState = 6;
                        startSpeech(1000);
                    }
                }, 1000);

                initRetryCount++;
                AppLog.infoTagged(TAG, "TTS Not Initialized");
                // The start stands while a retry is pending; false only once the retries run out.
                return true;
            }
        }
        return initialized;
    }

    private void shutdownEngine() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }
}
