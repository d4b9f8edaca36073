/*
 * Shows the available scroll effects as a list of radio rows. The row whose position equals
 * ReaderPreference.getScrollEffect() is checked, so an effect's position in the items array is the
 * value stored as the preference. Clicking a different effect redraws the list, saves the new
 * position, checks the clicked button and calls webViewChange on the context, which must be an
 * EPubViewer.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.EPubViewer;

/************************************************
 * 설    명 : 효과설정 리스트 어댑터
**************************************************/
public class EffectSettingAdapter extends ArrayAdapter<String> {
	
	int textWidth;
	
	private RadioButton mPreSelectedBtn = null;
	private String[] mEffectList;
	private int mItemLayoutId;   
	private Context mContext;
	public float mStartX = -1f;
	
	public EffectSettingAdapter(Context context, int textViewResourceId, String[] items) {
		
		super(context, textViewResourceId, items);
		// Array indexes double as the scroll-effect values compared with ReaderPreference.
		mEffectList = items;
		mContext = context;
		mItemLayoutId = textViewResourceId;
	}
	
	public int getAdapterItemSize(){
		
		return mEffectList.length;
	}
	
	public void rePaintAdapter() {

		if(mEffectList.length>0){
			
			notifyDataSetChanged();
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		
		ReaderDebug.Debug("READER_DEBUG", "BookmarkAdapter >> onWindowFocusChanged >> Call"); 
	}
	
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {

		View v = convertView;
		if (getAdapterItemSize() <= 0) return null;		
		ListViewWrapper viewWrapper;
		
		if (v == null) {

			// Inflated without a parent, and the wrapper is kept as the tag for reuse.
			v = View.inflate(mContext, mItemLayoutId, null);

			viewWrapper = new ListViewWrapper(v);
			v.setTag(viewWrapper);
			
		} else { 
			viewWrapper = (ListViewWrapper) v.getTag();
		}

		String item = mEffectList[location];
		if(item != null) { 
			
			TextView effect = viewWrapper.getEffectText();
			effect.setText(item);
			
			RadioButton effectRadioBtn = viewWrapper.getEffectRadioBtn();
			// The row position is stored as an Integer tag for the click handler to compare and
			// save.
			effectRadioBtn.setTag(location);
			// Cleared first because a recycled button may still be checked from another row; only
			// the saved effect's row is checked again.
			effectRadioBtn.setChecked(false);
			if( location == ReaderPreference.getScrollEffect()){
			
				ReaderDebug.debug("READER_DEBUG", "EffectSettingAdapter getView position : " + location);
				effectRadioBtn.setChecked(true);	
			}
			
			effectRadioBtn.setOnClickListener(new View.OnClickListener() { 

				@Override
				public void onClick(View v) {
					  
					// A click on the effect that is already saved does nothing.
					if( (Integer) v.getTag() != ReaderPreference.getScrollEffect()){
						
						// The list is redrawn so other rows drop their check once they rebind
						// against the new preference.
						rePaintAdapter();   
						ReaderPreference.setScrollEffect( ((Integer)v.getTag()) );
						RadioButton rb = (RadioButton) v;
						// The clicked button is checked right away instead of waiting for the
						// rebind.
						rb.setChecked(true);
						
						((EPubViewer)mContext).webViewChange();
					} 
				}
			});
		}

		return v;
	}
	
	// 리스트 항목의 뷰를 보관하는 클래스
	public class ListViewWrapper {

		private TextView mEffectText;
		private RadioButton mEffectRadioBtn;
		private View mBaseView;

		/**
		 * Each child view is looked up once on its first request and then cached.
		 */
		public ListViewWrapper(View base) {

			mBaseView = base;
		}

		public TextView getEffectText() {

			if(mEffectText == null) {
				
				mEffectText = (TextView) mBaseView.findViewById(R.id.reader_effect_setup_txt); 
			}
			return mEffectText;
		}
		
		public RadioButton getEffectRadioBtn(){
			
			if( mEffectRadioBtn == null ){
				
				mEffectRadioBtn = (RadioButton)mBaseView.findViewById(R.id.reader_effect_radio_btn);
			}			
			return mEffectRadioBtn;
		}
	}
}
