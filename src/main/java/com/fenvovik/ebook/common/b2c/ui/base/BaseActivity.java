/*
 * Base for plain activities that stores itself as a Context on creation, hides the soft keyboard
 * before back navigation, and copies titles into the layout's own title view.
 */
package com.fenvovik.ebook.common.b2c.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

public class BaseActivity extends Activity {

    protected Context activity;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onBackPressed() {
        // The focused view is read before the default back handling runs, which may finish the
        // activity.
        StoreLauncher.hideKeyboard(getCurrentFocus());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        TextView tvTitle = (TextView) findViewById(R.id.title_txt_name);
        // Layouts lacking that view keep only the framework title.
        if(tvTitle != null)
            tvTitle.setText(title);
    }
}
