package comicviewer.engine.core.api.listener;

import com.garrevio.viewer.framework.data.InputRegionType;

/**
 * The bookmark mark of the left or right page is shown (page bookmarked) or hidden.
 */
public interface BookmarkRegionListener {
	void onBookmarkShow(InputRegionType region);
	void onBookmarkHide(InputRegionType region);
}
