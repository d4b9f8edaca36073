/*
 * A filled paint whose CLEAR transfer mode turns every pixel it draws over fully transparent,
 * flagged as an eraser.
 */
package com.samsung.sdraw;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

final class ClearPaint extends BrushBase {

    public ClearPaint() {
        super();

        setStyle(Paint.Style.FILL);
        setAlpha(0);
        setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser = true;
    }
}
