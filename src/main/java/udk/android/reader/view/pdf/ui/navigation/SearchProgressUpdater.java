/*
 * Writes search progress into the navigation service's text views as current/total, for example
 * 3/10, with a label saying searching or completed; because it touches views, it belongs on their
 * UI thread.
 */
package udk.android.reader.view.pdf.ui.navigation;

/**
 * Update search process.
 */
final class SearchProgressUpdater implements Runnable {
    final NavigationService service;
    final int page;
    final int total;
    final boolean completed;

    SearchProgressUpdater(NavigationService service, int cp, int tp, boolean completed) {
        this.service = service;
        this.page = cp;
        this.total = tp;
        this.completed = completed;
    }

    @Override
    public final void run() {
        this.service.progressText.setText(this.page + "/" + this.total);
        this.service.stateText.setText(this.completed ? "completed" : "now searching");
    }
}
