/*
 * Toolbar item whose content is the link tool icon, built with the view's own context.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.view.View;

import udk.android.reader.res.DrawingResourceService;

public class LinkToolItem extends BottomToolItem {

	public LinkToolItem(Context context) {
		super(context);
	}

	/**
	 * Final, so subclasses keep this icon; getContext is already set when the base constructor
	 * calls this method.
	 */
	@Override
	final View createContentView() {
		return DrawingResourceService.getInstance().getIconForToolLink(this.getContext());
	}

}
