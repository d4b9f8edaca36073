package udk.android.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.UUID;

/**
 * Speak [firstLine]; once it is completed, continue with [rest].
 * When nothing is left to speak, [callback] will be called.
 *
 */
final class SpeakTask implements Runnable {
    final TTSService service;
    final Runnable callback;
    final String rest;
    final Context context;
    private String firstLine;

    SpeakTask(TTSService service, Runnable callback, String rest, Context context,
              String firstLine) {
        this.service = service;
        this.callback = callback;
        this.rest = rest;
        this.context = context;
        this.firstLine = firstLine;
    }

    @Override
    public final void run() {
        // Stops any current speech. QUEUE_FLUSH below also drops anything queued.
        if (service.tts.isSpeaking()) {
            service.tts.stop();
        }

        // add listener so tts can continue with the next part
        String uuid = UUID.randomUUID().toString();
        HashMap<String, String> map = new HashMap<String, String>();
        // A fresh id per chunk lets the listener ignore completions of earlier chunks.
        map.put("utteranceId", uuid);
        // Replaces any previous listener, so only the latest chunk can continue the chain.
        service.tts.setOnUtteranceCompletedListener(new UtteranceCompletedListener(this, uuid));
        service.tts.speak(firstLine, TextToSpeech.QUEUE_FLUSH, map);
        // Cleared only after speak is issued, so completions from here on may chain.
        service.speakStarting = false;
    }
}
