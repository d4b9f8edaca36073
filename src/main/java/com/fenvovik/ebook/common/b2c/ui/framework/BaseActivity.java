/*
 * Acts as a base screen that applies the theme ThemeUtil returns for code 1001 once super.onCreate
 * has run, and keeps the activity itself as activityContext. It hides the soft keyboard for the
 * focused view before normal back handling. Any title set is also copied into the title_txt_name
 * view when the layout has one.
 */
package com.fenvovik.ebook.common.b2c.ui.framework;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;

public class BaseActivity extends BaseAppCompatActivity {
	protected Context activityContext;

	@Override
	protected void attachBaseContext(Context baseContext) {
		super.attachBaseContext(baseContext);

	}

	@Override
	public void onBackPressed() {

		// The keyboard is hidden first because super.onBackPressed may finish the activity.
		StoreLauncher.hideKeyboard(getCurrentFocus());
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme( ThemeUtil.getThemeStyle( 1001 ) );
		this.activityContext = this;
	}


	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView titleText = (TextView) findViewById(R.id.title_txt_name);
		// Layouts without this view keep only the framework title.
		if (titleText != null) {
			titleText.setText( title );
		}

	}

}
