/*
 * Draws a fixed 200×200 px color ring around a center disc of the selected color and handles touch
 * on it. A drag outside the center picks the color at the touch angle from the ring's gradient
 * stops, then runs the changing runnable. Pressing the center shows a highlight ring that fades
 * while the finger is outside. Releasing inside the center reports the color to the
 * OnColorChangedListener.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import udk.android.util.BitmapUtil;
import udk.android.util.DrawUtil;
import udk.android.util.SystemUtil;

/**
 * 원형 색상환에서 색을 고르는 뷰
 */
public class ColorPickerView extends View {
	/**
	 * 색상변경을 최종 선택 시 외부에 알려줄 리스너
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private OnColorChangedListener colorListener;
	/**
	 * There are seven stops from red back to red, so angle 0 and a full turn give the same color.
	 * Alpha is applied to these stops only, not to the initial color.
	 */
	private final int[] gradientColors;

	private Paint defaultPaint;
	private Paint chosenColorPaint;
	private Paint backgroundPaint;
	private Paint choosedColorRoundPainterWeiget;

	/**
	 * circleTracking is true while a gesture that began on the center disc is in progress;
	 * withinCircle tells whether the finger is still inside.
	 */
	private boolean circleTracking;
	private boolean withinCircle;
	private Runnable changeListener;

	ColorPickerView(Context context, OnColorChangedListener colorListener, int initialColor, int alpha) {
		super(context);
		this.colorListener = colorListener;
		this.gradientColors = new int[] {
				DrawUtil.applyAlpha(Color.RED, alpha),
				DrawUtil.applyAlpha(Color.MAGENTA, alpha),
				DrawUtil.applyAlpha(Color.BLUE, alpha),
				DrawUtil.applyAlpha(Color.CYAN, alpha),
				DrawUtil.applyAlpha(Color.GREEN, alpha),
				DrawUtil.applyAlpha(Color.YELLOW, alpha),
				DrawUtil.applyAlpha(Color.RED, alpha)
		};
		// The gradient is centered at 0,0 because onDraw first moves the origin to the view's
		// center.
		Shader colorRing = new SweepGradient(0, 0, gradientColors, null);

		defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		defaultPaint.setShader(colorRing);
		defaultPaint.setStyle(Paint.Style.STROKE);
		defaultPaint.setStrokeWidth(32);
		//원모양의 컬러표1, 백그라운드
		backgroundPaint = new Paint(defaultPaint);
		{
			//격자 무늬 크기
			final int CHOOSE_WEIGHT = SystemUtil.dipToPixel(context, 10);
			backgroundPaint.setShader(BitmapUtil.createGridPatternShader(0xffffffff, 0xffdddddd, CHOOSE_WEIGHT));
		}

		//원모양의 컬러표2
		chosenColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 초기 선택 색
		chosenColorPaint.setColor(initialColor);
		// The width takes effect only while onDraw switches the paint to STROKE for the highlight
		// ring.
		chosenColorPaint.setStrokeWidth(5);

		//원점 모양
		choosedColorRoundPainterWeiget = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The center disc shares the checkered shader, so a translucent selected color shows the
		// grid beneath it.
		choosedColorRoundPainterWeiget.setShader(backgroundPaint.getShader());
	}

	public void setOnChangingListener(Runnable listener) {
		changeListener = listener;
	}

	public int getSelectedColor() {
		return chosenColorPaint.getColor();
	}
	public void setSelectedColor(int color) {
		chosenColorPaint.setColor(color);
		invalidate();	// 색이 바뀌므로...
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		final int _originR = 100;
		// The stroke is centered on radius 84 (100 - 32/2), so the 32 px ring's outer edge touches
		// the 200 px bounds.
		final int _strokeR = (int)(_originR - defaultPaint.getStrokeWidth()*0.5f);
		final int _moveR = _originR;

		// 원점으로 이동
		canvas.translate(_moveR, _moveR);
		// color picker
		canvas.drawOval(new RectF(-_strokeR, -_strokeR, _strokeR, _strokeR), backgroundPaint);
		canvas.drawOval(new RectF(-_strokeR, -_strokeR, _strokeR, _strokeR), defaultPaint);
		// color choose
		canvas.drawCircle(0, 0, 31, choosedColorRoundPainterWeiget);
		canvas.drawCircle(0, 0, 32, chosenColorPaint);

		// 중앙 원 누름 표시 (trackingCircle)
		if(circleTracking) {
			int color = chosenColorPaint.getColor();
			chosenColorPaint.setStyle(Paint.Style.STROKE);
			// setAlpha overwrites the color's alpha, which is why the color is saved first and
			// restored afterwards.
			chosenColorPaint.setAlpha(withinCircle ? 255 : 128);
			canvas.drawCircle(0, 0, 32 + chosenColorPaint.getStrokeWidth(), chosenColorPaint);
			chosenColorPaint.setStyle(Paint.Style.FILL);	//남은 paint를 사용해야 하므로, 복구한다.
			chosenColorPaint.setColor(color);	//복구
		}
	}
	@Override
	protected final void onMeasure(int width, int widthMode) {
		// The measure specs are ignored; the fixed size matches the radius 100 used in onDraw and
		// onTouchEvent.
		setMeasuredDimension(200, 200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int _originR = 100;
		final float x = event.getX() - _originR;
		final float y = event.getY() - _originR;
		// The hit radius of 32 px matches the drawn center disc.
		final boolean inCircle = Math.sqrt(x * x + y * y) <= 32.0f;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the center falls through to ACTION_MOVE, so a single tap on the ring
			// picks a color at once.
			circleTracking = inCircle;
			if(circleTracking) {
				withinCircle = true;
				invalidate();
				return true;
			}

		case MotionEvent.ACTION_MOVE:
			if(!circleTracking) {
				double radian = Math.atan2(y, x);
				// atan2 gives -π..π, which is mapped to 0..1 of a turn. A touch straight below the
				// center gives π/2, or 0.25.
				float unit = (float) (radian / (2 * Math.PI));
				if (unit < 0) {
					unit += 1;
				}
				chosenColorPaint.setColor(interpolate(gradientColors, unit));
				invalidate();

				if (changeListener != null) {
					changeListener.run();
				}

				return true;
			} else {
				if (withinCircle != inCircle) {
					withinCircle = inCircle;
					invalidate();
					return true;
				}
				return true;
			}

		case MotionEvent.ACTION_UP:
			if(circleTracking) {
				// Releasing outside the center cancels without reporting.
				if (inCircle && colorListener != null) {
					int selectedColor = chosenColorPaint.getColor();
					colorListener.colorChanged(selectedColor);
				}
				circleTracking = false;
				invalidate();
				return true;
			}
			return true;
		}

		return true;
	}

	private int interpolate(int[] colors, float progress) {
		if(progress <= 0) return colors[0];
		if (progress >= 1) return colors[colors.length - 1];

		// With 7 stops there are 6 segments. Progress 0.5 gives p = 3.0, exactly the cyan stop;
		// progress 0.25 gives p = 1.5, halfway from magenta to blue.
		float p = progress * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = Color.alpha(c0);
		// Each channel is interpolated and rounded on its own.
		a += Math.round(p * (Color.alpha(c1) - a));
		int r = Color.red(c0);
		r += Math.round(p * (Color.red(c1) - r));
		int g = Color.green(c0);
		g += Math.round(p * (Color.green(c1) - g));
		int b = Color.blue(c0);
		b += Math.round(p * (Color.blue(c1) - b));

		return Color.argb(a, r, g, b);
	}
}
