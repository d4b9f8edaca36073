package udk.android.tts;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import udk.android.util.LogUtil;

/**
 * Handle install button click when no language data installed. <br/>
 * Install data is required to use TTS, this class launches the data-install activity. <br/>
 * See@udk.android.tts.LanguageDialogTask#run()
 *
 */
final class InstallDataListener implements DialogInterface.OnClickListener {
    private LanguageDialogTask outer;

    InstallDataListener(LanguageDialogTask outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If no activity handles the install intent, startActivity throws. The error is only
        // logged, and the callback is not run on this path.
        try {
            Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            outer.context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
