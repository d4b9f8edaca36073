/*
 * Static helpers for the viewer: sorting a touch point on a view into bookmark corners or
 * page-turn and scroll bands, reading files as bytes, text or JSON, formatting dates, finding runs
 * by name and measuring usable screen space. The touch and size methods read public static fields
 * that act as app-wide shared state. The region percentages drive detectInputRegion, and callers
 * must set the inset values before getFreeWidth and getFreeHeight return usable sizes. The file
 * readers print the stack trace and return null or an empty string on failure instead of throwing.
 */
package text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.garrevio.viewer.framework.data.InputRegionType;
import com.garrevio.viewer.framework.data.PageTurnInputRegionType;
import com.garrevio.viewer.framework.data.PageTurnLayoutType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import segment.RunList;

public class ViewerUtils {

    /**
     * タッチ操作検出範囲
     */
    public static int leftRegionPercent = 20;//PageTurn（画面の20％以内）
    /**
     * Left and right band widths use integer division in detectInputRegion, so they truncate to
     * whole pixels, while top and bottom heights use a double division and keep fractions.
     */
    public static int rightRegionPercent = 20;//PageTurn（画面の20％以内）
    public static int topRegionPercent = 30;//Scroll（画面の30％以内）
    public static int bottomRegionPercent = 30;//Scroll（画面の30％以内）

    public static boolean inputRegionEnabled = true;

    /**
     * inset’s constants
     */
    public static int topInset = 0;
    /**
     * Insets default to 0, so until callers assign them getFreeWidth and getFreeHeight return the
     * full measured display size.
     */
    public static int leftInset = 0;
    public static int rightInset = 0;
    public static int bottomInset = 0;
    public static int xExtraInset = 0;
    public static int yExtraInset = 0;

    /**
     * 入力領域（設定された⾓を優先とする）
     * xpos------------------------------------100%
     * |               TOP                   |ypos
     * |______________________________________|
     * |               |            |         |
     * |               |            |         |
     * |               |            |         |
     * |      LEFT     |   CENTER   | RIGHT   |
     * |               |            |         |
     * |               |            |         |
     * |______________________________________|
     * |              BOTTOM                  |
     * |                                      |100%
     * @param view
     * @param x
     * @param y
     * @return
     */
    public static InputRegionType detectInputRegion(View view, float x, float y, PageTurnInputRegionType pageTurnInputRegionType, PageTurnLayoutType pageTurnLayoutType) {
        // Checks run in a fixed order: the top-right bookmark square, then the top-left one, then
        // either the top/bottom bands or the left/right bands depending on the input region type.
        // A tap in a corner therefore wins over any band it overlaps.
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        //右⾓

        //しおり用の矩形サイズ
        int inputRectSize = 150;

        // Bounds are inclusive: on a 1080 px wide view, x from 930 to 1080 with y up to 150 is
        // RIGHT_BOOKMARK.
        if (x >= viewWidth - inputRectSize && y <= inputRectSize) {
            return InputRegionType.RIGHT_BOOKMARK;
        } else if (pageTurnLayoutType != PageTurnLayoutType.ONEPAGE && x <= inputRectSize && y <= inputRectSize) {//左⾓　※単ページの場合実装なし
            return InputRegionType.LEFT_BOOKMARK;
        } else {
            //各領域判定
            //縦開き優先
            if(pageTurnInputRegionType == PageTurnInputRegionType.TopOrBottom) {
                // In TopOrBottom mode LEFT and RIGHT are never returned. For example, a height of
                // 1920 at 30% gives 576.0, so y up to 576 is TOP and y from 1344 is BOTTOM.
                if (y <= viewHeight * topRegionPercent / 100.0) {
                    return InputRegionType.TOP;
                } else if (y >= viewHeight - (viewHeight * bottomRegionPercent / 100.0)) {
                    return InputRegionType.BOTTOM;
                }
            } else {
                // Width 1079 at 20% gives 21580/100 = 215, so x up to 215 is LEFT and x from 1079
                // - 215 = 864 is RIGHT.
                if (x <= viewWidth * leftRegionPercent / 100) {
                    return InputRegionType.LEFT;
                } else if (x >= viewWidth - (viewWidth * rightRegionPercent / 100)) {
                    return InputRegionType.RIGHT;
                }
            }
        }

        // Reached by any point outside every corner and every tested band, including a point in a
        // band that the current mode does not test.
        return InputRegionType.CENTER;
    }

    /**
     * 日付フォーマット
     * @param time 変換したい時間long型
     * @param format ⽇付フォーマットのパターン
     * @return 変換した時間
     */
    public static String formatTime(long time, String format) {
        // Uses the device's default locale and time zone; an invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // 時間設定
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // 表示フォーマットを設定して返す
        return sdf.format(calendar.getTime());
    }

    /**
     * ファイルのファイル名を取得する。
     * hoge_001.png ===> hoge_001だけが取れる
     * @param path
     * @return
     */
    public static String getFileBaseName(String path) {
        // The path needs a dot after its last slash. For "data/hoge_001.png" the slash is at 4 and
        // the dot at 13, giving substring(5, 13) = "hoge_001". With no dot, or a dot only in a
        // directory name, substring throws StringIndexOutOfBoundsException.
        int location = path.lastIndexOf(".");
        //スラッシュで分割
        int slash_location = path.lastIndexOf("/");

        return path.substring(slash_location + 1, location);
    }

    /**
     * ファイル名を取得する。
     * data/hoge.txt ===> hoge.txt
     * @param path
     * @return
     */
    public static String getFileName(String path) {
        //スラッシュで分割
        int slash_location = path.lastIndexOf("/");
        // With no slash, lastIndexOf gives -1 and the whole path is returned.
        return path.substring(slash_location + 1);
    }

    /**
     * ファイルをバイト型で読込処理
     * @param path
     * @return byte[] バイトデータ
     */
    public static byte[] readFileBytes(String path) {
        try {
            File file = new File(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // The buffer holds the whole file, so one read usually suffices, and the loop covers
            // short reads. For an empty file, read returns 0 into a zero-length buffer and an
            // empty array is returned.
            int byteSize = (int) file.length(); //長さをInt型に変換
            byte temp[] = new byte[byteSize];
            int size = 0;
            try (bis) {
                while ((size = bis.read(temp, 0, byteSize)) > 0) {
                    baos.write(temp, 0, size);
                }
            }

            baos.flush();
            return baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing or unreadable file yields null, so callers must check the result.
        return null;
    }

    /**
     * JSONファイル読込処理
     * @param path
     * @return JSONObject
     */
    public static JSONObject readJsonFile(String path) {
        try {
            final File file = new File(path);
            if (file.exists() == false) return null;

            String result = "";
            InputStream in = new FileInputStream(file);
            InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
            BufferedReader buffReader = new BufferedReader(inReader);
            // available() only presizes the builder; it does not limit how much is read.
            StringBuilder builder = new StringBuilder(in.available() + 16);
            String line = "";
            try {
                while ((line = buffReader.readLine()) != null) {
                    // Each line is re-ended with "\n", so CRLF files reach the parser with plain
                    // newlines.
                    builder.append(new StringBuilder(line).append("\n").toString());
                }
            } catch (OutOfMemoryError ex) {
                inReader.close();
                buffReader.close();
                System.gc();
                ex.printStackTrace();
            } catch (Exception ex) {
                inReader.close();
                buffReader.close();
                ex.printStackTrace();
            }

            // After an error in the loop, the text gathered so far is still parsed; if it is not
            // valid JSON, the exception is caught below and null is returned.
            in.close();
            result = builder.toString();
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 名前が一致する要素のサイズを返す（見つからなければ0）
     */
    public static int findPageNumber(final ArrayList<RunList> pageRunList, final String key) {
        // 大文字小文字と前後の空白を無視して名前を比較する
        for (int i = 0; i < pageRunList.size(); ++i) {
            RunList list = pageRunList.get(i);
            for (int j = 0; j < list.getCount(); ++j) {
                RunList.Run run = list.getRuns().get(j);
                // Lists are scanned in order and the first run whose lowercased, trimmed name
                // matches wins, so duplicates resolve to the earliest run. A null key throws
                // NullPointerException once any run is compared.
                if (run.getName().toLowerCase().trim().equals(key.toLowerCase().trim())) {
                    return run.getSize();
                }
            }
        }
        return 0;
    }

    /**
     * 名前が一致する要素のフラグを返す（見つからなければ0）
     */
    public static int findPageIndex(final ArrayList<RunList> pageRunList, final String key) {
        // 大文字小文字と前後の空白を無視して名前を比較する
        for (int i = 0; i < pageRunList.size(); ++i) {
            RunList list = pageRunList.get(i);
            for (int j = 0; j < list.getCount(); ++j) {
                RunList.Run run = list.getRuns().get(j);
                if (run.getName().toLowerCase().trim().equals(key.toLowerCase().trim())) {
                    // Uses the same first-match rule as findPageNumber but returns the flags, and
                    // an empty list also gives 0.
                    return run.getFlags();
                }
            }
        }
        return 0;
    }
    /**
     * 有効な端末縦横高さの取得
     * @param context
     * @return
     */
    public static int getFreeHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // On API 24 and later the context is cast to Activity, so any other Context type throws
        // ClassCastException. In multi-window mode getSize measures the app window; otherwise
        // getRealSize measures the whole display including system bars.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && ((Activity)context).isInMultiWindowMode()) {
            display.getSize(point);
        } else {
            display.getRealSize(point);
        }

        // For example, a real height of 2340 with topInset 80, bottomInset 130 and yExtraInset 0
        // gives 2130.
        return point.y -  topInset - bottomInset - yExtraInset;
    }

    public static int getFreeWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && ((Activity)context).isInMultiWindowMode()) {
            display.getSize(point);
        } else {
            display.getRealSize(point);
        }
        // A width of 1080 with leftInset 40, rightInset 40 and xExtraInset 0 gives 1000.
        return point.x - leftInset - rightInset - xExtraInset;
    }


    public static String reformatDate(String target) {
        // Drops the seconds and changes dashes to dots. Text after the seconds is ignored by
        // parse, and input that does not match the source pattern is returned unchanged.
        SimpleDateFormat sdfSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfDst = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dst = null;

        try {
            Date date = sdfSrc.parse(target);
            dst = sdfDst.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dst != null ? dst : target;
    }

    public static String readTextFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
            BufferedReader buffReader = new BufferedReader(inReader);
            // Unlike readJsonFile, this returns an empty string on open failures and ordinary read
            // errors, while an OutOfMemoryError returns the text read before it.
            StringBuilder output = new StringBuilder(in.available() + 16);
            String line = "";
            try {
                while ((line = buffReader.readLine()) != null) {
                    output.append(new StringBuilder(line).append("\n").toString());
                }
            } catch (OutOfMemoryError ex) {
                inReader.close();
                buffReader.close();
                System.gc();
                ex.printStackTrace();
            } catch (Exception ex) {
                inReader.close();
                buffReader.close();
                ex.printStackTrace();
                return "";
            }
            inReader.close();
            buffReader.close();
            in.close();
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
