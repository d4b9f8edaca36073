/*
 * Holds one book's bookmarks, last read page and bookmark history, restoring them from three JSON
 * files under a contents directory and writing them back. Callers first set the contents path and
 * three file names, then call initialize, which checks them, marks the object initialized and
 * restores bookmarks, history and read position in that order; save later writes the same three
 * files. In between, toggleBookmark and removeBookmark change the in-memory list and record each
 * change in the AnnotationHistory instance, while setPageNumber changes the page that save stores.
 * Restore and save failures are logged rather than thrown; only the setup checks throw.
 */
package annotation;

import com.fenvovik.ebook.common.b2c.viewer.pdf.annotation.AnnotationBookmark;

import logging.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viewer.StoragePaths;

public class AnnotationManager {
	/**
	 * Set only by initialize once all four settings pass its checks; restore and save throw
	 * ExceptionInInitializerError while it is false.
	 */
	private boolean initialized = false; // 초기화 여부 테스트
	/**
	 * getBookmarks returns this list itself, so callers that change it change the manager's state.
	 */
	private ArrayList<AnnotationBookmark> bookmarks; // 북마크 리스트
	private AnnotationHistory history = new AnnotationHistory();
	
	private String contentsPath = "";
	/**
	 * The default "1" stays in effect when the read-position file is missing or lacks its page
	 * field.
	 */
	private String pageNumber = "1";
	private String bookmarkFileName = "";
	private String readPositionFileName = "";
	private String bookmarkHistoryFileName = "";

	public AnnotationManager() {
		this.bookmarks = new ArrayList<AnnotationBookmark>();
	}

	private void restoreBookmarks() {
		if (!this.initialized)
			throw new ExceptionInInitializerError("AnnotationManager initialize error.");
		// Clearing first means the file's contents replace the list; a missing or unparsable file
		// (readJsonFile returns null) leaves it empty.
		if (this.bookmarks != null)
			this.bookmarks.clear();

		String bookmarkFilePath = StoragePaths.getFilePath(this.contentsPath, this.bookmarkFileName);

        AppLog.debugTagged("AnnotationManager", "restoreBookmarks bookmark filePath : " + bookmarkFilePath);
		
		// 북마크 파일이 없으면 아무런 처리도 하지 않고 넘어가기 위함.
		JSONObject bookmarkJson = AnnotationUtils.readJsonFile(bookmarkFilePath);
		if (bookmarkJson == null)
			return;

		try {
            AppLog.debugTagged("AnnotationManager", "restore bookmark : [" + bookmarkJson.toString() + "]");
			// getJSONArray throws when the key is absent or not an array; the catch below logs it
			// and the list stays empty.
			JSONArray jsonArray = bookmarkJson.getJSONArray("FLK_BOOKMARK_LIST");

            if (jsonArray == null) return;

            String log = "";

            // An entry must have all nine fields non-null; a failing entry is logged and skipped
            // so the rest still load.
            for (int i = 0; i < jsonArray.length(); i++) {
                boolean isError = false;
                JSONObject jo = jsonArray.getJSONObject(i);

                // 북마크 json 필드 누락 확인
                if (jo.isNull("FLK_BOOKMARK_ID")) isError = true;
                if (jo.isNull("FLK_BOOKMARK_CREATION_TIME")) isError = true;
                if (jo.isNull("FLK_BOOKMARK_PAGE")) isError = true;
                if (jo.isNull("FLK_BOOKMARK_CHAPTER_NAME")) isError = true;
                if (jo.isNull("FLK_BOOKMARK_COLOR")) isError = true;
                if (jo.isNull("FLK_BOOKMARK_TEXT")) isError = true;
                if (jo.isNull("FLK_BOOKMARK_EXTRA1")) isError = true;
                if (jo.isNull("FLK_BOOKMARK_EXTRA2")) isError = true;
                if (jo.isNull("FLK_BOOKMARK_EXTRA3")) isError = true;

                if(isError){
                    log = "Bookmark JsonArray itemNumber [" + i + "] Error. This Values : [" + jo.toString() + "]";
                    AppLog.infoTagged("AnnotationManager", log);
                    continue;
                }

                // A non-numeric ID throws here and ends the loop, keeping only the bookmarks added
                // before this entry.
                long uniqueID = jo.getLong("FLK_BOOKMARK_ID");
                String creationTime = jo.getString("FLK_BOOKMARK_CREATION_TIME");
                String page = jo.getString("FLK_BOOKMARK_PAGE");
                String chapterName = jo.getString("FLK_BOOKMARK_CHAPTER_NAME");
                String color = jo.getString("FLK_BOOKMARK_COLOR");
                String text = jo.getString("FLK_BOOKMARK_TEXT");
                String extra1 = jo.getString("FLK_BOOKMARK_EXTRA1");
                String extra2 = jo.getString("FLK_BOOKMARK_EXTRA2");
                String extra3 = jo.getString("FLK_BOOKMARK_EXTRA3");

                // AnnotationBookmark 객체를 생성해서 ArrayList에 추가시키는 부분
                AnnotationBookmark abookmark = new AnnotationBookmark(page, chapterName, text);
                // Values beyond the page, chapter and text passed to the constructor are assigned
                // directly to the bookmark's fields.
                abookmark.mUniqueID = uniqueID;
                abookmark.mCreationTime = creationTime;
                abookmark.mColor = color;
                abookmark.mExtra1 = extra1;
                abookmark.mExtra2 = extra2;
                abookmark.mExtra3 = extra3;

                this.bookmarks.add(abookmark);
            }
		} catch (Exception e) {
			AppLog.errorWithTrace("AnnotationManager", e);
		}
	}

    private void restoreReadPosition() {
        if (!this.initialized) throw new ExceptionInInitializerError("AnnotationManager initialize error.");
        String readPositionFilePath = StoragePaths.getFilePath(this.contentsPath, this.readPositionFileName);

        AppLog.debugTagged("AnnotationManager", "restoreReadPosition readPosition filePath : " + readPositionFilePath);

        // 읽은 위치 파일이 없으면 아무런 처리도 하지 않고 넘어가기 위함.
        JSONObject readPositionJson = AnnotationUtils.readJsonFile(readPositionFilePath);
        if (readPositionJson == null)
            return;

        try {
            // 읽은 위치 json 필드 누락 확인
            if (readPositionJson.isNull("FLK_READPOSITION_PAGE")) {
                AppLog.debugTagged("AnnotationManager", "readPosition Json Error. This Values : [" + readPositionJson.toString() + "]");
                return;
            }

            this.pageNumber = readPositionJson.getString("FLK_READPOSITION_PAGE");
        } catch (Exception e) {
            AppLog.errorWithTrace("AnnotationManager", e);
        }
    }

	private void saveBookmarks() {
        FileOutputStream fileOutputStream = null;

        try {
            // Not guarded by initialized itself; it is only called from save, which checks.
            String bookmarkPath = StoragePaths.getFilePath(this.contentsPath, bookmarkFileName);

            AppLog.debugTagged("AnnotationManager", "saveBookmarksFile bookmark filePath : " + bookmarkPath);

            File f = new File(bookmarkPath);

            if (!f.exists())
                f.createNewFile();

            fileOutputStream = new FileOutputStream(f);

            JSONObject bookmarkJson = new JSONObject();

            // The bookmarks go under FLK_BOOKMARK_LIST, the array restoreBookmarks reads back,
            // each entry built by the bookmark's own getJson.
            bookmarkJson.put("FLK_BOOKMARK_VERSION", "1.0");

            JSONArray jsonArray = new JSONArray();

            for (AnnotationBookmark bookmark : this.bookmarks) {
                jsonArray.put(bookmark.getJson());
            }

            bookmarkJson.put("FLK_BOOKMARK_LIST", jsonArray);

            AppLog.debugTagged("AnnotationManager", "saveBookmarksFile bookmark JSON : " + bookmarkJson.toString(1));

            // set content
            fileOutputStream.write(bookmarkJson.toString(1).getBytes());
        } catch (Exception e) {
            AppLog.errorWithTrace("AnnotationManager", e);
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception e) { }
        }
    }

    private void saveReadPosition() {
        FileOutputStream fileOutputStream = null;

        try {
            String readPositionPath = StoragePaths.getFilePath(this.contentsPath, readPositionFileName);
            File f = new File(readPositionPath);

            if (!f.exists()) f.createNewFile();

            fileOutputStream = new FileOutputStream(f);

            JSONObject readPositionJson = new JSONObject();

            // The page is stored as the same string restoreReadPosition later reads into
            // pageNumber.
            readPositionJson.put("FLK_READPOSITION_PAGE", pageNumber);

            // 현재 시간 (기기 설정 시간, 초 단위)
            readPositionJson.put("FLK_READPOSITION_TIME", System.currentTimeMillis() / 1000);

            AppLog.debugTagged("AnnotationManager", "saveReadPosition readPosition JSON : " + readPositionJson.toString(1));

            // set content
            fileOutputStream.write(readPositionJson.toString(1).getBytes());
        } catch (Exception ex) {
            AppLog.errorWithTrace("AnnotationManager", ex);
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception e) { }
        }
    }

	/**
	 * Matches by page string, not ID: the first bookmark on the same page is removed, its own ID
	 * recorded as 0, and false returned; otherwise currentBookmark is appended, its ID recorded as
	 * 1, and true returned.
	 */
	public boolean toggleBookmark(AnnotationBookmark currentBookmark) {
		boolean isAdd = true;

		for (AnnotationBookmark bookmark : this.bookmarks) {
			if (bookmark.mPage.equals(currentBookmark.mPage)) {
				isAdd = false;
				// Removing inside the for-each works only because the loop breaks right after;
				// another iteration would throw ConcurrentModificationException.
				this.bookmarks.remove(bookmark);
                this.history.removeHistory(bookmark.mUniqueID);
				break;
			}
		}

		if (isAdd) {
			this.bookmarks.add(currentBookmark);

			// 북마크 히스토리 작성
            this.history.addHistory(currentBookmark.mUniqueID);
		}

		return isAdd;
	}

	public void initialize() {
		// Each setting must be non-null and non-empty; the NullPointerException message names the
		// first one that fails.
		if (this.contentsPath == null || "".equals(this.contentsPath)) {
			throw new NullPointerException("mContentsPath is null");
		}
		if (this.bookmarkFileName == null || "".equals(this.bookmarkFileName)) {
			throw new NullPointerException("bookmarkFileName is null");
		}
		if (this.readPositionFileName == null || "".equals(this.readPositionFileName)) {
			throw new NullPointerException("readPositionFileName is null");
		}
		if (this.bookmarkHistoryFileName == null || "".equals(this.bookmarkHistoryFileName)) {
			throw new NullPointerException("bookmarkHistoryFileName is null");
		}

		// Must be set before the restore calls, which throw while it is false.
		this.initialized = true;

		this.restoreBookmarks();
		this.history.readHistory(StoragePaths.getFilePath(contentsPath, bookmarkHistoryFileName));

        this.restoreReadPosition();


		AppLog.debugTagged("AnnotationManager", "mContentsPath : " + this.contentsPath);
		AppLog.debugTagged("AnnotationManager", "mBookmarkFileName : " + this.bookmarkFileName);
		AppLog.debugTagged("AnnotationManager", "mReadPositionFileName : " + this.readPositionFileName);
		AppLog.debugTagged("AnnotationManager", "mBookmarkHistoryFileName : " + StoragePaths.getFilePath(contentsPath, bookmarkHistoryFileName));
	}

    /**
     * Writes bookmarks, then history, then read position; each writer catches its own errors, so
     * one failing file does not stop the others.
     */
    public void save() {
        if (!this.initialized)
            throw new ExceptionInInitializerError("AnnotationManager initialize error.");

        this.saveBookmarks();

        this.history.writeHistory(StoragePaths.getFilePath(contentsPath, bookmarkHistoryFileName));

        this.saveReadPosition();
    }

	public void removeBookmark(long UniqueID) {
		// Matches by ID; only the first match is removed, and an unknown ID leaves both the list
		// and the history unchanged.
		for (AnnotationBookmark bookmark : this.bookmarks) {
			if (bookmark.mUniqueID == UniqueID) {
				this.bookmarks.remove(bookmark);
                this.history.removeHistory(UniqueID);
				break;
			}
		}
	}

	public int getBookmarkCount() {
		return this.bookmarks.size();
	}

	public ArrayList<AnnotationBookmark> getBookmarks() {
		return this.bookmarks;
	}

	public String getPageNumber() {
		return this.pageNumber;
	}


    /** 해당 ID의 북마크 등록 유무 **/
    public boolean hasBookmark(long UniqueID) {
        if (this.bookmarks.size() == 0) {
            return false;
        }

        boolean hasBookmark = false;

        // Linear scan by ID that stops at the first match.
        for (AnnotationBookmark bookmark : this.bookmarks) {
            if (bookmark.mUniqueID == UniqueID) {
                hasBookmark = true;
                break;
            }
        }

        return hasBookmark;
    }

	/** 해당 페이지에 북마크 등록 유무 **/
	public boolean hasBookmarkAtPage(String page) {
		if (this.bookmarks.size() == 0)
			return false;

		boolean hasBookmark = false;

        for (AnnotationBookmark bookmark : this.bookmarks) {
			// Exact string comparison, so "1" and "01" count as different pages.
			if (bookmark.mPage.equals(page)) {
				hasBookmark = true;
				break;
			}
		}

		return hasBookmark;
	}

	public void setBookmarkFileName(String fileName) {
		this.bookmarkFileName = fileName;
	}
	public void setBookmarkHistoryFileName(String fileName) {
		this.bookmarkHistoryFileName = fileName;
	}

	public void setContentsPath(String path) {
		this.contentsPath = path;
	}

	public void setPageNumber(String page) {
		// Both null and "" throw NullPointerException, and the previous page is kept.
		if (page == null || "".equals(page))
			throw new NullPointerException("pageNumber is null.");
		this.pageNumber = page;
	}

	public void setReadPositionFileName(String fileName) {
		this.readPositionFileName = fileName;
	}

}
