/*
 * Typewriter variant of a free-text annotation. It writes intent FreeTextTypeWriter to XFDF after
 * the base attributes. It turns off border style, border width, inner color and scale adjustment.
 * It allows horizontal growth, shrinking its bounds to fit the text, and hit-area checks.
 */
package udk.android.reader.pdf.annotation;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;

public class FreeTextTypeWriterAnnotation extends FreeTextAnnotation {
	
	public FreeTextTypeWriterAnnotation(PDF pdf, int page, double[] rect) {
		super(pdf, page, rect);
	}
	
	@Override
	public void exportToXFDF(AnnotationService service, Element root) {
		super.exportToXFDF(service, root);
		
		root.setAttribute("intent", "FreeTextTypeWriter");
	}
	
	@Override
	public boolean isBorderStyleUsable() {
		return false;
	}
	
	@Override
	public boolean isBorderWidthUsable() {
		return false;
	}
	
	@Override
	public boolean isBoundsDecreasableForTextFit() {
		return true;
	}
	
	@Override
	public boolean isCheckHitArea() {
		return true;
	}
	
	@Override
	public boolean isHorizontalExpandable() {
		return true;
	}
	
	@Override
	public boolean isInnerColorUsable() {
		return false;
	}
	
	@Override
	public boolean isScaleAdjustable() {
		return false;
	}
}
