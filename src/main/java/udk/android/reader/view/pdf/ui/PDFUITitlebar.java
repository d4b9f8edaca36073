/*
 * Builds the title bar in code: a vertical layout holding one 45 dip FrameLayout in which a
 * background image sits under a horizontal bar made of a list button, the title text and a
 * view-mode button. Each view gets an ID from PDFUIViewEnvironment, so other code can find it with
 * findViewById and, for example, show the two buttons, which start as GONE.
 */
package udk.android.reader.view.pdf.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import udk.android.reader.res.bitmap.BitmapService;
import udk.android.util.SystemUtil;

public class PDFUITitlebar extends LinearLayout {
	
	public PDFUITitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.buildLayout(context);
	}
	
	public PDFUITitlebar(Context context) {
		super(context);
		this.buildLayout(context);
	}
	
	
	private void buildLayout(Context context) {
		this.setId(PDFUIViewEnvironment.ID_TITLE);
		this.setOrientation(VERTICAL);

		// Container(include background and mainbar)
		FrameLayout topInclude = new FrameLayout(context);
		// Same 45 dip as PDFUIViewEnvironment.SIZE_DIP_TITLE_HEIGHT, written here as a literal.
		LayoutParams topIncludeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, SystemUtil.dipToPixel(context, 45));
		this.addView(topInclude, topIncludeLayoutParams);

		// Background
		ImageView topBack = new ImageView(context);
		topBack.setId(PDFUIViewEnvironment.ID_TITLE_BACKGROUND);
		topBack.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapService.getInstance().getIcon("top_back")));
		topBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added before the main bar, so the FrameLayout draws it underneath.
		topInclude.addView(topBack, backLayoutParams);

		// Main bar
		LinearLayout mainbar = new LinearLayout(context);
		mainbar.setId(PDFUIViewEnvironment.ID_TITLE_MAINBAR);
		mainbar.setOrientation(HORIZONTAL);
		mainbar.setGravity(Gravity.CENTER_VERTICAL);
		{
			// With 5 dip padding, the 45 dip bar leaves 35 dip of height for the 30 dip buttons,
			// which CENTER_VERTICAL gravity centers.
			int padding = SystemUtil.dipToPixel(context, 5);
			mainbar.setPadding(padding, padding, padding, padding);
		}
		FrameLayout.LayoutParams mainbarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		topInclude.addView(mainbar, mainbarLayoutParams);

		{
			// List button
			int size = SystemUtil.dipToPixel(context, 30);

			ImageView menuList = new ImageView(context);
			menuList.setId(PDFUIViewEnvironment.ID_TITLE_MENU_LIST);
			menuList.setImageBitmap(BitmapService.getInstance().getIcon("butt_list"));
			// GONE takes no space, so while both buttons are hidden the title uses the full width
			// inside the padding.
			menuList.setVisibility(GONE);
			LinearLayout.LayoutParams menuListLP = new LinearLayout.LayoutParams(size, size);
			{
				menuListLP.weight = 0.0f;
			}
			mainbar.addView(menuList, menuListLP);

			// Text
			TextView text = new TextView(context);
			text.setId(PDFUIViewEnvironment.ID_TITLE_TEXT);
			text.setSingleLine(true);
			// A long title stays on one line and ends in an ellipsis; the dip unit makes the size
			// follow screen density, not the user's font scale.
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setTextColor(0xffffffff);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			text.setGravity(Gravity.CENTER_VERTICAL);
			// A black shadow of radius 3 with no offset outlines the white text against the
			// background image.
			text.setShadowLayer(3, 0, 0, 0xff000000);
			LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			{
				// Weight 1 gives all leftover width to the text, which pushes the view-mode button
				// to the right edge when it is shown.
				textLP.weight = 1.0f;
			}
			mainbar.addView(text, textLP);

			// View mode button
			ImageView menuViewMode = new ImageView(context);
			menuViewMode.setId(PDFUIViewEnvironment.ID_TITLE_MENU_VIEWMODE);
			menuViewMode.setImageBitmap(BitmapService.getInstance().getIcon("butt_text"));
			menuViewMode.setVisibility(GONE);
			LinearLayout.LayoutParams menuViewModeLP = new LinearLayout.LayoutParams(size, size);
			{
				menuViewModeLP.weight = 0.0f;
			}
			mainbar.addView(menuViewMode, menuViewModeLP);
		}

	}
}
