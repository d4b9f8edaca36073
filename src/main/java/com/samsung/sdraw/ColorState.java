/*
 * Keeps the current brush color as RGB only and always reports it as fully opaque. setColor stores
 * the new RGB and notifies the canvas change handler. When a preset edit handler is attached,
 * setColor also refreshes that handler's filling view and forwards the color to the settings
 * callback.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;

public class ColorState {

    interface ColorChangeListener {

    }

    interface ColorListener {

    }

    private static final int DEFAULT_COLOR = Color.argb(254, 19, 19, 19);

    /**
     * Both listeners are stored under their interface types but cast to concrete handler classes
     * when setColor fires them.
     */
    private ColorListener colorListener;
    private ColorChangeListener changeListener;

    int argb;
    private int color;

    public ColorState(Context context) {
        resetColor();
    }

    public ColorState() {
        resetColor();
    }

    final void resetColor() {
        color = DEFAULT_COLOR;
        // argb mirrors color with alpha forced to 0xFF, so the default's alpha of 254 is dropped.
        argb = 0xFF000000 | (color & 0x00FFFFFF);
    }

    final void setColorListener(SettingView.PresetEditHandler listener) {
        this.colorListener = listener;
    }

    final void setChangeListener(ColorChangeListener listener) {
        this.changeListener = listener;
    }

    public int getColor() {
        return 0xFF000000 | (color & 0x00FFFFFF);
    }

    public void setColor(int argbColor) {
        this.color = (argbColor & 0x00FFFFFF);

        if ((0x00FFFFFF & argb) != this.color) {
            argb = 0xFF000000 | this.color;
        }

        if (changeListener != null) {
            ((CanvasView.ColorChangeHandler) changeListener).handleColorChange();
        }

        if (colorListener != null) {
            // Swap the 0xFF and 0xFE alpha values before passing the color on
            int alpha = argbColor & 0xFF000000;
            // For example, 0xFF112233 is forwarded as 0xFE112233 and the reverse; any other alpha
            // passes through unchanged.
            if (alpha == (Color.BLACK & 0xFF000000)) {
                argbColor = 0xFE000000 | (argbColor & 0x00FFFFFF);
            } else if (alpha == 0xFE000000) {
                argbColor = 0xFF000000 | (argbColor & 0x00FFFFFF);
            }

            SettingView.refreshFillingView(((SettingView.PresetEditHandler) colorListener).settingView);

            SettingView.ColorCallback callback = ((SettingView.PresetEditHandler) colorListener).settingView.settingChangedListener;
            if (callback != null) {
                callback.onColorChanged(argbColor);
            }
        }
    }
}
