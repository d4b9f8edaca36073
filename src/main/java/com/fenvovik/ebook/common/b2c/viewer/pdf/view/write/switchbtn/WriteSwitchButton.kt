/*
 * Keeps one boolean that both the click handler and setChecked write. It draws that boolean
 * through showState by swapping the stateImage drawable between two resources.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.switchbtn

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.SwitchButtonBinding
import com.fenvovik.ebook.common.b2c.R
import switchlistener.OnSwitchChangeListener

/**
 * On/off switch of the writing panel (finger writing). A tap turns it and tells the listener;
 * setChecked only shows the state.
 */
class WriteSwitchButton(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private val binding: SwitchButtonBinding = SwitchButtonBinding.inflate(LayoutInflater.from(context), this, true)
    private var checked = false
    private var listener: OnSwitchChangeListener? = null

    init {
        // Draws the unchecked state before any tap or setChecked call.
        showState()
        setOnClickListener {
            checked = !checked
            // Redraws before notifying, so the image already matches when the listener runs; with
            // no listener set, a tap still flips and redraws.
            showState()
            listener?.onCheckedChanged(checked)
        }
    }

    fun setListener(listener: OnSwitchChangeListener?) {
        this.listener = listener
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        showState()
    }

    fun isChecked(): Boolean = checked

    private fun showState() {
        binding.stateImage.setImageResource(if (checked) R.drawable.ic_toggle_pre else R.drawable.ic_toggle_nor)
    }
}
