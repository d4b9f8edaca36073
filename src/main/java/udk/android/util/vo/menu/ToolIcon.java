/*
 * Draws the image, then a corner badge with the letter "c" when constructed as badged, and a
 * one-pixel border while activated; paints are created on the first draw that needs them and
 * reused afterwards.
 */
package udk.android.util.vo.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

public class ToolIcon extends ImageView {

    public ToolIcon(Context context, boolean badged) {
        
        super(context);
        this.badged = badged;
    }
    
    private boolean badged;
    
    private boolean activated;
    
    private Paint circlePaint;
    
    private Paint textPaint;
    
    private Paint borderPaint;
    
    @Override
    protected final void onDraw(Canvas canvas) {
        
        super.onDraw(canvas);
        
        int w = this.getWidth();
        int h = this.getHeight();
        
        if(badged) {
            
            // Geometry scales from the shorter side: for a 100 by 60 view the circle has radius 15
            // at (75, 45) and the text size is 18.
            float len = Math.min(w, h);
            
            if(circlePaint == null) {
                
                circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                circlePaint.setColor(0x44000000);                
            }
            
            if(textPaint == null) {
                
                textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(0x88FFFFFF);
                // Text size is fixed at the first badged draw; later resizes keep it.
                textPaint.setTextSize(0.3f * len);                
            }
            
            float rr = 0.5f * len;
            canvas.drawCircle(w * 0.75f, h * 0.75f, rr * 0.5f, circlePaint);
            
            Rect bound = new Rect();
            // Glyph bounds centre the "c" horizontally between 0.5w and 0.5w + rr and vertically
            // within the bottom rr pixels.
            textPaint.getTextBounds("c", 0, 1, bound);
            canvas.drawText("c",                        
                            w * 0.5f + (rr - bound.width()) * 0.5f, 
                            h - (rr - bound.height()) * 0.5f, 
                            textPaint);
        }
        
        if(activated) {

            if(borderPaint == null) {
                
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(1);
                borderPaint.setColor(0xBBFFFFFF);
            }
            
            canvas.drawRect(new Rect(0, 0, w, h), borderPaint);
        }
    }

    public void setToolActivated(boolean b) {

        this.activated = b;
        // postInvalidate queues the redraw for the UI thread, so callers need not be on it.
        this.postInvalidate();
    }
}
