/*
 * A full-screen dialog for editing pen or highlighter settings: color, opacity, line thickness and
 * whether finger drawing is allowed. Settings flow in from the activity-scoped WriteViewModel,
 * whose pen info is copied into the fragment-scoped WritePenViewModel, and that model's LiveData
 * drives every control. Moving a control writes only to WritePenViewModel, so edits stay local
 * until the Done button pushes color, opacity, size and the finger setting back to WriteViewModel
 * in one step. The order in onViewCreated matters: the color buttons are set up from the current
 * pen type first, then listeners are attached, then observers.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.util.WindowUtil
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.PenType
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteColor
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WritePenViewModel
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteViewModel
import androidx.core.content.ContextCompat
import listener.OnWriteColorRadioGroupListener
import switchlistener.OnSwitchChangeListener
import logging.AppLog
import app.ui.binding.OptionPopupLayoutBinding

/**
 * Not cancelable and laid out by orientation. It must be shown by a host that has already filled
 * WriteViewModel.penInfo, or the marker layout is used.
 */
class WriteOptionPopup : DialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroy; getBinding() throws if it is called outside
     * that window.
     */
    private var binding: OptionPopupLayoutBinding? = null
    private fun getBinding() = binding!!

    // 액티비티 범위로 바인딩되어 공유받는 뷰모델 객체
    private val writeViewModel: WriteViewModel by lazy { ViewModelProvider(requireActivity()).get(WriteViewModel::class.java) }

    // 팝업 프래그먼트 전용 뷰모델로 펜 정보를 받아 로컬에서 사용
    private val penViewModel: WritePenViewModel by lazy { ViewModelProvider(this).get(WritePenViewModel::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment attaches the returned view to the
        // dialog itself.
        binding = OptionPopupLayoutBinding.inflate(inflater, container, false)

        // Back presses and touches outside the popup do not dismiss it, so the popup's own buttons
        // are the way out.
        this.isCancelable = false
        // Must run after binding is set, because applyOrientation reads and rewrites popupLayout's
        // layout params.
        applyOrientation(resources.configuration.orientation)

        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads penInfo's current value synchronously, so icons and tags are in place before
        // listeners and observers start receiving values.
        initPenType()
        bindListeners()

        // Also on a restore after recreation, so the controls show and track the pen settings.
        bindViewModelObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onResume() {
        super.onResume()
    }

    // 펜 종류에 따라 배경 처리하는 부분
    private fun applyPenType(penType: PenType?) {
        // Any value other than PenType.pen, including null when penInfo has no value yet, gives
        // the highlight title and the marker branch below.
        getBinding().title.text = resources.getString(
            if (penType == PenType.pen) R.string.write_pen else R.string.write_highlight
        )
        if (penType == PenType.pen) {
            activity?.let {
                setMarkerMode(false)
                // Each button gets an icon pair plus a WriteColor tag, so in pen mode radio 1
                // carries WriteColor.pen_red and so on through radio 7 with pen_black.
                getBinding().colorRadio1.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_r),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio1.tag = WriteColor.pen_red

                getBinding().colorRadio2.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_y),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_w)
                )
                getBinding().colorRadio2.tag = WriteColor.pen_yellow

                getBinding().colorRadio3.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_g ),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio3.tag = WriteColor.pen_green

                getBinding().colorRadio4.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_b),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio4.tag = WriteColor.pen_blue

                getBinding().colorRadio5.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_pp),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio5.tag = WriteColor.pen_purple

                getBinding().colorRadio6.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_w),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_w)
                )
                getBinding().colorRadio6.tag = WriteColor.pen_white

                // Must be made visible again because the marker branch sets it to GONE, and the
                // pen type can switch back through penTypeLive.
                getBinding().colorRadio7.visibility = View.VISIBLE

                getBinding().colorRadio7.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_bl),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio7.tag = WriteColor.pen_black
            }
        } else {
            activity?.let {
                // The marker palette has six colors. Radio 6 becomes gray instead of white, and
                // only the marker branch sets the opacity thumb stroke here; in pen mode
                // applyPenColor sets it.
                setMarkerMode(true)
                getBinding().colorRadio1.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_marker_r),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio1.tag = WriteColor.marker_red

                getBinding().colorRadio2.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_marker_y),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_w)
                )
                getBinding().colorRadio2.tag = WriteColor.marker_yellow

                getBinding().colorRadio3.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_marker_g ),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio3.tag = WriteColor.marker_green

                getBinding().colorRadio4.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_marker_blue),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio4.tag = WriteColor.marker_blue

                getBinding().colorRadio5.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_marker_pp),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_bl)
                )
                getBinding().colorRadio5.tag = WriteColor.marker_purple

                getBinding().colorRadio6.setIcons(
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_marker_gray),
                    ContextCompat.getDrawable(it, R.drawable.write_color_popup_pen_check_w)
                )
                getBinding().colorRadio6.tag = WriteColor.marker_gray

                // 블랙은 사용하지 않음.
                getBinding().colorRadio7.visibility = View.GONE  //보이지 않으면서 레이아웃도 무시

                // 마커일 때는 border color 변경
                getBinding().sliderOpacity.setThumbStrokeColor(
                    ContextCompat.getColorStateList(it,
                        R.color.color_write_slider_opacity_thumbStrokeColor
                    )
                )
            }
        }
    }

    // 색상 버튼들의 마커 모드 설정
    private fun setMarkerMode(isMarker: Boolean) {
        // Only radios 1 to 6 are touched, because radio 7 is visible only in pen mode, where
        // badges are off.
        getBinding().colorRadio1.setBadgeVisible(isMarker)
        getBinding().colorRadio2.setBadgeVisible(isMarker)
        getBinding().colorRadio3.setBadgeVisible(isMarker)
        getBinding().colorRadio4.setBadgeVisible(isMarker)
        getBinding().colorRadio5.setBadgeVisible(isMarker)
        getBinding().colorRadio6.setBadgeVisible(isMarker)
    }

    // 현재 펜 타입에 따라 화면 구성
    private fun initPenType() {
        // The value may be null before WriteViewModel has posted pen info; applyPenType then
        // treats it as a highlighter.
        val penTypeUtil = writeViewModel.penInfo.value
        applyPenType(penTypeUtil?.penType)
    }

    // color gradient 생성
    private fun createColorGradient(startColor: Int, endColor: Int): GradientDrawable {
        // Builds the opacity preview strip as a left-to-right blend from startColor to endColor,
        // with a 1dp border and 12dp corners.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
        gradientDrawable.setColors(intArrayOf(startColor, endColor))

        // 테두리를 추가
        val strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, // DIP 단위로 변환
            1f, // 두께 (1dp)
            resources.displayMetrics
        ).toInt()
        val strokeColor = android.graphics.Color.parseColor("#CCCCCC")  // 테두리 색상 설정
        gradientDrawable.setStroke(strokeWidth, strokeColor)

        // cornerRadius 설정
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, // DIP 단위로 변환
            12f, // radius
            resources.displayMetrics
        )
        gradientDrawable.cornerRadius = cornerRadius

        return gradientDrawable
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so bars are hidden again when the popup returns from the
        // background. Only the exact string "true" hides them; null or any other value leaves the
        // bars as they are.
        activity?.let { context ->
            val softkey = ViewerSettings2.getInstance().getSoftkeyHide(context)
            softkey?.apply {
                if (this == "true") {
                    hideSystemBars()
                }
            }
        }
    }

    // 전체화면모드 사용시
    override fun getTheme(): Int {
        // This theme is applied to the dialog the fragment creates.
        return R.style.FullScreenDialog
    }

    // UI 기능 데이터 바인딩
    private fun bindListeners() {
        // 펜 색상 라디오그룹 이벤트 수신
        getBinding().radioGroupColor.onWriteColorRadioGroupListener = (object :
            OnWriteColorRadioGroupListener {
            override fun onColorSelected(writeColor: WriteColor) {
                // The chosen color stays in penViewModel; WriteViewModel sees it only when Done is
                // pressed.
                penViewModel.setCurrentColor(writeColor)
            }
        })

        // The slider value is passed unchanged as the opacity ratio; the opacity observer writes
        // it back into the slider and the percent label.
        getBinding().sliderOpacity.addOnChangeListener { _, fl, _ ->
            penViewModel.setOpacityRatio(fl)
        }

        getBinding().sliderLineThickness.addOnChangeListener { _, fl, _ ->
            penViewModel.setLineWidth(fl)
        }

        // 닫기 버튼
        getBinding().btnClose.setOnClickListener {
            // Only clears the selection in WriteViewModel; pending edits in penViewModel are not
            // pushed.
            writeViewModel.clearColorSelection()
        }

        // 펜 지우기 버튼
        getBinding().btnReset.setOnClickListener {
            // Acts on WriteViewModel directly; the controls update only if that changes penInfo,
            // which the observer then copies in.
            writeViewModel.resetToDefaultPen()
        }

        // 선택 버튼
        getBinding().btnDone.setOnClickListener {
            // Commits color, opacity and size in a single call. The finger setting is forwarded
            // only when fingerWriteLive holds a value, so a null leaves WriteViewModel's touch
            // setting unchanged.
            writeViewModel.logPenColor(penViewModel.currentColor)
            writeViewModel.updatePenSettings(
                color = penViewModel.currentColor,
                opacity = penViewModel.opacityRatio,
                size = penViewModel.lineWidth
            )
            penViewModel.fingerWriteLive.value?.let {
                writeViewModel.setFingerDrawing(it)
            }
        }

        // 손가락펜(fingerDrawing) 설정
        getBinding().switchFingerWrite.setListener(object : OnSwitchChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                // Like the other controls, this only changes the local model until Done.
                penViewModel.setFingerWrite(isChecked)
            }
        })
    }

    // ViewModel 상태 관찰 및 데이터 바인딩
    private fun bindViewModelObservers() {
        writeViewModel.penInfo.observe(this) {
            // Hands penViewModel a copy rather than the instance WriteViewModel holds. Any later
            // penInfo emission, such as after Reset, replaces all local edits.
            penViewModel.applyPenInfo(it.copy())
        }

        writeViewModel.touchEnabledLive.observe(this) {
            // Both this observer and penInfo can set the finger switch; whichever emits last
            // decides the shown state.
            penViewModel.setFingerWrite(it)
        }

        // 펜 종류
        penViewModel.penTypeLive.observe(this) {
            // A pen-type change re-runs the whole icon and tag setup for the color buttons.
            applyPenType(it)
        }

        // 색상
        penViewModel.colorLive.observe(this) {
            // Only the int color of the WriteColor is used; it selects the matching radio and
            // recolors the opacity strip.
            applyPenColor(it.penColorInfo.color)
        }

        // 투명도
        penViewModel.opacityLive.observe(this) {
            // toInt truncates, so an opacity of 37.8 shows as "37%" while the slider keeps 37.8.
            getBinding().textOpacity.text = "${it.toInt()}%"
            getBinding().sliderOpacity.value = it
        }

        // 투명도(% -> ARGB(Int))
        penViewModel.argbLive.observe(this) {
            applyThumbTint(it)
        }

        // 필기 굵기
        penViewModel.lineWidthLive.observe(this) {
            // The width is treated as dp and truncated before conversion, so 2.7 draws a preview
            // circle the pixel size of 2dp.
            getBinding().sliderLineThickness.value = it
            activity?.let { activity ->
                getBinding().lineThicknessInfo.setDiameter(
                    WindowUtil.dpToPx(
                        activity,
                        it.toInt()
                    ).toFloat()
                )
            }
        }

        // 손가락 필기 허용 여부
        penViewModel.fingerWriteLive.observe(this) {
            getBinding().switchFingerWrite.setChecked(it)
        }
    }

    // helper - 펜 색상 적용
    private fun applyPenColor(color: Int) {
        // Selects the radio whose color matches the given int.
        getBinding().radioGroupColor.setCheckRadioColor(color)

        // 투명도 배경색 설정
        getBinding().imageOpacityBg.setImageDrawable(
            createColorGradient(android.graphics.Color.parseColor("#00FFFFFF"), color) // 0%, 100%
        )

        // 하얀색 펜일때만 예외처리
        if (penViewModel.penTypeLive.value == PenType.pen) {
            if (color == WriteColor.pen_white.penColorInfo.color) {
                activity?.let {
                    getBinding().sliderOpacity.setThumbStrokeColor(
                        ContextCompat.getColorStateList(
                            it,
                            R.color.color_write_slider_opacity_thumbStrokeColor
                        )
                    )
                }
            } else {
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_pressed),  // pressed 상태
                    intArrayOf()                               // default 상태
                )
                val colors = intArrayOf(
                    android.graphics.Color.parseColor("#ffffff"),  // pressed 상태의 색상
                    android.graphics.Color.parseColor("#ffffff")   // default 상태의 색상
                )
                val colorStateList = ColorStateList(states, colors)
                getBinding().sliderOpacity.setThumbStrokeColor(colorStateList)
            }
        }
    }

    // helper - 펜 투명도 적용
    private fun applyThumbTint(color: Int) {
        // The same color is used for both states, so pressing the thumb does not change its tint.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),  // pressed 상태
            intArrayOf()                               // default 상태
        )
        val colors = intArrayOf(
            color,  // pressed 상태의 색상
            color   // default 상태의 색상
        )
        AppLog.logDebug("WriteOptionPopup", "color ===> $color")
        val colorStateList = ColorStateList(states, colors)
        getBinding().sliderOpacity.setThumbTintList(colorStateList)
    }

    // 화면 회전 시 팝업 크기 재조정
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The popup width is resized here whenever the device rotates.
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        applyOrientation(orientation)
    }
    
    private fun applyOrientation(orientation: Int){
        // Both sizes fall back to 0 without an activity. A width of 0 is below the threshold, so
        // portrait then uses MATCH_PARENT. The height is only logged.
        val windowWith = this.activity?.let { getWindowWidth(it) } ?:0
        val windowHeight = this.activity?.let { getWindowHeight(it) } ?: 0

        Log.d("WriteOptionPopup", "onConfigurationChanged: windowWith = $windowWith")
        Log.d("WriteOptionPopup", "onConfigurationChanged: windowHeight = $windowHeight")
        val params = getBinding().popupLayout.layoutParams
        // For example, a portrait width of 1080px gives MATCH_PARENT, 2000px gives 375dp in
        // pixels, and landscape always gives 375dp. An undefined orientation returns early and
        // leaves width and height untouched.
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                //go Portrait mode
                if (windowWith < 1800) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    this.activity?.let {
                        params.width = WindowUtil.dpToPx(it, 375)
                    }
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                //go Landscape mode
                this.activity?.let {
                    params.width = WindowUtil.dpToPx(it, 375)
                }
            }
            else -> {
                return
            }
        }
        // Height always wraps content, whatever the width branch chose.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        getBinding().popupLayout.layoutParams = params
    }

    companion object

    // 시스템 바를 제외한 윈도우 가로 크기
    fun getWindowWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val windowWidth: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11 버전 이상인 경우
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowWidth = windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            windowWidth = displayMetrics.widthPixels
        }
        return windowWidth
    }

    // 시스템 바를 제외한 윈도우 세로 크기
    fun getWindowHeight(context: Context): Int{
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val windowHeight:Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11 버전 이상인 경우
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowHeight = windowMetrics.bounds.height() - insets.bottom - insets.top
        } else {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            windowHeight = displayMetrics.heightPixels
        }
        return windowHeight
    }

    private fun hideSystemBars() {
        // Nothing happens if the dialog or its window is absent. On API 30 and later, only the
        // navigation bar is hidden and a swipe shows it briefly. Older versions use the
        // hide-navigation and immersive-sticky flags on the decor view.
        dialog?.window?.let { window ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11 이상
                window.insetsController?.hide(WindowInsets.Type.navigationBars())
                window.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                // Below Android 11
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        )
            }
        }
    }
}
