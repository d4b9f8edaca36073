package com.fenvovik.ebook.common.b2c.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelf;

/**
 * 배경 있는 GridView
 */
public class CustomGridView extends GridView {
	private Bitmap output_bitmap;
	private Bitmap shelfBackground;
	private Bitmap bookShelfBitmap;// 책장이미지

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// 첫 번째 자식 위치부터 책장 배경을 그림
		int top = 0;
		// Shelves are tiled from the first child's top so they scroll with the grid rows.
		int right = 0;
		int bottom = 0;
		int countListItems = getChildCount();
		if (countListItems > 0) {
			top = getChildAt(0).getTop();
		}

		right = getWidth();
		bottom = getHeight();

		// 단말 해상도를 가져옴
		int deviceDensity = BookShelf.getInstance().getDeviceDensity();

		// 단말 해상도별 사이즈(px) 설정
		int rowSpace = 0;
		// Pixel sizes are picked per density: up to high density uses the smaller row gap and
		// shelf height.
		if (deviceDensity <= DisplayMetrics.DENSITY_HIGH) {
			rowSpace = 20;
		} else {
			rowSpace = 27;
		}
		int shelfHeight = 0;
		if (deviceDensity <= DisplayMetrics.DENSITY_HIGH) {
			shelfHeight = 161;
		} else {
			shelfHeight = 215;
		}

		// 사용자별 canvas에 적용(단말 해상도별 이미지)
		if (shelfBackground != null) {
			// The previous frame's bitmap is recycled before a new one is built on every draw.
			shelfBackground.recycle();
		}
		shelfBackground = get_ninepatch(R.drawable.bookshelf, right,
				shelfHeight, getContext());
		if (shelfBackground != null) {
			// The shelf step uses the generated bitmap's real height.
			shelfHeight = shelfBackground.getHeight();
		}
		// 책장 이미지를 반복하여 그림
		for (int x = 0; x < 1; x++) {
			// Each step down is one shelf plus the row gap, e.g. 161+20 = 181 px at lower
			// densities.
			for (int y = top; y < bottom; y = y + rowSpace + shelfHeight) {
				canvas.drawBitmap(shelfBackground, x, y, null);
			}
		}

		super.dispatchDraw(canvas);
	}

	/**
	 * 설명 : 가변되는 화면 크기에 맞는 nine patch 이미지를 만든다
	 * 
	 * @param int id - drawable의 이미지의 resource ID.
	 * @param int x - 처리된 이미지의 길이.
	 * @param int y - 처리된 이미지의 높이.
	 * @param Context context- nine patch 드로잉을 위해서 필요.
	 * @return 처리된 이미지
	 */
	public Bitmap get_ninepatch(int id, int x, int y, Context context) {
		if (bookShelfBitmap != null) {
			bookShelfBitmap.recycle();
		}

		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// 1사용, 2이면 1/2 크기.레이아웃에서 이미지 뷰의 크기를 조절하기 때문에 1로 설정
		bfo.inSampleSize = 1;
		bookShelfBitmap = BitmapFactory.decodeResource(context.getResources(),
				id, bfo);
		byte[] chunk = bookShelfBitmap.getNinePatchChunk();
		NinePatchDrawable np_drawable = new NinePatchDrawable(bookShelfBitmap,
				chunk, new Rect(), null);
		np_drawable.setBounds(0, 0, x, y); // 책장 길이, 높이 전달
		if (output_bitmap != null) {
			output_bitmap.recycle();
		}
		output_bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output_bitmap);
		np_drawable.draw(canvas);
		return output_bitmap;
	}
}
