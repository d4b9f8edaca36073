/*
 * Formats a form field's numeric text as a percentage and checks typed input for it. format
 * multiplies the parsed value by 100 and rewrites any exponent notation from Double.toString as
 * plain digits. It then hands the string to FormatUtil with decimalPlaces, applies separatorStyle
 * and appends "%". On any exception it logs and returns the input unchanged.
 */
package udk.android.reader.pdf.form.format;

import udk.android.util.AssignChecker;
import udk.android.util.FormatUtil;
import udk.android.util.LogUtil;
import udk.android.util.RegexUtil;

/**
 * Acrobat의 AFPercent_Format
 */
public class AFPercentFormat extends Formatter {
	public static final String FUNCNAME = "AFPercent_Format";

	private int decimalPlaces;
	private int separatorStyle;

	/**
	 * @param decimalPlaces
	 * @param separatorStyle 0: 1,234.56, 1: 1234.56, 2: 1.234,56, 3: 1234,56
	 */
	public AFPercentFormat(int decimalPlaces, int separatorStyle) {
		this.decimalPlaces = decimalPlaces;
		this.separatorStyle = separatorStyle;
	}

	@Override
	public boolean isRedText(String currentText) {
		return false;
	}

	@Override
	public boolean useRedText() {
		return false;
	}

	@Override
	public boolean evaluateKeyStroke(String currentText, int keyCode) {
		if(AssignChecker.isEmpty(currentText)) return true;

		return RegexUtil.testEquals(currentText, "^[-]?[0-9]*[.]?[0-9]*$");
	}

	@Override
	public String format(String currentText) {
		try {
			if(AssignChecker.isEmpty(currentText)) {
				return currentText;
			}

			double number = Double.parseDouble(currentText) * 100;

			// XXX - e연산표시 문제 해결
			// double로 변환하면 값이 매우 커지거나 작아질 경우 e연산 표시가 붙는 문제 해결
			String curval = (new Double(number)).toString();
			// Double.toString uses exponent form for magnitudes at or above 10^7 or below 10^-3,
			// so the mantissa digits are shifted by the exponent. For 1.2E-5, the dot index is 1
			// and newdidx is -4, the digits are "12", and zeros are prepended until newdidx
			// reaches 1, giving "0.000012".
			int eidx = curval.indexOf("E");
			if (eidx > -1) {
				int didx = curval.indexOf(".");
				int newdidx = Integer.parseInt(curval.substring(eidx + 1)) + didx;
				curval = curval.substring(0, eidx).replace(".", "");
				// The sign offset keeps a leading minus in front of any prepended zeros; for
				// "-1.5E7" the result is "-15000000".
				int sign = curval.startsWith("-") ? 1 : 0;
				while (newdidx > curval.length()) curval += "0";
				while (newdidx < sign + 1) {
					curval = curval.substring(0, sign) + "0" + curval.substring(sign);
					newdidx++;
				}
				if (newdidx < curval.length()) {
					curval = curval.substring(0, newdidx) + "." + curval.substring(newdidx);
				}
			}

			// Styles 0 and 2 add grouping commas. Styles 2 and 3 then swap '.' and ',', so with
			// style 2 a grouped "1,234.56" becomes "1.234,56".
			boolean useSeparator = (separatorStyle == 0 || separatorStyle == 2) ? true : false; // ,
			boolean dotChange = (separatorStyle == 2 || separatorStyle == 3) ? true : false; // change dot to comma
			String numberStr = FormatUtil.numberDecimal(curval, this.decimalPlaces);
			if(useSeparator) numberStr = FormatUtil.numberSeparate(numberStr, ",");
			// '.'과 ','를 서로 맞바꿈
			if(dotChange) numberStr = numberStr.replace(".", "#").replace(",", ".").replace("#", ",");

			numberStr += "%";
			return numberStr;
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return currentText;
	}
}
