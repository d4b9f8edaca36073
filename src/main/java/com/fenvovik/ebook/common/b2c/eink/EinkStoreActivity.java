/*
 * Activity whose onCreate only calls the base class, so all its behaviour comes from
 * BaseAppCompatActivity.
 */
package com.fenvovik.ebook.common.b2c.eink;

import android.os.Bundle;

import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;

public class EinkStoreActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
