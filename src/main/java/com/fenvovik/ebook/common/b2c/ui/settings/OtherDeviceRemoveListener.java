/*
 * Confirm action for the other-device popup. It calls removeDevice with the captured row's ID,
 * then dismisses the popup without waiting for the result.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.view.View;

class OtherDeviceRemoveListener implements View.OnClickListener {
    final RemoveClickListener removeClickListener;

    OtherDeviceRemoveListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    @Override
    public void onClick(View view) {
        removeClickListener.adapter.deviceList.removeDevice(removeClickListener.deviceInfo.getDeviceId());
        removeClickListener.adapter.dialog.dismiss();
    }
}
