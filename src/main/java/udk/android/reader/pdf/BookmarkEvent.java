/*
 * Carries the bookmark that a BookmarkListener callback is about.
 */
package udk.android.reader.pdf;

public class BookmarkEvent {
	public Bookmark bookmark;
}
