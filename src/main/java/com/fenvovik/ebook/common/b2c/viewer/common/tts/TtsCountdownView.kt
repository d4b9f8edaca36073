/*
 * Lets the user pick an hours and minutes duration and runs a CountDownTimer that reports each
 * second to PlaybackControls. The timer is kept in the shared TtsManagerBase.countDownTimer rather
 * than in this view, so it keeps running after the view closes. A later view reads that field in
 * updateButtonState to show the running state again. The button's tag holds the current label and
 * decides whether a click starts or stops the timer. setCloseButtonListener has to be called
 * before any click, since both the close button and a successful start call the lateinit listener.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.tts

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.util.ThemeUtil
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase.DismissListener
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase.PlaybackControls
import app.ui.binding.TtsCountDownBinding
import logging.AppLog

@SuppressLint("ViewConstructor")
class TtsCountdownView(context: Context, attrs: AttributeSet?, private val ttsCallBack: PlaybackControls) : ConstraintLayout(context, attrs) {

    private val logTag = this.javaClass.simpleName

    private val hostContext: Context

    private lateinit var binding: TtsCountDownBinding
    private lateinit var closeButtonListener: DismissListener

    private val startText = "시작"
    private val stopText = "종료"

    init {
        hostContext = context
        initView()
    }

    //  카운트 다운 시작
    private fun startCountDown() {
        val millisUntilFinished: Long = getTime()
        // Ticks every 1000 ms, starting from the picked duration in milliseconds.
        TtsManagerBase.countDownTimer = object : CountDownTimer(millisUntilFinished, 1000) {
            override fun onTick(millis: Long) {
                // Example: 3725000 ms left gives 5 seconds, 2 minutes (62 % 60) and 1 hour, shown
                // as "01 : 02 : 05".
                val second = (millis / 1000 % 60).toInt()
                val minute = (millis / (1000 * 60) % 60).toInt()
                val hour = (millis / (1000 * 60 * 60) % 24).toInt()
                var strHour = hour.toString()
                var strMin = minute.toString()
                var strSec = second.toString()
                if (hour < 10) {
                    strHour = "0$hour"
                }
                if (minute < 10) {
                    strMin = "0$minute"
                }
                if (second < 10) {
                    strSec = "0$second"
                }
                AppLog.logDebug(logTag, "setCountDown Time [ $strHour : $strMin : $strSec ]")

                binding.ttsCountdownViewTv.text = "$strHour : $strMin : $strSec"
                ttsCallBack.onCountDownTick("$strHour : $strMin : $strSec")
            }

            // Restores the start state and clears the shared field. The dialog's cancelCountdown
            // also lands here by calling onFinish directly.
            override fun onFinish() {
                binding.ttsCountDownCl.visibility = View.VISIBLE
                binding.timeViewCl.visibility = View.INVISIBLE
                binding.ttsCountdownBtn.tag = startText
                binding.ttsCountdownBtn.text = startText
                TtsManagerBase.countDownTimer = null
                Toast.makeText(hostContext, R.string.viewer_tts_countdown_stop, Toast.LENGTH_LONG).show()
                ttsCallBack.onCountDownFinished()
            }
        }.start()
    }
    
    private fun initPickers() {
        binding.hourPicker.setSelected(false)
        binding.minutePicker.setSelected(false)
        // With wrapping off, the wheels stop at their ends instead of looping.
        binding.hourPicker.setWrapSelectorWheel(false)
        binding.minutePicker.setWrapSelectorWheel(false)

        setPicker(binding.hourPicker)
        setPicker(binding.minutePicker)

        binding.hourPicker.minValue = 0
        binding.hourPicker.maxValue = 23
        binding.hourPicker.setFormatter { value -> formatHourValue(value) }
        binding.hourPicker.value = 0
        binding.minutePicker.minValue = 0
        binding.minutePicker.maxValue = 59
        binding.minutePicker.setFormatter { value -> formatMinuteValue(value) }
        // Defaults to 0 h 5 min; stopping restores these same values.
        binding.minutePicker.value = 5
    }

    private fun formatHourValue(value: Int): String = String.format("%02d", value)
    private fun formatMinuteValue(value: Int): String = String.format("%02d", value)

    private fun bindListeners() {
        binding.ttsCountDownCloseButton.setOnClickListener {
            onCloseClicked(it)
        }
    }

    private fun onCloseClicked(view: View) {
        closeButtonListener.onDismiss()
    }

    private fun updateButtonState() {
        // A view opened while a timer runs therefore shows the stop label and the time panel.
        val running = TtsManagerBase.countDownTimer != null
        binding.ttsCountdownBtn.tag = if (running) stopText else startText
        binding.ttsCountdownBtn.text = if (running) stopText else startText
        binding.ttsCountdownBtn.setOnClickListener(createToggleListener())
        binding.ttsCountDownCl.visibility = if (running) View.INVISIBLE else View.VISIBLE
        binding.timeViewCl.visibility = if (running) View.VISIBLE else View.INVISIBLE
    }

    private fun createToggleListener(): View.OnClickListener = View.OnClickListener {
        onToggleClicked(it)
    }

    private fun onToggleClicked(view: View) {
        // The stop path cancels without onFinish, so the callback hears onCountDownCancelled
        // rather than onCountDownFinished, and shows the pause toast.
        if (binding.ttsCountdownBtn.tag == stopText) {
            binding.ttsCountDownCl.visibility = View.VISIBLE
            binding.timeViewCl.visibility = View.INVISIBLE
            binding.ttsCountdownBtn.tag = startText
            binding.ttsCountdownBtn.text = startText
            if (TtsManagerBase.countDownTimer != null) {
                AppLog.logDebug(logTag, "countDownCancel")
                TtsManagerBase.countDownTimer!!.cancel()
                TtsManagerBase.countDownTimer = null
                ttsCallBack.onCountDownCancelled()
                Toast.makeText(hostContext, R.string.viewer_tts_countdown_pause, Toast.LENGTH_LONG).show()
            }
            binding.hourPicker.value = 0
            binding.minutePicker.value = 5
        } else {
            // A 0 h 0 min selection shows a warning toast instead of starting.
            if (0L >= getTime()) {
                Toast.makeText(hostContext, R.string.viewer_tts_countdown_stop_time, Toast.LENGTH_LONG).show()
            } else {
                // The callback receives the duration in milliseconds before the timer starts.
                ttsCallBack.onCountDownStarted(getTime())

                startCountDown()
                binding.ttsCountDownCl.visibility = View.INVISIBLE
                binding.timeViewCl.visibility = View.VISIBLE
                binding.ttsCountdownBtn.tag = stopText
                binding.ttsCountdownBtn.text = stopText
                // After starting, the view asks its owner to close, while the timer keeps running
                // in the shared field.
                closeButtonListener.onDismiss()
            }
        }
    }

    private fun getTime(): Long {
        val h = binding.hourPicker.value
        // Example: 1 h 30 min gives 3600000 + 1800000 = 5400000 ms. The largest pick, 23 h 59 min,
        // is 86340000 and still fits in an Int.
        val hour = h * 60 * 60 * 1000
        val m = binding.minutePicker.value
        val minute = m * 60 * 1000
        AppLog.logDebug(logTag, "hour = $hour")
        AppLog.logDebug(logTag, "minute = $minute")
        return (hour + minute).toLong()
    }

    private fun setPicker(picker: NumberPicker) {

        // Uses reflection on NumberPicker's private fields to paint the selection divider in the
        // theme's colorAccent and set its height to 2. If no field matches, the picker keeps its
        // look, and the listed exceptions are only printed.
        for (pf in NumberPicker::class.java.declaredFields) {
            try {

                if ("mSelectionDivider" == pf.name) {
                    pf.isAccessible = true
                    pf[picker] = ColorDrawable(ThemeUtil.resolveAttribute(hostContext, android.R.attr.colorAccent).data)
                }
                if ("mSelectionDividerHeight" == pf.name) {
                    pf.isAccessible = true
                    pf[picker] = 2 // 이 코드가 중요한 역활을 하는것
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }


    }
    /**
     * The binding is inflated first because the other steps use it. updateButtonState runs last so
     * that a running timer overrides the picker-time default panel.
     */
    fun initView() {
        binding = TtsCountDownBinding.inflate(LayoutInflater.from(hostContext), this, true)
        bindListeners()
        initPickers()
        updateButtonState()
    }

    fun setCloseButtonListener(listener: DismissListener) {
        closeButtonListener = listener
    }

    /**
     * Lets the dialog push tick text into this view from outside.
     */
    fun setCountdownText(text: String) {
        binding.ttsCountdownViewTv.text = text
    }
}
