/*
 * Confirm action for the own-device popup. It starts removeDevice with the captured device ID,
 * then dismisses the popup right after issuing the request.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.view.View;

class OwnDeviceRemoveListener implements View.OnClickListener {
    final RemoveClickListener removeClickListener;

    OwnDeviceRemoveListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    @Override
    public void onClick(View view) {
        removeClickListener.adapter.deviceList.removeDevice(removeClickListener.deviceInfo.getDeviceId());
        removeClickListener.adapter.dialog.dismiss();
    }
}
