/*
 * Shows a frameless, undimmed progress dialog that the user cannot dismiss, with a bar and a
 * percentage label that callers drive through setMax and updateProgress. onCreateView must run
 * before either method, because it assigns the bar and label they use.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;

public class ProgressDialogFragment extends DialogFragment {
	
	private ProgressBar progressBar;
	private TextView progressText;
	
	public void setMax(int maxValue) {
		progressBar.setMax(maxValue);
	}

	public void updateProgress(int progressValue) {

		progressBar.setProgress(progressValue);

		int max = progressBar.getMax();
		
		// Works in double before truncating, so progress 37 with max 200 gives 0.185 * 100 = 18.5,
		// cast to 18, shown as "18%".
		String percentValue = ((int) ((double) progressValue / max * 100)) + "%";
		progressText.setText(percentValue);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
		
		// Inflating through a device-default-themed context styles the layout's views with that
		// theme rather than the Holo Light dialog style set in onCreate.
		ContextThemeWrapper wrapContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault);
		inflater = inflater.cloneInContext(wrapContext);

		View v = inflater.inflate(R.layout.layout_migration_popup, container, false);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		progressText = (TextView) v.findViewById(R.id.txtProgress);
		
		// Blocks back-button dismissal; together with setCanceledOnTouchOutside(false) above, only
		// code can close the dialog.
		setCancelable(false);
		return v;
	}
}
