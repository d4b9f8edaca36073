/*
 * Base for square toolbar items: every constructor pads the layout equally on all four sides with
 * the default padding, then adds one child from createContentView, sized to the large icon size in
 * both width and height.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import udk.android.reader.res.DrawingResourceService;

abstract public class BottomToolItem extends LinearLayout {

	@SuppressLint("NewApi")
	public BottomToolItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public BottomToolItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public BottomToolItem(Context context) {
		super(context);
		this.initView(context);
	}

	private void initView(Context context) {
		
		DrawingResourceService drawingResourceService = DrawingResourceService.getInstance();
		
		int padding = drawingResourceService.getSizePxDefaultPadding(context);
		int size = drawingResourceService.getSizePxIconLarge(context);

		this.setPadding(padding, padding, padding, padding);
		
		LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		this.addView(this.createContentView(), lp);
	}

	/**
	 * Called from the superclass constructor chain, before subclass field initializers run, so
	 * implementations must build their view without relying on subclass fields.
	 */
	abstract View createContentView();

}
