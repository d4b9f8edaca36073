/*
 * Runnable that holds a scrollbar view and a visibility value, and applies that value to the view
 * whenever it is run.
 */
package udk.android.reader.view;

final class ScrollbarVisibilityRunnable implements Runnable {
    final ScrollbarView scrollbar;
    final int visibility;

    ScrollbarVisibilityRunnable(ScrollbarView scrollbar, int visibility) {
        this.scrollbar = scrollbar;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        scrollbar.setVisibility(visibility);
    }
}
