/*
 * A palette of pen, marker and eraser choices. Each one pairs a PenColorInfo, built from an ARGB
 * color int, with a drawable icon resource.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.model;

import com.fenvovik.ebook.common.b2c.R;

public enum WriteColor {
    //   PEN_COLOR
    pen_red(new PenColorInfo(0xFFFE3A31, R.drawable.icon_pen_24x24_r)),
    pen_yellow(new PenColorInfo(0xFFFCCB00, R.drawable.icon_pen_24x24_y)),
    pen_green(new PenColorInfo(0xFF3AC55D, R.drawable.icon_pen_24x24_g)),
    pen_blue(new PenColorInfo(0xFF0063F8, R.drawable.icon_pen_24x24_blue)),
    pen_purple(new PenColorInfo(0xFFBE37F3, R.drawable.icon_pen_24x24_p)),
    pen_black(new PenColorInfo(0xFF000000, R.drawable.icon_pen_24x24_b)),
    pen_white(new PenColorInfo(0xFFFFFFFF, R.drawable.icon_pen_24x24_w)),

    //   MARKER_COLOR
    marker_red(new PenColorInfo(0x66FF0024, R.drawable.icon_marker_24x24_r)),
    marker_yellow(new PenColorInfo(0x99FFF31D, R.drawable.icon_marker_24x24_y)),
    marker_green(new PenColorInfo(0x807AE525, R.drawable.icon_marker_24x24_g)),
    marker_blue(new PenColorInfo(0x8020CCF9, R.drawable.icon_marker_24x24_blue)),
    marker_purple(new PenColorInfo(0x66DA47FF, R.drawable.icon_marker_24x24_p)),
    marker_gray(new PenColorInfo(0x663B3B3B, R.drawable.icon_marker_24x24_gray)),
    /**
     * The eraser takes -1 instead of a palette color and has its own icon.
     */
    eraser(new PenColorInfo(-1, R.drawable.icon_erase_select_24x24)),
    ;

    private final PenColorInfo penColorInfo;

    WriteColor(PenColorInfo penColorInfo) {
        this.penColorInfo = penColorInfo;
    }

    public final PenColorInfo getPenColorInfo() {
        return penColorInfo;
    }

}
