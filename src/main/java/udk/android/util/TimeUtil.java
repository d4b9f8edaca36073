/*
 * Millisecond constants; YEAR_MS multiplies from 1000L because 31,536,000,000 exceeds int range.
 */
package udk.android.util;

public class TimeUtil {

    public final static long SEC_MS = 1000;
    public final static long MIN_MS = 1000*60;
    public final static long HOUR_MS = 1000*60*60;
    public final static long DAY_MS = 1000*60*60*24;
    public final static long YEAR_MS = 1000L*60*60*24*365;

}
