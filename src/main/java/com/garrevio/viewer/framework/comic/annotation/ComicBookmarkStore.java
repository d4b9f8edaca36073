/*
 * Keeps a comic's bookmarks and its per-image read flags in memory and moves them to and from two
 * JSON files. loadBookmarks rebuilds the bookmark list from one file and sorts it by file path,
 * and saveBookmarks writes a caller's list back with most fields set to fixed values.
 * loadReadFlags records the path that saveReadFlags, markRead and markUnread later write to, so it
 * must run before them, because until then that path is empty. Each mark call changes one flag and
 * then rewrites the whole flag file.
 */
package com.garrevio.viewer.framework.comic.annotation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.foundation.api.common.data.model.ContentItem;
import core.foundation.api.common.device.DeviceInfo;
import com.garrevio.viewer.control.comic.util.ViewerUtils;

public class ComicBookmarkStore {
    /**
     * The one list instance that getBookmarks hands out and loadBookmarks refills in place, so a
     * reference a caller already holds sees each reload.
     */
    private ArrayList<ComicBookmarkInfo> bookmarks;
    /**
     * Path of the read-flag file; only loadReadFlags sets it, and saveReadFlags writes there.
     */
    private String filePath = "";
    // Read state per image id: "1" read, "0" unread
    private HashMap<String, String> readFlags = new HashMap<String, String>();

    public ComicBookmarkStore() {
        bookmarks = new ArrayList();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the store's bookmarks
     * directly.
     */
    public ArrayList<ComicBookmarkInfo> getBookmarks() {
        return this.bookmarks;
    }

    /**
     * Clears and refills the same list that getBookmarks returns. A missing file gives an empty
     * list. An entry with a JSON error is skipped and the others are kept.
     */
    public ArrayList<ComicBookmarkInfo> loadBookmarks(String path, ArrayList<ContentItem> pages) {
        bookmarks.clear();
        try
        {
            JSONObject obj = ViewerUtils.readJsonFile(path);
            if(obj == null) {
                return bookmarks;
            }
            // A missing or non-array list key throws here, the outer catch prints it, and the
            // still-empty list is sorted and returned.
            JSONArray bookmarkArray = obj.getJSONArray("FLK_BOOKMARK_LIST");
            for(int i=0; i<bookmarkArray.length(); i++) {
                try {
                JSONObject item = bookmarkArray.getJSONObject(i);
                ComicBookmarkInfo bookmark = new ComicBookmarkInfo();
                // Type and version come from the top-level object, so every entry gets the same
                // values; if FLK_DATA_TYPE is missing, this line throws for each entry and every
                // bookmark is skipped.
                bookmark.setDataSyncType(obj.getString("FLK_DATA_TYPE"));
                bookmark.setDataSyncVersion(obj.optString("FLK_BOOKMARK_VERSION"));
                // Model and OS version describe the device running the code, not what the file
                // recorded.
                bookmark.setDeviceModel(DeviceInfo.getModel());
                bookmark.setOSVersion(DeviceInfo.getOsVersion());
                // Creation time and ID are required. If either is missing, this entry is skipped.
                bookmark.setDateTime(item.getString("FLK_BOOKMARK_CREATION_TIME"));
                bookmark.setUniqueId(item.getLong("FLK_BOOKMARK_ID"));
                // isNull is true both for an absent key and for a JSON null, so either case falls
                // back to the empty string; the optional fields below default to an empty string
                // or zero the same way.
                if(item.isNull("FLK_BOOKMARK_FILE")) {
                    bookmark.setFilePath("");
                } else {
                    bookmark.setFilePath(item.getString("FLK_BOOKMARK_FILE"));
                }
                if(item.isNull("FLK_BOOKMARK_PATH")) {
                    bookmark.setXPath("");
                } else {
                    bookmark.setXPath(item.getString("FLK_BOOKMARK_PATH"));
                }
                if(item.isNull("FLK_BOOKMARK_PERCENT")) {
                    bookmark.setPercentLocation(0.0);
                } else {
                    bookmark.setPercentLocation(Double.parseDouble(item.getString("FLK_BOOKMARK_PERCENT")));
                }
                if(item.isNull("FLK_BOOKMARK_CHAPTER_NAME")) {
                    bookmark.setChapterTitle("");
                } else {
                    bookmark.setChapterTitle(item.getString("FLK_BOOKMARK_CHAPTER_NAME"));
                }
                if(item.isNull("FLK_BOOKMARK_COLOR")) {
                    bookmark.setBookmarkColor(0);
                } else {
                    bookmark.setBookmarkColor(Integer.parseInt(item.getString("FLK_BOOKMARK_COLOR")));
                }
                if(item.isNull("FLK_BOOKMARK_TYPE")) {
                    bookmark.setBookmarkItemType("");
                } else {
                    bookmark.setBookmarkItemType(item.getString("FLK_BOOKMARK_TYPE"));
                }
                if(item.isNull("FLK_BOOKMARK_TEXT")) {
                    bookmark.setBookmarkText("");
                } else {
                    bookmark.setBookmarkText(item.getString("FLK_BOOKMARK_TEXT"));
                }
                if(item.isNull("FLK_BOOKMARK_EXTRA1")) {
                    bookmark.setExtraField1("");
                } else {
                    bookmark.setExtraField1(item.getString("FLK_BOOKMARK_EXTRA1"));
                }
                if(item.isNull("FLK_BOOKMARK_EXTRA2")) {
                    bookmark.setExtraField2("");
                } else {
                    bookmark.setExtraField2(item.getString("FLK_BOOKMARK_EXTRA2"));
                }
                if(item.isNull("FLK_BOOKMARK_EXTRA3")) {
                    bookmark.setExtraField3("");
                } else {
                    bookmark.setExtraField3(item.getString("FLK_BOOKMARK_EXTRA3"));
                }
                bookmarks.add(bookmark);
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
        // Sorting uses String.compareTo, which is lexicographic, so "img10.jpg" sorts before
        // "img2.jpg"; Collections.sort is stable, so bookmarks with equal paths keep their file
        // order.
        Collections.sort(bookmarks, new Comparator<ComicBookmarkInfo>() {
            @Override
            public int compare(ComicBookmarkInfo o1, ComicBookmarkInfo o2) {
                return o1.getFilePath().compareTo(o2.getFilePath());
            }
        });
        return bookmarks;
    }

    /**
     * The path is stored before any checks, so later saves target it even when the file does not
     * exist yet.
     */
    public void loadReadFlags(String path) {
        this.filePath = path;
        File file = new File(path);
        if(!file.exists()) {
            return;
        }
        String readText = ViewerUtils.readTextFile(path);
        // A missing or empty file returns before the clear below, leaving any flags already in
        // memory untouched.
        if(readText.isEmpty())
            return;
        // The map is cleared only once there is text to parse; a JSON error after this point
        // leaves only the entries read before it.
        readFlags.clear();
        try
        {
            JSONObject flags = new JSONObject(readText);

            Iterator<String> iter = flags.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                // Each value is read with getString, and the map keeps it as text, such as "1" or
                // "0".
                String value = flags.getString(key);
                readFlags.put(key, value);
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the list passed in, not the stored field, to the given path.
     */
    public void saveBookmarks(String path, ArrayList<ComicBookmarkInfo> bookmarks) {
        try
        {
            File create = new File(path);
            if(!create.exists())
                create.createNewFile();
            // FileOutputStream opens the file for overwrite, so the old contents are replaced and
            // not appended to.
            try (FileOutputStream stream = new FileOutputStream(create)) {

            JSONObject obj = new JSONObject();
            obj.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_BOOKMARK_COMIC");
            obj.put("FLK_BOOKMARK_VERSION", "3.0");
            JSONArray bookmarkArray = new JSONArray();
            for(ComicBookmarkInfo bookmark : bookmarks) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("FLK_BOOKMARK_MODEL", DeviceInfo.getModel());
                    item.put("FLK_BOOKMARK_OS_VERSION", DeviceInfo.getOsVersion());
                    // Only id, creation time, file path and percent come from the bookmark; path,
                    // chapter, color, type, text and extras are written as fixed values whatever
                    // the bookmark holds.
                    item.put("FLK_BOOKMARK_ID", bookmark.getUniqueId());
                    item.put("FLK_BOOKMARK_CREATION_TIME", bookmark.getDateTime());
                    item.put("FLK_BOOKMARK_FILE", bookmark.getFilePath());
                    item.put("FLK_BOOKMARK_PATH", "");
                    item.put("FLK_BOOKMARK_PERCENT", bookmark.getPercentLocation());
                    item.put("FLK_BOOKMARK_CHAPTER_NAME", "");
                    item.put("FLK_BOOKMARK_COLOR", 0);
                    item.put("FLK_BOOKMARK_TYPE", "FLK_BOOKMARK_TYPE_IMG");
                    item.put("FLK_BOOKMARK_TEXT", "");
                    item.put("FLK_BOOKMARK_EXTRA1", "");
                    item.put("FLK_BOOKMARK_EXTRA2", "");
                    item.put("FLK_BOOKMARK_EXTRA3", "");
                    bookmarkArray.put(item);
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }
            obj.put("FLK_BOOKMARK_LIST", bookmarkArray);
            // toString(1) indents nested values by one space; getBytes uses the platform default
            // charset.
            byte[] text = obj.toString(1).getBytes();
            stream.write(text);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole read-flag map into one JSON object and replaces the file at the path
     * recorded by loadReadFlags.
     */
    public void saveReadFlags() {
        try
        {
            File create = new File(this.filePath);
            if(!create.exists())
                create.createNewFile();
            try (FileOutputStream stream = new FileOutputStream(create)) {
            JSONObject readFlagArray = new JSONObject();
            for(Map.Entry<String, String> item : this.readFlags.entrySet()) {
                readFlagArray.put(item.getKey(), item.getValue());
            }
            byte[] text = readFlagArray.toString(1).getBytes();
            stream.write(text);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void markRead(long imageIndex) {
        try {
            // The key is the index in decimal text, so 42 becomes "42", matching the string keys
            // that loadReadFlags reads.
            if(readFlags.containsKey("" + imageIndex)) {
                readFlags.remove("" + imageIndex);
            }
            readFlags.put("" + imageIndex, "1");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // The file is rewritten on every call, so marking ten images writes it ten times.
        saveReadFlags();
    }

    public void markUnread(long imageIndex) {
        try {
            if(readFlags.containsKey("" + imageIndex)) {
                readFlags.remove("" + imageIndex);
            }
            readFlags.put("" + imageIndex, "0");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        saveReadFlags();
    }
}
