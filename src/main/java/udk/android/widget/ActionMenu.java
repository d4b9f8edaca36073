/*
 * Draws three translucent white squares in a column near the right edge. The same path is filled
 * and then stroked, so each square gets a faint dark outline.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * <PRE>
 * 액션을 표시하기 위한 뷰이다.
 * </PRE>
 */
public class ActionMenu extends View {
	private Paint fillPaint;
	private Paint strokePaint;

	public ActionMenu(Context context) {
		super(context);
		init();
	}
	public ActionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		// for draw
		this.fillPaint = new Paint();
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(0x88FFFFFF);

		this.strokePaint = new Paint();
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(0x44000000);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int width = this.getWidth();
		final int height = this.getHeight();
		// Height is cut into 13 units: a 1-unit top margin, then three 3-unit squares each
		// followed by a 1-unit gap. For height 130 the squares start at y 10, 50 and 90, and 50 px
		// in from the right edge.
		final int unit = height / 13;

		int x = width - unit*5;
		int y = unit;

		Path path = new Path();
		for(int i=0 ; i<3 ; i++) {
			path.addRect(new RectF(x,y,x+(unit*3),y+(unit*3)), Path.Direction.CW);
			y += unit*3 + unit;
		}

		canvas.drawPath(path, this.fillPaint);
		canvas.drawPath(path, this.strokePaint);
	}
}
