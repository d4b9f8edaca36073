/*
 * Cancel action for the other-device popup. It only closes the dialog held in the adapter's dialog
 * field.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.view.View;

class OtherDeviceCancelListener implements View.OnClickListener {
    final RemoveClickListener removeClickListener;

    OtherDeviceCancelListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    @Override
    public void onClick(View view) {
        removeClickListener.adapter.dialog.dismiss();
    }
}
