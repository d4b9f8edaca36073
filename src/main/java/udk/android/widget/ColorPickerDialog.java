package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import java.io.File;

import udk.android.util.SystemUtil;
import udk.android.widget.ColorPickerView.OnColorChangedListener;

/**
 * 색상 선택 다이얼로그
 */
public class ColorPickerDialog extends AlertDialog {

	/**
	 * 색상 선택 다이얼로그를 띄운다.<br/>
	 * <ul>
	 *   <li>이 메소드는 {@link #buildAndShow(Context, int, OnColorChangedListener, String, String, File, boolean, int)}를 감싼다.</li>
	 * </ul>
	 */
	public static ColorPickerDialog buildAndShow(Context context, int initialColor, OnColorChangedListener colorListener, String title, String buttonText, File recentFile){
		// The alpha bar is hidden by default.
		return buildAndShow(context, initialColor, colorListener, title, buttonText, recentFile, false);
	}
	/**
	 * 색상 선택 다이얼로그를 띄운다.<br/>
	 * <ul>
	 *   <li>이 메소드는 {@link #buildAndShow(Context, int, OnColorChangedListener, String, String, File, boolean, int)}를 감싼다.</li>
	 * </ul>
	 */
	public static ColorPickerDialog buildAndShow(Context context, int initialColor, OnColorChangedListener colorListener, String title, String buttonText, File recentFile, boolean useAlphaPannel){
		// 255 makes the ring fully opaque.
		return buildAndShow(context, initialColor, colorListener, title, buttonText, recentFile, useAlphaPannel, 255);
	}
	/**
	 * 색상 선택 다이얼로그를 띄운다.
	 * @see #getOnColorSelected()
	 */
	public static ColorPickerDialog buildAndShow(Context context, int initialColor, OnColorChangedListener colorListener, String title, String buttonText, File recentFile, boolean useAlphaPannel, int alpha) {
		final ColorPickerDialog dialog = new ColorPickerDialog(context, colorListener, initialColor, alpha, recentFile);
		dialog.setTitle(title);
		// This must follow construction because it forwards to pickerView, which the constructor
		// creates.
		dialog.setUseAlphaPannel(useAlphaPannel);
		dialog.setButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// The button sends the current picker color through the same path as a tap on the
				// ring's center, so saving and dismissal behave the same for both.
				dialog.getOnColorSelected().colorChanged(dialog.getSelectedColor());
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 생성자.
	 * @param context
	 * @param colorListener 컬러 선택 시 반환할 리스너
	 * @param initialColor 다이얼로그의 초기 선택 컬러
	 * @param alphaForInitialColor 다이얼로그의 초기 선택 컬러투명도{@value:0(투명)~255(불투명)}.
	 * @param recentFile 최근에 선택된 컬러들을 저장해 두는 환경설정 파일
	 */
	private ColorPickerDialog(Context context, OnColorChangedListener colorListener, int initialColor, int alphaForInitialColor, File recentFile) {
		super(context);
		this.colorListener = colorListener;
		this.initialColor = initialColor;

		// getOnColorSelected() is called before pickerView is assigned. This works because the
		// returned listener reads pickerView only when it is invoked.
		pickerView = new ColorPickerExView(this.getContext(), this.getOnColorSelected(), this.initialColor, alphaForInitialColor, recentFile);
		if(SystemUtil.needWhiteBackgroundForTheme(context)) pickerView.setBackgroundColor(Color.WHITE);
		setView(pickerView);
	}

	public OnColorChangedListener getOnColorSelected() {
		// Each call returns a new listener. The color is always saved to the recent list. The
		// dialog is dismissed only when a colorListener was given; without one it stays open.
		return new OnColorChangedListener() {
			public void colorChanged(int color) {
				pickerView.registSaveRecentData(color);
				if(ColorPickerDialog.this.colorListener != null) {
					ColorPickerDialog.this.colorListener.colorChanged(color);
					ColorPickerDialog.this.dismiss();
				}
			}
		};
	}

	public int getSelectedColor() {
		return pickerView.getSelectedColor();
	}
	public void setUseAlphaPannel(boolean use) {
		this.pickerView.setUseAlphaPannel(use);
	}


	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Private field
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	private OnColorChangedListener colorListener;
	private int initialColor;
	private ColorPickerExView pickerView;
}
