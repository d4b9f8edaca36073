/*
 * ImageView that adjusts its bounds to keep the drawable's aspect ratio, with a background taken
 * from the static PageBackgroundResources.backgroundResId when it is constructed.
 */
package com.garrevio.viewer.control.comic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import resources.PageBackgroundResources;

public class ComicScrollImageView extends ImageView {

    public ComicScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setBackgroundResource(PageBackgroundResources.backgroundResId);
    }
}
