/*
 * Wraps the platform TextToSpeech engine to read text aloud in chunks, with pause, resume and a
 * language-choice dialog. Work goes through whenReady, which creates the engine lazily and runs
 * tasks once initialization has succeeded. speakText splits the text into a first chunk and a
 * remainder, and Speaker speaks the chunk. UtteranceListener then calls speakText again with the
 * remainder until none is left, and finally runs the completion. The package-level fields hold the
 * state these classes share.
 */
package udk.android.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import strings.StringConcat;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;

public class TTSService {
    TextToSpeech tts;

    /**
     * Set by pause and stop and cleared by play. While it is set, speakText returns without
     * speaking, which also halts the chunk chain.
     */
    private boolean paused;

    boolean speakStarting = false;
    /**
     * Stays -1 until InitListener records the engine's status, and dispose resets it to -1.
     */
    int ttsStatus = -1;

    /**
     * The text and callback of the latest speakText call, kept so resume can replay them; they are
     * cleared when the last chunk finishes or on stop.
     */
    String currentText;
    Runnable completionCallback;

    private void whenReady(Context context, Runnable task) {
        // An existing engine runs the task only if it initialized successfully, so a task that
        // arrives while init is pending or after a failure does not run. With no engine, one is
        // created and the task runs from InitListener on success.
        if (this.tts != null) {
            if (this.ttsStatus == TextToSpeech.SUCCESS){
				task.run();
			}
        } else {
            this.tts = new TextToSpeech(context, new InitListener(this, task));
        }
    }

    final void speakText(Context context, String t, Runnable complete) {
        if (this.paused) return;

        this.speakStarting = true;
        this.currentText = t;
        this.completionCallback = complete;

        String text = t.trim();
        String firstPart;
        String secondPart;

        // Splits after the first newline: for Hello world. followed by a newline and then Next
        // line, the first part is Hello world. and the remainder is Next line.
        int n = text.indexOf("\n");
        firstPart  = n < 0 ? text : text.substring(0, n+1).trim();
        secondPart = n < 0 ?  "" : text.substring(n+1).trim();

        // A first part over 70 characters is cut just after its first period-space, and the rest,
        // which starts with the space, moves into the remainder.
        int pd = firstPart.indexOf(". ");
        if (firstPart.length() > 70 && pd > -1 && pd < firstPart.length()-1){
        	secondPart = StringConcat.concat(firstPart.substring(pd+1) , secondPart);
			firstPart = firstPart.substring(0, pd+1);
        }

        // If the part is still over 70 characters after that, it is cut again after its first
        // comma-space in the same way.
        int cd = firstPart.indexOf(", ");
        if (firstPart.length() > 70 && cd > -1 && cd < firstPart.length()-1) {
			secondPart = StringConcat.concat(firstPart.substring(cd+1) , secondPart);
			firstPart = firstPart.substring(0, cd+1);
		}

        // Each remainder comes back through speakText, so currentText holds the text from the
        // chunk being spoken onward, and resume restarts at that chunk.
        whenReady(context, new Speaker(this, complete, secondPart, context, firstPart));
    }

    //////////////////////////// INTERFACE:

    public void dispose() {
        // Clearing the engine and its status makes the next whenReady build a fresh engine.
        if(this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
            this.ttsStatus = -1;
            this.tts = null;
        }
    }

    public List<Locale> getAvailableLanguages() {
        if(this.tts == null || this.ttsStatus != TextToSpeech.SUCCESS) return null;

        List<Locale> a = new ArrayList<Locale>();

        for(Locale locale: Locale.getAvailableLocales()) {
            // Locales are reduced to their language and listed once each, and only exact
            // LANG_AVAILABLE results for the full locale count.
            Locale language = new Locale(locale.getLanguage());
            if(!a.contains(language) && this.tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE)
                a.add(language);
        }

        return a;
    }

    public void init(Context context, final Locale locale, final float speechRate, final Runnable runOnSuccess) {
        whenReady(context, new Runnable() {
            @Override
            public final void run() {
                tts.setLanguage(locale);
                // A rate of zero or below, which the three-argument overload passes, keeps the
                // engine's current rate.
                if(speechRate > 0) tts.setSpeechRate(speechRate);
                if(runOnSuccess != null) runOnSuccess.run();
            }
        });
    }

    public void init(Context context, Locale locale, Runnable runOnSuccess) {
        init(context, locale, 0, runOnSuccess);
    }

    public boolean isPaused() {
        // True only when paused with text and a callback still pending, so it is false after stop.
        return this.paused && AssignChecker.isAssigned(this.currentText) && this.completionCallback != null;
    }

    public void pause(Context context) {
        // The flag is set before stopping, so a completion arriving now cannot start the next
        // chunk.
        this.paused = true;
        whenReady(context, new Runnable() {
            @Override
            public final void run() {
                if(tts.isSpeaking()) tts.stop();
            }
        });
    }

    public void play(Context context, String text, Runnable complete) {
        this.paused = false;
        speakText(context, text, complete);
    }

    public void resume(Context context) {
        if(!this.paused) return;

        // Replays from the start of the chunk that was interrupted.
        if(this.currentText != null && this.completionCallback != null)
            play(context, this.currentText, this.completionCallback);
    }

    public void setSpeechRate(float value) {
        if(this.tts != null) this.tts.setSpeechRate(value);
    }

    public void stop(Context context) {
        this.currentText = null;
        this.completionCallback = null;
        pause(context);
    }

    public void uiInit(final Context context, final Runnable onDone, final String title, final String message, final String cancelBtn, final String okBtn, final String dlgText, final String okBtn2, final String cancelBtn2) {

        // Runs once the engine is ready. If no language is usable, it offers to continue or to
        // open the engine's data installer. Otherwise it shows the chosen language with an OK
        // button that saves it and a cancel button that opens a single-choice language list.
        whenReady(context, new Runnable() {
            @Override
            public final void run() {

                final List<Locale> a = getAvailableLanguages();

                AlertDialog.Builder b;
                if(AssignChecker.isEmpty(a)) {
                    b = new AlertDialog.Builder(context).setTitle(title).setMessage(dlgText)
                            .setPositiveButton(okBtn2,     new DialogInterface.OnClickListener() {
                                @Override public final void onClick(DialogInterface d, int w) { onDone.run(); }})
                            .setNegativeButton(cancelBtn2, new DialogInterface.OnClickListener() {
                                @Override public final void onClick(DialogInterface d, int w) {
                                    try {
                                        context.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
                                    } catch(Exception e) { LogUtil.e(e); }}});

                } else {
                    final String[] labelset = new String[a.size()];
                    for(int i=0; i<a.size(); i++) labelset[i] = a.get(i).getDisplayName();

                    Locale defLang = tts.getLanguage();
                    // The configured language wins if it is available. Otherwise the engine's
                    // current language is matched by display language, and if nothing matches, the
                    // first listed language is set.
                    Locale defUIFLang = new Locale(LibConfiguration.TTS_LANGUAGE);
                    if(tts.isLanguageAvailable(defUIFLang) == TextToSpeech.LANG_AVAILABLE) {
                        tts.setLanguage(defUIFLang);
                        defLang = defUIFLang;
                    }

                    int l = -1;
                    if(defLang != null) {
                        for(int i=0; i<a.size(); i++)
                            if(a.get(i).getDisplayLanguage().equals(defLang.getDisplayLanguage())) { l = i; break; }
                    }

                    if(l < 0) {
                        l = 0;
                        defLang = a.get(l);
                        tts.setLanguage(defLang);
                    }

                    final int checkedLanguage = l;
                    b = new AlertDialog.Builder(context).setTitle(title).setMessage(message + "\n" + defLang.getDisplayName())
                            .setPositiveButton(okBtn,     new DialogInterface.OnClickListener() {
                                @Override public final void onClick(DialogInterface d, int w) {
                                    onDone.run();
                                    // Only the language code is saved, both in memory and in local
                                    // settings.
                                    LibConfiguration.TTS_LANGUAGE = tts.getLanguage().getLanguage();
                                    LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, LibConfiguration.TTS_LANGUAGE);
                                }})
                            .setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                                @Override public final void onClick(DialogInterface d, int w) {
                                    new AlertDialog.Builder(context).setSingleChoiceItems(labelset, checkedLanguage, new DialogInterface.OnClickListener() {
                                        @Override public final void onClick(DialogInterface d, int w) {
                                            // Choosing a row sets the engine language at once,
                                            // before OK is pressed.
                                            Locale lang = a.get(w);
                                            tts.setLanguage(lang);
                                        }})
                                        .setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                                            @Override public final void onClick(DialogInterface d, int w) {
                                                onDone.run();
                                                LibConfiguration.TTS_LANGUAGE = tts.getLanguage().getLanguage();
                                                LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, LibConfiguration.TTS_LANGUAGE);
                                            }})
                                        .show();}});
                }
                b.show();
            }
        });
    }
}
