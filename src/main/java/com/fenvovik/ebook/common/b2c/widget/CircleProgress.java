/*
 * Draws a round progress indicator. setProgress clamps the value to 0–100 and invalidates the
 * view, and onDraw paints a faint full track circle, then a blue arc that starts at the top and
 * sweeps clockwise in proportion to the progress.
 */
package com.fenvovik.ebook.common.b2c.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress ring of the shelf and free-book cells: a faint full circle with an arc from the
 * top that covers progress percent (0 to 100) of it.
 */
public class CircleProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp in pixels, so a density of 2 gives a 6 px line for both paints.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(60, 0, 0, 0));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(0x36, 0x5f, 0xdd));
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = arcPaint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke width so the stroke stays inside the view: a 48 px
        // view with a 6 px stroke gets bounds 3..45.
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, trackPaint);
        // -90 degrees is twelve o'clock, and the float math makes progress 25 sweep 90 degrees
        // clockwise.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, arcPaint);
    }
}
