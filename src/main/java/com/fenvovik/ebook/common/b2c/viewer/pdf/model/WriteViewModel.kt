/*
 * Holds the PDF writing tool state: separate pen and marker settings, a fixed eraser, the active
 * tool, finger drawing, and flags for the color picker, selection and toolbar. The UI observes the
 * LiveData values, and each setter updates three things together: the per-tool copy, the
 * active-tool LiveData, and a MutableStateFlow. Coroutines started in init collect those
 * StateFlows, plus the touch flag as a Flow, and write each value to AppPreferences as JSON or a
 * boolean. loadSavedPens runs before those collectors start, so their first emission writes the
 * loaded or default values straight back. The asFlow extension at the end turns a LiveData into a
 * Flow by observing it on the main thread.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.Observer
import app.prefs.AppPreferences
import com.google.gson.Gson
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.util.WindowUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import logging.AppLog

class WriteViewModel : ViewModel() {
    // Scope of the collectors below; cancelled when the ViewModel is cleared.
    private val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCleared() {
        viewModelScope.cancel()
    }

    /**
     * The active tool's settings (pen, marker or eraser) that the drawing UI observes; it starts
     * equal to the default pen.
     */
    private val penInfoData = MutableLiveData(PenInfo(PenType.pen, LineType.curve, 2f, WriteColor.pen_red, 100f))
    val penInfo: LiveData<PenInfo> get() = penInfoData
    private val penInfoFlow: Flow<PenInfo> = penInfo.asFlow()
    /**
     * Stays null until setFingerModeAndRefresh is first called; isFingerModeOn treats null as off.
     */
    private val fingerMode = MutableLiveData<Boolean?>(null)
    val fingerModeLive: LiveData<Boolean?> get() = fingerMode
    private val colorSelected = MutableLiveData<Boolean>(false)
    val colorSelectedLive: LiveData<Boolean> get() = colorSelected
    /**
     * isTouchSupported gives true here. loadSavedPens then overwrites it with the stored
     * finger-write flag, and every later change is persisted through touchEnabledFlow.
     */
    private val touchEnabled = MutableLiveData<Boolean>(isTouchSupported())
    val touchEnabledLive: LiveData<Boolean> get() = touchEnabled
    private val touchEnabledFlow = touchEnabledLive.asFlow()
    private val selectionVisible = MutableLiveData<Boolean>(false)
    val selectionVisibleLive: LiveData<Boolean> get() = selectionVisible

    private val toolbarVisible = MutableLiveData<Boolean>(false)
    val toolbarVisibleLive: LiveData<Boolean> get() = toolbarVisible

    /**
     * Read once when the ViewModel is built, not re-evaluated when the window changes.
     */
    val hasPenSupport = WindowUtil.isLargeScreen()

    /**
     * The pen and marker keep their own last settings so that switching tools restores them. Each
     * one is mirrored into a StateFlow that init persists. The eraser has no size or line type,
     * and no method edits or stores it.
     */
    private var currentPenInfo = PenInfo(PenType.pen, LineType.curve, 2f, WriteColor.pen_red, 100f)
    private val penInfoState = MutableStateFlow(currentPenInfo)
    private var markerInfo = PenInfo(PenType.marker, LineType.curve, 10f, WriteColor.marker_yellow, 100f)
    private val markerInfoState = MutableStateFlow(markerInfo)
    private val eraserInfo = PenInfo(PenType.eraser, LineType.none, 0f, WriteColor.eraser, 100f)
    /**
     * Records the last chosen tool only so it can be persisted; the active tool itself is read
     * from penInfoData.
     */
    private val penTypeState = MutableStateFlow(PenType.pen)

    /**
     * An empty stored string means nothing was saved, and that value keeps its default. Malformed
     * JSON throws inside parsePenInfo or parsePenType and is only logged. The finger flag is
     * applied first, so it survives a later parse failure.
     */
    private fun loadSavedPens() {
        try {
            val prefs = AppPreferences.getInstance()
            val tempPenInfo = prefs.getPdfWritePenInfo()
            val tempMarkerInfo = prefs.getPdfWriteMarkerInfo()
            val tempPenType = prefs.getPdfWritePenType()
            val tempFingerWrite = prefs.getPdfIsFingerWrite()

            touchEnabled.value = tempFingerWrite
            AppLog.logDebug("---", "tempFingerWrite ====> $tempFingerWrite")
            if (tempPenInfo != "") {
                val penInfo = parsePenInfo(tempPenInfo)
                currentPenInfo = penInfo
                penInfoState.value = currentPenInfo
            }
            if (tempMarkerInfo != "") {
                val markerPenInfo = parsePenInfo(tempMarkerInfo)
                markerInfo = markerPenInfo
                markerInfoState.value = markerInfo
            }
            if (tempPenType != "") {
                val penType = parsePenType(tempPenType)
                penTypeState.value = penType

                val selectedPen = when (penType) {
                    PenType.pen -> currentPenInfo
                    PenType.marker -> markerInfo
                    PenType.eraser -> eraserInfo
                    else -> return
                }
                // postValue defers the update, so penInfo.value still reads the default pen right
                // after construction until the main thread runs the post.
                penInfoData.postValue(selectedPen)
            }
        } catch (e: Exception) {
            AppLog.logError("WriteViewModel", e.toString())
        }
    }


    private fun logFingerDrawing(value: Boolean) {
        // Compares with the stored flag before setFingerDrawing changes touchEnabled, so an event
        // is logged only on a real change. Example: stored false, value true logs the On event;
        // stored true, value true logs nothing.
        if(AppPreferences.getInstance().getPdfIsFingerWrite() != value) {
            val eventId: String =
                if(value) "DrawingFingerDrawingOnCount"
                else if(value) return
                else "DrawingFingerDrawingOffCount"

            EBookCaseApplication.getInstance()
                .logFirebaseEvent(eventId)
        }
    }

    /**
     * Compares with the pen's color even while the marker is active. Colors outside the seven
     * listed pen colors log nothing; for example, setting pen_red while the pen is already red
     * skips logging.
     */
    fun logPenColor(color: WriteColor) {
        if(currentPenInfo.color != color) {
            val eventId: String = when (color) {
                WriteColor.pen_red -> "DrawingPenRedCount"
                WriteColor.pen_yellow -> "DrawingPenYellowCount"
                WriteColor.pen_green -> "DrawingPenGreenCount"
                WriteColor.pen_blue -> "DrawingPenBlueCount"
                WriteColor.pen_purple -> "DrawingPenPurpleCount"
                WriteColor.pen_black -> "DrawingPenBlackCount"
                WriteColor.pen_white -> "DrawingPenWhiteCount"
                else -> return
            }

            EBookCaseApplication.getInstance()
                .logFirebaseEvent(eventId)
        }
    }
    
    /**
     * Applies to whichever tool penInfo currently shows and ignores the eraser. For pen or marker
     * it rebuilds that tool's copy, publishes it to the UI and hands it to the StateFlow for
     * saving.
     */
    fun setPenSize(size: Float) {
        val currentPen = penInfo.value
        if (currentPen != null) {
            when (currentPen.penType) {
                PenType.pen -> {
                    currentPenInfo = currentPenInfo.copy(lineWith = size)
                    penInfoData.value = currentPenInfo
                    penInfoState.value = currentPenInfo
                }
                PenType.marker -> {
                    markerInfo = markerInfo.copy(lineWith = size)
                    penInfoData.value = markerInfo
                    markerInfoState.value = markerInfo
                }
                else -> return
            }
        }
    }

    /**
     * Same routing as setPenSize, changing only opacityRatio.
     */
    fun setPenOpacity(opacity: Float) {
        val currentPen = penInfo.value
        if (currentPen != null) {
            when (currentPen.penType) {
                PenType.pen -> {
                    currentPenInfo = currentPenInfo.copy(opacityRatio = opacity)
                    penInfoData.value = currentPenInfo
                    penInfoState.value = currentPenInfo
                }
                PenType.marker -> {
                    markerInfo = markerInfo.copy(opacityRatio = opacity)
                    penInfoData.value = markerInfo
                    markerInfoState.value = markerInfo
                }
                else -> return
            }

        }
    }

    /**
     * logPenColor runs before the copy changes, so it sees the old pen color.
     */
    fun setPenColor(color: WriteColor) {
        logPenColor(color)
        val currentPen = penInfo.value
        if (currentPen != null) {
            when (currentPen.penType) {
                PenType.pen -> {
                    currentPenInfo = currentPenInfo.copy(color = color)
                    penInfoData.value = currentPenInfo
                    penInfoState.value = currentPenInfo
                }
                PenType.marker -> {
                    markerInfo = markerInfo.copy(color = color)
                    penInfoData.value = markerInfo
                    markerInfoState.value = markerInfo
                }
                else -> return
            }

        }
    }

    /**
     * Choosing the already active pen or marker toggles the color picker flag, while switching
     * tools or choosing the eraser clears it. Example: marker active with the flag false,
     * setPenType(marker) sets true, a second call sets false, and setPenType(pen) sets false. The
     * check reads penInfoData before it is updated below, so that update must stay last.
     */
    fun setPenType(penType: PenType) {
        penTypeState.value = penType
        if (penInfoData.value?.penType != penType || penType != PenType.pen && penType != PenType.marker)
            colorSelected.value = false
        else
            colorSelected.value = colorSelected.value == false
        val selectedPen = when (penType) {
            PenType.pen -> currentPenInfo
            PenType.marker -> markerInfo
            PenType.eraser -> eraserInfo
            else -> return
        }

        penInfoData.value = selectedPen
    }

    /**
     * Constant true; gives the initial and reset value of touchEnabled.
     */
    private fun isTouchSupported(): Boolean {
        return true
    }

    fun setFingerDrawing(value: Boolean) {
        logFingerDrawing(value)
        touchEnabled.value = value
    }
    fun setSelectionVisible(value: Boolean) {
        selectionVisible.value = value
    }

    fun setToolbarVisible(value: Boolean) {
        toolbarVisible.value = value
    }

    /**
     * Assigning the current value again makes LiveData dispatch it to observers, so the UI
     * reapplies the active pen. This happens only when finger mode is turned on.
     */
    fun setFingerModeAndRefresh(value: Boolean) {
        fingerMode.value = value
        if (value) {
            penInfoData.value = penInfoData.value
        }
    }

    private fun toJsonPenInfo(item: PenInfo) : String {
        val gson = Gson()
        return gson.toJson(item)
    }

    private fun toJsonPenType(item: PenType) : String {
        val gson = Gson()
        return gson.toJson(item)
    }
    /**
     * Gson throws on malformed input; loadSavedPens catches it.
     */
    private fun parsePenInfo(jsonString: String): PenInfo {
        val gson = Gson()
        return gson.fromJson(jsonString, PenInfo::class.java)
    }

    private fun parsePenType(jsonString: String): PenType {
        val gson = Gson()
        return gson.fromJson(jsonString, PenType::class.java)
    }
    /**
     * Stored values load before the collectors start. Each StateFlow emits its current value as
     * soon as it is collected, so the loaded or default settings are written back at once.
     * collectLatest and StateFlow conflation mean quick successive changes may persist only the
     * newest one.
     */
    init {
        loadSavedPens()

        viewModelScope.launch(Dispatchers.Main) {
            launch {
                penInfoFlow.distinctUntilChanged().collect { }
            }
            launch {
                penInfoState
                    .collectLatest {
                        AppLog.logDebug("WriteViewModel", "penInfo ===========> $it")
                        val convertPenInfoToJson = toJsonPenInfo(it)
                        AppLog.logDebug("WriteViewModel", "convertPenInfoToJson ==> $convertPenInfoToJson")
                        AppPreferences.getInstance().setPdfWritePenInfo(convertPenInfoToJson)
                    }
            }
            launch {
                markerInfoState
                    .collectLatest {
                        AppLog.logDebug("WriteViewModel", "markerInfo ============> $it")
                        val convertPenInfoToJson = toJsonPenInfo(it)
                        AppLog.logDebug("WriteViewModel", "convertPenInfoToJson ==> $convertPenInfoToJson")
                        AppPreferences.getInstance().setPdfWriteMarkerInfo(convertPenInfoToJson)
                    }
            }
            launch {
                penTypeState
                    .collect {
                        AppPreferences.getInstance().setPdfWritePenType(toJsonPenType(it))
                    }
            }
            launch {
                // Fed by the LiveData observer in asFlow, so every touchEnabled assignment,
                // including the reset, reaches AppPreferences.
                touchEnabledFlow
                    .collect {
                        AppPreferences.getInstance().setPdfIsFingerWrite(it)
                    }
            }
        }
    }

    /**
     * Resets only the active tool to the same defaults the fields start with, leaving the other
     * tool untouched. With the eraser active only the touch flag is reset, which turns finger
     * drawing back on and persists that.
     */
    fun resetToDefaultPen() {
        if (penInfoData.value?.penType == PenType.pen) {
            currentPenInfo = PenInfo(
                PenType.pen,
                LineType.curve,
                2f,
                WriteColor.pen_red,
                100f
            )
            penInfoData.value = currentPenInfo
            penInfoState.value = currentPenInfo
        } else if (penInfoData.value?.penType == PenType.marker) {
            markerInfo = PenInfo(
                PenType.marker,
                LineType.curve,
                10f,
                WriteColor.marker_yellow,
                100f
            )
            penInfoData.value = markerInfo
            markerInfoState.value = markerInfo
        }
        touchEnabled.value = isTouchSupported()
    }

    /**
     * Returns the pen's settings whichever tool is active; getMarkerInfo does the same for the
     * marker.
     */
    fun getCurrentPenInfo(): PenInfo {
        return currentPenInfo
    }

    fun getMarkerInfo(): PenInfo {
        return markerInfo
    }

    /**
     * Replaces the whole PenInfo, so line type becomes curve. The eraser is left unchanged, but
     * the color picker flag is cleared in every case.
     */
    fun updatePenSettings(color: WriteColor, opacity: Float, size: Float) {
        val currentPen = penInfo.value
        if (currentPen != null) {
            when (currentPen.penType) {
                PenType.pen -> {
                    currentPenInfo = PenInfo(
                        PenType.pen,
                        LineType.curve,
                        size,
                        color,
                        opacity,
                        )
                    penInfoData.value = currentPenInfo
                    penInfoState.value = currentPenInfo
                }
                PenType.marker -> {
                    markerInfo = PenInfo(
                        PenType.marker,
                        LineType.curve,
                        size,
                        color,
                        opacity
                    )
                    penInfoData.value = markerInfo
                    markerInfoState.value = markerInfo
                }
                else -> {}
            }
        }
        colorSelected.value = false

    }

    fun clearColorSelection() {
        colorSelected.value = false
    }

    fun isFingerModeOn(): Boolean {
        return fingerMode.value == true
    }

    companion object

}

/**
 * The LiveData's values as a Flow: observes it on the main thread while collected.
 */
private fun <T> LiveData<T>.asFlow(): Flow<T> = callbackFlow {
    // Each observed value, including the value LiveData delivers on registration if one is set, is
    // sent into the flow.
    val observer = Observer<T> { trySend(it) }
    val live = this@asFlow
    // observeForever must be called on the main thread, so registration switches there whatever
    // dispatcher collects the flow.
    kotlinx.coroutines.withContext(Dispatchers.Main.immediate) { live.observeForever(observer) }
    // The awaitClose block may run off the main thread, so removal is posted to the main looper,
    // where removeObserver must run.
    awaitClose { android.os.Handler(android.os.Looper.getMainLooper()).post { live.removeObserver(observer) } }
}
