/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone and locale,
 * building a new formatter on each call.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.annotation;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DateFormatter {
    public static String formatTime(long time, String datePattern) {
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(time);
        return format.format(curDate.getTime());
    }
}
