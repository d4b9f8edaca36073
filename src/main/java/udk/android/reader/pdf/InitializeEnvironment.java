/*
 * Mutable holder for startup settings: an Android Context, a set of directory and file paths, and
 * the display width and height. Each setter stores its argument as given, with no checks, and each
 * getter returns it, so values stay null or 0 until set. Whoever fills it must set every field a
 * later reader needs before handing it on.
 */
package udk.android.reader.pdf;

import android.content.Context;

public class InitializeEnvironment {

	private Context context;

	private String cfgFilePath;
	private String tempDirPath;
	private String programRoot;
	private String versionDirPath;
	private String mediaTempDirPath;
	private String metaDirPath;
	private String resourceDirPath;
	private String fontsDirPath;

	/**
	 * Display size starts at 0, so code that divides by it needs the setters called first.
	 */
	private int displayWidth;
	private int displayHeight;

	public String getCfgFilePath() {
		return cfgFilePath;
	}

	public Context getContext() {
		return context;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public String getFontsDirPath() {
		return fontsDirPath;
	}

	public String getMediaTempDirPath() {
		return mediaTempDirPath;
	}

	public String getMetaDirPath() {
		return metaDirPath;
	}

	public String getProgramRoot() {
		return programRoot;
	}

	public String getResourceDirPath() {
		return resourceDirPath;
	}

	public String getTempDirPath() {
		return tempDirPath;
	}

	public String getVersionDirPath() {
		return versionDirPath;
	}

	public void setCfgFilePath(String input) {
		cfgFilePath = input;
	}

	public void setContext(Context input) {
		context = input;
	}

	public void setDisplayHeight(int input) {
		displayHeight = input;
	}

	public void setDisplayWidth(int input) {
		displayWidth = input;
	}

	public void setFontsDirPath(String input) {
		fontsDirPath = input;
	}

	public void setMediaTempDirPath(String input) {
		mediaTempDirPath = input;
	}

	public void setMetaDirPath(String input) {
		metaDirPath = input;
	}

	public void setProgramRoot(String input) {
		programRoot = input;
	}

	public void setResourceDirPath(String input) {
		resourceDirPath = input;
	}

	public void setTempDirPath(String input) {
		tempDirPath = input;
	}

	public void setVersionDirPath(String input) {
		versionDirPath = input;
	}
}
