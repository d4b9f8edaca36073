package udk.android.reader.pdf.annotation;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A markup on a page: a highlight or underline over text (its rects), a note (one rect and its
 * contents) or, as InkAnnotation, freehand strokes. Coordinates are page points at zoom 1 with a
 * top-left origin.
 */
public class Annotation {

	public static final String SUBJECT_HIGHLIGHT = "Highlight";
	public static final String SUBJECT_UNDERLINE = "Underline";
	public static final String SUBJECT_NOTE = "Note";
	public static final String SUBJECT_INK = "Ink";

	private static int refCounter = 1;

	private final int refNo;
	private String id;
	private int page;
	private String subject;
	private int argb;
	private String contents;
	private String author;
	private final List<RectF> rects = new ArrayList<RectF>();

	public Annotation(int page, String subject) {
		synchronized (Annotation.class) {
			this.refNo = refCounter++;
		}
		this.id = UUID.randomUUID().toString();
		this.page = page;
		this.subject = subject;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPage() {
		return page;
	}

	public int getRefNo() {
		return refNo;
	}

	public String getSubject() {
		return subject;
	}

	public int getArgb() {
		return argb;
	}

	public void setArgb(int argb) {
		this.argb = argb;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public List<RectF> getRects() {
		return rects;
	}

	public boolean isVisible() {
		return true;
	}

	public boolean isReadonly() {
		return false;
	}

	/**
	 * Bounds of the whole annotation at the zoom.
	 */
	public RectF area(float zoom) {
		RectF r = null;
		for (RectF c : rects) {
			if (r == null) {
				r = new RectF(c);
			} else {
				r.union(c);
			}
		}
		if (r == null) {
			return new RectF();
		}
		return new RectF(r.left * zoom, r.top * zoom, r.right * zoom, r.bottom * zoom);
	}

	/**
	 * True when the page point (zoom 1) is on the annotation, within the tolerance.
	 */
	public boolean hitTest(float x, float y, float tolerance) {
		for (RectF r : rects) {
			if (x >= r.left - tolerance && x <= r.right + tolerance && y >= r.top - tolerance && y <= r.bottom + tolerance) {
				return true;
			}
		}
		return false;
	}
}
