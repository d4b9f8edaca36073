/*
 * Builds the app's custom pop-ups. Each method inflates its own layout into an AlertDialog styled
 * with R.style.DialogStyle, fills in the texts, attaches the caller's click listeners, shows the
 * dialog at once and returns it. The buttons only run the listeners passed in, and only the
 * confirm button of showBookOptionDialog dismisses its dialog, so callers keep the returned Dialog
 * and close it themselves. Several pop-ups write a check box or option to AppPreferences the
 * moment it is tapped, not when the dialog is confirmed.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.prefs.AppPreferences;
import com.fenvovik.ebook.common.b2c.R;
import androidx.core.content.ContextCompat;

public class CommonDialogs {

    /**
     *  '전체 다운로드 추가 여부' 팝업 공통으로 처리해주는 다이얼로그
     * @param context
     * @param content
     * @param hideNoQuestionRow
     * @param cancel_listener
     * @param confirm_listener
     * @return
     */
    public static Dialog showAllDownloadPopup(final Context context, String content, boolean hideNoQuestionRow
            , View.OnClickListener cancel_listener, View.OnClickListener confirm_listener) {

        AlertDialog dialog;
        // A one-element array lets the anonymous click listener below flip a flag held in an
        // effectively final local.
        final boolean[] isCheck = {false};

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_all_download_popup, null);

        TextView tvContent = layout.findViewById(R.id.all_download_notice_content);
        tvContent.setText(content);   // 내용

        TextView tvConfirm = layout.findViewById(R.id.all_download_notice_btn_confirm);
        tvConfirm.setOnClickListener(confirm_listener);

        TextView tvCancel = layout.findViewById(R.id.all_download_notice_btn_cancel);
        tvCancel.setOnClickListener(cancel_listener);

        LinearLayout layout_no_question =layout.findViewById(R.id.layout_no_question);
        // INVISIBLE, unlike GONE, keeps the row's space, so the pop-up has the same height either
        // way.
        if (hideNoQuestionRow) {
            layout_no_question.setVisibility(View.INVISIBLE);
        } else {
            layout_no_question.setVisibility(View.VISIBLE);
        }

        final ImageView checkImage = layout.findViewById(R.id.check_no_question);
        // The flag starts false every time, whatever was saved before. Each tap flips it, swaps
        // the icon and stores "Y" or "N" at once, so the choice is kept even if the user then
        // cancels.
        layout_no_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheck[0] =! isCheck[0];
                if ( isCheck[0] ) {
                    checkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box_pre));
                    AppPreferences.Companion.getInstance().setPopupNoQuestion("Y");
                } else {
                    checkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box_s_nor));
                    AppPreferences.Companion.getInstance().setPopupNoQuestion("N");
                }
            }
        });

        builder.setView(layout);
        dialog = builder.create();
        // Back and outside touches cannot close it, so one of the two listeners has to dismiss it.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }


    /**
     * App 공지사항 공통으로 처리해주는 다이얼로그
     * @param context
     * @param content
     * @return
     */
    public static Dialog showAppNoticePopup(final Context context, String content, View.OnClickListener checkListener
            , View.OnClickListener confirm_listener) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_app_notice_popup, null);

        TextView tvContent = layout.findViewById(R.id.app_notice_content);
        tvContent.setText(content);   // 내용

        TextView tvConfirm = layout.findViewById(R.id.app_notice_btn_confirm);
        tvConfirm.setOnClickListener(confirm_listener);

        LinearLayout checkLayout = layout.findViewById(R.id.layout_check_app_notice);

        // Handling of a tap on this row is left entirely to checkListener. Unlike the other check
        // rows here, no icon is swapped and nothing is saved in this method.
        checkLayout.setOnClickListener(checkListener);

        builder.setView(layout);
        dialog = builder.create();
        // Not cancelable, so the caller's confirm listener is the only path that can close it.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }


    /**
     *     App 최신버전 알림 공통으로 처리해주는 다이얼로그
     * @param context
     * @param content
     * @param versionName
     * @param versionContent
     * @param cancel_listener
     * @param confirm_listener
     * @return
     */
    public static Dialog showAppVersionPopup(final Context context, String content, String versionName, String versionContent
            , View.OnClickListener cancel_listener, View.OnClickListener confirm_listener) {

        AlertDialog dialog;
        // The flag starts false on each opening, regardless of any stored update check.
        final boolean[] isCheck = {false};

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_app_version_popup, null);

        TextView tvContent = layout.findViewById(R.id.app_version_notice_content);
        tvContent.setText(content);   // 내용

        // 버전명
        TextView tvVersionTitle = layout.findViewById(R.id.app_version_info_title);
        tvVersionTitle.setText(versionName);

        // 버전 설명
        TextView tvVersionContent = layout.findViewById(R.id.app_version_info_content);
        tvVersionContent.setText(versionContent);

        TextView tvConfirm = layout.findViewById(R.id.app_version_notice_btn_confirm);
        tvConfirm.setOnClickListener(confirm_listener);

        TextView tvCancel = layout.findViewById(R.id.app_version_notice_btn_cancel);
        tvCancel.setOnClickListener(cancel_listener);

        // 업데이트 체크 (체크 여부와 체크 시각 저장)
        LinearLayout layout_update =layout.findViewById(R.id.layout_update_open);
        final ImageView checkImage = layout.findViewById(R.id.check_update_open);
        layout_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheck[0] =! isCheck[0];

                // Each tap saves the flipped flag. A check also stores the current time in
                // milliseconds, and an uncheck resets it: checking at 5000 ms saves true and 5000,
                // and unchecking afterwards saves false and 0.
                AppPreferences.Companion.getInstance().setAppUpdateChecked(isCheck[0]);

                if ( isCheck[0] ) {
                    checkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box_pre));
                    AppPreferences.Companion.getInstance().setAppUpdateUserCheck(System.currentTimeMillis());
                } else {
                    checkImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box_s_nor));
                    AppPreferences.Companion.getInstance().setAppUpdateUserCheck(0L);
                }
            }
        });

        builder.setView(layout);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * 취소 확인 공통으로 처리해주는 다이얼로그
     * @param context
     * @param showCloseButton (true : View.VISIBLE, false : View.INVISIBLE)
     * @param title
     * @param content
     * @param cancel
     * @param cancel_listener
     * @param close_listener
     * @return
     */
    public static Dialog showCancelPopup(final Context context, boolean showCloseButton, String title, String content, String cancel
            , View.OnClickListener cancel_listener, View.OnClickListener close_listener) {

        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_cancel_popup, null);

        View close_btn = layout.findViewById(R.id.cancel_close_btn);
        // The close listener is attached only when the button is shown, and the hidden button
        // still keeps its space.
        if (showCloseButton) {
            close_btn.setVisibility(View.VISIBLE);
            close_btn.setOnClickListener(close_listener);
        } else {
            close_btn.setVisibility(View.INVISIBLE);
        }

        TextView tvTitle = layout.findViewById(R.id.cancel_title);
        tvTitle.setText(title);

        TextView tvContent = layout.findViewById(R.id.cancel_content);
        tvContent.setText(content);

        TextView tvCancel = layout.findViewById(R.id.cancel_btn_cancel);
        tvCancel.setText(cancel);   // 취소
        tvCancel.setOnClickListener(cancel_listener);

        builder.setView(layout);
        dialog = builder.create();
        dialog.setCancelable(false);
        // Back cannot close it, so cancel_listener or close_listener must dismiss it.
        dialog.show();

        return dialog;
    }




    /**
     * 확인 취소 모두 존재 공통으로 처리해주는 다이얼로그
     * @param context
     * @param showCloseButton (true : View.VISIBLE, false : View.INVISIBLE)
     * @param cancelable
     * @param title
     * @param content
     * @param cancel
     * @param confirm
     * @param cancel_listener
     * @param confirm_listener
     * @param close_listener
     * @return
     */
    public static Dialog showConfirmCancelPopup(final Context context, boolean showCloseButton, boolean cancelable, String title, String content
                            , String cancel, String confirm, View.OnClickListener cancel_listener, View.OnClickListener confirm_listener
                            , View.OnClickListener close_listener) {

        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_confirm_cancel_popup, null);

        final View close_btn = layout.findViewById(R.id.confirm_cancel_close_btn);
        if (showCloseButton) {
            close_btn.setVisibility(View.VISIBLE);
            close_btn.setOnClickListener(close_listener);
        } else {
            close_btn.setVisibility(View.INVISIBLE);
        }

        LinearLayout lyTitle = layout.findViewById(R.id.confirm_cancel_title_ly);
        TextView tvTitle = layout.findViewById(R.id.confirm_cancel_title);
        // An empty title removes the whole title row with GONE. The title must not be null,
        // because equals is called on it.
        if (title.equals("")) {
            lyTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        TextView tvContent = layout.findViewById(R.id.confirm_cancel_content);
        tvContent.setText(content);

        TextView tvConfirm = layout.findViewById(R.id.confirm_cancel_btn_confirm);
        tvConfirm.setText(confirm);
        tvConfirm.setOnClickListener(confirm_listener);

        final TextView tvCancel = layout.findViewById(R.id.confirm_cancel_btn_cancel);
        tvCancel.setText(cancel);
        tvCancel.setOnClickListener(cancel_listener);

        builder.setView(layout);
        dialog = builder.create();
        // This sets only Dialog's own cancel behaviour. Back presses are intercepted by the key
        // listener below.
        dialog.setCancelable(cancelable);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) { // 뒤로가기 버튼
                // Only the key-up of back is handled, so one press gives one click. It replays the
                // close button when shown and the cancel button otherwise, so back goes through
                // the same listener as a tap. Returning true consumes the key so the default back
                // handling does not also run, and other keys return false and proceed normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (showCloseButton) {
                        close_btn.performClick();
                    } else {
                        tvCancel.performClick();
                    }

                    return true;
                }
                return false;
            }
        });

        dialog.show();

        return dialog;
    }



    /**
     * 확인 버튼만 존재 공통으로 처리해주는 다이얼로그
     * @param context
     * @param showCloseButton (true : 닫기 버튼 리스너 설정, false : View.INVISIBLE)
     * @param title
     * @param content
     * @param confirm_listener
     * @param close_listener
     * @return
     */
    public static Dialog showConfirmPopup(final Context context, boolean showCloseButton, String title, String content
                            , View.OnClickListener confirm_listener, View.OnClickListener close_listener) {

        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_confirm_popup, null);

        View close_btn = layout.findViewById(R.id.confirm_close_btn);
        // When the button is wanted, its visibility is left as the layout declares it and only the
        // listener is attached.
        if (showCloseButton) {
            close_btn.setOnClickListener(close_listener);
        } else {
            close_btn.setVisibility(View.INVISIBLE);
        }

        TextView tvTitle = layout.findViewById(R.id.confirm_title);
        // Unlike showConfirmPopupWithTitle, the title is set as given and its row is never hidden.
        tvTitle.setText(title);

        TextView tvContent = layout.findViewById(R.id.confirm_content);
        tvContent.setText(content);

        TextView tvConfirm = (TextView) layout.findViewById(R.id.confirm_btn_confirm);
        tvConfirm.setOnClickListener(confirm_listener);

        builder.setView(layout);
        dialog = builder.create();
        // Cancelable keeps the Dialog default, so back can close this pop-up without running
        // either listener.
        dialog.show();

        return dialog;
    }


    /**
     * 확인 버튼만 존재 공통으로 처리해주는 다이얼로그
     * @param context
     * @param showCloseButton (true : View.VISIBLE, false : View.INVISIBLE)
     * @param title
     * @param content
     * @param confirmText
     * @param confirm_listener
     * @param close_listener
     * @return
     */
    public static Dialog showConfirmPopupWithTitle(final Context context, boolean showCloseButton, String title, String content, String confirmText
                            , View.OnClickListener confirm_listener, View.OnClickListener close_listener) {

        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shares layout_confirm_popup with showConfirmPopup but adds the empty-title check and a
        // caller-supplied confirm label.
        View layout = inflater.inflate(R.layout.layout_confirm_popup, null);

        View close_btn = layout.findViewById(R.id.confirm_close_btn);
        if (showCloseButton) {
            close_btn.setVisibility(View.VISIBLE);
            close_btn.setOnClickListener(close_listener);
        } else {
            close_btn.setVisibility(View.INVISIBLE);
        }

        LinearLayout lyTitle = layout.findViewById(R.id.confirm_title_ly);
        TextView tvTitle = layout.findViewById(R.id.confirm_title);
        // A null title throws here instead of hiding the row.
        if (title.equals("")) {   // title 없을 경우
            lyTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        TextView tvContent = layout.findViewById(R.id.confirm_content);
        tvContent.setText(content);

        TextView tvConfirm = (TextView) layout.findViewById(R.id.confirm_btn_confirm);
        tvConfirm.setText(confirmText);   // 확인
        tvConfirm.setOnClickListener(confirm_listener);

        builder.setView(layout);
        dialog = builder.create();
        dialog.show();

        return dialog;
    }





    /**
     * 삭제 확인/취소 팝업
     * @param context
     * @param title
     * @param content_1
     * @param content_2
     * @param cancel_listener
     * @param confirm_listener
     * @return
     */
    public static Dialog showDeleteConfirmCancelPopup(final Context context, String title, String content_1, String content_2
                                , View.OnClickListener cancel_listener, View.OnClickListener confirm_listener) {

        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Gives two separate content lines. The view ids are looked up only inside this inflated
        // layout, so reusing the confirm_cancel names causes no clash.
        View layout = inflater.inflate(R.layout.layout_delete_confirm_cancel_popup, null);

        TextView tvTitle = layout.findViewById(R.id.confirm_cancel_title);
        tvTitle.setText(title);

        TextView tvContent1 = layout.findViewById(R.id.confirm_cancel_content_1);
        tvContent1.setText(content_1);

        TextView tvContent2 = layout.findViewById(R.id.confirm_cancel_content_2);
        tvContent2.setText(content_2);

        TextView tvConfirm = layout.findViewById(R.id.confirm_cancel_btn_confirm);
        tvConfirm.setOnClickListener(confirm_listener);

        TextView tvCancel = layout.findViewById(R.id.confirm_cancel_btn_cancel);
        tvCancel.setOnClickListener(cancel_listener);

        builder.setView(layout);
        dialog = builder.create();
        // Cancelable keeps the default, so back closes it without calling cancel_listener.
        dialog.show();

        return dialog;
    }


    /**
     * 라디오 버튼 옵션 (읽기 방향, 만화 보기 형식)
     * @param context
     * @return
     */
    public static Dialog showBookOptionDialog(final Context context, View.OnClickListener listener) {
        AlertDialog dialog;
        // 확인 버튼 리스너에서 다이얼로그를 닫기 위해 보관
        final AlertDialog[] shownDialog = new AlertDialog[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.view_book_option, null);

        final RadioButton rbtn_l_r = layout.findViewById(R.id.rbtn_ltr),
                rbtn_r_l = layout.findViewById(R.id.rbtn_rtl);
        // The stored reading direction is compared ignoring case. "rtl" checks right-to-left, and
        // any other value falls back to left-to-right.
        if(AppPreferences.Companion.getInstance().getPageReadType().equalsIgnoreCase("rtl")) {
            rbtn_r_l.setChecked(true);
            rbtn_l_r.setChecked(false);
        } else {
            rbtn_r_l.setChecked(false);
            rbtn_l_r.setChecked(true);
        }

        // Each button clears its partner by hand and saves the choice at once. The saved values
        // are upper-case "LTR" or "RTL", which the case-insensitive check above still matches on
        // the next opening.
        rbtn_l_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbtn_r_l.setChecked(false);

                AppPreferences.Companion.getInstance().setPageReadType("LTR");
            }
        });

        rbtn_r_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbtn_l_r.setChecked(false);

                AppPreferences.Companion.getInstance().setPageReadType("RTL");
            }
        });

        final RadioButton rbtn_page = layout.findViewById(R.id.rbtn_page),
                rbtn_webtoon = layout.findViewById(R.id.rbtn_webtoon);
        // Comic format: "n" in any case means page view, and anything else selects webtoon. Taps
        // save "N" or "Y" immediately.
        if(AppPreferences.Companion.getInstance().getComicFormatType().equalsIgnoreCase("n")) {
            rbtn_page.setChecked(true);
            rbtn_webtoon.setChecked(false);
        } else {
            rbtn_page.setChecked(false);
            rbtn_webtoon.setChecked(true);
        }

        rbtn_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbtn_webtoon.setChecked(false);

                AppPreferences.Companion.getInstance().setComicFormatType("N");
            }
        });

        rbtn_webtoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbtn_page.setChecked(false);

                AppPreferences.Companion.getInstance().setComicFormatType("Y");
            }
        });

        View btn_confirm = layout.findViewById(R.id.btn_confirm);
        // Confirm runs the caller's listener first and then dismisses. The options were already
        // saved by the radio taps, so the listener only reacts to them.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                shownDialog[0].dismiss();
            }
        });

        builder.setView(layout);
        dialog = builder.create();
        // Set before show, so the slot is filled before the user can reach the confirm button.
        shownDialog[0] = dialog;
        // Back cannot close it, so the confirm button is the only way out.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    public static Dialog showProgressDialog(Context context, int message) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.viewer_progress, null);

        TextView tvMessage = layout.findViewById(R.id.progress_text);
        // message is a string resource id, resolved through the given context.
        tvMessage.setText(context.getString(message));

        builder.setView(layout);
        dialog = builder.create();
        // The user cannot cancel it, so the caller must dismiss the returned dialog when the work
        // ends.
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }
}
