/*
 * Implements the AnnotationListener callbacks shown here with empty bodies, so a listener can
 * extend this class and override only the events it needs. Add, update, remove, selection, tap,
 * import, flatten and invalidation notices are all ignored by default.
 */
package udk.android.reader.pdf.annotation;

import android.view.MotionEvent;

public class AnnotationAdapter implements AnnotationListener {

    @Override
    public void onAnnotationAdded(AnnotationEvent event) {

    }

    /**
     * This is the only callback here that returns a value, and it answers false. A subclass that
     * needs a different answer for selection changes must override it.
     */
    @Override
    public boolean onSelectedAnnotationChanging(AnnotationEvent event) {
        return false;
    }

    @Override
    public void onSelectedAnnotationChanged(AnnotationEvent event) {

    }

    @Override
    public void onPredrawnAnnotationBitmapInvalidated(AnnotationEvent event) {

    }

    @Override
    public void onAnnotationUpdated(AnnotationEvent event) {

    }

    @Override
    public void onAnnotationRemoved(AnnotationEvent event) {

    }

    @Override
    public void onAnnotationLookuped(AnnotationEvent event) {

    }

    @Override
    public void onAnnotationAppearenceChanged(AnnotationEvent event) {

    }

    @Override
    public void onAnnotationImported(AnnotationEvent event) {

    }

    @Override
    public void onAnnotationsAllInvalidated() {

    }

    @Override
    public void onModifiedCallack(ModifiedCallback callack) {

    }

    @Override
    public void onAnnotationTapped(AnnotationEvent event, MotionEvent motionEvent) {

    }

    @Override
    public void onAnnotationFlattened(AnnotationEvent event) {

    }
}
