package comicviewer.engine.core.api.listener;

import com.garrevio.viewer.framework.data.InputRegionType;

/**
 * Touches on the comic view: a tap in one of the input regions, a request for the thumbnail
 * strip, and the start of a page turn.
 */
public interface PageTouchListener {
	void onThumbnailRequest();
	void onRegionTap(InputRegionType inputRegionType);
	void onPageTurnStart();
}
