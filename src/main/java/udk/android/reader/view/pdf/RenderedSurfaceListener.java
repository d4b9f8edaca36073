/*
 * Receives the new width and height each time a RenderedSurface's size is updated.
 */
package udk.android.reader.view.pdf;

public interface RenderedSurfaceListener {
	public void onSizeUpdated(RenderedSurfaceEvent event);
}
