/*
 * Drag shadow for a Scrap: it sizes the shadow to the scrap's view bounds plus a margin, then
 * paints a blurred copy of the polygon beneath the PDF view's own drawing clipped to that polygon,
 * so the dragged image shows only the page content inside the outline. The page-space path and the
 * view-space snapshot are lined up through the rectangles from area and
 * convertPageBoundsToViewBounds.
 */
package udk.android.reader.view.pdf.scrap;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import udk.android.reader.view.pdf.PDFView;

public class ScrapDragShadowBuilder extends View.DragShadowBuilder {

    private static final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        shadowPaint.setColor(0xaa000000);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
    }

    private Scrap scrap;
    private PDFView pdfView;

    private float touchX;

    private float touchY;

    private int shadowOffset;

    public ScrapDragShadowBuilder(Scrap scrap, PDFView pdfView, float touchX, float touchY) {
        this.scrap = scrap;
        this.pdfView = pdfView;

        this.touchX = touchX;
        this.touchY = touchY;

        // Margin in pixels added on every side of the shadow and shifted into the drawing, giving
        // the blur room.
        this.shadowOffset = 10;
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.save();

        canvas.translate(this.shadowOffset, this.shadowOffset);
        
        float zoom = this.pdfView.getZoom();
        RectF scrapAreaInPage = this.scrap.area(zoom);
        RectF scrapAreaInView = this.pdfView.convertPageBoundsToViewBounds(scrapAreaInPage);
        
        // Draw shadow
        {
            canvas.save();
            
            canvas.translate(-scrapAreaInPage.left, -scrapAreaInPage.top);
            canvas.drawPath(this.scrap.getPath(zoom), shadowPaint);
            // A second pass 3 pixels lower and to the right deepens the blurred shadow.
            canvas.translate(3, 3);
            canvas.drawPath(this.scrap.getPath(zoom), shadowPaint);
            
            canvas.restore();
        }

        // Draw view
        {
            canvas.save();
            
            canvas.translate(-scrapAreaInPage.left, -scrapAreaInPage.top);
            // The clip is fixed while the path sits at the shadow origin; the translations after
            // it move the snapshot but not the clip, so the view content is shifted under a
            // stationary polygon clip.
            canvas.clipPath(this.scrap.getPath(zoom));
            canvas.translate(scrapAreaInPage.left,scrapAreaInPage.top);
            
            canvas.translate(-scrapAreaInView.left, -scrapAreaInView.top);
            this.pdfView.snapshot(canvas);
            
            canvas.restore();
        }
        
        canvas.restore();
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        float zoom = this.pdfView.getZoom();
        RectF scrapAreaInPage = this.scrap.area(zoom);
        RectF scrapAreaInView = this.pdfView.convertPageBoundsToViewBounds(scrapAreaInPage);

        // Example: a view rectangle 80 wide at left 100 with a touch at x 150 gives a shadow 100
        // wide and a touch point at x 60.
        shadowSize.x = (int) (scrapAreaInView.width()) + this.shadowOffset * 2;
        shadowSize.y = (int) (scrapAreaInView.height()) + this.shadowOffset * 2;

        shadowTouchPoint.x = (int) (this.touchX - scrapAreaInView.left + this.shadowOffset);
        shadowTouchPoint.y = (int) (this.touchY - scrapAreaInView.top + this.shadowOffset);
    }

}
