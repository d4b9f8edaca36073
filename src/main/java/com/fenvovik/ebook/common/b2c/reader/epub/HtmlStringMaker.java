/*
 * Builds the HTML strings a WebView reader shows from an EPUB's chapter files. The constructor
 * loads an asset template and splits it into a head part and a body part, kept in static fields
 * shared by every instance. The make methods then read each chapter file, decrypting it first for
 * DRM books, cut out its head and body text, and splice these into the template markers.
 * makeTotalHtmlContent joins all chapters into one document and also stores a page on each
 * ChapterData, while makeChapterHtmlContent builds one chapter page. Results go to static fields
 * read through the getters; the margin methods size the view from orientation and the device type
 * held in StateManager.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;

import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class HtmlStringMaker {

	/**
	 * Markers in the template head and template body where a chapter's head text and body text are
	 * inserted.
	 */
	private final String replaceValueHead = "%feelingk_head_value%";
	private final String replaceValueBody = "%feelingk_body_value%";

	private final int webViewHeightMargin = 50;
	private final int webViewWidthMargin = 20;

	/**
	 * Static, so a result built by one instance is seen through every instance; these start empty,
	 * but clearHtmlContent and failed builds set them to null.
	 */
	public static String totalHtmlContent = "";
	public static String chapterHtmlContent = "";

	/**
	 * Set on each constructor call from the asset template; the make methods call indexOf on them,
	 * so while they are null every build fails into its catch.
	 */
	private static String templateHeadContent;
	private static String templateBodyContent;

	public final String js_feelingk	                       = "feelingk.js";
	public final String js_total_search                    = "total_search.js";
	public final String js_chapter_search                  = "chapter_search.js";

	private Context context = null;

	/**
	 * Only decryptFile is used here, for DRM chapters.
	 */
	private IViewHelper helper = new EpubViewHelper();

	public double getHtmlHeightMargin() {

		// Starting from the base of 50 means any device state other than tablet or phone keeps 50;
		// a tablet gets 100 in portrait and 50 × 1.8 = 90.0 in landscape, and a phone gets 50
		// either way.
		double margin = webViewHeightMargin;

		if (context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT)
		{
			if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE)
			{
				margin = webViewHeightMargin * 2 ;
			}
			else if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE)
			{
				margin = webViewHeightMargin;
			}
		}
		else
		{
			if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE)
			{
				margin = webViewHeightMargin * 1.8;
			}
			else if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE)
			{
				margin = webViewHeightMargin;
			}
		}

		return margin;
	}

	public double getHtmlWidthMargin() {

		// Same scheme with base 20: a tablet gets 80 in portrait and 60 in landscape, and a phone
		// or any other device state gets 20.
		double margin = webViewWidthMargin;

		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		int displayHeight = context.getResources().getDisplayMetrics().heightPixels;

		if (context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT)
		{
			if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE)
			{
				margin = webViewWidthMargin * 4 ;
			}
			else if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE)
			{
				margin = webViewWidthMargin;
			}
		}	
		else
		{

			if (StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE)
			{
				margin = webViewWidthMargin * 3;
			}
			else if (StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE)
			{
				margin = webViewWidthMargin;
			}			
		}

		return margin;
	}

	public HtmlStringMaker(Context _context) {

		context = _context;

		// Reloads the shared template on every construction, so the script pair follows the search
		// state at the time the newest instance was made.
		setTemplateContent();
	}

	/**
	 * Instance initializers run before the constructor body, so these are set when
	 * setTemplateContent reads them, even though they are declared after the constructor.
	 */
	public final String template_script_total_search     = "\n<script language=\"javascript\" src=\"file:///android_asset/template/" + js_total_search   + "\"></script>"
			+ "\n<script language=\"javascript\" src=\"file:///android_asset/template/" + js_feelingk       + "\"></script>";

	public final String template_script_chapter_search   = "\n<script language=\"javascript\" src=\"file:///android_asset/template/" + js_chapter_search   + "\"></script>"
			+ "\n<script language=\"javascript\" src=\"file:///android_asset/template/" + js_feelingk     + "\"></script>";

	public String getTemplateHeadContent() {

		return templateHeadContent;
	}

	public String getTemplateBodyContent() {

		return templateBodyContent;
	}

	private void setTemplateContent() {

		try {

			InputStream is = context.getAssets().open("template/feelingk_template.html", AssetManager.ACCESS_STREAMING);
			byte[] content = readFully( is );
			String str = new String(content);
			content = null;

			if (str != null && str.length() > 0) {

				// The head slice runs from the start of <head> through the end of </head>, tags
				// included; the body slice below likewise keeps <body> and </body>.
				int start = str.indexOf("<head>");
				int end = str.indexOf("</head>") + "</head>".length();

				templateHeadContent =
						new String( str.getBytes(), start, (end - start));

				// The marker is replaced only when found past position 0.
				if (templateHeadContent.indexOf("%feelingk_script%") > 0) {
					if(StateManager.mCurrentSearchState == StateManager.SearchState.TOTAL_SEARCH) {
						templateHeadContent = templateHeadContent.replaceAll("%feelingk_script%", template_script_total_search);
					} else {
						templateHeadContent = templateHeadContent.replaceAll("%feelingk_script%", template_script_chapter_search);
					}
				}

				start = str.indexOf("<body>");
				end = str.indexOf("</body>") + "</body>".length();

				templateBodyContent = new String(str.getBytes(), start, (end - start));
			}
		}
		catch (Exception e) {
			// A failure leaves the earlier static template values in place, which are null if no
			// load has succeeded yet.
			ReaderDebug.Error("EBookCaseApplication", "setTemplateContent Exception" + e.getMessage());
		}
	}

	public String getTotalHtmlContent() {

		return totalHtmlContent;
	}

	public String getChapterHtmlContent() {

		return chapterHtmlContent;
	}

	public void clearHtmlContent() {

		// Null rather than empty, so the getters return null after this.
		totalHtmlContent = null;
		chapterHtmlContent = null;
	}

	/**
	 * Reads until end of stream and then closes the stream, also when reading fails.
	 */
	private static byte[] readFully(InputStream istream)
			throws Exception {

		try (istream) {

			ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);

			byte[] buf = new byte[1024];

			while (true) {

				// read returns -1 only at end of stream; each chunk of up to 1024 bytes is copied
				// as it arrives.
				int num = istream.read(buf);

				if (num == -1) {
					break;
				}

				bout.write(buf, 0, num);
			}

			byte[] ret = bout.toByteArray();
			bout.close();

			return ret;

		} catch (Exception e) {

			// Rethrows unchanged, so callers see the original exception.
			throw e;
		}
	}
	
	/**
	 * Synchronized on this instance only, while the fields it writes are static and shared.
	 */
	public synchronized void makeTotalHtmlContent(CurrentBookData bookData, boolean isDrm)
	{
		try
		{
			String htmlHeadContent = "";
			StringBuilder htmlContentsBuilder = new StringBuilder();

			String workPath = bookData.getWorkPath();
			// The first chapter supplies the starting head; an empty chapter list throws here and
			// the catch sets the result to null.
			String fileName = bookData.getChapterDataList().get(0).getFileName();
			File srcFile = new File(workPath, fileName);

			byte[] src = readFully(new FileInputStream(srcFile));
			String utf8 = null;
			String arsc6 = null;

			if(isDrm)
			{
				byte[] decrypt = helper.decryptFile(srcFile.getAbsolutePath(), bookData.getDrmKey(), bookData.getBookBarCode());

				utf8 = new String(decrypt, 0, decrypt.length, "utf-8");
				// ISO-8859-1 maps each byte to one char, so indexes found in arsc6 are byte
				// offsets into the file, while utf8 holds the readable text.
				arsc6 = new String(decrypt, 0, decrypt.length, "8859_1");
			}
			else
			{
				utf8 = new String(src, 0, src.length, "utf-8");
				arsc6 = new String(src, 0, src.length, "8859_1");
			}

			if (utf8 != null && utf8.length() > 0) {
				
				int index = 0;
				if (arsc6.indexOf("<head") >= 0)
				{
					String temp = arsc6.substring(arsc6.indexOf("<head"), arsc6.length());
					// For <head lang="en"> found at 40, temp starts at that tag, its first > is at
					// 15, so index is 16 and start becomes 56, the first byte after the tag; with
					// no <head at all, start is -1 and the slice throws.
					index = temp.indexOf(">") + 1;
				}
				
				int start = arsc6.indexOf("<head") + index;
				int end = arsc6.indexOf("</head>");

				// utf8.getBytes() encodes with the platform default charset, UTF-8 on Android, so
				// for valid UTF-8 input these bytes line up with the byte offsets taken from
				// arsc6.
				String tempHeadContent = new String(utf8.getBytes(), start, (end - start));
				htmlHeadContent = tempHeadContent;

				// The chapter head is wrapped in the template head only when the marker sits past
				// position 0; otherwise the bare chapter head is used.
				if (templateHeadContent.indexOf(replaceValueHead) > 0)
				{
					htmlHeadContent = templateHeadContent.replace(replaceValueHead, tempHeadContent);
				}
			}

			htmlContentsBuilder.append(htmlHeadContent);

			// Stands in for the plain booktable div of the body template's opening part, adding
			// column-layout styles; the separator is a zero-size span put before every chapter but
			// the first.
			String replaceDIVValue = "<div id=\"feelingk_booktable\" style=\"width: px !important;height: px !important;-webkit-column-width: px !important;-webkit-column-gap:0px !important;\">";
			String replaceSeparator = "<span class=\"hdj_separator_for_search\" style=\"font-size:0px\"; \"color:#00000000\"; \"margin: 0 !important;\" \"padding: 0 !important;\">_HDJ_SEPARATOR_FOR_SEARCH_</span>";

			String head = "";
			String tail = "";

			// Without the body marker, head and tail stay empty and the chapters get no template
			// body around them.
			if (templateBodyContent.indexOf(replaceValueBody) > 0)
			{

				int position = templateBodyContent.indexOf(replaceValueBody);
				int total = templateBodyContent.length();

				head = templateBodyContent.substring(0, position);
				// Keeps the whole tail of the template body, as the chapter builder does.
				tail = templateBodyContent.substring(position + replaceValueBody.length(), total);

				head = head.replaceAll("<div id=\"feelingk_booktable\">", replaceDIVValue);

				htmlContentsBuilder.append(head);
			}

			// Every chapter, the first included, is read and decoded again here, and
			// htmlHeadContent is rebuilt so each stored page carries that chapter's own head.
			for (int i=0; i<bookData.getChapterDataList().size(); i++)
			{
				fileName = bookData.getChapterDataList().get(i).getFileName();

				srcFile = new File(workPath, fileName);
				src = readFully(new FileInputStream(srcFile));
				utf8 	= null;
				arsc6 	= null;
				if(isDrm)
				{
					byte[] decrypt = helper.decryptFile(srcFile.getAbsolutePath(), bookData.getDrmKey(), bookData.getBookBarCode());
					
					utf8 = new String(decrypt, 0, decrypt.length, "utf-8");
					arsc6 = new String(decrypt, 0, decrypt.length, "8859_1");
				}
				else {
					utf8 = new String(src, 0, src.length, "utf-8");
					arsc6 = new String(src, 0, src.length, "8859_1");
				}
				
				if (utf8 != null && utf8.length() > 0) {
					
					int index = 0;
					if (arsc6.indexOf("<head") >= 0)
					{
						String temp = arsc6.substring(arsc6.indexOf("<head"), arsc6.length());
						index = temp.indexOf(">") + 1;
					}
					
					int start = arsc6.indexOf("<head") + index;
					int end = arsc6.indexOf("</head>");

					String tempHeadContent = new String(utf8.getBytes(), start, (end - start));
					htmlHeadContent = tempHeadContent;

					if (templateHeadContent.indexOf(replaceValueHead) > 0)
					{
						htmlHeadContent = templateHeadContent.replace(replaceValueHead, tempHeadContent);
					}
				}

				int index = 0;
				if (arsc6.indexOf("<body") >= 0)
				{
					String temp = arsc6.substring(arsc6.indexOf("<body"), arsc6.length());
					index = temp.indexOf(">") + 1;
				}

				int start = arsc6.indexOf("<body") + index;
				// The body ends at the last </body>, while it starts right after the first <body
				// tag.
				int end = arsc6.lastIndexOf("</body>");

				String tempContent = new String(utf8.getBytes(), start, (end - start));

				if (i == 0)
				{
					// The div id is the chapter file name, giving each chapter an anchor in the
					// combined document, and the column break starts each chapter in a new column.
					tempContent = "<div id=\"" + bookData.getChapterDataList().get(i).getFileName() + "\" style=\"-webkit-column-break-before: always;\">" + tempContent + "</div>\n";
				}
				else
				{
					tempContent = "<div id=\"" + bookData.getChapterDataList().get(i).getFileName() + "\" style=\"-webkit-column-break-before: always;\">" + replaceSeparator + tempContent + "</div>\n";
				}

				htmlContentsBuilder.append(tempContent);

				// The page stored per chapter wraps the same div in the template's styled opening
				// part and its tail.
				if (templateBodyContent.indexOf(replaceValueBody) > 0)
				{
					tempContent = head + tempContent + tail;
				}

				// The separator belongs only in the combined document, so it is removed from the
				// page stored on the chapter.
				tempContent = tempContent.replaceAll(replaceSeparator, "");

				bookData.getChapterDataList().get(i).setHtmlContents(htmlHeadContent + tempContent);
			}

			// tail closes the template body once, after all chapters.
			htmlContentsBuilder.append(tail);
			totalHtmlContent = htmlContentsBuilder.toString();
		}
		catch(Exception e)
		{
			ReaderDebug.Error("READER_ERROR", "loadTotalHtmlContent Exception" + e.getMessage());

			// Chapters handled before the failure keep the pages already set on them.
			totalHtmlContent = null;

			e.printStackTrace();
		}
	}

	/**
	 * Stores one chapter page in chapterHtmlContent and returns true only when a non-empty file
	 * decodes to non-empty text and every slice succeeds.
	 */
	public synchronized boolean makeChapterHtmlContent(CurrentBookData bookData, boolean isDrm, int chapterIndex)
	{
		boolean isSuccess = false;

		try
		{
			String workPath = bookData.getWorkPath();
			String fileName = bookData.getChapterDataList().get(chapterIndex).getFileName();
			File fileExist = new File(workPath, fileName);
			// A missing or zero-length file returns false and leaves chapterHtmlContent as it was,
			// while an exception sets it to null.
			if (fileExist.exists() && fileExist.length() > 0 ) {
				byte[] src = readFully(new FileInputStream(fileExist));
				String utf8 = null;
				String arsc6 = null;

				// DRM content is decrypted before parsing
				if(isDrm)
				{
					byte[] decrypt = helper.decryptFile(fileExist.getAbsolutePath(), bookData.getDrmKey(), bookData.getBookBarCode());

					utf8 = new String(decrypt, 0, decrypt.length, "utf-8");
				    arsc6 = new String(decrypt, 0, decrypt.length, "8859_1");
				}
				else
				{
					utf8 = new String(src, 0, src.length, "utf-8");
					arsc6 = new String(src, 0, src.length, "8859_1");
				}
				if (utf8 != null && utf8.length() > 0) {
					
					int index = 0;
					if (arsc6.indexOf("<body") >= 0)
					{
						String temp = arsc6.substring(arsc6.indexOf("<body"), arsc6.length());
						index = temp.indexOf(">") + 1;
					}

					int start = arsc6.indexOf("<body") + index;
					int end = arsc6.lastIndexOf("</body>");

					String tempBodyContent = new String(utf8.getBytes(), start, (end - start));

					index = 0;
					if (arsc6.indexOf("<head") >= 0)
					{
						String temp = arsc6.substring(arsc6.indexOf("<head"), arsc6.length());
						index = temp.indexOf(">") + 1;
					}
					start = arsc6.indexOf("<head") + index;

					end = arsc6.indexOf("</head>");

					String tempHeadContent = new String(utf8.getBytes(), start, (end - start));
					String htmlHeadContent = tempHeadContent;

					if (templateHeadContent.indexOf(replaceValueHead) > 0) {
						htmlHeadContent = templateHeadContent.replace(replaceValueHead, tempHeadContent);
					}

					String htmlBodyContent = tempBodyContent;
					if (templateBodyContent.indexOf(replaceValueBody) > 0) {

						int position = templateBodyContent.indexOf(replaceValueBody);
						int total = templateBodyContent.length();
						String headContent = templateBodyContent.substring(0, position);
						String tail = templateBodyContent.substring(position + replaceValueBody.length(), total);
						htmlBodyContent = headContent + tempBodyContent + tail;

						String replaceDIVValue = "<div id=\"feelingk_booktable\" style=\"width: px !important;height: px !important;-webkit-column-width: px !important;-webkit-column-gap:0px !important;\">";
						// Unlike the combined build, this swap runs over the whole page, so a
						// booktable div inside the chapter text is restyled as well.
						htmlBodyContent = htmlBodyContent.replaceAll("<div id=\"feelingk_booktable\">", replaceDIVValue);
					}

					chapterHtmlContent = htmlHeadContent + htmlBodyContent;
					isSuccess = true;
				}
			}
		}
		catch(Exception e)
		{
			chapterHtmlContent = null;
			ReaderDebug.Error("READER_ERROR", "makeChapterHtmlContent Exception" + e.getMessage());

			isSuccess = false;
		}

		return isSuccess;
	}
}
