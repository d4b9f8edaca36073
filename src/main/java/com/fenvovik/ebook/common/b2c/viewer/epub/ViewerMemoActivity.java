/*
 * Screen for writing a new memo on selected text or editing an existing one. onCreate reads the
 * extras, takes the main activity's static viewer container, sets edit mode when the existing
 * content is non-empty, then builds the views. Save, back and the top button all end in
 * finishWithResult and setResultAndFinish. These return the result type and saved text with
 * RESULT_OK and, when memo data was passed in, also send a local ACTION_MEMO_DELETE broadcast.
 * With memo data present, deleting and modifying skip the container.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.view.LinedEditText;

import java.io.Serializable;

import logging.AppLog;

import viewer.WindowHelper;

public class ViewerMemoActivity
        extends BaseAppCompatActivity {
    private static final String TAG = "ViewerMemoActivity";
    private ScrollView editAreaScroll;
    private TextView memoCountView;
    private LinedEditText memoEditText;
    private TextView memoTextView;
    private ViewerContainer viewerContainer;

    private Dialog dialog;
    private InputMethodManager inputMethodManager;
    /**
     * Assigned only by saveMemo, so the MEMO_TEXT extra is null on any exit that did not save.
     */
    private String currentMemo;

    private String selectedContent;
    private String memoId;
    /**
     * Stays "" unless a delete or an edit-save sets it, and while it is empty the broadcast
     * carries no MEMO_TYPE or MEMO_TEXT.
     */
    private String memoType = "";
    /**
     * When non-null, the container's deleteMemo and modifyMemo are skipped and setResultAndFinish
     * broadcasts this object.
     */
    private Object memoData = null;

    // 수정 모드 여부
    private boolean isEditMode = false;

    /**
     * Memo text from the MEMO_CONTENT extra, compared against the edited text on exit. It is null
     * when the extra is absent.
     */
    private String originalMemo;

    /**
     * Reads selectedContent, isEditMode and originalMemo, so it must run after setContentView and
     * after the extras are parsed, as onCreate does.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        editAreaScroll = (ScrollView) findViewById(R.id.edit_area_scroll);


        memoTextView = (TextView) findViewById(R.id.tv_memo_text);
        memoTextView.setVisibility(View.VISIBLE);

        memoTextView.setText(selectedContent);

        final LinedEditText edit = this.memoEditText = (LinedEditText) findViewById(R.id.viewer_comment_memo_text);
        if (isEditMode) {
            // The edit box is prefilled only in edit mode, so a new memo starts empty.
            edit.setText(this.originalMemo);
        }

        this.memoCountView = ((TextView) findViewById(R.id.viewer_write_memo_title));

        // The counter shows the current length against a fixed 2000 limit, for example 15 of 2000
        // for a 15-character memo.
        this.memoCountView.setText(getString(R.string.viewer_txt_memo_count, new Object[]{Integer.valueOf(this.memoEditText.length()), Integer.valueOf(2000)}));

        edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                EditText et = (EditText)v;
                // Runs on both focus gain and focus loss, placing the cursor at the end of
                // non-empty text.
                if (et.length() != 0) {
                    et.setSelection(et.getText().toString().length());
                }
            }
        });

        edit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                ViewerMemoActivity.this.memoCountView.setText(ViewerMemoActivity.this.getString(R.string.viewer_txt_memo_count, new Object[]{Integer.valueOf(s.length()), Integer.valueOf(2000)}));
                // The toast repeats on every change while the text is over 2000 characters, such
                // as each keystroke at 2001.
                if (s.length() > 2000) {
                    Toast.makeText(ViewerMemoActivity.this.getApplicationContext(), ViewerMemoActivity.this.getString(R.string.viewer_memo_length_over), Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.findViewById(R.id.optionBtnSubTopView).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The top option button takes the same exit path as back.
                ViewerMemoActivity.this.handleExit();
            }
        });
        // 저장.
        this.findViewById(R.id.viewer_write_memo_save).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Empty text shows a toast and keeps the screen open.
                        if (hasContent()) {
                            String title = saveMemo();
                            // The save-complete string from saveMemo is returned as the result
                            // type.
                            finishWithResult(title);
                        }
                    }

                });

        // Requesting focus triggers the focus listener, which moves the cursor to the end of any
        // prefilled memo.
        edit.requestFocus();
    }

    private void handleExit()
    {
        try
        {
            String memo = this.memoEditText.getText().toString();
            // With no original memo this does nothing. Otherwise there are three outcomes:
            // unchanged text finishes with "", whitespace-only text asks to delete, and any other
            // change asks to save. For example, original "abc" edited to "  " leads to the delete
            // prompt.
            if (this.originalMemo != null)
            {
                if (this.originalMemo.equals(memo)) {
                    finishWithResult("");
                } else if (memo.trim().length() == 0) {
                    showDeleteAlert();
                } else {
                    showSaveAlert();
                }
            }
        }
        catch (Exception ex)
        {
            // On an exception the error is logged and the screen stays open.
            AppLog.errorWithTrace(TAG, ex);
        }
    }

    /**
     * 메모 삭제 여부 확인
     */
    private void showDeleteAlert() {
        AppLog.infoTagged(TAG, "memoExitDeleteAlert");

        this.dialog = CommonDialogs.showConfirmCancelPopup(this, false, true, "", getString(R.string.viewer_memo_delete_message), getString(R.string.viewer_alert_txt_del), getString(R.string.viewer_alert_txt_cancel), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each listener dismisses first. This one deletes, the next exits without
                // deleting, and the last only closes the dialog and keeps editing.
                ViewerMemoActivity.this.dialog.dismiss();
                if (ViewerMemoActivity.this.memoData == null) {
                    ViewerMemoActivity.this.viewerContainer.deleteMemo();
                }
                // memoType is set even when the container delete was skipped, so the broadcast
                // reports the delete.
                ViewerMemoActivity.this.memoType = "MEMO_TYPE_DELETE";
                ViewerMemoActivity.this.finishWithResult("");
                Toast.makeText(ViewerMemoActivity.this.getApplicationContext(), R.string.viewer_memo_delete_complete, Toast.LENGTH_SHORT).show();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewerMemoActivity.this.dialog.dismiss();
                ViewerMemoActivity.this.finishWithResult("");
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewerMemoActivity.this.dialog.dismiss();
            }
        });
    }

    /**
     * 메모 저장 여부 확인
     */
    private void showSaveAlert() {
        AppLog.infoTagged(TAG, "memoExitSaveAlert()");

        // The prompt text depends on whether an existing memo is being edited.
        this.dialog = CommonDialogs.showConfirmCancelPopup(this, false, true, "", this.isEditMode ? getString(R.string.viewer_memo_save_message_edit) : getString(R.string.viewer_memo_save_message_new), getString(R.string.viewer_alert_txt_ok), getString(R.string.viewer_alert_txt_cancel), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewerMemoActivity.this.dialog.dismiss();
                String resultType = ViewerMemoActivity.this.saveMemo();
                ViewerMemoActivity.this.finishWithResult(resultType);
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewerMemoActivity.this.dialog.dismiss();
                ViewerMemoActivity.this.finishWithResult("");
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewerMemoActivity.this.dialog.dismiss();
            }
        });
    }

    private void finishWithResult(String resultType) {
        AppLog.infoTagged(TAG, "memoFinish");
        if (this.memoEditText != null) {
            // The keyboard is hidden before finishing. inputMethodManager is assigned in onCreate
            // before initViews, so it is available here.
            this.inputMethodManager.hideSoftInputFromWindow(this.memoEditText.getWindowToken(), 0);
        }
        setResultAndFinish(resultType);
    }

    private String saveMemo() {
        this.currentMemo = this.memoEditText.getText().toString();
        AppLog.infoTagged(TAG, "currentMemo ==> " + this.currentMemo.length());
        // A new memo, or an edit with an empty or null memoId, goes to addMemo with the edit flag.
        // For example, edit mode with memoId "" calls addMemo(text, true). Only an edit with an id
        // takes the modify branch.
        if ((!this.isEditMode) || (TextUtils.isEmpty(this.memoId))) {
            this.viewerContainer.addMemo(this.currentMemo, this.isEditMode);
        } else {
            this.memoType = "MEMO_TYPE_SAVE";

            // With memo data present, the edit is left to the broadcast built in
            // setResultAndFinish.
            if (this.memoData == null) {
                this.viewerContainer.modifyMemo(this.memoId, this.currentMemo);
            }
        }
        this.inputMethodManager.hideSoftInputFromWindow(this.memoEditText.getWindowToken(), 0);
        this.memoEditText.clearFocus();
        return getString(R.string.viewer_memo_save_complete);
    }

    private boolean hasContent() {
        // The raw length counts whitespace, so "   " passes here even though handleExit trims it
        // as empty.
        int len = memoEditText.getText().toString().length();
        if (len <= 0)
        {
            Toast.makeText(getApplicationContext(), R.string.viewer_memo_save_message_nodata, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void setResultAndFinish(String resultType) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("resultType", resultType);
        resultIntent.putExtra("MEMO_TEXT", this.currentMemo);
        // The broadcast is sent before the result is set and the activity finishes. With no
        // memoType set, it carries only MEMO_DATA.
        if (this.memoData != null) {
            Intent deleteIntent = new Intent("ACTION_MEMO_DELETE");
            deleteIntent.putExtra("MEMO_DATA", (Serializable) this.memoData);
            if (!this.memoType.equals("")) {
                deleteIntent.putExtra("MEMO_TYPE", this.memoType);
                deleteIntent.putExtra("MEMO_TEXT", this.currentMemo);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(deleteIntent);
        }
        // RESULT_OK is returned for every exit, including cancel.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly and always goes through
        // the exit prompts.
        handleExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Super call
        super.onCreate(savedInstanceState);
        AppLog.infoTagged(TAG, "Activity Create");

        // Full screen is applied only in landscape at creation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowHelper.setFullScreen(this);
        }

        setContentView(R.layout.viewer_comment_memo_write);
        // Without extras every input field stays null and the screen opens as a new memo.
        if (getIntent().getExtras() != null) {
            this.selectedContent = getIntent().getExtras().getString("SELECT_CONTENT");
            this.memoId = getIntent().getExtras().getString("MEMO_ID");
            this.originalMemo = getIntent().getExtras().getString("MEMO_CONTENT");
            this.memoData = getIntent().getExtras().getSerializable("MEMO_DATA");
        }
        // The main activity's static container must already be set when this screen opens, because
        // saving and deleting call it.
        this.viewerContainer = ViewerEpubMainActivity.viewerContainer;


        // An empty MEMO_CONTENT counts as a new memo, the same as a missing one.
        this.isEditMode = ((this.originalMemo != null) && (this.originalMemo.length() != 0));

        this.inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

        initViews();
        try {
            // Warns at once when an existing memo already exceeds 2000 characters.
            if (this.originalMemo.length() > 2000)
                Toast.makeText(getApplicationContext(), getString(R.string.viewer_memo_length_over), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }


        AppLog.logDebug(TAG, "Density=" + WindowUtil.getDensityDpi(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Super call
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        // Super call
        super.onUserInteraction();
    }

}
