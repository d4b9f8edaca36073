/*
 * FrameLayout that caps its measured height at its android:maxHeight attribute.
 */
package com.fenvovik.ebook.common.b2c.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenvovik.ebook.common.b2c.R;

public class MaxHeightFrameLayout extends FrameLayout {
  private int maxHeight;
  private final int minHeight = 0;

  public MaxHeightFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (!isInEditMode()) {
      readAttributes(context, attrs);
    }
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout);
      // Stays 0 when the attribute is missing, when attrs is null or in the layout editor, and the
      // layout is then measured with a height of at most 0.
      maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightFrameLayout_android_maxHeight, 0);
      a.recycle();
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent's height spec is discarded: with maxHeight 300 px the children get at most 300
    // px, whether the parent offered 800 or only 200.
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
