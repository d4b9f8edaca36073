/*
 * Holds one character range of the shared text and its left x offset within a line; shift moves
 * that offset, which FormattedTextLine.align uses to right-align or center.
 */
package udk.android.reader.text.format;

/**
 * 한 줄 안의 문자 구간과 그 왼쪽 x좌표
 */
public class FormattedTextWord {
	private String text;
	private int start;
	private int end;
	private float left;

	public FormattedTextWord(String text, int start, int end, float left) {
		this.text = text;
		this.start = start;
		this.end = end;
		this.left = left;
	}

	final void shift(float shiftWidth) {
		this.left += shiftWidth;
	}

	public int getEnd() {
		return end;
	}

	public float getLeft() {
		return left;
	}

	public int getStart() {
		return start;
	}

	public String getText() {
		return text;
	}

}
