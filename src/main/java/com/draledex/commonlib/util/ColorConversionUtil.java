/*
 * Thin wrappers over java.awt.Color; hsb2rgb returns a packed int with alpha 255, and rgb2hsb
 * returns a new three-element array.
 */
package com.draledex.commonlib.util;

import java.awt.Color;

public class ColorConversionUtil {

    public static int hsb2rgb(float h, float s, float b) {
        return Color.HSBtoRGB(h, s, b);
    }

    public static float[] rgb2hsb(int r, int g, int b) {
        return Color.RGBtoHSB(r, g, b, null);
    }

}
