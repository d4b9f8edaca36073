/*
 * Turns bitmaps into Base64 text, either PNG or JPEG. For JPEG, quality and then resolution are
 * reduced until the bytes fit a budget. Also builds a two-by-two checker tile and a repeating
 * shader from it, blurs with a weighted sliding window, reads size and MIME type from file
 * headers, and finds the box of pixels a ColorFilter accepts. The methods share no state. On
 * success the JPEG methods may recycle the bitmap they were given, so the caller must not reuse
 * it.
 */
package udk.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * PNG is lossless, so compress ignores quality here. The encoder holds back a final partial
     * group until close, so it must be closed before toString or the tail and padding are lost.
     * Compress failure or a logged exception gives null.
     */
    public static String compressToBase64PNG( final Bitmap bitmap, final int quality ) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            final Base64OutputStream b64os = new Base64OutputStream(baos, Base64.NO_WRAP);
            if( bitmap.compress(Bitmap.CompressFormat.PNG, quality, b64os) ) {
                b64os.close();
                return baos.toString();
            }
            return null;
        }
        catch( Exception e ) {
            LogUtil.e(e);
        }
        finally {
            CloseUtil.close(baos);
        }
        return null;
    }

    /**
     * Writes Base64 text, not raw PNG bytes, to file. Try-with-resources closes the encoder, which
     * flushes its last group and closes the FileOutputStream under it. Any exception is logged and
     * gives false.
     */
    public static boolean compressToBase64PNG( final Bitmap bitmap, final int quality, final File file ) {
        try {
            final FileOutputStream fos = new FileOutputStream(file);
            try( final Base64OutputStream b64os = new Base64OutputStream(fos, Base64.NO_WRAP) ) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, quality, b64os);
            }
        }
        catch( Exception e ) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * The bitmap is 2·cellSize square in four cells. Cells with i == j (top-left and bottom-right)
     * get secondaryColor and the other two get primaryColor. With cellSize 8 the tile is 16×16 and
     * secondary fills (0,0)-(8,8) and (8,8)-(16,16). cellSize must be positive, because
     * createBitmap rejects a zero size.
     */
    public static Bitmap createGridPattern( final int primaryColor, final int secondaryColor, final int cellSize ) {
        final Bitmap buffer = Bitmap.createBitmap(2 * cellSize, 2 * cellSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(buffer);
        final Paint primary = new Paint();
        primary.setColor(primaryColor);
        final Paint secondary = new Paint();
        secondary.setColor(secondaryColor);
        final int rows = 2;
        final int columns = 2;
        for( int i = 0; i < rows; ++i ) {
            for( int j = 0; j < columns; ++j ) {
                final float top = j * cellSize;
                final float left = i * cellSize;
                // drawRect takes left, top, right, bottom, so the value named top is used as the
                // left edge. The picture is the same because the i == j choice is symmetric.
                canvas.drawRect(top, left, top + cellSize, left + cellSize, ((i == j) ? secondary : primary));
            }
        }
        return buffer;
    }

    public static BitmapShader createGridPatternShader( final int primaryColor, final int secondaryColor, final int cellSize ) {
        final Bitmap buffer = BitmapUtil.createGridPattern(primaryColor, secondaryColor, cellSize);
        return new BitmapShader(buffer, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Blurs a mutable copy and leaves img as it was. Each pass weights an offset i by radius + 1 -
     * |i|, so radius 2 uses 1, 2, 3, 2, 1. Pixels past an edge repeat the edge pixel, and alpha is
     * kept.
     */
    public static Bitmap fastblur( final Bitmap img, final int radius ) {
        final Bitmap bitmap = img.copy(img.getConfig(), true);
        if( radius < 1 ) {
            return null;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        final int wm = w - 1;
        final int hm = h - 1;
        final int wh = w * h;
        final int div = radius + radius + 1;
        final int[] r = new int[wh];
        final int[] g = new int[wh];
        final int[] b = new int[wh];
        int rsum;
        int gsum;
        int bsum;
        int rinsum;
        int ginsum;
        int binsum;
        int routsum;
        int goutsum;
        int boutsum;
        int x;
        int y;
        int i;
        int p;
        int yp;
        int yi = 0;
        int yw = 0;
        int stackpointer;
        int[] sir;
        final int[] vmin = new int[Math.max(w, h)];
        // divsum is radius + 1, and dv_len = (radius + 1)² is the sum of the weights. dv turns any
        // weighted sum up to 255·dv_len into its average by lookup: for radius 2, dv_len is 9 and
        // a sum of 900 maps to 100.
        final int divsum = div + 1 >> 1;
        final int dv_len = divsum * divsum;
        final int[] dv = new int[dv_len * 256];
        for( i = 0; i < dv_len * 256; ++i ) {
            dv[i] = i / dv_len;
        }
        final int[][] stack = new int[div][3];
        final int r1 = radius + 1;
        // horizontal pass
        for( y = 0; y < h; ++y ) {
            // The out sums total the centre and left half of the window, whose weights fall as it
            // moves. The in sums total the right half, whose weights rise. stack is a circular
            // buffer of the div pixels in the window.
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            for( i = -radius; i <= radius; ++i ) {
                // Clamping repeats the row's first and last pixel for offsets outside it.
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xFF0000) >> 16;
                sir[1] = (p & 0xFF00) >> 8;
                sir[2] = (p & 0xFF);
                final int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if( i > 0 ) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                }
                else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;
            for( x = 0; x < w; ++x ) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // One step of the window. Subtracting the out total lowers every left weight by
                // one, and the oldest entry leaves the out sums. The incoming pixel joins the in
                // sums, and adding the in total raises every right weight by one. The new centre
                // entry then moves from the in sums to the out sums.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                sir = stack[(stackpointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if( y == 0 ) {
                    // The next incoming column, clamped to the last one, is computed on the first
                    // row and reused on every later row.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];
                sir[0] = (p & 0xFF0000) >> 16;
                sir[1] = (p & 0xFF00) >> 8;
                sir[2] = (p & 0xFF);
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                ++stackpointer;
                stackpointer %= div;
                sir = stack[stackpointer % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                ++yi;
            }
            yw += w;
        }
        // vertical pass
        for( x = 0; x < w; ++x ) {
            // The second pass slides the same window down each column over the first pass's r, g
            // and b arrays and writes the result into pix.
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            yp = -radius * w;
            for( i = -radius; i <= radius; ++i ) {
                yi = Math.max(0, yp) + x;
                sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                final int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if( i > 0 ) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                }
                else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // Once offset i reaches the last row, yp stops advancing, so when radius is at
                // least the height the lower entries repeat the last row.
                if( i < hm ) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for( y = 0; y < h; ++y ) {
                // Masking with 0xFF000000 keeps the source pixel's alpha; only the colour channels
                // are replaced.
                pix[yi] = (0xFF000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                sir = stack[(stackpointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if( x == 0 ) {
                    // vmin still holds column indices from the first pass; x == 0 overwrites each
                    // entry with a row offset (row·w) before any later column reads it.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                ++stackpointer;
                stackpointer %= div;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * The loop ends only once the JPEG bytes are at most targetSize; the Base64 text is about a
     * third longer. Quality is lowered from 100 first. At quality 0 the bitmap is shrunk and
     * recompressed at 0 until it fits. The caller's bmp is recycled on success: either at the
     * first resize or, if no resize happened, at the end.
     */
    public static String getCompressImageDataToBase64JPG( final Bitmap bmp, final long targetSize, final float longPixLength )
            throws IOException {

        int jpgQuality = 100;
        Bitmap bitmap = bmp;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, jpgQuality, baos);
        baos.flush();
        // ##################################################
        classLoop:
        while( baos.size() > targetSize ) {

            // sizeRatio says how many times too big the output is: 500000 bytes against 100000
            // gives 5.
            float sizeRatio = ((float) baos.size()) / (float) targetSize;
            if( jpgQuality <= 0 ) {
                //resize
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float resizeRatio = 1f;
                // prefer reducing more quickly when have 2.0x extra size
                if( sizeRatio > 2f ) {
                    // The scale is 2/sizeRatio, capped at 0.6: a ratio of 5 gives 0.4, and a ratio
                    // of 2.5 gives 0.8, which is capped to 0.6.
                    resizeRatio = 2f / sizeRatio;
                    if( resizeRatio > 0.6f ) {
                        resizeRatio = 0.6f;
                    }

                    w = (int) (((float) w) * resizeRatio);
                    h = (int) (((float) h) * resizeRatio);

                    if( longPixLength > w ) {
                        // Example: longPixLength 1000, w 800, h 600 gives w 1100. h keeps the
                        // aspect ratio, so it becomes about 825.
                        w = (int) (longPixLength + (longPixLength * 0.1f));
                        float rate = ((float) w) / ((float) bitmap.getWidth());
                        h = (int) (((float) bitmap.getHeight()) * rate);
                    }
                }
                else {
                    resizeRatio = 0.95f;
                    w = (int) (((float) w) * resizeRatio);
                    h = (int) (((float) h) * resizeRatio);
                }

                // Only the width is compared with longPixLength. After a 0.95 step a width below
                // it ends the search with null; the branch above has already lifted the width past
                // it.
                if( longPixLength > w ) {
                    return null;
                }

                final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                bitmap.recycle();
                bitmap = scaled;

                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
                baos.flush();
                continue classLoop;
            }

            // ##################################################
            if( jpgQuality > 20 && sizeRatio > 2f ) {
                // The compound assignment truncates: quality 100 with sizeRatio 5 becomes 20, and
                // with sizeRatio 3 becomes 33.
                jpgQuality /= sizeRatio;
            }
            else {
                jpgQuality -= 10;
            }

            // Jumping to 0 makes the next pass switch from quality to resizing.
            if( jpgQuality < 10 && sizeRatio > 2f ) {
                jpgQuality = 0;
            }

            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpgQuality, baos);
            baos.flush();
        }
        // ##################################################

        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        Base64OutputStream b64os2 = new Base64OutputStream(baos2, Base64.NO_WRAP);

        b64os2.write(baos.toByteArray());
        b64os2.close();
        String result = baos2.toString();

        bitmap.recycle();

        return result;
    }

    /**
     * Returns null when longPixSize is under a tenth of the long side (300 against 4000 gives
     * 0.075) or when quality reaches 0 first. Without scaling, the caller's bitmap is the one
     * compressed and then recycled.
     */
    public static String getHighResolutionImageDataToBase64JPG( final Bitmap bitmap, final long targetSize, final float longPixSize )
            throws IOException {

        final float shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final float ratio = longPixSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if( ratio < 0.1 ) {
            return null;
        }
        boolean horizontal = (bitmap.getWidth() > bitmap.getHeight()) ? true : false;
        int jpgQuality = 100;
        Bitmap targetBitmap = null;
        // Scales only when the short side is below longPixSize. For example, 2000×1000 with
        // longPixSize 1500 gives ratio 0.75 and becomes 1500×750. With longPixSize 800 the short
        // side of 1000 is not smaller, so the bitmap is kept as is.
        if( shortSide < longPixSize ) {
            int scaledWidth = 0;
            int scaledHeight = 0;
            if( horizontal == true ) {
                scaledWidth = (int) longPixSize;
                scaledHeight = (int) (shortSide * ratio);
            }
            else {
                scaledWidth = (int) (shortSide * ratio);
                scaledHeight = (int) longPixSize;
            }
            targetBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        }
        else {
            targetBitmap = bitmap;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        targetBitmap.compress(Bitmap.CompressFormat.JPEG, jpgQuality, baos);
        baos.flush();

        long size = baos.size();
        float sizeRatio = 0;
        while( size > targetSize ) {
            sizeRatio = ((float) size) / (float) targetSize;

            if( jpgQuality <= 0 ) {
                return null;
            }

            if( jpgQuality > 20 && sizeRatio > 2f ) {
                // Truncation to int makes any step under 1 cost a whole point: 100 with sizeRatio
                // 4 becomes 99. So quality falls by at least one per pass, and the loop can
                // recompress about a hundred times.
                jpgQuality -= sizeRatio * 0.005;
            }
            else {
                jpgQuality -= 1;
            }

            if( jpgQuality < 10 && sizeRatio > 2f ) {
                jpgQuality = 0;
            }

            baos = new ByteArrayOutputStream();
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, jpgQuality, baos);
            baos.flush();

            size = baos.size();
        }

        final ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        final Base64OutputStream b64os2 = new Base64OutputStream(baos2, Base64.NO_WRAP);
        b64os2.write(baos.toByteArray());
        b64os2.close();
        final String result = baos2.toString();

        targetBitmap.recycle();
        return result;
    }

    public static String getImageMimeType( final String filePath ) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header and allocates no pixels; if decoding fails,
        // outMimeType stays null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        return opts.outMimeType;
    }

    public static Point getImageSize( final String filePath ) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // For a file that cannot be decoded, both sides come back as -1.
        BitmapFactory.decodeFile(filePath, opts);
        return new Point(opts.outWidth, opts.outHeight);
    }

    public static int getStride( final int width, final int bitsPerPixel ) {
        // Bits are rounded up to whole bytes: width 10 at 1 bit per pixel gives (10 + 7) / 8 = 2,
        // and width 3 at 24 bits gives 9.
        return (width * bitsPerPixel + 7) / 8;
    }

    /**
     * Scans rows from the top and from the bottom, then columns from each side limited to the rows
     * found, and returns null if no pixel is accepted. The result is inclusive: right and bottom
     * are the last accepted column and row. So one accepted pixel at (3, 5) gives Rect(3, 5, 3,
     * 5), whose width() and height() are 0.
     */
    public static Rect scan( final Bitmap b, final ColorFilter filter ) {
        int xStart = 0;
        int yStart = 0;
        int xEnd = b.getWidth() - 1;
        int yEnd = b.getHeight() - 1;
        boolean found = false;

        int[] scan = new int[b.getWidth()];
        // top side
        int top = yStart;
        do {
            b.getPixels(scan, 0, b.getWidth(), 0, top, b.getWidth(), 1);
            for( int x = 0; x < b.getWidth(); x++ ) {
                if( filter.accept(scan[x]) ) {
                    yStart = top;
                    found = true;
                    break;
                }
            }
        } while( !found && ++top <= yEnd );
        if( !found ) {
            return null;
        }

        scan = new int[b.getWidth()];
        // bottom side
        found = false;
        for( int y = yEnd; !found; y-- ) {
            b.getPixels(scan, 0, b.getWidth(), 0, y, b.getWidth(), 1);
            for( int x = 0; x < b.getWidth(); x++ ) {
                if( filter.accept(scan[x]) ) {
                    yEnd = y;
                    found = true;
                    break;
                }
            }

            // At worst the upward scan reaches row yStart, where the first scan found a match.
            if( !found && y - 1 < yStart ) {
                return null;
            }
        }

        scan = new int[yEnd - yStart + 1];
        // left side
        found = false;
        int left = xStart;
        do {
            b.getPixels(scan, 0, 1, left, yStart, 1, scan.length);
            for( int y = 0; y < scan.length; y++ ) {
                if( filter.accept(scan[y]) ) {
                    xStart = left;
                    found = true;
                    break;
                }
            }
        } while( !found && ++left <= xEnd );
        if( !found ) {
            return null;
        }

        scan = new int[yEnd - yStart + 1];
        // right side
        found = false;
        for( int x = xEnd; !found; x-- ) {
            b.getPixels(scan, 0, 1, x, yStart, 1, scan.length);
            for( int y = 0; y < scan.length; y++ ) {
                if( filter.accept(scan[y]) ) {
                    xEnd = x;
                    found = true;
                    break;
                }
            }

            if( !found && x - 1 < xStart ) {
                return null;
            }
        }

        return new Rect(xStart, yStart, xEnd, yEnd);
    }

    /**
     * Base64-encodes in into out without line breaks and does no compression. It reads in to its
     * end and closes neither stream.
     */
    public static void streamCompressToBase64( final InputStream in, final OutputStream out ) throws IOException {
        // The wrapper forwards each array write in one call rather than FilterOutputStream's
        // byte-by-byte default. Its close only flushes, so closing the encoder writes the final
        // padded group and leaves out open.
        final Base64OutputStream b64os = new Base64OutputStream(new FilterOutputStream(out) {
            @Override
            public void write( final byte[] b, final int off, final int len ) throws IOException {
                out.write(b, off, len);
            }
            @Override
            public void close() throws IOException {
                flush();
            }
        }, Base64.NO_WRAP);
        final byte[] buffer = new byte[1024];
        int len = 0;
        while( (len = in.read(buffer)) > -1 ) {
            b64os.write(buffer, 0, len);
            b64os.flush();
        }
        b64os.close();
    }

}
