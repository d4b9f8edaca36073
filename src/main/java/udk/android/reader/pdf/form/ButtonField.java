/*
 * Abstract base for button fields that adds no state and passes every constructor argument
 * unchanged to FormField.
 */
package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

abstract public class ButtonField extends FormField {
	public ButtonField(PDF pdf, int fieldIndex, String fieldTitle, int flag, String defaultValue) {
		super(pdf, fieldIndex, fieldTitle, flag, defaultValue);
	}
}
