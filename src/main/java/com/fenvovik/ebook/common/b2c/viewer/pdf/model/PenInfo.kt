/*
 * Gson-serializable pen settings; the pen color, reached through WriteColor's penColorInfo, is
 * combined with opacityRatio to give a drawing color with lower alpha.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.model

import android.graphics.Color

import com.google.gson.annotations.SerializedName

data class PenInfo(
    @SerializedName("penType")
    var penType: PenType,
    @SerializedName("LineType")
    var lineType: LineType,
    @SerializedName("lineWith")
    var lineWith: Float,
    @SerializedName("color")
    var color: WriteColor,
    @SerializedName("opacityRatio")
    var opacityRatio: Float
) {
    /**
     * Alpha of the unscaled pen color, which is the 100 percent point for opacityRatio.
     */
    fun maxOpacity(): Int = Color.alpha(color.penColorInfo.color)

    // Pen color with its alpha scaled by opacityRatio, given in percent of the color's own alpha
    val transparentColor: Int
        get() {
            val color = color.penColorInfo.color
            // Example: a color alpha of 200 with an opacityRatio of 50 gives 100, and toInt drops
            // any fraction.
            val alpha = (maxOpacity() * opacityRatio / 100.0f).toInt()
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        }
}
