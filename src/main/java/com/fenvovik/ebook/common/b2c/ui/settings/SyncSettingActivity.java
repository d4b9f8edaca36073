/*
 * Shows a screen with one on/off control for synchronization that mirrors the stored "Y"/"N"
 * preference. Tapping the row or the button goes through toggleSync, which sends the change to the
 * server only when a network and Wi-Fi are available; otherwise it shows a popup that can open the
 * system Wi-Fi settings. The button and the preference change together only after the server
 * answers with result code "0000", so the selected state of syncButton decides both the value sent
 * and the value then stored.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.R;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.Endpoint;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.orientation.OrientationHelper;
import com.fenvovik.ebook.common.b2c.ui.base.BaseActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.module.util.AppLog;

import org.json.JSONObject;

/**
 * sync 설정
 *
 */
public class SyncSettingActivity extends BaseActivity {
	/**
	 * Row around the button; it is a second tap target leading to the same toggle.
	 */
	private LinearLayout syncLayout;
	private ImageButton syncButton;
	/**
	 * Kept as a field so the popup's click listeners, built before the popup is assigned, can
	 * dismiss it.
	 */
	private Dialog dialog;

	/**
	 * Must run after setContentView, since every view here is looked up by id.
	 */
	private void initViews() {
		setTitle("동기화 설정");

		findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Any stored value other than "Y", not only "N", shows the off state below.
		syncLayout = (LinearLayout) findViewById(R.id.layoutSync);
		syncButton = (ImageButton) findViewById(R.id.btnSync);

		// 현재 설정값에 따라 온오프 바뀌게
		if(AppPreferences.getSyncYn().equals("Y")) {
			syncButton.setSelected(true);
			syncButton.setBackgroundResource(R.drawable.ic_syncset_on);
		} else {
			syncButton.setSelected(false);
			syncButton.setBackgroundResource(R.drawable.ic_syncinup_off);
		}

		syncLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSync();
			}
		});
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSync();
			}
		});
	}

	private void sendSyncRequest() {
		ApiRequest req = new ApiRequest(Endpoint.MembershipEndpoints.settingInfoPost);
		// Sends the opposite of what is shown: a selected button sends "N", an unselected one "Y".
		req.addParam("antnSyncYn", syncButton.isSelected() ? "N" : "Y");
		ApiClient.sendRequest(activity, req, true, new ApiCallback() {

			@Override
			public void onResponse(ApiResponse response) {
				try {
					JSONObject resultObj = new JSONObject(response.getBody());
					String resultCode = resultObj.getString("resultCode");
					String resultMsg = resultObj.getString("resultMsg");
					// Checked because the callback gets the response object, which carries its
					// endpoint.
					if(response.getEndpoint() == Endpoint.MembershipEndpoints.settingInfoPost) {
						if(resultCode.equals("0000")) {
							String antnSyncYn = "";
							// The button flips here rather than on tap, so it keeps showing the
							// old value while the request is pending.
							if(syncButton.isSelected()) {
								syncButton.setSelected(false);
								syncButton.setBackgroundResource(R.drawable.ic_syncinup_off);
								antnSyncYn = "N";
							} else {
								syncButton.setSelected(true);
								syncButton.setBackgroundResource(R.drawable.ic_syncset_on);
								antnSyncYn = "Y";
							}
							AppPreferences.setSyncYn(antnSyncYn);

							Toast.makeText(activity, "동기화 설정이 저장되었습니다.", Toast.LENGTH_SHORT).show();
						} else {
							// A failing result code leaves the button and the preference unchanged
							// and closes the screen.
							Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				} catch (Exception e) {
					// A body that is not JSON or lacks resultCode or resultMsg ends up here and is
					// only logged.
					AppLog.error2(null, e);
				}
			}
		});
	}

	private void toggleSync() {
		// In the else branch the button is reset from the preference after the popup is shown, so
		// the screen matches the stored value after the refused attempt.
		if(NetworkUtils.isNetworkAvailable() && NetworkUtils.isWifiAvailable()) {
			// wifi로 접속할 경우 동기화 설정/해제 가능
			sendSyncRequest();
		} else {
			// 와이파이 미연결 시 와이파이 설정 이동 안내
			dialog = PopupDialogs.showConfirmCancelPopup(activity, false, activity.getString(R.string.noti_str), activity.getString(R.string.viewer_network_connection_error2), activity.getString(R.string.cancel_str),  activity.getString(R.string.confirm_move_wifi), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.settings.WIFI_SETTINGS");
					activity.startActivity(intent);
					dialog.dismiss();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// 현재 설정 값 유지
			if(AppPreferences.getSyncYn().equals("N")) {
				syncButton.setSelected(false);
				syncButton.setBackgroundResource(R.drawable.ic_syncinup_off);
			} else {
				syncButton.setSelected(true);
				syncButton.setBackgroundResource(R.drawable.ic_syncset_on);
			}
		}
	}

	/**
	 * With back ignored, the title bar button that calls finish is the way off this screen.
	 */
	@Override
	public void onBackPressed() {
		// 뒤로가기 무시
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_setting);
		OrientationHelper.lockOrientation(this);

		initViews();
	}

}
