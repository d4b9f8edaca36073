/*
 * Static time helpers. They format durations and instants as strings, count years between
 * instants, build timestamps for now or for a number of days ahead, and work out how many days
 * remain before a book's expiry string.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.annotation.SuppressLint;

import com.fenvovik.ebook.common.b2c.model.BookInfo;
import logging.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {

    public static String formatDuration(int milliseconds) {
        // Integer division truncates, and minutes are not wrapped at 60: 125000 ms gives "02:05",
        // and 3725000 ms gives "62:05".
        int totalSeconds = milliseconds / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    public static long yearsBetween(long a, long b) {
        // Counts 365-day years and truncates. The long literal keeps the product in long, since
        // 31,536,000,000 ms would overflow int.
        return (b - a) / (365l * 24 * 60 * 60 * 1000);
    }

    public static double getBookRemainDays(BookInfo book) {

        double remainDay = 0;
        try {

            Calendar calendar = Calendar.getInstance();

            // The parse format is chosen by length. Sixteen characters containing a dot, a colon
            // and a space use the dotted date with hours and minutes. Fourteen digits include
            // seconds, and twelve digits stop at minutes. Any other length returns -1 at once.
            if(book.expireDate.length() == 16 && book.expireDate.contains(".") && book.expireDate.contains(":") && book.expireDate.contains(" ")) {

                calendar.setTimeInMillis(new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).parse(book.expireDate).getTime());

            } else if(book.expireDate.length() == 14) {

                calendar.setTimeInMillis(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(book.expireDate).getTime());
            } else if(book.expireDate.length() == 12) {

                calendar.setTimeInMillis(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(book.expireDate).getTime());
            } else {

                return -1;
            }
            Calendar current = Calendar.getInstance();

            // Milliseconds left are divided by 86,400,000 per day, so an expiry 36 hours ahead
            // gives 1.5 and one already past gives a negative value.
            remainDay = Double.valueOf(calendar.getTimeInMillis() - current.getTimeInMillis()) / 86400000;

            AppLog.errorTagged("","getBookRemainDate title : "+book.title + ", expireDate : "+book.expireDate +  ", remainDay : "+remainDay);
        } catch (Exception e) {
            AppLog.errorWithTrace("getBookRemainDate : ", e);
        }

        return remainDay;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimestamp() {

        // Uses the default locale and time zone, with the same 14-digit layout that the expiry
        // parser accepts.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatCurrentTime(String format) {

        return new SimpleDateFormat(format).format(System.currentTimeMillis());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long time, String format) {

        return new SimpleDateFormat(format, Locale.KOREA).format(time);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatKoreanDate(Calendar calendar) {

        return new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA).format(calendar.getTimeInMillis());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatKoreanDate(Date date) {

        return new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA).format(date.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateAfterDays(int days) {

        Calendar cal = new GregorianCalendar();
        // Adds whole calendar days to the current moment; a negative count moves backwards.
        cal.add(Calendar.DATE, days);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        return dateFormat.format(cal.getTime());
    }

    public static String padTwoDigits(int value) {
        String result = String.valueOf(value);

        // Only a one-character result is padded, so 7 gives "07" while -5 and 123 stay as they
        // are.
        if (result.length() == 1) {
            result = "0" + result;
        }
        return result;
    }

    public static String formatMillisTime(int millis, boolean extractUnit) {

        AppLog.warnTagged("time", "millis => " + millis);

        // For 3725000 ms this gives hour 1, min 2, sec 5, so "1:02:05", or "1시간 02분 " with
        // extractUnit. Hours are never padded, and the unit form drops seconds and keeps a
        // trailing space.
        int hour = (millis / (1000 * 60 * 60));
        int min = (millis / (1000 * 60)) % 60;
        int sec = (millis / 1000) % 60;

        String hourString = Long.toString(hour);
        String minString = Long.toString(min);
        String secString = Long.toString(sec);

        if (min < 10) {
            minString = "0" + min;
        }

        if (sec < 10) {

            secString = "0" + sec;
        }

        AppLog.infoTagged("time", "setTime = " + hourString + ":" + minString + ":" + secString);

        if (extractUnit) {

            if (hour > 0) {
                return hourString + "시간 " + minString + "분 ";
            }
            return minString + "분 ";

        }

        return hourString + ":" + minString + ":" + secString;
    }
}
