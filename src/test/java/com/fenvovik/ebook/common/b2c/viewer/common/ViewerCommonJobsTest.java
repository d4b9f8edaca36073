package com.fenvovik.ebook.common.b2c.viewer.common;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReaderState;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import viewer.ErrorMessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs of the shared viewer layer (P5): viewer settings read back by the viewers, the open-error message.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerCommonJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() {
		context = ApplicationProvider.getApplicationContext();
	}

	private JSONObject settingFile() throws Exception {
		File file = new File(context.getFilesDir(), "ViewerSetting.opt");
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONObject("ViewerSetting");
	}

	/** What the setting screens store is in ViewerSetting.opt and is what the viewers read through ViewerSettings. */
	@Test
	public void settingsPickedOnScreensAreReadBackByViewers() throws Exception {
		ViewerSettings.getInstance().initDefaultsIfMissing(context);
		// PageInfoSettingActivity: "page number"; PageSettingActivity: "slide"; RegionSettingActivity
		ViewerSettings2.getInstance().setPageInfo(context, "1");
		ViewerSettings2.getInstance().setPageEffect(context, "0");
		ViewerSettings2.getInstance().setRegionType(context, "LeftOrRight_NEXT_NEXT");
		ViewerSettings2.getInstance().setGestureBright(context, "true");

		JSONObject stored = settingFile();
		assertEquals("1", stored.getString("viewer_page_info"));
		assertEquals("LeftOrRight_NEXT_NEXT", stored.getString("viewer_region_type"));

		ViewerSettings viewer = ViewerSettings.getInstance();
		assertEquals("1", viewer.getPageInfo(context));
		assertEquals("true", viewer.getPageNumberDisplay(context));
		assertEquals("false", viewer.getPageAnimation(context));
		assertEquals("LeftOrRight_NEXT_NEXT", viewer.getRegionType(context));
		assertEquals("true", viewer.getBrightnessSlide(context));
	}

	/** The defaults written once at the first open, and the fallbacks for blank or legacy values. */
	@Test
	public void defaultsAndLegacyValues() throws Exception {
		ViewerSettings.getInstance().initDefaultsIfMissing(context);
		JSONObject stored = settingFile();
		assertEquals("2", stored.getString("viewer_page_info"));
		assertEquals("LeftOrRight_PREV_NEXT", stored.getString("viewer_region_type"));
		assertEquals("-1", stored.getString("viewer_bright_level"));

		// a second open keeps what the user picked
		ViewerSettings2.getInstance().setSoundEffect(context, "true");
		ViewerSettings.getInstance().initDefaultsIfMissing(context);
		assertEquals("true", ViewerSettings.getInstance().getSoundEffect(context));

		// blank input falls back to the default, old boolean page info reads as "2"
		ViewerSettings2.getInstance().setRegionType(context, " ");
		assertEquals("LeftOrRight_PREV_NEXT", ViewerSettings.getInstance().getRegionType(context));
		ViewerSettings2.getInstance().setPageInfo(context, "true");
		assertEquals("2", ViewerSettings.getInstance().getPageInfo(context));
	}

	/** The message ViewerBridge shows when a book can't be opened, chosen by the ePub error code. */
	@Test
	public void openErrorMessageFollowsTheErrorCode() {
		assertEquals(context.getString(R.string.viewer_error_type_3, "10002"), ErrorMessages.getErrorMessage("10002"));
		assertEquals(context.getString(R.string.viewer_error_type_2, "10401"), ErrorMessages.getErrorMessage("10401"));
		// an unknown code falls back to the general message and still names the code
		assertEquals(context.getString(R.string.viewer_error_type_0, "ff"), ErrorMessages.getErrorMessage("ff"));
		assertTrue(ErrorMessages.getErrorMessage("ff").contains("ff"));
	}

	/** Per-book values (lock, font size) live in the book's own folder, apart from the shared settings. */
	@Test
	public void perBookSettingsStayWithTheBook() throws Exception {
		File bookA = tmp.newFolder("bookA");
		File bookB = tmp.newFolder("bookB");

		ReaderState.setBookId(bookA.getPath());
		ViewerSettings.getInstance().ensureFileExists();
		ViewerSettings.getInstance().setViewerLock("1234");
		ViewerSettings.getInstance().setFontValue("5");

		ReaderState.setBookId(bookB.getPath());
		ViewerSettings.getInstance().ensureFileExists();
		assertEquals("", ViewerSettings.getInstance().getViewerLock());
		assertEquals("", ViewerSettings.getInstance().getFontValue());

		ReaderState.setBookId(bookA.getPath());
		assertEquals("1234", ViewerSettings.getInstance().getViewerLock());
		assertEquals("5", ViewerSettings.getInstance().getFontValue());
		assertTrue(new File(bookA, "ViewerBookSetting.opt").isFile());
	}
}
