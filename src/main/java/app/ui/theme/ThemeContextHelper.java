/*
 * Builds a themed Context for inflating a view from its XML attributes. createThemedContext reads
 * a style resource from StyleAttrs.style and wraps the inflater context in a ThemedContext with
 * that style, unless it already is one with the same id. It then layers any android:theme or
 * StyleAttrs.theme attribute on top. With no style, it returns the inflater context unchanged.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import themed.ThemedContext;

import attrs.StyleAttrs;

public class ThemeContextHelper {
    private static final int[] themeAttrs =
            {android.R.attr.theme, StyleAttrs.theme};
    private static final int[] styleAttrs = {StyleAttrs.style};

    private static int readThemeResId(Context context, AttributeSet attrs) {
        int themeId;
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        themeId = a.getResourceId(0, 0);

        // android:theme takes priority; StyleAttrs.theme is read only when the first attribute
        // resolves to 0.
        if (themeId == 0) {
            themeId = a.getResourceId(1, 0);
        }

        a.recycle();
        return themeId;
    }

    private static int readStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int styleId = a.getResourceId(0, 0);
        a.recycle();
        return styleId;
    }

    public static Context createThemedContext(Context layoutInflaterContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleId = readStyleResId(layoutInflaterContext, attrs, defStyleAttr, defStyleRes);
        boolean themeWrap = layoutInflaterContext instanceof ThemedContext && ((ThemedContext) layoutInflaterContext).getThemeResId() == styleId;
        // The theme attribute is read from the original context and applied with force, so its
        // values override those the style set.
        if (styleId != 0 && !themeWrap) {
            Context context = new ThemedContext(layoutInflaterContext, styleId);
            int themeId = ThemeContextHelper.readThemeResId(layoutInflaterContext, attrs);

            if (themeId != 0) {
                Resources.Theme newTheme = context.getTheme();
                newTheme.applyStyle(themeId, true);
            }

            return context;
        }

        return layoutInflaterContext;
    }
}
