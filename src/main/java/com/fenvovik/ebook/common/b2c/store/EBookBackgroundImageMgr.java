package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.fenvovik.ebook.common.b2c.R;

import java.io.InputStream;

import udk.android.util.CloseUtil;

/**
 * Applies a background image to an activity by screen constant; only INTRO is handled and every
 * other value does nothing.
 */
public class EBookBackgroundImageMgr {
	
	public static final int AREA_BG = 0; // 일반 배경
	public static final int STORE_BEST_TITLE_BAR = 1; // 이북스토어_이달의 베스트 창. -> 적용안됨
	public static final int STORE_NEW_TITLE_BAR  = 2; // 이북스토어_신간 페이지. 
	public static final int STORE_FREE_TITLE_BAR = 3; // 이북스토어_무료책 페이지.
	public static final int INTRO = 4; // 이북스토어_INTRO 이미지. 여기서만 사용.
	public static final int STORE_CATEGORY_TITLE_BAR = 5; // 카테고리 bg
	public static final int STORE_GIFTISHOW_TILE_BAR = 6; // 기프티쇼 타이틀바
	
	
	public static void eBookBgImg(Activity mActivity, int value) {
		
		if (value == INTRO) {

			// Assumes the activity's layout contains intro_id; otherwise the cast yields null and
			// setting the background fails.
			LinearLayout lineLayout = (LinearLayout)mActivity.findViewById(R.id.intro_id);
			
			InputStream is = mActivity.getApplicationContext().getResources().openRawResource(R.drawable.intro);
			// The stream is decoded by the drawable and closed afterwards.
			BitmapDrawable drawable = new BitmapDrawable(is);
			CloseUtil.close(is);
			
			lineLayout.setBackgroundDrawable(drawable);

		}
		
	}
}
