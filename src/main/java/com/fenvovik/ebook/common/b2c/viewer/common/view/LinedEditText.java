/*
 * An EditText that draws light-grey horizontal rules, one per text line, across the visible
 * scrolled area before the normal text drawing. Line positions follow the scroll offset and line
 * height, so the rules move with the text.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.fenvovik.ebook.common.b2c.common.AppConfig;

/**
 * 선 형을 가지며 입력할 수 있는 일반 EditText
 *
 */
public class LinedEditText extends AppCompatEditText {


    private Paint linePaint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setARGB(255, 240, 241, 243);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = this.getPaddingTop();
        int buttom = this.getPaddingBottom();
        int left = this.getPaddingLeft();
        int right = this.getPaddingRight();
        int x = this.getScrollX();
        int y = this.getScrollY();
        int width = this.getWidth() + x;
        int lineHeight = this.getLineHeight();
        // Measured in scrolled coordinates, plus one extra line height, so a partly visible last
        // rule is still drawn.
        int limit = this.getHeight() + y - top - buttom + lineHeight;

        float fontheight = linePaint.getFontMetrics().bottom - linePaint.getFontMetrics().top;
        // sub is a fixed constant minus the line paint's font height, and it shifts every rule up
        // by that amount.
        float sub = 15.826172f - fontheight;

        // 计算第一条线的位置
        float sY = y + lineHeight - (y % lineHeight) - sub;

        int gap = 0;
        // Non-tablet devices shift every rule 5 pixels further down.
        if (!AppConfig.isTabletDevice()) gap = 5;

        for (float i = sY; i < limit; i += lineHeight) {
            float lineY = top + i + gap;
            canvas.drawLine(left, lineY, width - right, lineY, linePaint);
        }

        // Called after the rules are drawn, so the text is painted over them.
        super.onDraw(canvas);
    }

}
