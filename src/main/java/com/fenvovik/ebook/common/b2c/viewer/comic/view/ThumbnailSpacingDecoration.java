/*
 * Pads the first and last thumbnails of a strip so each can sit centred on screen, putting the pad
 * on the start or end side according to the reading direction. The pad is half the available width
 * minus half of a thumbnail one fifth of the screen wide, which matches the adapter's portrait
 * sizing. getOffset exposes a similar value computed once for an item a quarter of the width wide.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.viewer.control.comic.util.ViewerUtils;
import com.garrevio.viewer.framework.data.PageReadDirectionType;

public class ThumbnailSpacingDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int offset;
    private PageReadDirectionType readDirection;

    public ThumbnailSpacingDecoration(Context context, PageReadDirectionType readDirection) {
        this.context = context;
        this.readDirection = readDirection;

        int availableWidth = ViewerUtils.getAvailableWidth(context);
        int paddingSize = (int)(((float)availableWidth) / 4 );
        // Example: an available width of 1080 gives a paddingSize of 270 and an offset of
        // round(540 - 135) = 405.
        this.offset = Math.round((availableWidth / 2.f) - (paddingSize / 2.f));
    }

    /**
     * Only one side is written; the other keeps the zero set by the superclass call.
     */
    private void setSideOffset(Rect outRect, int offset, boolean start) {
        if (start) {
            outRect.left = offset;
        } else {
            outRect.right = offset;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The default implementation zeroes outRect, so every item that is neither first nor last
        // gets no spacing.
        super.getItemOffsets(outRect, view, parent, state);

        int availableWidth = ViewerUtils.getAvailableWidth(context);
        // Recomputed on every call, so the pad follows the current available width. Example: a
        // width of 1080 gives 216 and a pad of round(540 - 108) = 432.
        int paddingSizeMin = (int)(((float)availableWidth) / 5);

        // first item
        if (parent.getChildAdapterPosition(view) == 0) {
            int padding = Math.round((availableWidth / 2.f) - (paddingSizeMin / 2.f));

            // LTR pads the left of the first item and RTL pads its right; any other direction adds
            // no pad.
            if (readDirection == PageReadDirectionType.LTR) {
                setSideOffset(outRect, padding, true);
            } else if (readDirection == PageReadDirectionType.RTL) {
                setSideOffset(outRect, padding, false);

            }
        // last item
        } else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            // When the list has a single item, position 0 matches the first-item branch, so only
            // the start side is padded.
            int padding = Math.round((availableWidth / 2.f) - (paddingSizeMin / 2.f));

            if (readDirection == PageReadDirectionType.LTR) {
                setSideOffset(outRect, padding, false);
            } else if (readDirection == PageReadDirectionType.RTL) {
                setSideOffset(outRect, padding, true);

            }
        }
    }

    /**
     * Holds the quarter-width value fixed in the constructor, which getItemOffsets does not use.
     */
    public int getOffset() {
        return this.offset;
    }
}
