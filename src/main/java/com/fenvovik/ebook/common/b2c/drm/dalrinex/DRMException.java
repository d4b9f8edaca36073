/*
 * Turns a numeric DRM error code into a user-facing message when the exception is built, while
 * keeping the raw code for callers. Each constructor turns its argument into a decimal string,
 * passes it to getCodeMessage for the super message, then stores that same string as errorCode.
 * Known codes become a four-character hexadecimal form handed to DrmUtil.formatErrorMessage, some
 * use localized string resources instead, and anything unrecognized gets a fixed Korean fallback
 * text.
 */
package com.fenvovik.ebook.common.b2c.drm.dalrinex;

import app.drm.DrmUtil;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

public class DRMException extends Exception {
    private static final long serialVersionUID = 5011184655346058318L;

    /**
     * Holds the decimal form as given, not the hexadecimal one: new DRMException(4096) reports
     * "4096" here while its message is built from "1000".
     */
    private String errorCode;

    /**
     * The no-argument form behaves like code 1, which maps to "0001".
     */
    public DRMException() {
        super(getCodeMessage("1"));
        errorCode = "1";
    }

    public DRMException(int iCode) {
        super(getCodeMessage("" + iCode));
        errorCode = "" + iCode;
    }

    /**
     * A null code throws NullPointerException inside getCodeMessage before the message is set,
     * since the first comparison calls equals on it.
     */
    public DRMException(String sCode) {
        super(getCodeMessage(sCode));
        errorCode = sCode;
    }

    /**
     * Compares the string against each known decimal code in turn, and the matched code's
     * hexadecimal spelling, zero-padded to four characters, is what reaches DrmUtil; for example,
     * 20490 becomes "500A". Matching is exact string equality, so " 4096" or "04096" fall through
     * to the fallback, as do codes absent from the chain such as 16388.
     */
    private static String getCodeMessage(String iCode) {
        String sCode;

        if (iCode.equals("1")) {
            sCode = "0001";
        } else if (iCode.equals(String.valueOf(4096))) {
            sCode = "1000";
        } else if (iCode.equals(String.valueOf(4097))) {
            sCode = "1001";
        } else if (iCode.equals(String.valueOf(4098))) {
            sCode = "1002";
        } else if (iCode.equals(String.valueOf(4099))) {
            sCode = "1003";
        } else if (iCode.equals(String.valueOf(4100))) {
            sCode = "1004";
        } else if (iCode.equals(String.valueOf(8192))) {
            sCode = "2000";
        } else if (iCode.equals(String.valueOf(8193))) {
            sCode = "2001";
        } else if (iCode.equals(String.valueOf(8194))) {
            // Some codes skip DrmUtil and return a string resource directly; these need
            // EBookCaseApplication.getInstance() to be available when the exception is built.
            return EBookCaseApplication.getInstance().getString(R.string.drm_2002);
        } else if (iCode.equals(String.valueOf(8195))) {
            sCode = "2003";
        } else if (iCode.equals(String.valueOf(8196))) {
            sCode = "2004";
        } else if (iCode.equals(String.valueOf(8197))) {
            sCode = "2005";
        } else if (iCode.equals(String.valueOf(8198))) {
            sCode = "2006";
        } else if (iCode.equals(String.valueOf(8199))) {
            sCode = "2007";
        } else if (iCode.equals(String.valueOf(16384))) {
            sCode = "4000";
        } else if (iCode.equals(String.valueOf(16385))) {
            sCode = "4001";
        } else if (iCode.equals(String.valueOf(16386))) {
            return EBookCaseApplication.getInstance().getString(R.string.drm_4002);
        } else if (iCode.equals(String.valueOf(16387))) {
            sCode = "4003";
        } else if (iCode.equals(String.valueOf(16390))) {
            sCode = "4006";
        } else if (iCode.equals(String.valueOf(16391))) {
            sCode = "4007";
        } else if (iCode.equals(String.valueOf(16392))) {
            sCode = "4008";
        } else if (iCode.equals(String.valueOf(16393))) {
            return EBookCaseApplication.getInstance().getString(R.string.drm_4009);
        } else if (iCode.equals(String.valueOf(20480))) {
            sCode = "5000";
        } else if (iCode.equals(String.valueOf(20481))) {
            sCode = "5001";
        } else if (iCode.equals(String.valueOf(20482))) {
            return EBookCaseApplication.getInstance().getString(R.string.drm_5002);
        } else if (iCode.equals(String.valueOf(20483))) {
            return EBookCaseApplication.getInstance().getString(R.string.drm_5003);
        } else if (iCode.equals(String.valueOf(20484))) {
            sCode = "5004";
        } else if (iCode.equals(String.valueOf(20485))) {
            sCode = "5005";
        } else if (iCode.equals(String.valueOf(20486))) {
            sCode = "5006";
        } else if (iCode.equals(String.valueOf(20487))) {
            // The drm_5007 resource is used as a format string filled with the code; 24578 reuses
            // it with "6002".
            return String.format(EBookCaseApplication.getInstance().getString(R.string.drm_5007), "5007");
        } else if (iCode.equals(String.valueOf(20488))) {
            return EBookCaseApplication.getInstance().getString(R.string.drm_5008);
        } else if (iCode.equals(String.valueOf(20489))) {
            sCode = "5009";
        } else if (iCode.equals(String.valueOf(20490))) {
            sCode = "500A";
        } else if (iCode.equals(String.valueOf(24576))) {
            sCode = "6000";
        } else if (iCode.equals(String.valueOf(24577))) {
            sCode = "6001";
        } else if (iCode.equals(String.valueOf(24578))) {
            return String.format(EBookCaseApplication.getInstance().getString(R.string.drm_5007), "6002");
        } else if (iCode.equals(String.valueOf(24579))) {
            sCode = "6003";
        } else if (iCode.equals(String.valueOf(24580))) {
            sCode = "6004";
        } else if (iCode.equals(String.valueOf(24581))) {
            return String.format(EBookCaseApplication.getInstance().getString(R.string.drm_4009), "6005");
        } else if (iCode.equals(String.valueOf(24582))) {
            sCode = "6006";
        } else if (iCode.equals(String.valueOf(24583))) {
            return EBookCaseApplication.getInstance().getString(R.string.drm_6007);
        } else if (iCode.equals(String.valueOf(24584))) {
            sCode = "6008";
        } else if (iCode.equals(String.valueOf(24585))) {
            sCode = "6009";
        } else if (iCode.equals(String.valueOf(24586))) {
            sCode = "600A";
        } else {
            // Returned for every unmatched code, including any string that is not a decimal
            // integer.
            return "알수없는 DRM 오류가 발생하였습니다.\n증상이 계속되면 고객센터(1500-0000)로 문의해 주세요.";
        }

        // Reached only by branches that set sCode; the resource-based branches have already
        // returned.
        return DrmUtil.formatErrorMessage(sCode);

    }

    public String getErrorCode() {
        return this.errorCode;
    }
}
