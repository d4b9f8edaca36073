/*
 * Base for fragment-capable activities: the context field holds the activity itself after
 * onCreate, back presses hide the soft keyboard first, and setTitle also fills the layout's title
 * view when one exists.
 */
package com.fenvovik.ebook.common.b2c.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

public class BaseFragmentActivity extends FragmentActivity {

    protected Context context;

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
        // Null until onCreate has run, so subclasses must not read it earlier.
        context = this;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        TextView tvTitle = (TextView) findViewById(R.id.title_txt_name);
        if(tvTitle != null)
            tvTitle.setText(title);
    }
}
