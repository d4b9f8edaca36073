/*
 * A tablet row view that shows up to four store search results, each with a cover and a title, and
 * forwards taps to a listener. The constructor inflates the tablet layout and looks up four slot
 * containers, covers and titles by id. bindItems fills a slot only when its info is non-null and
 * has a non-empty barcode. Covers are loaded through Picasso, and titles and click handlers are
 * set from the info. Slots two to four are cleared when the condition fails, so a shorter result
 * set empties the trailing slots. The listener is read when a tap happens, so it may be set before
 * or after binding.
 */
package com.fenvovik.ebook.common.b2c.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.SearchInfo;
import com.fenvovik.ebook.common.b2c.util.PicassoProvider;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import androidx.core.content.ContextCompat;

public class TabletSearchStoreView extends LinearLayout {
	private Context context;
	
	private View rootView;
	
	private LinearLayout bookLayout1;
	private LinearLayout bookLayout2;
	private LinearLayout bookLayout3;
	private LinearLayout bookLayout4;
	
	private SearchInfo info1;
	private SearchInfo info2;
	private SearchInfo info3;
	private SearchInfo info4;
	private ImageView coverImage1;
	private ImageView coverImage2;
	private ImageView coverImage3;
	private ImageView coverImage4;
	private TextView titleText1;
	private TextView titleText2;
	private TextView titleText3;
	private TextView titleText4;
	
	/**
	 * May be null; handlers check it on each tap, so taps before a listener is set are ignored.
	 */
	private TabletSearchStoreItemClickListener listener;

	public TabletSearchStoreView(Context context) {
		super(context);
		
		initViews(context);
}

	private void initViews(Context context){
		this.context = context;
		
		// The tablet layout reuses the phone ids for slots one to three and adds a fourth set.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_store_view_tablet, this);
		bookLayout1 = (LinearLayout)rootView.findViewById(R.id.search_store_book_layout_1);
		bookLayout2 = (LinearLayout)rootView.findViewById(R.id.search_store_book_layout_2);
		bookLayout3 = (LinearLayout)rootView.findViewById(R.id.search_store_book_layout_3);
		bookLayout4 = (LinearLayout)rootView.findViewById(R.id.search_store_book_layout_4);
		coverImage1 = (ImageView)rootView.findViewById(R.id.search_store_cover_iv_1);
		coverImage2 = (ImageView)rootView.findViewById(R.id.search_store_cover_iv_2);
		coverImage3 = (ImageView)rootView.findViewById(R.id.search_store_cover_iv_3);
		coverImage4 = (ImageView)rootView.findViewById(R.id.search_store_cover_iv_4);
		titleText1 = (TextView)rootView.findViewById(R.id.search_store_title_tv_1);
		titleText2 = (TextView)rootView.findViewById(R.id.search_store_title_tv_2);
		titleText3 = (TextView)rootView.findViewById(R.id.search_store_title_tv_3);
		titleText4 = (TextView)rootView.findViewById(R.id.search_store_title_tv_4);
	}
	
	/**
	 * Any argument may be null. Example: binding (a, b, null, null) fills slots one and two and
	 * clears slots three and four.
	 */
	public void bindItems(SearchInfo info1, SearchInfo info2, SearchInfo info3, SearchInfo info4){
		this.info1 = info1;
		this.info2 = info2;
		this.info3 = info3;
		this.info4 = info4;
			
		// Unlike the other slots, slot one has no else branch. If this fails, its earlier cover,
		// title and handler stay as they were.
		if(info1 != null && 
		   info1.getBarcode() != null && info1.getBarcode().length() > 0) {
			// Resource id 0 removes any background before the cover is set.
			coverImage1.setBackgroundResource(0);
			// A non-empty URL loads asynchronously, with no_img as placeholder and error image;
			// otherwise no_img is set directly.
			if(this.info1.getCoverUrl() != null && this.info1.getCoverUrl().length() > 0){
				PicassoProvider.getPicasso(context)
							   .load(this.info1.getCoverUrl())
							   .error(R.drawable.no_img)
							   .placeholder(R.drawable.no_img)
							   .into(coverImage1);
			} else{
				coverImage1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
			}
			
			// A null or empty title leaves the previous text in place.
			if(this.info1.getTitle() != null && this.info1.getTitle().length() > 0){
				titleText1.setText(this.info1.getTitle());
			}
			
			if(this.info1.getBarcode() != null && this.info1.getBarcode().length() > 0){
				bookLayout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null) {
							// Reads the field at tap time, so rebinding changes the reported item
							// without replacing the handler.
							listener.onItemClick(TabletSearchStoreView.this.info1);
						}
					}
				});
			}
			// The hand pointer is applied only on the filled path; the else branches of later
			// slots call applyPointerIcon with false instead.
			StoreLauncher.applyHandPointer(context, coverImage1);
		}
		
		// A non-null info without a barcode is treated like null and takes the clearing branch.
		if(this.info2 != null &&
		   this.info2.getBarcode() != null && this.info2.getBarcode().length() > 0){
			coverImage2.setBackgroundResource(0);
			if(this.info2.getCoverUrl() != null && this.info2.getCoverUrl().length() > 0){
				PicassoProvider.getPicasso(context)
				   .load(this.info2.getCoverUrl())
				   .error(R.drawable.no_img)
				   .placeholder(R.drawable.no_img)
				   .into(coverImage2);
			} else{
				coverImage2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
			}
			
			if(this.info2.getTitle() != null && this.info2.getTitle().length() > 0){
				titleText2.setText(this.info2.getTitle());
			}
			
			if(this.info2.getBarcode() != null && this.info2.getBarcode().length() > 0){
				bookLayout2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onItemClick(TabletSearchStoreView.this.info2);
						}
					}
				});
			}
			StoreLauncher.applyHandPointer(context, coverImage2);
		} else {
			coverImage2.setImageBitmap(null);
			titleText2.setText("");
			// Removing the handler stops the empty slot from reporting a stale info on tap.
			bookLayout2.setOnClickListener(null);
			StoreLauncher.applyPointerIcon(context, false, coverImage2);
		}
		
		// Same filled or cleared handling as slot two, for the third info.
		if(this.info3 != null && 
		   this.info3.getBarcode() != null && this.info3.getBarcode().length() > 0){
			coverImage3.setBackgroundResource(0);
			if(this.info3.getCoverUrl() != null && this.info3.getCoverUrl().length() > 0){
				PicassoProvider.getPicasso(context)
				   .load(this.info3.getCoverUrl())
				   .error(R.drawable.no_img)
				   .placeholder(R.drawable.no_img)
				   .into(coverImage3);
			} else{
				coverImage3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
			}
			
			if(this.info3.getTitle() != null && this.info3.getTitle().length() > 0){
				titleText3.setText(this.info3.getTitle());
			}
			
			if(this.info3.getBarcode() != null && this.info3.getBarcode().length() > 0){
				bookLayout3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onItemClick(TabletSearchStoreView.this.info3);
						}
					}
				});
			}
			StoreLauncher.applyHandPointer(context, coverImage3);
		}  else {
			coverImage3.setImageBitmap(null);
			titleText3.setText("");
			bookLayout3.setOnClickListener(null);
			StoreLauncher.applyPointerIcon(context, false, coverImage3);
		}
		
		// Same filled or cleared handling as slot two, for the fourth info.
		if(this.info4 != null && 
				   this.info4.getBarcode() != null && this.info4.getBarcode().length() > 0){
					coverImage4.setBackgroundResource(0);
					if(this.info4.getCoverUrl() != null && this.info4.getCoverUrl().length() > 0){
						PicassoProvider.getPicasso(context)
						   .load(this.info4.getCoverUrl())
						   .error(R.drawable.no_img)
						   .placeholder(R.drawable.no_img)
						   .into(coverImage4);
					} else{
						coverImage4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
					}
					
					if(this.info4.getTitle() != null && this.info4.getTitle().length() > 0){
						titleText4.setText(this.info4.getTitle());
					}
					
					if(this.info4.getBarcode() != null && this.info4.getBarcode().length() > 0){
						bookLayout4.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(listener != null) {
									listener.onItemClick(TabletSearchStoreView.this.info4);
								}
							}
						});
					}
					StoreLauncher.applyHandPointer(context, coverImage4);
				}  else {
				    coverImage4.setImageBitmap(null);
				    titleText4.setText("");
				    bookLayout4.setOnClickListener(null);
				    StoreLauncher.applyPointerIcon(context, false, coverImage4);
				}
	}
	
	/**
	 * Callback that receives the SearchInfo of a tapped slot that was bound with a non-empty
	 * barcode.
	 */
	public interface TabletSearchStoreItemClickListener{
		public void onItemClick(SearchInfo info);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops reports while the click handlers stay
	 * attached.
	 */
	public void setOnSearchStoreItemClickListener(TabletSearchStoreItemClickListener listener){
		this.listener = listener;
	}
}
