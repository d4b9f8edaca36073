/*
 * Page indicator made of a read-only seek bar, a page-count label and previous/next buttons.
 * Callers drive it through the setters and receive button taps through writeSeekBarListener; while
 * that is null, taps do nothing.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.SeekbarLayoutBinding

class WriteSeekBar(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private lateinit var binding: SeekbarLayoutBinding
    var writeSeekBarListener: WriteSeekBarListener? = null

    init {
        binding = SeekbarLayoutBinding.inflate(LayoutInflater.from(context), this, true)
        binding.pageSeekBar.setOnTouchListener { v, event -> consumeTouch(v, event) }
        binding.btnPrev.setOnClickListener { onPrevClick(it) }
        binding.btnNext.setOnClickListener { onNextClick(it) }
    }

    // Swallows all touches so the seek bar can't be dragged by the user
    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }

    private fun onPrevClick(view: View) {
        writeSeekBarListener?.onPrev()
    }

    private fun onNextClick(view: View) {
        writeSeekBarListener?.onNext()
    }

    /**
     * ProgressBar keeps progress within 0..max, so set max before progress. For example, with max
     * 100, setProgress(250) is stored as 100.
     */
    fun setMax(max: Int) {
        binding.pageSeekBar.max = max
    }

    fun setNextButtonEnable(enable: Boolean) {
        // A disabled button is dimmed to half opacity as well as made unclickable, and enabling it
        // restores full opacity.
        binding.btnNext.alpha = if (enable) 1f else 0.5f
        binding.btnNext.isEnabled = enable
    }

    fun setPageCount(count: String) {
        binding.pageCount.text = count
    }

    fun setPrevButtonEnable(enable: Boolean) {
        binding.btnPrev.alpha = if (enable) 1f else 0.5f
        binding.btnPrev.isEnabled = enable
    }

    fun setProgress(progress: Int) {
        binding.pageSeekBar.progress = progress
    }

    /**
     * The bar turns around its centre, so 180f makes it run right to left.
     */
    fun setSeekRotation(rotation: Float) {
        binding.pageSeekBar.rotation = rotation
    }
}
