/*
 * Cancel action for the own-device popup. It only dismisses it, and removingCurrentDevice stays
 * true until the next remove tap resets it.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.view.View;

class OwnDeviceCancelListener implements View.OnClickListener {
    final RemoveClickListener removeClickListener;

    OwnDeviceCancelListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    @Override
    public void onClick(View view) {
        removeClickListener.adapter.dialog.dismiss();
    }
}
