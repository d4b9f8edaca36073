/*
 * Shows a modal choice of how to delete books, with up to three option rows whose labels and
 * visibility depend on a mode key. onCreateDialog inflates the layout, stores every view in
 * fields, preselects the file row and then calls setupModeViews, so the views exist before the
 * mode is applied. Tapping a row updates selectedResult and redraws the row indicators. Confirm
 * passes that code to the listener, while a tap on the background layout reports onCancel. The
 * fragment is retained across configuration changes and is added with a commit that tolerates
 * state loss.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;

public class BookshelfDeleteDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only through setModeAndListener, and onClick uses it without a null check, so a listener
     * is needed before the background or the confirm button is tapped.
     */
    private DeleteDialogListener callback;
    /**
     * Selects the layout variant. "mode.bookshelf", "mode.all.book" and "mode.series.page.series"
     * are handled, and any other key falls back to a single file row.
     */
    private String modeKey = "mode.all.book";
    /**
     * The code passed to onConfirm, which onCreateDialog resets to 21001 so that the file row is
     * the default choice.
     */
    private int selectedResult = 0;

    private LinearLayout backgroundLayout;
    private LinearLayout fileModeLayout;
    private LinearLayout listModeLayout;
    private LinearLayout bookshelfModeLayout;

    private View dividerLine1, dividerLine2;

    private View fileCheckView;
    private View listCheckView;
    private View bookshelfCheckView;

    private TextView fileModeText;
    private TextView listModeText;
    private TextView bookshelfModeText;

    private TextView contentText1;
    private TextView contentText1Sub;
    private TextView contentText2;
    private TextView contentText2Sub;
    private TextView contentText3;

    private TextView cancelButton;
    private TextView confirmButton;

    public BookshelfDeleteDialog() {
        // Retaining the instance keeps modeKey, callback and selectedResult across configuration
        // changes, since none of them is written to a Bundle.
        setRetainInstance(true);
    }

    /**
     * When ds is false the dialog closes at once, and the true branch builds a fade-out whose end
     * listener calls dismiss.
     */
    private void dismissAnimated(boolean ds) {
        if(ds) {
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        } else {
            this.dismiss();
        }
    }

    private void setupModeViews() {
        // Every branch sets the file row text, and the branches differ only in which other rows
        // and dividers stay visible.
        switch (modeKey) {
            case "mode.bookshelf":
                fileModeText.setText(getString(R.string.delete_file_str));
                listModeText.setText(getString(R.string.delete_list_str));
                bookshelfModeText.setText(getString(R.string.remove_from_bookshelf));
                // Returns instead of breaking, so that in bookshelf mode, where all three rows
                // show, the second divider stays visible.
                return;
            case "mode.all.book":
                fileModeText.setText(getString(R.string.delete_file_str));
                listModeText.setText(getString(R.string.delete_list_str));
                bookshelfModeLayout.setVisibility(View.GONE);
                break;
            case "mode.series.page.series":
                fileModeText.setText(getString(R.string.delete_file_str));
                listModeText.setText(getString(R.string.delete_all_str));
                bookshelfModeLayout.setVisibility(View.GONE);
                break;
            // For example, a key such as "mode.x" leaves only the file row and hides both other
            // rows and the first divider.
            default:
                fileModeText.setText(getString(R.string.delete_file_str));
                listModeLayout.setVisibility(View.GONE);
                bookshelfModeLayout.setVisibility(View.GONE);
                dividerLine1.setVisibility(View.GONE);
                break;
        }
        // Reached by every mode except "mode.bookshelf", where at most two rows show and the
        // second divider is not needed.
        dividerLine2.setVisibility(View.GONE);
    }

    /**
     * Must be called before the dialog is created, because setupModeViews reads modeKey only then;
     * a later call affects only the callback and click handling.
     */
    public void setModeAndListener(String key, DeleteDialogListener listener) {
        this.modeKey = key;
        this.callback = listener;
    }

    @Override
    public void onClick(View view) {
        // A background tap counts as a cancel and notifies the listener, unlike the cancel button,
        // the back key or an outside touch, which close the dialog without a callback.
        if(view == backgroundLayout ) {
            callback.onCancel();
            dismissAnimated(false);
        } else if(view == fileModeLayout || view == listModeLayout || view == bookshelfModeLayout) {
            // Each branch swaps the two drawables so that only the tapped row's indicator changes,
            // and the code follows that row: file 21001, list 21000, bookshelf 21003.
            switch (modeKey) {
                case "mode.all.book":
                case "mode.series.page.series":
                    if(view == fileModeLayout) {
                        fileCheckView.setBackgroundResource(R.drawable.res_7f0801cd);
                        listCheckView.setBackgroundResource(R.drawable.res_7f0801cc);
                        selectedResult = 21001;
                    } else if(view == listModeLayout) {
                        listCheckView.setBackgroundResource(R.drawable.res_7f0801cd);
                        fileCheckView.setBackgroundResource(R.drawable.res_7f0801cc);
                        selectedResult = 21000;
                    }

                    break;
                // Only this mode shows the bookshelf row, so only here its indicator is reset and
                // the last branch maps to 21003.
                case "mode.bookshelf":
                    if(view == fileModeLayout) {
                        fileCheckView.setBackgroundResource(R.drawable.res_7f0801cd);
                        listCheckView.setBackgroundResource(R.drawable.res_7f0801cc);
                        bookshelfCheckView.setBackgroundResource(R.drawable.res_7f0801cc);
                        selectedResult = 21001;
                    } else if(view == listModeLayout) {
                        listCheckView.setBackgroundResource(R.drawable.res_7f0801cd);
                        fileCheckView.setBackgroundResource(R.drawable.res_7f0801cc);
                        bookshelfCheckView.setBackgroundResource(R.drawable.res_7f0801cc);
                        selectedResult = 21000;
                    } else {
                        bookshelfCheckView.setBackgroundResource(R.drawable.res_7f0801cd);
                        fileCheckView.setBackgroundResource(R.drawable.res_7f0801cc);
                        listCheckView.setBackgroundResource(R.drawable.res_7f0801cc);
                        selectedResult = 21003;
                    }
                    break;
                // Only the file row is visible in this mode, because the others are GONE, so
                // selectedResult stays 21001.
                default:
                    if(view == fileModeLayout) {
                        fileCheckView.setBackgroundResource(R.drawable.res_7f0801cd);
                        selectedResult = 21001;
                    }
                    break;
            }
        } else if(view == cancelButton) {
            this.dismiss();
        } else if(view == confirmButton) {
            callback.onConfirm(selectedResult);
            this.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the builder supplies the dialog's container through
        // setView.
        View dialogContentView = inflater.inflate(R.layout.activity_bookshelf_main_edit_mode_delete_dialog, null);

        backgroundLayout = (LinearLayout)dialogContentView.findViewById(R.id.bookshelf_main_edit_mode_delete_bg_layout);

        fileModeLayout = (LinearLayout)dialogContentView.findViewById(R.id.delete_mode_file);
        listModeLayout = (LinearLayout)dialogContentView.findViewById(R.id.delete_mode_list);
        bookshelfModeLayout = (LinearLayout)dialogContentView.findViewById(R.id.delete_mode_bookshelf);
        dividerLine1 = (View)dialogContentView.findViewById(R.id.line_view1);
        dividerLine2 = (View)dialogContentView.findViewById(R.id.line_view2);

        fileCheckView = (View)dialogContentView.findViewById(R.id.check_delete_mode_file);
        listCheckView = (View)dialogContentView.findViewById(R.id.check_delete_mode_list);
        bookshelfCheckView = (View)dialogContentView.findViewById(R.id.check_delete_mode_bookshelf);

        fileModeText = (TextView)dialogContentView.findViewById(R.id.delete_mode_file_str);
        listModeText = (TextView)dialogContentView.findViewById(R.id.delete_mode_list_str);
        bookshelfModeText = (TextView)dialogContentView.findViewById(R.id.delete_mode_bookshelf_str);

        contentText1 = (TextView)dialogContentView.findViewById(R.id.delete_mode_content_1);
        contentText1Sub = (TextView)dialogContentView.findViewById(R.id.delete_mode_content_1_2);

        contentText2 = (TextView)dialogContentView.findViewById(R.id.delete_mode_content_2);
        contentText2Sub = (TextView)dialogContentView.findViewById(R.id.delete_mode_content_2_2);

        contentText3 = (TextView)dialogContentView.findViewById(R.id.delete_mode_content_3);

        contentText1.setText(getText(R.string.delete_file_book_msg));
        contentText1Sub.setText(getText(R.string.delete_file_book_msg2));
        contentText2.setText(getText(R.string.delete_list_book_msg));
        contentText2Sub.setText(getText(R.string.delete_list_book_msg2));
        contentText3.setText(getText(R.string.delete_seriesbook_from_bookshelf_msg));

        cancelButton = (TextView)dialogContentView.findViewById(R.id.confirm_cancel_btn_cancel);
        confirmButton = (TextView)dialogContentView.findViewById(R.id.confirm_cancel_btn_confirm);

        // Preselects the file row to match selectedResult, which holds for every mode because
        // setupModeViews never hides the file row.
        fileCheckView.setBackgroundResource(R.drawable.res_7f0801cd);
        selectedResult = 21001;

        backgroundLayout.setOnClickListener(this);
        fileModeLayout.setOnClickListener(this);
        listModeLayout.setOnClickListener(this);
        bookshelfModeLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Must run after all the findViewById calls above, since it relabels and hides views
        // through these fields.
        setupModeViews();
        builder.setView(dialogContentView);

        Dialog dialog = builder.create();
        // Touches outside the dialog cancel it without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // The back key closes the dialog and is consumed, so it is not passed on for
                // further handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // With centre gravity, the y offset moves the dialog 50 dp below the screen centre,
        // converted to pixels for the device density.
        layoutParams.y = (int) WindowUtil.dpToPx(getActivity(), 50);
        window.setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog d = getDialog();
        if (d != null && getRetainInstance()) {
            // Clearing the dismiss message stops the retained fragment's dialog from being
            // dismissed when its view is torn down during a configuration change.
            d.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment directly and commits allowing state loss, so showing after the
        // activity has saved its state does not throw, though the dialog may be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public interface DeleteDialogListener {
        /**
         * Receives selectedResult, which is 21001, 21000 or 21003 depending on the chosen row.
         */
        void onConfirm(int deletedType);
        void onCancel();
    }
}
