package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write;

/**
 * The previous / next page buttons of the writing mode's page bar (WriteSeekBar).
 */
public interface WriteSeekBarListener {
	void onPrev();

	void onNext();
}
