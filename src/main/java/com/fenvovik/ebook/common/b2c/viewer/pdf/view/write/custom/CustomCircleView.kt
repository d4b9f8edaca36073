/*
 * Filled, anti-aliased circle drawn at the centre of the view. Its colour and diameter are set
 * from outside, and each change triggers a redraw; the defaults are black and a diameter of 10.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import logging.AppLog

class CustomCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var circleColor = Color.BLACK
    private var diameter = 10f
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val radius = diameter / 2
            paint.color = circleColor
            canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }

    fun setCircleColor(circleColor: Int) {
        this.circleColor = circleColor
        invalidate()
    }

    fun setDiameter(diameter: Float) {
        var diameter = diameter
        AppLog.logDebug("----", "diameter ==> $diameter")

        // Diameters below 2 are raised to 2 so the dot never vanishes; 0.5 becomes 2 and draws
        // with radius 1.
        if (diameter < 2f) {
            diameter = 2f
        }
        this.diameter = diameter
        invalidate()
    }
}
