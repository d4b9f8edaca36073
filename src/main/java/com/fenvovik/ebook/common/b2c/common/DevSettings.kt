/*
 * Hidden developer dialogs that read and write AppPreferences values, plus the server URL fields
 * that other code reads. A numeric code typed into showHiddenSetupDialog decides which popup opens
 * next: server switching, book options, screenshot permission, viewer tuning, content replacement
 * or epub timing. Each button handler writes one preference, and most then call
 * showAppliedMessage. Mode 0 of that message ends the process on confirm, while mode 999 only
 * closes it. Switching the ACL server runs DataResetTask, which wipes user data, the database,
 * several storage directories and DRM state on a worker thread before it records the new mode.
 * configureServerUrls has to run before any lateinit URL field is read, because Kotlin throws
 * UninitializedPropertyAccessException on an unassigned lateinit.
 */
package com.fenvovik.ebook.common.b2c.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.SystemClock
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import app.drm.DrmResetHelper
import app.prefs.AppPreferences
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.common.util.LoadingDialogFragment
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover
import com.fenvovik.ebook.common.b2c.util.StoreLauncher
import logging.AppLog

import java.io.File
import kotlin.system.exitProcess

/**
 * Singleton object. The only state it holds is the lateinit URL fields at the bottom; every
 * setting that a dialog changes lives in AppPreferences.instance instead.
 */
object DevSettings {

    @JvmStatic
    fun saveAllSettings(angleResponseView: EditText, angleAngleView: EditText, magnifierWidthView: EditText, magnifierHeightView: EditText, magnifierZoomView: EditText, highlightDefaultView: EditText, highlightDarkView: EditText, context: Context?, magnifierDistanceView: EditText, view: View) {
        validateAndSaveSettings(angleResponseView, angleAngleView, magnifierWidthView, magnifierHeightView, magnifierZoomView, highlightDefaultView, highlightDarkView, context, magnifierDistanceView, view)

    }

    fun showScreenshotDialog(context: Context?) {
        // Read once when the dialog is built, so the message shows the state at the time the
        // dialog opened, even if another dialog changes it meanwhile.
        val preferencesScreenshotYn = AppPreferences.instance.isScreenshotYn()

        val screenshotStText = if(preferencesScreenshotYn) "허용" else "미허용"
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setTitle("스크린샷")
        builder.setMessage("현재 " + screenshotStText + "입니다.")

        // Each button only flips the stored flag. Neither button calls showAppliedMessage, so the
        // process keeps running and nothing confirms the change; AlertDialog closes itself after a
        // button click.
        builder.setPositiveButton("허용") { dialog, which ->
            allowScreenshot(dialog, which)
        }
        builder.setNegativeButton("미허용") { dialog, which -> disallowScreenshot(dialog, which) }
        builder.create().show()

    }

    /**
     * Builds the viewer tuning form in code. It has nine rows, each a label, an input and an apply
     * button, then a final save-all row. Every input starts empty and shows the stored value only
     * as a hint. So pressing a row's apply button without typing gives "", toIntOrNull or
     * toFloatOrNull returns null, and the handler returns without writing anything.
     */
    fun showViewerSettingsDialog(context: Context?) {
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setTitle("뷰어 세팅")

        // Root column. Its rows appear top to bottom in the order they are added further down, not
        // in the order they are created here.
        val line = LinearLayout(context)

        val angleLine = LinearLayout(context)
        line.orientation = LinearLayout.VERTICAL
        angleLine.orientation = LinearLayout.HORIZONTAL
        angleLine.gravity = Gravity.CENTER
        // MATCH_PARENT width with CENTER gravity spreads each row across the dialog. Inside a row,
        // the weights 0, 1, 0 let the EditText take all the width the label and button leave over.
        angleLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val angleAngleLine = LinearLayout(context)
        line.orientation = LinearLayout.VERTICAL
        angleAngleLine.orientation = LinearLayout.HORIZONTAL
        angleAngleLine.gravity = Gravity.CENTER
        angleAngleLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val magnifierWidthLine = LinearLayout(context)
        line.orientation = LinearLayout.VERTICAL
        magnifierWidthLine.orientation = LinearLayout.HORIZONTAL
        magnifierWidthLine.gravity = Gravity.CENTER
        magnifierWidthLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val magnifierHeightLine= LinearLayout(context)
        line.orientation = LinearLayout.VERTICAL
        magnifierHeightLine.orientation = LinearLayout.HORIZONTAL
        magnifierHeightLine.gravity = Gravity.RIGHT
        magnifierHeightLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val magnifierZoomLine = LinearLayout(context)
        line.orientation = LinearLayout.VERTICAL
        magnifierZoomLine.orientation = LinearLayout.HORIZONTAL
        magnifierZoomLine.gravity = Gravity.CENTER
        magnifierZoomLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val magnifierDistanceLine = LinearLayout(context)
        line.orientation = LinearLayout.VERTICAL
        magnifierDistanceLine.orientation = LinearLayout.HORIZONTAL
        magnifierDistanceLine.gravity = Gravity.CENTER
        magnifierDistanceLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val saveAllLine = LinearLayout(context)
        line.orientation = LinearLayout.VERTICAL
        saveAllLine.orientation = LinearLayout.HORIZONTAL
        saveAllLine.gravity = Gravity.CENTER
        saveAllLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val highlightLine = LinearLayout(context)
        highlightLine.orientation = LinearLayout.HORIZONTAL
        highlightLine.gravity = Gravity.CENTER
        highlightLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val highlightDarkLine = LinearLayout(context)
        highlightDarkLine.orientation = LinearLayout.HORIZONTAL
        highlightDarkLine.gravity = Gravity.CENTER
        highlightDarkLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val highlightCheckLine = LinearLayout(context)
        highlightCheckLine.orientation = LinearLayout.HORIZONTAL
        highlightCheckLine.gravity = Gravity.CENTER
        highlightCheckLine.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val angleViewText = TextView(context)
        angleViewText.text = " 밝기조절 민감도 "

        // Weight 0 keeps the label at its text width; the weight-1 EditText created next absorbs
        // the rest of the row.
        angleViewText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        val angleResponseView = EditText(context)
        angleResponseView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
        // Integer keyboard only, which matches the toIntOrNull parse in applyAngleResponse and the
        // Integer.parseInt in validateAndSaveSettings.
        angleResponseView.inputType = InputType.TYPE_CLASS_NUMBER

        val appPref = AppPreferences.instance

        // Hint only: the stored value is not put into the text. A save-all press without retyping
        // this field therefore counts it as empty and the whole save is refused.
        angleResponseView.hint = appPref.getBrightnessResponse().toString()
        val applyView = Button(context)
        applyView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        applyView.text = "적용"
        // The lambda captures this EditText and context. The clicked view v reaches the handler
        // but the handler does not read it.
        applyView.setOnClickListener { v -> applyAngleResponse(angleResponseView, context, v) }

        val angleTextView = TextView(context)
        angleTextView.text = " 밝기조절 기준각도 "
        angleTextView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        val angleAngleView = EditText(context)
        angleAngleView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
        angleAngleView.inputType = InputType.TYPE_CLASS_NUMBER

        // The brightness angle is read as a property here, while the brightness response above
        // uses getter and setter methods; both live on AppPreferences.
        angleAngleView.hint = appPref.brightnessAngle.toString()

        val angleApplyView = Button(context)
        angleApplyView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        angleApplyView.text = "적용"
        angleApplyView.setOnClickListener { v -> applyAngleInput(angleAngleView, context, v) }

        val magnifierWidthText = TextView(context)
        magnifierWidthText.text = " 돋보기 가로비율(디바이스 대비) "
        magnifierWidthText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        val magnifierWidth = EditText(context)
        magnifierWidth.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
        // The decimal flag allows values like 0.5, which toFloat parses. The two brightness fields
        // and the distance field accept whole numbers only.
        magnifierWidth.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        magnifierWidth.hint = appPref.magnifierWidth.toString()

        val magnifierWidthView = Button(context)
        magnifierWidthView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        magnifierWidthView.text = "적용"
        // Width, height and zoom are parsed with toFloatOrNull, so input such as 0.75 is stored as
        // 0.75f. A lone "." parses to null and nothing is written.
        magnifierWidthView.setOnClickListener { v -> applyMagnifierWidth(magnifierWidth, context, v) }

        val magnifierHeightText = TextView(context)
        magnifierHeightText.text = " 돋보기 세로비율(디바이스 대비) "
        magnifierHeightText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        val magnifierHeight = EditText(context)
        magnifierHeight.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
        magnifierHeight.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        magnifierHeight.hint = appPref.magnifierHeight.toString()

        val magnifierHeightView = Button(context)
        magnifierHeightView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        magnifierHeightView.text = "적용"
        magnifierHeightView.setOnClickListener { v -> applyMagnifierHeight(magnifierHeight, context, v) }

        val magnifierZoomText = TextView(context)
        magnifierZoomText.text = " 돋보기 텍스트 확대 비율 "
        magnifierZoomText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        val magnifierZoom = EditText(context)
        magnifierZoom.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)

        magnifierZoom.hint = appPref.magnifierZoom.toString()
        magnifierZoom.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        val magnifierZoomView = Button(context)
        magnifierZoomView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        magnifierZoomView.text = "적용"
        magnifierZoomView.setOnClickListener { v -> applyMagnifierZoom(magnifierZoom, context, v) }

        val magnifierDistanceText = TextView(context)
        magnifierDistanceText.text = " 돋보기 위치 "
        magnifierDistanceText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        val magnifierDistance = EditText(context)
        magnifierDistance.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)

        magnifierDistance.hint = appPref.magnifierDistance.toString()
        // Whole numbers only. applyMagnifierDistance parses with toIntOrNull, so a value such as
        // 12 is stored as 12.
        magnifierDistance.inputType = InputType.TYPE_CLASS_NUMBER

        val magnifierDistanceView = Button(context)
        magnifierDistanceView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        magnifierDistanceView.text = "적용"
        magnifierDistanceView.setOnClickListener { v -> applyMagnifierDistance(magnifierDistance, context, v) }

        val highlightDefaultTransparencyText = TextView(context)
        highlightDefaultTransparencyText.text = " 형광펜 투명도 (일반모드) "
        highlightDefaultTransparencyText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        val highlightDefaultTransparency = EditText(context)
        highlightDefaultTransparency.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
        highlightDefaultTransparency.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        highlightDefaultTransparency.hint = appPref.customDefaultHighlightTransparency.toString()

        val highlightDefaultTransparencyView = Button(context)
        highlightDefaultTransparencyView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        // The two highlight transparency handlers write the parsed float and show no follow-up
        // dialog. The form stays open and the process keeps running.
        highlightDefaultTransparencyView.setOnClickListener {
            v -> applyHighlightDefaultTransparency(highlightDefaultTransparency, v)
        }
        highlightDefaultTransparencyView.text = "적용"

        val dartModeHighlightTransparencyText = TextView(context)
        dartModeHighlightTransparencyText.text = " 형광펜 투명도 (다크모드) "
        dartModeHighlightTransparencyText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        val dartModeHighlightTransparency = EditText(context)
        dartModeHighlightTransparency.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
        dartModeHighlightTransparency.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        dartModeHighlightTransparency.hint = appPref.customDarkHighlightTransparency.toString()


        val dartModeHighlightTransparencyView = Button(context)
        dartModeHighlightTransparencyView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        dartModeHighlightTransparencyView.setOnClickListener {
            v -> applyHighlightDarkTransparency(
                dartModeHighlightTransparency, v)
        }
        dartModeHighlightTransparencyView.text = "적용"

        val customHighlightTransparencyText = TextView(context)
        customHighlightTransparencyText.text = " 형광펜 투명도 테스트값 적용 "
        val customHighlightTransparencyCheck = CheckBox(context)

        // The checkbox only reflects the stored flag. Toggling it writes nothing; the apply button
        // at the end of the row reads isChecked and saves it.
        customHighlightTransparencyCheck.isChecked = appPref.isCustomHighlightTransparency()


        val customHighlightTransparencyCheckView = Button(context)
        customHighlightTransparencyCheckView.setOnClickListener {
            v -> applyCustomHighlightEnabled(customHighlightTransparencyCheck, v)
        }
        customHighlightTransparencyCheckView.text = "적용"

        val saveAllView = Button(context)
        saveAllView.text = "전체 적용"
        // Receives the same nine inputs as the per-row buttons plus context, with
        // magnifierDistance last, matching the parameter order of saveAllSettings.
        saveAllView.setOnClickListener(ApplyAllClickListener(angleResponseView, angleAngleView, magnifierWidth, magnifierHeight, magnifierZoom,highlightDefaultTransparency,dartModeHighlightTransparency, context, magnifierDistance))
        saveAllView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // The add order below fixes the on-screen order: brightness response, brightness angle,
        // magnifier width, height, zoom, distance, the two highlight rows, the highlight checkbox
        // row, then save-all.
        angleLine.addView(angleViewText);
        angleLine.addView(angleResponseView);
        angleLine.addView(applyView);
        line.addView(angleLine);

        angleAngleLine.addView(angleTextView);
        angleAngleLine.addView(angleAngleView);
        angleAngleLine.addView(angleApplyView);
        line.addView(angleAngleLine);

        magnifierWidthLine.addView(magnifierWidthText);
        magnifierWidthLine.addView(magnifierWidth);
        magnifierWidthLine.addView(magnifierWidthView);
        line.addView(magnifierWidthLine);

        magnifierHeightLine.addView(magnifierHeightText);
        magnifierHeightLine.addView(magnifierHeight);
        magnifierHeightLine.addView(magnifierHeightView);
        line.addView(magnifierHeightLine);

        magnifierZoomLine.addView(magnifierZoomText);
        magnifierZoomLine.addView(magnifierZoom);
        magnifierZoomLine.addView(magnifierZoomView);
        line.addView(magnifierZoomLine);

        magnifierDistanceLine.addView(magnifierDistanceText);
        magnifierDistanceLine.addView(magnifierDistance);
        magnifierDistanceLine.addView(magnifierDistanceView);
        line.addView(magnifierDistanceLine);

        highlightLine.addView(highlightDefaultTransparencyText);
        highlightLine.addView(highlightDefaultTransparency);
        highlightLine.addView(highlightDefaultTransparencyView);
        line.addView(highlightLine);

        highlightDarkLine.addView(dartModeHighlightTransparencyText);
        highlightDarkLine.addView(dartModeHighlightTransparency);
        highlightDarkLine.addView(dartModeHighlightTransparencyView);
        line.addView(highlightDarkLine);

        highlightCheckLine.addView(customHighlightTransparencyText);
        highlightCheckLine.addView(customHighlightTransparencyCheck);
        highlightCheckLine.addView(customHighlightTransparencyCheckView);
        line.addView(highlightCheckLine);

        saveAllLine.addView(saveAllView);
        line.addView(saveAllLine);

        // The form has no dialog-level buttons. It closes through back or an outside touch, since
        // AlertDialog is cancelable by default.
        builder.setView(line)
        builder.create().show()

    }

    /**
     * exitMode 0 ends the process with exitProcess(0) once the user confirms; any other value,
     * such as 999 from the per-field handlers, only closes the dialog. Dismissing with back skips
     * exitOnConfirm entirely, so the process keeps running in that case.
     */
    fun showAppliedMessage(context: Context?, exitMode: Int) {
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setTitle("#Setup")
        builder.setMessage("적용되었습니다")

        builder.setPositiveButton("확인") { dialog, which ->
            exitOnConfirm(exitMode, dialog, which)
        }
        builder.create().show()
    }

    @JvmStatic
    fun showServerChangeDialog(context: Context) {
        // Stored server code mapping: 0 commercial, 1 development, 2 stage. Code 3 and any other
        // value show the stored custom server text instead of a label. For example, code 3 with
        // stored text "host:8443" makes the message read with "host:8443" in the middle.
        val appPref = AppPreferences.instance
        val defaultServerUser = appPref.getCheatServer()
        var defaultServer: String = ""

        when(defaultServerUser) {
            0 -> {defaultServer = "상용서버"}
            1 -> {defaultServer = "개발서버"}
            2 -> {defaultServer = "스테이지서버"}
            3 -> {defaultServer = appPref.getCustomIpServer()}
            else -> {defaultServer = appPref.getCustomIpServer()}
        }

        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setTitle("서버변경")
        builder.setMessage("현재서버는" + defaultServer + "입니다.")
        // Four containers: line is the vertical root; buttons holds the custom-server input and
        // its apply button; aclServerCheckbox holds the ACL radio group; aclServerTypeYn holds the
        // Canary checkbox.
        val line = LinearLayout(context)
        val buttons = LinearLayout(context)
        val aclServerCheckbox = LinearLayout(context)
        val aclServerTypeYn = LinearLayout(context)
        line.orientation = LinearLayout.VERTICAL
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.gravity = Gravity.CENTER
        val view = EditText(context)
        buttons.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
        val applyView = Button(context)
        applyView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0F)
        applyView.text = "적용"
        // Stores server code 3 together with the typed text, then exits on confirm. Empty text is
        // stored as it is; no check is made here.
        applyView.setOnClickListener { v ->
            applyCustomServer(view, context, v)

        }
        buttons.addView(view)
        buttons.addView(applyView)
        aclServerCheckbox.orientation = LinearLayout.HORIZONTAL
        aclServerCheckbox.gravity = Gravity.CENTER
        aclServerCheckbox.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val aclServerChangerText = TextView(context)
        aclServerChangerText.text = "ACL서버변경"
        aclServerChangerText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val aclServerChanger = RadioGroup(context)
        aclServerChanger.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        aclServerChanger.orientation = LinearLayout.HORIZONTAL
        val serverText = RadioButton(context)
        serverText.text = "상용"
        val devServerText = RadioButton(context)
        devServerText.text = "개발"
        // Stored ACL mode 1 checks the development button. Every other value checks the commercial
        // button, so the radio group always starts with exactly one selection.
        if (appPref.getAclServerChanger() == 1) devServerText.isChecked = true else serverText.isChecked = true
        // RadioGroup has already moved the check to this button before the listener runs. If the
        // stored mode is already 0, nothing more happens. Otherwise a non-cancelable warning
        // forces a choice: confirm runs the reset with mode 0, and cancel re-checks the
        // development button, which unchecks this one through the group.
        serverText.setOnClickListener { v ->
            if (appPref.getAclServerChanger() == 0) return@setOnClickListener
            val builder = AlertDialog.Builder(context, R.style.DialogStyle)
            builder.setTitle("주의")
            builder.setCancelable(false)
            builder.setMessage("ACL서버변경시 컨텐츠정보가 초기화됩니다.")

            // The stored ACL mode changes only in DataResetTask.onPostExecute. If the reset fails,
            // the early-return test above still sees the old value and the warning appears again
            // on the next click.
            builder.setPositiveButton("적용") { dialog, which ->
                resetAndRestart(context, 0)
            }
            builder.setNegativeButton("취소") { dialog, which ->
                // 취소 시 기존 선택(개발)으로 되돌림
                devServerText.isChecked = true
                // Any exception from dismiss is swallowed, so the radio selection restored above
                // stays in place.
                try {
                    dialog.dismiss()
                } catch (ignored: Exception) {
                }
            }
            builder.show()
        }
        // Mirror of the commercial handler with the values swapped. It returns early when the
        // stored mode is already 1, resets with mode 1 on confirm, and re-checks the commercial
        // button on cancel.
        devServerText.setOnClickListener { v ->
            if (appPref.getAclServerChanger() == 1) return@setOnClickListener
            val builder = AlertDialog.Builder(context, R.style.DialogStyle)
            builder.setTitle("주의")
            builder.setCancelable(false)
            builder.setMessage("ACL서버변경시 컨텐츠정보가 초기화됩니다.")

            builder.setPositiveButton("적용") { dialog, which ->
                resetAndRestart(context, 1)
            }
            builder.setNegativeButton("취소") { dialog, which ->
                // 취소 시 기존 선택(상용)으로 되돌림
                serverText.isChecked = true
                try {
                    dialog.dismiss()
                } catch (ignored: Exception) {
                }
            }
            builder.show()
        }
        aclServerChanger.addView(serverText)
        aclServerChanger.addView(devServerText)
        aclServerCheckbox.addView(aclServerChangerText)
        aclServerCheckbox.addView(aclServerChanger)

        aclServerTypeYn.orientation = LinearLayout.HORIZONTAL
        aclServerTypeYn.gravity = Gravity.CENTER
        aclServerTypeYn.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val aclServerTypeYnText = TextView(context)
        aclServerTypeYnText.text = "Canary 적용"

        val aclServerTypeYnCheck = CheckBox(context)
        // The listener is attached before isChecked is set. When the stored value is true, the
        // assignment below fires it and writes true again; when it is false, the box is already
        // unchecked and no callback runs. After that, every toggle writes immediately, with no
        // confirmation.
        aclServerTypeYnCheck.setOnCheckedChangeListener { buttonView, isChecked -> appPref.setWebviewHeaderCanary(isChecked) }
        val webviewHeaderCanary = appPref.isWebviewHeaderCanary()
        aclServerTypeYnCheck.isChecked = webviewHeaderCanary

        aclServerTypeYn.addView(aclServerTypeYnText)
        aclServerTypeYn.addView(aclServerTypeYnCheck)

        line.addView(buttons)
        line.addView(aclServerCheckbox)
        line.addView(aclServerTypeYn)
        builder.setView(line)
        // The three dialog buttons store codes 0, 1 and 2 and then exit on confirm. Only the code
        // changes, so any previously stored custom server text is kept for a later switch back to
        // code 3.
        builder.setPositiveButton("상용") { dialog, which ->
            appPref.setCheatServer(0)
            // cancel closes this dialog before the confirmation dialog is shown, so the two never
            // stack.
            dialog.cancel()
            showAppliedMessage(context, 0)

        }
        builder.setNeutralButton("개발") { dialog, which ->
            appPref.setCheatServer(1)
            dialog.cancel()
            showAppliedMessage(context, 0)

        }
        builder.setNegativeButton("스테이지") { dialog, which ->
            appPref.setCheatServer(2)
            dialog.cancel()
            showAppliedMessage(context, 0)

        }
        builder.create().show()
    }


    @JvmStatic
    fun showHiddenSetupDialog(context: Context) {
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setTitle("#Setup")
        // findViewById with !! throws if the inflated layout has no hidden_text view; there is no
        // fallback.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_hidden, null)
        val hidden = dialogView.findViewById<TextView>(R.id.hidden_text)!!
        hidden.setInputType(InputType.TYPE_CLASS_NUMBER)
        // Number keyboard with masked characters. setCancelable(false) below means the dialog
        // closes only through its two buttons.
        hidden.transformationMethod = PasswordTransformationMethod()
        builder.setView(dialogView)
        builder.setCancelable(false)


        builder.setPositiveButton("확인") { dialog, which ->
            StoreLauncher.hideKeyboard(hidden)
            dialog.cancel()
            // Codes 501, 502, 504 and 505 are matched on the exact text, while 520 and 599 are
            // matched on the parsed Int. For example, "0520" parses to 520 and opens the content
            // popup, but "0501" matches nothing. Any unmatched entry, such as "503" or an empty
            // field, just closes the dialog.
            var hiddenValue: Int? = hidden.text.toString().toIntOrNull()
            if (hidden.text.toString() == "501") {
                showServerChangeDialog(context)
            } else if (hidden.text.toString() == "502") {
                // The lambda sends the book option dialog's click to onResetClicked, which sets
                // usePdf to 1 whichever view was clicked.
                CommonDialogs.showBookOptionDialog(context) { v ->
                    onResetClicked(v)
                }
            }  else if (hidden.text.toString() == "504") {
                showScreenshotDialog(context)
            } else if (hidden.text.toString() == "505") {
                showViewerSettingsDialog(context)
            } else if (hiddenValue == 520) {
                // Inside this handler dialog is the button's DialogInterface, not the inflated
                // view. It was already cancelled above, and the popup handlers
                // cancel it again before writing the flag. The first listener clears
                // contentsChange and the second sets it.
                CommonDialogs.showDeleteConfirmCancelPopup(context, "컨텐츠 교체 알림", "컨텐츠 교체 알림", "",
                    { view ->  // 콘텐츠교체 팝업
                        disableContentReplace(dialog, context, view)
                    }, View.OnClickListener { view ->
                        // 콘텐츠교체 팝업
                        enableContentReplace(dialog, context, view)
                    })
            } else if(hiddenValue == 599){
                // Same two-listener shape as the 520 branch: the first listener stores false for
                // the epub loading check and the second stores true, and both exit on confirm.
                CommonDialogs.showDeleteConfirmCancelPopup(context, "epub 로딩 시간 체크", "epub 로딩 시간 체크", "",
                    { view ->
                        disableEpubLoadingTime(dialog, context, view)
                    }, View.OnClickListener { view ->
                        enableEpubLoadingTime(dialog, context, view)
                    })
            }

        }
        // Cancel hides the keyboard and closes without reading the entered text.
        builder.setNegativeButton("취소") { dialog, which -> StoreLauncher.hideKeyboard(hidden); dialog.cancel() }
        builder.create().show()
    }


    /**
     * All-or-nothing guard: if any one of the eight fields is empty, a toast appears and nothing
     * is written. Otherwise the three whole-number fields go through Integer.parseInt, the five
     * decimal fields through toFloat, and the process exits on confirm.
     */
    private fun validateAndSaveSettings(angleResponseView: EditText, angleAngleView: EditText, magnifierWidthView: EditText, magnifierHeightView: EditText, magnifierZoomView: EditText,highlightDefaultView: EditText,highlightDarkView: EditText, context: Context?, magnifierDistanceView: EditText, view: View) {
        if (angleResponseView.text.toString() != "" && angleAngleView.text.toString() != "" && magnifierWidthView.text.toString() != "" && magnifierHeightView.text.toString() != "" && magnifierZoomView.text.toString() != "" && highlightDefaultView.text.toString() != "" && highlightDarkView.text.toString() != "" && magnifierDistanceView.text.toString() != "") {
            val appPref = AppPreferences.instance

            appPref.setBrightnessResponse(Integer.parseInt(angleResponseView.text.toString()))
            appPref.brightnessAngle = Integer.parseInt(angleAngleView.text.toString())
            appPref.magnifierWidth = magnifierWidthView.text.toString().toFloat()
            appPref.magnifierHeight = magnifierHeightView.text.toString().toFloat()
            appPref.magnifierZoom = magnifierZoomView.text.toString().toFloat()
            appPref.magnifierDistance = Integer.parseInt(magnifierDistanceView.text.toString())
            appPref.setCustomDefaultHighlightTransparency(highlightDefaultView.text.toString().toFloat())
            appPref.setCustomDarkHighlightTransparency(highlightDarkView.text.toString().toFloat())
            showAppliedMessage(context, 0)

        } else {
            Toast.makeText(context, "모든 값을 입력해주세요", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The dialog is cancelled first. exitProcess never returns, so for mode 0 nothing after it
     * runs; the which argument is not read.
     */
    private fun exitOnConfirm(exitMode: Int, dialog: DialogInterface, which: Int) {
        dialog.cancel()
        if (exitMode == 0) exitProcess(0)
    }

    /**
     * Stores false. The dialog closes by itself after the click, and no confirmation dialog
     * follows.
     */
    private fun disallowScreenshot(dialog: DialogInterface, which: Int) {
        val preferences = AppPreferences.instance

        preferences.setScreenshotYn(false)
    }

    private fun allowScreenshot(dialog: DialogInterface, which: Int) {
        val preferences = AppPreferences.instance

        preferences.setScreenshotYn(true)
    }

    /**
     * Writes the constant 1 and does nothing else; the clicked view is not read.
     */
    private fun onResetClicked(view: View) {
        val appPref = AppPreferences.instance

        appPref.usePdf = 1
    }

    /**
     * mode 0 targets commercial and mode 1 development, as passed by the ACL radio handlers. The
     * "" argument only satisfies AsyncTask's vararg parameter and doInBackground ignores it.
     */
    fun resetAndRestart(context: Context, mode: Int) {
        DataResetTask(context, mode).execute("")
    }

    /**
     * onPreExecute, onPostExecute and onCancelled run on the main thread; doInBackground runs on a
     * worker thread. The task holds on to context until it finishes, because both completion
     * callbacks show UI with it.
     */
    class DataResetTask(private val context: Context, private val mode: Int) : AsyncTask<String, Void, Void>() {
        private var progressDialog: LoadingDialogFragment? = null

        override fun onPreExecute() {
            try {
                // A context that is not an Activity fails this cast. The exception is caught and
                // progressDialog stays null, so the later !! dismissals throw inside their own try
                // blocks and are ignored.
                val activity = context as Activity
                progressDialog = LoadingDialogFragment()
                progressDialog!!.show(activity.fragmentManager, null)
            } catch(ignore: java.lang.Exception) {}
        }

        override fun doInBackground(vararg params: String): Void? {
            // The two 500 ms sleeps bracket the wipe, so a successful run takes at least one
            // second on the worker thread.
            SystemClock.sleep(500)
            try {
                val appPref = AppPreferences.instance
                // Wipe order: preferences, the database named by R.string.db_name, then the
                // download, licence and certificate directories. DRM is handled last, once the
                // files are gone.
                appPref.clearUserData()
                EBookCaseApplication.getInstance().applicationContext.deleteDatabase(EBookCaseApplication.getInstance().getResources().getString(R.string.db_name))

                DirectoryRemover.deleteDirectory(File(AppConfig.getDownloadBookPath()))
                DirectoryRemover.deleteDirectory(File(EBookCaseApplication.getInstance().licPath))
                DirectoryRemover.deleteDirectory(File(EBookCaseApplication.getInstance().certPath))

                val path = EBookCaseApplication.getInstance().resources.getString(R.string.current_download_book_directory)
                // Joined with File.separator: an sdCardPath of "/x" and a resource value of
                // "books" give "/x/books".
                DirectoryRemover.deleteDirectory(File(EBookCaseApplication.getInstance().sdCardPath + File.separator + path))

                // prepare runs before either reset path. Mode 1 resets with a relogin; every other
                // mode uses the plain reset.
                DrmResetHelper.prepare()
                if (mode==1) {
                    DrmResetHelper.resetWithRelogin(context)
                } else {
                    DrmResetHelper.reset(context)
                }
                SystemClock.sleep(500)

            } catch (e: Exception) {
                // cancel(false) marks the task cancelled without interrupting this thread, so
                // AsyncTask calls onCancelled instead of onPostExecute. Steps completed before the
                // exception stay done, and the ACL mode stays unchanged.
                AppLog.errorWithTrace(null, e)
                super.cancel(false)
                return null
            }

            return null
        }

        /**
         * Only a successful run reaches this point. It records the new ACL mode, then shows the
         * mode 0 message, which exits on confirm.
         */
        override fun onPostExecute(aVoid: Void?) {
            try {
                progressDialog!!.dismissAllowingStateLoss()
            } catch (ignored: Exception) {
            }

            AppPreferences.instance.setAclServerChanger(mode)
            showAppliedMessage(context, 0)
        }

        /**
         * Shows an error toast. It neither stores a mode nor exits, so the user can try the switch
         * again.
         */
        override fun onCancelled() {
            try {
                progressDialog!!.dismissAllowingStateLoss()
            } catch (ignored: Exception) {
            }

            Toast.makeText(context, "에러가 발생했습니다 다시 시도해주세요.", Toast.LENGTH_LONG).show()
        }
    }

    private fun applyCustomServer(view: EditText, context: Context, v: View) {
        val appPref = AppPreferences.instance

        appPref.setCheatServer(3)
        appPref.setCustomIpServer(view.text.toString())

        showAppliedMessage(context, 0)

    }

    /**
     * Only brightnessAngle is written here. The 999 mode passed below leaves the app running after
     * the message.
     */
    private fun applyAngleInput(view: EditText, context: Context?, v: View) {
        val appPref = AppPreferences.instance



        // Expects a whole number; empty or non-numeric text saves nothing and shows no message.
        // Mode 999 keeps the app running after the message.
        appPref.brightnessAngle = (view).text.toString().toIntOrNull() ?: return



        showAppliedMessage(context, 999)

    }

    /**
     * Same flow as applyAngleInput, but for the brightness response value through its setter
     * method.
     */
    private fun applyAngleResponse(view: EditText, context: Context?, ignoredView: View) {
        val appPref = AppPreferences.instance
        appPref.setBrightnessResponse((view).text.toString().toIntOrNull() ?: return)
        showAppliedMessage(context, 999)

    }

    /**
     * Parsing in the assignment means the property setter is never called with a bad value: null
     * from toFloatOrNull returns from the function first.
     */
    private fun applyMagnifierWidth(view: EditText, context: Context?, v: View) {
        val appPref = AppPreferences.instance
        appPref.magnifierWidth = ((view)).text.toString().toFloatOrNull() ?: return

        showAppliedMessage(context, 999)
    }

    private fun applyMagnifierHeight(view: EditText, context: Context?, v: View) {
        val appPref = AppPreferences.instance
        appPref.magnifierHeight = view.text.toString().toFloatOrNull() ?: return

        showAppliedMessage(context, 999)
    }

    private fun applyMagnifierZoom(view: EditText, context: Context?, v: View) {
        val appPref = AppPreferences.instance
        appPref.magnifierZoom = view.text.toString().toFloatOrNull() ?: return

        showAppliedMessage(context, 999)
    }

    /**
     * Whole numbers only. For example, "12.5" gives null from toIntOrNull and nothing is stored.
     */
    private fun applyMagnifierDistance(view: EditText, context: Context?, v: View) {
        val appPref = AppPreferences.instance
        appPref.magnifierDistance = (view).text.toString().toIntOrNull() ?: return
        showAppliedMessage(context, 999)
    }

    /**
     * dialog is the hidden setup dialog's interface, passed in from the 520 handler. It is
     * cancelled again before the flag is written, and the process exits on confirm.
     */
    private fun disableContentReplace(dialog: DialogInterface, context: Context, view: View) {
        dialog.cancel()
        val appPref = AppPreferences.instance
        appPref.setContentsChange(false)
        showAppliedMessage(context, 0)
    }

    private fun enableContentReplace(dialog: DialogInterface, context: Context, view: View) {
        dialog.cancel()
        val appPref = AppPreferences.instance
        appPref.setContentsChange(true)
        showAppliedMessage(context, 0)
    }

    /**
     * Same shape as the content-replace pair: cancel, store the epub loading check flag, then the
     * mode 0 message.
     */
    private fun disableEpubLoadingTime(dialog: DialogInterface, context: Context, view: View) {
        dialog.cancel()
        val appPref = AppPreferences.instance
        appPref.setEpubLoadingCheck(false)
        showAppliedMessage(context, 0)
    }

    private fun enableEpubLoadingTime(dialog: DialogInterface, context: Context, view: View) {
        dialog.cancel()
        val appPref = AppPreferences.instance
        appPref.setEpubLoadingCheck(true)
        showAppliedMessage(context, 0)
    }

    /**
     * Stores silently: no message is shown and the form stays open. Empty or non-numeric text
     * returns without writing anything.
     */
    private fun applyHighlightDefaultTransparency(highlightDefaultTransparencyView: EditText,view: View) {
        val appPref = AppPreferences.instance
        appPref.setCustomDefaultHighlightTransparency(highlightDefaultTransparencyView.text.toString().toFloatOrNull() ?: return)
    }

    private fun applyHighlightDarkTransparency(highlightDarkTransparencyView: EditText,view: View) {
        val appPref = AppPreferences.instance
        appPref.setCustomDarkHighlightTransparency(highlightDarkTransparencyView.text.toString().toFloatOrNull() ?: return)
    }

    /**
     * Saves the checkbox's current state at the moment of the click, not at the moment it was
     * toggled.
     */
    private fun applyCustomHighlightEnabled(customHighlightTransparencyCheckView: CheckBox,view: View) {
        val appPref = AppPreferences.instance
        appPref.setCustomHighlightTransparency(customHighlightTransparencyCheckView.isChecked)
    }

    // 서버 종류(0: 상용, 1: 개발, 2: 스테이지, 그 외: 사용자 지정 서버)에 따라 URL 설정
    @JvmStatic
    fun configureServerUrls() {

        // The stored code is read on every call. Storing a new code alone does not touch these
        // fields; they change only when this runs again. Each of the four branches assigns all
        // fifteen lateinit fields, so after one call every field is set.
        val appPref = AppPreferences.instance

        val server = appPref.getCheatServer()
        if (server == 0) { //#util.trick 운영
            apiServer = "https://rest.bookstore.example"

            dcdaServer = "https://dcda.bookstore.example"
            apiSdoServer = "https://api-sdo.bookstore.example"

            onkServer = "https://www.bookstore.example"

            // In EINK projects the store and product hosts are the same, samDetailPath copies
            // ebookDetailPath, and samIntroPath is set to "". The other project types get separate
            // paths.
            if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                storeServer = "https://eink.bookstore.example/eink"
                ebookProductServer = "https://eink.bookstore.example/eink"

                ebookDetailPath = "/ebook/general/best/detail/"
                samDetailPath = ebookDetailPath

                samServer = "https://eink.bookstore.example/eink/ebook/sam-unlimited/best"
                samIntroPath = ""
            }
            else {
                storeServer = "https://ebook.bookstore.example"
                ebookProductServer = "https://ebook-product.bookstore.example"

                ebookDetailPath = "/dig/epd/ebook/"
                samDetailPath = "/dig/epd/sam/"

                samServer = "https://sam.bookstore.example"
                samIntroPath = "/dig/sam/samintro?tabType=SAM"
            }

            scholarDetailPath = "/dig/pnd/scholardetail/product?cmdtcode="

            ecashServer = "https://ecash.bookstore.example"

            fontServer = "https://contents.bookstore.example/resources/dig-fo/fonts/mobile/"

            // The value from AppConfig.getLoginUrl() is appended as it is returned, at the moment
            // this runs, as the continue query value.
            storeLoginUrl = "https://mmbr.bookstore.example/login?continue=" + AppConfig.getLoginUrl()
            noticeUrl = "https://ebook.bookstore.example/dig/cff/notice"
        } else if (server == 1) { //#util.trick 개발
            apiServer = "http://restdev.bookstore.example"
            dcdaServer = "https://transdev.bookstore.example"
            apiSdoServer = "https://api-sdo.ndev.bookstore.example"

            onkServer = "https://onk.ndev.bookstore.example"

            if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                storeServer = "https://einkdev.bookstore.example/eink"
                ebookProductServer = "https://einkdev.bookstore.example/eink"

                ebookDetailPath = "/ebook/general/best/detail/"
                samDetailPath = ebookDetailPath

                samServer = "https://einkdev.bookstore.example/eink/ebook/sam-unlimited/best"
                samIntroPath = ""
            }
            else {
                storeServer = "https://ebook.ndev.bookstore.example"
                ebookProductServer = "https://ebook-product.ndev.bookstore.example"

                ebookDetailPath = "/dig/epd/ebook/"
                samDetailPath = "/dig/epd/sam/"

                samServer = "https://sam.ndev.bookstore.example"
                samIntroPath = "/dig/sam/samintro?tabType=SAM"
            }

            scholarDetailPath = "/dig/pnd/scholardetail/product?cmdtcode="

            ecashServer = "https://ecash.ndev.bookstore.example"

            fontServer = "https://contents.ndev.bookstore.example/resources/dig-fo/fonts/mobile/"
            storeLoginUrl = "https://mmbr.ndev.bookstore.example/login?continue=" + AppConfig.getLoginUrl()

            noticeUrl = "https://ebook.ndev.bookstore.example/dig/cff/notice"
        } else if (server == 2) {
            // The stage branch reuses the commercial dcda and apiSdo hosts; its other hosts use
            // the stage naming.
            apiServer = "http://dst.bookstore.example"
            dcdaServer = "https://dcda.bookstore.example"
            apiSdoServer = "https://api-sdo.bookstore.example"

            onkServer = "https://onk.nstg.bookstore.example"

            if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                storeServer = "https://eink.bookstore.example/eink"
                ebookProductServer = "https://eink.bookstore.example/eink"

                ebookDetailPath = "/ebook/general/best/detail/"
                samDetailPath = ebookDetailPath

                samServer = "https://eink.bookstore.example/eink/ebook/sam-unlimited/best"
                samIntroPath = ""
            }
            else {
                storeServer = "https://ebook.nstg.bookstore.example"
                ebookProductServer = "https://ebook-product.nstg.bookstore.example"

                ebookDetailPath = "/dig/epd/ebook/"
                samDetailPath = "/dig/epd/sam/"

                samServer = "https://sam.nstg.bookstore.example"
                samIntroPath = "/dig/sam/samintro?tabType=SAM"
            }

            scholarDetailPath = "/dig/pnd/scholardetail/product?cmdtcode="

            ecashServer = "https://ecash.nstg.bookstore.example"

            fontServer = "https://contents.nstg.bookstore.example/resources/dig-fo/fonts/mobile/"
            storeLoginUrl = "https://mmbr.nstg.bookstore.example/login?continue=" + AppConfig.getLoginUrl()

            noticeUrl = "https://ebook.nstg.bookstore.example/dig/cff/notice"
        } else {
            apiServer = "https://"+appPref.getCustomIpServer()

            dcdaServer = "https://dcda.bookstore.example"
            apiSdoServer = "https://api-sdo.bookstore.example"

            onkServer = "https://onk.bookstore.example"

            if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                storeServer = "https://eink.bookstore.example/eink"
                ebookProductServer = "https://eink.bookstore.example/eink"

                ebookDetailPath = "/ebook/general/best/detail/"
                samDetailPath = ebookDetailPath

                samServer = "https://eink.bookstore.example/eink/ebook/sam-unlimited/best"
                samIntroPath = ""
            }
            else {
                storeServer = "https://ebook.bookstore.example"
                ebookProductServer = "https://ebook-product.bookstore.example"

                ebookDetailPath = "/dig/epd/ebook/"
                samDetailPath = "/dig/epd/sam/"

                samServer = "https://sam.bookstore.example"
                samIntroPath = "/dig/sam/samintro?tabType=SAM"
            }

            scholarDetailPath = "/dig/pnd/scholardetail/product?cmdtcode="

            ecashServer = "https://ecash.ebook.bookstore.example"

            fontServer = "https://contents.bookstore.example/resources/dig-fo/fonts/mobile/"
            storeLoginUrl = "https://mmbr.bookstore.example/login?continue=" + AppConfig.getLoginUrl()

            noticeUrl = "https://ebook.bookstore.example/dig/cff/notice"
        }
    }

    /**
     * Like every field below, it is unassigned until configureServerUrls runs, and reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var apiServer: String

    lateinit var noticeUrl: String

    lateinit var apiSdoServer: String

    lateinit var dcdaServer: String

    lateinit var onkServer: String

    lateinit var storeServer: String

    /**
     * For EINK projects samDetailPath is assigned this same value; for other projects the two hold
     * different paths.
     */
    lateinit var ebookDetailPath: String

    lateinit var samServer: String

    /**
     * Set to "" in EINK projects and to a path with a query string otherwise.
     */
    lateinit var samIntroPath:String

    lateinit var samDetailPath: String

    lateinit var scholarDetailPath: String

    lateinit var ebookProductServer: String

    lateinit var ecashServer: String

    lateinit var fontServer: String

    /**
     * Built by string concatenation with AppConfig.getLoginUrl(). It keeps the value from the last
     * configureServerUrls call even if that login URL changes afterwards.
     */
    lateinit var storeLoginUrl: String


}
