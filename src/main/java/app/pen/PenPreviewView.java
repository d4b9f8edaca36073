/*
 * Produces small preview and hover-cursor drawables for pen tools, using itself, an SDK canvas
 * view, as an offscreen drawing surface. toSdkPenInfo converts pen settings into the SDK's pen
 * info, which feeds either the SDK path (sdkMode) or a stroke drawn on this canvas and copied into
 * a 100×100 bitmap. Hover icons come from loadHoverIcon, which reads from the shared static asset
 * base path if one was set and otherwise from the class path. Colour-bearing icons are copied to a
 * mutable bitmap and tinted by recolorWhitePixels. The rendered flag records that a stroke preview
 * was drawn, so clearIfRendered acts only after getPenPreviewDrawable has run.
 */
package app.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.samsung.sdraw.CanvasView;

import util.PathUtils;
import viewer.fill.FillStyle;
import viewer.fill.PenSettings;
import viewer.fill.ToolSettings;

import java.io.IOException;
import java.io.InputStream;

public class PenPreviewView extends CanvasView {
    /**
     * Shared by every instance; while it is null, icons are loaded only from the class-path
     * fallback.
     */
    private static String assetBasePath;
    private Context context;
    /**
     * Set once a stroke preview has been drawn on this canvas and never reset in this class; gates
     * clearIfRendered.
     */
    private boolean rendered = false;

    public PenPreviewView(Context context) {
        super(context);
        this.context = context;
    }

    // Converts the app's pen settings into the SDK's pen setting info.
    static com.samsung.sdraw.j_2 toSdkPenInfo(PenSettings penSettings) {
        int width;
        if (penSettings == null) {
            return null;
        }
        int type = penSettings.getType();
        float size = penSettings.getSize();
        int color = penSettings.getColor();
        com.samsung.sdraw.j_2 info = new com.samsung.sdraw.j_2();
        // The app's pen type code is mapped to an SDK type, and that SDK type, not the app one,
        // selects the width limit and setters below.
        int sdkType = com.samsung.spen.a.e.a_2.j(type);
        info.u(sdkType);
        // The float size is truncated and then forced into range: zero or negative becomes 1, and
        // the cap is 69 for SDK type 4 and 72 for other types. For example, size 80.7 becomes 80
        // and then 72 on a non-4 type.
        int requestedWidth = (int) size;
        if (requestedWidth <= 0) {
            width = 1;
        } else {
            width = requestedWidth;
        }
        if (sdkType == 4) {
            if (width > 69) {
                width = 69;
            }
            info.v(width);
            info.p(width);
        } else {
            if (width > 72) {
                width = 72;
            }
            info.w(sdkType, width);
        }
        // Masking after the arithmetic shift keeps alpha in 0..255 even for negative colour ints;
        // for example, 0x80FF0000 gives 128.
        int alpha = (color >> 24) & 255;
        info.q(alpha);
        info.r(sdkType, alpha);
        info.s(color);
        info.t(sdkType, color);
        return info;
    }

    // Gives every white pixel the RGB part of the given colour, keeping its alpha.
    static void recolorWhitePixels(Bitmap bitmap, int color) {
        // Only pixels whose RGB is exactly 0xFFFFFF change; every other colour and the whole alpha
        // channel are kept.
        int rgb = color & 16777215;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int count = width * height;
        int[] pixels = new int[count];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int index = 0; index < count; index++) {
            int pixel = pixels[index];
            // The right shift sign-extends alpha values of 128 and above, but shifting back left
            // by 24 drops those extra bits. For example, 0x80FFFFFF with colour 0xFF00FF00 becomes
            // 0x8000FF00.
            int alpha = (pixel & -16777216) >> 24;
            if ((pixel & 16777215) == 16777215) {
                pixels[index] = (alpha << 24) | rgb;
            }
        }
        // setPixels requires a mutable bitmap, which is why every caller passes a mutable copy.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static void setAssetBasePath(String str) {
        assetBasePath = str;
    }

    // Loads a hover icon (0: text, 1: filling, 2: picker) from the asset base path,
    // falling back to the icons bundled on the class path.
    private Bitmap loadHoverIcon(int iconType) {
        String basePath = assetBasePath;
        // The default fallback is the picker icon, which is what type 2 keeps below.
        String fallbackPath = "sdk_embeded_icon/hover_pointer_picker.png";
        String assetPath;
        InputStream inputStream;
        if (basePath != null) {
            if (iconType == 0) {
                assetPath = PathUtils.join(new StringBuilder(basePath), "/", "sdk_embeded_icon/hover_pointer_text.png");
            } else if (iconType == 1) {
                assetPath = PathUtils.join(new StringBuilder(basePath), "/", "sdk_embeded_icon/hover_pointer_filling.png");
            } else if (iconType == 2) {
                assetPath = PathUtils.join(new StringBuilder(basePath), "/", "sdk_embeded_icon/hover_pointer_picker.png");
            } else {
                assetPath = null;
            }
            if (assetPath != null) {
                try {
                    inputStream = this.context.getAssets().open(assetPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    inputStream = null;
                }
            } else {
                inputStream = null;
            }
        } else {
            assetPath = null;
            inputStream = null;
        }
        // Reached when no base path is set, the asset cannot be opened or the type is unknown. For
        // an unknown type assetPath is null, so fallbackPath becomes null and the method returns
        // null.
        if (inputStream == null) {
            if (iconType == 0) {
                fallbackPath = "sdk_embeded_icon/hover_pointer_text.png";
            } else if (iconType == 1) {
                fallbackPath = "sdk_embeded_icon/hover_pointer_filling.png";
            } else if (iconType != 2) {
                fallbackPath = assetPath;
            }
            if (fallbackPath != null) {
                // The class-path lookup uses the same relative icon path under an assets/ prefix.
                inputStream = getClass().getClassLoader().getResourceAsStream("assets/" + fallbackPath);
            }
        }
        if (inputStream == null) {
            return null;
        }
        // A failed decode gives a null bitmap, which every caller turns into a null drawable; the
        // stream is closed either way.
        Bitmap decodeStream = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decodeStream;
    }

    public Drawable getColorPickerDrawable(int color, boolean sdkMode) {
        if (sdkMode) {
            return null;
        }
        Bitmap icon = loadHoverIcon(2);
        if (icon == null) {
            return null;
        }
        // The bitmap from loadHoverIcon may be immutable, so recolouring works on a mutable
        // ARGB_8888 copy.
        Bitmap copy = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (copy == null) {
            return null;
        }
        recolorWhitePixels(copy, color);
        return new BitmapDrawable(getResources(), copy);
    }

    public Drawable getFillingDrawable(FillStyle fillStyle, boolean sdkMode) {
        if (fillStyle == null) {
            return null;
        }
        if (sdkMode) {
            return null;
        }
        Bitmap icon = loadHoverIcon(1);
        if (icon == null) {
            return null;
        }
        Bitmap copy = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (copy == null) {
            return null;
        }
        recolorWhitePixels(copy, fillStyle.getFillColor());
        return new BitmapDrawable(getResources(), copy);
    }

    public Drawable getPenPreviewDrawable(PenSettings penSettings, boolean sdkMode) {
        if (penSettings == null) {
            return null;
        }
        if (sdkMode) {
            return new BitmapDrawable(getResources(), b(toSdkPenInfo(penSettings)));
        }
        // App pen type 4 (the raw type, before SDK mapping) is shown as a 1-pixel black circle
        // outline whose diameter equals the truncated pen size, centred in 100×100. Sizes above
        // 100 are cut off by the bitmap edge.
        if (penSettings.getType() == 4) {
            Bitmap circleBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(circleBitmap);
            int size = (int) penSettings.getSize();
            Paint paint = new Paint();
            paint.setColor(-16777216);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1.0f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(50.0f, 50.0f, ((float) size) / 2.0f, paint);
            return new BitmapDrawable(getResources(), circleBitmap);
        }
        // Clears earlier strokes so a previous preview does not show through, then applies the
        // converted pen info before any point is drawn.
        clearAll(false);
        setPenSettingInfo(toSdkPenInfo(penSettings));
        // Every point sits at the centre (50, 50): one with code 0, five with code 2 and one with
        // code 1, so the preview stroke never leaves the centre.
        float f = (float) (100 / 2);
        drawStrokePoint(0, f, f, 1.0f, 1, System.currentTimeMillis(), System.currentTimeMillis());
        for (int i = 0; i < 5; i++) {
            drawStrokePoint(2, f, f, 1.0f, 1, System.currentTimeMillis(), System.currentTimeMillis());
        }
        drawStrokePoint(1, f, f, 1.0f, 1, System.currentTimeMillis(), System.currentTimeMillis());
        Bitmap previewBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // previewBitmap is passed to a(...) before being wrapped; rendered is then set so that
        // clearIfRendered will call e().
        a(previewBitmap);
        this.rendered = true;
        return new BitmapDrawable(getResources(), previewBitmap);
    }

    public Drawable getTextDrawable(ToolSettings toolSettings, boolean sdkMode) {
        if (toolSettings == null) {
            return null;
        }
        if (sdkMode) {
            return null;
        }
        Bitmap icon = loadHoverIcon(0);
        if (icon == null) {
            return null;
        }
        return new BitmapDrawable(getResources(), icon.copy(Bitmap.Config.ARGB_8888, true));
    }

    public Drawable getDefaultPickerDrawable(boolean sdkMode) {
        if (sdkMode) {
            return null;
        }
        Bitmap icon = loadHoverIcon(2);
        if (icon == null) {
            return null;
        }
        return new BitmapDrawable(getResources(), icon.copy(Bitmap.Config.ARGB_8888, true));
    }

    public void clearIfRendered() {
        if (this.rendered) {
            e();
        }
    }

    public Drawable getCircleDrawable(boolean sdkMode) {
        if (sdkMode) {
            return null;
        }
        Bitmap circleBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(circleBitmap);
        Paint paint = new Paint();
        paint.setColor(-16777216);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // A fixed radius of 25 gives a 50-pixel circle with the default stroke width, independent
        // of any pen size.
        canvas.drawCircle(50.0f, 50.0f, 25, paint);
        return new BitmapDrawable(getResources(), circleBitmap);
    }
}
