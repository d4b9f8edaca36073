package comicviewer.engine.core.api.listener;

/**
 * Page events of the comic view: the page shown changed (1-based page, page count, percent read),
 * the reader tried to turn past the first or the last page, or the menu should hide.
 */
public interface PageEventListener {
	void onFirstPage();
	void onLastPage();
	void onPageChanged(int current, int total, int percent);
	void onHideMenu();
}
