/*
 * Gson-serializable pair of a color int and a resBtnPen int.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.model

import com.google.gson.annotations.SerializedName

data class PenColorInfo(
    @SerializedName("color")
    val color: Int,
    @SerializedName("resBtnPen")
    val resBtnPen: Int
)
