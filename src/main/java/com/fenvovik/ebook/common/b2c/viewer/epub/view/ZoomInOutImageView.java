/*
 * An image view that lets the user pan with one finger and pinch-zoom with two, using three
 * matrices. fitMatrix is the working matrix that gestures edit. savedMatrix is a snapshot taken
 * when a gesture starts, so each move is rebuilt from it rather than compounded. displayMatrix
 * holds the last constrained result. Each touch event updates fitMatrix, then constrainMatrix
 * clamps it in place and copies it to displayMatrix, which is what gets shown. setupView centers
 * and fits the image; it runs after the first layout and whenever a new bitmap or resource is set.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvovik.ebook.common.b2c.R;

public class ZoomInOutImageView extends AppCompatImageView
        implements ScaleGestureDetector.OnScaleGestureListener {
    private final String tag = ZoomInOutImageView.class.getSimpleName();
    private final boolean locked = false;
    private final int initialMode = 0;

    /**
     * Current gesture is initialMode (0) for none, or drag or zoom; move events act only in drag
     * or zoom.
     */
    private int touchMode = initialMode;
    private static final int drag = 1;
    private static final int zoom = 2;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger span when zoom mode began; the pinch scale is the current span divided by this.
     */
    private float previousSpan = 1f;
    private Matrix savedMatrix;
    private Matrix fitMatrix;
    private Matrix displayMatrix;
    private boolean initialized = false;
    /**
     * Created anew on each setupView call, which must have run before onTouchEvent is called.
     */
    public ScaleGestureDetector scaleDetector;

    public ZoomInOutImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomInOutImageView(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type makes the view draw with the image matrix set below instead of its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        this.fitMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.displayMatrix = new Matrix();
    }

    private void applyConstraints(final Matrix newFitMatrix) {
        constrainMatrix(newFitMatrix, this);
    }

    /**
     * Clamps the scale and translation of newFitMatrix in place and copies the result to
     * displayMatrix; only the scale and translation entries are changed. Translation is first
     * clamped using the scale before any adjustment, while the centering at the end uses the final
     * scale. Returns without change when there is no drawable.
     */
    private void constrainMatrix(final Matrix newFitMatrix,
                                 final ImageView applyingImageView) {
        final float[] values = new float[9];
        newFitMatrix.getValues(values);

        final float[] fitValues = new float[9];
        // The previous display matrix supplies the fallback scale and translation when the zoom
        // limit is passed.
        this.displayMatrix.getValues(fitValues);

        int imv_w = applyingImageView.getWidth();
        int imv_h = applyingImageView.getHeight();
        int bmp_w;
        int bmp_h;

        Drawable d = applyingImageView.getDrawable();
        if (d == null) {
            return;
        }

        bmp_w = d.getIntrinsicWidth();
        bmp_h = d.getIntrinsicHeight();

        int virtualImageWidth = (int) (values[Matrix.MSCALE_X] * bmp_w);
        int virtualImageHeight = (int) (values[Matrix.MSCALE_Y] * bmp_h);

        // Keeps the image edges at or beyond the view edges. With a 1000 px wide view and a 1500
        // px wide scaled image, X translation is held between -500 and 0.
        if (values[Matrix.MTRANS_X] < imv_w - virtualImageWidth) {
            values[Matrix.MTRANS_X] = imv_w - virtualImageWidth;
        }
        if (values[Matrix.MTRANS_Y] < imv_h - virtualImageHeight) {
            values[Matrix.MTRANS_Y] = imv_h - virtualImageHeight;
        }
        if (values[Matrix.MTRANS_X] > 0) {
            values[Matrix.MTRANS_X] = 0;
        };
        if (values[Matrix.MTRANS_Y] > 0) {
            values[Matrix.MTRANS_Y] = 0;
        };

        // Beyond the maximum zoom, fall back to the last displayed matrix
        if (values[Matrix.MSCALE_X] > 10 || values[Matrix.MSCALE_Y] > 10) {
            values[Matrix.MSCALE_X] = fitValues[Matrix.MSCALE_X];
            values[Matrix.MSCALE_Y] = fitValues[Matrix.MSCALE_Y];
            values[Matrix.MTRANS_X] = fitValues[Matrix.MTRANS_X];
            values[Matrix.MTRANS_Y] = fitValues[Matrix.MTRANS_Y];
        }

        if (bmp_w <= imv_w && bmp_h <= imv_h) {
            // Images that fit the view are never shown below their natural size
            if (values[Matrix.MSCALE_X] < 1) {
                values[Matrix.MSCALE_X] = 1;
            }
            if (values[Matrix.MSCALE_Y] < 1) {
                values[Matrix.MSCALE_Y] = 1;
            }
        } else {

            // Larger images shrunk below the view size snap back to fit the view
            if (virtualImageWidth < imv_w && virtualImageHeight < imv_h) {

                // Portrait images fit by height first and others by width; if that makes the other
                // side overflow, the checks below refit by the other dimension.
                if (bmp_w < bmp_h) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) imv_h
                            / bmp_h;
                } else {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) imv_w
                            / bmp_w;
                }

                virtualImageWidth = (int) (values[Matrix.MSCALE_X] * bmp_w);
                virtualImageHeight = (int) (values[Matrix.MSCALE_Y] * bmp_h);

                if (virtualImageWidth > imv_w) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) imv_w
                            / bmp_w;
                }
                if (virtualImageHeight > imv_h) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) imv_h
                            / bmp_h;
                }
            }
        }

        // Along any axis where the final scaled image is smaller than the view, center it,
        // overriding the earlier clamp.
        int viw = (int) (bmp_w * values[Matrix.MSCALE_X]);
        int vih = (int) (bmp_h * values[Matrix.MSCALE_Y]);

        if (viw < imv_w) {
            values[Matrix.MTRANS_X] = ((float) imv_w / 2) - ((float) viw / 2);
        }
        if (vih < imv_h) {
            values[Matrix.MTRANS_Y] = ((float) imv_h / 2) - ((float) vih / 2);
        }
        // Writing back into the argument keeps the caller's fitMatrix itself constrained, so the
        // next gesture snapshot starts from clamped values.
        newFitMatrix.setValues(values);
        this.displayMatrix.set(newFitMatrix);

    }

    /**
     * Midpoint of pointers 0 and 1, used as the pivot for pinch scaling; the event must carry at
     * least two pointers.
     */
    private void computeMidPoint(final PointF point, final MotionEvent event) {
        final float x = event.getX(0) + event.getX(1);
        final float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Shows fitMatrix as it is, without constraining it.
     */
    private void applyFitMatrix(final Matrix newFitMatrix) {
        setImageMatrix(this.fitMatrix);
    }

    /**
     * Determine the space between the first two fingers
     */
    private float getFingerSpacing(final MotionEvent event) {
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Runs a first constrain, display and fit pass, then makes a fresh scale detector; the pass
     * depends on the view's size, which is why onLayout triggers it.
     */
    protected void setupView() {
        setBackgroundResource(R.color.color_ffffff);
        constrainMatrix(this.fitMatrix, this);
        setImageMatrix(this.fitMatrix);
        fitToView();
        this.scaleDetector = new ScaleGestureDetector(getContext(), this);
    }

    /**
     * Resets translation to zero. Only for images larger than the view in either dimension does it
     * pick the largest uniform scale that fits; smaller images keep the scale already in
     * fitMatrix. Example: with a 1080x1920 view and a 1500x2000 image, it first tries 1920/2000 =
     * 0.96, giving a width of 1440, which is more than 1080. The scale then becomes 1080/1500 =
     * 0.72, for a size of 1080x1440, and a Y translation of (1920 - 1440) / 2 = 240 centers it.
     */
    public void fitToView() {
        final float[] values = new float[9];
        this.fitMatrix.getValues(values);

        int imv_w = getWidth();
        int imv_h = getHeight();
        int bmp_w;
        int bmp_h;

        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        bmp_w = d.getIntrinsicWidth();
        bmp_h = d.getIntrinsicHeight();

        int virtualImageWidth;
        int virtualImageHeight;

        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;

        // Shrink only images larger than the view.
        if (bmp_w > imv_w || bmp_h > imv_h) {

            if (bmp_w < bmp_h) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) imv_h
                        / bmp_h;
            } else {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) imv_w
                        / bmp_w;
            }

            virtualImageWidth = (int) (values[Matrix.MSCALE_X] * bmp_w);
            virtualImageHeight = (int) (values[Matrix.MSCALE_Y] * bmp_h);

            if (virtualImageWidth > imv_w) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) imv_w
                        / bmp_w;
            }
            if (virtualImageHeight > imv_h) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) imv_h
                        / bmp_h;
            }
        }

        int viw = (int) (bmp_w * values[Matrix.MSCALE_X]);
        int vih = (int) (bmp_h * values[Matrix.MSCALE_Y]);

        if (viw < imv_w) {
            values[Matrix.MTRANS_X] = ((float) imv_w / 2) - ((float) viw / 2);
        }
        if (vih < imv_h) {
            values[Matrix.MTRANS_Y] = ((float) imv_h / 2) - ((float) vih / 2);
        }
        this.fitMatrix.setValues(values);
        setImageMatrix(this.fitMatrix);
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height are zero before layout, so setup waits for a layout pass and runs once
        // per image.
        if (!this.initialized) {
            setupView();
            this.initialized = true;
        }
    }

    /**
     * Rebuilds fitMatrix from savedMatrix on each callback, so the scale is relative to the
     * gesture start rather than compounding; spans of 10 px or less are ignored.
     */
    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        final float currentSpan = detector.getCurrentSpan();
        if (currentSpan > 10f) {
            this.fitMatrix.set(this.savedMatrix);
            final float scale = currentSpan / this.previousSpan;
            this.fitMatrix.postScale(scale, scale, this.midPoint.x,
                    this.midPoint.y);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        return true;
    }

    /**
     * The detector calls this from inside onTouchEvent, so the matrix shown here is replaced by
     * displayMatrix later in the same event.
     */
    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
        this.touchMode = initialMode;
        applyFitMatrix(this.fitMatrix);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The detector must see every event first so that isInProgress reflects this event.
        this.scaleDetector.onTouchEvent(event);

        final boolean scaleDetectorIgnore = this.scaleDetector.isInProgress();

        // True while a scale is in progress or more than one finger is down; it selects zoom setup
        // over drag setup.
        final boolean completelyIgnore = scaleDetectorIgnore ? scaleDetectorIgnore
                : event.getPointerCount() > 1;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (completelyIgnore) {
                    this.previousSpan = getFingerSpacing(event);
                    // Zoom starts only when the fingers are more than 10 px apart, which keeps the
                    // divisor used for the scale above 10.
                    if (this.previousSpan > 10f) {
                        this.savedMatrix.set(this.fitMatrix);
                        computeMidPoint(this.midPoint, event);
                        this.touchMode = zoom;
                    }
                } else {
                    // With a single finger, snapshot the matrix and remember where the drag
                    // started.
                    this.savedMatrix.set(this.fitMatrix);
                    this.startPoint.set(event.getX(), event.getY());
                    this.touchMode = drag;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == drag) {
                    // MOVE of View
                    this.fitMatrix.set(this.savedMatrix);
                    this.fitMatrix.postTranslate(
                            event.getX() - this.startPoint.x, event.getY()
                                    - this.startPoint.y);
                } else if (this.touchMode == zoom) {
                    // ZOOM of View
                    final float pinchSpan = getFingerSpacing(event);
                    if (pinchSpan > 10f) {
                        this.fitMatrix.set(this.savedMatrix);
                        final float scale = pinchSpan / this.previousSpan;
                        this.fitMatrix.postScale(scale, scale, this.midPoint.x,
                                this.midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture; a finger still down does nothing until a
                // new down event arrives.
                this.touchMode = initialMode;
                break;
        }

        // Constrain after every event, including up events, so the shown matrix is the clamped
        // one.
        applyConstraints(this.fitMatrix);

        setImageMatrix(this.displayMatrix);
        return true;
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        // Cleared so that the next layout reruns setup with real dimensions if the view has not
        // been laid out yet.
        this.initialized = false;
        setupView();
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        this.initialized = false;
        setupView();
    }

}
