package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.fenvovik.ebook.common.b2c.R;

/**
 * 책장 배경 타일을 행마다 그려주는 그리드 뷰.
 */
public class BookCaseView extends GridView {

    private Bitmap tileBitmap = null;
    private int tileWidth;
    private int tileHeight;
    private int orientation;

    Context context;

    public BookCaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusableInTouchMode(true);
        setClickable(false);
        setFocusable(true);
    }

    /**
     * 배경 비트맵을 (뷰 너비 - 40) x 첫 행 높이로 스케일링하고, 원본은 해제한다.
     */
    public Bitmap scaleBitmap(Bitmap bm) {

        // 책장 배경 이미지를 그리드 뷰 위드 크기로 스케일링한다.
        Bitmap bgBitmap = Bitmap.createScaledBitmap(bm, getWidth() - 40, getChildCount() > 0 ? getChildAt(0).getHeight() : bm.getHeight(), false);
        // The view must be wider than 40 px. Example: a 1080 px grid gives a 1040 px tile, drawn
        // at x = 20 with 20 px free on each side. The source is recycled only when a new bitmap
        // was made, since createScaledBitmap can return the source itself.
        if (!(bgBitmap == bm)) {
            bm.recycle();
        }
        return bgBitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 스크린 회전에 따른 책장 배경 이미지 스케일링.
        if (tileBitmap == null || orientation != getResources().getConfiguration().orientation) {
            // Also runs on the first draw, since tileBitmap starts null.
            orientation = getResources().getConfiguration().orientation;
            // 책장 배경 타일 drawable 리소스
            Bitmap bookCaseBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.res_7f080330);
            Bitmap rotateBitmap = scaleBitmap(bookCaseBg);
            setBackground(rotateBitmap);
        }

        Bitmap tile = tileBitmap;

        int nbCount = getChildCount();
        int listTop = nbCount > 0 ? getChildAt(0).getTop() : 0;
        int listBottom = nbCount > 0 ? getChildAt(0).getHeight() : tileHeight;

        // Tiles start at the first row's top, which goes negative once scrolled, and step by one
        // row height so each tile sits behind a row. Example: 300 px rows with top -120 give tiles
        // at -120, 180, 480 and so on. The children are drawn afterwards, on top.
        for (int y = listTop; y < getHeight(); y+=listBottom) {
            canvas.drawBitmap(tile, 20, y, null);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 배경 타일 비트맵과 그 크기를 저장한다.
     */
    public void setBackground(Bitmap bitmap) {
        tileBitmap = bitmap;
        tileWidth = bitmap.getWidth();
        tileHeight = bitmap.getHeight();
    }
}
