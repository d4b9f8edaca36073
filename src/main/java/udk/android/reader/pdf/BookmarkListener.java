/*
 * Callbacks taking a BookmarkEvent when a bookmark's link is requested, or it is updated,
 * activated or deactivated.
 */
package udk.android.reader.pdf;

public interface BookmarkListener {
	void onBookmarkLinkRequested(BookmarkEvent param1);

	void onBookmarkUpdated(BookmarkEvent param1);

	void onBookmarkActivated(BookmarkEvent param1);

	void onBookmarkDeactivated(BookmarkEvent param1);
}
