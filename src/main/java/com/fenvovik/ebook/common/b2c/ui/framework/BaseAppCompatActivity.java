package com.fenvovik.ebook.common.b2c.ui.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.util.MessageDialog;
import com.fenvovik.ebook.common.b2c.util.PermissionRequester;

/**
 * AppCompat base of the app's screens: context and s refer to the screen itself, and
 * permissionManager asks for PERMISSIONS. It is built with the screen, before the screen starts,
 * as PermissionRequester needs.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
	public static final String[] PERMISSIONS = new String[] {
			Manifest.permission.READ_PHONE_STATE
	};

	protected Context context = this;
	protected Activity s = this;
	protected final PermissionRequester permissionManager = new PermissionRequester(this);
	private ActivityResultCallback<ActivityResult> pendingResult;
	/** Registered with the screen (before it starts), as the ActivityResult API needs. */
	private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				ActivityResultCallback<ActivityResult> callback = pendingResult;
				pendingResult = null;
				if (callback != null) {
					callback.onActivityResult(result);
				}
			});

	/** Starts the intent; its result goes to callback (one request at a time). */
	public void launchActivityForResult(Intent intent, ActivityResultCallback<ActivityResult> callback) {
		pendingResult = callback;
		resultLauncher.launch(intent);
	}

	/** A refused permission: tells the user and offers the app's settings page. */
	public void showPermissionSettingDialog() {
		new MessageDialog(this)
				.setMessage(getString(R.string.alert_permission_denied))
				.setButtonTitle(getString(R.string.common_alertdialog_btn_ok))
				.setOnConfirmListener(dialog -> {
					dialog.dismiss();
					startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
					return kotlin.Unit.INSTANCE;
				})
				.show();
	}
}
