package db;

import android.view.KeyEvent;

/**
 * A panel of the PDF viewer driven by the activity's messages: the navigator bars and the full
 * popups (contents, bookmarks, search). Each takes events and keys and can be destroyed; the
 * rest of the calls are answered by the panels that have them.
 */
public interface NavigatorContract {

	default void onEvent(Object... data) {
		onUpdate(data);
	}

	boolean dispatchKeyEvent(KeyEvent event);

	void destroy();

	default void show() {
	}

	default void hide() {
	}

	default boolean isShowing() {
		return isVisible();
	}

	default boolean isVisible() {
		return false;
	}

	default boolean setMode(boolean flag) {
		return false;
	}

	default boolean isMode(boolean mode) {
		return false;
	}

	default void onResume() {
	}

	default void onPause() {
	}

	default void reload() {
	}

	default void onUpdate(Object... args) {
	}

	default boolean isInputBlocked() {
		return false;
	}

	default void showMenu() {
	}

	default void hideMenu() {
	}

	default void clickReadButton() {
	}

	default void closeTtsDialog() {
	}
}
