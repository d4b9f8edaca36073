package com.fenvovik.ebook.common.b2c.viewer.common;

import android.content.Context;

/**
 * Footnote popup of the EPUB viewer: the note text of a tapped note reference, shown as a
 * one-step coach mark at the reference (the region the viewer hands over).
 */
public class NotePopup extends CoachmarkPopup {

    public NotePopup(Context context, int theme) {
        super(context);
    }

    public void init() {
        setCentered(false);
    }

    public void setRegion(CoachmarkStep region) {
        addStep(region);
    }

    public void show(int x, int y) {
        showStepAt(x, y);
    }
}
