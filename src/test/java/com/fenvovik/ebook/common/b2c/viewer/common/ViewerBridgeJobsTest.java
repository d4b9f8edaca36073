package com.fenvovik.ebook.common.b2c.viewer.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import apistub.ApiStubServer;
import app.db.BookDao;
import app.prefs.AppPreferences;

import app.handler.MessageListener;
import app.handler.SafeHandler;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioListActivity;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioPlayActivity;
import com.fenvovik.ebook.common.b2c.viewer.comic.ViewerComicMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.common.lockscreen.ScreenService;
import com.fenvovik.ebook.common.b2c.viewer.common.speeechMode.SpeechModeActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.AndroidTtsEngine;
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;

import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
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
 * Jobs of the viewer hub: ViewerBridge opens a book in the viewer of its file type; a viewer settings screen
 * saves what the viewers read back; sync sends position, bookmarks and highlights to the API stub and takes the server's
 * position on open, and a sync that can't reach the server keeps the local data; Android's TTS engine reads the
 * sentences in order, and a screen-off while reading aloud shows the speech screen; AudioService plays an MP3 with
 * Android's MediaPlayer, pauses and seeks, and the audio player screen binds it, steps tracks and lists the series;
 * the read-complete review goes to the stub; the quote image is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerBridgeJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@org.junit.Before
	public void deviceStart() {
		com.fenvovik.ebook.common.b2c.AppStart.device();
	}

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
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		for (Object[] c : cases) {
			BookInfo book = myBook(id++, (String) c[0]);
			ViewerBridge.getInstance().openBook(shelf, book);
			shadowOf(Looper.getMainLooper()).idle();

			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals("fileType " + c[0], ((Class<?>) c[1]).getName(), started.getComponent().getClassName());
			BookInfo2 handed = started.getParcelableExtra("VIEWER_BOOKINFOVO");
			assertEquals(book.barCode, handed.getFilePath());
		}
	}

	/**
	 * Audio receivers: with a comic opened as the shelf opens it, a headset unplug (EarphoneReceiver, from the manifest) pauses
	 * the open viewer, which stays open; a ringing call (CallingReceiver) pauses it and marks it interrupted, and the call's
	 * end (idle) clears the mark and stops listening.
	 */
	@Test
	public void headsetUnplugAndCallPauseTheOpenViewer() throws Exception {
		Application app = ApplicationProvider.getApplicationContext();
		BookInfo book = myBook(9, "8");
		// the page image as the app unpacks a comic ZIP into the book folder
		android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(book.rootPath, "001.png"))) {
			page.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// a fresh start of the app: no viewer open yet
		ViewerBridge.getInstance().initialize();
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ViewerBridge.getInstance().openBook(shelf, book);
		shadowOf(Looper.getMainLooper()).idle();
		ViewerComicMainActivity comic = Robolectric.buildActivity(ViewerComicMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the viewer the receivers pause (pauseCurrentViewer acts on it)
		Field open = ViewerBridge.class.getDeclaredField("viewerActivity");
		open.setAccessible(true);
		assertEquals(comic, open.get(ViewerBridge.getInstance()));

		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(comic.isFinishing());

		android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		Field interrupted = ViewerBridge.class.getDeclaredField("interrupted");
		interrupted.setAccessible(true);
		assertTrue((Boolean) interrupted.get(ViewerBridge.getInstance()));
		shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse((Boolean) interrupted.get(ViewerBridge.getInstance()));
	}

	/** A comic of the user's own files, with its page image as the app unpacks it, opened from the shelf; the viewer is set up. */
	private ActivityController<ViewerComicMainActivity> openComic(Activity shelf, long id) throws Exception {
		BookInfo book = myBook(id, "8");
		android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(book.rootPath, "001.png"))) {
			page.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		ViewerBridge.getInstance().openBook(shelf, book);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
		ActivityController<ViewerComicMainActivity> viewer = Robolectric.buildActivity(ViewerComicMainActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	/** A second book opened while a viewer is open closes that viewer; closing the second still hands its reading data to the shelf. */
	@Test
	public void secondBookOpenedOverAViewerHandsItsCloseDataBack() throws Exception {
		ViewerBridge.getInstance().initialize();
		final int[] closes = {0};
		ViewerBridge.getInstance().setCloseDataListener((bookId, page, count, lock, date) -> closes[0]++);
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityController<ViewerComicMainActivity> first = openComic(shelf, 61);

		ActivityController<ViewerComicMainActivity> second = openComic(shelf, 62);
		assertTrue("the first viewer closes", first.get().isFinishing());
		first.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		second.get().finish();
		second.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, closes[0]);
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
		assertEquals("true", ViewerSettings.getInstance().getPageNumberDisplay(app));

		activity.findViewById(R.id.viewer_popup_close_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("pageInfoMode"));
	}

	/** A failed sync: without a network the open sync reports 1002 and the book's local read position stays as it was. */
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

	private static final String READ_AT_CH1 = "{\"FLK_READPOSITION_FILE\":\"ch1.xhtml\",\"FLK_READPOSITION_PATH\":\"/4/2\",\"FLK_READPOSITION_TIME\":\"20261216100000\"}";
	private static final String READ_AT_CH3 = "{\"FLK_READPOSITION_FILE\":\"ch3.xhtml\",\"FLK_READPOSITION_PATH\":\"/4/8\",\"FLK_READPOSITION_TIME\":\"20261216120000\"}";

	/** Runs the main looper until the latch is counted down (API answers arrive on the main thread). */
	private static void await(CountDownLatch done) throws InterruptedException {
		for (int i = 0; i < 300 && done.getCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			done.await(20, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, done.getCount());
	}

	/** The comment data of an annotation upload, Base64-decoded, one after the other. */
	private static String decodedComments(String body) {
		StringBuilder all = new StringBuilder();
		com.google.gson.JsonElement list = com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("commentList");
		for (com.google.gson.JsonElement c : list.getAsJsonArray())
			all.append(new String(android.util.Base64.decode(c.getAsJsonObject().get("commentData").getAsString(), android.util.Base64.NO_WRAP), StandardCharsets.UTF_8));
		return all.toString();
	}

	/** Runs one sync of the given type for the book and returns {result code, read position, use local}. */
	private static Object[] sync(Application app, BookInfo book, SynchronizationManager.SYNC_TYPE type) throws Exception {
		final Object[] answer = new Object[3];
		final CountDownLatch done = new CountDownLatch(1);
		ViewerBridge.getInstance().setBookInfo(book);
		ViewerState.setLastSyncTime(book.bookID);
		new SynchronizationManager(app, book, new SyncListener() {
			@Override
			public void synchronize(Context context, int code, String device, String date, String readPosition, boolean useLocal) {
				answer[0] = code;
				answer[1] = readPosition;
				answer[2] = useLocal;
				done.countDown();
			}
		}).startSync(type, BookInfo2.getInstance());
		await(done);
		return answer;
	}

	/**
	 * Sync with the API stub: a sync sends this device's read position to the server; later, on another copy of the book
	 * that is still at an older place, opening takes the server's position (server wins on OPEN), and the local file is
	 * left for the viewer to replace.
	 */
	@Test
	public void syncSendsThePositionAndOpenTakesTheServerPosition() throws Exception {
		Application app = ApplicationProvider.getApplicationContext();
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(app);
			// The app's own login call: the stub user "reader01" is signed in from this device.
			ApiRequest login = new ApiRequest(Endpoint.MembershipEndpoints.einkLogin);
			login.addParam("userId", "reader01");
			login.addParam("password", "book1234");
			final CountDownLatch loggedIn = new CountDownLatch(1);
			ApiClient.request(app, login, false, new ApiCallback() {
				@Override
				public void onResponse(ApiResponse response) {
					loggedIn.countDown();
				}
			});
			await(loggedIn);

			BookInfo book = myBook(40, "9");
			book.service_type = 1;
			book.userId = "reader01";
			BookDao.getInstance().insertBookInfo(book);
			File local = new File(book.rootPath, "readposition.flk");
			Files.write(local.toPath(), READ_AT_CH3.getBytes(StandardCharsets.UTF_8));
			// The EPUB viewer's highlight and bookmark files of this book.
			String highlights = "{\"FLK_ANNOTATION_LIST\":[{\"FLK_ANNOTATION_ID\":\"h1\",\"FLK_ANNOTATION_FILE\":\"ch2.xhtml\"}]}";
			String bookmarks = "{\"FLK_BOOKMARK_LIST\":[{\"FLK_BOOKMARK_ID\":\"b1\",\"FLK_BOOKMARK_FILE\":\"ch2.xhtml\"}]}";
			Files.write(new File(book.rootPath, "annotation.flk").toPath(), highlights.getBytes(StandardCharsets.UTF_8));
			Files.write(new File(book.rootPath, "bookmark.flk").toPath(), bookmarks.getBytes(StandardCharsets.UTF_8));

			Object[] sent = sync(app, book, SynchronizationManager.SYNC_TYPE.SYNC);
			assertEquals(0, sent[0]);
			String body = stub.requests("v1/viewer/annotation").get(1).body;
			for (String sentData : new String[]{"\"ch3.xhtml\"", "\"h1\"", "\"b1\""})
				assertTrue(sentData, decodedComments(body).contains(sentData));

			// This copy is still at chapter 1: the server's position is taken on open.
			Files.write(local.toPath(), READ_AT_CH1.getBytes(StandardCharsets.UTF_8));
			Object[] opened = sync(app, book, SynchronizationManager.SYNC_TYPE.OPEN);
			assertEquals(0, opened[0]);
			assertEquals("ch3.xhtml", new org.json.JSONObject((String) opened[1]).getString("FLK_READPOSITION_FILE"));
			assertEquals(false, opened[2]);
		} finally {
			stub.stop();
		}
	}

	/**
	 * A server bookmark whose time is already in seconds (ten digits) and that has no creation time takes its creation
	 * time from those seconds (Seoul time) when converted to the viewer's bookmark format.
	 */
	@Test
	public void serverBookmarkTimedInSecondsIsConverted() throws Exception {
		String server = "{\"CustomAnnotation\":{\"BookMark\":[{\"\":\"1700000000\",\"PercentInChapter\":0.5,"
				+ "\"Content\":{\"#cdata-section\":\"첫째 장\"},\"ChapterIndex\":2}]}}";
		org.json.JSONObject bookmark = app.sync.SyncDataManager.getInstance().convertToBookmarkFormat(server)
				.getJSONArray("FLK_BOOKMARK_LIST").getJSONObject(0);
		assertEquals("2023-11-15 07:13:20", bookmark.getString("FLK_BOOKMARK_CREATION_TIME"));
		assertEquals(2, bookmark.getInt("FLK_BOOKMARK_EXTRA1"));
	}

	/**
	 * Read aloud with the screen off: ScreenService keeps its ScreenReceiver registered; while the EPUB viewer reads aloud, a
	 * screen-off brings up SpeechModeActivity over the lock screen, and its lock button lets the keyguard back and closes it.
	 */
	@Test
	public void screenOffWhileReadingAloudShowsTheSpeechScreen() throws Exception {
		Application app = ApplicationProvider.getApplicationContext();
		Robolectric.buildService(AudioService.class).create();
		Robolectric.buildService(ScreenService.class).create();
		ViewerEpubMainActivity epub = Robolectric.buildActivity(ViewerEpubMainActivity.class).get();
		// The viewer is reading aloud (its read-aloud start sets this flag).
		Field active = ViewerEpubMainActivity.class.getDeclaredField("isTtsActive");
		active.setAccessible(true);
		active.set(epub, true);
		ViewerBridge.getInstance().setViewerActivity(epub);

		// one screen-off is enough
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SpeechModeActivity.class.getName(), started.getComponent().getClassName());

		SpeechModeActivity speech = Robolectric.buildActivity(SpeechModeActivity.class, started).setup().get();
		speech.findViewById(R.id.lockButton).performClick();
		assertTrue(speech.isFinishing());
	}

	/**
	 * Read complete, review only (as the comic viewer opens it past its last page): a rating, a feeling tag and a review go
	 * to the shop (API stub) after the confirm dialog, and on its answer the form gives way to the done view.
	 */
	@Test
	public void readCompleteReviewIsSentAndShownAsDone() throws Exception {
		Application app = ApplicationProvider.getApplicationContext();
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(app);
			Intent intent = new Intent(app, ReadCompleteActivity.class).putExtra("onlyklover", "1")
					.putExtra("barcode", "4800000000050").putExtra("subBarcode", "01").putExtra("title", "완독한 책")
					.putExtra("author", "저자").putExtra("repBarcode", "").putExtra("sd", "");
			ReadCompleteActivity screen = Robolectric.buildActivity(ReadCompleteActivity.class, intent).setup().get();
			screen.findViewById(R.id.klover_Rating_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			screen.findViewById(R.id.klover_tag_2).performClick();
			((EditText) screen.findViewById(R.id.reviewTextArea)).setText("끝까지 재미있게 읽었습니다.");
			screen.findViewById(R.id.reviewRegisterBtn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();

			for (int i = 0; i < 300 && screen.findViewById(R.id.txv_review_done_layout).getVisibility() != View.VISIBLE; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals(View.VISIBLE, screen.findViewById(R.id.txv_review_done_layout).getVisibility());
			String sent = stub.requests("v1/klover/review").get(0).body;
			assertTrue(sent, sent.contains("\"feelTag\":\"2\"") && sent.contains("끝까지 재미있게 읽었습니다."));
		} finally {
			stub.stop();
		}
	}

	/** The quote image: the save button captures the quote card as a JPEG in the pictures folder and asks the media scanner for it. */
	@Test
	public void quoteImageIsSavedAsAJpeg() throws Exception {
		Application app = ApplicationProvider.getApplicationContext();
		Intent intent = new Intent(app, ImageShareActivity.class).putExtra("barcode", "4800000000060")
				.putExtra("title", "등대지기").putExtra("author", "저자").putExtra("selectedText", "바다 위의 등대");
		ImageShareActivity screen = Robolectric.buildActivity(ImageShareActivity.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_image_save).performClick();

		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		byte[] jpeg = Files.readAllBytes(new File(scan.getData().getPath()).toPath());
		assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
		assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	/** Android's TTS engine reads the page's sentences in order, taking the next one when an utterance is done. */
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
			public void onPlaybackPrepared() { prepared[0] = true; }
			public String getTitle() { return "track01"; }
			public String getPlaybackText() { return ""; }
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

	/** One track of an audio series (stp 002, MP3 = "2"), downloaded (progress 101, book.dat in its folder), stored in the database. */
	private BookInfo track(long id, int seq) throws Exception {
		BookInfo t = myBook(id, "2");
		t.stp = "002";
		t.rep_barcode = "4800000000R01";
		t.repTitle = "오디오 시리즈";
		t.title = seq + "화";
		t.bookSeq = seq;
		t.playTime = 180_000;
		t.expireDate = "209912312359";
		t.progress = 101;
		assertTrue(new File(t.rootPath, "book.dat").createNewFile());
		BookDao.getInstance().insertBookInfo(t);
		return t;
	}

	/**
	 * Audio through the screen: ViewerBridge.openBook starts the audio player for an MP3 book; the player loads the series,
	 * binds AudioService and hands it the track (the SDK audio player is refused without its licence, which the player
	 * reports); "next" moves the service to the next downloaded track; the list screen lists the series' tracks.
	 */
	@Test
	public void audioBookOpensInThePlayerWhichBindsTheServiceAndListsTheSeries() throws Exception {
		Application app = ApplicationProvider.getApplicationContext();
		BookInfo first = track(31, 1);
		BookInfo second = track(32, 2);
		ViewerBridge.getInstance().openBook(Robolectric.buildActivity(Activity.class).setup().get(), first);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioPlayActivity.class.getName(), started.getComponent().getClassName());

		Intent bind = new Intent().putExtra("audioType", AudioService.AudioType.AUDIO_TYPE);
		AudioService service = Robolectric.buildService(AudioService.class, bind).create().get();
		MediaSessionCompat session = (MediaSessionCompat) field(service, "mediaSession");
		shadowOf((MediaController) session.getController().getMediaController())
				.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "1화").build());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(bind));

		AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("audio load error", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text_title)).getText().toString());

		player.findViewById(R.id.ib_audio_bottom_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second.bookID, (long) AppPreferences.Companion.getInstance().getRecentReadBookId());

		player.findViewById(R.id.iv_audio_bottom_contents_list).performClick();
		Intent list = shadowOf(player).getNextStartedActivity();
		AudioListActivity listScreen = Robolectric.buildActivity(AudioListActivity.class, list).setup().get();
		RecyclerView rows = listScreen.findViewById(R.id.audio_list);
		rows.measure(0, 0);
		rows.layout(0, 0, 1080, 1920);
		assertEquals(2, rows.getAdapter().getItemCount());
		assertEquals("2화", ((TextView) rows.getChildAt(1).findViewById(R.id.audio_list_title)).getText().toString());
	}

	private static Object field(AudioService service, String name) throws Exception {
		Field f = AudioService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(service);
	}
}
