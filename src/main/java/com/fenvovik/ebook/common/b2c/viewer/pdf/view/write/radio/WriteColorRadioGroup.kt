/*
 * Colour buttons that act as a single-choice group. Tapping a button checks it, unchecks its
 * siblings and reports the WriteColor stored in its tag to the listener. Code can also set the
 * selection by view id or by colour value, and checkedId records the last choice. Only direct
 * WriteColorRadioButton children take part; other children are skipped.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.radio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteColor
import listener.OnWriteColorRadioGroupListener

class WriteColorRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    private var checkedId = -1
    var onWriteColorRadioGroupListener: OnWriteColorRadioGroupListener? = null

    private fun checkButton(btn: WriteColorRadioButton) {
        var i = 0
        val count = childCount
        while (i < count) {
            val child = getChildAt(i)
            if (child is WriteColorRadioButton) {
                child.setChecked(false)
            }
            i++
        }
        btn.setChecked(true)
        checkedId = btn.id
    }

    private fun onButtonClick(btn: WriteColorRadioButton, view: View) {
        // The button is checked before the listener is called. A button without a WriteColor tag
        // is still checked, but nothing is reported.
        checkButton(btn)
        (btn.tag as? WriteColor)?.let { onWriteColorRadioGroupListener?.onColorSelected(it) }
    }

    /**
     * Listeners are attached once, after inflation, so buttons added later in code never respond
     * to taps.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child !is WriteColorRadioButton) continue
            val colorRadioButton = child as WriteColorRadioButton
            colorRadioButton.setOnClickListener { onButtonClick(colorRadioButton, it) }
        }
    }

    fun setCheckRadio(viewId: Int) {
        checkedId = viewId
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child is WriteColorRadioButton) {
                val colorRadioButton: WriteColorRadioButton = child
                if (colorRadioButton.id == viewId) colorRadioButton.setCheck(true)
            }
        }
    }

    /**
     * Matching uses the colour int in each tag. With buttons tagged red, blue and green and color
     * equal to blue, only blue ends checked. A colour that no button carries unchecks all of them
     * and leaves checkedId unchanged.
     */
    fun setCheckRadioColor(color: Int) {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child is WriteColorRadioButton) {
                val writeColor = child.tag as? WriteColor ?: continue
                if (writeColor.penColorInfo.color == color) {
                    child.setCheck(true)
                    checkedId = child.id
                } else {
                    child.setCheck(false)
                }
            }
        }
    }
}
