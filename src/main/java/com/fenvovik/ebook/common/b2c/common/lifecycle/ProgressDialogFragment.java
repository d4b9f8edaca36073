/*
 * Shows an animated progress indicator that cannot be cancelled, in a frameless dialog fragment
 * with a transparent background. onCreate sets the frame style and theme before the dialog is
 * built. onCreateView then inflates the animation layout through a device-default themed inflater
 * and starts the frame animation held by the layout's image view.
 */
package com.fenvovik.ebook.common.b2c.common.lifecycle;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvovik.ebook.common.b2c.R;

public class ProgressDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A DialogFragment has created its dialog before onCreateView, so getDialog is usable
        // here, and the transparent background leaves only the layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        // Inflate the layout to display.
        // Change the theme of the Layout Inflater
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault);
        // The cloned inflater applies Theme_DeviceDefault to the inflated views, independent of
        // the Holo dialog theme set in onCreate.
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        View view = localInflater.inflate(R.layout.dialog_progress_bar, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.imgAnimation);
        // The cast requires the imgAnimation drawable in dialog_progress_bar to be an
        // AnimationDrawable; any other drawable throws ClassCastException.
        animation = (AnimationDrawable) imageView.getDrawable();
        animation.start();
        // Together with setCanceledOnTouchOutside(false), this stops both the back key and outside
        // taps from dismissing the dialog.
        setCancelable(false);
        return view;
    }

    /**
     * Holds the started animation so other code in the package can reach it.
     */
    AnimationDrawable animation;

}
