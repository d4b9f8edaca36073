/*
 * A LinearLayout whose every constructor installs the toolbar background shape from
 * DrawingResourceService.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import udk.android.reader.res.DrawingResourceService;

public class BottomToolbar extends LinearLayout {

	@SuppressLint("NewApi")
	public BottomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.applyBackground(context);
	}

	public BottomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyBackground(context);
	}

	public BottomToolbar(Context context) {
		super(context);
		this.applyBackground(context);
	}
	
	/**
	 * setBackground exists only from API 16, so older devices get setBackgroundDrawable instead;
	 * the annotation silences lint about the newer call, which those devices never reach.
	 */
	@SuppressLint("NewApi")
	private void applyBackground(Context context) {
		ShapeDrawable bg = DrawingResourceService.getInstance().createGetDrawableForToolbarBackground(context);
		
		if(Build.VERSION.SDK_INT < 16){
			this.setBackgroundDrawable(bg);
		} else {
			this.setBackground(bg);
		}
	}

}
