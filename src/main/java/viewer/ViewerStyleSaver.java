/*
 * Saves, copies and deletes viewer style files through static paths that ensureStyleDirectory
 * recomputes at the start of each public method. stylePath lies under the application's files
 * directory, and globalStylePath lies under the current book id. saveStyle hands the values to the
 * open viewer container, restoreGlobalStyle copies the stylePath file to globalStylePath, and
 * deleteGlobalStyle removes the stylePath file.
 */
package viewer;

import com.norronex.epub.viewer.BookHelper;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.util.TouchPoint;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ReaderState;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;

import java.io.File;

import logging.AppLog;

public class ViewerStyleSaver
{
	private static String stylePath;
	/**
	 * Keeps its previous value, or null, when ensureStyleDirectory sees no book id.
	 */
	private static String globalStylePath;
	
	public ViewerStyleSaver()
	{
	}
	
	public static void saveStyle(Integer fontSize, String fontName, String faceName, String fontPath, Integer lineSpace, Integer paraSpace, Integer indent, Integer marginLeft, Integer marginTop, Integer marginRight, Integer marginBottom)
	{
		AppLog.infoTagged(tag, "ViewerStyleSaver.copyEachstyleToGlobal()");
		
		try {
			
			boolean isNullTest = ViewerEpubMainActivity.viewerContainer == null ? true : false;
			
			// Without an open viewer container, nothing is saved and nothing is logged as an
			// error.
			if(isNullTest)
				return;
			
			ensureStyleDirectory();
			
			AppLog.logDebug(tag, "*---------------------------------------------------------");
			AppLog.logDebug(tag, "* Viewer Style SaveData [stylePath : " + stylePath + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [fontSize : " + fontSize + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [fontName : " + fontName + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [faceName : " + faceName + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [fontPath : " + fontPath + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [lineSpace : " + lineSpace + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [paraSpace : " + paraSpace + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [indent : " + indent + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [marginLeft : " + marginLeft + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [marginTop : " + marginTop + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [marginRight : " + marginRight + "]");
			AppLog.logDebug(tag, "* Viewer Style SaveData [marginBottom : " + marginBottom + "]");
			AppLog.logDebug(tag, "*---------------------------------------------------------");

			ViewerEpubMainActivity.viewerContainer.saveStyle(stylePath, fontSize, fontName, faceName, fontPath, lineSpace, paraSpace, indent, marginLeft, marginTop, marginRight, marginBottom);

		} catch (Exception e) {
			// Any failure, including one from the container's save, is logged here and not passed
			// to the caller.
			AppLog.errorWithTrace(tag, e);
		}
	}
	
	public static boolean restoreGlobalStyle()
	{
		AppLog.infoTagged(tag, "ViewerStyleSaver.copyGlobalstyleToEach()");
		
		boolean isNullTest = false;
		
		isNullTest = ReaderState.getBookId() == null ? true : false;
		// The || short-circuits before length() when the id is null; by precedence, the whole ||
		// is the ternary's condition.
		isNullTest = isNullTest || ReaderState.getBookId().length() == 0 ? true : false;
		isNullTest = !ReaderState.isLoaded() || isNullTest ? true : false;
		
		// Returning here before ensureStyleDirectory means globalStylePath is rebuilt from a
		// non-empty book id on the copy path.
		if(isNullTest)
			return false;
		
		ensureStyleDirectory();
		
		File viewerSrcStyleFile = new File(stylePath);
		File viewerTargetStyleFile = new File(globalStylePath);
		
		if (viewerSrcStyleFile.exists()) {
			BookHelper.prepareStyleCopy(100);
			TouchPoint.copyFileChannel(viewerSrcStyleFile, viewerTargetStyleFile);
			
			AppLog.infoTagged(tag, "ViewerGlobalStyle Copy Ok!.");
		} else {
			// A missing source gives false and leaves the target untouched.
			return false;
		}
		
		return true;
		
	}
	
	public static void deleteGlobalStyle()
	{
		ensureStyleDirectory();
		File viewerSrcStyleFile = new File(stylePath);
		
		if (viewerSrcStyleFile.exists()) {
			viewerSrcStyleFile.delete();
			AppLog.infoTagged(tag, "ViewerGlobalStyle Delete Ok!.");
		}
		
	}
	
	// Resolves the global and per-book style paths and creates the global style directory.
	private static void ensureStyleDirectory()
	{
		String filesPath = EBookCaseApplication.getInstance().getFilesDir() + File.separator;
		stylePath = filesPath + BookHelper.styleFilePath;
		
		if (ReaderState.getBookId() != null && ReaderState.getBookId().length() > 0) {
			// The book id itself forms the leading path part, joined with the same relative style
			// file path used for stylePath.
			globalStylePath = ReaderState.getBookId() + File.separator + BookHelper.styleFilePath;
		}
		
		// Cuts stylePath at its last '/'; for example, a files directory /f and a style path
		// a/b.css give /f/a/b.css and create /f/a, with mkdirs also building missing parents.
		File styleDir = new File(stylePath.substring(0, stylePath.lastIndexOf("/")));
		
		if (!styleDir.exists()) {
			styleDir.mkdirs();
		}
		
	}
	
	private static final String tag = "t";

}
