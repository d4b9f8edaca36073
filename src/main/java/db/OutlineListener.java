/*
 * Gets OutlineManager's result: false with a null result when there is no outline root.
 */
package db;

public interface OutlineListener {
	void onOutlineParsed(boolean succeeded, OutlineParseResult result);
}
