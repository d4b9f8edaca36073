/*
 * A Picasso transformation that draws the image into a smaller bitmap and, on API 17 and newer,
 * blurs it through BlurUtil. The constructors clamp the radius, transform does the work and
 * recycles the source, and key describes the settings for Picasso's cache.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
    /**
     * The application context is kept so the transformation does not hold on to an activity.
     */
    private Context context;
    private int radius;
    private int sampling;
    private static int maxRadius = 25;
    private static int defaultSampling = 1;

    public BlurTransformation(Context context, int radius) {
        this(context, radius, defaultSampling);
    }

    public BlurTransformation(Context context, int radius, int sampling) {
        this.context = context.getApplicationContext();
        this.radius = radius;
        // The radius is clamped to 1 through 25, so 40 becomes 25 and 0 becomes 1.
        if (this.radius > maxRadius)
            this.radius = maxRadius;
        else if (this.radius <= 0)
            this.radius = 1;
        // Sampling is not clamped. It divides the width and height in transform, so a sampling of
        // zero throws ArithmeticException there.
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = null;
        // With sampling 2, a 400 by 300 source gives a 200 by 150 bitmap, and the canvas scale of
        // 0.5 makes the full source fit it.
        int sampledWidth = source.getWidth() / sampling;
        int sampledHeight = source.getHeight() / sampling;
        blurred = Bitmap.createBitmap(sampledWidth, sampledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurred);
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscaled drawing.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        // Below API 17, or when RenderScript throws, the downscaled but unblurred bitmap is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                blurred = BlurUtil.blur(context, blurred, radius);
            } catch (RSRuntimeException e) {

            }
        }

        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();

        return blurred;
    }

    @Override
    public String key() {
        // Both settings are in the key, so results with different parameters are cached
        // separately.
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
