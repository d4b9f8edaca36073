/*
 * A row view that shows up to three store search results, each as a cover image and a title, and
 * reports taps on them to a listener. The constructor inflates the layout into this view and looks
 * up the three slot containers, covers and titles. bindItems then fills each slot from its
 * SearchInfo: covers load through Picasso, and a click handler is attached only when a barcode
 * exists. A listener can be registered at any time, because handlers look it up at tap time.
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

public class SearchStoreView extends LinearLayout {
	private Context context;
	
	private View rootView;
	
	private LinearLayout bookLayout1;
	private LinearLayout bookLayout2;
	private LinearLayout bookLayout3;
	
	private SearchInfo info1;
	private SearchInfo info2;
	private SearchInfo info3;
	private ImageView coverImage1;
	private ImageView coverImage2;
	private ImageView coverImage3;
	private TextView titleText1;
	private TextView titleText2;
	private TextView titleText3;
	
	/**
	 * May stay null; each click handler checks it when tapped, so registering before or after
	 * bindItems both work.
	 */
	private SearchStoreItemClickListener listener;

	public SearchStoreView(Context context) {
		super(context);
		
		initViews(context);
}

	private void initViews(Context context){
		this.context = context;
		
		// Inflating with this as root attaches the layout to this view, so the lookups below
		// search the inflated children.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_store_view, this);
		bookLayout1 = (LinearLayout)rootView.findViewById(R.id.search_store_book_layout_1);
		bookLayout2 = (LinearLayout)rootView.findViewById(R.id.search_store_book_layout_2);
		bookLayout3 = (LinearLayout)rootView.findViewById(R.id.search_store_book_layout_3);
		coverImage1 = (ImageView)rootView.findViewById(R.id.search_store_cover_iv_1);
		coverImage2 = (ImageView)rootView.findViewById(R.id.search_store_cover_iv_2);
		coverImage3 = (ImageView)rootView.findViewById(R.id.search_store_cover_iv_3);
		titleText1 = (TextView)rootView.findViewById(R.id.search_store_title_tv_1);
		titleText2 = (TextView)rootView.findViewById(R.id.search_store_title_tv_2);
		titleText3 = (TextView)rootView.findViewById(R.id.search_store_title_tv_3);
	}
	
	/**
	 * Any argument may be null. The infos are kept in fields so click handlers report the item
	 * bound at tap time.
	 */
	public void bindItems(SearchInfo info1, SearchInfo info2, SearchInfo info3){
		this.info1 = info1;
		this.info2 = info2;
		this.info3 = info3;
			
		// A null slot skips the whole block, so views from an earlier bind keep their cover, title
		// and click handler.
		if(info1 != null) {
			// Resource id 0 removes any background before the cover image is set.
			coverImage1.setBackgroundResource(0);
			// A non-empty URL loads asynchronously, showing no_img while loading and if loading
			// fails; a null or empty URL sets no_img at once.
			if(this.info1.getCoverUrl() != null && this.info1.getCoverUrl().length() > 0){
				PicassoProvider.getPicasso(context)
							   .load(this.info1.getCoverUrl())
							   .error(R.drawable.no_img)
							   .placeholder(R.drawable.no_img)
							   .into(coverImage1);
			} else{
				coverImage1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
			}
			
			// A null or empty title leaves the existing text unchanged rather than clearing it.
			if(this.info1.getTitle() != null && this.info1.getTitle().length() > 0){
				titleText1.setText(this.info1.getTitle());
			}
			
			// Only items with a non-empty barcode become clickable; without one, no handler is set
			// here and any earlier handler stays.
			if(this.info1.getBarcode() != null && this.info1.getBarcode().length() > 0){
				bookLayout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null) {
							// Reads the field, not the parameter, so a later bindItems call
							// changes which item this handler reports.
							listener.onItemClick(SearchStoreView.this.info1);
						}
					}
				});
			}
			// Runs on the cover whenever the info is non-null, whether or not a click handler was
			// attached.
			StoreLauncher.applyHandPointer(context, coverImage1);
		}
		
		// Same steps as the first slot, for the second info.
		if(this.info2 != null){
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
							listener.onItemClick(SearchStoreView.this.info2);
						}
					}
				});
			}
			StoreLauncher.applyHandPointer(context, coverImage2);
		}
		
		// Same steps as the first slot, for the third info.
		if(this.info3 != null){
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
							listener.onItemClick(SearchStoreView.this.info3);
						}
					}
				});
			}
			StoreLauncher.applyHandPointer(context, coverImage3);
		}
	}
	
	/**
	 * Callback that receives the SearchInfo of a tapped slot that had a non-empty barcode.
	 */
	public interface SearchStoreItemClickListener{
		public void onItemClick(SearchInfo info);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops reports without removing the click
	 * handlers.
	 */
	public void setOnSearchStoreItemClickListener(SearchStoreItemClickListener listener){
		this.listener = listener;
	}
}
