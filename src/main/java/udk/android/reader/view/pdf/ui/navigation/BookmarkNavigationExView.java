/*
 * Builds a horizontal bar that holds, from left to right, the scrolling bookmark thumbnail
 * gallery, a 32 dp action button, a 10 dp gap and a 32 dp close button showing the close icon. The
 * gallery and buttons get ids from PDFUIViewEnvironment so outer code can find them by id.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import udk.android.reader.res.bitmap.BitmapService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.LayoutUtil;
import udk.android.util.SystemUtil;

/**
 * 책갈피 썸네일 보기
 */
public class BookmarkNavigationExView extends LinearLayout {
	
	/**
	 * 생성자 
	 */
	public BookmarkNavigationExView(final Context context, final PDFView pdfView, final NavigationService navigationService) {
		super(context);
		
		this.setBackgroundColor(0x88000000);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// 썸네일
		BookmarkNavigationView thumbView = new BookmarkNavigationView(context, pdfView, navigationService);
		thumbView.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK_THUMBS);
		thumbView.setSpacing(SystemUtil.dipToPixel(context, 4));
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1, beside siblings of fixed size and weight 0, gives the gallery all the width
		// left after the buttons and the gap.
		layoutParams1.weight = 1;
		this.addView(thumbView, layoutParams1);
		
		// 액션 메뉴 버튼
		final int buttonSize = (int) LayoutUtil.convertDpToPixel(context, 32);
		ImageView optionView = new ImageView(context);
		optionView.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK_ACTION);
		// Both buttons are square, 32 dp converted to pixels, and centred in the bar's height.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		layoutParams2.gravity = Gravity.CENTER;
		layoutParams2.weight = 0;
		this.addView(optionView, layoutParams2);

		// 중간 여백
		View spaceView = new View(context);
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
				SystemUtil.dipToPixel(context, 10), LayoutParams.FILL_PARENT);
		layoutParams5.weight = 0;
		this.addView(spaceView, layoutParams5);

		// 종료 버튼
		ImageView closeView = new ImageView(context);
		closeView.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK_STOP);
		closeView.setImageBitmap(BitmapService.getInstance().getIcon("btn_nav_close"));

		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		layoutParams4.gravity = Gravity.CENTER;
		layoutParams4.weight = 0;
		this.addView(closeView, layoutParams4);
	}
	
	public BookmarkNavigationView getThumbView() {
		// Finds the gallery by its id, so this returns null if that child has been removed.
		return (BookmarkNavigationView) this.findViewById(PDFUIViewEnvironment.ID_NAV_BOOKMARK_THUMBS);
	}
}
