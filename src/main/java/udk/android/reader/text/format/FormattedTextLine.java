/*
 * Lays out one line of a string range as one positioned word per character, each word's left x
 * being the summed width of the characters before it. It can then shift all words once for right
 * or center alignment within the line's given width. breakText serves line breaking by counting
 * how many characters fit a width.
 */
package udk.android.reader.text.format;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;

/**
 * 한줄로 표시되어야 하는 phrase에서 각 그라운드를 쪼개어 가지고 있는애
 */
public class FormattedTextLine {

	private String text;
	private List<FormattedTextWord> words;

	/**
	 * The maxWidth the line was built for; align measures free space against it.
	 */
	private float width;
	private int start;
	private int end;

	private boolean aligned;

	public FormattedTextLine(String text, Paint paint, float maxWidth, int start, int end) {
		this.text = text;
		this.width = maxWidth;
		this.start = start;
		this.end = end;

		this.layoutWords(paint);
		this.aligned = false;
	}

	private void layoutWords(Paint paint) {
		this.words = new ArrayList<FormattedTextWord>();

		float[] measuredWidths;

		float lastWordBoundaryX = 0;

		int wstart = this.start, wend = 0, wlength = 0;

		// Each pass first adds the width of the previous character, so widths 5 and 7 for the
		// first two characters give the first three words left 0, 5 and 12.
		for (wend = this.start; wend < this.end; wend++) {
			if (wstart != wend) {
				wlength = wend - wstart;

				measuredWidths = new float[wlength];
				DrawUtil.getTextWidths(paint, text, wstart, wend, measuredWidths);
				for (int i = 0; i < wlength; i++) {
					lastWordBoundaryX += measuredWidths[i];
				}
			}

			this.words.add(new FormattedTextWord(text, wend, wend + 1, lastWordBoundaryX));

			wstart = wend;
		}

	}

	/**
	 * start부터 maxWidth 안에 들어가는 글자 수를 구한다. widths가 주어지면 각 글자의 폭을 채운다.
	 */
	public static int breakText(Paint paint, String text, int start, int end, float maxWidth, float[] widths) {
		float width = 0;
		float oneCharWidth = 0;
		int i = 0;

		for (i = start; i < end; i++) {
			oneCharWidth = paint.measureText(text, i, i + 1);
			width += oneCharWidth;
			// A character that lands exactly on maxWidth still fits; the overflowing one is
			// excluded, so widths 4, 4, 4 with maxWidth 10 return 2, and a first character wider
			// than maxWidth returns 0.
			if (width > maxWidth) {
				i--;
				return (i - start) + 1;
			} else {
				if (widths != null)
					widths[i - start] = oneCharWidth;
			}
		}

		return end - start;
	}

	/**
	 * Align 수행한다. LEFT일때는 아무것도안하며 오른쪽이거나 가운데일때는 주어진 폭으로 부터 실제 rendering 되어애할 오른쪽 폭의 x좌표를 구해서 정렬한다.
	 * 
	 * @param align
	 * @param paint
	 */
	final void align(Paint.Align align, Paint paint) {
		// The aligned flag keeps a second call from shifting words again; an empty range has no
		// words and stays put.
		if (this.aligned) return;
		if (align == Paint.Align.LEFT) return;
		if (AssignChecker.isEmpty(this.words)) return;

		FormattedTextWord lastWord = this.words.get(this.words.size() - 1);
		// 실제 문자폭의 오른쪽 X좌표를 구하고!!
		int wlength = lastWord.getEnd() - lastWord.getStart();
		float[] measuredWidths = new float[wlength];
		DrawUtil.getTextWidths(paint, text, lastWord.getStart(), lastWord.getEnd(), measuredWidths);

		// The text's right edge is the last word's left plus its own measured width.
		float pendingAlignShiftWidth = lastWord.getLeft();
		for (int i = 0; i < wlength; i++) {
			pendingAlignShiftWidth += measuredWidths[i];
		}

		float realShiftWidth = 0;
		
		if(align == Paint.Align.RIGHT) {
			// With width 100 and text ending at 60, right alignment shifts every word by 40 and
			// center by 20.
			realShiftWidth = this.width - pendingAlignShiftWidth;
		} else if(align == Paint.Align.CENTER) {
			realShiftWidth = (this.width - pendingAlignShiftWidth)/2;
		} 
		
		for(FormattedTextWord word : this.words) {
			word.shift(realShiftWidth);
		}

		this.aligned = true;

	}

	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}

	public String getText() {
		return text;
	}

	public float getTextLineWidth(Paint paint) {
		float textLineWidth = 0;
		// Sums per-character widths over the range, ignoring any alignment shift.
		for (int i = this.start; i < this.end; i++) {
			textLineWidth += paint.measureText(this.text, i, i + 1);
		}
		return textLineWidth;
	}

	public List<FormattedTextWord> getWords() {
		return words;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setWords(List<FormattedTextWord> words) {
		this.words = words;
	}

}
