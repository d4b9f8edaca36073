/*
 * Dismiss action for the other-device popup. It closes the dialog held by the adapter without
 * deleting anything.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.view.View;

class OtherDeviceDismissListener implements View.OnClickListener {
    final RemoveClickListener removeClickListener;

    OtherDeviceDismissListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    @Override
    public void onClick(View view) {
        removeClickListener.adapter.dialog.dismiss();
    }
}
