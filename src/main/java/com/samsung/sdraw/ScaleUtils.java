/*
 * Scales a length by the canvas view's scale, then adds an offset.
 */
package com.samsung.sdraw;

public final class ScaleUtils {
    public static float scaleWithOffset(CanvasView canvasView, final float length, final float offset) {
        return canvasView.getScale() * length + offset;
    }
}
