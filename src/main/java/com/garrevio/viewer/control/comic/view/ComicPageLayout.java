/*
 * Builds the row of page image views for one screen of a comic, right in the constructor. It adds
 * one ComicPageImageView per run in pageModel and sizes each one from the run's stored size, or
 * from the screen width in landscape one-page mode. It then requests each bitmap from the source
 * that urlProvider returns and tells pageHandler each time a page has loaded.
 */
package com.garrevio.viewer.control.comic.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.framework.data.PageTurnLayoutType;

import h3.h_2;
import reader.ComicFileReader;
import segment.RunList;
import text.ViewerUtils;

public class ComicPageLayout extends LinearLayout
{

	private Context context;
	private RunList pageModel;
	private CryptoUtil.PageHandler pageHandler;
	private ComicControlSetting setting; 
	private ComicFileReader urlProvider; 
	private int pageWidth;
	private int pageHeight;




	public ComicPageLayout(Context context, int contentWidth, int contentHeight, RunList model, CryptoUtil.PageHandler pageHandler ,ComicFileReader provider, ComicControlSetting setting) 
	{
		super(context);
		this.context =context;
		this.pageModel  = model;
		this.pageHandler = pageHandler;
		this.setting = setting;
		this.urlProvider = provider;
		this.pageWidth = contentWidth;
		this.pageHeight = contentHeight;
		// Views are added during construction, so every field above must already be assigned.
		addPageViews();
	}

	/**
	 * 加载视图内容 根据资源信息，动态加载对应的图片信息，同时设置数据的展示尺寸
	 */
	private void addPageViews() {

		// If the hosting Activity is finishing, no page views are created and the layout stays
		// empty; the cast requires the context to be an Activity.
		if (((Activity) this.context).isFinishing()) {
			return;
		}
		int i = 0; int end = pageModel.getCount(); 
		int direction = 1;
		int pagesPerScreen = 0; 
		if (setting.getPageTurnLayoutType() == PageTurnLayoutType.ONEPAGE) {
			pagesPerScreen = 1;
		} else if (setting.getPageTurnLayoutType() == PageTurnLayoutType.TWOPAGE) {
			pagesPerScreen = 2;
		}
		// This local hides the field: it is the free screen width divided by the pages per screen
		// and is used only for landscape one-page sizing, while the field is the total content
		// width that the caller passes in.
		int pageWidth = ViewerUtils.getFreeWidth(context) / pagesPerScreen;
		
		FrameLayout.LayoutParams t = new FrameLayout.LayoutParams(this.pageWidth, pageHeight);
		t.gravity = Gravity.CENTER;
		this.setLayoutParams(t);

		//lay out the pages in reverse order
		if(setting.getPageTurnLayoutType() == PageTurnLayoutType.TWOPAGE && pageModel.getRuns().get(0).getAdvance() == 1) 
		{
			// Walks from the last run down to index 0; the choice depends only on the first run's
			// advance value.
			i = pageModel.getCount()-1; end = -1; direction = -1;
		}
		if(setting.getPageTurnLayoutType() == PageTurnLayoutType.ONEPAGE 
				&& ViewerUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) 
		{
			for(; i != end; i+=direction)
			{

				ImageView tv = new ComicPageImageView(context);
				RunList.Run trunk = pageModel.getRuns().get(i);
				//只是限制尺寸
				float factor=(float) ((pageWidth*1.0d/trunk.getWidth())*1.0);
				FrameLayout.LayoutParams tvl = new FrameLayout.LayoutParams(pageWidth,  (int)Math.floor(trunk.getHeight() * factor));
				tvl.gravity = Gravity.CENTER;
				tv.setLayoutParams(tvl);
				this.addView(tv);
				m2.c_2.r(this.context).l().s(urlProvider.getImageSource(trunk.getName())).n(new RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, h_2<Bitmap> target, boolean isFirstResource) {
						// Returning false from either callback lets Glide go on with its default
						// handling of the target.
						System.gc();
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, h_2<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						// Sends message code 1 with an empty string to pageHandler once for each
						// page that loads.
						Message msg = pageHandler.obtainMessage(1, "");
						pageHandler.sendMessage(msg);
						return false;
					}
				}).j(tv);
			}
		} 
		else 
		{
			for(; i != end; i+=direction)
			{

				ImageView tv = new ComicPageImageView(context);
				RunList.Run trunk = pageModel.getRuns().get(i);
				// Uses each run's stored size as is; when ComicZoomableLinearView builds this
				// layout, these are the fitted sizes that its layoutPages wrote.
				FrameLayout.LayoutParams tvl = new FrameLayout.LayoutParams(trunk.getWidth(), trunk.getHeight());
				tvl.gravity = Gravity.CENTER;

				tv.setLayoutParams(tvl);
				this.addView(tv);
				m2.c_2.r(this.context).l().s(urlProvider.getImageSource(trunk.getName())).n(new RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, h_2<Bitmap> target, boolean isFirstResource) {
						System.gc();
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, h_2<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						Message msg = pageHandler.obtainMessage(1, "");
						pageHandler.sendMessage(msg);
						return false;
					}
				}).j(tv);

			}

		}
	}

}
