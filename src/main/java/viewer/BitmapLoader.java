package viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import logging.AppLog;

public class BitmapLoader {
    private static final String TAG = "l";

    /**
     * 전달된 bitmap 을 해제한 뒤 이미지 파일을 디코딩한다. 실패하면 null 을 반환한다.
     *
     * @param bitmap  해제할 이전 bitmap
     * @param imgPath 이미지 파일 경로
     * @return 디코딩된 bitmap
     */
    public static Bitmap decodeBitmapSafely(Bitmap bitmap, String imgPath) {

        try {
            /* Release the unused bitmap resource */
            if (bitmap != null) {
                // The old bitmap is recycled before decoding, even if decoding then fails. Callers
                // must not draw it afterwards.
                bitmap.recycle();
            }
            System.gc();

            final BitmapFactory.Options options = new BitmapFactory.Options();

            // The first pass only fills in the size. The second decode reuses the same options
            // with inJustDecodeBounds off.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            options.inJustDecodeBounds = false;
            AppLog.infoTagged(TAG, "image sample size : " + options.inSampleSize);
            AppLog.infoTagged(TAG, "image width : " + options.outWidth);
            AppLog.infoTagged(TAG, "image height : " + options.outHeight);

            return BitmapFactory.decodeFile(imgPath, options);
        } catch (OutOfMemoryError oE) {
            AppLog.errorTaggedWithTrace(TAG, "safetyBitmapDecoder || OutOfMemory", oE);
        } catch (Exception e) {
            AppLog.errorTaggedWithTrace(TAG, "safetyBitmapDecoder || Viewer", e);
        }
        return null;
    }
}
