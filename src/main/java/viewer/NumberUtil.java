/*
 * Numeric helpers for the viewer: rounding, turning a location into percent and page labels, and
 * normalising epoch timestamps to milliseconds. The label methods round through roundToInt, which
 * uses Math.round, so halves round up.
 */
package viewer;

import android.annotation.SuppressLint;

import logging.AppLog;

/**
 * 뷰어에서 사용하는 숫자계산 유틸 
 */
public class NumberUtil {
    private static final String TAG = "m";

    /**
     * double 값을 소수 두자리로 반올림한 값을 반환한다.
     */
    @SuppressLint("DefaultLocale")
    public static double roundToTwoDecimals(double value) {
        String dValue = "0.0";

        try {
            // %.2f uses the default locale, so a comma decimal separator is turned back into a dot
            // before parsing, e.g. 3.14159 becomes "3,14" and then 3.14.
            dValue = String.format("%.2f", value);
            dValue = dValue.replace(",", ".");
            return Double.parseDouble(dValue);
        } catch (Exception e) {
            AppLog.errorTaggedWithTrace(TAG, "getDoubleValue Error : " + value, e);
            // The fallback keeps only the integer part of the value's locale-independent text,
            // e.g. 12.345 gives 12.0; with no dot, substring throws and the whole text is parsed;
            // if that fails too, 0.0 is returned.
            try {
                dValue = "" + value;
                dValue = dValue.substring(0, dValue.indexOf("."));
            } catch (Exception e2) {
                AppLog.errorTaggedWithTrace(TAG, "getDoubleValue Error2 : " + value, e);
            }
            try {
                return Double.parseDouble(dValue);
            } catch (Exception e3) {
                AppLog.errorTaggedWithTrace(TAG, "getDoubleValue Error3 : " + value, e3);
                return 0.0;
            }
        }
    }

    /**
     * 위치값을 표시 문자열로 만든다.
     * percentFlag "1": 페이지, "0": 퍼센트, 그 외: 퍼센트와 페이지
     */
    public static String formatPageLabel(double currentLocValue, long totalLength, String percentFlag, boolean nowMRType) {
        StringBuilder sb = new StringBuilder();
        // With currentLocValue 37 and totalLength 200, "1" gives "37p", "0" gives "19%" (18.5
        // rounded up) and any other flag "19% (37p)"; when nowMRType is false only dash
        // placeholders are written. A null flag throws NullPointerException.
        switch (percentFlag) {
            case "1":
            	if(nowMRType){
	                sb.append((int) currentLocValue);
	                sb.append("p");
            	}else{
            		sb.append("-p");
            	}
                break;
            case "0":
            	if(nowMRType){
	                sb.append(NumberUtil.roundToInt(currentLocValue / totalLength * 100));
	                sb.append("%");
            	}else{
            		sb.append("-%");
            	}
                break;
            case "2":
            default:
            	if(nowMRType){
	                sb.append(NumberUtil.roundToInt(currentLocValue / totalLength * 100));
	                sb.append("% (");
	                sb.append((int) currentLocValue);
	                sb.append("p)");
            	}else{
            		sb.append("-% (-p)");
            	}
                break;
        }
        return sb.toString();
    }

    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }


    //페이지 숫자 얻어오기
    public static String pageNumberText(double location, long totalPageCount, boolean isMillion) {
        // location is a percent clamped to 0–100, and any value under 1 counts as 0.
        if (1 > location) {
            location = 0.0;
        }

        if (100 < location) {
            location = 100.0;
        }

        int rPageNumber = 0;

        if (totalPageCount > 0) {
            try {
                double totalPageCountCalc = 0.0;
                // Without isMillion the scale is total-1 with 1 added afterwards, so 0% maps to
                // page 1: total 200 at 50% gives 99.5, rounded to 100, then 101. With isMillion,
                // 200 at 50% gives 100. The result is clamped to 1..totalPageCount; a total of 0
                // or less gives "".
                if (isMillion) {
                    totalPageCountCalc = (double) totalPageCount;
                } else {
                    totalPageCountCalc = ((double) totalPageCount - 1.0);
                }

                double valueCalc = totalPageCountCalc / 100.0 * location;
                rPageNumber = NumberUtil.roundToInt(valueCalc);

                if (!isMillion) {
                    rPageNumber += 1;
                }
                //1이하, 최대페이지이상은 표시되지 않도록함.
                if (rPageNumber < 1) {
                    rPageNumber = 1;
                } else if (rPageNumber >= totalPageCount) {
                    rPageNumber = (int) totalPageCount;
                }
                return "(" + NumberUtil.roundToInt(rPageNumber) + "p)";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }
    
    /**
     * epoch to Millis
     */
    public static long toMillis(long epoch) {
    		// Values of ten digits or fewer are read as seconds and multiplied by 1000, e.g.
    		// 1700000000 becomes 1700000000000; longer values are taken as milliseconds already.
    		if(String.valueOf(epoch).length() <= 10) {
    			return epoch * 1000;
    		}else {
    			return epoch;
    		}
    }
}
