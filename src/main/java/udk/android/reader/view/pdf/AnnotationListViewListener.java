/*
 * Callbacks from an annotation list view: a request to close it, and a tap on an annotation.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;

public interface AnnotationListViewListener {
    public void onCloseRequest();
    public void onItemClick(Annotation ann);
}
