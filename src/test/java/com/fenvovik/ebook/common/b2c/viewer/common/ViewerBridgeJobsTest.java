package com.fenvovik.ebook.common.b2c.viewer.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.widget.RadioButton;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.test.core.app.ApplicationProvider;

import app.handler.MessageListener;
import app.handler.SafeHandler;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.comic.ViewerComicMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.AndroidTtsEngine;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the viewer hub (P5): ViewerBridge opens a book in the viewer of its file type (J14); a viewer settings screen
 * saves what the viewers read back; a sync that can't reach the server keeps the local data (J20); Android's TTS engine reads
 * the sentences in order (J19); AudioService plays an
 * MP3 with Android's MediaPlayer, pauses and seeks (J18).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerBridgeJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A book of the user's own files (service type 3 = no server sync), stp 001 = e-book, fileType = the format code. */
	private BookInfo myBook(long id, String fileType) throws Exception {
		BookInfo book = new BookInfo();
		book.bookID = id;
		book.barCode = "480000000000" + id;
		book.subBarcode = "01";
		book.stp = "001";
		book.fileType = fileType;
		book.service_type = 3;
		book.rootPath = tmp.newFolder("book" + id).getAbsolutePath();
		return book;
	}

	@Test
	public void openBookStartsTheViewerOfTheFileType() throws Exception {
		Application app = ApplicationProvider.getApplicationContext();
		Object[][] cases = {
				{"9", ViewerEpubMainActivity.class},
				{"7", ViewerPdfMainActivity.class},
				{"8", ViewerComicMainActivity.class},
		};
		long id = 1;
		for (Object[] c : cases) {
			BookInfo book = myBook(id++, (String) c[0]);
			ViewerBridge.getInstance().openBook(app, book);
			shadowOf(Looper.getMainLooper()).idle();

			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals("fileType " + c[0], ((Class<?>) c[1]).getName(), started.getComponent().getClassName());
			BookInfo2 handed = started.getParcelableExtra("VIEWER_BOOKINFOVO");
			assertEquals(book.barCode, handed.getFilePath());
		}
	}

	/** The page-info screen stores what the user picks; the viewers read it back through ViewerSettings; the screen hands it back. */
	@Test
	public void pageInfoScreenSavesWhatTheViewerReadsBack() {
		Application app = ApplicationProvider.getApplicationContext();
		ViewerSettings.getInstance().initDefaultsIfMissing(app);
		ActivityController<PageInfoSettingActivity> screen = Robolectric.buildActivity(PageInfoSettingActivity.class,
				new Intent(app, PageInfoSettingActivity.class)).setup();
		PageInfoSettingActivity activity = screen.get();

		((RadioButton) activity.findViewById(R.id.page_info_radio_btn_page_number)).performClick();
		assertEquals("1", ViewerSettings.getInstance().getPageInfo(app));
		assertEquals("true", ViewerSettings.getInstance().getPageNumberDisplay(app));

		activity.findViewById(R.id.viewer_popup_close_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("pageInfoMode"));
	}

	/** J20, a failed sync: without a network the open sync reports 1002 and the book's local read position stays as it was. */
	@Test
	public void openSyncWithoutNetworkKeepsTheLocalPosition() throws Exception {
		Application app = ApplicationProvider.getApplicationContext();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BookInfo book = myBook(20, "9");
		book.service_type = 1;
		File local = new File(book.rootPath, "readposition.flk");
		String position = "{\"FLK_READPOSITION_PAGE\":12}";
		Files.write(local.toPath(), position.getBytes(StandardCharsets.UTF_8));

		final int[] code = {-1};
		final CountDownLatch done = new CountDownLatch(1);
		new SynchronizationManager(app, book, new SyncListener() {
			@Override
			public void synchronize(Context context, int type, String device, String date, String readPosition, boolean useLocal) {
				code[0] = type;
				done.countDown();
			}
		}).startSync(SynchronizationManager.SYNC_TYPE.OPEN, BookInfo2.getInstance());

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(1002, code[0]);
		assertEquals(position, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
	}

	/** J19: Android's TTS engine reads the page's sentences in order, taking the next one when an utterance is done. */
	@Test
	public void readAloudSpeaksTheSentencesInOrder() {
		Application app = ApplicationProvider.getApplicationContext();
		final ArrayDeque<String> page = new ArrayDeque<>(Arrays.asList("첫 번째 문장입니다.", "두 번째 문장입니다."));
		AndroidTtsEngine engine = new AndroidTtsEngine(app, new SafeHandler(new MessageListener() {
			@Override
			public void handleMessage(Message msg) {
			}
		}), new TtsManagerBase.SelectionSource() {
			@Override
			public String getText() {
				return page.poll();
			}

			@Override
			public String getSelectedText() {
				return null;
			}
		}, false, -1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The platform engine reports that it is ready.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();

		engine.startSpeech(104);
		shadowOf(Looper.getMainLooper()).idle();
		// Each finished utterance makes the engine take the next sentence of the page.
		assertEquals(Arrays.asList("첫 번째 문장입니다.", "두 번째 문장입니다."), shadowOf(tts).getSpokenTextList());
	}

	@Test
	public void audioServicePlaysPausesAndSeeksAnMp3() throws Exception {
		String mp3 = tmp.newFile("track01.mp3").getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(180_000, 0));

		Intent bind = new Intent().putExtra("audioType", AudioService.AudioType.AUDIO_TYPE)
				.putExtra("audio_title", "track01").putExtra("audio_duration", 180_000);
		AudioService service = Robolectric.buildService(AudioService.class, bind).create().get();
		// Robolectric's MediaController does not read back what the session sets; the notification reads the title from it.
		MediaSessionCompat session = (MediaSessionCompat) field(service, "mediaSession");
		shadowOf((MediaController) session.getController().getMediaController())
				.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "track01").build());
		service.onBind(bind);
		final boolean[] prepared = {false};
		service.attachClient(AudioService.AudioType.AUDIO_TYPE, new MediaControllerCompat.Callback() {
		}, new Handler(Looper.getMainLooper()), new AudioService.PlaybackCallback() {
			public void onStopped(int code, int position) { }
			public void onProgress(int progress) { }
			public void onComplete() { }
			public void onPrepared2() { prepared[0] = true; }
			public String getTitle() { return "track01"; }
			public String getText2() { return ""; }
			public void onForeground() { }
			public void onMessage(android.os.Message msg) { }
		});

		BookInfo track = myBook(10, "1");
		service.loadBook(mp3, 60_000, track);
		shadowOf(Looper.getMainLooper()).idle();

		MediaPlayer player = (MediaPlayer) field(service, "mediaPlayer");
		assertTrue(prepared[0]);
		assertTrue(player.isPlaying());
		assertEquals(180_000, service.getDuration());
		assertEquals(60_000, player.getCurrentPosition());

		service.pausePlayer(false, false);
		assertFalse(player.isPlaying());

		// The EPUB viewer seeks its audio the same way (no audiobook record behind it).
		service.seekToPosition(120_000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(120_000, player.getCurrentPosition());
		service.play(0);
		assertTrue(player.isPlaying());
	}

	private static Object field(AudioService service, String name) throws Exception {
		Field f = AudioService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(service);
	}
}
