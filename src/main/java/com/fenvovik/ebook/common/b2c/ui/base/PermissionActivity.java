/*
 * Base for activities that check runtime permissions, built on the app's compatibility activity.
 * The permission list is chosen once, when the class loads, by comparing the application's package
 * name with one fixed value, so the application instance must already exist by then.
 * hasPermissions walks that list and stops at the first permission not granted. The other members
 * repeat the shared keyboard-hiding and title behaviour.
 */
package com.fenvovik.ebook.common.b2c.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

public class PermissionActivity extends BaseAppCompatActivity {
    protected Context activity;

    protected static final String[] requiredPermissions =
            EBookCaseApplication.getInstance().getPackageName().equals("com.fenvovik.ebook.samsung") ?
                    new String[] {
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
                    :
                    new String[] {
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

    /**
     * Returns true only if every listed permission is granted. It checks but never requests, so
     * callers must ask for any missing permission themselves.
     */
    protected boolean hasPermissions() {
        for (String permission : requiredPermissions) {
            int retVal = androidx.core.content.ContextCompat.checkSelfPermission(this, permission);
            if (retVal != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onBackPressed() {
        StoreLauncher.hideKeyboard(getCurrentFocus());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so it is null during any earlier callback.
        activity = this;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        TextView tvTitle = (TextView) findViewById(R.id.title_txt_name);
        if(tvTitle != null)
            tvTitle.setText(title);
    }
}
