/*
 * Runnable that calls deactivateSubMenu directly on a given AdvancedToolbar, not through a PDF
 * view's toolbar service.
 */
package udk.android.reader.view.pdf.menu;

final class ToolbarDeactivateRunnable implements Runnable {
    final AdvancedToolbar toolbar;

    ToolbarDeactivateRunnable(final AdvancedToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        toolbar.deactivateSubMenu();
    }
}
