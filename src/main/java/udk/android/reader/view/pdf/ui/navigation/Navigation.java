/*
 * Builds the bottom navigation area of the PDF reader as a vertical stack, top to bottom: a hidden
 * toolbar container with go-to-top and go-to-bottom buttons, the page navigation bar, hidden
 * bookmark and search bars of the same height, an optional quick bar and the navigation menu. No
 * child is kept in a field. Each child gets an id from PDFUIViewEnvironment, and that id is the
 * only handle left for showing, hiding or finding it later. The PDFView and NavigationService are
 * only passed on to the three navigation bars.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFViewBottomToolbar;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.SystemUtil;

/**
 * 네비게이션 RootView 로써 네비게이션 하단 UI가 배치되는 View.
 */
public class Navigation extends LinearLayout {

	public Navigation(Context context, PDFView pdfView, NavigationService navigationService) {
		super(context);

		this.setId(PDFUIViewEnvironment.ID_NAV);
		this.setOrientation(LinearLayout.VERTICAL);
		// A 5dp top padding is the only gap above the stack; SystemUtil.dipToPixel turns dp into
		// pixels for the screen density here and below.
		this.setPadding(0, SystemUtil.dipToPixel(context, 5), 0, 0);
		this.setGravity(Gravity.CENTER);
		
		RelativeLayout bottonToolbarContainer = new RelativeLayout(context);
		{
			bottonToolbarContainer.setId(PDFUIViewEnvironment.ID_BOTTOMTOOLBAR_CONTAINER);
			// Starts GONE, so its 100dp height takes no space in the stack until it is made
			// visible.
			bottonToolbarContainer.setVisibility(View.GONE);
			// -1 is MATCH_PARENT, so the container spans the full width; its children are placed
			// by RelativeLayout rules, not by stacking.
			LayoutParams bottomToolbarContainerLayoutParams = new LayoutParams(-1, SystemUtil.dipToPixel(context, 100));
			this.addView(bottonToolbarContainer, bottomToolbarContainerLayoutParams);
			{
				int gotoTopButtonSize = SystemUtil.dipToPixel(context, 40);
				NavigationButtonTop gotoTopButton = new NavigationButtonTop(context);
				gotoTopButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams gotoTopButtonLayoutParams = new RelativeLayout.LayoutParams(gotoTopButtonSize, gotoTopButtonSize);
				// The two 40dp square buttons sit in the bottom corners, top on the left and
				// bottom on the right, and each starts GONE apart from its container.
				gotoTopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				gotoTopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				bottonToolbarContainer.addView(gotoTopButton, gotoTopButtonLayoutParams);
				
				int gotoBottomButtonSize = SystemUtil.dipToPixel(context, 40);
				NavigationButtonBottom gotoBottomButton = new NavigationButtonBottom(context);
				gotoBottomButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams gotoBottomButtonLayoutParams = new RelativeLayout.LayoutParams(gotoBottomButtonSize, gotoBottomButtonSize);
				gotoBottomButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				gotoBottomButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				bottonToolbarContainer.addView(gotoBottomButton, gotoBottomButtonLayoutParams);
				
				PDFViewBottomToolbar bottomToolbar = new PDFViewBottomToolbar(context);
				bottomToolbar.setId(PDFUIViewEnvironment.ID_BOTTOMTOOLBAR);
				// -2 is WRAP_CONTENT, so the toolbar keeps its own size and is centered on the
				// bottom edge between the corner buttons.
				RelativeLayout.LayoutParams bottomToolbarLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
				bottomToolbarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bottomToolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bottonToolbarContainer.addView(bottomToolbar, bottomToolbarLayoutParams);
			}
		}
		
		{
			// All three navigation bars share this 54dp height, so switching which one is visible
			// leaves the height of the stack unchanged.
			int navPageHeight = SystemUtil.dipToPixel(context, 54);
			PageNavigationExView pageNavigationExView = new PageNavigationExView(context, pdfView, navigationService);
			pageNavigationExView.setId(PDFUIViewEnvironment.ID_NAV_PAGE);
			// Page navigation is the only bar visible at start; the bookmark and search bars below
			// begin GONE.
			pageNavigationExView.setVisibility(View.VISIBLE); // default
			this.addView(pageNavigationExView, new LinearLayout.LayoutParams(-1, navPageHeight));

			BookmarkNavigationExView bookmarkNavigationExView = new BookmarkNavigationExView(context, pdfView, navigationService);
			bookmarkNavigationExView.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK);
			bookmarkNavigationExView.setVisibility(View.GONE);
			LinearLayout.LayoutParams bookmarkNavigationExViewLayoutParams = new LinearLayout.LayoutParams(-1, navPageHeight);
			this.addView(bookmarkNavigationExView, bookmarkNavigationExViewLayoutParams);
			
			SearchNavigationExView searchNavigationExView = new SearchNavigationExView(context, pdfView, navigationService);
			searchNavigationExView.setId(PDFUIViewEnvironment.ID_NAV_SEARCH);
			searchNavigationExView.setVisibility(View.GONE);
			LinearLayout.LayoutParams searchNavigationExViewLayoutParams = new LinearLayout.LayoutParams(-1, navPageHeight);
			this.addView(searchNavigationExView, searchNavigationExViewLayoutParams);	// search page
		}
		
		// The quick bar is added only when the flag is set; otherwise the menu directly follows
		// the search bar.
		if(PDFUIViewEnvironment.USE_NAVIGATION_QUICKBAR) {
			NavigationQuickBar navigationQuickBar = new NavigationQuickBar(context);
			navigationQuickBar.setId(PDFUIViewEnvironment.ID_NAV_QUICKBAR);
			LinearLayout.LayoutParams navigationQuickBarLayoutParams = new LinearLayout.LayoutParams(-1, SystemUtil.dipToPixel(context, 30));
			this.addView(navigationQuickBar, navigationQuickBarLayoutParams);
		}
		
		{
			NavigationMenu navigationMenu = new NavigationMenu(context);
			navigationMenu.setId(PDFUIViewEnvironment.ID_NAV_MENU);
			LinearLayout.LayoutParams navigationMenuLayoutParams = new LinearLayout.LayoutParams(-1, SystemUtil.dipToPixel(context, 50));
			navigationMenuLayoutParams.gravity = Gravity.CENTER;
			this.addView(navigationMenu, navigationMenuLayoutParams);	// menu-mode
		}
	}
}
