/*
 * Pen panel item view inflated from PanelItemLayoutBinding and set up from the
 * WritePanelItemLayout XML attributes. It shows a pen icon, an optional title, a disabled icon, a
 * selection background and a down arrow. Afterwards, setEnable swaps the normal and disabled
 * icons, and setSelectedState toggles the background, the arrow and the icon. The defaultIcon
 * attribute is the icon shown again on deselection.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.PanelItemLayoutBinding
import com.fenvovik.ebook.common.b2c.R

/**
 * The only constructor takes (context, attrs) with non-null attrs, so the view is created by XML
 * inflation.
 */
@SuppressLint("ViewConstructor")
class WritePanelItemLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Inflated with attachToParent set to true, so its views become children of this layout.
     */
    var binding: PanelItemLayoutBinding

    private var penIcon: Drawable? = null
    private var inactiveIcon: Drawable? = null
    /**
     * Read from isCheckable. When it is false, the arrow never shows, even when the item is
     * selected.
     */
    private var checkable = false

    init {
        binding = PanelItemLayoutBinding.inflate(LayoutInflater.from(context), this, true)

        // R.styleable.WritePanelItemLayout 의 속성 인덱스로 읽음
        val ta = context.obtainStyledAttributes(attrs, R.styleable.WritePanelItemLayout)
        val penIconDrawable = ta.getDrawable(R.styleable.WritePanelItemLayout_penIcon)
        if (penIconDrawable != null) {
            penIcon = penIconDrawable
            binding.penIcon.setImageDrawable(penIcon)
        }

        val inactiveIconDrawable = ta.getDrawable(R.styleable.WritePanelItemLayout_defaultIcon)
        if (inactiveIconDrawable != null) {
            inactiveIcon = inactiveIconDrawable
        }
        // The title starts hidden and is shown only for a non-empty penTitle; a missing or empty
        // value leaves it hidden.
        binding.title.visibility = GONE
        val tv = ta.getString(R.styleable.WritePanelItemLayout_penTitle)
        if (tv != null) {
            if (tv.isNotEmpty()) {
                binding.title.text = tv
                binding.title.visibility = VISIBLE
            } else {
                binding.title.visibility = GONE
            }
        }


        // selectedState decides only the initial background here. The arrow visibility set in this
        // block is overridden below by isCheckable.
        if (ta.getBoolean(R.styleable.WritePanelItemLayout_selectedState, false)) {
            binding.penBg.setBackgroundResource(R.drawable.active)
            binding.imgArrowDown.visibility = VISIBLE
        } else {
            binding.penBg.setBackgroundColor(Color.TRANSPARENT)
            binding.imgArrowDown.visibility = GONE
        }

        val penIconDisableDrawable = ta.getDrawable(R.styleable.WritePanelItemLayout_disableIcon)
        if (penIconDisableDrawable != null) {
            binding.penIconDisable.setImageDrawable(penIconDisableDrawable)
        }

        checkable = ta.getBoolean(R.styleable.WritePanelItemLayout_isCheckable, false)
        // Recycled after the last read; the TypedArray must not be used after this point.
        ta.recycle()
        if (checkable) {
            binding.imgArrowDown.visibility = VISIBLE
        } else {
            binding.imgArrowDown.visibility = GONE
        }
    }

    /**
     * 펜 아이템 활성/비활성
     * */
    fun setEnable(enable: Boolean) {

        // Changes only the icon pair and the title color; the selection background and the arrow
        // stay as they are.
        if (enable) {
            binding.penIcon.visibility = VISIBLE
            binding.penIconDisable.visibility = GONE

            //텍스트 색상 표시
            binding.title.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_write_panel_item_title
                )
            )
        } else {
            binding.penIcon.visibility = GONE
            binding.penIconDisable.visibility = VISIBLE

            //텍스트 색상 비활성
            binding.title.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_write_panel_item_title_disable
                )
            )
        }
    }

    fun setPenIcon(resPenIcon: Int) {
        binding.penIcon.setImageDrawable(AppCompatResources.getDrawable(context, resPenIcon))
    }

    /**
     * penIconRes defaults to -1, so passing only true keeps the current icon. Any value up to zero
     * returns after the background and arrow are set.
     */
    fun setSelectedState(isActive: Boolean, penIconRes: Int = -1) {
        if (isActive) {
            // 선택 상태 배경
            binding.penBg.setBackgroundResource(R.drawable.active)
            if (checkable) {
                binding.imgArrowDown.visibility = VISIBLE
            }

            // 아이콘 변경
            if (penIconRes <= 0) {
                return
            }
            binding.penIcon.setImageDrawable(
                AppCompatResources.getDrawable(context, penIconRes)
            )
        } else {
            // 비선택 상태 복귀
            binding.penBg.setBackgroundColor(Color.TRANSPARENT)
            binding.imgArrowDown.visibility = GONE

            // 원래 기본 아이콘으로 복원
            binding.penIcon.setImageDrawable(inactiveIcon)
        }
    }




}
