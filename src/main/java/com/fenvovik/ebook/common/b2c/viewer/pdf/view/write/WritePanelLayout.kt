/*
 * Drawing toolbar that sends taps on the pen, marker and eraser buttons and on the finger-writing
 * switch to a WriteViewModel, and shows the model's LiveData on the buttons, the undo/redo
 * enablement and an options popup. Nothing is observed until writeViewModel is assigned. The
 * setter first copies the model's current state onto the buttons and then subscribes, with the
 * hosting context as lifecycle owner. Until a model is assigned, every tap is dropped, because
 * each handler goes through the nullable model.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view.write

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.ui.binding.PanelLayoutBinding
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.PenInfo
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.PenType
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.WriteViewModel
import switchlistener.OnSwitchChangeListener
import logging.AppLog

class WritePanelLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    lateinit var binding: PanelLayoutBinding
    var writeViewModel: WriteViewModel? = null
        set(value) {
            field = value
            observeViewModel()
        }

    init {
        binding =
            PanelLayoutBinding.inflate(LayoutInflater.from(context), this, true)

        binding.btnPen.setOnClickListener {
            onPenButtonClick(it)
        }
        binding.btnMarker.setOnClickListener {
            onMarkerButtonClick(it)
        }
        binding.btnErase.setOnClickListener {
            onEraserButtonClick(it)
        }

        binding.switchFingerWrite.setListener(object : OnSwitchChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                writeViewModel?.setFingerDrawing(isChecked)
            }
        })
    }

    private fun onPenButtonClick(view: View) {
        // The analytics event is logged before the pen type changes, even when no model is
        // attached.
        EBookCaseApplication.getInstance().logFirebaseEvent("DrawingPenCount")

        writeViewModel?.setPenType(PenType.pen)
    }

    private fun onMarkerButtonClick(view: View) {
        EBookCaseApplication.getInstance().logFirebaseEvent("DrawingHighlightCount")
        writeViewModel?.setPenType(PenType.marker)
    }

    private fun onEraserButtonClick(view: View) {
        writeViewModel?.setPenType(PenType.eraser)
    }

    private fun observeViewModel() {
        // If the context is not a LifecycleOwner, neither the initial sync nor any observer runs,
        // and the panel keeps its inflated state.
        val owner = context as? LifecycleOwner ?: return
        writeViewModel?.let { vm ->
            binding.btnPen.setSelectedState(false)
            binding.btnErase.setSelectedState(false)
            binding.btnMarker.setSelectedState(false)
            binding.btnPen.setPenIcon(vm.getCurrentPenInfo().color.penColorInfo.resBtnPen)
            binding.btnMarker.setPenIcon(vm.getMarkerInfo().color.penColorInfo.resBtnPen)
            // A null current value, or a pen type outside the three tools, leaves every button
            // unselected.
            vm.penInfo.value?.let {
                when (it.penType) {
                    PenType.pen ->
                        binding.btnPen.setSelectedState(true)
                    PenType.marker ->
                        binding.btnMarker.setSelectedState(true)
                    PenType.eraser ->
                        binding.btnErase.setSelectedState(true)
                    else -> {
                    }
                }
            }
        }

        writeViewModel?.penInfo?.observe(owner) { onPenInfoChanged(it) }
        writeViewModel?.touchEnabledLive?.observe(owner) { updateSwitchChecked(it) }
        writeViewModel?.selectionVisibleLive?.observe(owner) { updateRedoEnabled(it) }
        writeViewModel?.toolbarVisibleLive?.observe(owner) { updateUndoEnabled(it) }
        writeViewModel?.colorSelectedLive?.observe(owner) { updateOptionPopup(it) }
    }

    // The selected pen or marker tapped again opens its options; Done or close in them clears the selection.
    // A popup that the fragment manager rebuilt when the activity was recreated is taken over as this one.
    private var optionPopup: WriteOptionPopup? = (context as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<WriteOptionPopup>()?.firstOrNull()

    private fun updateOptionPopup(selected: Boolean) {
        val activity = context as? FragmentActivity ?: return
        // A repeated true keeps the open popup instead of stacking a second one. False, or true
        // with none open, dismisses any existing popup first. For example, true opens one, a
        // second true does nothing, and false dismisses it and clears the field.
        if (selected && optionPopup != null) return
        optionPopup?.dismissAllowingStateLoss()
        optionPopup = if (selected) WriteOptionPopup().also { it.show(activity.supportFragmentManager, null) } else null
    }

    private fun onPenInfoChanged(penInfo: PenInfo) {
        // Because run is inline, the return in else leaves onPenInfoChanged itself, so an unknown
        // pen type ends with all three buttons cleared and none reselected.
        val button = run {
            binding.btnPen.setSelectedState(false)
            binding.btnErase.setSelectedState(false)
            binding.btnMarker.setSelectedState(false)
            when (penInfo.penType) {
                PenType.pen -> binding.btnPen
                PenType.marker -> binding.btnMarker
                PenType.eraser -> binding.btnErase
                else -> return
            }

        }
        // Unlike the initial sync, this also recolours the selected button's icon to the incoming
        // pen colour.
        button.setSelectedState(true, penInfo.color.penColorInfo.resBtnPen)
    }

    private fun updateSwitchChecked(enabled: Boolean) {
        try {
            writeViewModel?.let {
                // On devices without pen support the model never moves the switch, so it keeps
                // whatever the user last set.
                if (it.hasPenSupport) {

                    binding.switchFingerWrite.setChecked(enabled)
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun updateRedoEnabled(isRedo: Boolean) {
        AppLog.logDebug("----", "isRedo ===> $isRedo ")
        binding.btnRedo.setEnable(isRedo)
    }

    private fun updateUndoEnabled(isUndo: Boolean) {
        AppLog.logDebug("----", "isUndo ===> $isUndo ")
        binding.btnUndo.setEnable(isUndo)
    }
}
