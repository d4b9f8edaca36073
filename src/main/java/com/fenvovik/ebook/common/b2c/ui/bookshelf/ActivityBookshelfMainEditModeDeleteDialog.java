/*
 * Shows a small delete-choice dialog as its own activity over a transparent window, and returns
 * the chosen option to whoever started it. The caller picks a mode through the
 * "edit_mode_delete_btn" string extra, and that mode decides which option rows (file, list,
 * bookshelf) are visible and how they are labelled. Tapping a row moves the single check mark and
 * records a numeric id. Confirm returns RESULT_OK with that id in "btn_id", while a background tap
 * or Back returns RESULT_CANCELED. onCreate must bind every view field before updateModeViews or
 * onClick touch them.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.base.BaseActivity;

public class ActivityBookshelfMainEditModeDeleteDialog extends BaseActivity implements View.OnClickListener {

    /**
     * Full-screen backdrop behind the dialog card; a tap on it counts as a cancel.
     */
    private LinearLayout bgLayout;
    private LinearLayout fileModeLayout;
    private LinearLayout listModeLayout;
    private LinearLayout bookshelfModeLayout;

    /**
     * Check indicators for the three rows; selection is shown only by swapping their background
     * drawable between the _sel and _nor variants.
     */
    private View fileModeCheck;
    private View listModeCheck;
    private View bookshelfModeCheck;
    private View lineViewFirst;
    private View lineViewSecond;

    private TextView fileModeText;
    private TextView listModeText;
    private TextView bookshelfModeText;
    private TextView contentText1;
    private TextView contentTextDetail1;
    private TextView contentText2;
    private TextView contentTextDetail2;
    private TextView contentText3;
    private TextView cancelButton;
    private TextView confirmButton;

    private String mode = "mode.all.book"; // mode.bookshelf, mode.all.book, mode.series.page.series
    /**
     * Id sent back as "btn_id" on confirm; onCreate sets it to 21001 at once, so 0 is never
     * returned after a normal start.
     */
    private int selectedButtonId = 0;
    /**
     * Adjusts row labels and visibility for the current mode, then hides the second divider. For
     * example, "mode.series.page.series" keeps the file row, relabels the list row with
     * delete_all_str, hides the bookshelf row and then the second divider.
     */
    private void updateModeViews() {
        switch (mode) {
            case "mode.all.book":
                fileModeText.setText(getString(R.string.delete_file_str));
                listModeText.setText(getString(R.string.delete_list_str));
                bookshelfModeLayout.setVisibility(View.GONE);
                break;
            case "mode.bookshelf":
                fileModeText.setText(getString(R.string.delete_file_str));
                listModeText.setText(getString(R.string.delete_list_str));
                bookshelfModeText.setText(getString(R.string.remove_from_bookshelf));
                // Returning here skips the divider hiding below, so in bookshelf mode all three
                // rows and both dividers stay visible.
                return;
            case "mode.series.page.series":
                fileModeText.setText(getString(R.string.delete_file_str));
                listModeText.setText(getString(R.string.delete_all_str));
                bookshelfModeLayout.setVisibility(View.GONE);
                break;
            // Any unrecognised mode string leaves only the file row, hiding the other rows and the
            // first divider.
            default:
                fileModeText.setText(getString(R.string.delete_file_str));
                listModeLayout.setVisibility(View.GONE);
                bookshelfModeLayout.setVisibility(View.GONE);
                lineViewFirst.setVisibility(View.GONE);
                break;
        }

        lineViewSecond.setVisibility(View.GONE);
    }

    /**
     * With false the activity finishes immediately; both callers in this class pass false.
     */
    private void dismiss(boolean animate) {
        if (animate) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            finish();
        }
    }

    private void animateIn(boolean animate) {
        if (animate) {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
        }
    }

    /**
     * Routes taps in three ways: the backdrop cancels, the buttons close, and the option rows
     * change the selection.
     */
    @Override
    public void onClick(View v) {
        if (v == bgLayout) {
            setResult(RESULT_CANCELED);
            dismiss(false);
        } else if (v != fileModeLayout && v != listModeLayout && v != bookshelfModeLayout) {
            if (v == cancelButton || v == confirmButton) {
                if (v == confirmButton) {
                    Intent intent = new Intent();
                    // The caller reads the selection from the "btn_id" extra in its result.
                    intent.putExtra("btn_id", selectedButtonId);
                    setResult(RESULT_OK, intent);
                }
                // Cancel reaches this line without calling setResult, so the caller gets Android's
                // default RESULT_CANCELED.
                finish();
            }
        } else {
            // Each branch marks the tapped row as selected and resets the other visible checks,
            // keeping exactly one checked. In "mode.all.book", tapping the list row sets
            // listModeCheck to _sel, fileModeCheck to _nor, and the id to 21000.
            switch (mode) {
                case "mode.all.book":
                    if (v == fileModeLayout) {
                        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
                        listModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        selectedButtonId = 21001;
                    } else if (v == listModeLayout) {
                        listModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
                        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        selectedButtonId = 21000;
                    }
                    break;
                case "mode.bookshelf":
                    if (v == fileModeLayout) {
                        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
                        listModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        bookshelfModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        selectedButtonId = 21001;
                    } else if (v == listModeLayout) {
                        listModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
                        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        bookshelfModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        selectedButtonId = 21000;
                    } else {
                        bookshelfModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
                        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        listModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        selectedButtonId = 21003;
                    }
                    break;
                case "mode.series.page.series":
                    if (v == fileModeLayout) {
                        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
                        listModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        selectedButtonId = 21001;
                    } else if (v == listModeLayout) {
                        listModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
                        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_nor);
                        selectedButtonId = 21000;
                    }
                    break;
                // In fallback mode only the file row is visible, so a tap simply re-selects it
                // with 21001.
                default:
                    if (v == fileModeLayout) {
                        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
                        selectedButtonId = 21001;
                    }
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background lets the layout's own backdrop show over the previous
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_bookshelf_main_edit_mode_delete_dialog);

        // Without the extra, mode keeps its default "mode.all.book".
        if (getIntent().hasExtra("edit_mode_delete_btn"))
            mode = getIntent().getStringExtra("edit_mode_delete_btn");

        bgLayout = findViewById(R.id.bookshelf_main_edit_mode_delete_bg_layout);
        fileModeLayout = findViewById(R.id.delete_mode_file);
        listModeLayout = findViewById(R.id.delete_mode_list);
        bookshelfModeLayout = findViewById(R.id.delete_mode_bookshelf);

        lineViewFirst = findViewById(R.id.line_view1);
        lineViewSecond = findViewById(R.id.line_view2);

        fileModeCheck = findViewById(R.id.check_delete_mode_file);
        listModeCheck = findViewById(R.id.check_delete_mode_list);
        bookshelfModeCheck = findViewById(R.id.check_delete_mode_bookshelf);

        fileModeText = findViewById(R.id.delete_mode_file_str);
        listModeText = findViewById(R.id.delete_mode_list_str);
        bookshelfModeText = findViewById(R.id.delete_mode_bookshelf_str);

        contentText1 = findViewById(R.id.delete_mode_content_1);
        contentTextDetail1 = findViewById(R.id.delete_mode_content_1_2);
        contentText2 = findViewById(R.id.delete_mode_content_2);
        contentTextDetail2 = findViewById(R.id.delete_mode_content_2_2);
        contentText3 = findViewById(R.id.delete_mode_content_3);

        // The explanatory texts are the same in every mode; only the row labels and visibility
        // change in updateModeViews.
        contentText1.setText(getText(R.string.delete_file_book_msg));
        contentTextDetail1.setText(getText(R.string.delete_file_book_msg2));
        contentText2.setText(getText(R.string.delete_list_book_msg));
        contentTextDetail2.setText(getText(R.string.delete_list_book_msg2));
        contentText3.setText(getText(R.string.delete_seriesbook_from_bookshelf_msg));

        cancelButton = (TextView)findViewById(R.id.confirm_cancel_btn_cancel);
        confirmButton = (TextView)findViewById(R.id.confirm_cancel_btn_confirm);

        // The file option starts preselected, with its id set to match, so confirming without any
        // tap returns 21001.
        fileModeCheck.setBackgroundResource(R.drawable.btn_setting_check_s_sel);
        selectedButtonId = 21001;

        bgLayout.setOnClickListener(this);
        fileModeLayout.setOnClickListener(this);
        listModeLayout.setOnClickListener(this);
        bookshelfModeLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Must run after the findViewById calls above, because it dereferences the row, text and
        // divider fields.
        updateModeViews();

        animateIn(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated like a backdrop tap: the result is canceled and the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            dismiss(false);
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Turns off the window transition animation so the dialog closes without the default
        // activity animation.
        overridePendingTransition(0,0);

        super.onPause();
    }
}
