/*
 * Pairs a brush's settings with a list number, a selection flag and an 87x85 ARGB thumbnail
 * bitmap. Type, color, alpha and width reads and writes pass straight through to the BrushSettings
 * object. Equality and hashing depend on the settings alone, so two items with different numbers
 * or thumbnails compare equal when their settings match.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Color;

final class BrushItem {
    private int number;
    private Bitmap thumbnail;
    private BrushSettings settings;
    private boolean selected = false;

    public BrushItem() {
        // The thumbnail is allocated here and stays with this item until release() frees it.
        thumbnail = Bitmap.createBitmap(87, 85, Bitmap.Config.ARGB_8888);
        settings = new BrushSettings();
    }

    /**
     * Recycles the thumbnail at most once and nulls the field, so getThumbnail() returns null
     * afterward and repeated calls do nothing.
     */
    public final void release() {
        if (thumbnail != null) {
            if (!thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
            thumbnail = null;
        }
    }

    public final void setNumber(int num) {
        this.number = num;
    }

    /**
     * No method here clears the flag, so once marked, isSelected() stays true.
     */
    public final void markSelected() {
        this.selected = true;
    }

    public final void setType(int type) {
        settings.setType(type);
    }

    public final Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    public final boolean equals(Object o) {
        if ((!(settings == null)) && o instanceof BrushItem) {
            return settings.equals(((BrushItem) o).settings);
        }
        return false;
    }

    public final void setColor(int color) {
        settings.setColor(color);
    }

    public final int getNumber() {
        return number;
    }

    public final void setAlpha(int alpha) {
        settings.setAlpha(alpha);
    }

    @Override
    public final int hashCode() {
        return settings == null ? 0 : settings.hashCode();
    }

    public final int getWidth() {
        return settings.getWidth();
    }

    public final void setWidth(int width) {
        settings.setWidth(width);
    }

    public final int getAlpha() {
        return settings.getAlpha();
    }

    public final int getType() {
        return settings.getType();
    }

    public final int getColor() {
        return settings.getColor();
    }

    public final boolean isSelected() {
        return selected;
    }

    public final BrushSettings getSettings() {
        return settings;
    }

    @Override
    public final String toString() {
        // %2x pads each hex byte with a space, not a zero, so a red of 5 prints as " 5"; alpha is
        // printed in hex too.
        return String.format(
                "Number:%d\nType:%d\nWidth:%d\nRGB(%2x,%2x,%2x)\nAlpha:%2x\n",
                number, settings.getType(),
                settings.getWidth(),
                Color.red(settings.getColor()),
                Color.green(settings.getColor()),
                Color.blue(settings.getColor()),
                settings.getAlpha());
    }
}
