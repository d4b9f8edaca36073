package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.radio

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvovik.ebook.common.b2c.R
import app.ui.binding.ColorRadioButtonBinding

/**
 * Has no click handling of its own. WriteColorRadioGroup drives its checked state.
 */
class WriteColorRadioButton(context: Context, attrs: AttributeSet) : ConstraintLayout(context,
    attrs
) {
    lateinit var binding: ColorRadioButtonBinding

    private var checked = false

    init {
        binding = ColorRadioButtonBinding.inflate(LayoutInflater.from(context), this, true)

        // Attribute indices: 1 checked icon, 3 unchecked icon, 2 pen-color badge, 0 initial checked state
        context.obtainStyledAttributes(attrs, R.styleable.WriteColorRadioButton).run {
            getDrawable(1)?.let {
                binding.checkImage.setImageDrawable(it)
            }
            getDrawable(3)?.let {
                binding.unCheckImage.setImageDrawable(it)
            }
            // The badge is shown only when the attribute is true and is gone by default.
            binding.bgImage.visibility = if (getBoolean(2, false)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setChecked(getBoolean(0, false))
            applyCheckedState()
        }
    }

    private fun applyCheckedState() {
        // Only the checked image is toggled. The unchecked image is never hidden by this class.
        binding.checkImage.visibility = if (checked) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Same as setChecked, which also refreshes the image.
     */
    fun setCheck(b: Boolean) {
        setChecked(b)
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        applyCheckedState()
    }

    /**
     * A null drawable leaves the current image in place.
     */
    fun setIcons(uncheck: Drawable?, check: Drawable?) {
        check?.let {
            binding.checkImage.setImageDrawable(it)
        }
        uncheck?.let {
            binding.unCheckImage.setImageDrawable(it)
        }
    }

    fun setBadgeVisible(isVisible: Boolean) {
        binding.bgImage.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
