/*
 * Exercises the EPUB parser against unpacked books that TestEpub writes into a per-test temporary
 * folder, opening each through the open helper, which builds an EpubBook from the folder path and
 * viewer options. Some tests first overwrite or delete one file of the written book to provoke a
 * specific exception and check its error code. The two media-overlay tests bypass EpubBook and
 * hand a written SMIL file to OverlayIndex directly, calling setBasePath and setDocument before
 * getEntries. Robolectric supplies the Android application that the viewer container is built
 * from.
 */
package com.norronex.epub.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norronex.epub.parser.ocf.EpubBook;
import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.parser.opf.ManifestItem;
import com.norronex.epub.parser.opf.SpineItemRef;
import com.norronex.epub.parser.opf.XmlPackageException;
import com.norronex.epub.parser.ops.NavTreeNode;
import com.norronex.epub.viewer.BookFiles;
import com.norronex.epub.viewer.ViewerContainer;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import epub.overlay.OverlayDocument;
import epub.overlay.OverlayEntry;
import epub.overlay.OverlayIndex;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.Iterator;

/** Rules of the EPUB parser on a book the test writes (see TestEpub). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpubParserTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so folder names
	 * such as "b" only need to be unique within one test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * ViewerOptions is an inner class, so it is created from the ViewerContainer instance, which
	 * is tied to the Robolectric application; parse failures surface from here as the exceptions
	 * the error tests catch.
	 */
	private EpubBook open(File dir) throws Exception {
		ViewerContainer container = new ViewerContainer(RuntimeEnvironment.getApplication());
		return new EpubBook(dir.getPath(), container.new ViewerOptions());
	}

	@Test
	public void spineKeepsItemrefOrderNotManifestOrder() throws Exception {
		EpubBook book = open(TestEpub.write(tmp.newFolder("b"), "3.0"));
		ArrayList<String> hrefs = new ArrayList<String>();
		// The manifest lists c3, c1, c2 but the spine lists c1, c2, c3, so the expected order
		// shows the spine drives iteration; each idref is mapped back to its manifest item to read
		// the href.
		Iterator<SpineItemRef> spine = book.getSpineItems();
		while (spine.hasNext()) {
			hrefs.add(book.getItemsById().get(spine.next().getIdref()).getHref());
		}
		// The manifest writes chapter%201, and it comes back as "chapter 1", so manifest hrefs are
		// percent-decoded.
		assertEquals("[text/chapter 1.xhtml, text/chapter2.xhtml, text/chapter3.xhtml]", hrefs.toString());
		assertEquals("Test Book", book.getTitle());
		assertEquals("urn:test:1", book.getIdentifier());
	}

	@Test
	public void epub3UsesTheNavDocumentAndEpub2TheNcx() throws Exception {
		EpubBook epub3 = open(TestEpub.write(tmp.newFolder("three"), "3.0"));
		EpubBook epub2 = open(TestEpub.write(tmp.newFolder("two"), "2.0"));
		// Both books share their chapters, but the nav and NCX use different first titles, so the
		// title shows which table of contents was read: version 3.0 lists the nav item and version
		// 2.0 does not.
		NavTreeNode first3 = epub3.getContentItems().get(0);
		NavTreeNode first2 = epub2.getContentItems().get(0);
		assertEquals(TestEpub.NAV_TITLE_1, first3.getValue());
		assertEquals(TestEpub.NCX_TITLE_1, first2.getValue());
		// nesting is kept in both, and the hrefs are percent-decoded
		assertEquals("text/chapter 1.xhtml#sec", first3.getChildren().get(0).getHref());
		assertEquals("text/chapter 1.xhtml#sec", first2.getChildren().get(0).getHref());
		// Three top-level entries, because the section is nested under the first chapter rather
		// than counted at this level.
		assertEquals(3, epub3.getContentItems().size());
	}

	@Test
	public void hrefsResolveRelativeToThePackageFolder() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("rel"), "3.0");
		EpubBook book = open(dir);
		ManifestItem first = book.getItemsById().get("c1");
		// The href is relative to OEBPS, where content.opf sits, and its encoded space must be
		// decoded to match the file on disk.
		assertEquals(new File(dir, "OEBPS/text/chapter 1.xhtml").getPath(),
				BookFiles.findOpfResource(book.getPublicationPath(), first).content);
		// Only the image/png item counts as an image; the chapters, nav and NCX must not appear.
		Iterator<ManifestItem> images = book.iterateImageItems();
		assertEquals("images/pic.png", images.next().getHref());
		assertTrue(!images.hasNext());
	}

	/** A container naming another rendition first still opens its package document. */
	@Test
	public void packageRootfileIsFoundAfterAnotherRootfile() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("tworoots"), "3.0");
		// Overwrites the container so a PDF rootfile comes first; the title still being read shows
		// the parser does not simply take the first rootfile.
		TestEpub.put(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
				+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/book.pdf\" media-type=\"application/pdf\"/>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		assertEquals("Test Book", open(dir).getTitle());
	}

	@Test
	public void missingContainerXmlIsAFileSystemError() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("nocontainer"), "3.0");
		// delete() returns false if the file was absent, which would mean the layout TestEpub
		// writes has changed.
		assertTrue(new File(dir, "META-INF/container.xml").delete());
		try {
			open(dir);
			fail("opened a book without container.xml");
		} catch (EpubFileSystemException e) {
			// Missing container, missing package and missing nav document all expect this same
			// value, the last one written in hex.
			assertEquals(65537, e.getErrorCode());
		}
	}

	@Test
	public void missingPackageFileAndMissingNavFileAreFileSystemErrors() throws Exception {
		File noOpf = TestEpub.write(tmp.newFolder("noopf"), "3.0");
		assertTrue(new File(noOpf, "OEBPS/content.opf").delete());
		try {
			open(noOpf);
			fail("opened a book without package");
		} catch (EpubFileSystemException e) {
			assertEquals(65537, e.getErrorCode());
		}
		File noNav = TestEpub.write(tmp.newFolder("nonav"), "3.0");
		// Only version 3.0 lists nav.xhtml in the manifest, so deleting the file leaves the
		// package referring to a file that does not exist.
		assertTrue(new File(noNav, "OEBPS/nav.xhtml").delete());
		try {
			open(noNav);
			fail("opened a book without its nav document");
		} catch (EpubFileSystemException e) {
			assertEquals(0x10001, e.getErrorCode());
		}
	}

	@Test
	public void manifestItemWithoutIdIsAPackageError() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("noid"), "3.0");
		// Replaces the package with one whose only item lacks an id; every file it names still
		// exists, so the expected failure is a package exception rather than a file-system one.
		TestEpub.put(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><metadata/>"
				+ "<manifest><item href=\"text/chapter2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine><itemref idref=\"c2\"/></spine></package>");
		try {
			open(dir);
			fail("accepted an item without id");
		} catch (XmlPackageException e) {
			assertEquals(65794, e.getErrorCode());
		}
	}

	@Test
	public void mediaOverlayGroupsClipsByTextFileWithClockTimes() throws Exception {
		File dir = TestEpub.write(tmp.newFolder("smil"), "3.0");
		// The clip's audio file is created so the path the SMIL refers to exists under
		// OEBPS/audio.
		TestEpub.put(dir, "OEBPS/audio/two.mp3", "ID3");
		// The SMIL sits in text/, so its text src values are relative to text/ and the audio src
		// climbs one level to OEBPS/audio.
		TestEpub.put(dir, "OEBPS/text/chapter2.smil", "<?xml version=\"1.0\"?>\n"
				+ "<smil xmlns=\"http://www.w3.org/ns/SMIL\" xmlns:epub=\"http://www.idpf.org/2007/ops\" version=\"3.0\"><body>"
				+ "<seq epub:textref=\"chapter2.xhtml\">"
				+ "<par id=\"p1\"><text src=\"chapter2.xhtml#t1\"/><audio src=\"../audio/two.mp3\" clipBegin=\"0:00:01.500\" clipEnd=\"0:00:04.000\"/></par>"
				+ "<par id=\"p2\"><text src=\"chapter2.xhtml#t2\"/><audio src=\"../audio/two.mp3\" clipBegin=\"4s\" clipEnd=\"1.5min\"/></par>"
				+ "</seq></body></smil>");
		String smil = new File(dir, "OEBPS/text/chapter2.smil").getPath();
		OverlayIndex index = new OverlayIndex();
		index.setBasePath(smil);
		index.setDocument(new OverlayDocument(smil));
		String text = new File(dir, "OEBPS/text/chapter2.xhtml").getPath();
		// Entries are looked up by the absolute path of the text document and keyed by that path
		// plus the fragment of each par's text src.
		LinkedHashMap<String, OverlayEntry> entries = index.getEntries(text);
		assertEquals(2, entries.size());
		OverlayEntry first = entries.get(text + "#t1");
		// Clock value 0:00:01.500 is 1500 ms and clipEnd 0:00:04.000 is 4000 ms, giving a 2500 ms
		// duration.
		assertEquals(1500, first.clipBegin);
		assertEquals(2500, first.getDuration());
		assertTrue(first.audioFile.endsWith("audio/two.mp3"));
		// Timecount values: 4s is 4000 ms and 1.5min is 90000 ms, so the second clip lasts 86000
		// ms.
		assertEquals(90000 - 4000, entries.get(text + "#t2").getDuration());
	}

	/** Clip times in milliseconds ("ms") and on a device whose locale writes a decimal comma. */
	@Test
	public void mediaOverlayReadsMillisecondClipsUnderCommaLocale() throws Exception {
		// Locale.setDefault is JVM-wide, so the device locale is saved and restored in finally to
		// keep it from leaking into later tests.
		java.util.Locale device = java.util.Locale.getDefault();
		// Germany writes 1.5 as "1,5", so a locale-sensitive number parse of the clock value would
		// misread it.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			File dir = TestEpub.write(tmp.newFolder("smilms"), "3.0");
			TestEpub.put(dir, "OEBPS/audio/two.mp3", "ID3");
			TestEpub.put(dir, "OEBPS/text/chapter2.smil", "<?xml version=\"1.0\"?>\n"
					+ "<smil xmlns=\"http://www.w3.org/ns/SMIL\" xmlns:epub=\"http://www.idpf.org/2007/ops\" version=\"3.0\"><body>"
					+ "<seq epub:textref=\"chapter2.xhtml\">"
					+ "<par id=\"p1\"><text src=\"chapter2.xhtml#t1\"/><audio src=\"../audio/two.mp3\" clipBegin=\"0:00:01.500\" clipEnd=\"4000ms\"/></par>"
					+ "</seq></body></smil>");
			String smil = new File(dir, "OEBPS/text/chapter2.smil").getPath();
			OverlayIndex index = new OverlayIndex();
			index.setBasePath(smil);
			index.setDocument(new OverlayDocument(smil));
			// Only one par exists, so the first entry is the clip under test.
			OverlayEntry first = index.getEntries(new File(dir, "OEBPS/text/chapter2.xhtml").getPath()).values().iterator().next();
			assertEquals(1500, first.clipBegin);
			// clipEnd "4000ms" must parse to the same 4000 ms as the clock form, leaving 2500 ms
			// after the 1500 ms start.
			assertEquals(2500, first.getDuration());
		} finally {
			java.util.Locale.setDefault(device);
		}
	}
}
