/*
 * Shows either the TTS settings layout (ttsType 1) or a countdown view (any other type) in a
 * bottom sheet with a transparent, undimmed window that opens expanded and hides rather than
 * collapses when dragged down. The host drives it through the PlaybackControls callback:
 * onPopupClosing runs when the view is created, and releaseTts runs it with clear when the close
 * button is pressed and when the fragment is destroyed. cancelCountdown acts on the timer held in
 * TtsManagerBase's shared countDownTimer, not on anything this dialog owns.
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TtsSettingDialog(
    private val context: Context?,
    private val callback: TtsManagerBase.PlaybackControls?,
    private val ttsType: Int,
    private val fileType: String,
) : BottomSheetDialogFragment() {

    /**
     * The fragment manager rebuilds a showing sheet with this after the activity is recreated or
     * the process restored. It has no callback then, so onCreateView only closes it.
     */
    constructor() : this(null, null, 0, "pdf")

    private lateinit var rootView: View

    /**
     * cancel alone does not call onFinish, so it is called by hand to run the finish handling;
     * clearing the field makes later calls do nothing.
     */
    fun cancelCountdown() {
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

    fun isDialogShowing(): Boolean {
        // False before the dialog exists or after it is gone.
        return dialog?.isShowing ?: false
    }

    fun matchesTtsType(checkType: Int): Boolean = ttsType == checkType

    fun setCountdownText(text: String) {
        // Only the countdown view shows this text; as? makes the call a no-op for any other view.
        if (ttsType == 0) {
            (rootView as? TtsCountdownView)?.setCountdownText(text)
        }
    }

    /**
     * Runs from the close button and again from onDestroy, so one close may call onPopupClosing and
     * clear twice.
     */
    fun releaseTts() {
        callback?.onPopupClosing()
        callback?.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // A restored instance has no callback, so a placeholder view is returned because
        // onCreateView must return one.
        if (callback == null) {
            dismissAllowingStateLoss()
            return View(requireContext())
        }
        if (ttsType == 1) {
            rootView = TTSSettingLayout(requireContext(), null, callback, fileType).apply {
                setCloseButtonListener {
                    dismissAllowingStateLoss()
                    releaseTts()
                }
            }
        } else {
            rootView = TtsCountdownView(requireContext(), null, callback).apply {
                setCloseButtonListener {
                    dismissAllowingStateLoss()
                    releaseTts()
                }
            }
        }

        // The sheet container is the view's parent only after layout, hence the listener, which
        // runs on every layout pass.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val dialog = rootView.parent as View
            val bottomSheetBehavior = BottomSheetBehavior.from(dialog)
            bottomSheetBehavior.skipCollapsed = true
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseTts()
    }

    override fun onStart() {
        super.onStart()
        // Opens fully expanded instead of at the peek height.
        val bottomSheet = requireView().parent as View
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        callback?.onPopupClosing()
    }

}
