/*
 * Builds a Formatter from a field's JavaScript format-call text. It matches the function name by
 * prefix and splits the comma-separated arguments captured between the parentheses. Empty or
 * unrecognized text yields null. A non-integer argument makes Integer.parseInt throw out of parse.
 */
package udk.android.reader.pdf.form.format;

import udk.android.util.AssignChecker;
import udk.android.util.RegexUtil;
import udk.android.util.UnicodeUtil;

/**
 * Formatter를 생성함
 */
public class FormatterFactory {
	// JavaScript Tag 값들을 분석해서 Formatter 인스턴스 생성
	public static Formatter parse(String jstag) {
		if(AssignChecker.isEmpty(jstag)) {
			return null;
		}

		Formatter formatter = null;

		if(jstag.startsWith("AFNumber_Format")) {
			String csv = RegexUtil.findFirst(jstag, "AFNumber_Format\\(([^)]+)\\)", 1);
			// The capture stops at the first ')'. Six arguments are read in order, and the fifth
			// has its double quotes removed before UnicodeUtil.decode.
			String[] params = csv.split(",");

			formatter = new AFNumberFormat(
				Integer.parseInt(params[0].trim()),
				Integer.parseInt(params[1].trim()),
				Integer.parseInt(params[2].trim()),
				Integer.parseInt(params[3].trim()),
				UnicodeUtil.decode(params[4].replaceAll("\\\"", "").trim()),
				Boolean.parseBoolean(params[5].trim()));
		} else if(jstag.startsWith(AFPercentFormat.FUNCNAME)) {
			String csv = RegexUtil.findFirst(jstag, AFPercentFormat.FUNCNAME + "\\(([^)]+)\\)", 1);
			String[] params = csv.split(",");
			// For example "AFPercent_Format(2, 0)" gives decimalPlaces 2 and separatorStyle 0.
			formatter = new AFPercentFormat(Integer.parseInt(params[0].trim()), Integer.parseInt(params[1].trim()));
		} else if(jstag.startsWith(AFSpecialFormat.FUNCNAME)) {
			String no = RegexUtil.findFirst(jstag, AFSpecialFormat.FUNCNAME + "\\(([^)]+)\\)", 1).trim();
			formatter = new AFSpecialFormat(Integer.parseInt(no));
		}

		return formatter;
	}
}
