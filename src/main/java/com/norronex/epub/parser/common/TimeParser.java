/*
 * Converts a clock value into milliseconds. parseTime splits the text on colons and uses the part
 * count to pick parseHmsParts, parseMinSecParts or parseSingleValue. That method fills four shared
 * string fields for hours, minutes, seconds and milliseconds, and toMillis then sums whichever
 * fields are non-empty. A decimal part is rounded to a whole unit, and the signed leftover from
 * fractionalRemainder is scaled into the next smaller unit. So a single part can be negative while
 * the total stays right.
 */
package com.norronex.epub.parser.common;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeParser {

    /**
     * Number of colon-separated parts that selects each format branch in parseTime.
     */
    private final int hmsSegmentCount = 3,

            msSegmentCount = 2,

            sSegmentCount = 1;

    private final String hourUnit = "h",

            minuteUnit = "min",

            secondUnit = "s";

    /**
     * Package-private parts held as decimal strings; an empty string means the part is absent and
     * toMillis adds nothing for it.
     */
    String
            hours = "",

            minutes = "",

            seconds = "",

            milliseconds = "";

    /**
     * Each non-empty part is parsed as a long and converted with TimeUnit; parts may be negative,
     * e.g. hours "2" and minutes "-30" give 7,200,000 - 1,800,000 = 5,400,000.
     */
    private long toMillis(String hours, String minutes, String seconds, String milliseconds) {

        long updatedMilliseconds = 0;

        if (!hours.isEmpty()) {
            updatedMilliseconds += TimeUnit.HOURS.toMillis(Long.parseLong(hours));
        }

        if (!minutes.isEmpty()) {
            updatedMilliseconds += TimeUnit.MINUTES.toMillis(Long.parseLong(minutes));
        }

        if (!seconds.isEmpty()) {
            updatedMilliseconds += TimeUnit.SECONDS.toMillis(Long.parseLong(seconds));
        }

        if (!milliseconds.isEmpty()) {
            updatedMilliseconds += Long.parseLong(milliseconds);
        }

        return updatedMilliseconds;
    }

    /**
     * Returns the value minus its rounded integer, formatted with %f; it is negative when rounding
     * went up, e.g. 12.7 and "13" give "-0.300000".
     */
    private String fractionalRemainder(double timeValue, String integer) {

        return String.format(Locale.ROOT, "%f", (timeValue - Integer.parseInt(integer)));
    }

    private void parseSingleValue(String value) {

        double doubleValue;

        // Checks 'h', then 'min', then 'ms', then treats everything else as seconds, so a number
        // with no unit is read as seconds.
        if (value.endsWith(this.hourUnit)) {

            doubleValue = Double.valueOf(value.replace(this.hourUnit, ""));

            // Rounded, not truncated: "1.5h" gives hours "2" and minutes -0.5 × 60 = "-30", which
            // toMillis sums to 90 minutes; the minutes' leftover goes on into seconds and milliseconds.
            this.hours = String.valueOf((int) Math.round(doubleValue));

            double minutesValue = Double.valueOf(this.fractionalRemainder(doubleValue, this.hours)) * 60;

            this.minutes = String.valueOf((int) Math.round(minutesValue));

            double secondsValue = Double.valueOf(this.fractionalRemainder(minutesValue, this.minutes)) * 60;

            this.seconds = String.valueOf((int) Math.round(secondsValue));

            this.milliseconds = this.secondsToMillis(this.fractionalRemainder(secondsValue, this.seconds));

        } else if (value.endsWith(this.minuteUnit)) {

            doubleValue = Double.valueOf(value.replace(this.minuteUnit, ""));

            this.minutes = String.valueOf((int) Math.round(doubleValue));

            this.seconds = this.minutesToSeconds(this.fractionalRemainder(doubleValue, this.minutes));

        } else if (value.endsWith("ms")) {

            this.milliseconds = String.valueOf(Math.round(Double.valueOf(value.replace("ms", ""))));

        } else {

            //if there's an 's', remove it, otherwise do nothing
            doubleValue = Double.valueOf(
                    value.endsWith(this.secondUnit) ? value.replace(this.secondUnit, "") : value);

            this.seconds = String.valueOf((int) Math.round(doubleValue));

            this.milliseconds = this.secondsToMillis(this.fractionalRemainder(doubleValue, this.seconds));
        }
    }

    private void parseHmsParts(String[] splitTime) {

        this.hours = splitTime[0];

        this.minutes = splitTime[1];

        // "01:02:03.25" gives seconds "3" and milliseconds (int)(0.25 × 1000) = "250"; hours and
        // minutes stay as written.
        this.seconds = String.valueOf((int) Math.round(Double.valueOf(splitTime[2])));

        this.milliseconds = this.secondsToMillis(this.fractionalRemainder(Double.valueOf(splitTime[2]), this.seconds));
    }

    private String hoursToMinutes(String hours) {

        return String.valueOf((int) (Double.valueOf(hours) * 60));
    }

    private void parseMinSecParts(String[] splitTime) {

        this.minutes = splitTime[0];

        this.seconds = String.valueOf((int) Math.round(Double.valueOf(splitTime[1])));

        this.milliseconds = this.secondsToMillis(this.fractionalRemainder(Double.valueOf(splitTime[1]), this.seconds));
    }

    private String minutesToSeconds(String minutes) {

        return String.valueOf((int) (Double.valueOf(minutes) * 60));
    }

    private String secondsToMillis(String seconds) {

        return String.valueOf((int) (Double.valueOf(seconds) * 1000));
    }

    // clockValue can be any of the three clock formats (hh:mm:ss, mm:ss or a single value with unit)
    public Long parseTime(Object o) {

        // A non-String argument throws ClassCastException here.
        String clockValue = (String) o;

        String[] splitTime = clockValue.split(":");

        this.hours = "";
        this.minutes = "";
        this.seconds = "";
        this.milliseconds = "";

        if (splitTime.length == this.hmsSegmentCount) {

            parseHmsParts(splitTime);

        } else if (splitTime.length == this.msSegmentCount) {

            parseMinSecParts(splitTime);

        } else if (splitTime.length == this.sSegmentCount) {

            // An empty string splits into one empty part and fails in Double.valueOf inside
            // parseSingleValue.
            parseSingleValue(clockValue);
        }

        return toMillis(this.hours, this.minutes, this.seconds, this.milliseconds);
    }
}
