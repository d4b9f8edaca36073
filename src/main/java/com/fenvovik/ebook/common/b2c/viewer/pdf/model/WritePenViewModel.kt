package com.fenvovik.ebook.common.b2c.viewer.pdf.model

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 필기 펜 설정(펜 타입·색상·굵기/농도·손가락필기여부)을 관리하는 경량 ViewModel.
 *
 * 참고
 *  - [argbLive] 는 [opacityRatio] 와 색상을 합성한 ARGB 값을 제공한다.
 */
class WritePenViewModel : ViewModel() {

    // ── 펜 타입 ─────────────────────────────
    private val _penType = MutableLiveData<PenType>()
    val penTypeLive: LiveData<PenType> = _penType

    // ── 현재 펜 색상 ───
    private val _colorInfo = MutableLiveData<WriteColor>()
    val colorLive: LiveData<WriteColor> = _colorInfo

    /** 펜 색상과 [opacityRatio] 를 합성한 ARGB 값 (필기 드로잉 사용) */
    private val _penColor = MutableLiveData<Int>()
    val argbLive: LiveData<Int> = _penColor

    /** 형광펜 농도 */
    private val _opacity = MutableLiveData<Float>()
    val opacityLive: LiveData<Float> = _opacity

    /** 펜 굵기 */
    private val _lineWidth = MutableLiveData<Float>()
    val lineWidthLive: LiveData<Float> = _lineWidth

    /** 손가락 필기 허용 여부 (기본: false) */
    private val _isFingerWrite = MutableLiveData(false)
    val fingerWriteLive: LiveData<Boolean> = _isFingerWrite

    /**
     * 형광펜 농도 비율
     */
    var opacityRatio: Float = 0f
        private set

    /** 펜 굵기 */
    var lineWidth: Float = 0f
        private set

    /** alpha 계산에 쓰이는 최대 불투명도 */
    private var _maxOpacity = 0

    private var _currentColor: WriteColor = WriteColor.pen_red

    val currentColor: WriteColor
        get() = _currentColor

    /**
     * opacityRatio와 _maxOpacity를 이용해 alpha 계산하는 메소드
     */
    private fun calculateAlpha(): Int {
        // Example: _maxOpacity 255 and opacityRatio 50 give 127, because toInt truncates 127.5.
        // _maxOpacity stays 0 until applyPenInfo or setCurrentColor runs, so alpha is 0 before that.
        return (_maxOpacity * opacityRatio / 100f).toInt()
    }

    /**
     * 현재 펜 색으로 변경하는 메소드
     */
    fun setCurrentColor(color: WriteColor) {
        // This is set directly rather than through LiveData, so setOpacityRatio reads the new
        // colour even before the posted value is delivered.
        _currentColor = color
        // Each colour has its own maximum (markers are translucent), so alpha follows the new colour.
        _maxOpacity = Color.alpha(color.penColorInfo.color)
        _colorInfo.postValue(color)
        val argb = _currentColor.penColorInfo.color
        // postValue delivers on the main thread. If several posts arrive before delivery,
        // observers see only the last one.
        _penColor.postValue(
            Color.argb(
                (calculateAlpha()), // alpha 값 설정 (0~255)
                Color.red(argb),
                Color.green(argb),
                Color.blue(argb)
            )
        )
    }

    fun setFingerWrite(status: Boolean) {
        _isFingerWrite.postValue(status)
    }


    /**
     * 펜 굵기 설정
     */
    fun setLineWidth(value: Float) {
        // The lineWidth property can be read right away, but observers of _lineWidth get the value
        // only after the post is delivered.
        lineWidth = value
        _lineWidth.postValue(value)
    }

    /**
     * OpacityRatio 설정
     */
    fun setOpacityRatio(value: Float) {
        _opacity.postValue(value)
        // This must be assigned before calculateAlpha below, or the alpha uses the previous ratio.
        opacityRatio = value

        val color = currentColor.penColorInfo.color
        val argb = Color.argb(
            (calculateAlpha()), // alpha 값 설정 (0~255)
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
        _penColor.postValue(argb)
    }


    /**
     * Pen 설정하는 메소드
     */
    fun applyPenInfo(penInfo: PenInfo) {
        opacityRatio = penInfo.opacityRatio
        lineWidth = penInfo.lineWith
        _currentColor = penInfo.color
        // This is set before calculateAlpha below, or the alpha would use the previous pen's
        // maximum.
        _maxOpacity = penInfo.maxOpacity()

        // argb 생성
        val argb = currentColor.penColorInfo.color

        // 현재 색상, 펜타입, 형광펜 농도, 펜 굵기 설정
        _colorInfo.postValue(currentColor)
        _penType.postValue(penInfo.penType)
        _opacity.postValue(opacityRatio)
        _lineWidth.postValue(lineWidth)
        _penColor.postValue(
            Color.argb(
                (calculateAlpha()), // alpha 값 설정 (0~255)
                Color.red(argb),
                Color.green(argb),
                Color.blue(argb)
            )
        )
    }

    companion object
}
