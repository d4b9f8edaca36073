/*
 * Dismiss action for the own-device popup. It closes the dialog held by the adapter and deletes
 * nothing.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.view.View;

class OwnDeviceDismissListener implements View.OnClickListener {
    final RemoveClickListener removeClickListener;

    OwnDeviceDismissListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    @Override
    public void onClick(View view) {
        removeClickListener.adapter.dialog.dismiss();
    }
}
