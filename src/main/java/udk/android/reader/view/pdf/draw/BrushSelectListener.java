/*
 * Handles a pick in the brush dialog. If the chosen brush's name differs from the current one,
 * that brush becomes current, its name is shown, and the old settings panel is replaced by the new
 * brush's panel, added last in the setting view. The dialog is dismissed and cleared either way.
 */
package udk.android.reader.view.pdf.draw;

import android.content.DialogInterface;
import android.widget.LinearLayout;

/**
 * 브러시 선택을 위한 Dialog Event 리스너.
 */
final class BrushSelectListener implements DialogInterface.OnClickListener{
	BrushSelectListener(BrushChoiceListener choiceListener) {
		super();
		this.choiceListener = choiceListener;
	}
	final BrushChoiceListener choiceListener;
	
	public final void onClick(DialogInterface dialog, int which) {
		Brush newBrush = (Brush)choiceListener.brushes.get(which);
		// Brushes are compared by name. Picking the entry that is already selected keeps the
		// existing settings view and any edits made in it.
		if(!newBrush.getBrushName().equals(choiceListener.view.currentBrush.getBrushName())){
			choiceListener.view.currentBrush = newBrush;
			
			choiceListener.textView.setText(newBrush.getBrushName());
			choiceListener.view.removeView(choiceListener.view.settingView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 0;
			choiceListener.view.settingView = newBrush.getSettingView(choiceListener.context);
			choiceListener.view.addView(choiceListener.view.settingView, params);
		}
		// settingDialog was assigned by BrushChoiceListener when the dialog was shown, so it is
		// set whenever this handler runs.
		choiceListener.view.settingDialog.dismiss();
		choiceListener.view.settingDialog = null;
	}
}
