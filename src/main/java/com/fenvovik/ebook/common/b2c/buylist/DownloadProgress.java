/*
 * Shows a full-screen download overlay in a PopupWindow with two mutually exclusive modes: a
 * spinner with a message, and a bar with a count. Each public call except setScreenAlign and
 * isShowing only packs its arguments into a Bundle keyed by "type" and posts it to handler. The
 * view work therefore runs later, on the handler's Looper thread, in the order the calls were
 * made. initialize must come first, because it inflates footer_download and builds the popup;
 * until then, the show, update and text handlers do nothing.
 */
package com.fenvovik.ebook.common.b2c.buylist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;

public class DownloadProgress {

    /**
     * Values for setScreenAlign; only ALIGN_PARENT_BOTTOM changes the layout, by zeroing the
     * bottom margin.
     */
    public static final int ALIGN_PARENT_BOTTOM = 0;
    public static final int ALIGN_ABOVE_TAB = 1;
    /**
     * Read only in handleInitialize, so setScreenAlign must be called before initialize to take
     * effect.
     */
    private int progressAlign = ALIGN_ABOVE_TAB;
    private Context context;
    
    private View anchor;

    private View mInsertView;
    private TextView mDownText;
    private ProgressBar mDownCircle;
    private View mDownProgressLayout;
    private TextView mDownCount;
    private ProgressBar mDownProgress;
    private LinearLayout mDownLayout;
    private PopupWindow popupWindow;
    

    /**
     * Message kinds stored under the "type" key; handleMessage ignores any other value.
     */
    private static final int PROGRESS_INIT = 0;
    private static final int PROGRESS_SHOW = 1;
    private static final int PROGRESS_UPDATE = 2;
    private static final int PROGRESS_TEXT = 3;
    private static final int PROGRESS_DISMISS = 4;
    
    public void setScreenAlign(int align) {
        progressAlign = align;
    }
    
    /**
     * Stores the context at once but defers building the views; max becomes the bar's maximum, and
     * updateProcess values are measured against it.
     */
    public void initialize(Context context, int max) {
        this.context = context;
        
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();

        b.putInt("type", PROGRESS_INIT);
        b.putInt("max", max);
        msg.setData(b);

        handler.sendMessage(msg);
    }

    public void show() {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();

        b.putInt("type", PROGRESS_SHOW);
        msg.setData(b);

        handler.sendMessage(msg);
    }

    public void updateProcess(int progressValue, String progressText) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();

        b.putInt("type", PROGRESS_UPDATE);
        b.putInt("progress", progressValue);
        b.putString("text", progressText);
        msg.setData(b);

        handler.sendMessage(msg);
    }
    
    public void setText(String text) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();

        b.putInt("type", PROGRESS_TEXT);
        b.putString("text", text);
        msg.setData(b);

        handler.sendMessage(msg);
    }
    
    /**
     * Reads the popup directly rather than through the handler, so right after show() it can still
     * return false until the posted message is handled; before initialize has run it returns
     * false.
     */
    public boolean isShowing() {
        return (popupWindow == null) ? false : popupWindow.isShowing();
    }

    public void dismiss() {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();

        b.putInt("type", PROGRESS_DISMISS);
        msg.setData(b);

        handler.sendMessage(msg);
    }

    /**
     * The no-argument constructor binds the handler to the Looper of the thread that creates this
     * object, so that thread needs a Looper and is where every view change happens.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            int dlgType = msg.getData().getInt("type");
            if (dlgType == PROGRESS_INIT) {
                handleInitialize(msg);
            } else if (dlgType == PROGRESS_SHOW) {
                handleShow();
            } else if (dlgType == PROGRESS_UPDATE) {
                handleUpdateProcess(msg);
            } else if (dlgType == PROGRESS_TEXT) {
                handleSetText(msg);
            } else if (dlgType == PROGRESS_DISMISS) {
                handleDismiss();
            }
        }
    };
    
    /**
     * Builds a focusable popup sized to the whole default display, with outside touches off; a
     * repeated call replaces the views and popup of the earlier one. All content parts start
     * hidden, so only the empty overlay shows until updateProcess or setText picks a mode.
     */
    private void handleInitialize(Message msg) {
        int progressMax = msg.getData().getInt("max");
        anchor = new View(context);
        
        int[] location = new int[2];
        anchor.getLocationOnScreen( location );
       
        WindowManager mWindowManager = ((WindowManager) context.getSystemService("window"));
        
        final int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        final int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInsertView = inflater.inflate(R.layout.footer_download, null);
        
        ViewGroup rootView = (ViewGroup) ((LinearLayout) mInsertView).getChildAt(0);
        
        LinearLayout.LayoutParams laypam = (LinearLayout.LayoutParams) rootView.getLayoutParams(); 
        // The layout's own bottom margin is kept for ALIGN_ABOVE_TAB and cleared only for
        // ALIGN_PARENT_BOTTOM.
        if (progressAlign == ALIGN_PARENT_BOTTOM) {
            laypam.bottomMargin = 0;
        }
        rootView.setLayoutParams(laypam); 

        mDownLayout = (LinearLayout) mInsertView
        .findViewById(R.id.down_txt_layout);
        mDownLayout.setVisibility(View.GONE);

        mDownText = (TextView) mInsertView
        .findViewById(R.id.down_txt);
        mDownText.setVisibility(View.GONE);

        mDownCircle = (ProgressBar) mInsertView
                .findViewById(R.id.progress_circle);
        mDownCircle.setVisibility(View.GONE);

        mDownProgressLayout = (View) mInsertView.findViewById(R.id.down_progress_layout);
        mDownCount = (TextView) mInsertView.findViewById(R.id.down_count_val);
        mDownProgress = (ProgressBar) mInsertView
                .findViewById(R.id.down_progress);
        mDownProgress.setMax(progressMax);
        mDownProgressLayout.setVisibility(View.GONE);
        
        popupWindow = new PopupWindow(mInsertView, screenWidth, screenHeight, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

    }
    
    private void handleShow() {
        // Skips if initialize has not run; otherwise the popup is placed at offset 0,0 with no
        // gravity.
        if (context == null || anchor == null) {
            return;
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }
    
    /**
     * Switches to bar mode: the text parts and spinner are hidden, and the bar shows the progress
     * with the caption; for example, 40 against a max of 100 fills it to 40 percent.
     */
    private void handleUpdateProcess(Message msg) {
        if (mDownProgressLayout != null) {
            int progress = msg.getData().getInt("progress");
            String text = msg.getData().getString("text");
            
            mDownLayout.setVisibility(View.GONE);
            mDownText.setVisibility(View.GONE);
            mDownCircle.setVisibility(View.GONE);
            mDownProgressLayout.setVisibility(View.VISIBLE);
            mDownProgress.setProgress(progress);
            mDownCount.setText(text);
        }
    }
    
    /**
     * Switches to spinner mode, the reverse of handleUpdateProcess: text layout, text and spinner
     * are shown, and the bar is hidden.
     */
    private void handleSetText(Message msg) {
        if (mDownText != null) {
            String text = msg.getData().getString("text");
            
            mDownLayout.setVisibility(View.VISIBLE);
            mDownText.setVisibility(View.VISIBLE);
            mDownCircle.setVisibility(View.VISIBLE);
            mDownProgressLayout.setVisibility(View.GONE);
            mDownText.setText(text);
        }
    }

    /**
     * Only hides the popup; the views stay, so show can display it again without another
     * initialize.
     */
    private void handleDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    
}
