/*
 * Keeps a per-book XML file that holds the book's metadata and, for each font size and display
 * mode pair, the total page count and each chapter's page count and start percentage. setBookInfo
 * and addToBookDataFile first make sure a skeleton file exists. They then read the whole file as
 * text, insert new elements in front of a known tag and overwrite the file. The read methods set
 * parsingMode and the filter fields, then run a SAX parse with this object as handler, so
 * startElement copies matching data into the CurrentBookData singleton or the existDisplayInfo
 * flag. The path is static and every method reads the mode, filter and flag fields, so each call
 * depends on the path and fields that earlier calls left.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.os.Environment;
import android.util.Xml;

import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class BookDataConverter extends DefaultHandler {
	/**
	 * Values of parsingMode that choose which elements startElement reads; the initial -1 matches
	 * no case, so a parse before any mode is set changes nothing.
	 */
	static final int DISPLAYMODE = 0x01;
	static final int BOOKINFOMODE = 0x02;
	static final int PAGEINFOMODE = 0x03;
	private int parsingMode = -1;
	/**
	 * Static, so every instance reads and writes the same file; setXmlPath replaces it with the
	 * external storage root, a fixed folder and the barcode folder, so barcode 123 gives
	 * <root>/B2CPhoneUserData/123/.
	 */
	private static String xmlPath = "mnt/sdcard/EpubTest/B2CTablet/";

	public String sdcard = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String path, String barcode) {
		xmlPath = sdcard + "/" + "B2CPhoneUserData" + "/" + barcode + "/";
	}

	private String xmlName = "BookData.xml";

	private String BOOK_DATA_TAG = "book_data";

	private String DOC_INFO_TAG = "doc_info";
	private String BOOK_INFO_TAG = "book_info";
	private String BARCODE_ATTR = "barcode";
	private String TITLE_ATTR = "title";
	private String PUBLISHER_ATTR = "publisher";
	private String GENRE_ATTR = "genre";
	private String AUTHOR_ATTR = "author";
	private String READPOSITION_ATTR = "readposition";
	private String PAPERPAGE_ATTR = "paperpage";
	private String DRMTYPE_ATTR = "drmtype";
	private String MYBOOK_ATTR = "mybook";
	private String DUMMY_ATTR = "dummy";
	private String DISPLAY_INFO_TAG = "display_info";

	private String PAGE_INFOS_TAG = "page_infos";
	private String PAGE_INFO_TAG = "page_info";
	private String FONT_ATTR = "font";
	private String DISPLAY_MODE_ATTR = "display_mode";
	private String TOTAL_PAGE_ATTR = "total_page";
	private String CHAPTER_TAG = "chapter";
	private String INDEX_ATTR = "index";
	private String PAGE_ATTR = "page";
	private String START_PERCENTAGE_ATTR = "start_percentage";

	/**
	 * Filters compared as strings with the font and display_mode attribute values; they are built
	 * from ints, so "3" matches only an attribute written exactly as 3.
	 */
	private String fontSize = "";
	private String displayMode = "";

	/**
	 * Result flag of a parse: startDocument clears it, DISPLAYMODE sets it when a display_info
	 * matches, and PAGEINFOMODE reuses it to mark whether the latest page_info matched, so that
	 * its chapter children are applied.
	 */
	private boolean existDisplayInfo = false;

	public void makeTemplateFile() {
		try {
			File newXmlFile = new File(xmlPath + xmlName);
			// The skeleton is made only when no file exists, so stored book info and page data are
			// kept; it is a book_data root holding empty doc_info and page_infos elements, whose
			// tags the string-splicing writers later search for.
			if (!newXmlFile.exists()) {
				File dir = new File(xmlPath);
				dir.mkdirs();
				newXmlFile.createNewFile();
				FileOutputStream fileos = new FileOutputStream(newXmlFile);

				XmlSerializer xmlSerializer = Xml.newSerializer();
				xmlSerializer.setOutput(fileos, "UTF-8");

				xmlSerializer.startDocument(null, Boolean.valueOf(true));
				xmlSerializer.text("\n");

				xmlSerializer.startTag(null, BOOK_DATA_TAG);
				xmlSerializer.attribute(null, "author", "J.Doe");
				xmlSerializer.text("\n\t");

				// doc_info
				xmlSerializer.startTag(null, DOC_INFO_TAG);
				xmlSerializer.text("\n\t");
				xmlSerializer.endTag(null, DOC_INFO_TAG);
				xmlSerializer.text("\n\t");

				// page_infos
				xmlSerializer.startTag(null, PAGE_INFOS_TAG);
				xmlSerializer.text("\n\t");
				xmlSerializer.endTag(null, PAGE_INFOS_TAG);
				xmlSerializer.text("\n");

				xmlSerializer.endTag(null, BOOK_DATA_TAG);
				xmlSerializer.endDocument();
				xmlSerializer.flush();

				fileos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/******************************************************************
	 * Parsing XML
	 *****************************************************************/
	/**
	 * Parsing Xml file
	 */
	public void parsingXMLFile() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Needed because startElement compares localName and attribute local names, which a
			// SAX parser without namespace support may leave empty.
			factory.setNamespaceAware(true);
			SAXParser xmlparser = factory.newSAXParser();
			File indexFile = new File(xmlPath + xmlName);

			// Callbacks go to this object's startElement, which acts on parsingMode; parse and I/O
			// errors, a missing file among them, are printed and not rethrown.
			xmlparser.parse(indexFile, this);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the stored book_info attributes into the CurrentBookData singleton and sets
	 * StateManager.mDrmState from the mybook attribute.
	 */
	public void getBookInfo() {
		parsingMode = BOOKINFOMODE;
		parsingXMLFile();
	}

	public void setBookInfo(String path, String barCode, String bookTitle,
			String bookAuthor, String publisher, String genre, String paperPage,
			String drmType, String mybook, String dummy) {
		// Points the shared path at this barcode's folder before the template is made, so the
		// reads and writes after this call use this book's file.
		setXmlPath(path, barCode);
		xmlPath = xmlPath + "/";
		makeTemplateFile();
		StringBuilder sb = new StringBuilder();
		try {
			File file = new File(xmlPath + xmlName);
			FileInputStream fis = new FileInputStream(file);
			byte[] readByte = readFully(fis);
			String temp = new String(readByte, 0, readByte.length);
			StringBuilder bookData = new StringBuilder(temp);
			fis.close();

			// Each value is escaped for a double-quoted attribute; the trailing newline and tab
			// keep the doc_info tag that follows on its own indented line.
			String bookInfo = sb.append("<" + BOOK_INFO_TAG + " " + BARCODE_ATTR + "=\"").append(escapeXml(barCode))
					.append("\" " + TITLE_ATTR + "=\"").append(escapeXml(bookTitle))
					.append("\" " + AUTHOR_ATTR + "=\"").append(escapeXml(bookAuthor))
					.append("\" " + PUBLISHER_ATTR + "=\"").append(escapeXml(publisher))
					.append("\" " + GENRE_ATTR + "=\"").append(escapeXml(genre))
					.append("\" " + PAPERPAGE_ATTR + "=\"").append(escapeXml(paperPage))
					.append("\" " + DRMTYPE_ATTR + "=\"").append(escapeXml(drmType))
					.append("\" " + MYBOOK_ATTR + "=\"").append(escapeXml(mybook))
					.append("\" " + DUMMY_ATTR + "=\"").append(escapeXml(dummy))
					.append("\"/>\n\t").toString();

			// Inserting right before <doc_info> makes book_info the first child of book_data. Each
			// call inserts another book_info, and getBookInfo applies them in document order, so
			// the values of the last one parsed remain.
			if (bookData.indexOf("<" + BOOK_DATA_TAG) != -1) {
				bookData.insert(
						bookData.indexOf("<" + DOC_INFO_TAG + ">"), bookInfo);
			}

			// 해당 XML삭제 후 다시 삽입.
			FileOutputStream fos = new FileOutputStream(xmlPath + xmlName,
					false);
			// The spliced text replaces the whole file, since the stream was opened with append
			// set to false.
			fos.write(bookData.toString().getBytes());
			fos.close();

			bookData.delete(0, bookData.length());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether the XML file holds display info for the given font size and display mode.
	 */
	public boolean existBookData(int _fontSize, int _displayMode) {
		// Filters are stored as decimal strings, so (3, 1) becomes "3" and "1" for the comparison
		// in startElement.
		parsingMode = DISPLAYMODE;
		fontSize = String.valueOf(_fontSize);
		displayMode = String.valueOf(_displayMode);
		parsingXMLFile();
		return existDisplayInfo;
	}

	/**
	 * display Mode와 일치되는 Page정보가 있다면 해당 현재 책 객체의 chapter정보를 set합니다.
	 * 그렇지 않다면 정보가 없다는 의미이므로 전체 contents load 모드로 이동합니다.
	 */
	public void setCurrentBookDataFromXMLFile(int _fontSize, int _displayMode) {
		// Two parses run: the first looks for a display_info entry, and only when one exists does
		// a PAGEINFOMODE parse copy the matching page_info into CurrentBookData.
		if (!existBookData(_fontSize, _displayMode))
			StateManager.mCurrentLoadingState = StateManager.LoadingState.TOTAL_CONTENTS_LOAD;
		else {
			StateManager.mCurrentLoadingState = StateManager.LoadingState.CHAPTER_CONTENTS_LOAD;
			parsingMode = PAGEINFOMODE;
			fontSize = String.valueOf(_fontSize);
			displayMode = String.valueOf(_displayMode);
			parsingXMLFile();
		}
	}

	public void addToBookDataFile(int fontSize, int displayMode,
			CurrentBookData bookData) {
		// Writing is skipped when a display_info for this pair is already in the file.
		if (!existBookData(fontSize, displayMode)) {
			StringBuilder sb = new StringBuilder();
			try {
				File file = new File(xmlPath + xmlName);
				FileInputStream fis = new FileInputStream(file);
				byte[] readByte = readFully(fis);
				String temp = new String(readByte, 0, readByte.length);
				StringBuilder bookDataSB = new StringBuilder(temp);
				fis.close();

				// display_info goes just before </doc_info>, so it becomes that element's last
				// child; font 3 and mode 1 give <display_info font="3" display_mode="1" />.
				if (bookDataSB.indexOf("</" + DOC_INFO_TAG + ">") != -1) {
					String displayInfo = sb.append("\t<" + DISPLAY_INFO_TAG + " " + FONT_ATTR + "=\"")
							.append(fontSize)
							.append("\" " + DISPLAY_MODE_ATTR + "=\"")
							.append(displayMode).append("\" />\n\t").toString();
					// Cleared so the page_info text below starts from an empty builder.
					sb.delete(0, sb.length());

					bookDataSB.insert(
							bookDataSB.indexOf("</" + DOC_INFO_TAG + ">"),
							displayInfo);
				}

				if (bookDataSB.indexOf("</" + PAGE_INFOS_TAG + ">") != -1) {
					sb.append("\t\t<" + PAGE_INFO_TAG + " font=\"")
							.append(fontSize)
							.append("\" " + DISPLAY_MODE_ATTR + "=\"")
							.append(displayMode)
							.append("\" " + TOTAL_PAGE_ATTR + "=\"")
							.append(bookData.getBookTotalPageCount())
							.append("\">");

					// One chapter element per list entry, with index set to the list position; the
					// PAGEINFOMODE parse uses it to choose the chapter to update.
					for (int i = 0; i < bookData.getChapterDataList().size(); i++) {
						sb.append(
								"\n\t\t\t<" + CHAPTER_TAG + " index=\"")
								.append(i)
								.append("\" " + PAGE_ATTR + "=\"")
								.append(bookData.getChapterDataList().get(i)
										.getHavePage())
										.append("\" " + START_PERCENTAGE_ATTR + "=\"")
										.append(bookData.getChapterDataList().get(i)
												.getStartPercentage()).append("\" />");
					}
					String pageInfo = sb.append(
							"\n\t\t</" + PAGE_INFO_TAG + ">\n\t").toString();
					sb.delete(0, sb.length());

					// page_info goes just before </page_infos>; this method writes it together
					// with the display_info, and setCurrentBookDataFromXMLFile checks for the
					// display_info before reading the page_info.
					bookDataSB.insert(
							bookDataSB.indexOf("</" + PAGE_INFOS_TAG + ">"),
							pageInfo);
				}

				// 해당 XML삭제 후 다시 삽입.
				FileOutputStream fos = new FileOutputStream(xmlPath + xmlName,
						false);
				fos.write(bookDataSB.toString().getBytes());
				fos.close();

				bookDataSB.delete(0, bookDataSB.length());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	public void startDocument() throws SAXException {
		// Clearing here makes each parse start with no match, so the result comes only from the
		// file just parsed.
		existDisplayInfo = false;
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch (parsingMode) {
		case DISPLAYMODE:
			if (localName.equals(DISPLAY_INFO_TAG)) {
				String font = "";
				String display = "";
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getLocalName(i).equals(FONT_ATTR))
						font = attributes.getValue(i);
					if (attributes.getLocalName(i).equals(DISPLAY_MODE_ATTR))
						display = attributes.getValue(i);

					// Checked after each attribute, so the match is found once both have been
					// read, in either order; with filters 3 and 1, font="3" then display_mode="1"
					// matches at the second attribute and ends the loop. Nothing sets the flag
					// back to false in this mode, so one matching element is enough.
					if (font.equals(fontSize) && display.equals(displayMode)) {
						existDisplayInfo = true;
						break;
					}
				}
			}
			break;

		case BOOKINFOMODE:
			if (localName.equals(BOOK_INFO_TAG)) {
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getLocalName(i).equals(BARCODE_ATTR))
						CurrentBookData.getInstance().setBookBarCode(
								attributes.getValue(i));
					else if (attributes.getLocalName(i).equals(TITLE_ATTR))
						CurrentBookData.getInstance().setBookTitle(
								attributes.getValue(i));
					else if (attributes.getLocalName(i).equals(AUTHOR_ATTR))
						CurrentBookData.getInstance().setBookAuthor(
								attributes.getValue(i));
					else if (attributes.getLocalName(i).equals(PUBLISHER_ATTR))
						CurrentBookData.getInstance().setBookPublisher(
								attributes.getValue(i));
					else if (attributes.getLocalName(i).equals(GENRE_ATTR))
						CurrentBookData.getInstance().setBookGenre(
								attributes.getValue(i));
					else if (attributes.getLocalName(i).equals(MYBOOK_ATTR)) {
						// A mybook value of "mybook" or "information" clears mDrmState and any
						// other value sets it; paperpage, drmtype and dummy are not read here.
						if (attributes.getValue(i).equals(MYBOOK_ATTR) || attributes.getValue(i).equals("information")) {
							StateManager.mDrmState = false;
						} else {
							StateManager.mDrmState = true;
						}
					}
				}
			}
			break;
		case PAGEINFOMODE:
			if (localName.equals(PAGE_INFO_TAG)) {
				String font = "";
				String display = "";
				String totalpage = "";
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getLocalName(i).equals(FONT_ATTR))
						font = attributes.getValue(i);
					if (attributes.getLocalName(i).equals(DISPLAY_MODE_ATTR))
						display = attributes.getValue(i);
					if (attributes.getLocalName(i).equals(TOTAL_PAGE_ATTR))
						totalpage = attributes.getValue(i);

					// Recomputed after each attribute, so its value after the last attribute says
					// whether this page_info matches; it then stays set for the chapter elements
					// that follow, until the next page_info.
					if (font.equals(fontSize) && display.equals(displayMode)) {
						existDisplayInfo = true;
					} else {
						existDisplayInfo = false;
					}
					
					// Applied only once total_page has also been read; in the written order font,
					// display_mode, total_page this happens at the last attribute.
					if (existDisplayInfo && !totalpage.equals("")) {
						CurrentBookData.getInstance().setFontSizeIndex(Integer.parseInt(font));
						CurrentBookData.getInstance().setDisplayMode(Integer.parseInt(display));
						CurrentBookData.getInstance().setBookTotalPageCount(Integer.parseInt(totalpage));
					}
				}
			}

			if (localName.equals(CHAPTER_TAG)) {
				if (existDisplayInfo) {
					ChapterData chapterData = new ChapterData();
					// index has to be read before page and start_percentage are both set, since
					// the copy runs as soon as neither value equals -1; it must also be a position
					// in the CurrentBookData chapter list. The writer emits index first.
					int index = -1;

					for (int i = 0; i < attributes.getLength(); i++) {
						if (attributes.getLocalName(i).equals(INDEX_ATTR)) {
							index = Integer.parseInt(attributes.getValue(i));
						}
						if (attributes.getLocalName(i).equals(PAGE_ATTR)) {
							chapterData.setHavePage(Integer.parseInt(attributes
									.getValue(i)));
						}
						if (attributes.getLocalName(i).equals(
								START_PERCENTAGE_ATTR)) {
							chapterData
							.setStartPercentage(Double
									.parseDouble(attributes
											.getValue(i)));
						}
						if (chapterData.getHavePage() != -1
								&& chapterData.getStartPercentage() != -1) {
							CurrentBookData.getInstance().getChapterDataList()
							.get(index)
							.setHavePage(chapterData.getHavePage());
							CurrentBookData.getInstance().getChapterDataList()
							.get(index)
							.setStartPercentage(chapterData.getStartPercentage());
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}

	// Escapes characters that would break a double-quoted XML attribute value
	private static String escapeXml(String value) {
		// A null value comes back unchanged, and StringBuilder.append then writes the text null
		// into the attribute.
		if (value == null)
			return null;
		// "&" is replaced first so the entities added afterwards are not escaped again. For
		// example, a&"b becomes a&amp;&quot;b.
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Returns every remaining byte of the stream and leaves it open, so callers close it
	 * afterwards.
	 */
	private static byte[] readFully(InputStream istream) throws Exception {
		try {
			// call read(byte[] data) until it returns -1, collecting the bytes in a
			// ByteArrayOutputStream
			ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
			byte[] buf = new byte[1024];
			while (true) {
				int num = istream.read(buf);
				if (num == -1)
					break;
				bout.write(buf, 0, num);
			}

			byte[] ret = bout.toByteArray();
			bout.close();
			return ret;
		} catch (Exception e) {
			throw e;
		}
	}
}
