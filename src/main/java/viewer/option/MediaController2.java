package viewer.option;

import udk.android.reader.view.pdf.PDFView;

/**
 * Told when the media of a PDF page becomes active, inactive, or changes its play state.
 */
public interface MediaController2 {

	void onMediaActivated(PDFView pdf);

	void onMediaDeactivated();

	void onMediaStateChanged(PDFView pdf);
}
