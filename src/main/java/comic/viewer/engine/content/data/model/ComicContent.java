/*
 * Opens a comic's unpacked content folder through one shared ComicSession and exposes its pages,
 * thumbnails, sound effects, page metadata and bookmarks. The constructor only builds the session,
 * so nothing is read until load runs. load opens the session, then fills its annotation store with
 * bookmarks and read status. The bookmark list holds saved data only after load succeeds. The
 * inner view classes keep no state of their own and read through the session on each call.
 */
package comic.viewer.engine.content.data.model;

import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;
import com.garrevio.viewer.framework.comic.page.ComicSession;
import com.garrevio.viewer.framework.comic.page.MediaEntry;
import com.garrevio.viewer.framework.comic.page.PageItem;
import com.garrevio.viewer.framework.comic.page.ThumbnailEntry;
import com.garrevio.viewer.framework.data.ComicAudioData;
import com.garrevio.viewer.framework.data.ComicServiceFormatType;
import com.garrevio.viewer.framework.data.PageReadDirectionType;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The opened comic: its pages, thumbnails, sound effects, page metadata and bookmarks, read from
 * the unpacked content folder through a ComicSession.
 */
public class ComicContent {
	private ComicSession session;

	public ComicContent(String contentDirectory, String tempDirectory, String thumbnailDirectory, String decryptKey, PageReadDirectionType pageReadDirectionType, ComicServiceFormatType contentFormatType, ComicAudioData callbackData) {
		// The three file names are fixed here for the session to resolve; read direction, format
		// type and audio callback are passed to it as given.
		this.session = new ComicSession(contentDirectory, "annotation.json", "bookmark.json", "readposition.json",
				pageReadDirectionType, contentFormatType, callbackData);
	}

	/**
	 * Reads the page list (false when the folder holds no page image), thumbnails, media and
	 * metadata, then the saved bookmarks.
	 */
	public boolean load() {
		// When open fails, load returns at once and the annotation store is never filled.
		if (!session.open()) {
			return false;
		}
		// This runs after open so that the page list passed in is already read.
		session.getAnnotationStore().loadBookmarks(session.getBookmarkPath(), session.getPages());
		session.getAnnotationStore().loadReadStatus(session.getAnnotationPath());
		return true;
	}

	public ComicSession getSession() {
		return session;
	}

	public int getPageCount() {
		return session.getPageCount();
	}

	/**
	 * Each getter builds a new view, but a view that is kept still sees later session changes
	 * because it reads the session on every call.
	 */
	public BookmarkData getBookmarkData() {
		return new BookmarkData();
	}

	public PageImageData getPageImageData() {
		return new PageImageData();
	}

	public SoundEffectData getSoundEffectData() {
		return new SoundEffectData();
	}

	public ThumbnailData getThumbnailData() {
		return new ThumbnailData();
	}

	public PageListData getPageListData() {
		return new PageListData();
	}

	public class BookmarkData {
		public ArrayList<ComicBookmarkInfo> getBookmarkList() {
			return session.getAnnotationStore().getBookmarks();
		}
	}

	public class PageImageData {
		public int getCount() {
			return session.getPageCount();
		}

		public ArrayList<PageItem> getList() {
			return session.getPages();
		}
	}

	public class SoundEffectData {
		public ArrayList<MediaEntry> getSoundEffectList() {
			return session.getMediaList().getItems();
		}
	}

	public class ThumbnailData {
		public String getThumbnailDirectory() {
			return session.getThumbnailList().getThumbDir();
		}

		public ArrayList<ThumbnailEntry> getThumbnailList() {
			return session.getThumbnailList().getItems();
		}
	}

	public class PageListData {
		public JSONArray getPageArray() {
			return session.getMetadata().getMetaList();
		}
	}
}
