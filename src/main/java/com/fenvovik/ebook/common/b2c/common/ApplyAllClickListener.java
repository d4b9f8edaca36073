/*
 * Holds the nine inputs of the viewer settings dialog plus the context, and on each click forwards
 * them all, with the clicked view, to DevSettings.saveAllSettings, which does the reading and
 * saving.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * The "apply all" button of the viewer settings dialog: saves all inputs at once through
 * DevSettings.saveAllSettings.
 */
class ApplyAllClickListener implements View.OnClickListener {
    /**
     * References to the dialog's own fields, so a click reads what is typed at that moment, not
     * what was there at construction.
     */
    private final EditText angleResponseView;
    private final EditText angleAngleView;
    private final EditText magnifierWidthView;
    private final EditText magnifierHeightView;
    private final EditText magnifierZoomView;
    private final EditText highlightDefaultView;
    private final EditText highlightDarkView;
    private final Context context;
    private final EditText magnifierDistanceView;

    /**
     * The order matches saveAllSettings, context and the distance field coming last; all but
     * context are EditText, so swapping two inputs compiles without error and saves values under
     * the wrong settings.
     */
    ApplyAllClickListener(EditText angleResponseView, EditText angleAngleView, EditText magnifierWidthView,
                          EditText magnifierHeightView, EditText magnifierZoomView, EditText highlightDefaultView,
                          EditText highlightDarkView, Context context, EditText magnifierDistanceView) {
        this.angleResponseView = angleResponseView;
        this.angleAngleView = angleAngleView;
        this.magnifierWidthView = magnifierWidthView;
        this.magnifierHeightView = magnifierHeightView;
        this.magnifierZoomView = magnifierZoomView;
        this.highlightDefaultView = highlightDefaultView;
        this.highlightDarkView = highlightDarkView;
        this.context = context;
        this.magnifierDistanceView = magnifierDistanceView;
    }

    @Override
    public void onClick(View view) {
        DevSettings.saveAllSettings(angleResponseView, angleAngleView, magnifierWidthView, magnifierHeightView,
                magnifierZoomView, highlightDefaultView, highlightDarkView, context, magnifierDistanceView, view);
    }
}
