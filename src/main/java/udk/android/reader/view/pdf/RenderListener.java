/*
 * Callback contract for rendering: loading-needed start and end, plus a notification for each
 * rendered frame.
 */
package udk.android.reader.view.pdf;

public interface RenderListener {
	void onNeedLoadingStart();
	void onNeedLoadingEnd();

	void onFrameRendered(RenderEvent event);
}
