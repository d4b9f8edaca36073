package udk.android.reader.pdf.annotation;

/**
 * Told when the annotations of the document have been modified.
 */
public interface ModifiedCallback {
	void onModified(boolean modified);
}
