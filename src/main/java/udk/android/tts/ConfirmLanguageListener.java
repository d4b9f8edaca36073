/*
 * Runs the task's callback first, then takes the language code of the engine's current locale and
 * saves it as the preferred TTS language. That locale is the one LanguageDialogTask set and named
 * in its prompt, so the confirmed choice becomes the preset next time.
 */
package udk.android.tts;

import android.content.DialogInterface;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;

/**
 * Handle yes button click on confirm language prompt. <br/>
 * See@udk.android.tts.LanguageDialogTask#run()
 *
 */
final class ConfirmLanguageListener implements DialogInterface.OnClickListener {
    private LanguageDialogTask outer;

    ConfirmLanguageListener(LanguageDialogTask outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // exec callback
        outer.callback.run();

        // save config
        LibConfiguration.TTS_LANGUAGE = outer.service.tts.getLanguage().getLanguage();
        // The static field is what LanguageDialogTask reads as its preset, so it is changed
        // together with the stored local setting.
        LibConfiguration.updateLocalSetting(outer.context, LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE,
                LibConfiguration.TTS_LANGUAGE);
    }
}
