/*
 * Callback given the outline entry that was activated.
 */
package udk.android.reader.pdf;

public interface OutlineListener {
	void onOutlineActivated(Outline dest);
}
