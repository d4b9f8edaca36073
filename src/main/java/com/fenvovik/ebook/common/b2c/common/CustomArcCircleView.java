/*
 * Draws a circular progress chart that shows a fixed background image with a pie wedge of a fill
 * image laid over it, sized to value/max of a full circle. onLayout sizes the drawing bound and
 * builds both bitmaps once; setMax and setValue reset state and request a redraw. Each onDraw
 * paints the current bitmaps and then calls setProgress, which recomputes the sweep, rebuilds the
 * wedge bitmap, notifies the listener and requests another frame. With animation on, each frame
 * moves the drawn amount up by mStep until it reaches the value; a stop flag ends the cycle of
 * redraws.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelf;

import java.io.InputStream;

import udk.android.util.CloseUtil;

public class CustomArcCircleView extends View {

	private Bitmap resizedBitmap;// 원도표이미지(동적)
	private Bitmap graphFillBitmap;
	private Canvas arcCanvas, drawCanvas;
	private Bitmap bmArc, bmpCanvas;
	private Context mContext;
	RectF mBound;
	private Bitmap mSrc;
	private Bitmap mDest;
	/**
	 * Denominator for getPercent; 100 by default, so a value reads directly as a percent.
	 */
	long mTotalLength = 100;
	float mStart, mSweep;
	boolean mAnimation = false;
	int mValue = 0;
	int mOldValue = 0;
	/**
	 * Amount added to the animated value per frame; with value 5 the frames draw 2, 4, then 5
	 * after clamping.
	 */
	int mStep = 2;
	/**
	 * Guards the one-time bitmap setup in onLayout.
	 */
	private boolean __init = false;
	/**
	 * Set after the final setProgress so that the redraw it triggers does not start another
	 * update.
	 */
	private boolean __stopAnimation = false;

	public interface OnValueChangedListener {
		public void onValueChanged(int value);
	}

	OnValueChangedListener mOnValueChangedListener = null;

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		mOnValueChangedListener = listener;
	}

	public CustomArcCircleView(Context context) {
		super(context);
		Init(context);
	}

	public CustomArcCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public CustomArcCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	void Init(Context context) {
		mContext = context;
		mBound = new RectF();
	}

	/**
	 * Builds the fill-image wedge: a white pie is drawn on a transparent bitmap, and the fill
	 * image is drawn over it with SRC_ATOP so it keeps only the wedge's pixels. It needs a
	 * laid-out, non-zero mBound, since Bitmap.createBitmap rejects zero sizes, and it makes new
	 * bitmaps on every call.
	 */
	private Bitmap makeSrc() {
		int w = (int) mBound.width();
		int h = (int) mBound.height();

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(false); // 계단 현상 방지
		bmArc = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmpCanvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;

		final InputStream is = mContext.getResources().openRawResource(
				R.drawable.graph_fill);
		// 원도표 이미지(동적) : 원과 일치하도록 수정
		graphFillBitmap = BitmapFactory.decodeStream(is, null, opts);
		CloseUtil.close(is);

		// 원 채색 Bitmap
		arcCanvas = new Canvas(bmArc); // Canvas 세팅
		RectF rcArc = new RectF(0, 0, resizedBitmap(graphFillBitmap).getWidth(),
				resizedBitmap(graphFillBitmap).getHeight());
		paint.setColor(0xFFffffff);
		// Android measures angles clockwise from 3 o'clock, so start 270 is 12 o'clock; a
		// 90-degree sweep fills the top-right quarter.
		arcCanvas.drawArc(rcArc, mStart, mSweep, true, paint); // 원

		// 배경 Bitmap
		drawCanvas = new Canvas(bmpCanvas); // Canvas 세팅
		drawCanvas.drawBitmap(bmArc, 0, 0, paint); // 원
		Xfermode modes = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP); // PorterDuff.Mode:
																			// SRC_ATOP일
																			// 경우
																			// 레이어가
																			// 성공적으로
																			// 그려짐
		paint.setXfermode(modes);
		drawCanvas.drawBitmap(resizedBitmap, 0, 0, paint); // 원도표 배경
		paint.setXfermode(null);
		return bmpCanvas;
	}

	/**
	 * Above high density (240 dpi) the image is scaled to 125x125 px; otherwise it is used as is.
	 * Either way the result is also kept in the resizedBitmap field.
	 */
	private Bitmap resizedBitmap(final Bitmap graphFillBitmap) {

		// 단말 해상도를 가져와 사이즈 변환
		int deviceDensity = BookShelf.getInstance().getDeviceDensity();

		if (deviceDensity > DisplayMetrics.DENSITY_HIGH) {
			resizedBitmap = Bitmap.createScaledBitmap(graphFillBitmap, 125,
					125, true);
		} else {
			resizedBitmap = graphFillBitmap;
		}

		return resizedBitmap;
	}

	private Bitmap makeDest() {

		final InputStream is = mContext.getResources().openRawResource(
				R.drawable.graph_bg);

		final Bitmap bm = BitmapFactory.decodeStream(is);
		CloseUtil.close(is);

		return resizedBitmap(bm);
	}

	/**
	 * Resets the sweep but keeps the existing wedge bitmap until setProgress rebuilds it on the
	 * next draw.
	 */
	public void setMax(long max) {
		mTotalLength = max;
		mSweep = 0;
		invalidate();
	}

	public float getPercent(int value) {
		// Example: value 50 with max 200 gives 0.25, returned as 25.
		float per = (float) value / (float) mTotalLength;
		per = per * 100;
		return per;
	}

	/**
	 * Restarts the animation from zero.
	 */
	public void setValue(int value) {
		mOldValue = 0;
		mValue = value;
		__amount = 0;
		invalidate();
	}

	private void setProgress(int value) {
		float per = getPercent(value);
		// Each percent is 3.6 degrees; 25% gives 90 degrees, and more than 100% gives no wedge.
		float subAngle = (per * 3.6f);
		if (subAngle > 360) {
			subAngle = 0;
		}
		mSweep = subAngle;
		mSrc = makeSrc();

		// Notifies when the value differs from mOldValue, or when both are zero so a zero reading
		// is still reported; the listener gets the percent cut to an int, e.g. 33.3 gives 33.
		if (((mOldValue != mValue) || (mOldValue == 0 && mValue == 0))
				&& mOnValueChangedListener != null) {
			mOnValueChangedListener.onValueChanged((int) per);
		}

		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mBound == null)
			mBound = new RectF();

		mBound.left = 0;
		mBound.top = 0;
		// The bound is in the view's own coordinates, starting at 0,0.
		mBound.right = right - left;
		mBound.bottom = bottom - top;

		// The layout editor skips bitmap setup, because it needs app resources and the BookShelf
		// device density.
		if (!isInEditMode() && !__init) {
			mSrc = makeSrc();
			mDest = makeDest();
			__init = true;

			__amount = 0;
			mStart = 270;
			mSweep = 0;

			DebugSet.Debug("TAG", "CustomArcCircleView: onLayout ");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(false); // 계단 현상 방지

		// In the layout editor only an outline rectangle and oval are drawn, inset by 1 px so the
		// stroke stays inside the view.
		if (isInEditMode()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFffffff);
			RectF rc = new RectF(mBound);
			rc.right = rc.right - 1;
			rc.bottom = rc.bottom - 1;
			canvas.drawRect(rc, paint);
			canvas.drawOval(rc, paint);
		} else {
			canvas.save();

			// A zero value draws no wedge; the wedge goes under the background image.
			if (mValue != 0) {
				// mSrc : 원 채색 Bitmap
				canvas.drawBitmap(mSrc, 0, 0, paint);
			}
			canvas.drawBitmap(mDest, 0, 0, paint);

			// The stop flag is cleared on the draw that follows the final setProgress, so that
			// draw does not call setProgress again.
			if (__stopAnimation) {
				__stopAnimation = false;
			} else {
				if (mAnimation) {
					// Moves up by mStep and clamps to the value, so the last step lands on it
					// exactly; the stop flag is set once it is reached.
					if (__amount <= mValue) {
						__amount += mStep;
						if (__amount > mValue) // 99.552 -> 100
						{
							__amount = mValue;
						}
						setProgress(__amount);
						if (__amount == mValue) {
							__stopAnimation = true;
						}
					}

				} else {
					setProgress(mValue);
					__stopAnimation = true;
				}

				canvas.restore();
			}
		}

	}

	/**
	 * Amount drawn so far in the animation; reset by setValue and onLayout.
	 */
	int __amount = 0;

}
