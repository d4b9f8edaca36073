/*
 * Robolectric tests that drive real screens and inflated layouts of the app and check what they
 * show. The search test starts an API stub, submits a query and steps the main looper until the
 * store section appears. The viewer settings test builds the launch intent itself, taps a colour
 * swatch and reads the choice back from the settings singleton. The last test checks string
 * resources against their own names, reading the names from the resource XML files.
 */
package com.fenvovik.ebook.common.b2c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.fenvovik.ebook.common.b2c.AppStart;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.search.ActivitySearch;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;
import com.fenvovik.ebook.common.b2c.viewer.common.setting.ViewerSettingActivity;
import com.norronex.epub.viewer.ViewerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apistub.ApiStubServer;
import app.ui.binding.TtsCountDownBinding;
import app.ui.binding.TtsSettingBinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Texts and layouts written for the build: screens read in words and hold their views as the code shows,
 * hides and casts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTextsJobsTest {

	private final Context context = ApplicationProvider.getApplicationContext();

	// Search: the store's results show inside the store section and go with it when the search word is cleared.
	@Test
	public void storeResultsHideWithTheStoreSection() throws Exception {
		// The stub must be running before the activity is built, because the search request goes
		// to it; it is stopped in finally even when an assertion fails.
		ApiStubServer stub = AppStart.startApiStub();
		ActivityController<ActivitySearch> screen = Robolectric.buildActivity(ActivitySearch.class).setup();
		try {
			Activity search = screen.get();
			((EditText) search.findViewById(R.id.search_input_et)).setText("무료");
			search.findViewById(R.id.search_btn).performClick();
			// Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each round
			// so results posted from background threads get delivered; the loop stops early once
			// the store layout is shown.
			for (int i = 0; i < 100 && !search.findViewById(R.id.search_store_layout).isShown(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// isShown is true only when the view and every ancestor are visible, so this also
			// proves the store section is shown.
			assertTrue(search.findViewById(R.id.search_store_view_pager).isShown());
			((EditText) search.findViewById(R.id.search_input_et)).setText("");
			// No looper idle runs between clearing the input and this check, so the section must
			// hide at once.
			assertFalse(search.findViewById(R.id.search_store_view_pager).isShown());
		} finally {
			screen.pause().stop().destroy();
			stub.stop();
		}
	}

	// The read-aloud settings panel and the sleep timer panel inflate as their views inflate them.
	@Test
	public void readAloudSettingsAndSleepTimerPanelsOpen() {
		FrameLayout host = new FrameLayout(context);
		// attachToRoot is true, so each panel is added to host; that is why host has two children
		// after both inflations.
		TtsSettingBinding settings = TtsSettingBinding.inflate(LayoutInflater.from(context), host, true);
		assertEquals(context.getString(R.string.viewer_tts_setting_title), settings.mainTitleTextView.getText().toString());
		TtsCountDownBinding timer = TtsCountDownBinding.inflate(LayoutInflater.from(context), host, true);
		assertEquals(2, host.getChildCount());
		assertEquals("시작", timer.ttsCountdownBtn.getText().toString());
	}

	// The viewer's settings screen opens as the EPUB viewer starts it and keeps the page colour tapped.
	@Test
	public void viewerSettingsScreenOpensAndKeepsThePageColour() {
		// The extras are what the settings screen reads at start: a double page position of 0.0,
		// both layout flags false, and left-to-right direction.
		Intent intent = new Intent(context, ViewerSettingActivity.class)
				.putExtra("CURRENT_READ_PAGE", 0.0)
				.putExtra("fixedLayout", false)
				.putExtra("mediaOverlayType", false)
				.putExtra("page_direction", ViewerContainer.PageDirection.LTR);
		ActivityController<ViewerSettingActivity> screen = Robolectric.buildActivity(ViewerSettingActivity.class, intent).setup();
		try {
			ViewerSettingActivity settings = screen.get();
			assertTrue(AppStart.visibleTexts(settings).contains("페이지 넘김 효과"));
			settings.findViewById(R.id.viewer_effect_setting_preview_color9).performClick();
			// The ninth swatch stores its two-digit code "09" in the shared settings singleton.
			assertEquals("09", ViewerSettings2.getInstance().getBackgroundColor(settings));
		} finally {
			screen.pause().stop().destroy();
		}
	}

	// No string of the app's own values reads as its resource name ("Confirm str" for confirm_str).
	@Test
	public void noStringOfTheAppReadsAsItsName() throws Exception {
		Resources res = context.getResources();
		Pattern name = Pattern.compile("<string name=\"([^\"]+)\"");
		List<String> named = new ArrayList<>();
		// The path is relative to the test's working directory; listFiles returns null if the
		// folder is missing.
		for (File file : new File("src/main/res/values").listFiles()) {
			Matcher m = name.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				// The value is looked up through Resources, so it is the text the build resolved,
				// not the raw XML.
				String value = res.getString(res.getIdentifier(m.group(1), "string", context.getPackageName()));
				// Removes %s or %1$d style placeholders, then every non-alphanumeric character,
				// then lowercases, so "Confirm str" becomes "confirmstr", matching confirm_str
				// reduced the same way.
				String plain = value.replaceAll("%(\\d\\$)?[sd]", "").replaceAll("[^A-Za-z0-9]", "").toLowerCase();
				// An empty reduction, such as a value of only punctuation or placeholders, is
				// never counted.
				if (plain.length() > 0 && plain.equals(m.group(1).replaceAll("[^A-Za-z0-9]", "").toLowerCase())) named.add(m.group(1));
			}
		}
		// Comparing with an empty list makes a failure print every offending name.
		assertEquals(new ArrayList<String>(), named);
	}
}
