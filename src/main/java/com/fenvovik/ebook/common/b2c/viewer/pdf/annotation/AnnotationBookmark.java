/*
 * A serializable bookmark record for a PDF page that converts itself to a flat JSON object. It
 * holds the page, chapter name, text, color and three extra strings. Its ID doubles as the
 * creation timestamp, which is formatted through DateFormatter.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.annotation;

import java.io.Serializable;

import logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationBookmark implements Serializable {
    private static final long serialVersionUID = 5594065757698125417L;
    public long mUniqueID;
    public String mColor;
    public String mExtra1;
    public String mExtra2;
    public String mExtra3;
    public String mCreationTime;
    public String mChapterName;
    public String mPage;
    public String mText;

    /**
     * New bookmark: the ID is the current time in milliseconds, and color and extras start as
     * empty strings.
     */
    public AnnotationBookmark(String page, String chapterName, String text) {
        mPage = page;
        mText = text;
        mChapterName = chapterName;
        mColor = "";
        mExtra1 = "";
        mExtra2 = "";
        mExtra3 = "";
        mUniqueID = System.currentTimeMillis();
        mCreationTime = DateFormatter.formatTime(mUniqueID, "yyyy.MM.dd HH:mm:ss");
    }

    /**
     * Rebuilds a bookmark with a known ID; the creation time is derived from that ID, not passed
     * in separately.
     */
    public AnnotationBookmark(String page, String chapterName, String text, long uniqueID) {
        mPage = page;
        mText = text;
        mChapterName = chapterName;
        mColor = "";
        mExtra1 = "";
        mExtra2 = "";
        mExtra3 = "";
        mUniqueID = uniqueID;
        mCreationTime = DateFormatter.formatTime(mUniqueID, "yyyy.MM.dd HH:mm:ss");
    }

    /**
     * Maps each field to its JSON key; returns null when a JSONException is thrown, so callers
     * must check for null.
     */
    public JSONObject getJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("FLK_BOOKMARK_ID", mUniqueID);
            json.put("FLK_BOOKMARK_CREATION_TIME", mCreationTime);
            json.put("FLK_BOOKMARK_CHAPTER_NAME", mChapterName);
            json.put("FLK_BOOKMARK_PAGE", mPage);
            json.put("FLK_BOOKMARK_TEXT", mText);
            json.put("FLK_BOOKMARK_COLOR", mColor);
            json.put("FLK_BOOKMARK_EXTRA1", mExtra1);
            json.put("FLK_BOOKMARK_EXTRA2", mExtra2);
            json.put("FLK_BOOKMARK_EXTRA3", mExtra3);
            return json;
        } catch (JSONException e) {
            AppLog.errorWithTrace("Viewer", e);
            return null;
        }
    }
}
