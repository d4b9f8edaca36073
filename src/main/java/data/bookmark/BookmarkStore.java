/*
 * Reads a JSON bookmark file into an in-memory list sorted by file path, and writes such a list
 * back as JSON. It also keeps a separate map from bookmark id to a read flag, which is saved in
 * its own flag file. loadBookmarks and getBookmarks hand out the same internal list, so a caller's
 * changes to it show up in later reads. loadFlags records the flag file path that saveFlags,
 * markRead and markUnread later write to, so it has to run before them.
 */
package data.bookmark;

import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;

import bookmark.BookmarkItem;
import text.ViewerUtils;
import device.DeviceInfo2;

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
 * 북마크 리스트와 읽음 표시를 관리한다.
 */
public class BookmarkStore {
	private String dataType = "";
	private String version = "";
	/**
	 * Flag file path, set by loadFlags and reused by every later saveFlags call.
	 */
	private String filePath = "";
	/** key : bookmark Id */
	private HashMap<String, String> bookmarkFlags = new HashMap<String, String>();
	
	/**
	 * Holds the result of the last loadBookmarks call and is cleared at the start of each load.
	 */
	private ArrayList<ComicBookmarkInfo> bookmarks = new ArrayList<ComicBookmarkInfo>();
	
	public ArrayList<ComicBookmarkInfo> getBookmarks() {
		return this.bookmarks;
	}
	
	/** 북마크 파일을 로드함 */
	public ArrayList<ComicBookmarkInfo> loadBookmarks(String filePath, ArrayList<BookmarkItem> bookmarkFlags) {
		// Clearing first means a missing or unreadable file yields an empty list rather than the
		// previous contents.
		bookmarks.clear();
		try {
			JSONObject jsonObject = ViewerUtils.readJsonFile(filePath);
			if (jsonObject == null) {
				return bookmarks;
			}
			// A file without this array throws here, and the outer catch then returns the already
			// cleared, empty list.
			JSONArray jsonArray = jsonObject.getJSONArray("FLK_BOOKMARK_LIST");
			for(int i=0; i<jsonArray.length(); i++) {
				// Each entry has its own catch, so an entry missing its id or creation time is
				// skipped while the others still load.
				try {
				JSONObject bookmarkobj = jsonArray.getJSONObject(i);
				ComicBookmarkInfo bookmark = new ComicBookmarkInfo();
				// Data type and version come from the top-level object and are copied onto every
				// bookmark. Model and OS version describe the current device, not the one that
				// wrote the file.
				bookmark.setDataSyncType(jsonObject.getString("FLK_DATA_TYPE"));
				bookmark.setDataSyncVersion(jsonObject.optString("FLK_BOOKMARK_VERSION"));
				bookmark.setDeviceModel(DeviceInfo2.getDeviceModel());
				bookmark.setOSVersion(DeviceInfo2.getOsVersion());
				bookmark.setDateTime(bookmarkobj.getString("FLK_BOOKMARK_CREATION_TIME"));
				bookmark.setUniqueId(bookmarkobj.getLong("FLK_BOOKMARK_ID"));
				// Each optional field falls back to an empty string, 0 or 0.0 when it is absent or
				// JSON null, so the file-path sort below always has a string to compare.
				if (bookmarkobj.isNull("FLK_BOOKMARK_FILE"))
				{
					bookmark.setFilePath("");	
				} else {
					bookmark.setFilePath(bookmarkobj.getString("FLK_BOOKMARK_FILE"));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_PATH"))
				{
					bookmark.setXPath("");	
				} else {
					bookmark.setXPath(bookmarkobj.getString("FLK_BOOKMARK_PATH"));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_PERCENT"))
				{
					bookmark.setPercentLocation(0.0);	
				} else {
					bookmark.setPercentLocation(Double.parseDouble(bookmarkobj.getString("FLK_BOOKMARK_PERCENT")));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_CHAPTER_NAME"))
				{
					bookmark.setChapterTitle("");	
				} else {
					bookmark.setChapterTitle(bookmarkobj.getString("FLK_BOOKMARK_CHAPTER_NAME"));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_COLOR"))
				{
					bookmark.setBookmarkColor(0);	
				} else {
					bookmark.setBookmarkColor(Integer.parseInt(bookmarkobj.getString("FLK_BOOKMARK_COLOR")));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_TYPE"))
				{
					bookmark.setBookmarkItemType("");	
				} else {
					bookmark.setBookmarkItemType(bookmarkobj.getString("FLK_BOOKMARK_TYPE"));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_TEXT"))
				{
					bookmark.setBookmarkText("");	
				} else {
					bookmark.setBookmarkText(bookmarkobj.getString("FLK_BOOKMARK_TEXT"));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_EXTRA1"))
				{
					bookmark.setExtraField1("");	
				} else {
					bookmark.setExtraField1(bookmarkobj.getString("FLK_BOOKMARK_EXTRA1"));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_EXTRA2"))
				{
					bookmark.setExtraField2("");	
				} else {
					bookmark.setExtraField2(bookmarkobj.getString("FLK_BOOKMARK_EXTRA2"));
				}
				if (bookmarkobj.isNull("FLK_BOOKMARK_EXTRA3"))
				{
					bookmark.setExtraField3("");	
				} else {
					bookmark.setExtraField3(bookmarkobj.getString("FLK_BOOKMARK_EXTRA3"));
				}
				
				bookmarks.add(bookmark);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Sorts by file path with String.compareTo. Collections.sort is stable, so bookmarks on
		// the same file keep the order they had in the file.
		Collections.sort(bookmarks, new Comparator<ComicBookmarkInfo>() {
			@Override
			public int compare(ComicBookmarkInfo o1, ComicBookmarkInfo o2) {
				return o1.getFilePath().compareTo(o2.getFilePath());
			}
		});
		
		return bookmarks;
	}
	
	/** 플래그 파일을 로드함 */
	public void loadFlags(String path) {
		// The path is stored before the existence check, so saveFlags targets it even when no file
		// existed yet.
		this.filePath = path;
		File file = new File(path);
		if(!file.exists()) return;
		
		String data = ViewerUtils.readTextFile(path);
		// An empty file returns before the map is cleared, so flags already in memory are kept.
		if(data.isEmpty()) return;
		
		bookmarkFlags.clear();
		try {
			JSONObject jsonObject = new JSONObject(data);
			Iterator<String> iterator = jsonObject.keys(); 
			while(iterator.hasNext()) {
				String key = iterator.next();
				// Values are read with getString and kept as strings; markRead and markUnread
				// store "1" and "0".
				String value = jsonObject.getString(key);
				bookmarkFlags.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 책갈피 내역을 파일로 저장한다. */
	public void saveBookmarks(String path, ArrayList<ComicBookmarkInfo> bookmarks) {
		try {
			File file = new File(path);
			if(!file.exists()) {
				file.createNewFile();
			}
			JSONObject container = new JSONObject();
			// Only file, id, creation time and percent are taken from each bookmark. Path, chapter
			// name, color, text and extras are written as fixed empty or zero values, and type as
			// an image bookmark, so a saved bookmark keeps none of its own values for those
			// fields.
			container.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_BOOKMARK_COMIC");
			container.put("FLK_BOOKMARK_VERSION", "3.0");
			JSONArray bookmarkArray = new JSONArray();
			for(ComicBookmarkInfo book : bookmarks) {
				// A bookmark that fails to serialise is left out, and the rest are still written.
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("FLK_BOOKMARK_MODEL",DeviceInfo2.getDeviceModel());
					jsonObject.put("FLK_BOOKMARK_OS_VERSION",DeviceInfo2.getOsVersion());
					jsonObject.put("FLK_BOOKMARK_ID", book.getUniqueId());
					jsonObject.put("FLK_BOOKMARK_CREATION_TIME", book.getDateTime());
					jsonObject.put("FLK_BOOKMARK_FILE", book.getFilePath());
					jsonObject.put("FLK_BOOKMARK_PATH", "");
					jsonObject.put("FLK_BOOKMARK_PERCENT", book.getPercentLocation());
					jsonObject.put("FLK_BOOKMARK_CHAPTER_NAME", "");
					jsonObject.put("FLK_BOOKMARK_COLOR", 0);
					jsonObject.put("FLK_BOOKMARK_TYPE","FLK_BOOKMARK_TYPE_IMG");
					jsonObject.put("FLK_BOOKMARK_TEXT","");
					jsonObject.put("FLK_BOOKMARK_EXTRA1","");
					jsonObject.put("FLK_BOOKMARK_EXTRA2","");
					jsonObject.put("FLK_BOOKMARK_EXTRA3","");
					
					bookmarkArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			container.put("FLK_BOOKMARK_LIST", bookmarkArray);
			try (FileOutputStream outStream = new FileOutputStream(file)) {
				// FileOutputStream truncates the file, so the new list replaces the old contents.
				// toString(1) indents one space per level, and getBytes uses the platform default
				// charset.
				outStream.write(container.toString(1).getBytes());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/** 플래그를 파일로 저장한다. */
	public void saveFlags() {
		try {
			File file = new File(filePath);
			if(!file.exists()) {
				file.createNewFile();
			}
			JSONObject container = new JSONObject();
			// Writes the whole map on each call, one top-level key per bookmark id.
			Iterator<Map.Entry<String,String>> it = bookmarkFlags.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<String, String> pair = (Map.Entry<String, String>)it.next();
				container.put(pair.getKey(), pair.getValue());
			}
			
			try (FileOutputStream outStream = new FileOutputStream(file)) {
				outStream.write(container.toString(1).getBytes());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** 읽음 표시를 하는 처리 */
	public void markRead(long id) {
		try {
			// The id becomes its decimal string; for example, 42 gives key "42", the same form
			// loadFlags reads back.
			if(bookmarkFlags.containsKey(id + "")) {
				bookmarkFlags.remove(id + "");
			}
			bookmarkFlags.put(id + "", "1");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs even if the update threw, so the flag file is rewritten on every call.
		saveFlags();
	}

	/** 읽지 않음 표시 */
	public void markUnread(long id) {
		try {
			if(bookmarkFlags.containsKey(id + "")) {
				bookmarkFlags.remove(id + "");
			}
			// Same as markRead but stores "0"; the flag file is rewritten after the change.
			bookmarkFlags.put(id + "", "0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		saveFlags();
	}
}
