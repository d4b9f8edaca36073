/*
 * Renders a settings panel for text-to-speech reading, covering speed, voice and reading-option
 * toggles, and persists each change to AppPreferences while forwarding it to the playback controls
 * passed in. The constructor inflates the binding through initLayout, restores the stored values
 * into the widgets and wires every listener. The panel has two modes that share one layout and are
 * switched only by visibility: the main list, with speed, the voice row and the epub toggles, and
 * the voice list, reached from the voice row and left through the back button.
 * setCloseButtonListener has to be called before the user taps close or picks a voice, because
 * both paths call the lateinit dismiss listener.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.tts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.prefs.AppPreferences
import app.ui.binding.TtsSettingBinding
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.service.AudioService
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerSettings2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog

@SuppressLint("ViewConstructor")
class TTSSettingLayout(
    context: Context, attrs: AttributeSet?,
    private val ttsCallBack: TtsManagerBase.PlaybackControls,
    private val fileType : String
) : ConstraintLayout(context, attrs) {

    /**
     * Tag used for every AppLog call in this class.
     */
    private val logTag = TTSSettingLayout::class.java.simpleName

    /**
     * Speaker codes are stored through AppPreferences.setTtsVoice and also set as view tags, so
     * speakerClickListener can read them back from the tapped row.
     */
    private val manType = 1 // 남자
    private val childType = 2 // 어린이
    private val systemType = 3 // 시스템
    private val womanType = 4 // 여자

    private val manLabel = "남자"
    private val childLabel = "어린이"
    private val systemLabel = "시스템TTS"
    private val womanLabel = "여자"

    private lateinit var binding : TtsSettingBinding
    private lateinit var closeButtonListener : TtsManagerBase.DismissListener
    /**
     * Speed in hundredths of the normal rate: 100 is shown as "1.0" and 150 as "1.5". The -1 holds
     * only until setupSpeedControls loads the stored value.
     */
    private var speed = -1
    private var lastSpeaker = -1
    /**
     * Set only in initLayout. It stays null when ViewerSettings2 has no stored value, and then
     * speakerClickListener never changes the engine.
     */
    private var speakerType : String? = null

    init {
        initLayout()
    }

    /**
     * Bound to the back button. It returns from the voice list to the main list by reversing every
     * visibility change that voiceClickListener makes.
     */
    private fun closeClickListener(): View.OnClickListener {
        return View.OnClickListener {
            binding.mainTitleTextView.setText(resources.getText(R.string.viewer_tts_setting_title))

            binding.backButton.visibility = View.GONE
            binding.closeButton.visibility = View.VISIBLE

            binding.womanSettingLayout.visibility = View.GONE
            binding.manSettingLayout.visibility = View.GONE
            binding.childSettingLayout.visibility = View.GONE

            // The built-in voice row is never shown on EINK builds, so those builds skip it in
            // both directions.
            if(!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                binding.builtinSettingLayout.visibility = View.GONE
            }

            binding.speedSettingLayout.visibility = View.VISIBLE
            binding.voiceSettingLayout.visibility = View.VISIBLE

            // The bracket and Chinese-character rows are restored only for epub. For pdf they stay
            // hidden, as setupButtonListeners left them.
            if(fileType == "epub") {
                binding.readBracketSettingLayout.visibility = View.VISIBLE
                binding.chineseCharSettingLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Persists the bracket option and passes it to the playback controls. Setting the toggle to
     * the value it already holds just keeps the widget matching the stored flag.
     */
    private fun readBracketListener(): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener { _, isChecked ->
            EBookCaseApplication.getInstance().logFirebaseEvent("TTS_ReadOptionCount_Bracket")
            AppLog.infoTagged(logTag, "onCheckedChanged ==> + $isChecked")
            AppPreferences.getInstance().isReadBracketType = isChecked
            binding.readBracketToggle.isChecked = isChecked
            ttsCallBack.onReadBracketChanged(isChecked)
        }
    }

    /**
     * Persists the Chinese-character option, then forwards the new state through
     * ttsCallBack.setNightMode.
     */
    private fun chineseCharListener(): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener { _, isChecked ->
            EBookCaseApplication.getInstance().logFirebaseEvent("TTS_ReadOptionCount_ChineseCharacter")
            AppLog.infoTagged(logTag, "onCheckedChanged ==> + $isChecked")
            AppPreferences.getInstance().isReadChineseCharType = isChecked
            binding.chineseCharToggle.isChecked = isChecked
            ttsCallBack.setNightMode(isChecked)
        }
    }

    /**
     * Persists the exceptional-tag option shown on exceptionalTagToggle, then forwards the state
     * through ttsCallBack.setFullscreen.
     */
    private fun subscriptListener(): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener { _, isChecked ->
            EBookCaseApplication.getInstance().logFirebaseEvent("TTS_ReadOptionCount_Subscript")
            AppLog.infoTagged(logTag, "onCheckedChanged ==> + $isChecked")
            AppPreferences.getInstance().isReadExceptionalTagType = isChecked
            binding.exceptionalTagToggle.isChecked = isChecked
            ttsCallBack.setFullscreen(isChecked)
        }
    }

    /**
     * Bound to the voice row. It switches to the voice list: it shows the speaker rows and the
     * back button and hides close, speed, voice and the epub toggles.
     */
    private fun voiceClickListener(): View.OnClickListener {
        return View.OnClickListener {
            binding.mainTitleTextView.setText(resources.getText(R.string.viewer_tts_setting_voice))

            binding.backButton.visibility = View.VISIBLE
            binding.closeButton.visibility = View.GONE

            binding.womanSettingLayout.visibility = View.VISIBLE
            binding.manSettingLayout.visibility = View.VISIBLE
            binding.childSettingLayout.visibility = View.VISIBLE
            if(!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                binding.builtinSettingLayout.visibility = View.VISIBLE
            }

            binding.speedSettingLayout.visibility = View.GONE
            binding.voiceSettingLayout.visibility = View.GONE

            if(fileType == "epub") {
                binding.readBracketSettingLayout.visibility = View.GONE
                binding.chineseCharSettingLayout.visibility = View.GONE
            }
        }
    }

    /**
     * The stored value is applied before the listener is attached, so restoring it does not log an
     * analytics event or call the playback controls.
     */
    private fun setupChineseCharToggle() {
        binding.chineseCharToggle.isChecked = AppPreferences.getInstance().isReadChineseCharType
        binding.chineseCharToggle.setOnCheckedChangeListener(chineseCharListener())
    }

    private fun setupSubscriptToggle() {
        binding.exceptionalTagToggle.isChecked = AppPreferences.getInstance().isReadExceptionalTagType
        binding.exceptionalTagToggle.setOnCheckedChangeListener(subscriptListener())
    }

    private fun setupReadBracketToggle() {
        binding.readBracketToggle.isChecked = AppPreferences.getInstance().isReadBracketType
        binding.readBracketToggle.setOnCheckedChangeListener(readBracketListener())
    }

    private fun setupButtonListeners() {
        binding.closeButton.setOnClickListener {
            closeButtonListener.onDismiss()
        }

        binding.backButton.setOnClickListener(closeClickListener())

        // File types other than "pdf" keep these rows as the layout declares them.
        if(fileType == "pdf") {
            binding.readBracketSettingLayout.visibility = View.GONE
            binding.chineseCharSettingLayout.visibility = View.GONE
        }
    }

    /**
     * Only the label is set from the stored speed here. The enabled state of the up and down
     * buttons changes only once a speed control is clicked.
     */
    private fun setupSpeedControls() {
        speed = AppPreferences.getInstance().getTtsSpeed()
        binding.speedTextView.text = String.format("%.1f", speed/100f)

        binding.speedUpButton.setOnClickListener(speedClickListener())
        binding.speedDownButton.setOnClickListener(speedClickListener())
        binding.speedClearTextView.setOnClickListener(speedClickListener())
        binding.speedUpLayout.setOnClickListener(speedClickListener())
        binding.speedDownLayout.setOnClickListener(speedClickListener())
    }

    /**
     * All five speed views share this handler and are told apart by identity. Each click moves 20
     * within 60..400 and re-enables the opposite button; reaching a bound disables the button
     * pointing past it. For example, 380 goes up to 400 and disables up, and 80 goes down to 60
     * and disables down.
     */
    private fun speedClickListener(): OnClickListener {
        return OnClickListener { view ->
            when {
                view === binding.speedUpButton || view === binding.speedUpLayout -> {
                    speed += 20
                    binding.speedDownButton.isEnabled = true
                    if (speed >= 400) {
                        speed = 400
                        binding.speedUpButton.isEnabled = false
                    }
                }
                view === binding.speedDownButton || view === binding.speedDownLayout -> {
                    speed -= 20
                    binding.speedUpButton.isEnabled = true
                    if (speed <= 60) {
                        speed = 60
                        binding.speedDownButton.isEnabled = false
                    }
                }
                // Reset goes to 100, shown as "1.0", and enables both directions.
                view === binding.speedClearTextView -> {
                    speed = 100
                    binding.speedUpButton.isEnabled = true
                    binding.speedDownButton.isEnabled = true
                }
            }

            // The new speed is saved on every click, including ones clamped at a bound.
            binding.speedTextView.text = String.format("%.1f", speed / 100f)
            AppPreferences.getInstance().setTtsSpeed(speed)

            CoroutineScope(Dispatchers.Main).launch {
                AppLog.infoTagged(logTag, "ttsSpeed ==> $speed")
            }
        }
    }

    /**
     * Every speaker row is given an Int tag in setupSpeakerButtons, which this cast depends on.
     */
    private fun speakerClickListener(): View.OnClickListener {
        return View.OnClickListener { view ->
            val viewTag = view.tag as Int
            // With speakerType "2", tapping the built-in row does nothing at all: it saves nothing
            // and does not dismiss.
            if(speakerType == "2" && viewTag == systemType) return@OnClickListener

            // "0" plus the built-in row saves engine "2". With "2" and any other row, it saves
            // "0". With any other speakerType, including null, the engine is left alone.
            if(speakerType == "0" && viewTag == systemType) {
                AudioService.getInstance().saveTtsEngine("2")
            }else if(speakerType == "2") {
                AudioService.getInstance().saveTtsEngine("0")
            }

            // The order is: update the widgets, persist the voice, notify the playback controls,
            // then close the panel.
            setSpeakerSelection(viewTag)
            AppPreferences.getInstance().setTtsVoice(viewTag)
            ttsCallBack.onSpeakerChanged(viewTag)
            closeButtonListener.onDismiss()
        }
    }

    private fun setupSpeakerButtons() {
        binding.womanSettingLayout.tag = womanType
        binding.manSettingLayout.tag = manType
        binding.childSettingLayout.tag = childType
        binding.builtinSettingLayout.tag = systemType

        // The stored voice is applied before the click listeners are attached. This restores the
        // checkmark and label, and it also logs that voice's analytics event each time the panel
        // is built.
        setSpeakerSelection(AppPreferences.getInstance().getTtsVoice())

        binding.womanSettingLayout.setOnClickListener(speakerClickListener())
        binding.manSettingLayout.setOnClickListener(speakerClickListener())
        binding.childSettingLayout.setOnClickListener(speakerClickListener())
        binding.builtinSettingLayout.setOnClickListener(speakerClickListener())
        binding.voiceSettingLayout.setOnClickListener(voiceClickListener())
    }

    /**
     * For a known code it sets the voice label and logs an event named after the speaker, with a
     * PDF prefix when fileType is "pdf" and an ePUB prefix otherwise. The four checkboxes then end
     * with at most one checked, and an unknown code clears all of them.
     */
    private fun setSpeakerSelection(speaker: Int) {
        when (speaker) {
            manType -> { // 남자
                binding.voiceTextView.text = manLabel
                EBookCaseApplication.getInstance().logFirebaseEvent(if(fileType == "pdf") "PDFViewer_TTSSpeakerTypeCount_Man" else "ePUBViewer_TTSSpeakerTypeCount_Man")
            }
            childType -> { // 어린이
                binding.voiceTextView.text = childLabel
                EBookCaseApplication.getInstance().logFirebaseEvent(if(fileType == "pdf") "PDFViewer_TTSSpeakerTypeCount_Child" else "ePUBViewer_TTSSpeakerTypeCount_Child")
            }
            systemType -> {
                binding.voiceTextView.text = systemLabel
                EBookCaseApplication.getInstance().logFirebaseEvent(if(fileType == "pdf") "PDFViewer_TTSSpeakerTypeCount_System" else "ePUBViewer_TTSSpeakerTypeCount_System")
            }
            womanType -> {
                binding.voiceTextView.text = womanLabel
                EBookCaseApplication.getInstance().logFirebaseEvent(if(fileType == "pdf") "PDFViewer_TTSSpeakerTypeCount_Woman" else "ePUBViewer_TTSSpeakerTypeCount_Woman")
            }
        }

        binding.manCheckBox.isChecked = speaker == manType
        binding.childCheckBox.isChecked = speaker == childType
        binding.builtinCheckBox.isChecked = speaker == systemType
        binding.womanCheckBox.isChecked = speaker == womanType

        // A speaker value of 5 leaves lastSpeaker unchanged.
        if (speaker != 5) lastSpeaker = speaker
    }

    /**
     * Runs from the constructor after the field initializers. Each call inflates the layout again
     * and attaches it to this view.
     */
    fun initLayout() {
        binding = TtsSettingBinding.inflate(LayoutInflater.from(context), this, true)

        speed = -1
        lastSpeaker = AppPreferences.getInstance().getTtsVoice()

        if(ViewerSettings2.getInstance().getTtsChange(context) != null) {
            speakerType = ViewerSettings2.getInstance().getTtsChange(context)
            // A stored "1" is resolved from the last-used value: "2" if getTtsLast returns "2",
            // otherwise "0". After this, speakerType is "0", "2", any other stored string, or
            // null.
            if (speakerType == "1") {
                speakerType =
                    if (AppPreferences.getInstance().getTtsLast() == "2") "2" else "0"
            }
        }

        // The button listeners run before the speaker setup, so the pdf rows are already hidden
        // when the rest of the widgets are initialised.
        setupButtonListeners()
        setupSpeakerButtons()
        setupSpeedControls()
        setupReadBracketToggle()
        setupChineseCharToggle()
        setupSubscriptToggle()
    }

    /**
     * It must be set before the close button or a speaker row is clicked, or the lateinit field is
     * read uninitialised.
     */
    fun setCloseButtonListener(listener: TtsManagerBase.DismissListener) {
        closeButtonListener = listener
    }
}
