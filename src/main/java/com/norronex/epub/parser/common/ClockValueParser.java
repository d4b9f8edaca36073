/*
 * Converts a clock value string into a total number of milliseconds. parse splits the text on
 * colons and, by the part count, calls one of three helpers that fill the hours, minutes, seconds
 * and milliseconds string fields; toTotalMillis then sums them. Fractions are handled by rounding
 * a unit to the nearest whole number and turning the signed leftover into the next smaller unit,
 * so a leftover below zero subtracts.
 */
package com.norronex.epub.parser.common;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Parses a clock value (h:m:s, m:s or a single unit value) into milliseconds
 */
public class ClockValueParser {
	String hours = "";
	String minutes = "";
	String seconds = "";
	String milliseconds = "";

	public ClockValueParser() {

	}

	private String hoursToMinutes(String value) {
		return String.valueOf((int) (Double.valueOf(value) * 60));
	}

	private String minutesToSeconds(String value) {
		return String.valueOf((int) (Double.valueOf(value) * 60));
	}

	private String secondsToMillis(String value) {
		return String.valueOf((int) (Double.valueOf(value) * 1000));
	}

	/**
	 * Returns number minus its rounded integer as a "%f" string; the value is negative whenever
	 * rounding went up, e.g. 1.7 with "2" gives "-0.300000".
	 */
	private String fractionRemainder(double number, String pIntegralFormatted) {
		int intval = Integer.parseInt(pIntegralFormatted);
		// integral part
		double remainder = number - intval;
		// Remainder as a double
		return String.format(Locale.ROOT, "%f", remainder);
	}

	private long toTotalMillis(String h, String m, String s, String ms) {

		// Empty parts count as zero; the others must parse as whole longs, so the h and m parts of
		// an h:m:s value cannot carry fractions.
		return (!h.isEmpty() ? TimeUnit.HOURS.toMillis(Long.parseLong(h)) : 0) + (!m.isEmpty() ? TimeUnit.MINUTES.toMillis(Long.parseLong(m)) : 0) + (!s.isEmpty() ? TimeUnit.SECONDS.toMillis(Long.parseLong(s)) : 0) + (!ms.isEmpty() ? Long.parseLong(ms) : 0);

	}


	private void parseHoursMinutesSeconds(String[] temp) {
		hours = temp[0];
		minutes = temp[1];
		seconds = String.valueOf((int) Math.round(Double.valueOf(temp[2])));
		milliseconds = secondsToMillis(fractionRemainder(Double.valueOf(temp[2]), seconds));
	}

	private void parseMinutesSeconds(String[] temp) {
		minutes = temp[0];
		seconds = String.valueOf((int) Math.round(Double.valueOf(temp[1])));
		milliseconds = secondsToMillis(fractionRemainder(Double.valueOf(temp[1]), seconds));
	}

	private void parseSingleUnit(String clockvalue) {
		double tempDouble;
		if (clockvalue.endsWith("h")) {
			tempDouble = Double.valueOf(clockvalue.replace("h", ""));
			hours = String.valueOf((int) Math.round(tempDouble));
			double minutesValue = Double.valueOf(fractionRemainder(tempDouble, hours)) * 60;
			minutes = String.valueOf((int) Math.round(minutesValue));
			double secondsValue = Double.valueOf(fractionRemainder(minutesValue, minutes)) * 60;
			seconds = String.valueOf((int) Math.round(secondsValue));
			milliseconds = secondsToMillis(fractionRemainder(secondsValue, seconds));
		} else if (clockvalue.endsWith("min")) {
			tempDouble = Double.valueOf(clockvalue.replace("min", ""));
			minutes = String.valueOf((int) Math.round(tempDouble));
			seconds = minutesToSeconds(fractionRemainder(tempDouble, minutes));
		} else if (clockvalue.endsWith("ms")) {
			milliseconds = String.valueOf(Math.round(Double.valueOf(clockvalue.replace("ms", ""))));
		} else {
			// Worked case "1.7s": seconds "2", leftover -0.3, milliseconds "-300", total 2000 -
			// 300 = 1700. Text with no unit suffix is read as seconds.
			tempDouble = Double.valueOf(clockvalue.endsWith("s") ? clockvalue.replace("s", "") : clockvalue);
			seconds = String.valueOf((int) Math.round(tempDouble));
			milliseconds = secondsToMillis(fractionRemainder(tempDouble, seconds));
		}
	}

	public Long parse(Object value) {
		String clockvalue = (String) value;
		hours = "";
		minutes = "";
		seconds = "";
		milliseconds = "";
		String[] temp = clockvalue.split(":");
		if (temp.length == 3) {
			parseHoursMinutesSeconds(temp);
		} else if (temp.length == 2) {
			parseMinutesSeconds(temp);
		} else if (temp.length == 1) {
			parseSingleUnit(clockvalue);
		}
		return toTotalMillis(hours, minutes, seconds, milliseconds);
	}
}
