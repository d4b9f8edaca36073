/*
 * Hides trailing leaf views so each group's visible leaves fit within 90% of parentWidth, using
 * measured widths, so it must run after measuring. Nested groups are recursed with the same
 * parentWidth, each starting its own count, and their totals are added to the caller's.
 */
package viewer;

import android.view.View;
import android.view.ViewGroup;

public class ViewFitter {
    public static int fitChildrenToWidth(ViewGroup viewGroup, int parentWidth) {
        int usedWidth = 0;
        boolean isFull = false;
        int layoutsChildCount = viewGroup.getChildCount();

        for (int index = 0; index < layoutsChildCount; index++) {
            try {
                // The cast fails for a plain View, and that ClassCastException is what sends a
                // leaf into the fitting branch; a ViewGroup without children is neither recursed
                // nor fitted.
                if (((ViewGroup) viewGroup.getChildAt(index)).getChildCount() > 0) {
                    usedWidth += fitChildrenToWidth((ViewGroup) viewGroup.getChildAt(index), parentWidth);
                }
            } catch (Exception e) {
                // With parentWidth 1000 the limit is 900: leaves of 400, 300 and 250 keep the
                // first two (700); the third would reach 950, so it is hidden, its width
                // subtracted and isFull set, hiding every later leaf here. A GONE leaf that fits
                // stays GONE and its width is taken back out.
                if (isFull) {
                    viewGroup.getChildAt(index).setVisibility(View.GONE);
                } else {
                    //부모 view 폭의 90% 안에 들어가도록 줄임
                    if (parentWidth * 0.9 > usedWidth) {
                        usedWidth += viewGroup.getChildAt(index).getMeasuredWidth();
                        if (parentWidth * 0.9 > usedWidth) {
                            if (viewGroup.getChildAt(index).getVisibility() == View.GONE) {
                                usedWidth = usedWidth - viewGroup.getChildAt(index).getMeasuredWidth();
                            } else {
                                viewGroup.getChildAt(index).setVisibility(View.VISIBLE);
                            }
                            continue;
                        }
                    }
                    viewGroup.getChildAt(index).setVisibility(View.GONE);
                    usedWidth = usedWidth - viewGroup.getChildAt(index).getMeasuredWidth();
                    isFull = true;
                }

            }

        }
        return usedWidth;

    }
}
