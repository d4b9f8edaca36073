/*
 * Builds one cell of a page strip: a 40x50dp thumbnail frame, a text label of the same size and a
 * hidden bookmark ribbon. The first two get no positioning rules, so RelativeLayout puts both at
 * the top-left. The label is added later, so it draws over the thumbnail and centers its text in
 * the same box.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.bitmap.BitmapService;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.LayoutUtil;

public class Page extends RelativeLayout {
	
	public Page(Context context) {
		super(context);
		
		int padding = (int) LayoutUtil.convertDpToPixel(context, 2f);
		int thumbnailWidth = (int) LayoutUtil.convertDpToPixel(context, 40f);
		int thumbnailHeight = (int) LayoutUtil.convertDpToPixel(context, 50f);
		
		ImageView thumbnailView = new ImageView(context);
		thumbnailView.setId(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL);
		thumbnailView.setBackground(DrawingResourceService.getInstance().createGetFillAndStrokeRectShapeDrawable(Color.WHITE, 0xffeeeeee, (int) LayoutUtil.convertDpToPixel(context, 1f)));
		// The 2dp padding inside the white box with its 1dp light border leaves a 36x46dp image
		// area, and 36dp is the size PageNavigationView renders thumbnails at.
		thumbnailView.setPadding(padding, padding, padding, padding);
		LayoutParams thumbnailViewLayoutParams = new LayoutParams(thumbnailWidth, thumbnailHeight);
		this.addView(thumbnailView, thumbnailViewLayoutParams); // thumb-view
		
		TextView descriptionView = new TextView(context);
		descriptionView.setId(PDFUIViewEnvironment.ID_NAV_PAGE_DESC);
		descriptionView.setGravity(Gravity.CENTER);
		LayoutParams descriptionViewLayoutParams = new LayoutParams(thumbnailWidth, thumbnailHeight);
		this.addView(descriptionView, descriptionViewLayoutParams);
		
		ImageView bookmarkView = new ImageView(context);
		bookmarkView.setId(PDFUIViewEnvironment.ID_NAV_PAGE_BOOKMARK_RIBON);
		bookmarkView.setImageBitmap(BitmapService.getInstance().getIcon("thum_icon_bookmark"));
		bookmarkView.setScaleType(ImageView.ScaleType.FIT_START);
		bookmarkView.setPadding(padding, 0, 0, 0);
		bookmarkView.setVisibility(View.GONE);
		// The ribbon is half the cell each way, 20x25dp, pinned top-left and added last so it
		// draws above both other views; it stays GONE until made visible through its id.
		LayoutParams bookmarkViewLayoutParams = new LayoutParams((int) (thumbnailWidth * 0.5f), (int) (thumbnailHeight * 0.5f));
		bookmarkViewLayoutParams.addRule(ALIGN_PARENT_LEFT);
		bookmarkViewLayoutParams.addRule(ALIGN_PARENT_TOP);
		this.addView(bookmarkView, bookmarkViewLayoutParams);
	}
}
