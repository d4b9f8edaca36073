/*
 * Opens a single-choice dialog listing every brush by name. The brush that is current on the
 * setting view is preselected. The dialog is stored on the setting view so the selection handler
 * can dismiss it later.
 */
package udk.android.reader.view.pdf.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.List;

/**
 * 브러시 선택을 위한 View Event 리스너.
 */
final class BrushChoiceListener implements View.OnClickListener{
	BrushChoiceListener(BrushSettingView view, List brushes, Context context, EditText textView) {
		super();
		this.view = view;
		this.brushes = brushes;
		this.context = context;
		this.textView = textView;
	}
	final BrushSettingView view;
	final List brushes;
	final Context context;
	final EditText textView;
	
	public final void onClick(View v){
		// Names are collected in list order, so the index of a dialog item equals the index of
		// that brush in brushes.
		String[] brushNames = new String[brushes.size()];
		for(int i = 0; i < brushes.size(); i++){
			brushNames[i] = ((Brush)brushes.get(i)).getBrushName();
		}
		// If currentBrush is not in the list, indexOf gives -1 and the dialog opens with no item
		// checked.
		view.settingDialog = new AlertDialog.Builder(context).setSingleChoiceItems(brushNames, 
			brushes.indexOf(view.currentBrush), new BrushSelectListener(this)).show();
	}
}
