package viewer.option;

/**
 * Asked to open the writing (pen) tools for an annotation.
 */
public interface WriteCallback {
	void onWriteAnnotation();
}
