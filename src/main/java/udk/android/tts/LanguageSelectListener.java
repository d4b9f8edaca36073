/*
 * Switches the engine language as soon as a row is tapped, using which as an index into the shared
 * locale list. Nothing is saved here; saving is left to the save button.
 */
package udk.android.tts;

import android.content.DialogInterface;

import java.util.Locale;

/**
 * Update default TTS language locale when selected language change.
 *
 */
final class LanguageSelectListener implements DialogInterface.OnClickListener {
    private LanguageChoiceListener outer;

    LanguageSelectListener(LanguageChoiceListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Locale locale =
                (Locale) outer.languages.get(which);
        outer.outer.service.tts.setLanguage(locale);
    }
}
