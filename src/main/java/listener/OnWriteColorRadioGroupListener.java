package listener;

import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteColor;

/**
 * Told which pen colour was picked in the writing options' colour row (WriteColorRadioGroup).
 */
public interface OnWriteColorRadioGroupListener {
	void onColorSelected(WriteColor color);
}
