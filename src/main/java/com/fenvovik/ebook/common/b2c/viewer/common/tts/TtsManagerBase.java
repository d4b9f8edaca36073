/*
 * Holds the state machine and message plumbing shared by text-to-speech managers. Public requests
 * (startSpeech, requestStop, requestPause, setSpeed, setVoice, setCountDown, setKeepPosition,
 * stopEngine) only set flags and post codes to ttsHandler. messageHandler then calls the matching
 * abstract hook, so engine work runs through that one queue. ttsState and the pending-change flags
 * are shared by these requests and the subclass, and results go back through uiHandler.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.tts;

import android.os.CountDownTimer;
import android.os.Message;

import app.handler.MessageListener;
import app.handler.SafeHandler;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import logging.AppLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TtsManagerBase {
    private static final String LOG_TAG = "p";

    /**
     * ttsState values, which are also sent to the UI in arg1.
     */
    static final int TTS_NO_START = -1;
    static final int TTS_NEW = 0;
    static final int TTS_ERR_SYSTEM = 2;
    static final int TTS_CREATED = 3;
    static final int TTS_ERR_NO_ENGINE = 4;
    static final int TTS_READY = 5;
    static final int TTS_STAY_STOPPED = 6;
    static final int TTS_PAUSED = 7;
    static final int TTS_RESUMED = 9;
    static final int TTS_PLAYING = 10;
    static final int TTS_ERR_ENGINE = 11;
    static final int TTS_ENDED_BUT_STAY = 12;
    static final int TTS_CALL_PAUSE = 13;
    static final int TTS_STOP_LAST_STOP = 88;
    static final int TTS_ERR_NO_VOICE = 99;
    static final int TTS_STOP_KILL = 77;
    /**
     * Computed once, when the class loads, from the application's files path.
     */
    public static final String cacheRoot = EBookCaseApplication.getInstance().getFilesPath();
    public static final String dbDirectory = cacheRoot + "/PowerHTSDB/KO_KR/";
    /**
     * TTS_STOP, SET_VOICE, SET_SPEED, STOP_DONE and the VIEW_ codes go to uiHandler. The HANDLER_
     * codes and LOAD_ENGINE go to ttsHandler, which also takes TTS_STOP.
     */
    static final int TTS_STOP = 9999;
    static final int SET_VOICE = 9998;
    static final int SET_SPEED = 9997;
    private static final int STOP_DONE = 10000;
    static final int VIEW_INITED = 9009;
    static final int VIEW_PAUSED = 9005;
    static final int VIEW_STARTED = 9002;

    private static final int HANDLER_START = 9001;
    private static final int HANDLER_PLAY = 9003;
    private static final int HANDLER_PAUSE = 9004;
    private static final int HANDLER_STOP = 9006;
    private static final int HANDLER_DESTROY = 9007;
    private static final int LOAD_ENGINE = 9008;
    /**
     * Option codes carried in arg1 of start and stop messages.
     */
    static final int PPS_DESTROY = 101;
    static final int START_CALL_IDLE = 1002;
    private static final int COUNT_DOWN_START = 1001;
    static final int HANDLER_START_DELAY = 1000;
    static final int START_GOTO = 104;
    static final int STOP_GOTO = 104;
    private static final int ALREADY_STOP = 105;


    int speechRate;
    int voice;
    public static CountDownTimer countDownTimer = null;
    boolean pauseAtPageEnd;


    protected boolean destroyed;
    protected boolean restartAfterDestroy;

    int maxChunkLength = 150;
    int defaultSpeechRate = 100;

    /**
     * Starts at TTS_NO_START, which isErrorState does not treat as an error.
     */
    int ttsState = TTS_NO_START;
    boolean voiceChanged = false;
    boolean speedChanged = false;
    boolean countDownPending = false;
    boolean pendingOption = false;

    protected int lastStopCode = 0;

    boolean resumeAfterSpeed = false;
    boolean voiceChangePending = false;
    boolean resumeAfterVoice = false;

    protected boolean selectionPending = false;

    SafeHandler uiHandler;

    protected SafeHandler ttsHandler;

    SelectionSource selectionSource;

    TtsManagerBase(SafeHandler uiHandler, SelectionSource selectionSource){
        this.uiHandler = uiHandler;
        this.selectionSource = selectionSource;

        ttsHandler = new SafeHandler(messageHandler);
    }

    MessageListener messageHandler = new MessageListener() {
        @Override
        public void handleMessage(Message message) {
                AppLog.logDebug(LOG_TAG,"TTSManager Handler msg.what = " + message.what);
            // Once destroyed, only TTS_STOP and HANDLER_DESTROY still do anything, and both go to
            // onSpeechDone.
            if(!destroyed) {
                switch (message.what) {
                    case HANDLER_START: onStart(message.arg1); break;                 //9001
                    case HANDLER_STOP: onStop(message.arg1); break;                 //9006
                    case HANDLER_PLAY: onResume(); break;                 //9003
                    // obj holds the boolean that requestPause boxed into it.
                    case HANDLER_PAUSE: onPause((boolean) message.obj); break;//9004, isCallState
                    case LOAD_ENGINE: onEngineLoaded(); break;                      //9008
                    case TTS_STOP: {
                        onSpeechDone(); break;                 //9999
                    }
                    case HANDLER_DESTROY: {
                        destroyed = true;
                        restartAfterDestroy = message.arg1 == PPS_DESTROY;
                        onDestroy(message.arg1);
                    }
                }
            } else {
                if (message.what == TTS_STOP || message.what == HANDLER_DESTROY) onSpeechDone();
            }
        }
    };


    /**
     * Spaces are removed first. Any Hangul letter makes text speakable; otherwise it is speakable
     * only if it has no Latin letter. Example: "Hello" gives false and "123" gives true.
     */
    public boolean isSpeakable(String msg) {
        String pattern1 = ".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*";
        String pattern2 = ".*[a-zA-Z]+.*";
        Pattern p1 = Pattern.compile(pattern1, Pattern.DOTALL);
        Pattern p2 = Pattern.compile(pattern2, Pattern.DOTALL);
        Matcher m1 = p1.matcher(msg.trim().replaceAll(" ", ""));
        if (m1.matches()) return true;
        Matcher m2 = p2.matcher(msg.trim().replaceAll(" ", ""));
        return !m2.matches();
    }

    /**
     * TTS_NEW counts as an error with the three error codes, so onStart rebuilds the engine in any
     * of them.
     */
    boolean isErrorState() {
        return ttsState == TTS_ERR_SYSTEM || ttsState == TTS_NEW || ttsState == TTS_ERR_NO_ENGINE || ttsState == TTS_ERR_ENGINE;
    }

    abstract void onDestroy(int destroyMode);
    /**
     * A mode of PPS_DESTROY makes onDestroy ask the UI to restart after release.
     */
    public void stopEngine(int mode) {
        Message message = new Message();
        message.what = HANDLER_DESTROY;
        message.arg1 = mode;
        ttsHandler.sendMessage(message);
    }

    abstract void onSpeechDone();
    void sendStop() {
        Message message = new Message();
        message.what = TTS_STOP;
        ttsHandler.sendMessage(message);
    }

    abstract void onEngineLoaded();
    void sendEngineInit(int voice) {
        Message message = new Message();
        message.what = LOAD_ENGINE;
        message.arg1 = voice;
        ttsHandler.sendMessage(message);
    }

    abstract void onPause(boolean isCallIdle);
    public void requestPause(boolean isCallIdle) {
        ViewerBridge.ttsPlaying = false;
        Message message = new Message();
        message.what = HANDLER_PAUSE;
        message.obj = isCallIdle;
        ttsHandler.sendMessage(message);
    }

    abstract void onResume();
    void sendResumeRequest() {
        ttsHandler.sendEmptyMessage(HANDLER_PLAY);
    }

    /**
     * While paused, the flag makes onSpeechDone restart reading after the stop. While playing,
     * nothing changes. Otherwise reading starts with COUNT_DOWN_START, which onStart plays only
     * from READY or STAY_STOPPED.
     */
    public void setCountDown() {
        AppLog.logError(LOG_TAG, "TTS setCountDown");
        if (ttsState == TTS_PAUSED || ttsState == TTS_CALL_PAUSE) {
            countDownPending = true;
            requestStop(0);
        } else if (ttsState == TTS_PLAYING) {

        } else {
            countDownPending = false;
            startSpeech(COUNT_DOWN_START);
        }
    }
    /**
     * An active engine is stopped and later restarted by onSpeechDone through pendingOption.
     * pauseAtPageEnd changes only when isOn is true.
     */
    public void setKeepPosition(boolean isOn, boolean isPauseAtEnd) {
        if(ttsState == TTS_PLAYING || ttsState == TTS_PAUSED || ttsState == TTS_CALL_PAUSE) {
            pendingOption = true;
            requestStop(ALREADY_STOP);
        }

        if(isOn) this.pauseAtPageEnd = isPauseAtEnd;
    }

    /**
     * The rate is stored at once. If speech is active, it is stopped with ALREADY_STOP, and
     * onSpeechDone applies the rate, resuming only if it was playing.
     */
    public void setSpeed(int value) {
        AppLog.logError(LOG_TAG, "TTS setSpeed = " + value);
        speechRate = value;
        if (ttsState == TTS_PLAYING || ttsState == TTS_PAUSED || ttsState == TTS_CALL_PAUSE) {
            speedChanged = true;
            resumeAfterSpeed = (ttsState == TTS_PLAYING);
            requestStop(ALREADY_STOP);
        }
    }

    public void setVoice(int value) {
        AppLog.logError(LOG_TAG, "TTS setVoice = " + value);

        // A second change while one is pending returns early and leaves voice unchanged.
        // resumeAfterVoice is true from PLAYING or READY and false from a pause.
        if(ttsState == TTS_PLAYING || ttsState == TTS_PAUSED || ttsState == TTS_CALL_PAUSE || ttsState == TTS_READY) {
            if(voiceChangePending) return;

            voiceChangePending = true;
            resumeAfterVoice = ttsState != TTS_PAUSED && ttsState != TTS_CALL_PAUSE;
            AppLog.logError(LOG_TAG, "TTS isPalyVoice = " + resumeAfterVoice);
            requestStop(ALREADY_STOP);
        }

        voice = value;
    }

    /**
     * Blocks the calling thread for 200 ms; an interrupt is only printed.
     */
    protected void waitBriefly() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    abstract void onStart(int option);
    /**
     * The argument is an option code for onStart, such as HANDLER_START_DELAY, START_GOTO or
     * COUNT_DOWN_START.
     */
    public void startSpeech(int delay) {
        ViewerBridge.ttsPlaying = true;
        Message message = new Message();
        message.what = HANDLER_START;
        message.arg1 = delay;
        ttsHandler.sendMessage(message);
    }

    abstract void onStop(int stopCode);
    /**
     * Sent to uiHandler, not ttsHandler, after 600 ms.
     */
    void sendStopDelayed(int tts_stop_state) {
        Message message = new Message();
        message.arg1 = tts_stop_state;
        message.what = STOP_DONE;
        uiHandler.sendMessageDelayed(message, 600);
    }

    public void requestStop(int tts_stop_state) {
        // The viewer's playing flag is cleared before the stop is handled.
        ViewerBridge.ttsPlaying = false;
        Message message = new Message();
        message.what = HANDLER_STOP;
        message.arg1 = tts_stop_state;
        ttsHandler.sendMessage(message);
    }

    /**
     * Jumps ahead of queued messages and carries stop code 0.
     */
    public void requestStopFront() {
        Message message = new Message();
        message.what = HANDLER_STOP;
        ttsHandler.sendMessageAtFrontOfQueue(message);
    }

    /**
     * Any media marker replaces the whole body with a fixed word, checked in this order. Text
     * holding both flk_image and flk_audio becomes a single space.
     */
    String replaceFlkTags(String body){
        if (body.contains("flk_image")) body = " ";
        else if (body.contains("flk_audio")) body = "오디오";
        else if (body.contains("flk_video")) body = "비디오";
        else if (body.contains("flk_math")) body = "math";
        else if (body.contains("flk_svg")) body = "svg";
        return body;
    }

    public interface DismissListener {
        void onDismiss();
    }
    public interface PlaybackControls {
        void onCountDownFinished();

        void onPopupClosing();

        void clear();

        void onReadBracketChanged(boolean readBracket);
        void onCountDownStarted(long delay);

        void onCountDownCancelled();
        void setNightMode(boolean isNightMode);

        void onSpeakerChanged(int speaker);

        void setFullscreen(boolean isFullscreen);

        void onCountDownTick(String message);
        void onSpeedChanged(int speed);
    }

    /**
     * onStart uses getSelectedText for selection and restart reads and getText otherwise. A null
     * from both is reported as TTS_ERR_NO_VOICE.
     */
    public interface SelectionSource {
        String getText();

        String getSelectedText();
    }
}
