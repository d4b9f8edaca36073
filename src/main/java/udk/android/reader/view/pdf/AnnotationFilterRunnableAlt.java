/*
 * Does the same job as the input-listener variant but is fed by a filter menu selection listener;
 * running it passes the chosen text to the annotation list's uiUpdateFilter.
 */
package udk.android.reader.view.pdf;

/* package */ final class AnnotationFilterRunnableAlt implements Runnable{
	final AnnotationListView$FilterMenu$FilterSelectListener outer1;
	final String text;
	AnnotationFilterRunnableAlt(AnnotationListView$FilterMenu$FilterSelectListener outer1, String text){
		this.outer1 = outer1;
		this.text = text;
	}

	public void run() {
		this.outer1.this$1.this$0.annotationList.uiUpdateFilter(text);
	}
}
