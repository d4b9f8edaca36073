/*
 * Keeps a comic's bookmarks and a per-item read/unread map, each stored as a JSON file.
 * loadBookmarks parses a bookmark file into the bookmarks list, sorts it by file path and returns
 * that same list, which getBookmarks also returns, so a caller's changes to it are seen here.
 * saveBookmarks writes a given list back. loadReadStatus must run before markRead, markUnread or
 * saveReadStatus, because it sets the status file path those writes use, and each mark call
 * rewrites the whole status file at once.
 */
package com.garrevio.viewer.framework.comic.annotation;

import com.garrevio.viewer.control.comic.util.ViewUtils;
import com.garrevio.viewer.framework.helper.ComicDisplayHelper;
import com.garrevio.viewer.framework.comic.page.PageItem;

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

/**
 * 内部注记库
 * 
 */
public class AnnotationStore
{
	// 数据类型
	private String dataSyncTag = "";
	// 备注
	private String spareText = "";
	// 状态文件
	private String statusFilePath = "";
	// 阅读状态
	private HashMap<String, String> readStatusMap = new HashMap<String, String>();
	// 书签
	private ArrayList<ComicBookmarkInfo> bookmarks = new ArrayList<ComicBookmarkInfo>();

    /**
     * 加载书签列表
     */
    public ArrayList<ComicBookmarkInfo> loadBookmarks(String bookmarkPath,
            ArrayList<PageItem> pageList) {
        // Clearing first means a failed or empty read gives an empty list rather than bookmarks
        // left from an earlier call.
        bookmarks.clear();
        try {
            JSONObject obj = ViewUtils.readJsonFile(bookmarkPath);
            // A null result returns the cleared, empty list before the sort is reached.
            if (obj == null) {
                return bookmarks;
            }

            JSONArray markArray = obj
                    .getJSONArray("FLK_BOOKMARK_LIST");
            for (int i = 0; i < markArray.length(); i++) {
                JSONObject markObj = markArray.getJSONObject(i);
                ComicBookmarkInfo mark = new ComicBookmarkInfo();
                // Data type and version come from the top-level object, so all bookmarks in one
                // file share them; a missing FLK_DATA_TYPE throws on the first entry, so the list
                // stays empty.
                mark.setDataSyncType(obj
                        .getString("FLK_DATA_TYPE"));
                mark.setDataSyncVersion(obj.optString("FLK_BOOKMARK_VERSION"));
                // Device model and OS version are taken from the running device, not from the
                // file.
                mark.setDeviceModel(ComicDisplayHelper.getDeviceModel());
                mark.setOSVersion(ComicDisplayHelper.getOsVersion());
                // Creation time and id are required: a missing one throws, the catch prints it,
                // and only the entries built before it are kept and sorted.
                mark.setDateTime(markObj
                        .getString("FLK_BOOKMARK_CREATION_TIME"));
                mark.setUniqueId(markObj
                        .getLong("FLK_BOOKMARK_ID"));
                // Each optional text field maps a null or missing value to an empty string.
                mark.setFilePath(markObj.isNull("FLK_BOOKMARK_FILE")?"":markObj
                        .getString("FLK_BOOKMARK_FILE"));
                mark.setXPath(markObj.isNull("FLK_BOOKMARK_PATH")?"":markObj
                        .getString("FLK_BOOKMARK_PATH"));
                // A null or missing percent or color becomes 0; otherwise the value is read as
                // text and parsed, e.g. "0.25" gives 0.25.
                if (markObj
                        .isNull("FLK_BOOKMARK_PERCENT"))
                {
                    mark.setPercentLocation(0);
                }
                else
                {
                    mark.setPercentLocation(Double.parseDouble(markObj
                            .getString("FLK_BOOKMARK_PERCENT")));
                }
                mark.setChapterTitle(markObj
                        .isNull("FLK_BOOKMARK_CHAPTER_NAME")?"":markObj
                        .getString("FLK_BOOKMARK_CHAPTER_NAME"));
                if (markObj
                        .isNull("FLK_BOOKMARK_COLOR"))
                {
                    mark.setBookmarkColor(0);
                }
                else
                {
                    mark.setBookmarkColor(Integer.parseInt(markObj
                            .getString("FLK_BOOKMARK_COLOR")));
                }
                mark.setBookmarkItemType(markObj
                        .isNull("FLK_BOOKMARK_TYPE")?"":markObj
                        .getString("FLK_BOOKMARK_TYPE"));
                mark.setBookmarkText(markObj
                        .isNull("FLK_BOOKMARK_TEXT")?"":markObj
                        .getString("FLK_BOOKMARK_TEXT"));
                mark.setExtraField1(markObj
                        .isNull("FLK_BOOKMARK_EXTRA1")?"":markObj
                        .getString("FLK_BOOKMARK_EXTRA1"));
                mark.setExtraField2(markObj
                        .isNull("FLK_BOOKMARK_EXTRA2")?"":markObj
                        .getString("FLK_BOOKMARK_EXTRA2"));
                mark.setExtraField3(markObj
                        .isNull("FLK_BOOKMARK_EXTRA3")?"":markObj
                        .getString("FLK_BOOKMARK_EXTRA3"));
                bookmarks.add(mark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 按文件路径排序
        Collections.sort(bookmarks, new Comparator() {
            public int compareByFilePath(ComicBookmarkInfo o1,
                    ComicBookmarkInfo o2) {
                // Plain String.compareTo on paths, so the order is case-sensitive and character by
                // character: "p/10.jpg" sorts before "p/2.jpg", and because Collections.sort is
                // stable, equal paths keep their file order.
                return o1.getFilePath().compareTo(o2.getFilePath());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByFilePath((ComicBookmarkInfo) o1,
                        (ComicBookmarkInfo) o2);
            }
        });
        // Returns the internal list itself, the same object getBookmarks hands out.
        return bookmarks;
    }
	
    /**
     * 加载阅读状态
     */
    public void loadReadStatus(String statusFile) {
        // The path is stored before the existence check, so a later save writes here even when no
        // file was found.
        statusFilePath = statusFile;
        if (!new File(statusFilePath).exists()) {
            // A missing file leaves the current map untouched.
            return;
        }

        String content = ViewUtils.readTextFile(statusFile);
        // Empty content also keeps the existing map; only non-empty text clears and reloads it.
        if (!content.isEmpty()) {
            readStatusMap.clear();
            try {
                JSONObject jObject = new JSONObject(content);
                Iterator<String> it = jObject.keys();
                // If a JSONException stops this loop, the keys already copied stay in the map.
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jObject.getString(key);
                    readStatusMap.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * 保存阅读状态
	 */
	public void saveReadStatus() {
		try {
			// Writes to the path last set by loadReadStatus, so that call must come first.
			File file = new File(statusFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}

			// 写入数据
			try (FileOutputStream fileos = new FileOutputStream(file)) {
			JSONObject jObject = new JSONObject();
			for(Map.Entry<String, String> entry : readStatusMap.entrySet()) {
				jObject.put(entry.getKey(), entry.getValue());
			}
			// toString(1) indents each level by one space; getBytes uses the platform default
			// charset.
			fileos.write(jObject.toString(1).getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 标记为已读
	 */
	public void markRead(long mark) {
		// 创建对应的文件状态记录
        try {
            // The key is the decimal text of the id, e.g. 42 becomes "42"; the value "1" replaces
            // any earlier status.
            if (readStatusMap.containsKey(mark + "")) {
                readStatusMap.remove(mark + "");
            }
            readStatusMap.put(mark + "", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Every call rewrites the whole status file right away.
		saveReadStatus();
	}
	
	/**
	 * 标记为未读
	 */
	public void markUnread(long mark) {
		// 创建对应的文件状态记录
        try {
            if (readStatusMap.containsKey(mark + "")) {
                readStatusMap.remove(mark + "");
            }
            // Same key scheme as markRead, with "0" as the value.
            readStatusMap.put(mark + "", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
		saveReadStatus();
	}
	
	public ArrayList<ComicBookmarkInfo> getBookmarks() {
        // The same list object that loadBookmarks fills and returns; it is empty until that method
        // runs.
        return bookmarks;
    }
	
	/**
	 * 保存书签列表
	 */
	public void saveBookmarks(String bookmarkPath, ArrayList<ComicBookmarkInfo> bookmarkList) {
		try {
			// Any existing file is overwritten, not merged with what loadBookmarks read.
			File file = new File(bookmarkPath);
			if (!file.exists()) {
				file.createNewFile();
			}

			// 写入数据
			try (FileOutputStream fileos = new FileOutputStream(file)) {
			JSONObject jObject = new JSONObject();
			// Type and version are fixed values, not those that loadBookmarks read in.
			jObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_BOOKMARK_COMIC");
			jObject.put("FLK_BOOKMARK_VERSION", "3.0");
			JSONArray bookmarkArray = new JSONArray();
			for(ComicBookmarkInfo bookmark : bookmarkList) {
				try {
					JSONObject bookmarkObject = new JSONObject();
					// Model and OS version are written per bookmark under keys that loadBookmarks
					// does not read back.
					bookmarkObject.put("FLK_BOOKMARK_MODEL",
                            ComicDisplayHelper.getDeviceModel());
					bookmarkObject.put("FLK_BOOKMARK_OS_VERSION",
                            ComicDisplayHelper.getOsVersion());
					// Only id, creation time, file path and percent come from each bookmark; path,
					// chapter name, color, type, text and the three extras are written as fixed
					// values, so those fields do not survive a save.
					bookmarkObject.put("FLK_BOOKMARK_ID", bookmark.getUniqueId());
					bookmarkObject.put("FLK_BOOKMARK_CREATION_TIME", bookmark.getDateTime());
					bookmarkObject.put("FLK_BOOKMARK_FILE", bookmark.getFilePath());
					bookmarkObject.put("FLK_BOOKMARK_PATH", "");
					bookmarkObject.put("FLK_BOOKMARK_PERCENT", bookmark.getPercentLocation());
					bookmarkObject.put("FLK_BOOKMARK_CHAPTER_NAME", "");
					bookmarkObject.put("FLK_BOOKMARK_COLOR", 0);
					bookmarkObject.put("FLK_BOOKMARK_TYPE", "FLK_BOOKMARK_TYPE_IMG");
					bookmarkObject.put("FLK_BOOKMARK_TEXT", "");
					bookmarkObject.put("FLK_BOOKMARK_EXTRA1", "");
					bookmarkObject.put("FLK_BOOKMARK_EXTRA2", "");
					bookmarkObject.put("FLK_BOOKMARK_EXTRA3", "");
					bookmarkArray.put(bookmarkObject);
				} catch (JSONException e) {
					// A failure here drops only this bookmark; the others are still written.
					e.printStackTrace();
				}
			}
			// The array is attached only after every entry has been built.
			jObject.put("FLK_BOOKMARK_LIST", bookmarkArray);
			fileos.write(jObject.toString(1).getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
