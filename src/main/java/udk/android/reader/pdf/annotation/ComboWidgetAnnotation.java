/*
 * Draws a combo-box form widget in one of two modes. For an edupdf document with line destinations
 * set, it draws connecting lines. While a drag point is set, it draws every destination oval and a
 * line from the widget center to the drag point, snapped to a destination's center when the point
 * falls inside one. Otherwise it draws a line to the destination at the field's current index,
 * plus a red line to the quiz item index. In all other cases it uses the text-widget drawing and
 * may add a dropdown arrow.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.ComboField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;

public class ComboWidgetAnnotation extends TextEditableWidgetAnnotation {

	private static Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * highlightPaint is built in the static block as a copy of borderPaint.
	 */
	private static Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), highlightPaint;

	/**
	 * Union of oval outlines, one per destination area at zoom 1; it is rebuilt by setLineDests.
	 */
	private Path lineDestPath;
	private List<RectangleSelection> lineDests;
	/**
	 * Drag point in unzoomed page units, because it is compared with area(1f) on a canvas scaled
	 * by zoomRate.
	 */
	private PointF lineDragging;

	public ComboWidgetAnnotation(PDF pdf, int page, double[] rect, FormField formField, int subtypeIndex) {
		super(pdf, page, rect, formField, subtypeIndex);
	}

	@Override
	public void draw(Canvas c, float zoomRate) {
		// Taken at zoom 1 because both branches scale the canvas itself.
		RectF area = area(1f);

		if(getPdf().isEdupdf() && lineDests != null) {
			Paint mojibuerPaint;

			float dragX, dragY;

			// Dest-Line
			c.save();
			c.scale(zoomRate, zoomRate);
			if(lineDragging != null) {
				c.drawPath(lineDestPath, borderPaint);

				dragX = lineDragging.x;
				dragY = lineDragging.y;
				// The loop does not stop at a match. If destinations overlap, the snapped center
				// is tested against later ones, and a later destination containing it wins.
				for(RectangleSelection lineDest : lineDests) {
					RectF dest = lineDest.area(1f);

					if(dest.contains(dragX, dragY)) {
						dragX = dest.centerX();
						dragY = dest.centerY();
					}
				}

				c.drawLine(area.centerX(), area.centerY(), dragX, dragY, borderPaint);
			} else {
				ComboField formField = (ComboField) getField();
				int curIndex = formField.getCurIndex();

				// A negative or out-of-range index draws no line.
				if(curIndex > -1 && curIndex < lineDests.size()) {
					RectF dest = lineDests.get(curIndex).area(1f);

					mojibuerPaint = borderPaint;
					if(getPdf().isEdupdf()) {
						// The shared static paint is copied so that the annotation's color and
						// width do not leak into other widgets.
						mojibuerPaint = new Paint(borderPaint);
						mojibuerPaint.setColor(getArgb());
						mojibuerPaint.setStrokeWidth(getBorderWidth());
					}

					c.drawLine(area.centerX(), area.centerY(), dest.centerX(), dest.centerY(), mojibuerPaint);
				}
			}

			// Quiz
			QuizDrawingInfo quizDrawingInfo = getQuizDrawingInfo();
			if(quizDrawingInfo != null) {
				int quizItemIndex = quizDrawingInfo.getIndex();
				// The quiz index uses the same range rule as the current index.
				if(quizItemIndex > -1 && quizItemIndex < lineDests.size()) {
					RectF dest = lineDests.get(quizItemIndex).area(1f);
					c.drawLine(area.centerX(), area.centerY(), dest.centerX(), dest.centerY(), highlightPaint);
				}
			}
		} else {
			super.draw(c, zoomRate);

			// Arrow
			String text = getContents();

			// nothing saved yet, so leave without restoring
			if(!LibConfiguration.USE_COMBO_WIDGET_DISPLAY_ARROW
				|| LibConfiguration.USE_COMBO_WIDGET_DISPLAY_ARROW_ADVANCED && !AssignChecker.isEmpty(text)) {
				// The arrow is skipped when its flag is off, or when the advanced flag is on and
				// the field has text; && binds tighter than ||.
				return;
			}

			c.save();
			c.scale(zoomRate, zoomRate);
			// Only widgets wider than 20 units get the button. It is 16 units wide, inset 1 unit
			// from the right edge; for example, right 100 gives 83 to 99, centered at 91.
			if(area.width() > 20) {
				RectF buttonBackgroundArea;

				buttonBackgroundArea = new RectF(area.right - 17, area.top + 1, area.right - 1, area.bottom - 1);
				c.drawRect(buttonBackgroundArea, backgroundPaint);

				Path trianglePath = new Path();
				// The triangle runs from (cx-4, cy-3) to (cx+4, cy-3) to (cx, cy+3). Canvas y
				// grows downward, so it points down.
				trianglePath.moveTo(buttonBackgroundArea.centerX() - 4, buttonBackgroundArea.centerY() - 3);
				trianglePath.lineTo(buttonBackgroundArea.centerX() + 4, buttonBackgroundArea.centerY() - 3);
				trianglePath.lineTo(buttonBackgroundArea.centerX(), buttonBackgroundArea.centerY() + 3);
				trianglePath.lineTo(buttonBackgroundArea.centerX() - 4, buttonBackgroundArea.centerY() - 3);

				c.drawPath(trianglePath, arrowPaint);
			}
		}

		// Balances the save made in either drawing path; the early return above happens before any
		// save.
		c.restore();
	}

	public List<RectangleSelection> getLineDests() {
		return lineDests;
	}

	public PointF getLineDragging() {
		return lineDragging;
	}

	@Override
	public boolean isMultiline() {
		return false;
	}

	/**
	 * Stores the list and rebuilds the oval path, which is drawn only while a drag point is set.
	 */
	public void setLineDests(List<RectangleSelection> lineDests) {
		this.lineDests = lineDests;

		lineDestPath = new Path();
		for(RectangleSelection each : lineDests) {
			lineDestPath.addOval(each.area(1f), Direction.CW);
		}
	}

	public void setLineDragging(PointF lineDragging) {
		this.lineDragging = lineDragging;
	}

	static {
		backgroundPaint.setColor(0xFFF0F0F0);
		arrowPaint.setColor(0xFF000000);

		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(1f);
		borderPaint.setStrokeCap(Cap.ROUND);
		// Border lines are faint black with alpha 0x44; the highlight copy is half-transparent
		// red.
		borderPaint.setColor(0x44000000);

		highlightPaint = new Paint(borderPaint);
		highlightPaint.setColor(0x7FFF0000);
	}
}
