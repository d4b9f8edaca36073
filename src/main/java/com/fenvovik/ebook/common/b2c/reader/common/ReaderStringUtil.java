/*
 * Static helpers for reader text: a validity check for strings, ways to colour a whole string or
 * each match in it with ForegroundColorSpan, and regex extraction. highlightText returns a spanned
 * copy of its input. The textColor overloads write straight into a TextView, clearing it and then
 * appending two, three or four coloured parts in argument order. The regex helpers compile the
 * expression with DOTALL on every call and return either the first match or all matches. No state
 * is kept between calls.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReaderStringUtil {
	
	/**
	 * 문자열 유효 검사를 한다.<br>
	 * 1.null 검사<br>
	 * 2.Blank 검사<br>
	 * 3.Length 검사<br>
	 * @param _s 문자열
	 * @return boolean 유효 : true, 무효 : false
	 */
	public static boolean getStringCheck(String _s) {
		// Whitespace-only text and the literal word null both count as invalid, so "  " and "null"
		// give false while " a " gives true. A null reference is rejected first, before trim is
		// called on it.
		if (_s != null && _s.trim().length() > 0 && _s.length() > 0 && !_s.equals("null"))
			return true;
		else
			return false;
	}
	
	/**
	 * 글자 색상 처리<br>
	 * @param strText 전체 문장
	 * @param lightChar 강조할 문자
	 * @return CharSequence
	 */
	public static CharSequence highlightText(String strText, String lightChar) {
		// Spans are set on ss, and sequence refers to the same object, so the returned sequence
		// carries every span added in the loop.
		SpannableString ss = new SpannableString(strText);
        CharSequence sequence = ss;
        int start = strText.indexOf(lightChar);
        int end = start + lightChar.length();
        int prev = 0;
        String high_color = "#a3d9ff";
        // An empty lightChar, or text with no occurrence of it, returns strText itself with no
        // span attached.
        if (start >= 0 && !lightChar.equals("")) {
    		// Scanning resumes at the end of each match, so matches never overlap. For "abcab" and
    		// "ab", spans cover 0-2 and 3-5, then prev reaches 5, the length, and the loop breaks.
    		// For "aaa" and "aa", only 0-2 is coloured.
    		while (true) {
    			if (strText.length() > prev) {
        			start = strText.indexOf(lightChar, prev);
        	        if (start >= 0) {
        	        	end = start + lightChar.length();
        	        	
        	        	// A new span object is made for each match, because setting the same span
        	        	// object again would move it rather than add a second one.
        	        	ForegroundColorSpan foreground = new ForegroundColorSpan(Color.parseColor(high_color));
        	        	
        	        	// 18 = Spanned.SPAN_INCLUSIVE_INCLUSIVE
        	        	ss.setSpan( foreground, start, end, 18);
        	        	prev = end;
        	        	if (prev < strText.length()) continue;
        	        }
        		} 		
        		break;
    		}
        } else {
        	return sequence = strText;
        }
        return sequence;
    }
	
	/**
	 * 텍스트 다른색상 넣기(두개일때)
	 * @param Text
	 * @param StartText
	 * @param EndText
	 * @param StartColor
	 * @param EndColor
	 */
	public static  synchronized void textColor(TextView Text , String StartText , String EndText, String StartColor ,String EndColor)
	{
		// Clearing first makes each call replace the view's earlier content rather than add to it.
		// Being static synchronized, all the overloads share the class lock.
		Text.setText("");
		
		// A null or empty part is skipped and adds no span.
		if (StartText == null || StartText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder sText = new SpannableStringBuilder(StartText);
			// 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Color.parseColor throws
			// IllegalArgumentException on an unknown colour format, and a colour is parsed only
			// when its text part is non-empty.
			sText.setSpan(new ForegroundColorSpan(Color.parseColor(StartColor)), 0, StartText.length(), 33);
			Text.append(sText);
		}
		
		if (EndText == null || EndText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder eText = new SpannableStringBuilder(EndText);
			eText.setSpan(new ForegroundColorSpan(Color.parseColor(EndColor)), 0, EndText.length(), 33);
			Text.append(eText);
		}
		
		
	}
	
	/**
	 * 텍스트 다른색상 넣기(3개일때)
	 * @param Text
	 * @param StartText
	 * @param MiddleText
	 * @param EndText
	 * @param StartColor
	 * @param MiddleColor
	 * @param EndColor
	 */
	public static  synchronized void textColor(TextView Text , String StartText , String MiddleText ,String EndText, String StartColor ,String MiddleColor,String EndColor)
	{
		// Follows the same steps as the two-part overload, with a middle part between them. Each
		// colour is read only for a non-empty part, so a null colour is accepted beside an empty
		// or null text.
		Text.setText("");
		
		if (StartText == null || StartText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder sText = new SpannableStringBuilder(StartText);
			sText.setSpan(new ForegroundColorSpan(Color.parseColor(StartColor)), 0, StartText.length(), 33);
			Text.append(sText);
		}
		
		if (MiddleText == null || MiddleText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder mText = new SpannableStringBuilder(MiddleText);
			mText.setSpan(new ForegroundColorSpan(Color.parseColor(MiddleColor)), 0, MiddleText.length(), 33);
			Text.append(mText);
		}
		
		if (EndText == null || EndText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder eText = new SpannableStringBuilder(EndText);
			eText.setSpan(new ForegroundColorSpan(Color.parseColor(EndColor)), 0, EndText.length(), 33);
			Text.append(eText);
		}
		
		
	}
	
	/**
	 * Four-part variant: start, two middle parts and end are appended in that order with their
	 * matching colours, following the same clear and skip rules as the other overloads.
	 */
	public static  synchronized void textColor(TextView Text ,String StartText, String MiddleOneText , String MiddleTwoText ,String EndText, String StartColor ,String MiddleOneColor, String MiddleTwoColor, String EndColor)
	{
		Text.setText("");
		
		if (StartText == null || StartText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder sText = new SpannableStringBuilder(StartText);
			sText.setSpan(new ForegroundColorSpan(Color.parseColor(StartColor)), 0, StartText.length(), 33);
			Text.append(sText);
		}
		
		if (MiddleOneText == null || MiddleOneText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder mOneText = new SpannableStringBuilder(MiddleOneText);
			mOneText.setSpan(new ForegroundColorSpan(Color.parseColor(MiddleOneColor)), 0, MiddleOneText.length(), 33);
			Text.append(mOneText);
		}
		
		if (MiddleTwoText == null || MiddleTwoText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder mTwoText = new SpannableStringBuilder(MiddleTwoText);
			mTwoText.setSpan(new ForegroundColorSpan(Color.parseColor(MiddleTwoColor)), 0, MiddleTwoText.length(), 33);
			Text.append(mTwoText);
		}
		
		if (EndText == null || EndText.equals("")) {
			Text.append("");
		} else {
			SpannableStringBuilder eText = new SpannableStringBuilder(EndText);
			eText.setSpan(new ForegroundColorSpan(Color.parseColor(EndColor)), 0, EndText.length(), 33);
			Text.append(eText);
		}
		
	}
	
	
	public static String getMatcherText(String expression, String text) {
		// DOTALL lets . match line breaks, so a pattern can span several lines of the text. An
		// invalid expression throws PatternSyntaxException.
		Pattern pat = Pattern.compile(expression, Pattern.DOTALL );
		Matcher matcher = pat.matcher(text);
		// Stays empty when nothing matches; otherwise it is replaced by the first match only.
		String errorString = "";
		if (matcher.find()) {
		    errorString = matcher.group();
		} 
		return errorString;
	}
	
	public static ArrayList<String> getMatcherTexts(String expression, String text) {
		Pattern pat = Pattern.compile(expression, Pattern.DOTALL );
		Matcher matcher = pat.matcher(text);
		ArrayList<String> errorStrings = new ArrayList<String>();
		// Each find continues after the previous match, so the list holds non-overlapping matches
		// in order, and it is empty when none match.
		while (matcher.find()) {
			String errorString = matcher.group();
			errorStrings.add(errorString);
		} 
		return errorStrings;
	}
	
	
	
}
