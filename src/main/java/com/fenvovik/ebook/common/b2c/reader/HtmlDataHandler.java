/*
 * Builds the reader's page HTML for one chapter by merging a decrypted chapter file into an HTML
 * template stored in the app's assets. loadHtmlContent drives the flow. It loads and caches the
 * template's head and body blocks once, decrypts the chapter and cuts out its inner head and body,
 * then puts these in place of the template placeholders along with font size and margin. All of
 * this state lives in one shared object reached through getInstance. Callers read the result with
 * getHtmlContent and reset it with clearHtmlContent.
 */
package com.fenvovik.ebook.common.b2c.reader;

import android.content.res.AssetManager;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.InstallException;
import com.fenvovik.ebook.common.b2c.drm.DRMCommon;
import com.fenvovik.ebook.common.b2c.drm.DkyoboEpubCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;

public class HtmlDataHandler {
	private AssetManager asset;
	private int assetType;
	private InputStream inputStream;

	/**
	 * replaceAll treats these placeholders as regex patterns, but '%' and '_' have no special
	 * meaning there, so they match literally.
	 */
	private final String replaceValueHead = "%feelingk_head_value%";
	private final String replaceValueBody = "%feelingk_body_value%";
	private String htmlPath;

	private String templateBodyContent;
	private String templateHeadContent;

	private int templateBodyLength;
	private int templateHeadLength;

	private String mergeHeadContent;
	private int mergeHeadLength;

	private String mergeBodyContent;
	private int mergeBodyLength;

	private String htmlContent;
	private String bodyContent;
	private String headContent;

	private int bodyLength;
	private int headLength;

	private int webViewWidth;
	private int webViewHeight;
	
	private float webViewScale;
	
	/**
	 * Fixed at 19.2 because there is no setter; it is written as "19.2" into both the head's
	 * margin placeholder and the margin-top of the book table div.
	 */
	private double webViewMargin;

	private static HtmlDataHandler instance = null;

	public HtmlDataHandler() {
		htmlPath = "";
		templateBodyContent = "";
		templateHeadContent = "";

		templateBodyLength = 0;
		templateHeadLength = 0;

		mergeHeadContent = "";
		mergeHeadLength = 0;

		mergeBodyContent = "";
		mergeBodyLength = 0;

		htmlContent = "";
		bodyContent = "";
		headContent = "";

		bodyLength = 0;
		headLength = 0;

		webViewWidth = 0;
		webViewHeight = 0;
		
		webViewScale = 0.0f;
		
		webViewMargin = 19.2;
	}

	/**
	 * Creates the shared object on the first call and returns the same one afterwards, so the
	 * cached template lasts from chapter to chapter.
	 */
	public static synchronized HtmlDataHandler getInstance() {
		if (instance == null) {
			synchronized (HtmlDataHandler.class) {
				instance = new HtmlDataHandler();
			}
		}
		return instance;
	}

	/**
	 * Replaces the shared object with a fresh one, which drops the cached template, so the next
	 * loadHtmlContent reads the template from assets again.
	 */
	public static synchronized HtmlDataHandler newInstance() {
		synchronized (HtmlDataHandler.class) {
			instance = new HtmlDataHandler();
		}
		return instance;
	}

	public void setAsset(AssetManager assetMag, int _assetType) {
		asset = assetMag;
		assetType = _assetType;
	}

	public void setHtmlPath(String _path) {
		htmlPath = _path;
	}

	// / set width value of webview using bodybox
	public void setHtmlWidth(int _width) {
		webViewWidth = _width;
	}

	public int getHtmlWidth() {
		return webViewWidth;
	}

	// / set height value of webview using bodybox
	public void setHtmlHeight(int _height) {
		webViewHeight = _height;
	}

	public int getHtmlHeight() {
		return webViewHeight;
	}
	
	public void setHtmlScale(float _scale){
		webViewScale = _scale;
	}
	
	public float getHtmlScale(){
		return webViewScale;
	}
	
	public double getHtmlMargin(){
		return webViewMargin;
	}

	/**
	 * Reads the whole asset at htmlPath into htmlContent in 8192-byte chunks, then cuts out the
	 * template head and body. Both setters read the htmlContent field rather than their argument,
	 * so the field is cleared only after they run. Errors are only logged; if the template lengths
	 * are still 0, the next loadHtmlContent call tries again.
	 */
	public synchronized void loadTemplateHtml() {
		ReaderCommon.debug("HtmlData.loadTemplateHtml()");
		try {
			inputStream = asset.open(htmlPath, assetType);
			StringBuffer out = new StringBuffer();
			byte[] b = new byte[8192];
			for (int n; (n = inputStream.read(b)) != -1;) {
				out.append(new String(b, 0, n));
			}
			htmlContent = out.toString();
			b = null;
			inputStream.close();

			setTemplateHtmlHeadContent(htmlContent);
			setTemplateHtmlBodyContent(htmlContent);
			
			htmlContent = null;
		} catch (Exception e) {
			ReaderCommon.error("error : " + e.toString());
		}
	}

	/**
	 * Keeps the body with its tags, where 7 is the length of "</body>": for
	 * "<head></head><body>x</body>" the start is 13 and the end is 20 + 7 = 27, giving
	 * "<body>x</body>".
	 */
	private void setTemplateHtmlBodyContent(String _html) {
		if (_html != null && _html.length() > 0) {
			int startPosition = _html.indexOf("<body>");
			int endPosition = _html.indexOf("</body>") + 7;
			templateBodyContent = new String(htmlContent.getBytes(),
					startPosition, (endPosition - startPosition));
			templateBodyLength = templateBodyContent.length();
		} else {
			templateBodyContent = "";
			templateBodyLength = 0;
		}
	}

	/**
	 * Returns null rather than an empty string when no template is loaded, so the merge methods
	 * must run only after the lengths are checked, as loadHtmlContent does.
	 */
	private String getTemplateHtmlBodyContent() {
		if (templateBodyContent != null && templateBodyContent.length() > 0) {
			return templateBodyContent;
		} else {
			return null;
		}
	}

	public int getTemplateHtmlBodyLength() {
		return templateBodyLength;
	}

	/**
	 * Puts the chapter's inner body in place of the body placeholder, then swaps the plain
	 * feelingk_booktable div for one that carries the webViewMargin margin-top. quoteReplacement
	 * stops any '$' or '\' in the chapter text from being read as a group reference. If the
	 * placeholder is not found, the merged body keeps its previous value.
	 */
	public void mergeHtmlBodyData() {
		ReaderCommon.debug("mergeHtmlBodyData");
		String divValue;
    	if (getTemplateHtmlBodyContent().indexOf(replaceValueBody) > 0) {
    		// replace %feelingk_body_value% with Html body values
			mergeBodyContent = getTemplateHtmlBodyContent().replaceAll(
					replaceValueBody, Matcher.quoteReplacement(getHtmlBodyContent()));
			mergeBodyLength = mergeBodyContent.length();
			
			// body id="feelingk_booktable" div tag changed
			divValue = "<div id=\"feelingk_booktable\" style=\"width: px !important;height: px !important;margin-top:" + webViewMargin + "px !important; -webkit-column-width: px !important;-webkit-column-gap:0px !important;\">";
			mergeBodyContent = mergeBodyContent.replaceAll("<div id=\"feelingk_booktable\">", divValue);
			mergeBodyLength = mergeBodyContent.length();
    	}
	}

	public String getMergeBodyContent() {
		return mergeBodyContent;
	}

	public void setMergeBodyContent(String data) {

		mergeBodyContent = data;
		if (data != null) {
			mergeBodyLength = data.length();
		}
	}

	/**
	 * A length of zero or less also empties the merged body; clearHtmlContent relies on this.
	 */
	public void setMergeBodyLength(int _length) {
		if (_length <= 0) {
			mergeBodyContent = "";
		}
		mergeBodyLength = _length;
	}

	public int getMergeBodyLength() {
		return mergeBodyLength;
	}

	/**
	 * Same cut as for the body, so "<head>" and "</head>" stay around the template head and the
	 * merged page puts head and body directly inside "<html>".
	 */
	private void setTemplateHtmlHeadContent(String _html) {
		if (_html != null && _html.length() > 0) {
			int startPosition = _html.indexOf("<head>");
			int endPosition = _html.indexOf("</head>") + 7;
			templateHeadContent = new String(htmlContent.getBytes(),
					startPosition, (endPosition - startPosition));
			templateHeadLength = templateHeadContent.length();
		} else {
			templateHeadContent = "";
			templateHeadLength = 0;
		}
	}

	private String getTemplateHtmlHeadContent() {
		if (templateHeadContent != null && templateHeadContent.length() > 0) {
			return templateHeadContent;
		} else {
			return null;
		}
	}

	public int getTemplateHtmlHeadLength() {
		return templateHeadLength;
	}

	/**
	 * Fills the head placeholder with the chapter's inner head, then fills the font placeholder
	 * with the reader font size from preferences and the margin placeholder with webViewMargin. It
	 * does nothing when the placeholder is not found past position 0.
	 */
	public void mergeHtmlHeadData() {
    	if (getTemplateHtmlHeadContent().indexOf(replaceValueHead) > 0) {
    		mergeHeadContent = getTemplateHtmlHeadContent().replaceAll(
					replaceValueHead, Matcher.quoteReplacement(getHtmlHeadContent()));
			mergeHeadLength = mergeHeadContent.length();
			
			// WebView 글씨 크기 변경
			String fontValue = ReaderCommon.getReaderFontSize(HandlePreference.getReaderFontSize());
			mergeHeadContent = mergeHeadContent.replaceAll("%feelingk_font_value%", fontValue);
			mergeHeadLength = mergeHeadContent.length();
			mergeHeadContent = mergeHeadContent.replaceAll("%feelingk_margin_value%", webViewMargin + "");
			mergeHeadLength = mergeHeadContent.length();
			
    	}
	}

	public String getMergeHeadConetent() {
		return mergeHeadContent;
	}

	public void setMergeHeadContent(String data) {
		mergeHeadContent = data;
		if (data != null) {
			mergeHeadLength = data.length();
		}
	}

	public void setMergeHeadLength(int _length) {
		if (_length <= 0) {
			mergeHeadContent = "";
		}
		mergeHeadLength = _length;
	}

	public int getMergeHeadLength() {
		return mergeHeadLength;
	}

	/**
	 * 디바이스 ID와 임시 DRM Key로 암호화된 Html 데이터를 복호화한다
	 * 
	 * @return 성공 또는 복호화 오류(0), 파일 없음(-1)
	 */
	public synchronized int loadHtmlContent4Data(String _rootPath, String _htmlName, long bookId) {

		ReaderCommon.debug("HtmlDataHandler.loadHtmlContent4Data()");
		// Becomes -1 only when the file is missing or empty; a failed read or decryption is logged
		// and still returns 0.
		int result = 0;

		try {
			File tempFile = new File(_rootPath, _htmlName);
			// Head and body are cleared first, so a chapter that fails to decrypt leaves empty
			// content rather than the previous chapter's. The file is then read whole and
			// decrypted with the device ID and the temporary DRM key.
			if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
				setHtmlHeadContent("", "");
				setHtmlBodyContent("", "");

				// The stream is closed once it has been read.
				FileInputStream fi = new FileInputStream(tempFile);

				byte[] byteSrc;
				try {
					byteSrc = readFully(fi);
				} finally {
					fi.close();
				}

				ReaderCommon.debug("DRMCommon.getDeviceID() : "	+ DRMCommon.getDeviceID());
				ReaderCommon.debug("DRMCommon.getTempDrmkey() : " + DRMCommon.getTempDrmkey());

				byte[] decBytes = DkyoboEpubCipher.decryptEpub(
						DRMCommon.getDeviceID(), DRMCommon.getTempDrmkey(), byteSrc);

				// 태그 위치를 바이트 단위로 찾기 위해 8859_1 형식으로도 변환한다
				String utf8Html = new String(decBytes, 0, decBytes.length, "utf-8");
				String latin1Html = new String(decBytes, 0, decBytes.length, "8859_1");
				
				setHtmlBodyContent(utf8Html, latin1Html);
				setHtmlHeadContent(utf8Html, latin1Html);
				
				htmlContent = null;

			} else {
				htmlContent = null;
				result = -1;
			}
		} catch (Exception ex) {
			ReaderCommon.debug(ex.toString());
		} finally {
			try {
				htmlContent = null;
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Collects the stream in 1024-byte reads until read returns -1, leaving the stream for the
	 * caller to close. Any failure, a null stream included, is rethrown as an InstallException
	 * that keeps the cause.
	 */
	public static synchronized byte[] readFully(InputStream istream)
			throws InstallException {
		try {
			ByteArrayOutputStream bout = null;
			bout = new ByteArrayOutputStream(1024);
			byte[] buf = new byte[1024];
			for (;;) {
				int num = istream.read(buf);
				if (num == -1) {
					break;
				}

				bout.write(buf, 0, num);
			}
			byte[] ret = bout.toByteArray();
			bout.close();
			ReaderCommon.debug("readFully() " + ret.length);

			return ret;
		} catch (Exception e) {
			throw new InstallException(
					"Install readFully Exception " + e.getMessage(), e, 1);
		}
	}

	/**
	 * Keeps only the inner body, without the tags; it starts after the '>' that ends the opening
	 * body tag, which may carry attributes. The closing tag
	 * is taken as the last one in the file. The offsets are byte offsets from the Latin-1 copy,
	 * applied to the UTF-8 bytes of the first string. For example, "<body>가</body>" gives start 6
	 * and end 9, which cuts the 3 bytes of "가".
	 */
	public void setHtmlBodyContent(String _html, String _html2) {
		if (_html2 != null && _html2.length() > 0) {
			int startPosition = _html2.indexOf('>', _html2.indexOf("<body")) + 1;
			int endPosition = _html2.lastIndexOf("</body>");
			bodyContent = new String(_html.getBytes(),
					startPosition, (endPosition - startPosition));
			bodyLength = bodyContent.length();
		} else {
			bodyContent = "";
			bodyLength = 0;
		}
	}
	
	/**
	 * Keeps the inner head: adding 6 skips "<head>", so unlike the body the opening tag must carry
	 * no attributes. The offsets come from the Latin-1 copy. The empty check is on the first
	 * string, so callers clear the head with two empty strings.
	 */
	public void setHtmlHeadContent(String _html, String _html2) {
		if (_html != null && _html.length() > 0) {
			int startPosition = _html2.indexOf("<head>") + 6;
			int endPosition = _html2.indexOf("</head>");
			headContent = new String(_html.getBytes(),
					startPosition, (endPosition - startPosition));
			headLength = headContent.length();
		} else {
			headContent = "";
			headLength = 0;
		}
	}
	
	public void setHtmlBodyLength(int _length) {
		if (_length <= 0) {
			bodyContent = "";
		}
		bodyLength = _length;
	}

	public int getHtmlBodyLength() {
		return bodyLength;
	}

	public void setHtmlHeadLength(int _length) {
		if (_length <= 0) {
			headContent = "";
		}
		headLength = _length;
	}

	public int getHtmlHeadLength() {
		return headLength;
	}

	public String getHtmlBodyContent() {
		if (bodyContent != null) {
			return bodyContent;
		} else {
			return null;
		}
	}

	public String getHtmlHeadContent() {
		if (headContent != null) {
			return headContent;
		} else {
			return null;
		}
	}

	/**
	 * The chapter html of the HTML reader: the template (assets/temp) is loaded once, the chapter is
	 * decrypted and merged into it (head and body); getHtmlContent gives the whole page, clearHtmlContent drops it.
	 */
	public synchronized void loadHtmlContent(String _rootPath, String _htmlName, long bookId) {
		// The template is read only while its head or body length is still 0, so each shared
		// object normally reads it once.
		if (getTemplateHtmlBodyLength() <= 0 || getTemplateHtmlHeadLength() <= 0) {
			setAsset(EBookCaseApplication.Instance().getAssets(), AssetManager.ACCESS_BUFFER);
			setHtmlPath("temp/feelingk_template.html");
			loadTemplateHtml();
		}
		// A missing or empty chapter file clears the chapter and merged content, so getHtmlContent
		// then returns just "<html></html>".
		if (loadHtmlContent4Data(_rootPath, _htmlName, bookId) == -1) {
			clearHtmlContent();
			return;
		}
		if (getTemplateHtmlHeadLength() > 0 && getTemplateHtmlBodyLength() > 0) {
			mergeHtmlHeadData();
			mergeHtmlBodyData();
		}
	}

	/**
	 * With the template cut as above, the result has the form
	 * "<html><head>…</head><body>…</body></html>".
	 */
	public String getHtmlContent() {
		return "<html>" + getMergeHeadConetent() + getMergeBodyContent() + "</html>";
	}

	public void clearHtmlContent() {
		setHtmlHeadContent("", "");
		setHtmlBodyContent("", "");
		setMergeHeadLength(0);
		setMergeBodyLength(0);
	}
}
