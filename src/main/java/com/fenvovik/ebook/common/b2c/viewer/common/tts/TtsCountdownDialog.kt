/*
 * Hosts either a timer settings layout (dialogType 1) or a countdown view (any other type) inside
 * a dialog with a transparent, undimmed window. Both are built in onCreateView. Each close button
 * dismisses the fragment and then calls resetAndDismiss, which tells the PlaybackControls callback
 * onPopupClosing and then clear. onDestroy repeats that call. The running timer is not owned here:
 * it lives in TtsManagerBase.countDownTimer, shared with TtsCountdownView, and cancelCountdown
 * stops it from outside the view.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.tts

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase.DismissListener
import com.fenvovik.ebook.common.b2c.viewer.common.tts.TtsManagerBase.PlaybackControls

class TtsCountdownDialog(context: Context?, private val ttsCallBack: PlaybackControls?, private val dialogType: Int, private val fileType: String) : DialogFragment() {

    /**
     * The fragment manager rebuilds a showing dialog with this after the activity is recreated or
     * the process restored. It has no callback then, so onCreateView only closes it.
     */
    constructor() : this(null, null, 0, "pdf")

    private val hostContext: Context?

    private lateinit var rootView: View

    private fun onSettingCloseClicked() {
        dismissAllowingStateLoss()
        resetAndDismiss()
    }

    private fun onCountdownCloseClicked() {
        dismissAllowingStateLoss()
        resetAndDismiss()
    }

    /**
     * True only when the given value equals the type passed at construction, so callers can tell
     * which variant is open.
     */
    fun isDialogType(type: Int): Boolean = type == dialogType

    /**
     * Only type 0 forwards the text, and the safe cast skips it when rootView is not a
     * TtsCountdownView.
     */
    fun updateCountdownText(text: String) {
        if (dialogType == 0) {
            (rootView as? TtsCountdownView)?.setCountdownText(text)
        }
    }


    // 카운트 다운 취소
    fun cancelCountdown() {
        // cancel() suppresses the timer's own onFinish, so it is invoked by hand. For a timer
        // built by TtsCountdownView that resets its button, shows the stop toast and reports
        // onCountDownFinished. Any exception is only printed.
        try {
            if (TtsManagerBase.countDownTimer != null) {
                TtsManagerBase.countDownTimer!!.cancel()
                TtsManagerBase.countDownTimer!!.onFinish()
                TtsManagerBase.countDownTimer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * False when no Dialog object exists yet.
     */
    fun isDialogShowing(): Boolean = dialog?.isShowing ?: false

    /**
     * Reached from both close buttons and from onDestroy, so the callback can receive
     * onPopupClosing and clear twice for one closing.
     */
    fun resetAndDismiss() {
        ttsCallBack?.onPopupClosing()
        ttsCallBack?.clear()
    }

    init {
        this.hostContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // A dialog rebuilt through the no-argument constructor lands here and shows no view.
        if (ttsCallBack == null || hostContext == null) {
            dismissAllowingStateLoss()
            return null
        }
        // Type 1 gets the settings layout; every other value gets the countdown view.
        if (dialogType == 1) {
            rootView = TTSSettingLayout(hostContext, null, ttsCallBack, fileType)
            (rootView as TTSSettingLayout).setCloseButtonListener(object : DismissListener {
                override fun onDismiss() {
                    onSettingCloseClicked()
                }
            })
        } else {
            rootView = TtsCountdownView(hostContext, null, ttsCallBack)
            (rootView as TtsCountdownView).setCloseButtonListener(object : DismissListener {
                override fun onDismiss() {
                    onCountdownCloseClicked()
                }
            })
        }
        return rootView
    }

    /**
     * Runs after a close-button dismissal too, repeating the reset done there.
     */
    override fun onDestroy() {
        super.onDestroy()
        resetAndDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onPopupClosing is also sent as soon as the view exists, that is, when the dialog opens.
        ttsCallBack?.onPopupClosing()
    }
}
