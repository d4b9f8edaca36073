package udk.android.tts;

import android.content.DialogInterface;

/**
 * Handle yes button click when no language data installed. <br/>
 * See@udk.android.tts.LanguageDialogTask#run()
 *
 */
final class ProceedListener implements DialogInterface.OnClickListener {
    private LanguageDialogTask outer;

    ProceedListener(LanguageDialogTask outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Continues without language data. The callback must not be null here.
        outer.callback.run();
    }
}
