/*
 * Handles a tap on a row's remove button. It compares the row's device ID with
 * DeviceUtil.getDeviceId, records the result in the activity's removingCurrentDevice flag, and
 * shows a confirm/cancel popup with the matching message. Each of the popup's three button
 * listeners keeps a reference to this instance, and reaches the adapter's dialog field and the
 * device to delete through it.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.content.Context;
import android.view.View;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.model.DeviceInfo;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;

class RemoveClickListener implements View.OnClickListener {
    final DeviceListActivity.DeviceAdapter adapter;

    final DeviceInfo deviceInfo;

    RemoveClickListener(DeviceListActivity.DeviceAdapter adapter, DeviceInfo deviceInfo) {
        this.adapter = adapter;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onClick(View view) {
        // 등록해제하려는 대상이 '본인단말'일 경우
        if(deviceInfo.getDeviceId().equals(DeviceUtil.getDeviceId())){ // 본인단말일 경우
            // The flag has to be set before the popup opens, since removeDevice's callback reads
            // it after confirmation.
            adapter.deviceList.removingCurrentDevice = true;
            // The popup is stored in adapter.dialog so the button listeners can dismiss it.
            adapter.dialog = PopupDialogs.showConfirmCancelPopup(adapter.deviceList.activity, false, adapter.deviceList.activity.getString(R.string.noti_str), adapter.deviceList.activity.getString(R.string.alert_device_delete_msg),
                    adapter.deviceList.activity.getString(R.string.cancel_str), adapter.deviceList.activity.getString(R.string.confirm_str),
                    new OwnDeviceDismissListener(this), new OwnDeviceRemoveListener(this), new OwnDeviceCancelListener(this));
        }else{ // 다른 디바이스 해지할 경우
            // The flag is reset explicitly because it persists after an earlier own-device popup
            // that was cancelled.
            adapter.deviceList.removingCurrentDevice = false;
            adapter.dialog = PopupDialogs.showConfirmCancelPopup(adapter.deviceList.activity, false, adapter.deviceList.activity.getString(R.string.noti_str), adapter.deviceList.activity.getString(R.string.alert_device_delete_msg2),
                    adapter.deviceList.activity.getString(R.string.cancel_str), adapter.deviceList.activity.getString(R.string.confirm_str),
                    new OtherDeviceDismissListener(this), new OtherDeviceRemoveListener(this), new OtherDeviceCancelListener(this));
        }

    }
}
