/*
 * Carries a filter string from a filter input listener and, when run, hands it to the annotation
 * list's uiUpdateFilter, which it reaches through the listener's enclosing references.
 */
package udk.android.reader.view.pdf;

/* package */ final class AnnotationFilterRunnable implements Runnable{
	final AnnotationListView$FilterArea$FilterInput$FilterInputListener outer2;
	final String text;
	AnnotationFilterRunnable(AnnotationListView$FilterArea$FilterInput$FilterInputListener outer2, String text){
		this.outer2 = outer2;
		this.text = text;
	}

	public void run() {
		this.outer2.this$2.this$1.this$0.annotationList.uiUpdateFilter(text);
	}
}
