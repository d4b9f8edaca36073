/*
 * Offers four choices, off, 3, 5 and 10 touches, as rows whose tap saves that value to
 * AppPreferences, copies it into the static refreshInterval and moves the check mark. INTERVALS,
 * the checks array and the row ids share one order, so index i of each is the same choice.
 * refreshInterval is read from preferences once, when the class loads, and after that only the row
 * taps keep it current.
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
 * E-ink 화면 새로고침 설정: after how many touches TouchCountingWindowCallback refreshes the
 * screen (0 = never). The choice is kept in AppPreferences (eink_app_refresh_count).
 */
public class RefreshSettingActivity extends BaseAppCompatActivity {
	/**
	 * 0 is the off setting; this order must match the check views and row ids below.
	 */
	private static final int[] INTERVALS = new int[] {0, 3, 5, 10};

	/**
	 * Read by TouchCountingWindowCallback on every lift.
	 */
	public static int refreshInterval = AppPreferences.Companion.getInstance().getEinkAppRefreshCount();

	private ImageView[] checks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_setting);

		ScreenOrientationHelper.applyOrientation(this);

		setTitle("화면 새로고침 설정");
		findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checks = new ImageView[] {
				(ImageView) findViewById(R.id.refresh_off_check),
				(ImageView) findViewById(R.id.refresh_3_check),
				(ImageView) findViewById(R.id.refresh_5_check),
				(ImageView) findViewById(R.id.refresh_10_check)
		};
		int[] rows = new int[] {R.id.layoutRefreshOff, R.id.layoutRefresh3, R.id.layoutRefresh5, R.id.layoutRefresh10};
		for (int i = 0; i < rows.length; i++) {
			final int interval = INTERVALS[i];
			findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppPreferences.Companion.getInstance().setEinkAppRefreshCount(interval);
					// Setting the static field too lets the new interval apply at once, with no
					// need to read preferences again.
					refreshInterval = interval;
					showChecked();
				}
			});
		}
		showChecked();
	}

	private void showChecked() {
		for (int i = 0; i < checks.length; i++) {
			// A stored value outside INTERVALS, say 7, leaves every check hidden.
			checks[i].setVisibility(INTERVALS[i] == refreshInterval ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
