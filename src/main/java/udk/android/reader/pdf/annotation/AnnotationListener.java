/*
 * Callbacks that AnnotationService sends as annotations are added, removed, updated, selected or
 * imported. Each event carries the annotation it concerns, or a list of them in currents.
 */
package udk.android.reader.pdf.annotation;

import android.view.MotionEvent;

public interface AnnotationListener {

	void onAnnotationAdded(AnnotationEvent event);

	/**
	 * Returning true keeps the current selection (the change is taken over by the listener).
	 */
	boolean onSelectedAnnotationChanging(AnnotationEvent event);

	void onSelectedAnnotationChanged(AnnotationEvent event);

	void onPredrawnAnnotationBitmapInvalidated(AnnotationEvent event);

	void onAnnotationUpdated(AnnotationEvent event);

	void onAnnotationRemoved(AnnotationEvent event);

	void onAnnotationLookuped(AnnotationEvent event);

	void onAnnotationAppearenceChanged(AnnotationEvent event);

	void onAnnotationImported(AnnotationEvent event);

	/**
	 * AnnotationService.removeAll sends this after its removal event, and sends it even when
	 * nothing was stored.
	 */
	void onAnnotationsAllInvalidated();

	void onModifiedCallack(ModifiedCallback callack);

	void onAnnotationTapped(AnnotationEvent event, MotionEvent motionEvent);

	void onAnnotationFlattened(AnnotationEvent event);
}
