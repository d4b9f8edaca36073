/*
 * Keeps viewer style settings in a style file under the app files directory and copies that file
 * into the current book's base path. initStylePaths must run first in every method, because it
 * recomputes both static paths and creates the files-directory parent. saveStyleToGlobal hands the
 * values and the files-directory path to the viewer container, which writes them.
 * copyGlobalStyleToEach copies the files-directory file into the base-path location, and
 * deleteGlobalStyle removes the files-directory file.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.util;

import com.norronex.epub.viewer.BookHelper;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.util.FileUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;

/**
 * 电子书预览样式的保存
 */
public class ViewerStyleSaver {

	private static final String TAG = "q";

	private static String stylePath;

	private static String globalStylePath;

	/**
	 * 保存当前预览样式
	 */
	public static void saveStyleToGlobal(Integer fontSize, String fontName, String faceName, String fontPath, Integer lineSpace, Integer paraSpace,
			Integer indent, Integer marginLeft, Integer marginTop, Integer marginRight, Integer marginBottom) {
		AppLog.info2(TAG, "ViewerStyleSaver.copyEachstyleToGlobal()");
		try {
			// With no viewer container, nothing is saved and no paths are computed.
			if (ViewerEpubMainActivity.viewerContainer != null) {

				initStylePaths();

				AppLog.debugIfEnabled(TAG, "*---------------------------------------------------------");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [stylePath : " + stylePath + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [fontSize : " + fontSize + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [fontName : " + fontName + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [faceName : " + faceName + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [fontPath : " + fontPath + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [lineSpace : " + lineSpace + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [paraSpace : " + paraSpace + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [indent : " + indent + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [marginLeft : " + marginLeft + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [marginTop : " + marginTop + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [marginRight : " + marginRight + "]");
				AppLog.debugIfEnabled(TAG, "* Viewer Style SaveData [marginBottom : " + marginBottom + "]");
				AppLog.debugIfEnabled(TAG, "*---------------------------------------------------------");

				// The target is stylePath, the file under the app files directory, not
				// globalStylePath.
				ViewerEpubMainActivity.viewerContainer.saveStyle(
					stylePath,
					fontSize,
					fontName,
					faceName,
					fontPath,
					lineSpace,
					paraSpace,
					indent,
					marginLeft,
					marginTop,
					marginRight,
					marginBottom);
			}
		} catch (Exception e) {
			AppLog.error2(TAG, e);
		}
	}

	public static void copyGlobalStyleToEach() {
		AppLog.info2(TAG, "ViewerStyleSaver.copyGlobalstyleToEach()");
		
		// This guard ensures initStylePaths sets globalStylePath from the current base path before
		// the copy.
		if ( ViewerState.getBasePath() == null || ViewerState.getBasePath().length() == 0 ||  !ViewerState.isReady() )
			return;

		initStylePaths();

		File styleFile = new File(stylePath);
		File globalStyleFile = new File(globalStylePath);

		// The copy direction is from the app files directory to the book base path, and nothing
		// happens when no style has been saved yet.
		if (styleFile.exists()) {
			BookHelper.prepareStyleCopy(100);
			FileUtil.copyFileChannels(styleFile, globalStyleFile);
			AppLog.info2(TAG, "ViewerGlobalStyle Copy Ok!.");
		}
	}

	/**
	 * 앱 파일 디렉터리의 스타일 파일이 있으면 삭제한다.
	 */
	public static void deleteGlobalStyle() {
		initStylePaths();

		File styleFile = new File(stylePath);

		if (styleFile.exists()) {
			styleFile.delete();
			AppLog.info2(TAG, "ViewerGlobalStyle Delete Ok!.");
		}
	}

	private static void initStylePaths() {
		// stylePath always points into the app files directory.
		stylePath = EBookCaseApplication.getInstance().getFilesDir() + File.separator + BookHelper.styleFileName;

		// globalStylePath is only reassigned when a base path is set; otherwise it keeps its value
		// from an earlier call, or stays null.
		if (ViewerState.getBasePath() != null && ViewerState.getBasePath().length() > 0) {
			globalStylePath = ViewerState.getBasePath() + File.separator + BookHelper.styleFileName;
		}

		// The parent is cut at the last "/", so this assumes the path uses "/" separators.
		File parentDir = new File(stylePath.substring(0, stylePath.lastIndexOf("/")));
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}
	}
}
