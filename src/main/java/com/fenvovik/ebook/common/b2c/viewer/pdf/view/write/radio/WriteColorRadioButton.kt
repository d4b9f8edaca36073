/*
 * Radio button that holds a checked image and an unchecked image and shows its state only by
 * making the checked image visible or gone; this class never changes the unchecked image's
 * visibility. The icons, the pen badge and the initial state come from XML attributes and can be
 * replaced later in code. Nothing here reacts to clicks, so a parent group decides when setChecked
 * is called.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.radio

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvovik.ebook.common.b2c.R
import app.ui.binding.ColorRadioButtonBinding

class WriteColorRadioButton(context: Context, attrs: AttributeSet) : ConstraintLayout(context,
    attrs
) {
    lateinit var binding: ColorRadioButtonBinding

    private var checked = false

    init {
        binding = ColorRadioButtonBinding.inflate(LayoutInflater.from(context), this, true)

        // A missing icon attribute leaves the layout's own drawable in place. The badge and
        // checked flags default to false.
        context.obtainStyledAttributes(attrs, R.styleable.WriteColorRadioButton).run {
            getDrawable(R.styleable.WriteColorRadioButton_radioCheckedIcon)?.let {
                binding.checkImage.setImageDrawable(it)
            }
            getDrawable(R.styleable.WriteColorRadioButton_radioUncheckedIcon)?.let {
                binding.unCheckImage.setImageDrawable(it)
            }
            binding.bgImage.visibility = if (getBoolean(R.styleable.WriteColorRadioButton_radioPenBadge, false)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setChecked(getBoolean(R.styleable.WriteColorRadioButton_radioChecked, false))
            applyCheckedState()
        }
    }

    private fun applyCheckedState() {
        binding.checkImage.visibility = if (checked) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setCheck(b: Boolean) {
        setChecked(b)
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        applyCheckedState()
    }

    /**
     * A null argument keeps that image's current drawable instead of clearing it.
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
