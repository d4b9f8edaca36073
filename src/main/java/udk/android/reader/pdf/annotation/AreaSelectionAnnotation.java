/*
 * Abstract instant annotation whose type name and displayed type name are both the fixed string
 * "AreaSelection".
 */
package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

public abstract class AreaSelectionAnnotation extends InstantAnnotation {
	
	public AreaSelectionAnnotation(PDF pdf, int page, double[] rect) {
		super(pdf, page, rect);
	}
	
	@Override
	public String getDisplayedTypeName() {
		return getTypeName();
	}
	
	@Override
	public String getTypeName() {
		return "AreaSelection";
	}
}
