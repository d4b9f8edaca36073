/*
 * Shows three push-notification toggles (new contents, event, night) and keeps them in step with
 * PushSettingsManager. On creation the screen binds the layout, wires the clicks and asks the
 * manager for the stored flags, which arrive as strings and are drawn through updateToggleViews. A
 * tap never flips a toggle locally: onClick sends all three flags with the tapped one inverted and
 * records a Firebase user property, and the save callback then redraws the toggles. Each button's
 * isSelected state serves as its current value, and the night row is enabled only while the update
 * or event toggle is selected.
 */
package com.fenvovik.ebook.common.b2c.ui.settings

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.manager.PushSettingsManager
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity
import app.ui.binding.PushSettingsBindingBase
import endpoints.ApiResponse

class PushSettingActivity : BaseAppCompatActivity() , View.OnClickListener {
    /**
     * Every handler reads the toggle state back through this binding, so it has to be assigned
     * before anything touches the views.
     */
    private lateinit var binding: PushSettingsBindingBase

    // ════════════════════════════════════════════════
    // Initialization
    // ════════════════════════════════════════════════

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupViews, which reads the lateinit binding and would otherwise throw
        // UninitializedPropertyAccessException.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_push_setting)
        setupViews()
    }

    private fun setupViews() {
        title = getString(R.string.setting_push_title)

        // Back button → finish()
        findViewById<View>(R.id.sub_title_menu_btn_layout)?.setOnClickListener(::onBackButtonClick)

        // Loads push settings and updates toggle views
        PushSettingsManager.getInstance().loadPushSettings(context, ::onPushStatusChanged)

        // Toggles click area: forwards to button click
        binding.layoutPushEvent.setOnClickListener(::onUpdateToggleClick)
        // The net effect of each layout handler is a click on the button in the same row:
        // layoutPushEvent ends up on btnPushEvent, and layoutPushUpdate ends up on btnPushUpdate.
        binding.layoutPushUpdate.setOnClickListener(::onEventToggleClick)
        binding.layoutPushNight.setOnClickListener(::onNightToggleClick)

        // Button taps → dispatch to the appropriate handler via onClick
        binding.btnPushEvent.setOnClickListener(this)
        // All three buttons share onClick, which tells them apart by comparing the view reference.
        binding.btnPushUpdate.setOnClickListener(this)
        binding.btnPushNight.setOnClickListener(this)
    }


    // ════════════════════════════════════════════════
    // Event Handlers
    // ════════════════════════════════════════════════

    private fun onBackButtonClick(v: View) {
        finish()
    }

    /**
     * Flags are compared to the exact string "Y", so any other value, including lowercase or
     * empty, counts as off; pushYn drives btnPushUpdate and eventPushYn drives btnPushEvent.
     */
    private fun onPushStatusChanged(pushYn: String, eventPushYn: String, nightPushYn: String) {
        updateToggleViews(
            pushOn        = pushYn       == "Y",
            eventPushOn   = eventPushYn  == "Y",
            nightPushOn   = nightPushYn  == "Y"
        )
    }

    // Clicking the layout area forwards to the actual toggle button
    private fun onUpdateToggleClick(v: View) = binding.btnPushEvent.performClick()
    private fun onEventToggleClick(v: View)  = binding.btnPushUpdate.performClick()
    private fun onNightToggleClick(v: View)  = binding.btnPushNight.performClick()


    // ════════════════════════════════════════════════
    // Toggle & Save
    // ════════════════════════════════════════════════

    private fun savePushSettings(pushFlag: String, pushOn: Boolean, eventPushOn: Boolean, nightPushOn: Boolean) {
        // Sends the full set of three flags rather than only the changed one, so every caller must
        // pass the current selection of the toggles it leaves untouched; the callback then redraws
        // all toggles from these requested values.
        PushSettingsManager.getInstance().sendPushSettingsWithFlags(
            context,
            pushOn,
            eventPushOn,
            nightPushOn,
            pushFlag,
            true,
            { response -> onPushSettingsSaved(pushOn, eventPushOn, nightPushOn, response) }
        )
    }

    private fun onPushSettingsSaved(pushOn: Boolean, eventPushOn: Boolean, nightPushOn: Boolean, response: ApiResponse) {
        updateToggleViews(pushOn, eventPushOn, nightPushOn)
    }

    // Updates toggle images and dependent element states
    private fun updateToggleViews(pushOn: Boolean, eventPushOn: Boolean, nightPushOn: Boolean) {
        setToggleImage(binding.btnPushUpdate, pushOn)
        setToggleImage(binding.btnPushEvent, eventPushOn)
        setToggleImage(binding.btnPushNight, nightPushOn)

        // Must run after the three setToggleImage calls, because it reads the isSelected values
        // they have just set.
        updateDependentButtons()
    }

    // Sets the toggle's selected state and its on/off image
    private fun setToggleImage(button: android.widget.ImageButton, on: Boolean) {
        // isSelected is the value that onClick and updateDependentButtons read back; the drawable
        // only mirrors it.
        button.isSelected = on
        button.setImageDrawable(
            androidx.appcompat.content.res.AppCompatResources.getDrawable(context, if (on) R.drawable.ic_toggle_pre else R.drawable.ic_toggle_nor)
        )
    }

    // Night push options are enabled only while event or update push is on
    private fun updateDependentButtons() {
        // Example: event off and update on leaves the night row enabled, while both off disables
        // it; btnPushNight keeps its selected state either way.
        val isPushEnabled = binding.btnPushEvent.isSelected || binding.btnPushUpdate.isSelected
        binding.btnPushNight.isEnabled        = isPushEnabled
        binding.layoutPushNight.isEnabled      = isPushEnabled
        binding.pushNightTitle.isEnabled   = isPushEnabled
        binding.pushNightDesc.isEnabled    = isPushEnabled
    }


    // ════════════════════════════════════════════════
    // System Callbacks & onClick
    // ════════════════════════════════════════════════

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        when {
            // Sends the inverse of the current update selection; the buttons are redrawn only when
            // the save callback fires, so until then they still show the pre-tap state.
            view == binding.btnPushUpdate -> {
                savePushSettings(
                    "P",
                    pushOn        = !binding.btnPushUpdate.isSelected,
                    eventPushOn   = binding.btnPushEvent.isSelected,
                    nightPushOn   = binding.btnPushNight.isSelected
                )
                // isSelected is read after savePushSettings returns; while it still holds the
                // pre-tap state, a selected button records "off", which is the newly requested
                // value.
                EBookCaseApplication.getInstance().setFirebaseUserProperty(
                    "SettingsPushNewContents",
                    if (binding.btnPushUpdate.isSelected) "off"
                    else "on"
                )
            }

            // Same pattern as the update branch: only the event flag is inverted, and the other
            // two are passed as currently shown.
            view == binding.btnPushEvent -> {
                savePushSettings(
                    "P",
                    pushOn        = binding.btnPushUpdate.isSelected,
                    eventPushOn   = !binding.btnPushEvent.isSelected,
                    nightPushOn   = binding.btnPushNight.isSelected
                )
                EBookCaseApplication.getInstance().setFirebaseUserProperty(
                    "SettingsPushEvent",
                    if (binding.btnPushEvent.isSelected) "off"
                    else "on"
                )
            }

            // Same pattern again, with only the night flag inverted.
            view == binding.btnPushNight -> {
                savePushSettings(
                    "P",
                    pushOn        = binding.btnPushUpdate.isSelected,
                    eventPushOn   = binding.btnPushEvent.isSelected,
                    nightPushOn   = !binding.btnPushNight.isSelected
                )
                EBookCaseApplication.getInstance().setFirebaseUserProperty(
                    "SettingsPushNight",
                    if (binding.btnPushNight.isSelected) "off"
                    else "on"
                )
            }
        }
    }
}
