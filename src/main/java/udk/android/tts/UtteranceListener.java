/*
 * Handles completion of a Speaker's utterance. Reports that arrive while a speak is starting, or
 * that carry another id, are ignored. For a match with no remainder, it clears the service's
 * pending text and callback and runs the completion. Otherwise it passes the remainder back to
 * speakText, which splits it again.
 */
package udk.android.tts;

import android.speech.tts.TextToSpeech;

import udk.android.util.AssignChecker;

final class UtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {
    final Speaker speaker;
    final String utteranceId;

    UtteranceListener(Speaker speaker, String utteranceId) {
        this.speaker = speaker;
        this.utteranceId = utteranceId;
    }

    @Override
    public final void onUtteranceCompleted(String uttId) {
        if (this.speaker.service.speakStarting) return;

        if(this.utteranceId.equals(uttId) && this.speaker.completion != null) {
            if(AssignChecker.isEmpty(this.speaker.remainder)) {
                this.speaker.service.currentText = null;
                this.speaker.service.completionCallback = null;
                this.speaker.completion.run();
            } else {
                this.speaker.service.speakText(this.speaker.context, this.speaker.remainder, this.speaker.completion);
            }
        }
    }
}
