/*
 * Builds and shows the first TTS language prompt. With no available locales it offers to proceed
 * anyway or to install voice data. Otherwise it chooses a starting locale (saved preset, then the
 * engine's current locale, then the first available), applies it to the engine and names it in the
 * message. The locale list and its display names go to LanguageChoiceListener, and the listeners
 * read the shared service, context, callback and saveLabel fields.
 */
package udk.android.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Locale;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.AssignChecker;

/**
 * Initialize language selection for [service].
 *
 */
final class LanguageDialogTask implements Runnable {
    final TTSService service;
    final Context context;
    private String title;
    private String message;
    private String okLabel;
    final Runnable callback;
    private String installLabel;
    private String langMessage;
    final String saveLabel;
    private String chooseLabel;

    LanguageDialogTask(TTSService service, Context context, String title, String message,
                       String okLabelParam, Runnable callback, String installLabel,
                       String langMessage, String saveLabel, String chooseLabel) {
        this.service = service;
        this.context = context;
        this.title = title;
        this.message = message;
        this.okLabel = okLabelParam;
        this.callback = callback;
        this.installLabel = installLabel;
        this.langMessage = langMessage;
        this.saveLabel = saveLabel;
        this.chooseLabel = chooseLabel;
    }

    @Override
    public final void run() {
        // When AssignChecker reports this list empty, the engine has no usable voice data and the
        // install branch is taken.
        List<Locale> locales = service.getAvailableLanguages();
        AlertDialog.Builder promptDialog;
        // not available - require install data
        if (AssignChecker.isEmpty(locales)) {
            promptDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okLabel,
                            new ProceedListener(this))
                    .setNegativeButton(installLabel,
                            new InstallDataListener(this));
        }
        // choose language
        else {
            final String available[] = new String[locales.size()];
            // The row checked in the choice list; it stays 0 unless a matching locale is found.
            int selectedKey = 0;

            for (int i = 0; i < locales.size(); i++) {
                available[i] = locales.get(i).getDisplayName();
            }

            Locale locale = service.tts.getLanguage();
            // The saved code is tried first and replaces the engine's locale only when the result
            // is exactly LANG_AVAILABLE; a LANG_COUNTRY_AVAILABLE result keeps the engine's
            // current locale.
            Locale presetLocale = new Locale(LibConfiguration.TTS_LANGUAGE);
            if (service.tts.isLanguageAvailable(presetLocale) == TextToSpeech.LANG_AVAILABLE) {
                service.tts.setLanguage(presetLocale);
                locale = presetLocale;
            }
            int key = -1;
            if (locale != null) {
                for (int i = 0; i < locales.size(); i++) {
                    // Display languages are compared, not whole locales. If the list is [fr_FR,
                    // en_GB, en_US] and the locale is en, index 1 matches and the loop stops
                    // there, even though en_US also follows.
                    if (locales.get(i).getDisplayLanguage().equals(locale.getDisplayLanguage())) {
                        key = i;
                        break;
                    }
                }
            }

            // When nothing matches, or the engine locale is null, the first available locale is
            // applied so the message and the checked row both refer to index 0.
            if (key < 0) {
                locale = locales.get(0);
                service.tts.setLanguage(locale);
            } else {
                selectedKey = key;
            }

            // The message names the locale that Save would keep through ConfirmLanguageListener;
            // Choose opens the list with selectedKey checked.
            promptDialog =
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(langMessage + "\n" + locale.getDisplayName())
                            .setPositiveButton(saveLabel,
                                    new ConfirmLanguageListener(this))
                            .setNegativeButton(chooseLabel,
                                    new LanguageChoiceListener(this, available, selectedKey, locales));
        }

        promptDialog.show();
    }
}
