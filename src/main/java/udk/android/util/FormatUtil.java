/*
 * Turns numbers, byte counts, dates and range strings into display text. The numeric helpers edit
 * the decimal string directly, padding, cutting or grouping characters, so they never round. Byte
 * sizes are scaled by the 1024-based constants, and every date shares one formatter built once
 * with the default locale.
 */
package udk.android.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * formatter
 */
public class FormatUtil {
	
	/**
	 * Each unit is 1024 times the one before, so EB is 1024 to the sixth power and still fits in a
	 * long.
	 */
	public static final long KB = 1024;
	public static final long MB = KB * KB;
	public static final long GB = KB * MB;
	public static final long TB = KB * GB;
	public static final long PB = KB * TB;
	public static final long EB = KB * PB;
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * Cuts or zero-pads the digits after the point without rounding. For example, "3.1" with 3
	 * gives "3.100", "3.14159" with 2 gives "3.14", and "7" with 2 gives "7.00". A value with no
	 * point and a decimal of 0 or less comes back unchanged.
	 */
	public static String numberDecimal(String value, int decimal) {
		int seq = value.indexOf(".");
		if (seq > -1) {
			if (decimal >= 1 && value.length() < seq + decimal + 1) {
				while (value.length() < seq + decimal + 1) {
					value = value + "0";
				}
			} else if (decimal >= 1) {
				 value = value.substring(0, seq + decimal + 1);
			} else {
				// no decimals wanted: drop the point and everything after it
				value = value.substring(0, seq);
			}
		} else if (decimal > 0) {
			value = value + ".";
			for (int i = 0; i < decimal; i++) {
				value = value + "0";
			}
		}
		return value;
	}
	
	/**
	 * 서로 다른 자리수의 값을 3자리 단위로 맞춰준다.
	 */
    public static String numberSeparate(String value, String separator) {
    	// Groups the integer digits in threes while keeping the sign and the fraction, so
    	// "-1234567.89" with "," gives "-1,234,567.89".
    	String fraction = "";
    	boolean minus = value.startsWith("-"); 
    	value = value.replaceAll("^-", "");
    	int dot = value.indexOf(".");
    	if(dot > -1) {
    		fraction = value.substring(dot);
    		value = value.substring(0, dot); 
    	}
        StringBuffer value_buffer = new StringBuffer();
        
        for (int i = 0; i < value.length(); i++)  {
        	// Digits are prepended from last to first, and a separator follows every third digit
        	// except the leading one, so "123" gets none.
        	value_buffer.insert(0, value.charAt(value.length() -1 - i));
            if (i < value.length() - 1 && (i + 1) % 3 == 0)
            	value_buffer.insert(0, separator);
        }
        return (minus ? "-" : "") + value_buffer.toString() + fraction;
    }

    /**
     * Pads on the left up to length, or keeps only the first length characters of a longer value.
     * For example, "42", 5, '0' gives "00042". A null value counts as empty.
     */
    public static String padl(String value, int length, char padder) {
    	if(value == null) value = "";
        StringBuffer result = new StringBuffer();
        int spaceNeeds = length - value.length();
        int valueLimit = Math.min(value.length(), length);
        result.append(value.substring(0, valueLimit));
        while (spaceNeeds > 0) {
            result.insert(0, padder);
            spaceNeeds--;
        }
        return result.toString();
    }

    /**
     * Length counts bytes in the platform charset, not characters. The value's bytes overwrite the
     * start of a buffer filled with padder, so "ab", 4, ' ' gives "ab  ".
     */
    public static String padr(String value, int length, byte padder) {
    	byte[] buff = new byte[length];
    	Arrays.fill(buff, padder);

		if (value == null) {
			return new String(buff);
		} else {
			byte[] aBytes = value.getBytes();
			System.arraycopy(value.getBytes(), 0, buff, 0, Math.min(aBytes.length, buff.length));
			return new String(buff);
		}
    }

    /**
     * Picks the largest unit from TB down to KB whose whole quotient is positive, truncating the
     * rest. For example, 1536 gives "1 KB" and 1023 gives "1023 bytes".
     */
    public static String toDisplayBiteSize(long byteSize) {
    	long temp = byteSize / TB;
		if(temp > 0) {
			return temp + " TB";
		}
    	temp = byteSize / GB;
		if(temp > 0) {
			return temp + " GB";
		}
    	temp = byteSize / MB;
		if(temp > 0) {
			return temp + " MB";
		}
    	temp = byteSize / KB;
		if(temp > 0) {
			return temp + " KB";
		}
    	return byteSize + " bytes";
    }
    
    public static String toDisplayBiteSize(File file) {
    	return toDisplayBiteSize(file.length());
    }    
    
    public static String toDisplayDate(Date date) {
    	return dateFormat.format(date);
    }
    
    public static String toDisplayLastModifiedDate(File file) {
    	return toDisplayDate(new Date(file.lastModified()));
    }
    
    /**
     * Reads comma-separated numbers and inclusive "from-to" spans. For example, "1,3-5,7-6" yields
     * offset 1 with length 1 and offset 3 with length 3, and "7-6" is dropped because its end is
     * below its start. Tokens with two or more dashes are skipped. A non-numeric part throws
     * NumberFormatException.
     */
    public static List<TinyRange> toRange(String text) {
    	List<TinyRange> list = new ArrayList<TinyRange>();
    	
    	String[] chunk = text.split(",");
    	if(AssignChecker.isAssigned(chunk)) {
    		for(String token : chunk) {
    			String[] range = token.split("-");
    			if(range.length == 1) {
        			TinyRange tinyRange = new TinyRange();
        			tinyRange.offset = Integer.parseInt(range[0]); 
        			tinyRange.length = 1; 
    				list.add(tinyRange);
    			} else if (range.length == 2) {
    				int offset = Integer.parseInt(range[0]);
    				int value = Integer.parseInt(range[1]);
    				if(value >= offset) {
	        			TinyRange tinyRange = new TinyRange();
	        			tinyRange.offset = offset; 
	        			tinyRange.length = value - offset + 1; 
	    				list.add(tinyRange);
    				}
    			}
    		}
    	}
    	return list;
    }
}
