/*
 * Receives the speech engine's init result for a TTSService. The status is stored first, so later
 * whenReady calls run their tasks at once only after success. On success the waiting task runs,
 * and on error the failure callback runs if one is set.
 */
package udk.android.tts;

import android.speech.tts.TextToSpeech;

final class InitListener implements TextToSpeech.OnInitListener {
    final TTSService service;
    final Runnable onReady;
    final Runnable onFailed;

    InitListener(TTSService service, Runnable onReady) {
        this.service = service;
        this.onReady = onReady;
        this.onFailed = null;
    }

    @Override
    public final void onInit(int status) {
    	this.service.ttsStatus = status;
        switch(status) {
            case TextToSpeech.SUCCESS:
                if(this.onReady != null) this.onReady.run();
                return;
            case TextToSpeech.ERROR:
                if(this.onFailed != null) this.onFailed.run();
                return;
        }
    }
}
