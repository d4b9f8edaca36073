/*
 * Shows the devices registered to the user's account and lets the user deregister one. onCreate
 * builds the views, then loadDevices fetches the list from the membership device endpoint, parses
 * its resultData with Gson into devices and refreshes DeviceAdapter, which reads that same field
 * for every row. Tapping a row's remove button opens a confirm dialog and records whether the row
 * is the current device. Confirming calls removeDevice, whose success path either finishes with
 * RESULT_OK or reloads the list. Back and the title button finish with RESULT_CANCELED.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.model.DeviceInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;

import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;

import app.prefs.AppPreferences;
import logging.AppLog;
import orientation.ScreenOrientationHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class DeviceListActivity extends BaseAppCompatActivity {

    /**
     * Holds either the over-limit notice set in initViews or the registered-device count set after
     * each successful load.
     */
    private TextView deviceCountView;
    private ListView deviceListView;
    private DeviceAdapter adapter;
    /**
     * Shared with DeviceAdapter and replaced, not mutated, on each successful load. It starts
     * empty, so getCount returns 0 until the first response arrives.
     */
    private List<DeviceInfo> devices;
    /**
     * True when the intent carries DEVICE_OVER. It keeps the notice in place of the count text and
     * makes any successful removal finish the activity.
     */
    private boolean limitReached = false;
    /**
     * Set by DeleteClickListener when a confirm dialog opens, and read later in removeDevice's
     * success callback to decide whether to clear user data.
     */
    boolean ownDeviceSelected = false;
    private boolean deviceRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);
        ScreenOrientationHelper.applyOrientation(this);

        // Assigned before initViews, so the adapter attached there already has a non-null list to
        // count.
        devices = new ArrayList<>();
        initViews();
        loadDevices();
    }

    private void initViews() {
        setTitle(R.string.setting_device_title);

        View titleMenuButton = findViewById(R.id.sub_title_menu_btn_layout);
        titleMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        deviceCountView = (TextView) findViewById(R.id.txtDeviceCount);

        deviceListView = (ListView) findViewById(R.id.listView);

        // Only the presence of the extra is checked; its value is never read.
        if (getIntent().hasExtra("DEVICE_OVER")) {
            deviceCountView.setText(StringUtil2.fromHtml("등록 가능한 기기 5대가 모두 초과 되었습니다.\n기존에 등록된 기기를 해제 후 이용하세요."));
            deviceCountView.setVisibility(View.VISIBLE);
            limitReached = true;
        }

        adapter = new DeviceAdapter();
        deviceListView.setAdapter(adapter);
    }

    private void loadDevices() {
        ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.deviceAppGet);
        ApiClient.send(s, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response.getBody());
                    // getString throws if either key is missing. The catch below then logs the
                    // error, and the list and count stay as they were.
                    String resultCode = jsonObject.getString("resultCode");
                    String resultMsg = jsonObject.getString("resultMsg");
                    if(response.getEndpoint() == Endpoint.MembershipEndpoints.deviceAppGet){
                        // Any code other than "0000" counts as failure, and the server's own
                        // message is shown as a toast.
                        if(!resultCode.equals("0000")){
                            Toast.makeText(s, resultMsg, Toast.LENGTH_SHORT).show();
                        } else {

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            // The TypeToken keeps the generic element type, so Gson builds
                            // DeviceInfo objects rather than plain maps.
                            Type deviceType = new TypeToken<Collection<DeviceInfo>>(){}.getType();

                            JSONObject jsonInfo = new JSONObject(response.getBody());
                            // optString returns an empty string instead of throwing when
                            // resultData is absent.
                            devices = gson.fromJson(jsonInfo.optString("resultData"), deviceType);

                            // Skipped in the over-limit case so the notice is not overwritten.
                            // With three devices, for example, the bold part shows the number 3.
                            if (!limitReached) {
                                deviceCountView.setText(StringUtil2.fromHtml("<b>현재 " + devices.size() + "개</b>의 기기가 등록되어 있습니다."));
                                deviceCountView.setVisibility(View.VISIBLE);
                            }

                            // Makes the ListView ask getCount and getView again over the newly
                            // assigned list.
                            adapter.notifyDataSetChanged();

                        }

                    }
                } catch (Exception ex) {
                    AppLog.errorWithTrace(null, ex);
                }
            }
        });
    }

    /**
     * Sends a delete request for the given id. On success, what happens next depends on
     * limitReached and ownDeviceSelected, in that order.
     */
    final void removeDevice(String deviceId) {
        ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.deviceAppDelete);
        request.setDeviceId(deviceId);
        ApiClient.send(s, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response.getBody());
                    String resultCode = jsonObject.getString("resultCode");
                    String resultMsg = jsonObject.getString("resultMsg");
                    if(response.getEndpoint() == Endpoint.MembershipEndpoints.deviceAppDelete){
                        if(!resultCode.equals("0000")){
                            Toast.makeText(s, resultMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            deviceRemoved = true;
                            Toast.makeText(s, "선택한 기기가 해제 되었습니다.", Toast.LENGTH_SHORT).show();
                            // When the screen was opened over the limit, a single removal frees a
                            // slot. The caller therefore gets RESULT_OK at once, without a reload.
                            if(limitReached) {
                                setResult(RESULT_OK);
                                finish();
                            }else{
                                // Removing the current device clears stored user data before
                                // finishing with RESULT_OK.
                                if(ownDeviceSelected){
                                    AppPreferences.companion.getInstance().clearUserData();
                                    setResult(RESULT_OK);
                                    finish();
                                }else {
                                    // Otherwise the list is fetched again so that the removed row
                                    // and the count update.
                                    loadDevices();
                                }
                            }
                        }
                    }
                }catch(Exception e){
                    AppLog.errorWithTrace(null, e);
                }

            }
        });

    }

    /**
     * Builds one row per entry of the outer devices list; a position is used directly as the list
     * index and as the item id.
     */
    public class DeviceAdapter extends BaseAdapter {
        /**
         * The most recently opened confirm dialog, shared by all rows; every button listener
         * dismisses whatever is stored here.
         */
        Dialog dialog;
        private ViewHolder holder;

        /**
         * Stores itself as the row view's tag, so a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            TextView nameText;
            TextView dateText;
            Button removeButton;

            public ViewHolder(View view) {
                view.setTag(this);
                nameText = (TextView) view.findViewById(R.id.txtDeviceName);
                dateText = (TextView) view.findViewById(R.id.txtDeviceDate);
                removeButton = (Button) view.findViewById(R.id.btnRemove);
            }
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            // A recycled row supplied by the ListView already carries its ViewHolder as its tag,
            // set at inflation.
            View view = convertView;
            if (view == null) {
                view = View.inflate(s, R.layout.view_device_item, null);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final DeviceInfo device = devices.get(position);
            holder.nameText.setText(device.getDeviceTypeName() + "(" + device.getDeviceModel() + ")");
            // Both branches set a color because a recycled row keeps whatever color it had before.
            // The current device gets one theme color and every other device another.
            if(device.getDeviceId().equals(DeviceUtil.Companion.getDeviceId())){
                holder.nameText.setTextColor(ThemeUtil.getFenvovikColor20(s).data);
            }else{
                holder.nameText.setTextColor(ThemeUtil.getFenvovikColor21(s).data);
            }
            // The registration date is formatted with "." as the separator, then a suffix is
            // appended.
            holder.dateText.setText(StringUtil2.formatDateWithSeparator(device.getRgstDttm(), ".") + " 등록");
            holder.removeButton.setTag(position);
            // A new listener is made on every bind and captures this position's device, so a
            // recycled button always acts on the row it now shows.
            holder.removeButton.setOnClickListener(new DeleteClickListener(device));

            return view;
        }

        class DeleteClickListener implements View.OnClickListener{
            final DeviceInfo device;

            DeleteClickListener(DeviceInfo device) {
                this.device = device;
            }

            @Override
            public void onClick(View v) {
                // The flag is recorded when the dialog opens, not when the user confirms. A later
                // cancel leaves it set until another row's button is tapped.
                if(device.getDeviceId().equals(DeviceUtil.Companion.getDeviceId())){
                    ownDeviceSelected = true;
                    dialog = CommonDialogs.showConfirmCancelPopup(s,
                            false,
                            true,
                            s.getString(R.string.noti_str),
                            s.getString(R.string.alert_device_delete_msg),
                            s.getString(R.string.cancel_str),
                            s.getString(R.string.confirm_str),
                            new OwnDeviceDismissListener(),
                            new OwnDeviceRemoveListener(),
                            new OwnDeviceCancelListener()
                    );
                }else{
                    ownDeviceSelected = false;
                    dialog = CommonDialogs.showConfirmCancelPopup(s,
                            false,
                            true,
                            s.getString(R.string.noti_str),
                            s.getString(R.string.alert_device_delete_msg2),
                            s.getString(R.string.cancel_str),
                            s.getString(R.string.confirm_str),
                            new OtherDeviceDismissListener(),
                            new OtherDeviceRemoveListener(),
                            new OtherDeviceCancelListener()
                    );
                }

            }

            class OwnDeviceDismissListener implements View.OnClickListener{
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
            class OwnDeviceCancelListener implements View.OnClickListener{
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
            /**
             * The request is sent and the dialog dismissed at once; the result arrives later in
             * removeDevice's callback.
             */
            class OwnDeviceRemoveListener implements View.OnClickListener{
                @Override
                public void onClick(View v) {
                    removeDevice(device.getDeviceId());
                    dialog.dismiss();
                }
            }
            class OtherDeviceDismissListener implements View.OnClickListener{
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
            class OtherDeviceRemoveListener implements View.OnClickListener{
                @Override
                public void onClick(View v) {
                    removeDevice(device.getDeviceId());
                    dialog.dismiss();
                }
            }
            class OtherDeviceCancelListener implements View.OnClickListener{
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED even if a device was removed through the reload branch.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

}
