package com.fenvovik.ebook.common.b2c;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.EventPopup;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;
import com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.store.parser.engine.XmlParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import apistub.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the legacy generation (issue 11): StartMain through its tabs, the legacy readers, and
 * the legacy XML API answers (stub server's plain HTTP port).
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyJobsTest {
	private ApiStubServer stub;

	@Before
	public void startStub() throws Exception {
		stub = new ApiStubServer(0).start();
		pointLegacyAtStub();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** EbookHttpUrl's own URL constants (as changeServer sets them) with their host swapped for the stub. */
	private void pointLegacyAtStub() throws Exception {
		EbookHttpUrl.changeServer();
		for (Field f : EbookHttpUrl.class.getFields()) {
			if (f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
				f.set(null, ((String) f.get(null)).replaceFirst("^https?://[^/]+", stub.httpUrl()));
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the activity starts another one (background tasks post their results). */
	private Intent nextStarted(android.app.Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(25);
		}
		throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
	}

	// J22 (start part): StartMain checks storage, asks the stub for the free-event list, shows
	// EventPopup with it, and closing the popup opens TabMenu. (TabMenu's tabs under Robolectric: not
	// yet, see notes/P3.md.)
	@Test
	public void legacyStartShowsEventPopupThenTabMenu() throws Exception {
		// a returning user with push switched off (the first run's C2DM registration is an implicit
		// service intent, which Android 5+ refuses: see notes/P3.md)
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		StartMain start = Robolectric.buildActivity(StartMain.class).setup().get();
		// no SD card under Robolectric: StartMain says so and goes on when it is confirmed
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent popup = nextStarted(start);
		assertEquals(EventPopup.class.getName(), popup.getComponent().getClassName());
		EventPopup event = Robolectric.buildActivity(EventPopup.class, popup).setup().get();
		event.findViewById(R.id.btnClose).performClick();
		Intent tabs = nextStarted(event);
		assertEquals(TabMenu.class.getName(), tabs.getComponent().getClassName());
		assertEquals(1, stub.requests("/mobile/freeEvent/list.ink").size());
	}

	// Rules: the legacy XML answers as EbookHttpRequest reads them: service code 200 keeps the HTTP
	// code, another code and its message replace it; a list answer starts with the <items> head.
	@Test
	public void legacyXmlApiAnswersParsed() {
		EbookHttpRequest ok = new EbookHttpRequest();
		ok.setCheckAccountUrl(8, "reader01", "book1234");
		ok.requestHttpDocument();
		assertEquals("00200", EbookHttpRequest.getHttpReturnCode());

		EbookHttpRequest wrong = new EbookHttpRequest();
		wrong.setCheckAccountUrl(8, "reader01", "nope");
		wrong.requestHttpDocument();
		assertEquals("400", EbookHttpRequest.getHttpReturnCode());
		assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", EbookHttpRequest.getReturnMsg());

		EbookHttpRequest library = new EbookHttpRequest();
		library.setMyLibraryUrl(1, "reader01", "book1234", "0", "1", "1", "", 3);
		library.requestHttpDocument();
		assertEquals("00200", EbookHttpRequest.getHttpReturnCode());
		ArrayList<XmlStoreParserDataSub> list = library.getXmlStoreParserList();
		int total = Integer.parseInt(list.get(0).mXis.getTotalCount());
		assertEquals("library", list.get(0).mXis.getType());
		assertEquals(total + 1, list.size());
		assertTrue(list.get(1).mXi.getBarCode().length() > 0);
	}

	// Rule: an <items> head without any <item> still gives its one head entry (the server sends one
	// element a line).
	@Test
	public void emptyItemsAnswerGivesHeadOnly() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n<code>200</code>\n<message/>\n"
				+ "<items type=\"notice\">\n<count>0</count>\n<totalCount>0</totalCount>\n</items>\n</result>";
		XmlParser parser = new XmlParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		parser.loadXml();
		assertEquals("200", parser.getXmlStoreParserData().strCode);
		assertEquals(1, parser.getXmlStoreParserList().size());
		assertEquals("notice", parser.getXmlStoreParserList().get(0).mXis.getType());
		assertEquals("0", parser.getXmlStoreParserList().get(0).mXis.getTotalCount());
	}
}
