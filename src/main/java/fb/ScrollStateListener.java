/*
 * Callback that reports whether scrolling is active.
 */
package fb;

public interface ScrollStateListener {
	void onScrollStateChanged(boolean isActive);
}
