/*
 * Checks keystrokes against, and formats, special-format field text for zip, zip+4, phone, social
 * security number and an email type. Each branch picks a Korean layout when
 * FIELD_FORMATTING_WITH_KOREAN_STYLE is set or the current language is Korean, and a US-style
 * layout otherwise. evaluateKeyStroke matches partly typed input against a per-type pattern.
 * format strips everything but digits and rebuilds the text, inserting separators before chosen
 * digit positions.
 */
package udk.android.reader.pdf.form.format;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.LogUtil;
import udk.android.util.RegexUtil;

/**
 * Acrobat의 AFSpecial_Format
 */
public class AFSpecialFormat extends Formatter {
	public static final String FUNCNAME = "AFSpecial_Format";

	public static final int TYPE_ZIP = 0;
	public static final int TYPE_ZIP_PLUS_4 = 1;
	public static final int TYPE_PHONE = 2;
	public static final int TYPE_SSN = 3; // Social Security number

	// 이메일: 0~9 + 알파벳 조합 형식
	public static final int TYPE_EMAIL = 100;

	/**
	 * One of the TYPE_ constants. Any other value makes evaluateKeyStroke reject non-empty text
	 * and makes format return only the digits.
	 */
	private int type;

	public AFSpecialFormat(int type) {
		this.type = type;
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
		// Null or empty text is always accepted.
		if(currentText == null || currentText.length() < 1) return true;

		String regex = "";
		switch(type) {
			case TYPE_ZIP:
				if(LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
						LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
					regex = "[0-9]{0,3}[0-9]{0,3}";
				} else {
					regex = "[0-9]{0,5}";
				}
				break;
			case TYPE_ZIP_PLUS_4:
				if(LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
						LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
					regex = "[0-9]{0,3}[0-9]{0,3}";
				} else {
					regex = "[0-9]{0,5}[-]?[0-9]{0,4}";
				}
				break;
			case TYPE_PHONE:
				if(LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
						LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
					String[] region = new String[] { // 지역번호
							"02",
					};
					String[] mobile = new String[] { // 모바일번호
							"0505", "0303", "0502", "0503", "0504", "0506"
					};

					// n is the length of the leading area prefix: 2 for "02", 4 for a listed
					// mobile prefix, 3 otherwise. The mobile list is checked only when "02" did
					// not match.
					int n = 3;

					for (int j = 0; j < region.length; j++) {
						if (currentText.startsWith(region[j])) {
							n = 2;
						}
					}

					if(n == 3) {
						for (int j = 0; j < mobile.length; j++) {
							if (currentText.startsWith(mobile[j])) {
								n = 4;
							}
						}
					}

					String value = currentText.replaceAll("[^0-9]+", "");
					int j = value.length();

					// At most n + 8 digits are allowed, for example 10 for a number starting with
					// "02". Non-digits are left out of the count.
					if(j > n + 8) {
						return false;
					}

					regex = "[(]?[0-9]{0,4}[)]?[0-9]{0,4}[-]?[0-9]{0,4}";
				} else {
					regex = "[(]?[0-9]{0,3}[)]?[0-9]{0,4}[-]?[0-9]{0,4}";
				}
				break;
			case TYPE_SSN:
				if(LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
						LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
					regex = "[0-9]{0,6}[1-6]{0,1}[0-9]{0,6}";
				} else {
					regex = "[0-9]{0,3}[-]?[0-9]{0,2}[-]?[0-9]{0,4}";
				}
				break;

			case TYPE_EMAIL:
				// Accepts letters and digits with an optional "@" and up to two dot-led parts, so
				// partial addresses like "ab@cd." pass while typing.
				regex = "([0-9a-zA-Z]*)@?([0-9a-zA-Z]*)([\\.]?([0-9a-zA-Z]*)){0,2}";
				break;

			default:
				return false;
		}

		return RegexUtil.testEquals(currentText, regex);
	}

	@Override
	public String format(String currentText) {
		// Email text is returned untouched because the digit stripping below would discard its
		// letters.
		if(type == TYPE_EMAIL) {
			return currentText;
		}

		try {
			// Null text throws here, is logged, and null is returned. Each separator is appended
			// just before the digit at index i.
			String value = currentText.replaceAll("[^0-9]+", "");
			StringBuffer buffer = new StringBuffer();
			int len = value.length();

			for(int i = 0; i < len; i++) {
				switch(type) {
					case TYPE_ZIP:
						if(LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
								LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
							// "123456" becomes "123-456".
							if(i == 3) {
								buffer.append("-");
							}
						}
						break;
					case TYPE_ZIP_PLUS_4:
						if(LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
								LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
							if(i == 3) {
								buffer.append("-");
							}
						} else {
							// "123456789" becomes "12345-6789".
							if(i == 5) {
								buffer.append("-");
							}
						}
						break;
					case TYPE_PHONE:
						if(LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
								LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
							String[] region = new String[] { // 지역번호
									"02",
							};
							String[] mobile = new String[] { // 모바일번호
									"0505", "0303", "0502", "0503", "0504", "0506"
							};

							int n = 3;

							for (int j = 0; j < region.length; j++) {
								if (value.startsWith(region[j])) {
									n = 2;
								}
							}

							if(n == 3) {
								for (int j = 0; j < mobile.length; j++) {
									if (value.startsWith(mobile[j])) {
										n = 4;
									}
								}
							}

							// For "0212345678", n is 2. "(" goes before index 0 and ")" before
							// index 2. With 10 = n + 8 digits the dash goes before index 6, giving
							// "(02)1234-5678". With 9 digits it goes before index 5, giving
							// "(02)123-1111".
							if(i == 0) {
								buffer.append("(");
							} else if(i == n) {
								buffer.append(")");
							} else if(i == n + 3) {
								if(value.length() < n + 8) { // (02) 123-1111
									buffer.append("-");
								}
							} else if(i == n + 4) {
								if(value.length() == n + 8) { // (02) 1234-1111
									buffer.append("-");
								}
							}
						} else {
							// "2125551234" (10 digits) becomes "(212)555-1234". With 11 or more
							// digits the dash moves one place right.
							if(i == 0) {
								buffer.append("(");
							} else if(i == 3) {
								buffer.append(")");
							} else if((len < 11 && i == 6) || (len >= 11 && i == 7)) {
								buffer.append("-");
							}
						}
						break;
					case TYPE_SSN:
						if(LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE ||
								LibConfiguration.CURRENT_LANGUAGE.equals(LibConfiguration.LANGUAGE_KO)) {
							// "1234561234567" becomes "123456-1234567".
							if(i == 6) {
								buffer.append("-");
							}
						} else {
							// "123456789" becomes "123-45-6789".
							if(i == 3 || i == 5) {
								buffer.append("-");
							}
						}
						break;
				}

				buffer.append(value.charAt(i));
			}
			currentText = buffer.toString();
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return currentText;
	}

	public int getType() {
		return type;
	}
}
