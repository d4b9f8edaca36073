/*
 * Shows a four-digit passcode screen that sets, changes or checks the app lock, with an optional
 * biometric prompt for unlocking. Typed digits go into one hidden EditText, and a TextWatcher
 * mirrors them into four digit slots. Each newly shown digit is masked 500 ms later by a delayed
 * Handler message, or at once when the next digit arrives. Once four digits are in, the whole
 * string goes to the LockPresenter, which reports back through the LockView callbacks. The mode is
 * read once in onCreate and decides the title, the visible messages, the biometric success action
 * and the back-key behaviour.
 */
package com.fenvovik.ebook.common.b2c.ui.main.lock

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import app.db.BookDao
import app.handler.MessageListener
import app.handler.SafeHandler
import app.ui.binding.PasswordInputBindingBase
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.common.CommonDialogs
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity
import com.fenvovik.ebook.common.b2c.ui.settings.LockSettingActivity
import com.fenvovik.ebook.common.b2c.util.biometrics.BiometricUtil
import applock.LockPresenter
import applock.LockPresenterImpl
import applock.LockView
import orientation.ScreenOrientationHelper
import java.util.concurrent.Executor

/**
 * 잠금설정 팝업 실행.
 *
 * [Mode]를 통해 Lock, UnLock, Change, UnLockAll 4가지 기능 제공.
 */
class KActivityAppLock : BaseAppCompatActivity(), LockView, View.OnClickListener, MessageListener {
    enum class Mode {
        LOCK,
        UNLOCK,
        CHANGE,
        UNLOCK_ALL
    }

    /**
     * Each value is used as a Message.what code: KEYBOARD opens the soft keyboard, and ET01–ET03
     * mask digit slots 1–3. ET04 is only passed to showDigitView and is never posted.
     */
    enum class HandlerMsg(val value: Int) {
        KEYBOARD(0),
        ET01(1),
        ET02(2),
        ET03(3),
        ET04(4)
    }

    private lateinit var binding: PasswordInputBindingBase
    private lateinit var handler: Handler
    private lateinit var imm: InputMethodManager
    private lateinit var presenter: LockPresenter

    private lateinit var biometricUtil: BiometricUtil
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * Holds the one forgot-password popup, so an earlier popup is dismissed before a new one
     * replaces it.
     */
    private var dialog: Dialog? = null
    override lateinit var mode: Mode
    override var message: String? = null
    override var dismissible: Boolean = true
    /**
     * Forwarded unchanged with every completed passcode to presenter.onPasswordEntered.
     */
    override var usePassword: Boolean = true

    private val passwordWatcher = object : TextWatcher {
        // Set in onTextChanged and read in afterTextChanged, so it describes the edit that has
        // just happened. Any edit that removes characters counts, including a replacement.
        private var hasRemovedText: Boolean = false
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            hasRemovedText = before != 0
        }

        override fun afterTextChanged(s: Editable?) {
            // On removal, the new length k tells which slot emptied (slot k+1). That slot is
            // cleared back to the "before" background, and its pending mask message is cancelled
            // so it cannot redraw the slot. For example, deleting from "123" gives length 2, which
            // clears slot 3.
            if (hasRemovedText) {
                when(s?.length) {
                    3 -> {
                        binding.passwordInputTv04.text = ""
                        binding.passwordInputView04.setBackgroundResource(R.drawable.round_password_input_before)
                    }
                    2 -> {
                        handler.removeMessages(HandlerMsg.ET03.value)
                        binding.passwordInputView03.visibility = View.VISIBLE
                        binding.passwordInputTv03.text = ""
                        binding.passwordInputView03.setBackgroundResource(R.drawable.round_password_input_before)
                    }
                    1 -> {
                        handler.removeMessages(HandlerMsg.ET02.value)
                        binding.passwordInputView02.visibility = View.VISIBLE
                        binding.passwordInputTv02.text = ""
                        binding.passwordInputView02.setBackgroundResource(R.drawable.round_password_input_before)
                    }
                    0 -> {
                        handler.removeMessages(HandlerMsg.ET01.value)
                        binding.passwordInputView01.visibility = View.VISIBLE
                        binding.passwordInputTv01.text = ""
                        binding.passwordInputView01.setBackgroundResource(R.drawable.round_password_input_before)
                    }
                }
            } else {
                // On input, slot n shows its digit with the cover view hidden, and the previous
                // slot is masked at once. For example, typing "2" quickly after "1" gives length
                // 2: slot 2 shows "2", and showDigitView(ET01) cancels slot 1's timer and masks
                // it. Lengths outside the listed cases change no slot.
                when(s?.length) {
                    4 -> {
                        binding.passwordInputView04.visibility = View.INVISIBLE
                        binding.passwordInputTv04.text = s.subSequence(3, 4)
                        // At the fourth digit no timer is posted, so slots 3 and 4 are both masked
                        // right away before the passcode is submitted.
                        showDigitView(HandlerMsg.ET03.value)
                        showDigitView(HandlerMsg.ET04.value)
                        presenter.onPasswordEntered(binding.passwordInputEt.text.toString(), usePassword)
                    }
                    3 -> {
                        binding.passwordInputView03.visibility = View.INVISIBLE
                        binding.passwordInputTv03.text = s.subSequence(2, 3)
                        showDigitView(HandlerMsg.ET02.value)
                        sendDelayedMessage(HandlerMsg.ET03.value)
                    }
                    2 -> {
                        binding.passwordInputView02.visibility = View.INVISIBLE
                        binding.passwordInputTv02.text = s.subSequence(1, 2)
                        showDigitView(HandlerMsg.ET01.value)
                        sendDelayedMessage(HandlerMsg.ET02.value)
                    }
                    1 -> {
                        binding.passwordInputView01.visibility = View.INVISIBLE
                        binding.passwordInputTv01.text = s.subSequence(0, 1)
                        sendDelayedMessage(HandlerMsg.ET01.value)
                    }
                }
            }
        }
    }

    private fun sendDelayedMessage(key: Int) {
        // The 500 ms delay is how long a typed digit stays readable before handleMessage masks its
        // slot.
        handler.sendMessageDelayed(handler.obtainMessage(key), 500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_app_lock)
        ScreenOrientationHelper.applyOrientation(this)

        // A missing extra, or one that is not a Mode, falls back to LOCK.
        mode = (intent.getSerializableExtra("mode") as? Mode) ?: Mode.LOCK
        // The activity passes itself as the MessageListener, and handleMessage reacts to the codes
        // posted through this handler.
        handler = SafeHandler(this)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        presenter = LockPresenterImpl(this, BookDao.getInstance().getSettingInfo())

        // Must be set before initBiometrics, which hands this executor to the BiometricPrompt.
        executor = ContextCompat.getMainExecutor(applicationContext)

        binding.titlebarLayout.backButton.setOnClickListener(this)
        binding.passwordInputView01.setOnClickListener(this)
        binding.passwordInputView02.setOnClickListener(this)
        binding.passwordInputView03.setOnClickListener(this)
        binding.passwordInputView04.setOnClickListener(this)
        binding.passwordForgetMsg.setOnClickListener(this)

        binding.passwordInputEt.addTextChangedListener(passwordWatcher)

        updateTitleText()
        configureModeViews()
        initBiometrics()
    }

    private fun initBiometrics() {
        biometricUtil = BiometricUtil(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // biometricPrompt and promptInfo are only initialised from API 23 up. onResume repeats
            // the same version check before using them, which keeps the lateinit fields from being
            // read uninitialised.
            biometricPrompt = BiometricPrompt(this, executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        // Any error, including a cancel, falls back to typing the passcode.
                        showKeyboardDelayed()
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        // Only the two unlock modes act on success: UNLOCK goes on to
                        // LockSettingActivity, and UNLOCK_ALL just closes. LOCK and CHANGE ignore
                        // a biometric match because they need a typed passcode.
                        when(mode) {
                            Mode.UNLOCK -> {
                                finish()
                                startActivity(Intent(context, LockSettingActivity::class.java))
                            }
                            Mode.UNLOCK_ALL -> finish()
                            else ->
                            {}
                        }
                    }
                })
            promptInfo = biometricUtil.createPromptInfo(
                    getString(R.string.app_lock_unlock),
                    getString(R.string.app_lock_password_unlock),
                    BiometricManager.Authenticators.BIOMETRIC_WEAK, false)
        }
    }

    private fun configureModeViews() {
        // LOCK returns early, so only the other modes reach the line below that hides
        // passwordInputDescLayout01. Unlock modes swap the prompt text for the forgot-password
        // link.
        when(mode) {
            Mode.CHANGE -> binding.appLockInputPasswordMsg.text = getString(R.string.app_lock_input_password_change_msg)
            Mode.UNLOCK, Mode.UNLOCK_ALL -> {
                binding.appLockInputPasswordMsg.visibility = View.INVISIBLE
                binding.passwordForgetMsg.visibility = View.VISIBLE
            }
            else -> return
        }
        binding.passwordInputDescLayout01.visibility = View.GONE
    }

    private fun updateTitleText() {
        when(mode) {
            Mode.LOCK -> binding.titlebarLayout.nameText.text = getString(R.string.app_lock_password_setting)
            Mode.CHANGE -> binding.titlebarLayout.nameText.text = getString(R.string.app_lock_password_change)
            Mode.UNLOCK -> binding.titlebarLayout.nameText.text = getString(R.string.app_lock_password_unlock)
            // UNLOCK_ALL hides the whole title bar, back button included, leaving the hardware
            // back key as the only way out.
            Mode.UNLOCK_ALL -> {
                binding.titlebarLayout.root.visibility = View.INVISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        when {
            v == binding.titlebarLayout.backButton -> finish()
            // Tapping any digit slot reopens the keyboard for the hidden EditText.
            v == binding.passwordInputView01 || v == binding.passwordInputView02 || v == binding.passwordInputView03 || v == binding.passwordInputView04 -> showKeyboardDelayed()
            v == binding.passwordForgetMsg -> {
                // Dismissing any earlier popup first keeps repeated taps from stacking dialogs.
                dialog?.dismiss()
                dialog = CommonDialogs.showConfirmCancelPopup(context, false, true
                    , context.getString(R.string.logout_noti_str)
                    , "로그아웃 하면 다운로드 받은 콘텐츠는 유지되며, 앱 잠금이 초기화됩니다."
                    , context.getString(R.string.cancel_str)
                    , context.getString(R.string.confirm_str)
                    , {
                        onDialogCancel(it)
                    }, {
                        onDialogConfirm(it)
                    }, {
                        onDialogDismiss(it)
                    })
            }
        }
    }

    private fun onDialogCancel(view: View) {
        dialog?.dismiss()
    }

    private fun onDialogConfirm(view: View) {
        // Logging out is delegated to the presenter. This activity does not close the dialog
        // itself on confirm.
        presenter.logout(this)
    }

    private fun onDialogDismiss(view: View) {
        dialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending mask and keyboard messages so none of them touches views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In UNLOCK_ALL, back sends the whole task to the background instead of finishing, so
            // the lock screen stays in place. Every other mode just closes. The method returns
            // false for every key.
            if (mode == Mode.UNLOCK_ALL)
                moveTaskToBack(true)
            else
                finish()
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. If biometrics are enabled, the prompt is shown (API 23+) and the
        // keyboard waits for an error callback. Otherwise the keyboard opens directly.
        if (presenter.isBiometricEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                biometricPrompt.authenticate(promptInfo)
            }
        } else {
            showKeyboardDelayed()
        }
    }

    /**
     * Masks a slot immediately and cancels its pending timer. A slot whose view is not INVISIBLE
     * has already been masked or cleared, so it is left alone; this keeps an emptied slot from
     * being repainted with the "after" background. ET04 skips the cancel because that code is
     * never posted.
     */
    private fun showDigitView(id: Int) {
        var view: View? = null
        when (id) {
            HandlerMsg.ET04.value -> {
                if (binding.passwordInputView04.visibility != View.INVISIBLE)
                    return
                view = binding.passwordInputView04
            }
            HandlerMsg.ET03.value -> {
                handler.removeMessages(HandlerMsg.ET03.value)
                if (binding.passwordInputView03.visibility != View.INVISIBLE)
                    return
                view = binding.passwordInputView03
            }
            HandlerMsg.ET02.value -> {
                handler.removeMessages(HandlerMsg.ET02.value)
                if (binding.passwordInputView02.visibility != View.INVISIBLE)
                    return
                view = binding.passwordInputView02
            }
            HandlerMsg.ET01.value -> {
                handler.removeMessages(HandlerMsg.ET01.value)
                if (binding.passwordInputView01.visibility != View.INVISIBLE)
                    return
                view = binding.passwordInputView01
            }
        }
        view?.visibility = View.VISIBLE
        view?.setBackgroundResource(R.drawable.round_password_input_after)
    }

    override fun handleMessage(message: Message?) {
        var view:View? = null
        var edit:TextView? = null
        // Unknown what values leave view and edit null, so the safe-call lines below do nothing.
        when(message?.what) {
            HandlerMsg.KEYBOARD.value -> {
                // Focus must be on the hidden EditText before showSoftInput, or the keyboard has
                // no target.
                binding.passwordInputEt.requestFocus()
                showKeyboard()
                return
            }
            HandlerMsg.ET01.value -> {
                view = binding.passwordInputView01
                edit = binding.passwordInputTv01
            }
            HandlerMsg.ET02.value -> {
                view = binding.passwordInputView02
                edit = binding.passwordInputTv02
            }
            HandlerMsg.ET03.value -> {
                view = binding.passwordInputView03
                edit = binding.passwordInputTv03
            }
        }
        // Same masking as showDigitView, but reached when the 500 ms timer fires and without the
        // visibility check.
        edit?.text = ""
        view?.visibility = View.VISIBLE
        view?.setBackgroundResource(R.drawable.round_password_input_after)
    }

    /**
     * showMessage and showWrongPasswordMessage toggle messageText and messageWrongText in opposite ways.
     */
    override fun showMessage(messageId: Int) {
        // The wrong-password text is only made INVISIBLE, so it keeps its layout space, while
        // showWrongPasswordMessage sets the normal message to GONE.
        binding.appLockInputPasswordMsg.visibility = View.VISIBLE
        binding.appLockInputPasswordMsg.text = getString(messageId)
        binding.appLockInputPasswordMsgWrong.visibility = View.INVISIBLE
    }

    fun showKeyboardDelayed() {
        val msg = HandlerMsg.KEYBOARD
        // Removing any pending keyboard message first means repeated calls within 100 ms open the
        // keyboard only once.
        handler.removeMessages(msg.value)
        handler.sendMessageDelayed(handler.obtainMessage(msg.value), 100)
    }

    override fun showWrongPasswordMessage() {
        binding.appLockInputPasswordMsg.visibility = View.GONE
        binding.appLockInputPasswordMsgWrong.visibility = View.VISIBLE
    }

    fun showKeyboard() {
        imm.showSoftInput(binding.passwordInputEt, 0)
    }

    override fun hideKeyboard() {
        imm.hideSoftInputFromWindow(binding.passwordInputEt.windowToken, 0)
    }

    override fun closeScreen() {
        finish()
    }

    override fun startActivityByClass(classType: Class<*>) {
        startActivity(Intent(applicationContext, classType))
    }

    override fun clearPasswordInput() {
        // Clearing the EditText fires the watcher as a removal with length 0, which resets slot 1
        // and cancels its timer. The lines below then reset all four slots explicitly.
        binding.passwordInputEt.setText("")
        binding.passwordInputTv04.text = ""
        binding.passwordInputView04.setBackgroundResource(R.drawable.round_password_input_before)
        binding.passwordInputTv03.text = ""
        binding.passwordInputView03.setBackgroundResource(R.drawable.round_password_input_before)
        binding.passwordInputTv02.text = ""
        binding.passwordInputView02.setBackgroundResource(R.drawable.round_password_input_before)
        binding.passwordInputTv01.text = ""
        binding.passwordInputView01.setBackgroundResource(R.drawable.round_password_input_before)
    }

    override fun dismissDialog() {
        dialog?.dismiss()
    }
}
