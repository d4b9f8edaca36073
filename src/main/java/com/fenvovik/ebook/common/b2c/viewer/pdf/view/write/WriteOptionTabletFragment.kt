/*
 * Tablet options panel for the PDF writing tool that lets the user pick a pen or marker color, the
 * opacity and the line thickness, and mirrors the current pen state. Input flows one way, from the
 * radio group, the sliders and the reset button into the activity-scoped WriteViewModel. The view
 * model's penInfo LiveData flows back through onPenInfoChanged, which rebuilds the palette and
 * then applies the color, thumb tint, opacity and width. The binding is the shared state: it
 * exists only between onCreateView and onDestroyView, and every helper reads it through
 * getBinding.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.slider.Slider
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.util.WindowUtil
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.PenInfo
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.PenType
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteColor
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteViewModel
import app.ui.binding.FragmentWriteOptionBinding
import listener.OnWriteColorRadioGroupListener
import logging.AppLog

class WriteOptionTabletFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null while no view exists.
     */
    private var binding: FragmentWriteOptionBinding? = null
    /**
     * Scoped to the host activity, so other fragments of that activity see the same pen state. The
     * lazy first access needs the fragment to be attached, because requireActivity throws
     * otherwise.
     */
    private val viewModel: WriteViewModel by lazy { ViewModelProvider(requireActivity()).get(WriteViewModel::class.java) }

    /**
     * Throws if used before onCreateView or after onDestroyView, while binding is null.
     */
    private val getBinding get() = binding!!

    companion object


    /**
     * Wires each control to one view model setter. Nothing here touches the UI directly; the UI
     * changes only when penInfo emits back.
     */
    private fun bindListeners() {
        getBinding.radioGroupColor.onWriteColorRadioGroupListener = (object :
            OnWriteColorRadioGroupListener {
            override fun onColorSelected(color: WriteColor) {
                viewModel.setPenColor(color)
            }
        })

        // fromUser is not checked, so a value that applyOpacity sets in code reaches setPenOpacity
        // just as a drag does. The Material slider also reports programmatic changes to its
        // listeners.
        getBinding.sliderOpacity.addOnChangeListener { slider, value, fromUser ->
            onOpacitySliderChanged(
                slider,
                value,
                fromUser
            )
        }

        // Same as the opacity slider: a value set by applyLineWidth also reaches setPenSize.
        getBinding.sliderLineThickness.addOnChangeListener { slider, value, fromUser ->
            onLineWidthSliderChanged(
                slider,
                value,
                fromUser
            )
        }

        // The binding field is nullable, so a layout variant without a reset button gets no click
        // listener.
        getBinding.resetButton?.setOnClickListener {
            onResetClick(it)
        }
    }


    /**
     * Reads penInfo.value from the view model instead of taking the pen type as a parameter. When
     * called from the observer, that value equals the one being delivered.
     */
    private fun applyColor(color: Int) {
        // 선택된 펜 컬러 UI 갱신
        getBinding.radioGroupColor.setCheckRadioColor(color)
        // The background behind the opacity slider is a left-to-right gradient that ends in the
        // chosen color, with a gray rim, built by createStrokeDrawable.
        getBinding.opacityBgImage.setImageDrawable(
            createStrokeDrawable(
                Color.parseColor("#00FFFFFF"),
                color
            )
        )

        viewModel.penInfo.value?.let {

            // Only pen mode sets the thumb stroke here. Marker mode gets its stroke in
            // setupColorPalette, which onPenInfoChanged runs first.
            if (it.penType == PenType.pen) {

                // The white pen takes its stroke from a resource color list; every other pen color
                // gets a fixed stroke.
                if (color == WriteColor.pen_white.penColorInfo.color) {
                    activity?.let { fragmentActivity ->
                        getBinding.sliderOpacity.setThumbStrokeColor(AppCompatResources.getColorStateList(fragmentActivity, R.color.color_write_slider_opacity_thumbStrokeColor))
                    }

                } else {
                    // ColorStateList picks the first matching row, so the empty state set, which
                    // matches any state, must stay last.
                    val color_wrapper_states = arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf() // 기본
                    )

                    val color_wrapper_colors = intArrayOf(
                        Color.parseColor("#ffffff"),  // 눌렸을 때 색상
                        Color.parseColor("#ffffff")   // 기본 색상
                    )
                    val thumbStrokeColor = ColorStateList(color_wrapper_states, color_wrapper_colors)
                    getBinding!!.sliderOpacity.setThumbStrokeColor(thumbStrokeColor)
                }
            }
        }
    }


    private fun applyLineWidth(size: Float) {
        // 선 두께 UI 업데이트
        getBinding.sliderLineThickness.value = size
        // The size is truncated before the dp conversion, so 2.7 becomes 2 dp. With no activity
        // attached, only the slider moves.
        activity?.let {
            getBinding.lineThicknessInfo.setDiameter(WindowUtil.dpToPx(it, size.toInt()).toFloat())
        }
    }


    private fun applyOpacity(opacity: Float) {
        // 투명도 UI 업데이트
        AppLog.logDebug("WriteOptionTabletFragment", "opacity ===> $opacity")
        AppLog.logDebug("WriteOptionTabletFragment", "opacity.toFloat(): $opacity, binding.sliderOpacity.value : ${getBinding.sliderOpacity.value}")
        // The label truncates, so 55.9 shows as "55%", while the slider below keeps the fraction.
        getBinding.textOpacity.text = "${opacity.toInt()}%"
        // This also triggers onOpacitySliderChanged (see bindListeners).
        getBinding.sliderOpacity.value = opacity

    }


    /**
     * 투명도 슬라이더 thumb 색을 선택된 writeColor.penColorInfo.color 로 지정
     * */
    private fun applySliderTint(color: Int) {
        // Both the pressed and the default rows carry the same color, so the thumb keeps the pen
        // color while it is dragged.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        )

        val colors = intArrayOf(
            color,
            color
        )
        AppLog.logDebug("WriteOptionTabletFragment", "color ===> $color")
        val colorStateList = ColorStateList(states, colors)

        getBinding.sliderOpacity.setThumbTintList(colorStateList)
    }


    /**
     * Uses the fragment's resources, so it can run only while the fragment is attached. The dp
     * values scale with density: at density 2.0 the border is 2 px and the corner radius is 24 px,
     * and the stroke width is truncated to an int.
     */
    fun createStrokeDrawable(backgroundColor: Int, strokeColor: Int): GradientDrawable {
        return GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            setColors(intArrayOf(backgroundColor, strokeColor))
            setStroke(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt(),
                Color.parseColor("#cccccc") // 회색 테두리
            )
            cornerRadius =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
        }
    }


    /**
     * Rebuilt on every penInfo emission. PenType.pen gets seven entries with colorRadio7 shown;
     * any other type takes the marker branch, with six entries and colorRadio7 hidden. Each
     * radio's tag holds its WriteColor. If no activity is attached, nothing changes.
     */
    private fun setupColorPalette(penType: PenType) {
        if (penType == PenType.pen) {

            activity?.let {
                // Hides the badges on the first six radios in pen mode.
                setMarkerMode(false)

                getBinding.colorRadio1.setIcons(
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_r),
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio1.tag = WriteColor.pen_red

                // Set drawables for colorRadio2
                getBinding.colorRadio2.setIcons(
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_y),
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_check_w)
                )
                getBinding.colorRadio2.tag = WriteColor.pen_yellow

                // Set drawables for colorRadio3
                getBinding.colorRadio3.setIcons(
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_g),
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio3.tag = WriteColor.pen_green

                // Set drawables for colorRadio4
                getBinding.colorRadio4.setIcons(
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_b),
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio4.tag = WriteColor.pen_blue

                // Set drawables for colorRadio5
                getBinding.colorRadio5.setIcons(
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_pp),
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio5.tag = WriteColor.pen_purple

                // Set drawables for colorRadio6
                getBinding.colorRadio6.setIcons(
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_w),
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_check_w)
                )
                getBinding.colorRadio6.tag = WriteColor.pen_white

                // Set drawables for colorRadio7
                getBinding.colorRadio7.visibility = View.VISIBLE
                getBinding.colorRadio7.setIcons(
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_bl),
                    AppCompatResources.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio7.tag = WriteColor.pen_black
            }



        } else {
            activity?.let { fragmentActivity ->

                setMarkerMode(true)

                getBinding.colorRadio1.setIcons(
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_marker_r),
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio1.tag = WriteColor.marker_red

                getBinding.colorRadio2.setIcons(
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_marker_y),
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_pen_check_w)
                )
                getBinding.colorRadio2.tag = WriteColor.marker_yellow

                getBinding.colorRadio3.setIcons(
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_marker_g),
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio3.tag = WriteColor.marker_green

                getBinding.colorRadio4.setIcons(
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_marker_blue),
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio4.tag = WriteColor.marker_blue

                getBinding.colorRadio5.setIcons(
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_marker_pp),
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding.colorRadio5.tag = WriteColor.marker_purple

                getBinding.colorRadio6.setIcons(
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_marker_gray),
                    AppCompatResources.getDrawable(fragmentActivity, R.drawable.write_color_popup_pen_check_w)
                )
                getBinding.colorRadio6.tag = WriteColor.marker_gray

                // Hiding colorRadio7 keeps the marker palette at six choices.
                getBinding.colorRadio7.visibility = View.GONE

                // applyColor leaves the stroke alone for markers, so this is the only place the
                // marker thumb stroke is set.
                getBinding!!.sliderOpacity.setThumbStrokeColor(AppCompatResources.getColorStateList(fragmentActivity, R.color.color_write_slider_opacity_thumbStrokeColor))

            }
        }
    }


    /**
     * 하이라이터 모드인지 아닌지
     * @param boolean 하이라이터 모드 여부
     * */
    private fun setMarkerMode(boolean: Boolean) {
        // colorRadio7 is left out because it is hidden whenever the badges are shown.
        getBinding.colorRadio1.setBadgeVisible(boolean)
        getBinding.colorRadio2.setBadgeVisible(boolean)
        getBinding.colorRadio3.setBadgeVisible(boolean)
        getBinding.colorRadio4.setBadgeVisible(boolean)
        getBinding.colorRadio5.setBadgeVisible(boolean)
        getBinding.colorRadio6.setBadgeVisible(boolean)
    }



    /**
     * slider and fromUser are unused, so every change is forwarded, whether it comes from the user
     * or from code.
     */
    private fun onOpacitySliderChanged(
        slider: Slider,
        value: Float,
        fromUser: Boolean
    ) {
        viewModel.setPenOpacity(value)
    }

    private fun onLineWidthSliderChanged(
        slider: Slider,
        value: Float,
        fromUser: Boolean
    ) {
        viewModel.setPenSize(value)
    }

    /**
     * The clicked view is unused. The reset comes back to this fragment through penInfo like any
     * other change.
     */
    private fun onResetClick(view: View?) {
        viewModel.resetToDefaultPen()
    }

    private fun observePenInfo() {
        // Bound to viewLifecycleOwner, so the observer is removed as the view is destroyed, before
        // onDestroyView nulls the binding. LiveData also delivers the latest value once the view
        // starts.
        viewModel.penInfo.observe(viewLifecycleOwner) { penInfo ->
            onPenInfoChanged(penInfo)
        }
    }

    /**
     * Each emission runs every UI step, so even an opacity-only change rebuilds the palette and
     * reapplies the color.
     */
    private fun onPenInfoChanged(penInfo: PenInfo) {
        // PenType에 맞춰 색상 팔레트 구성
        setupColorPalette(penInfo.penType)

        // 현재 선택된 색상
        applyColor(penInfo.color.penColorInfo.color)

        // 현재 선택된 컬러 리스트의 색상
        applySliderTint(penInfo.color.penColorInfo.color)

        // 투명도 업데이트
        applyOpacity(penInfo.opacityRatio)

        // 라인 두께 업데이트
        applyLineWidth(penInfo.lineWith)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentWriteOptionBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    /**
     * The binding is released in onDestroyView, since the view can go while the fragment lives on.
     * onCreateView replaces it when the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing before binding the listeners is harmless: the first value arrives only once
        // the view starts, after both are in place.
        observePenInfo()
        bindListeners()
    }



}
