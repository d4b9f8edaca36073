/*
 * Contract for a page-curl engine: it draws its effect onto a Canvas with a Renderer, is activated
 * from a point, starts next or previous folds and reports to a listener.
 */
package udk.android.reader.view.pdf.pagecurl;

import android.graphics.Canvas;
import android.graphics.PointF;

import udk.android.reader.view.pdf.Renderer;

public interface PageCurlingProcessor {

    void drawEffect(Canvas canvas, Renderer renderer);

    PageCurlingEvent getEvent();

    boolean isActivated();

    void activate(PointF point);

    void confirmStartActivated(PointF hitPoint);

    void startFoldingNext();

    void startFoldingPrev();

    void setListener(PageCurlingListener pageCurlingListener);

    void removeListener();

}
