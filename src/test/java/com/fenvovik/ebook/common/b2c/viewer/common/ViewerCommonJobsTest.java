package com.fenvovik.ebook.common.b2c.viewer.common;

import android.content.Context;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.common.lockscreen.ScreenService;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.speeechMode.SpeechModeActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsCountdownDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsSettingDialog;
import com.fenvovik.ebook.common.b2c.viewer.pdf.PdfJobsTest;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
 * Jobs of the shared viewer layer: viewer settings read back by the viewers, the open-error message.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerCommonJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() {
		context = com.fenvovik.ebook.common.b2c.AppStart.device();
		// An app thread's uncaught error goes to the app's CrashHandler, which would end the test JVM: print it instead.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			System.out.println("uncaught in " + thread.getName());
			e.printStackTrace(System.out);
		});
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
		assertEquals("2", ViewerSettings2.getInstance().getPageInfo(context));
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

	/**
	 * Opens an own PDF from the shelf and taps hear; the DioTTS engine refusing its key, the user picks Android's voice
	 * in the TTS settings panel, goes back to reading and taps hear again. Returns once Android's engine has spoken the
	 * first two paragraphs.
	 */
	private ViewerPdfMainActivity readAloudWithAndroidTts(String barcode) throws Exception {
		File bookDir = tmp.newFolder(barcode);
		PdfJobsTest.makePdf(new File(bookDir, "book.dat"));
		BookInfo book = new BookInfo(barcode, "PDF book", "Writer", bookDir.getAbsolutePath());
		book.subBarcode = "";
		book.stp = "001";
		book.fileType = "7";
		book.service_type = 3;
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ViewerBridge.getInstance().openBook(shelf, book);
		shadowOf(Looper.getMainLooper()).idle();
		ViewerPdfMainActivity viewer = Robolectric.buildActivity(ViewerPdfMainActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// as on a device, unbinding calls no onServiceDisconnected
		shadowOf((Application) context).setUnbindServiceCallsOnServiceDisconnected(false);
		ServiceController<AudioService> service = audioServiceToBind();

		viewer.findViewById(R.id.navi_icon_hear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		viewer.findViewById(R.id.navi_icon_tts_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View panel = shownFragmentView(viewer, TtsSettingDialog.class);
		panel.findViewById(R.id.tts_voice_setting_cl).performClick();
		panel.findViewById(R.id.tts_builtin_setting_cl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", ViewerSettings2.getInstance().getTtsChange(context));

		// back to reading a second later: the unbound, stopped service ends; hear again binds a new one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		viewer.findViewById(R.id.navi_icon_read).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		service.destroy();
		audioServiceToBind();
		shadowOf((Application) context).clearStartedServices();
		viewer.findViewById(R.id.navi_icon_hear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the platform engine reports that it is ready; text without Korean letters goes on to its English voice
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		english = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(english).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// each utterance is done at once under Robolectric: run the reading a step at a time
		for (int i = 0; i < 100 && shadowOf(english).getSpokenTextList().size() < 2; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		return viewer;
	}

	private TextToSpeech english;

	/** The app's AudioService as the system binds it to the viewer. */
	private ServiceController<AudioService> audioServiceToBind() throws Exception {
		Intent bind = new Intent(context, AudioService.class).putExtra("audioType", AudioService.AudioType.TTS_TYPE);
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, bind).create();
		// Robolectric's MediaController does not read back what the session sets; the notification reads the title from it.
		Field session = AudioService.class.getDeclaredField("mediaSession");
		session.setAccessible(true);
		shadowOf((MediaController) ((MediaSessionCompat) session.get(service.get())).getController().getMediaController())
				.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "PDF book").build());
		shadowOf((Application) context).setComponentNameAndServiceForBindService(new ComponentName(context, AudioService.class), service.get().onBind(bind));
		return service;
	}

	private static View shownFragmentView(FragmentActivity activity, Class<?> type) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().requireView();
	}

	/** Read aloud with Android's engine: the page's text is spoken in order, with the reading controls shown. */
	@Test
	public void readAloudWithAndroidTtsSpeaksThePageTextInOrder() throws Exception {
		ViewerPdfMainActivity viewer = readAloudWithAndroidTts("9791100000123");
		assertEquals(Arrays.asList("Chapter 1", "Plain text on this page. The end of page 1."), shadowOf(english).getSpokenTextList());
		assertTrue(viewer.findViewById(R.id.navi_icon_start).isShown() || viewer.findViewById(R.id.navi_icon_pause).isShown());
		assertTrue(viewer.findViewById(R.id.navi_icon_read).isShown());

		for (int i = 0; i < 100 && !shadowOf(english).getSpokenTextList().contains("Chapter 2"); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue("on over the page turn", shadowOf(english).getSpokenTextList().contains("Chapter 2"));
		assertEquals(2, viewer.getPdfView().getCurrentPage());
	}

	/** The sleep timer (5 minutes) ends the reading when its time is up. */
	@Test
	public void sleepTimerStopsReadingAloudAfterItsTime() throws Exception {
		ViewerPdfMainActivity viewer = readAloudWithAndroidTts("9791100000130");
		viewer.findViewById(R.id.navi_icon_countdown).performClick();
		shownFragmentView(viewer, TtsSettingDialog.class).findViewById(R.id.tts_countdown_btn).performClick();

		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.viewer_tts_countdown_stop), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(english).isStopped());
		// without the timer the reading goes on to the end of the book here
		assertFalse(shadowOf(english).getSpokenTextList().contains("The end of page 5."));
	}

	/** The TTS panels showing when their screen is rebuilt (a restore, or a change the screen does not take itself) close; the app does not crash. */
	@Test
	public void ttsPanelsShowingWhenTheScreenIsRebuiltClose() throws Exception {
		TtsManagerBase.PlaybackControls player = (TtsManagerBase.PlaybackControls) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[]{TtsManagerBase.PlaybackControls.class}, (proxy, method, args) -> null);
		org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> screen =
				Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup();
		new TtsCountdownDialog(screen.get(), player, 0, "pdf").show(screen.get().getSupportFragmentManager(), null);
		new TtsSettingDialog(screen.get(), player, 1, "pdf").show(screen.get().getSupportFragmentManager(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, screen.get().getSupportFragmentManager().getFragments().size());

		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, screen.get().getSupportFragmentManager().getFragments().size());
	}

	/** One downloaded track of an audio series (stp 002, MP3), stored in the database. */
	private BookInfo audioTrack(long id, int seq) throws Exception {
		BookInfo t = new BookInfo();
		t.bookID = id;
		t.barCode = "480000000000" + id;
		t.subBarcode = "01";
		t.stp = "002";
		t.fileType = "2";
		t.service_type = 3;
		t.rootPath = tmp.newFolder("track" + id).getAbsolutePath();
		t.rep_barcode = "4800000000R02";
		t.repTitle = "오디오 시리즈";
		t.title = seq + "화";
		t.bookSeq = seq;
		t.playTime = 180_000;
		t.expireDate = "209912312359";
		t.progress = 101;
		assertTrue(new File(t.rootPath, "book.dat").createNewFile());
		app.db.BookDao.getInstance().insertBookInfo(t);
		return t;
	}

	/** Audio player: a track picked with "next" that plays to its end goes on to the following track; the last one ends in the read-complete popup. */
	@Test
	public void audioTrackPickedWithNextGoesOnToTheFollowingTrackAtItsEnd() throws Exception {
		BookInfo first = audioTrack(41, 1);
		audioTrack(42, 2);
		audioTrack(43, 3);
		ViewerBridge.getInstance().openBook(Robolectric.buildActivity(Activity.class).setup().get(), first);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf((Application) context).getNextStartedActivity();
		Intent bind = new Intent().putExtra("audioType", AudioService.AudioType.AUDIO_TYPE);
		AudioService service = Robolectric.buildService(AudioService.class, bind).create().get();
		Field session = AudioService.class.getDeclaredField("mediaSession");
		session.setAccessible(true);
		shadowOf((MediaController) ((MediaSessionCompat) session.get(service)).getController().getMediaController())
				.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "1화").build());
		shadowOf((Application) context).setComponentNameAndServiceForBindService(new ComponentName(context, AudioService.class), service.onBind(bind));
		com.fenvovik.ebook.common.b2c.viewer.audio.AudioPlayActivity player =
				Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.viewer.audio.AudioPlayActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		player.findViewById(R.id.ib_audio_bottom_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42L, (long) app.prefs.AppPreferences.Companion.getInstance().getRecentReadBookId());
		// the service reports track 2 playing, then its end (straight to this player's receiver: the local
		// broadcast manager outlives a test and would also reach players of earlier tests)
		android.content.BroadcastReceiver receiver = org.robolectric.util.ReflectionHelpers.getField(player, "receiver");
		receiver.onReceive(player, new Intent(AudioService.actionDisplay).putExtra("time", 60_000).putExtra("book_id", 42L));
		receiver.onReceive(player, new Intent(AudioService.actionEnd).putExtra("time", 180_000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(43L, (long) app.prefs.AppPreferences.Companion.getInstance().getRecentReadBookId());
		// the last track of the series plays to its end: the read-complete popup shows its words and buttons
		receiver.onReceive(player, new Intent(AudioService.actionDisplay).putExtra("time", 60_000).putExtra("book_id", 43L));
		receiver.onReceive(player, new Intent(AudioService.actionEnd).putExtra("time", 180_000));
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf((Application) context).getLatestPopupWindow().getContentView();
		assertEquals(context.getString(R.string.play_complete_msg), ((TextView) popup.findViewById(R.id.read_complete_txt)).getText().toString());
		assertEquals(context.getString(R.string.play_complete_first), ((TextView) popup.findViewById(R.id.startpageBtn)).getText().toString());
	}

	/** While the viewer reads aloud ScreenService runs; a screen-off then opens the speech screen, and it stops with the reading. */
	@Test
	public void screenOffWhileReadingAloudOpensTheSpeechScreen() throws Exception {
		ViewerPdfMainActivity viewer = readAloudWithAndroidTts("9791100000147");
		Intent started = shadowOf((Application) context).getAllStartedServices().stream()
				.filter(i -> ScreenService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
		// the system creates the started service
		Robolectric.buildService(ScreenService.class, started).create().startCommand(0, 1);

		// one screen-off is enough
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		for (int i = 0; i < 10 && shadowOf((Application) context).peekNextStartedActivity() == null; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		Intent speech = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(SpeechModeActivity.class.getName(), speech.getComponent().getClassName());

		while (shadowOf((Application) context).getNextStoppedService() != null)
			;
		viewer.findViewById(R.id.navi_icon_pause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent stopped;
		do {
			stopped = shadowOf((Application) context).getNextStoppedService();
			assertNotNull("ScreenService stops with the reading", stopped);
		} while (!ScreenService.class.getName().equals(stopped.getComponent().getClassName()));
	}
}

