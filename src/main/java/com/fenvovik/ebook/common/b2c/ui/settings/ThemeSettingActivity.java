/*
 * Shows three theme rows and a check image beside the stored theme, where a tap stores that row's
 * index as the theme. onCreate wires each row to selectTheme with its index. selectTheme writes
 * AppPreferences only when the value changes and then sets RESULT_OK. showChecked, used by both,
 * makes visible only the check whose index equals the theme.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;

import app.prefs.AppPreferences;
import orientation.ScreenOrientationHelper;

/**
 * 테마 설정: default (0), night (1) and purple (2), the themes ThemeUtil.getThemeStyle maps.
 * A new choice is stored, marked as changed and returned as RESULT_OK to the host (request 8004).
 */
public class ThemeSettingActivity extends BaseAppCompatActivity {
	/**
	 * Check images indexed by theme number; their order must match the rows array built in
	 * onCreate.
	 */
	private ImageView[] checks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_setting);

		ScreenOrientationHelper.applyOrientation(this);

		setTitle("테마 설정");
		// Closing here leaves the result as RESULT_CANCELED unless a different theme was chosen
		// earlier.
		findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checks = new ImageView[] {
				(ImageView) findViewById(R.id.theme_default_check),
				(ImageView) findViewById(R.id.theme_night_check),
				(ImageView) findViewById(R.id.theme_purple_check)
		};
		int[] rows = new int[] {R.id.layoutThemeDefault, R.id.layoutThemeNight, R.id.layoutThemePurple};
		for (int i = 0; i < rows.length; i++) {
			final int theme = i;
			findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTheme(theme);
				}
			});
		}
		// A stored value outside 0 to 2 leaves every check hidden.
		showChecked(AppPreferences.Companion.getInstance().getTheme());
	}

	private void selectTheme(int theme) {
		AppPreferences prefs = AppPreferences.Companion.getInstance();
		if (prefs.getTheme() != theme) {
			prefs.setTheme(theme);
			prefs.setThemeChangeCheck(true);
			setResult(RESULT_OK);
		}
		showChecked(theme);
	}

	private void showChecked(int theme) {
		for (int i = 0; i < checks.length; i++) {
			checks[i].setVisibility(i == theme ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
