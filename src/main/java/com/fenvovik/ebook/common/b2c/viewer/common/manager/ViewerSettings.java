package com.fenvovik.ebook.common.b2c.viewer.common.manager;

import java.io.File;

/**
 * Per-book viewer settings, stored as strings in one section of a JSON file inside the current
 * book id's directory.
 */
public class ViewerSettings {
	private final String fileName = "ViewerBookSetting.opt";
	private final String sectionName = "ViewerBookSetting";
    private static String basePath = "";

    /**
     * Holder
     */
    private static final class SettingsHolder {
        private static final ViewerSettings INSTANCE = new ViewerSettings();
    }

    private ViewerSettings() {
    }

    public static ViewerSettings getInstance() {
    	// Recomputed on every call, so ReaderState.setBookId must be called before getInstance.
    	// The single instance is shared by all books.
    	basePath = ReaderState.getBookId()+ File.separator;

        return SettingsHolder.INSTANCE;
    }

    /**
     * The store is one shared instance, so it is re-pointed at this book's file before every read
     * or write.
     */
    private void initStorage() {
        final JsonPrefStore store = JsonPrefStore.getInstance();
        store.init(basePath, fileName, sectionName);
    }

    public String getViewerLock() {
        final String key = "viewer_lock";
    	initStorage();
    	String s = JsonPrefStore.getInstance().getValue(key);
        // A missing value and a read failure both return an empty string, never null.
        return s != null ? s : "";
    }

    public String getFontValue() {
        final String key = "font_value";
        initStorage();
        String s = JsonPrefStore.getInstance().getValue(key);
        return s != null ? s : "";
    }

    public String getLineValue() {
        final String key = "line_value";
        initStorage();
        String s = JsonPrefStore.getInstance().getValue(key);
        return s != null ? s : "";
    }

    public String getPaddingValue() {
        final String key = "padding_value";
        initStorage();
        String s = JsonPrefStore.getInstance().getValue(key);
        return s != null ? s : "";
    }

    public String getParagraphValue() {
        final String key = "paragraph_value";
        initStorage();
        String s = JsonPrefStore.getInstance().getValue(key);
        return s != null ? s : "";
    }

    /**
     * Creates the file with an empty section only when it is missing, then writes an empty
     * viewer_lock entry.
     */
    public void ensureFileExists() {
        if (!new File(basePath + fileName).isFile()) {
            initStorage();
            JsonPrefStore.getInstance().createEmptyFile();
            setViewerLock("");
        }
    }

    public void setViewerLock(String viewerLock) {
        final String key = "viewer_lock";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, viewerLock);
    }

    public void setFontValue(String fontValue) {
        final String key = "font_value";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, fontValue);
    }

    public void setLineValue(String lineValue) {
        final String key = "line_value";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, lineValue);
    }

    public void setPaddingValue(String paddingValue) {
        final String key = "padding_value";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, paddingValue);
    }

    public void setParagraphValue(String paragraphValue) {
        final String key = "paragraph_value";
        initStorage();
        JsonPrefStore.getInstance().putValue(key, paragraphValue);
    }
}
