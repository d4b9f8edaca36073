/*
 * Interface with one method, getPage, giving the page number tied to an action caller.
 */
package udk.android.reader.pdf.action;

public interface ActionCaller {
	int getPage();
}
