/*
 * Vertical panel for choosing one of the given brushes and editing its settings. A top row holds a
 * choice icon and a read-only name field, and the current brush's settings view sits below it.
 * Clicking either the icon or the field opens the brush dialog, whose handler swaps currentBrush
 * and settingView in place. commitSetting passes the settings view currently shown back to
 * whichever brush is current at that moment.
 */
package udk.android.reader.view.pdf.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.view.pdf.PDFViewIconFactory;
import udk.android.util.SystemUtil;

public class BrushSettingView extends LinearLayout{
	
	/**
	 * These three fields are package-private because the choice and select listeners read and
	 * replace them directly.
	 */
	Brush currentBrush;
	View settingView;
	AlertDialog settingDialog;
	
	public BrushSettingView(Context context, List<Brush> brushes, Brush selectedBrush) {
		super(context);
		currentBrush = selectedBrush;

		// The 5dp padding is converted to pixels so it looks the same on screens of any density.
		final int MARGIN = SystemUtil.dipToPixel(context, 5);
		setOrientation(VERTICAL);
		setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
		
		LinearLayout choiceLayout = new LinearLayout(context);
		choiceLayout.setOrientation(HORIZONTAL);
		choiceLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 0;
		addView(choiceLayout, params);
		
		View choiceButon = PDFViewIconFactory.getInstance().getChoiceIconInLinearLayout(context);
		choiceLayout.addView(choiceButon);
		
		EditText textView = new EditText(context);
		// With focus disabled, a tap on the field reaches its click listener and opens the brush
		// dialog instead of a keyboard.
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		textView.setTextSize(LibConfiguration.SIZE_TEXT_NORMAL);
		textView.setText(selectedBrush.getBrushName());
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the name field take the row width left after the icon.
		params.weight = 1;
		choiceLayout.addView(textView, params);

		BrushChoiceListener choiceEvent = new BrushChoiceListener(this, brushes, context, textView);
		choiceButon.setOnClickListener(choiceEvent);
		textView.setOnClickListener(choiceEvent);
		
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 0;
		// Must be added after choiceLayout so the settings panel stays below the choice row; the
		// select listener keeps that order by re-adding at the end.
		settingView = selectedBrush.getSettingView(context);
		addView(settingView, params);
	}
	
	/**
	 * Call only when editing is done; it applies the values from the panel of the brush that is
	 * current now.
	 */
	public void commitSetting(){
		currentBrush.onSettingCommited(settingView);
	}
	
	public Brush getSelectedBrush(){
		return currentBrush;
	}
}
