/*
 * Stores reader page preferences as strings in the private "com.garrevio" SharedPreferences file,
 * using static setter and getter pairs that share one key per setting. Setters store enum values
 * as their String.valueOf text and write synchronously with commit(), so a later getter on any
 * Context of the app reads the new value. Getters return that text, not an enum, and fall back to
 * a fixed default when the key was never written, so callers convert it back themselves.
 */
package text;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevio.viewer.framework.data.PageDisplaySettingType;
import com.garrevio.viewer.framework.data.PageTurnEffectType;
import com.garrevio.viewer.framework.data.PageTurnInputRegionType;
import com.garrevio.viewer.framework.data.PageTurnSoundEffectType;
import com.garrevio.viewer.framework.data.PageTurnVolumeKey;

/**
 * All settings here live in the private "com.garrevio" preferences file; a getter and its setter must
 * use the same key text or a saved value is never read back.
 */
public class PageSettings {

    //ユーザーが設定したページカラー
    public static String getPageColorType(Context context) {
        // Getters open the file through the application context while setters use the given
        // context; both reach the same app-wide file because the name and mode match.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        // Returns the color text as the setter stored it, or white "#FFFFFF" until a color has
        // been saved.
        return prefs.getString("page_color_type", "#FFFFFF");
    }
    //ユーザーが設定したページカラー
    public static void setPageColorType(Context context, String type) {
        SharedPreferences prefs = context.getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("page_color_type", type);
        // commit() writes to disk on the calling thread before returning.
        editor.commit();
    }

    //ユーザーが設定したページ表示設定
    public static void setPageDisplaySettingType(Context context, PageDisplaySettingType type) {
        SharedPreferences prefs = context.getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null type is stored as the text "null", because String.valueOf maps a null object to
        // that string.
        editor.putString("page_display_setting_type", String.valueOf(type));
        editor.commit();
    }
    //ユーザーが設定したページ表示設定
    public static String getPageDisplaySettingType(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        // The default is the same text the setter would store for PAGETURN, so a stored value and
        // the default compare alike against String.valueOf of the enum.
        return prefs.getString("page_display_setting_type", String.valueOf(PageDisplaySettingType.PAGETURN));
    }
    //ユーザーが設定したPageTurn入力領域タイプ
    public static void setPageTurnInputRegionType(Context context, PageTurnInputRegionType type) {
        SharedPreferences prefs = context.getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pageturn_input_region_type", String.valueOf(type));
        editor.commit();
    }
    //ユーザーが設定したPageTurn効果音再生
    public static void setPageTurnSoundEffectType(Context context, PageTurnSoundEffectType type) {
        SharedPreferences prefs = context.getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pageturn_soundeffect_type", String.valueOf(type));
        editor.commit();
    }
    //ユーザーが設定したPageTurn効果音再生
    public static String getPageTurnSoundEffectType(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        return prefs.getString("pageturn_soundeffect_type", String.valueOf(PageTurnSoundEffectType.SOUND_OFF));
    }
    //ユーザーが設定したPageTurn音量キー
    public static void setPageTurnVolumeKey(Context context, PageTurnVolumeKey type) {
        SharedPreferences prefs = context.getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pageturn_volume_key", String.valueOf(type));
        editor.commit();
    }
    //ユーザーが設定したPageTurnEffect
    public static String getPageTurnEffectType(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        // Reads the "pageturn_effect_type" key written by setPageTurnEffectType, or NONE's text
        // when it is unset.
        return prefs.getString("pageturn_effect_type", String.valueOf(PageTurnEffectType.NONE));
    }
    //PageTurnEffectの変更
    public static void setPageTurnEffectType(Context context, PageTurnEffectType type) {
        SharedPreferences prefs = context.getSharedPreferences("com.garrevio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pageturn_effect_type", String.valueOf(type));
        editor.commit();
    }
}
