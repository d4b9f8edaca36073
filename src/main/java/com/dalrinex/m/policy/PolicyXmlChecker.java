/*
 * Tracks which policy XML elements the parser is currently inside, as one boolean flag per
 * element. doTagProcess is fed each tag name with a flag value and updates only the flag for that
 * element. A nested element is recognised only while its parent's flag is set, so the same tag
 * name can mean different things by context. For example, VALUE counts as a watermark digest value
 * under WATERMARKS, WATERMARK and DIGEST, and as a signature value under SIGNATURE. The is*
 * getters expose the current flags.
 */
package com.dalrinex.m.policy;

public class PolicyXmlChecker {

    public static final String WATERMARK = "WATERMARK";
    
    private static final String SIGNATURE = "SIGNATURE";
    private static final String VALUE = "VALUE";
    private static final String DIGEST = "DIGEST";
    private static final String IMAGEDATA = "IMAGEDATA";
    private static final String EXTFILES = "EXTFILES";
    private static final String USAGE = "USAGE";
    private static final String ID = "ID";


    private boolean mIsApplicationType;
    private boolean mIsExtFiles;
    private boolean mIsLat;
    private boolean mIsLng;
    private boolean mIsRadius;
    private boolean mLocation;
    private boolean mIsSignature;
    private boolean mIsSignatureId;
    private boolean mIsSignatureVal;
    private boolean mIsWatermark;
    private boolean mIsWatermarks;
    private boolean mIsWmDigest;
    private boolean mIsWmDigestValue;
    private boolean mIsWmImageData;
    private boolean mIsUsage;
    private boolean mRootedDevice;


    public PolicyXmlChecker() {
        setAllFalse();
    }

    /**
     * Puts the section flags for external files, signature and watermarks back to false, so no
     * section counts as open until its tag is seen.
     */
    private void setAllFalse() {
        mIsExtFiles = false;
        mIsSignature = false;
        mIsWatermark = false;
        mIsWatermarks = false;
    }

    /**
     * Tag names match case-insensitively. The location group and the remaining tags are two
     * independent if chains, so each tag is checked against both, and at most one flag changes in
     * each chain.
     */
    public void doTagProcess(String tag, boolean bln) {
        if (tag.equalsIgnoreCase("LOCATION")) {
            mLocation = bln;
        } else if (mLocation && tag.equalsIgnoreCase("LAT")) {
            mIsLat = bln;
        } else if (mLocation && tag.equalsIgnoreCase("LNG")) {
            mIsLng = bln;
        } else if (mLocation && tag.equalsIgnoreCase("RADIUS")) {
            mIsRadius = bln;
        }

        // The order of branches matters. A VALUE tag inside an open watermark DIGEST goes to the
        // digest value before the SIGNATURE branches are tried. Outside that context, it falls
        // through to the signature value only while SIGNATURE is open.
        if (tag.equalsIgnoreCase("WATERMARKS")) {
            mIsWatermarks = bln;
        } else if (mIsWatermarks && tag.equalsIgnoreCase(WATERMARK)) {
            mIsWatermark = bln;
        } else if (mIsWatermarks && (mIsWatermark && tag.equalsIgnoreCase(DIGEST))) {
            mIsWmDigest = bln;
        } else if (mIsWatermarks && mIsWatermark && mIsWmDigest && tag.equalsIgnoreCase(VALUE)) {
            mIsWmDigestValue = bln;
        } else if (mIsWatermarks && mIsWatermark && tag.equalsIgnoreCase(IMAGEDATA)) {
            mIsWmImageData = bln;
        } else if (tag.equalsIgnoreCase(SIGNATURE)) {
            mIsSignature = bln;
        } else if (mIsSignature && tag.equalsIgnoreCase(ID)) {
            mIsSignatureId = bln;
        } else if (mIsSignature && tag.equalsIgnoreCase(VALUE)) {
            mIsSignatureVal = bln;
        } else if (tag.equalsIgnoreCase(EXTFILES)) {
            mIsExtFiles = bln;
        } else if (tag.equalsIgnoreCase(USAGE)) {
            mIsUsage = bln;
        } else if(tag.equalsIgnoreCase("ROOTEDDEVICE")) {
            mRootedDevice = bln;
        }
    }

    public boolean isApplicationType() {
        return mIsApplicationType;
    }

    public boolean isExtFiles() {
        return mIsExtFiles;
    }

    public boolean isLng() {
        return mIsLng;
    }

    public boolean isLocation() {
        return mLocation;
    }

    public boolean isRadius() {
        return mIsRadius;
    }

    public boolean isRootedDevice() {
        return mRootedDevice;
    }

    public boolean isSignatureId() {
        return mIsSignatureId;
    }

    public boolean isSignatureVal() {
        return mIsSignatureVal;
    }

    public boolean isUsage() {
        return mIsUsage;
    }

    public boolean isWatermark() {
        return mIsWatermark;
    }

    public boolean isWmDigestValue() {
        return mIsWmDigestValue;
    }

    public boolean isWmImageData() {
        return mIsWmImageData;
    }

    public boolean issLat() {
        return mIsLat;
    }
}
