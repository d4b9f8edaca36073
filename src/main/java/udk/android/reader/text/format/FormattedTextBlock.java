package udk.android.reader.text.format;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import udk.android.util.AssignChecker;

/**
 * 문자열을 어떤 Spec(특정 폭의 영역 및 X정렬 상태 등)을 사용하여  화면에 어떻게 그려질지 행변환을 하는 클래스
 * 
 *
 */
public class FormattedTextBlock {
	private String text;
	private List<FormattedTextLine> lines;
	
	private int start;
	private int end;
	
	/**
	 * 
	 * @param text
	 * @param paint
	 * @param maxWidth
	 * @param align
	 * @param start : text주어졌을때 내가 처리해야할 부분피스의 첫번째 index
	 * @param end : text주어졌을때 내가 처리해야할 부분피스의 마지막 index+1
	 */
	public FormattedTextBlock(String text, Paint paint, float maxWidth, Paint.Align align, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;

		buildLines(paint, maxWidth, align);
	}

	/**
	 * This splits text[start, end) into lines no wider than maxWidth, preferring break points near
	 * the cut. Alignment is applied afterwards.
	 */
	public void buildLines(Paint paint, float maxWidth, Paint.Align align) {
		List<FormattedTextLine> lines = new ArrayList<FormattedTextLine>();

		int rstart = this.start, end = this.end;

		// An empty range still produces one line, so getLines is never empty in that case. This
		// path returns before alignment runs.
		if (rstart == end) {
			lines.add(new FormattedTextLine(this.text, paint, maxWidth, rstart, end));
			this.lines = lines;
			return;
		} else {
			int breakTextNum = 0;

			// When not even one character fits maxWidth, breakText returns 0 and the line takes
			// one character anyway, so every character from rstart gets a line.
			outer: while (rstart < end && (breakTextNum = Math.max(1, FormattedTextLine.breakText(paint, text, rstart, end, maxWidth, null))) >= 1) {
				// rend is the first index that no longer fits on this line.
				int rend = rstart + breakTextNum;

				if (rend < end) { // 다음줄에 출력될 문구가 더 있을 경우 단순히 토막치기가 아닌 그럴듯한 줄단위로 토막내기 로직을 수행	
					// 1.rend부터 rstart까지 유효한 break point를 검색해서 라인을 생성한다.
					for (int fam = rend; fam >= rstart; fam--) {

						// 유효 break point가 없으면 폭에 맞게 그대로 자른다.
						if (fam == rstart) {
							lines.add(new FormattedTextLine(text, paint, maxWidth, rstart, rend));
							break;
						} else {
							// prev is the last character kept on this line, and next is the first
							// character of the following line.
							char prev = text.charAt(fam - 1), next = text.charAt(fam);

							boolean validBreakPoint;

							// 유효breakPoint판별 공식은 이곳에감..
							if (prev == ' ' || next == ' ') {
								validBreakPoint = true;
							} else if (next == '"' || next == ',' || next == '.' || next == '>' || next == ']' || next == '}'
									|| next == '\'' || next == ')' || next == ':' || next == ';') {
								validBreakPoint = false; // 닫는 문자 앞에서는 끊지 않는다
							} else if (next == '[' || next == '{' || next == '(' || next == '<') {
								validBreakPoint = true; // 여는 문자 앞에서는 끊는다
							} else if (prev == '"' || prev == '<' || prev == '[' || prev == '{' || prev == '\'' || prev == '(') {
								validBreakPoint = false; // 여는 문자 뒤에서는 끊지 않는다
							} else if (prev == '>' || prev == ']' || prev == '}' || prev == ')') {
								validBreakPoint = true; // 닫는 문자 뒤에서는 끊는다
							} else if ((prev & 0xff00) != 0 || (next & 0xff00) != 0) {
								validBreakPoint = true; // 한글,특수문자가 앞에있거나 뒤에 있으면 유효하다!!
							} else {
								validBreakPoint = false; // 이외의 경우는 모두 무효얌
							}

							if (validBreakPoint) {
								lines.add(new FormattedTextLine(text, paint, maxWidth, rstart, fam));
								// The outer loop restarts from the break point, bypassing the
								// rstart = rend assignment below.
								rstart = fam;
								continue outer;
							}

						}
					}

				} else { // 현재 라인이 마지막 라인일 경우 그냥 생성해 버린다.
					lines.add(new FormattedTextLine(text, paint, maxWidth, rstart, rend));
				}
				// This is reached only after a hard cut at the width limit or after the last line.
				rstart = rend;
			}
		}

		this.lines = lines;

		// Alignment
		for (FormattedTextLine line : this.lines) {
			line.align(align, paint);
		}
	}

	public int getEnd() {
		return end;
	}

	public List<FormattedTextLine> getLines() {
		return lines;
	}

	public int getStart() {
		return start;
	}

	public String getText() {
		return text;
	}

	public float getTextBlockWidth(Paint paint) {
		float maxBlockWidth = 0f;

		if (AssignChecker.isAssigned(this.lines)) {
			for (FormattedTextLine line : this.lines) {
				float lineWidth = line.getTextLineWidth(paint);

				if (lineWidth > maxBlockWidth) {
					maxBlockWidth = lineWidth;
				}
			}
		}

		return maxBlockWidth;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setLines(List<FormattedTextLine> lines) {
		this.lines = lines;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setText(String text) {
		this.text = text;
	}

}
