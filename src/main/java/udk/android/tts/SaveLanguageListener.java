/*
 * Runs the task callback, then stores the language code of the engine's current locale. That is
 * the last row tapped in the choice list, or the locale LanguageDialogTask applied if no row was
 * tapped.
 */
package udk.android.tts;

import android.content.DialogInterface;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;

/**
 * Save TTS served locale config when save button pressed.
 *
 */
final class SaveLanguageListener implements DialogInterface.OnClickListener {
    private LanguageChoiceListener outer;

    SaveLanguageListener(LanguageChoiceListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // exec callback
        outer.outer.callback.run();

        // save config
        LibConfiguration.TTS_LANGUAGE = outer.outer.service.tts.getLanguage().getLanguage();
        // The static field is updated as well as the stored setting because LanguageDialogTask
        // reads it as its preset.
        LibConfiguration.updateLocalSetting(outer.outer.context, LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE,
                LibConfiguration.TTS_LANGUAGE);
    }
}
