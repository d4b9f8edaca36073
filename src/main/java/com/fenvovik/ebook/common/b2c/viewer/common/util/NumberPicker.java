/*
 * Subclass of the platform number picker that enlarges the text of its EditText child as it is
 * added. Each of the three overridden addView overloads lets the superclass attach the child first
 * and then passes it to enlargeEditText.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker{

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only an EditText is changed; setTextSize with a bare number uses scaled pixels, so the text
     * becomes 34sp. Any other child view is left as it is.
     */
    private void enlargeEditText(View child) {
        if(child instanceof EditText) {
            ((EditText)child).setTextSize(34);
            return;
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        enlargeEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params ) {
        super.addView(child, index, params);
        enlargeEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        enlargeEditText(child);
    }
}
