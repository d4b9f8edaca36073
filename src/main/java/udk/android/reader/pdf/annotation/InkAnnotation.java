/*
 * Keeps strokes as point lists in page coordinates and rebuilds the inherited rects after every
 * change, so area, export and the base bounds see one padded box per stroke. Undo moves the last
 * stroke onto a redo stack; a new stroke clears that stack.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Freehand strokes. While it is being drawn, finished strokes can be undone and redone.
 */
public class InkAnnotation extends Annotation {

	private final List<List<PointF>> strokes = new ArrayList<List<PointF>>();
	/**
	 * Redo stack: its last element is the most recently undone stroke.
	 */
	private final List<List<PointF>> undone = new ArrayList<List<PointF>>();
	private float borderWidth = 1f;

	public InkAnnotation(int page) {
		super(page, SUBJECT_INK);
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		// The width sets the padding, so the rects are rebuilt.
		updateRects();
	}

	public List<List<PointF>> getStrokes() {
		return strokes;
	}

	public void addStroke(List<PointF> stroke) {
		strokes.add(stroke);
		undone.clear();
		updateRects();
	}

	public boolean canUndo() {
		return !strokes.isEmpty();
	}

	public boolean canRedo() {
		return !undone.isEmpty();
	}

	public void undo() {
		if (canUndo()) {
			undone.add(strokes.remove(strokes.size() - 1));
			updateRects();
		}
	}

	public void redo() {
		if (canRedo()) {
			strokes.add(undone.remove(undone.size() - 1));
			updateRects();
		}
	}

	/**
	 * One rect a stroke, widened by half the line width, for the bounds and the hit test.
	 */
	void updateRects() {
		// An empty stroke adds no rect, so rects can have fewer entries than strokes.
		getRects().clear();
		float half = borderWidth / 2;
		for (List<PointF> stroke : strokes) {
			RectF r = null;
			for (PointF p : stroke) {
				if (r == null) {
					r = new RectF(p.x, p.y, p.x, p.y);
				} else {
					r.union(p.x, p.y);
				}
			}
			if (r != null) {
				r.inset(-half, -half);
				getRects().add(r);
			}
		}
	}

	@Override
	public boolean hitTest(float x, float y, float tolerance) {
		// Only the stored points are tested, per axis; e.g. tolerance 4 and width 2 accept a point
		// within 5 in both x and y.
		float t = tolerance + borderWidth / 2;
		for (List<PointF> stroke : strokes) {
			for (PointF p : stroke) {
				if (Math.abs(p.x - x) <= t && Math.abs(p.y - y) <= t) {
					return true;
				}
			}
		}
		return false;
	}
}
