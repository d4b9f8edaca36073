/*
 * Reads attributes from a Context's current theme into TypedValue objects, and turns the stored
 * theme preference into a style resource id. Every lookup passes true for resolveRefs, so an
 * attribute that points at a resource is followed to its final value.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.content.Context;
import android.util.TypedValue;

import com.fenvovik.ebook.common.b2c.R;

import app.prefs.AppPreferences;

public class ThemeUtil {
    /**
     * If the theme does not define the attribute, the lookup's false result is ignored and the
     * TypedValue keeps its default fields.
     */
    public static TypedValue resolveAttribute(Context context, int attribute) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attribute, value, true);
        return value;
    }
    /**
     * Same lookup as resolveAttribute, fixed to one theme attribute. The other getFenvovikColor
     * methods differ only in the attribute.
     */
    public static TypedValue getFenvovikColor13(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.fenvovikColor13, value, true);
        return value;
    }

    public static TypedValue getFenvovikColor20(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.fenvovikColor20, value, true);
        return value;
    }

    public static TypedValue getFenvovikColor21(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.fenvovikColor21, value, true);
        return value;
    }

    public static TypedValue getFenvovikColor22(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.fenvovikColor22, value, true);
        return value;
    }

    public static TypedValue getFenvovikColor23(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.fenvovikColor23, value, true);
        return value;
    }
    public static TypedValue getFenvovikColor25(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.fenvovikColor25, value, true);
        return value;
    }
    public static TypedValue getFenvovikColor26(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.fenvovikColor26, value, true);
        return value;
    }
    public static TypedValue getFenvovikColor8(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.fenvovikColor8, value, true);
        return value;
    }
    /**
     * Preference 0, 1 and 2 select the default, night and purple families, and category 1000 picks
     * the transparent no-action-bar variant; for example, 1 with category 1000 gives
     * AppTheme_NIGHT_TransparentNoActionBar. Any other preference value is returned unchanged as
     * the style id.
     */
    public static int getThemeStyle(int category) {
        int nResId;
        int theme = AppPreferences.Companion.getInstance().getTheme();

        switch (theme) {
            case 0:// default
                nResId = (category == 1000) ? R.style.AppTheme_DEFAULT_TransparentNoActionBar :R.style.AppTheme_DEFAULT;
                break;
            case 1:    // night
                nResId = (category == 1000) ? R.style.AppTheme_NIGHT_TransparentNoActionBar :R.style.AppTheme_NIGHT;
                break;
            case 2: //purple
                nResId = (category == 1000) ? R.style.AppTheme_PURPLE_TransparentNoActionBar :R.style.AppTheme_PURPLE;
                break;
            default:
                nResId = theme;
                break;
        }

        return nResId;
    }
}
