package udk.android.tts;

import android.speech.tts.TextToSpeech;

import udk.android.util.AssignChecker;

/**
 * When [utteranceId] is completed, speak the remaining text, or run the callback if nothing is left.
 *
 */
final class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
    private SpeakTask outer;
    private String utteranceId;

    UtteranceCompletedListener(SpeakTask outer, String uuid) {
        this.outer = outer;
        utteranceId = uuid;
    }

    @Override
    public final void onUtteranceCompleted(String uttId) {
        // Ignores completions while a new speak is pending, such as the flushed utterance.
        if (outer.service.speakStarting) {
            return;
        }
        // With a null callback the chain stops after the first chunk.
        if (utteranceId.equals(uttId) && outer.callback != null) {
            // State is cleared before the callback so resume() cannot replay finished text.
            if (AssignChecker.isEmpty(outer.rest)) {
                outer.service.currentText = null;
                outer.service.completionCallback = null;
                outer.callback.run();
            } else {
                // speakText returns at once while paused, which halts the chain.
                outer.service.speakText(outer.context, outer.rest, outer.callback);
            }
        }
    }
}
