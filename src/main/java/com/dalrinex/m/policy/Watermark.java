/*
 * Holds the settings of one watermark and turns stored strings into the class's integer constants.
 * Image bytes can be supplied either directly or as Base64 text given in pieces. The text is
 * decoded lazily on first read and the result is cached. Byte arrays are copied on the way in and
 * on the way out, so callers never share the internal arrays.
 */
package com.dalrinex.m.policy;

import com.dalrinex.m.util.Base64;

import java.io.IOException;
import java.io.Serializable;

public class Watermark implements Serializable{

    private static final long serialVersionUID = 12L;
    
    /**
     * 워터마크 정렬 문자열
     */
    public static final String STRING_ALIGN_LEFT = "left";
    public static final String STRING_ALIGN_CENTER = "center";
    public static final String STRING_ALIGN_RIGHT = "right";
    
    /**
     * 워터마크 정렬 상수
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    
    /**
     * 워터마크 위치 문자열
     */
    public static final String STRING_POSITION_TOP = "top";
    public static final String STRING_POSITION_CENTER = "center";
    public static final String STRING_POSITION_BOTTOM = "bottom";
    
    /**
     * 워터마크 위치 상수
     */
    public static final int POSITION_TOP = 0;
    public static final int POSITION_CENTER = 1;
    public static final int POSITION_BOTTOM = 2;
    
    /**
     * Watermark String
     */
    public static final String WATERMARK_USER_ID = "#USER_ID";
    public static final String WATERMARK_USER_NAME = "#USER_NAME";
    public static final String WATERMARK_USER_EMAIL = "#USER_EMAIL";
    public static final String WATERMARK_DEPT_NAME = "#DEPT_NAME";
    public static final String WATERMARK_CUR_TIME = "#CUR_TIME";
    public static final String WATERMARK_CUR_FILENAME = "#CUR_FILENAME";
    public static final String WATERMARK_ORIGIN_FILENAME = "#ORIGIN_FILENAME";
    
    private String mType;
    private String mPosition;
    private String mAlign;
    private int mTransparency;
    private String mImageType;
    private String mWatermarkText;
    private String mDigestAlgorithm;
    private byte[] mDigestValue;
    private byte[] mWatermarkImage;
    private String mBase64WatermarkImage;
    /**
     * These defaults apply until setSize overwrites one of them, depending on the watermark type.
     */
    private float mImageScale = 2.0f;
    private int mFontSize = 24;
    
    /**
     * Compares case-insensitively, and any value other than left or center maps to ALIGN_RIGHT. If
     * setAlign was never called, mAlign is null and this throws NullPointerException.
     */
    public int getAlign() {
        if(mAlign.equalsIgnoreCase(STRING_ALIGN_LEFT)) {
            return ALIGN_LEFT;
        } else if(mAlign.equalsIgnoreCase(STRING_ALIGN_CENTER)) {
            return ALIGN_CENTER;
        } else {
            return ALIGN_RIGHT;
        }
    }
    
    public String getAlignString() {
        return mAlign;
    }
    
    public String getDigestAlgorithm() {
        return mDigestAlgorithm;
    }
    
    public byte[] getDigestValue() {
        if(mDigestValue == null)
            return null;
        // Returns a copy, so a caller changing the array cannot alter the stored digest.
        return mDigestValue.clone();
    }
    
    public int getFontSize() {
        return mFontSize;
    }
    
    /**
     * Decodes the accumulated Base64 text on first use and keeps the bytes, so later calls skip
     * the decode. If decoding fails with IOException, null is returned and the field stays null,
     * so the next call tries again.
     */
    public byte[] getImageData() {
        if( mWatermarkImage == null ) {
            try {
                mWatermarkImage = Base64.decode(mBase64WatermarkImage);
            } catch (IOException e) {
                // mWatermarkImage already null . ignore.
                return null;
            }
        }
        return mWatermarkImage.clone();
    }
    
    public float getImageScale() {
        return mImageScale;
    }
    
    public String getImageType() {
        return mImageType;
    }
    
    /**
     * Any value other than top or center maps to POSITION_BOTTOM, and a null position throws
     * NullPointerException.
     */
    public int getPosition() {
        if(mPosition.equalsIgnoreCase(STRING_POSITION_TOP)) {
            return POSITION_TOP;
        } else if(mPosition.equalsIgnoreCase(STRING_POSITION_CENTER)) {
            return POSITION_CENTER;
        } else {
            return POSITION_BOTTOM;
        }
    }
    
    /**
     * Scales a percentage to the 0 to 255 range with integer division. For example, 50 gives
     * 50*255/100 = 12750/100 = 127.
     */
    public int getTransparency() {
        return mTransparency*255/100;
    }
    
    public String getType() {
        return mType;
    }

    public String getWatermarkText() {
        return mWatermarkText;
    }

    public void setAlign(String align) {
        mAlign = align;
    }
    
    public void setDigestAlgorithm(String algo) {
        mDigestAlgorithm = algo;
    }
    
    /**
     * Copies the array element by element, and a null argument throws NullPointerException.
     */
    public void setDigestValue(byte[] value) {
        int len = value.length;
        mDigestValue = new byte[len];
        for(int i=0; i<len; i++) {
            mDigestValue[i] = value[i];
        }
    }
    
    /**
     * Appends each piece to the Base64 text collected so far, so data split across several calls
     * ends up as one string. It does not clear mWatermarkImage, so any bytes already decoded and
     * cached are kept.
     */
    public void setImageData(String imageData) {
        if( mBase64WatermarkImage == null )
            mBase64WatermarkImage = imageData;
        else 
            mBase64WatermarkImage += imageData;
    }
    
    /**
     * Stores a copy of the given bytes, which getImageData then returns without decoding any
     * Base64 text.
     */
    public void setImageData(byte[] imageData) {
        int len = imageData.length;
        mWatermarkImage = new byte[len];
        for(int i=0; i<len; i++) {
            mWatermarkImage[i] = imageData[i];
        }
    }
    
    public void setImageType(String type) {
        mImageType = type;
    }
    
    public void setPosition(String position) {
        mPosition = position;
    }
    
    /**
     * The meaning of size depends on mType, so setType must be called first. For type "image", 150
     * becomes a scale of 1.5f; for any other type, the value is taken as the font size.
     */
    public void setSize(int size) {
        if("image".equalsIgnoreCase(mType)) {
            mImageScale = (float)size / 100;
        } else {
            mFontSize = size;
        }
    }
    
    public void setTransparency(int transparency) {
        mTransparency = transparency;
    }
    
    public void setType(String type) {
        mType =type;
    }
    
    public void setWatermarkText(String watermarkText) {
        mWatermarkText = watermarkText;
    }
    
    @Override
    public String toString() {
        // The digest and decoded image are shown as "..." rather than their bytes, but the Base64
        // image text is printed in full.
        String result = "Watermark \n["
                + "mType=" + mType 
                + ", mPosition=" + mPosition
                + ", mAlign=" + mAlign 
                + ", mTransparency=" + mTransparency 
                + ", mImageType=" + mImageType
                + ", mWatermarkText=" + mWatermarkText
                + ", mDigestAlgorithm=" + mDigestAlgorithm 
                + ", mDigestValue=" + "..." 
                + ", mWatermarkImage=" + "..." 
                + ", mBase64WatermarkImage=" + mBase64WatermarkImage 
                + ", mImageScale=" + mImageScale
                + ", mFontSize=" + mFontSize
                + "]";
        return result;
    }
}
