/*
 * Callback receiving image selection changes with previous and current images.
 */
package udk.android.reader.view.pdf;

public interface ImageSelectionListener {
	void onImageSelectionChanged(ImageSelectionEvent event);
}
