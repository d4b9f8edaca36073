/*
 * Opens a second dialog that lists the locale names as single-choice rows, with the current locale
 * checked. Tapping a row switches the engine language at once through LanguageSelectListener, and
 * the save button stores that language through SaveLanguageListener.
 */
package udk.android.tts;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * Show language choice dialog and save selected language.
 *
 */
final class LanguageChoiceListener implements DialogInterface.OnClickListener {
    final LanguageDialogTask outer;
    private String[] items;
    private int checkedItem;
    /**
     * Parallel to items by index: row i shows the name of the i-th Locale, and
     * LanguageSelectListener relies on this when it looks up the tapped position.
     */
    final List languages;

    LanguageChoiceListener(LanguageDialogTask outer, final String[] items, int checkedItem, List languages) {
        this.outer = outer;
        this.items = items;
        this.checkedItem = checkedItem;
        this.languages = languages;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        new AlertDialog.Builder(outer.context).setSingleChoiceItems(items, checkedItem,

                // select change language, this event perform when selection change
                new LanguageSelectListener(this)).setPositiveButton(outer.saveLabel,

                // save config
                new SaveLanguageListener(this)).show();
    }
}
