package com.fenvovik.ebook.common.b2c.ui.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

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
}
