/*
 * Manages the reader's layout menu and title bar, and swaps a list panel of annotations, attached
 * files or media in and out of the content area around a PDFView. Showing or hiding the menu sets
 * the bottom toolbar to the opposite visibility, can slide the menu and title bar, pads the
 * PDFView so pages are not covered, and records the new state in layoutMenuOpen. List panels go to
 * the TabUIProvider when one is given. Otherwise they are inserted into the content container
 * under a view id found free at construction, and that id is how later deactivation and activation
 * checks find them. Each activation first deactivates the current panel, so the container holds at
 * most one panel.
 */
package udk.android.reader.view.pdf.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.view.TabUIProvider;
import udk.android.reader.view.pdf.AnnotationListView;
import udk.android.reader.view.pdf.AttachedFileListView;
import udk.android.reader.view.pdf.PDFMediaListView;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.LayoutUtil;
import udk.android.util.SystemUtil;
import udk.android.util.Workable;

public class PDFUIViewManageService {
	
	private LinearLayout contentContainer;
	private PDFView pdfView;
	private View layoutMenuView;
	private View titleBarView;
	private TabUIProvider tabUIProvider;
	
	// first view id not yet used inside the content container
	private int contentsViewId;
	
	private boolean layoutMenuOpen = false;
	private boolean layoutMenuWasVisible = false;
	
	
	////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	////////////////////////////////////////////////////////////////////////////////
	
	public PDFUIViewManageService(LinearLayout contentContainer, PDFView pdfView, View layoutMenuView, View titleBarView
			, TabUIProvider tabUIProvider) {
		
		this.contentContainer = contentContainer;
		this.pdfView = pdfView;
		this.layoutMenuView = layoutMenuView;
		this.titleBarView = titleBarView;
		this.tabUIProvider = tabUIProvider;
		
		// Probes ids upward from a fixed starting value until the container holds no view with
		// that id; panels later take this id, so it must not match an existing child, or
		// deactivation would remove that child too.
		for (int nextId = -1626865628;; nextId++) {
			if (this.contentContainer.findViewById(nextId) == null) {
				this.contentsViewId = nextId;
				break;
			}
		}
	}
	
	
	/**
	 * Re-applies the padding for the menu state last recorded by showLayoutMenu.
	 */
	public void adjustContentForLayoutMenu() {
		this.adjustContentForLayoutMenu(this.layoutMenuShown());
	}
	
	/**
	 * Pads the PDFView instead of resizing it. With the title bar feature on, a shown menu gives
	 * 45 dp at the top and 104 dp at the bottom; with it off, only the 104 dp at the bottom. A
	 * hidden menu gives zero on both edges.
	 */
	public void adjustContentForLayoutMenu(boolean layoutMenuShown) {
		
		final PDFView pdfView = this.pdfView;
		
		int top = 0;
		int bottom = 0;
		
		if (LibConfiguration.UIVIEW_TITLEBAR_ENABLE) {
			top = layoutMenuShown ? (int) LayoutUtil.convertDpToPixel(pdfView.getContext(), 45.0F) : 0;
			bottom = layoutMenuShown == false ? 0 : SystemUtil.dipToPixel(this.pdfView.getContext(), 104);
		} else {
			bottom = layoutMenuShown == false ? 0 : SystemUtil.dipToPixel(this.pdfView.getContext(), 104);
		}
		
		pdfView.innerPadding(0, top, 0, bottom);
	}
	
	/**
	 * Undoes showLayoutMenuWithSaveVisibleStatus by hiding the menu only if it was not visible
	 * before that call, so a menu the user already had open stays open; the flag starts false, and
	 * hiding an already hidden menu does nothing.
	 */
	public void hideLayoutMenuWithVisibleStatus() {
		if (this.layoutMenuWasVisible == false) {
			this.showLayoutMenu(false, true);
		}
	}
	
	/**
	 * With a tab provider the answer comes from it; otherwise a panel is active when any direct
	 * child of the container carries the reserved id.
	 */
	public boolean isTabContentsViewActivated() {
		
		if (this.tabUIProvider != null) {
			return this.tabUIProvider.isActivated();
		}
		
		for (int index = 0; index < this.contentContainer.getChildCount(); index++) {
			if (this.contentContainer.getChildAt(index).getId() == this.contentsViewId) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean layoutMenuShown() {
		return this.layoutMenuOpen;
	}
	
	public void showLayoutMenu(boolean show, boolean animate) {
		
		// The bottom toolbar is looked up through the PDFView's parent on every call and set to
		// the opposite of the menu before the early returns below, so it changes even when the
		// menu state does not.
		View bottomToolbarView = ((ViewGroup) this.pdfView.getParent())
				.findViewById(PDFUIViewEnvironment.ID_CONTENTS_VIEW_CONTAINER).findViewById(PDFUIViewEnvironment.ID_BOTTOMTOOLBAR);
		bottomToolbarView.setVisibility(show == true ? View.GONE : View.VISIBLE);
		
		boolean shown = this.layoutMenuShown();
		
		if (show == false) { // hide
			
			// Already hidden: returns before padding and state are touched.
			if (shown == false) {
				return;
			} else {
				
				if (animate == false) {
					
					this.layoutMenuView.setVisibility(View.GONE);
					
					if (LibConfiguration.UIVIEW_TITLEBAR_ENABLE) {
						this.titleBarView.setVisibility(View.GONE);
					}
				} else {
					
					// Slides the menu down by its own height over 300 ms; it becomes GONE only
					// when the animation ends, so it stays laid out while it moves.
					Animation animation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
							Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
					
					animation.setDuration(300);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							layoutMenuView.setVisibility(View.GONE);
						}
					});
					this.layoutMenuView.startAnimation(animation);
					
					if (LibConfiguration.UIVIEW_TITLEBAR_ENABLE) {
						// The title bar slides upward by its own height instead, then is hidden.
						animation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
								Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
						
						animation.setDuration(300);
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								titleBarView.setVisibility(View.GONE);
							}
						});
						this.titleBarView.startAnimation(animation);			
					}				
				}						
			}
			
		} else { // show
			
			// Already shown: returns without touching padding or state.
			if (shown == true) {
				return;
			} else {
				// Made visible before the slide-in starts, then moved from one own height below
				// its place up to its place.
				this.layoutMenuView.setVisibility(View.VISIBLE);
				
				if (animate) {
					Animation animation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
							Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
					
					animation.setDuration(300);
					this.layoutMenuView.startAnimation(animation);			
				}
				
				if (LibConfiguration.UIVIEW_TITLEBAR_ENABLE) {
					this.titleBarView.setVisibility(View.VISIBLE);
					
					if (animate) {
						Animation animation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
								Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
						
						animation.setDuration(300);
						this.titleBarView.startAnimation(animation);			
					}
				}
			}
		}
		
		this.adjustContentForLayoutMenu(show);
		
		// The state flips when the call returns, before any hide animation finishes, so
		// layoutMenuShown and toggleLayoutMenu see the target state at once.
		this.layoutMenuOpen = show;
	}
	
	public void showLayoutMenuWithSaveVisibleStatus() {
		// Records whether the menu view was visible before forcing it shown, for
		// hideLayoutMenuWithVisibleStatus.
		this.layoutMenuWasVisible = this.layoutMenuView.getVisibility() == View.VISIBLE ? true : false;
		this.showLayoutMenu(true, true);
	}
	
	public void toggleLayoutMenu() {
		if (this.layoutMenuShown() == true) {
			this.showLayoutMenu(false, true);
		} else {
			this.showLayoutMenu(true, true);
		}	
	}
	
	public void uiActivateTabContentsViewAnnotationList() {
		
		// Clears any existing panel first so that at most one view uses the reserved id.
		this.uiDeactivateTabContentsView();
		
		final Context context = this.contentContainer.getContext();
		
		final AnnotationListView annotationListView = new AnnotationListView(context, this.pdfView.getPDF(),
				new Workable() {
					@Override
					public void work(Object target) {
						// On an annotation tap: switches to PDF mode if needed, converts the
						// annotation's page area at the current zoom into view coordinates,
						// centres its page on that area's midpoint and selects it. On phones the
						// list then closes so the page can be seen; on tablets it stays open.
						final Annotation annotation = (Annotation) target;
						
						if (pdfView.getViewMode() != PDFView.ViewMode.PDF) {
							pdfView.changeViewMode(PDFView.ViewMode.PDF);
						}
						
						RectF viewArea = pdfView.convertPageBoundsToViewBounds(annotation.area(pdfView.getZoom()));
						pdfView.updateFitDirectly(annotation.getPage(), new PointF(viewArea.centerX(), viewArea.centerY()));
						pdfView.getAnnotationService().select(annotation);
						
						if (LayoutUtil.isTablet(context) == false) {
							uiDeactivateTabContentsView();
						}
					} 
				}
				, new Runnable() {
					// Close action for the list; it removes the panel the same way an outside
					// deactivation does.
					@Override
					public void run() {
						uiDeactivateTabContentsView();
					}
				});
		
		annotationListView.setCacheColorHint(0);
		// isTabContentsViewActivated and uiDeactivateTabContentsView find the panel by this
		// reserved id.
		annotationListView.setId(this.contentsViewId);
		annotationListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		annotationListView.uiActivate();
		
		if (this.tabUIProvider != null) {
			this.tabUIProvider.uiActivate(annotationListView);
		} else {
			
			// Without a provider, every existing child is hidden and the panel is inserted first
			// so it fills the container; deactivation makes those children visible again.
			for (int index = 0; index < this.contentContainer.getChildCount(); index++) {
				this.contentContainer.getChildAt(index).setVisibility(View.GONE);
			}
			
			this.contentContainer.addView(annotationListView, 0);
		}
	}
	
	public void uiActivateTabContentsViewAttachedFileList() {
		
		this.uiDeactivateTabContentsView();
		
		final Context context = this.contentContainer.getContext();
		
		final AttachedFileListView attachedFileListView = new AttachedFileListView(context, this.pdfView.getPDF(),
				new Runnable() {
					@Override
					public void run() {
						uiDeactivateTabContentsView();
					}
				});
		
		attachedFileListView.setCacheColorHint(0);
		attachedFileListView.setId(this.contentsViewId);
		attachedFileListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		attachedFileListView.uiActivate();
		
		if (this.tabUIProvider != null) {
			this.tabUIProvider.uiActivate(attachedFileListView);
		} else {
			
			for (int index = 0; index < this.contentContainer.getChildCount(); index++) {
				this.contentContainer.getChildAt(index).setVisibility(View.GONE);
			}
			
			this.contentContainer.addView(attachedFileListView, 0);
		}
	}
	
	public void uiActivateTabContentsViewMediaList() {
		
		this.uiDeactivateTabContentsView();
		
		final Context context = this.contentContainer.getContext();
		
		// Unlike the other two lists, this one receives the PDFView itself rather than its
		// document.
		final PDFMediaListView view = new PDFMediaListView(context, this.pdfView
				, new Runnable() {
					@Override
					public void run() {
						uiDeactivateTabContentsView();
					}
				});
		
		view.setCacheColorHint(0);
		view.setId(this.contentsViewId);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		if (this.tabUIProvider != null) {
			this.tabUIProvider.uiActivate(view);
		} else {
			
			for (int index = 0; index < this.contentContainer.getChildCount(); index++) {
				this.contentContainer.getChildAt(index).setVisibility(View.GONE);
			}
			
			this.contentContainer.addView(view, 0);
		}
	}
	
	/**
	 * With a provider, deactivation is delegated. Otherwise, removing a child shifts later
	 * children down, so the index steps back to re-check the same slot; for example [panel, page,
	 * toolbar] becomes [page, toolbar], with both set visible, including any child that was hidden
	 * for another reason.
	 */
	public void uiDeactivateTabContentsView() {
		
		if (this.tabUIProvider != null) {
			this.tabUIProvider.uiDeactivate();
		} else {
			
			for (int index = 0; index < this.contentContainer.getChildCount(); index++) {
				if (this.contentContainer.getChildAt(index).getId() == this.contentsViewId) {
					this.contentContainer.removeViewAt(index);
					index--;
				} else {
					this.contentContainer.getChildAt(index).setVisibility(View.VISIBLE);
				}
			}	
		}
	}
	
	/**
	 * Acts only while the menu is shown and the title bar is not already GONE; it hides the title
	 * bar and re-applies the padding for a shown menu.
	 */
	public void uiUpdateLayoutTitleBarState() {
		
		if (this.layoutMenuShown() == true) {
			// TitleBar의 Visible 설정에 따라서 Content영역이 레이아웃 조정을 한다.
			if (this.titleBarView.getVisibility() != View.GONE) {
				this.titleBarView.setVisibility(View.GONE);
				this.adjustContentForLayoutMenu(true);
			}
		}
	}
	
}
