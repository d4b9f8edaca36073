/*
 * Speaks the first chunk of a text and arranges for the rest. It stops any current speech, flushes
 * the queue with the first chunk tagged by a fresh random utterance id, and registers an
 * UtteranceListener for that id, which then speaks the remainder or runs the completion.
 */
package udk.android.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.UUID;

final class Speaker implements Runnable {
	final TTSService service;
    final Runnable completion;
    final String remainder;
    final Context context;
    final String firstPart;

    Speaker(TTSService service, Runnable complete, String secondPart, Context context, String firstPart) {
        this.service = service;
    	this.completion = complete;
        this.remainder = secondPart;
        this.context = context;
        this.firstPart = firstPart;
    }

    @Override
    public final void run() {
        if(this.service.tts.isSpeaking()) this.service.tts.stop();

        String utteranceId = UUID.randomUUID().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("utteranceId", utteranceId);

        this.service.tts.setOnUtteranceCompletedListener(new UtteranceListener(this, utteranceId));
        this.service.tts.speak(firstPart, TextToSpeech.QUEUE_FLUSH, params);
        // While this flag is set, UtteranceListener ignores completion reports; clearing it after
        // speak lets the new utterance's completion through.
        this.service.speakStarting = false;
    }
}
