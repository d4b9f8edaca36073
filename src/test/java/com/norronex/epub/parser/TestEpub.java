/*
 * Builds a small unpacked EPUB on disk for the parser tests: write lays out the mimetype,
 * container, package, nav, NCX, three chapters and an image, using put for every text file so
 * parent folders are created and content is UTF-8. Tests may call put afterwards to overwrite
 * single files of the written book. The version argument sets the package version attribute and
 * decides whether the nav item is listed.
 */
package com.norronex.epub.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a small unpacked EPUB for tests: three chapters (the spine order differs from the
 * manifest order), an image, an XHTML nav (EPUB 3) and an NCX whose titles differ from the nav's,
 * the package in OEBPS/ with hrefs relative to it (one percent-encoded).
 */
public class TestEpub {

	/**
	 * Distinct first titles in the nav and NCX let tests tell which table of contents was parsed.
	 */
	public static final String NAV_TITLE_1 = "Nav Chapter One";
	public static final String NCX_TITLE_1 = "Ncx Chapter One";

	/** version "3.0" lists the nav item; "2.0" only the NCX. */
	public static File write(File dir, String version) throws IOException {
		dir.mkdirs();
		put(dir, "mimetype", "application/epub+zip");
		// A single rootfile points at OEBPS/content.opf, so every manifest href resolves relative
		// to OEBPS.
		put(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
				+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		// Any version other than exactly "3.0" gets no nav item, leaving the NCX named by the
		// spine toc attribute as the only table of contents.
		String nav = version.equals("3.0")
				? "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>" : "";
		// Manifest order c3, c1, c2 differs from spine order c1, c2, c3; chapter 1's href encodes
		// its space as %20 while the file on disk has a literal space.
		put(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"" + version + "\" unique-identifier=\"bookid\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title>"
				+ "<dc:identifier id=\"bookid\">urn:test:1</dc:identifier><dc:language>ko</dc:language></metadata>"
				+ "<manifest>"
				+ "<item id=\"c3\" href=\"text/chapter3.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c1\" href=\"text/chapter%201.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c2\" href=\"text/chapter2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"img\" href=\"images/pic.png\" media-type=\"image/png\"/>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ nav
				+ "</manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine>"
				+ "</package>");
		// The nav file is written for both versions; under 2.0 it exists on disk but the manifest
		// does not reference it.
		put(dir, "OEBPS/nav.xhtml", "<?xml version=\"1.0\"?>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>toc</title></head><body>"
				+ "<nav epub:type=\"toc\"><h1>Contents</h1><ol>"
				+ "<li><a href=\"text/chapter%201.xhtml\">" + NAV_TITLE_1 + "</a>"
				+ "<ol><li><a href=\"text/chapter%201.xhtml#sec\">Nav Section</a></li></ol></li>"
				+ "<li><a href=\"text/chapter2.xhtml\">Nav Chapter Two</a></li>"
				+ "<li><a href=\"text/chapter3.xhtml\">Nav Chapter Three</a></li>"
				+ "</ol></nav></body></html>");
		// navPoint p1a is nested inside p1, matching the nav's nested section list, so both
		// sources give the same tree shape.
		put(dir, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?>\n"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/>"
				+ "<docTitle><text>Test Book</text></docTitle><navMap>"
				+ "<navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>" + NCX_TITLE_1 + "</text></navLabel><content src=\"text/chapter%201.xhtml\"/>"
				+ "<navPoint id=\"p1a\" playOrder=\"2\"><navLabel><text>Ncx Section</text></navLabel><content src=\"text/chapter%201.xhtml#sec\"/></navPoint></navPoint>"
				+ "<navPoint id=\"p2\" playOrder=\"3\"><navLabel><text>Ncx Chapter Two</text></navLabel><content src=\"text/chapter2.xhtml\"/></navPoint>"
				+ "<navPoint id=\"p3\" playOrder=\"4\"><navLabel><text>Ncx Chapter Three</text></navLabel><content src=\"text/chapter3.xhtml\"/></navPoint>"
				+ "</navMap></ncx>");
		// The literal space in the file name matches the decoded form of the manifest's
		// chapter%201 href; the sec id is the fragment target of the nested entries.
		put(dir, "OEBPS/text/chapter 1.xhtml", chapter("Chapter One", "<p>The first chapter tells of a lighthouse.</p><p id=\"sec\">A section.</p>"));
		put(dir, "OEBPS/text/chapter2.xhtml", chapter("Chapter Two", "<p>The second chapter has a picture.</p><img src=\"../images/pic.png\" alt=\"pic\"/>"));
		put(dir, "OEBPS/text/chapter3.xhtml", chapter("Chapter Three", "<p>The third chapter ends at the lighthouse.</p>"));
		// The image is written as raw bytes rather than through put, which encodes a string as
		// UTF-8 and would turn the first byte into two; its parent folder must exist first.
		File image = new File(dir, "OEBPS/images/pic.png");
		image.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		out.close();
		return dir;
	}

	/**
	 * Wraps a body fragment in an XHTML page whose title and heading both use the given title.
	 */
	static String chapter(String title, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	/**
	 * Creates missing parent folders and overwrites any existing file, which the error tests rely
	 * on to replace container.xml or content.opf.
	 */
	public static void put(File dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}
}
