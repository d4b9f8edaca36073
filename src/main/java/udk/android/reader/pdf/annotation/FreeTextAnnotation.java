package udk.android.reader.pdf.annotation;

/**
 * A text box on a page.
 */
public class FreeTextAnnotation extends Annotation {

	/**
	 * Whether auto-sized form fields use the single-line default font size.
	 */
	public static boolean USE_SINGLELINE_DEFAULT_FONTSIZE = false;

	public FreeTextAnnotation(int page) {
		super(page, "FreeText");
	}
}
