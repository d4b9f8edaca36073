package udk.android.reader.pdf;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph of page text (lines that follow each other closely) with the bounds of its
 * characters at zoom 1; used for read-aloud and its highlight.
 */
public class TextParagraph {

	private final StringBuilder text = new StringBuilder();
	private final List<RectF> ranges = new ArrayList<RectF>();

	void add(PDF.TextChar c) {
		text.append(c.text);
		ranges.add(c.bounds);
	}

	void addLineBreak() {
		if (text.length() > 0 && text.charAt(text.length() - 1) != ' ') {
			text.append(' ');
		}
	}

	public String getText() {
		return text.toString().trim();
	}

	/**
	 * Bounds of each character at zoom 1.
	 */
	public List<RectF> getRanges() {
		return ranges;
	}

	/**
	 * Union of the character bounds at the zoom.
	 */
	public RectF getBounds(float zoom) {
		RectF r = null;
		for (RectF c : ranges) {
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
	 * Splits the page into paragraphs: a new one starts where a line's baseline lies more than
	 * 1.6 times its font size below the baseline of the line before (a wider line spacing than
	 * within a paragraph).
	 */
	public static List<TextParagraph> build(List<PDF.TextChar> chars) {
		List<TextParagraph> list = new ArrayList<TextParagraph>();
		TextParagraph current = null;
		RectF lastLine = null;
		for (PDF.TextChar c : chars) {
			if (c.lineStart) {
				float pitch = lastLine == null ? Float.MAX_VALUE : c.bounds.bottom - lastLine.bottom;
				if (current == null || pitch > 1.6f * c.size) {
					current = new TextParagraph();
					list.add(current);
				} else {
					current.addLineBreak();
				}
			}
			if (current == null) {
				current = new TextParagraph();
				list.add(current);
			}
			current.add(c);
			if (!" ".equals(c.text)) {
				lastLine = c.bounds;
			}
		}
		return list;
	}
}
