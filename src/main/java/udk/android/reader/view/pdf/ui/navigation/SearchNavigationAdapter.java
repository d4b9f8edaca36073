/*
 * Adapts text search results to Page cells, one item per page with hits. Count and items are read
 * from the PDFView's TextSearchService on each call, and the adapter keeps no results of its own.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.List;

import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.CloseUtil;
import udk.android.util.FormatUtil;
import udk.android.util.LogUtil;

public class SearchNavigationAdapter extends BaseAdapter {
	
	private Context context;
	private NavigationService navigationService;
	
	private TextSearchService textSearchService;
	
	public SearchNavigationAdapter(Context context, PDFView pdfView, NavigationService navigationService) {
		this.context = context;
		this.navigationService = navigationService;
		
		this.textSearchService = pdfView.getTextSearchService();
	}
	
	@Override
	public int getCount() {
		return textSearchService.getSearchedPageCount();
	}

	@Override
	public List<QuadrangleSelection> getItem(int position) {
		// Each item is the list of hit regions on one page; getView takes the page number from its
		// first entry.
		return textSearchService.getSearchedForPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			convertView = new Page(context);
		}

		try {
			List<QuadrangleSelection> searchedList = getItem(position);
			// Asset thumbnails load from book/thumbnail/ using the page number passed through
			// FormatUtil.padl with width 4 and '0'; other thumbnail types leave the image
			// untouched.
			if(navigationService.getThumbnailType() == NavigationService.THUMBNAIL_TYPE_FROM_ASSET) {
				try {
					InputStream inputStream = null;
					try {
						inputStream = context.getAssets().open("book/thumbnail/" + FormatUtil.padl("" + searchedList.get(0).getPage(), 4, '0') + ".png");
					} catch(Exception e) {
						LogUtil.e(e.getMessage(), e);
					}
					if(inputStream != null) {
						try {
							((ImageView)convertView.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL)).setImageBitmap(BitmapFactory.decodeStream(inputStream));
						} finally {
							CloseUtil.close(inputStream);
						}
					}
				} catch (Exception e) {
					LogUtil.e(e);
					// A decoding failure returns early, before the label is set; a failure to open
					// the asset is only logged and decoding is skipped.
					return convertView;
				}
			}
			
			((TextView)convertView.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_DESC)).setText("" + searchedList.get(0).getPage());
		} catch (Exception e) {
			// Any other failure, such as an empty hit list, is logged and the view is still
			// returned.
			LogUtil.e(e);
		}
		return convertView;
	}
}
