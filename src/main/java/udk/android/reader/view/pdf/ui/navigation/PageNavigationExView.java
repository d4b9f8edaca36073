/*
 * Builds the horizontal page navigation bar on a translucent black background. Two alternative
 * sub-modes can fill the free width. One is a zoom mode holding a SeekBar. The other is a
 * thumbnail mode that puts current and total page labels beside a PageNavigationView gallery. Both
 * sub-modes start GONE, so which one shows is set later through their ids. A fixed-width zoom
 * readout follows on the right, then a page-mode label when the configuration flag is on. Only the
 * gallery is kept in a field, reached through focusItem and getThumbView.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.SystemUtil;

public class PageNavigationExView extends LinearLayout {
	
	/**
	 * Assigned once in the constructor, so it is non-null after construction.
	 */
	private PageNavigationView thumbnailsView;
	
	public PageNavigationExView(Context context, PDFView pdfView, NavigationService navigationService) {
		super(context);
		
		this.setBackgroundColor(0x88000000);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		{
			LinearLayout zoomSubmodeLayout = new LinearLayout(context);
			zoomSubmodeLayout.setId(PDFUIViewEnvironment.ID_NAV_SUBMODE_ZOOM);
			zoomSubmodeLayout.setOrientation(LinearLayout.HORIZONTAL);
			zoomSubmodeLayout.setGravity(Gravity.CENTER_VERTICAL);
			zoomSubmodeLayout.setPadding(SystemUtil.dipToPixel(context, 15), 0, SystemUtil.dipToPixel(context, 15), 0);
			zoomSubmodeLayout.setVisibility(View.GONE);	// default
			// MATCH_PARENT width with weight 1 lets a visible sub-mode take the width that the
			// weight-0 zoom readout and page-mode label leave; a GONE sub-mode takes none.
			LinearLayout.LayoutParams zoomSubmodeLayoutLayoutParams = new LinearLayout.LayoutParams(-1, -1);
			zoomSubmodeLayoutLayoutParams.weight = 1;
			this.addView(zoomSubmodeLayout, zoomSubmodeLayoutLayoutParams);
			{
				SeekBar zoomSeekBar = new SeekBar(context);
				zoomSeekBar.setId(PDFUIViewEnvironment.ID_NAV_ZOOM_PROGRESS);
				// The seek bar fills the sub-mode width and wraps its height; this constructor
				// sets no range or listener on it, only its id.
				LinearLayout.LayoutParams zoomSeekBarLayoutParams = new LinearLayout.LayoutParams(-1, -2);
				zoomSubmodeLayout.addView(zoomSeekBar, zoomSeekBarLayoutParams);
			}
		}
		
		{
			LinearLayout thumbnailsSubmodeLayout = new LinearLayout(context);
			thumbnailsSubmodeLayout.setId(PDFUIViewEnvironment.ID_NAV_SUBMODE_THUMB);
			thumbnailsSubmodeLayout.setOrientation(LinearLayout.HORIZONTAL);
			thumbnailsSubmodeLayout.setGravity(Gravity.CENTER_VERTICAL);
			thumbnailsSubmodeLayout.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 5), 0);
			thumbnailsSubmodeLayout.setVisibility(View.GONE);	// default
			LinearLayout.LayoutParams thumbnailsSubmodeLayoutLayoutParams = new LinearLayout.LayoutParams(-1, -1);
			thumbnailsSubmodeLayoutLayoutParams.weight = 1;
			this.addView(thumbnailsSubmodeLayout, thumbnailsSubmodeLayoutLayoutParams);
			{
				LinearLayout goToPageLayout = new LinearLayout(context);
				goToPageLayout.setId(PDFUIViewEnvironment.ID_NAV_GOTO);
				// The 5dp right padding keeps the page numbers off the gallery; weight 0 with
				// WRAP_CONTENT width sizes this column to its text and leaves the rest to the
				// gallery.
				goToPageLayout.setPadding(0, 0, SystemUtil.dipToPixel(context, 5), 0);
				goToPageLayout.setOrientation(VERTICAL);
				goToPageLayout.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams goToPageLayoutLayoutParams = new LinearLayout.LayoutParams(-2, -1);
				goToPageLayoutLayoutParams.weight = 0;
				thumbnailsSubmodeLayout.addView(goToPageLayout, goToPageLayoutLayoutParams);

				// The current page is shown at 18dp above the 10dp bold total; both start empty
				// and are reachable only by id.
				TextView currentPageView = new TextView(context);
				currentPageView.setId(PDFUIViewEnvironment.ID_NAV_DISP_CURRENT_PAGE);
				currentPageView.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 5), 0);
				currentPageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				currentPageView.setTextColor(Color.WHITE);
				// 그림자 효과 설정
				currentPageView.setShadowLayer(3f, 0, 0, Color.BLACK);
				LinearLayout.LayoutParams currentPageViewLayoutParams = new LinearLayout.LayoutParams(-2, -2);
				goToPageLayout.addView(currentPageView, currentPageViewLayoutParams);

				TextView totalPageView = new TextView(context);
				totalPageView.setId(PDFUIViewEnvironment.ID_NAV_DISP_TOTAL_PAGE);
				totalPageView.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 5), 0);
				totalPageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				totalPageView.setTextColor(Color.WHITE);
				totalPageView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// 그림자 효과 설정
				totalPageView.setShadowLayer(3f, 0, 0, Color.BLACK);
				LinearLayout.LayoutParams totalPageViewLayoutParams = new LinearLayout.LayoutParams(-2, -2);
				goToPageLayout.addView(totalPageView, totalPageViewLayoutParams);
			}
			{
				thumbnailsView = new PageNavigationView(context, pdfView, navigationService);
				thumbnailsView.setId(PDFUIViewEnvironment.ID_NAV_THUMBS);
				// 4dp spacing separates page cells; weight 1 with MATCH_PARENT width gives the
				// gallery all width left after the page-number column.
				thumbnailsView.setSpacing(SystemUtil.dipToPixel(context, 4));
				LinearLayout.LayoutParams thumbnailsViewLayoutParams = new LinearLayout.LayoutParams(-1, -2);
				thumbnailsViewLayoutParams.weight = 1;
				thumbnailsSubmodeLayout.addView(thumbnailsView, thumbnailsViewLayoutParams);
			}
		}
		
		{
			LinearLayout zoomDisplayLayout = new LinearLayout(context);
			zoomDisplayLayout.setId(PDFUIViewEnvironment.ID_NAV_ZOOM);
			zoomDisplayLayout.setOrientation(VERTICAL);
			zoomDisplayLayout.setGravity(Gravity.CENTER);
			zoomDisplayLayout.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 5), 0);
			// WRAP_CONTENT width with weight 0 keeps the zoom readout at its text width, to the
			// right of whichever sub-mode is showing.
			LinearLayout.LayoutParams zoomDisplayLayoutLayoutParams = new LinearLayout.LayoutParams(-2, -1);
			zoomDisplayLayoutLayoutParams.weight = 0;
			this.addView(zoomDisplayLayout, zoomDisplayLayoutLayoutParams);
			{
				TextView titleView = new TextView(context);
				// The label text is fixed; only the value view below carries an id for updates.
				titleView.setText("ZOOM");
				titleView.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 5), 0);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
				titleView.setTextColor(Color.WHITE);
				// 그림자 효과 설정
				titleView.setShadowLayer(3f, 0, 0, Color.BLACK);
				LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(-2, -2);
				zoomDisplayLayout.addView(titleView, titleViewLayoutParams);
				
				TextView zoomView = new TextView(context);
				zoomView.setId(PDFUIViewEnvironment.ID_NAV_DISP_ZOOM);
				zoomView.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 5), 0);
				zoomView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				zoomView.setTextColor(Color.WHITE);
				zoomView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// 그림자 효과 설정
				zoomView.setShadowLayer(3f, 0, 0, Color.BLACK);
				LinearLayout.LayoutParams zoomViewLayoutParams = new LinearLayout.LayoutParams(-2, -2);
				zoomDisplayLayout.addView(zoomView, zoomViewLayoutParams);
			}
		}
		
		// Added only when the flag is set, as the last child at the far right, with 10dp right
		// padding against the bar edge.
		if(LibConfiguration.USE_UI_NAVIGATION_MENU_PAGELAYOUT) {	// 페이징모드설정 버튼
			TextView pageModeView = new TextView(context);
			pageModeView.setId(PDFUIViewEnvironment.ID_NAV_PAGEMODE);
			pageModeView.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 10), 0);
			pageModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			pageModeView.setTextColor(Color.WHITE);
			// 그림자 효과 설정
			pageModeView.setShadowLayer(3f, 0, 0, Color.BLACK);
			LinearLayout.LayoutParams pageModeViewLayoutParams = new LinearLayout.LayoutParams(-2, -2);
			this.addView(pageModeView, pageModeViewLayoutParams);
		}
	}
	
	/**
	 * Selects the gallery item without animation; pageIndex is passed straight through as the
	 * adapter position.
	 */
	public void focusItem(final int pageIndex) {
		thumbnailsView.setSelection(pageIndex, false);
	}
	
	/**
	 * Exposes the gallery itself, for example for invalidateData or updateThumbnail.
	 */
	public PageNavigationView getThumbView() {
		return thumbnailsView;
	}
}
