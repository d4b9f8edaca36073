/*
 * Lazily built singleton that creates each page-curl Paint on its first request and then returns
 * the same cached object. The cached paints are shared, so callers that need another alpha use the
 * overloads, which return a fresh copy and leave the cached paint unchanged.
 */
package udk.android.reader.view.pdf.pagecurl;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.DrawUtil;

public class PageCurlingPaintService {

    private static PageCurlingPaintService instance;

    public static PageCurlingPaintService getInstance() {
        if (instance == null) {
            instance = new PageCurlingPaintService();
        }
        return instance;
    }

    private Paint backgroundPaint;
    private Paint gradientPaint;
    private Paint backgroundBorderPaint;

    private PageCurlingPaintService() {
    }

    public Paint getPaintForBackground() {
        if (this.backgroundPaint == null) {
            this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.backgroundPaint.setStyle(Paint.Style.FILL);
            // The first argument is 255 minus PAGE_FOLDING_REFLECTION_ALPHA and the other three
            // are 255, so a larger configured value gives a smaller first component.
            this.backgroundPaint.setColor(DrawUtil.getColor32(255 - LibConfiguration.PAGE_FOLDING_REFLECTION_ALPHA, 255, 255,
                    255));
        }

        return this.backgroundPaint;
    }

    public Paint getPaintForBackgroundBorder() {
        if (this.backgroundBorderPaint == null) {
            this.backgroundBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.backgroundBorderPaint.setStyle(Paint.Style.STROKE);
            this.backgroundBorderPaint.setStrokeWidth(1);
            // Opaque dark gray outline, 1 pixel wide.
            this.backgroundBorderPaint.setColor(0xff333333);
        }

        return this.backgroundBorderPaint;
    }

    public Paint getPaintForBackgroundBorder(int alpha) {
        Paint paint = new Paint(getPaintForBackgroundBorder());
        paint.setAlpha(alpha);
        return paint;
    }

    public Paint getPaintForGradiant() {
        if (this.gradientPaint == null) {
            this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Vertical gradient from black at alpha 0x99 at y 0 to fully transparent at y 20;
            // CLAMP keeps the end colors outside that band, so callers translate the canvas to
            // place it.
            this.gradientPaint.setShader(new LinearGradient(0, 0, 0, 20, 0x99000000, 0, Shader.TileMode.CLAMP));
        }

        return this.gradientPaint;
    }

    /**
     * The alpha on the copy scales the shader output: 0 hides the gradient, 255 leaves it at full
     * strength.
     */
    public Paint getPaintForGradiant(int alpha) {
        Paint paint = new Paint(getPaintForGradiant());
        paint.setAlpha(alpha);
        return paint;
    }

}
