/*
 * ImageView for one page in ComicPageLayout; it only stores its Context.
 */
package com.garrevio.viewer.control.comic.view;

import android.content.Context;
import android.widget.ImageView;

public class ComicPageImageView extends ImageView{

	private Context context;
	
	public ComicPageImageView(Context context)
	{
		super(context);
		this.context = context;
	}
}
