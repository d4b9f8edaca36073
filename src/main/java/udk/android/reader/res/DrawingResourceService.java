/*
 * Supplies the reader's shared drawing resources from one lazily created instance. Icon bitmaps
 * fetched from BitmapService are wrapped in new image views, and shape and gradient drawables are
 * built fresh on each call. Paint objects are created on first request and then reused. Pixel
 * sizes come from dip settings in LibConfiguration converted for the given context, and the
 * default padding size also sets the corner radius of the rounded drawables.
 */
package udk.android.reader.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;
import android.widget.ImageView;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.bitmap.BitmapService;
import udk.android.util.LayoutUtil;
import udk.android.util.vo.menu.ToolIcon;

/**
 * Drawable resources
 */
public class DrawingResourceService {

	/**
	 * Volatile so that the double-checked creation in getInstance publishes a fully constructed
	 * object to other threads.
	 */
	private static volatile DrawingResourceService instance;

	private BitmapService bitmapService;
	
	/**
	 * Each Paint below is built on its first getter call and then returned as the same object, so
	 * a caller that changes one alters it for every later caller.
	 */
	private Paint debugPaint;
	private Paint debugBluePaint;
	private Paint debugGreenPaint;
	private Paint clearPaint;
	private Paint playingTextPaint;
	private Paint playingTextObjectPaint;
	
	private DrawingResourceService() {
		bitmapService = BitmapService.getInstance();
	}

	/**
	 * A new ImageView is made per call because a View can sit in only one parent; the bitmap comes
	 * from BitmapService by icon code.
	 */
	private ImageView createIconImageView(Context context, String iconCode) {
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(this.bitmapService.getIcon(iconCode));
		return imageView;
	}
	
	/**
	 * The outer null check skips locking once the instance exists; the inner check under the class
	 * lock stops two threads that both saw null from each building one.
	 */
	public static DrawingResourceService getInstance() {
		if (instance == null) {
			synchronized (DrawingResourceService.class) {
				if (instance == null) {
					instance = new DrawingResourceService();
				}
			}
		}

		return instance;
	}

	/**
	 * Reuses the rounded shape and switches its paint to stroke style, so only the outline is
	 * drawn in the given color.
	 */
	public ShapeDrawable createGetDrawableForDefaultBorderedRoundRectangle(Context context, int borderColor) {
		ShapeDrawable drawable = createGetDrawableForDefaultRoundRectangle(context);
		drawable.getPaint().setStyle(Paint.Style.STROKE);
		drawable.getPaint().setColor(borderColor);
		return drawable;
	}

	/**
	 * LayerDrawable draws its layers in array order, so the half-pixel black rectangle outline
	 * lands on top of the three-stop dark gradient running from top to bottom.
	 */
	public Drawable createGetDrawableForDefaultBottomMenuBackground() {
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF3A3A3A, 0xFF151515, 0xFF171717 });
		gd.setCornerRadius(0);

		Drawable borderDrawable = new ShapeDrawable(new RectShape());
		((ShapeDrawable) borderDrawable).getPaint().setStyle(Paint.Style.STROKE);
		((ShapeDrawable) borderDrawable).getPaint().setStrokeWidth(0.5f);
		((ShapeDrawable) borderDrawable).getPaint().setColor(Color.BLACK);

		LayerDrawable ld = new LayerDrawable(new Drawable[] { gd, borderDrawable });
		return ld;
	}

	/**
	 * The eight radii are the x and y radius of each of the four corners, all equal to the default
	 * padding in pixels; no inset or inner radii are given, so the shape is solid.
	 */
	public ShapeDrawable createGetDrawableForDefaultRoundRectangle(Context context) {
		int cornerRadius = getSizePxDefaultPadding(context);
		
		float[] cornerRadiusArray = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(cornerRadiusArray, null, null));
		return shapeDrawable;
	}

	public BitmapDrawable createGetDrawableForForSeekBarThumb(Context context) {

		// Wraps the thumb icon with the context's resources so the drawable takes the screen
		// density into account.
		return new BitmapDrawable(context.getResources(), this.bitmapService.getIcon("thumb"));
	}

	public ShapeDrawable createGetDrawableForToolbarBackground(Context context) {
		ShapeDrawable shapDrawable = createGetDrawableForDefaultRoundRectangle(context);
		// The color is ARGB, so alpha 0x88 leaves the gray fill partly see-through.
		shapDrawable.getPaint().setColor(0x88AAAAAA);
		return shapDrawable;
	}

	/**
	 * Both layers share the one Shape instance; the filled layer comes first and the stroke layer
	 * with the given width is drawn over it.
	 */
	public Drawable createGetFillAndStrokeDrawable(Shape shape, int fillColor, int borderColor, int borderWidth) {

		ShapeDrawable shapDrawable = new ShapeDrawable(shape);
		shapDrawable.getPaint().setStyle(Paint.Style.FILL);
		shapDrawable.getPaint().setColor(fillColor);

		Drawable borderDrawable = new ShapeDrawable(shape);
		((ShapeDrawable) borderDrawable).getPaint().setStyle(Paint.Style.STROKE);
		((ShapeDrawable) borderDrawable).getPaint().setColor(borderColor);
		((ShapeDrawable) borderDrawable).getPaint().setStrokeWidth(borderWidth);

		LayerDrawable ld = new LayerDrawable(new Drawable[] { shapDrawable, borderDrawable });
		return ld;
	}

	/**
	 * Rectangle variant; the new RectShape is shared only by the two layers of this one drawable.
	 */
	public Drawable createGetFillAndStrokeRectShapeDrawable(int fillColor, int borderColor, int borderWidth) {
		return createGetFillAndStrokeDrawable(new RectShape(), fillColor, borderColor, borderWidth);
	}

	/**
	 * The media and tool getters below differ only in the icon code they pass to
	 * createIconImageView.
	 */
	public View getIconForMediaFastBackward(Context context) {
		return createIconImageView(context, "media_fastBackward");
	}

	public View getIconForMediaFastForward(Context context) {
		return createIconImageView(context, "media_fastForward");
	}

	public View getIconForMediaFullscreen(Context context) {
		return createIconImageView(context, "media_fullscreen");

	}

	public View getIconForMediaPause(Context context) {
		return createIconImageView(context, "media_pause");
	}

	public View getIconForMediaPlay(Context context) {
		return createIconImageView(context, "media_play");
	}

	public View getIconForMediaPlayList(Context context) {
		return createIconImageView(context, "media_playList");
	}

	public View getIconForMediaPlaySkip(Context context) {
		return createIconImageView(context, "media_playSkip");
	}

	public View getIconForMediaRecStop(Context context) {
		return createIconImageView(context, "media_rec_stop");
	}

	public View getIconForMediaRepeatOff(Context context) {
		return createIconImageView(context, "media_repeatOff");
	}

	public View getIconForMediaRepeatOn(Context context) {
		return createIconImageView(context, "media_repeatOn");
	}

	public View getIconForMediaSetting(Context context) {
		return createIconImageView(context, "media_setting");
	}

	public View getIconForMediaStop(Context context) {
		return createIconImageView(context, "media_stop");
	}

	public View getIconForToolAutoPageFlip(Context context) {
		return createIconImageView(context, "tool_autoPageFlip");
	}

	public View getIconForToolLink(Context context) {
		return createIconImageView(context, "tool_link");
	}

	public View getIconForToolNextBlock(Context context) {
		return createIconImageView(context, "tool_nextBlock");
	}

	public View getIconForToolPrevBlock(Context context) {
		return createIconImageView(context, "tool_prevBlock");
	}

	public View getIconForToolScrollLock(Context context) {
		return createIconImageView(context, "tool_scrollLock");
	}

	public Paint getPaintForClear() {
		if (this.clearPaint == null) {
			// CLEAR mode makes anything drawn with this paint erase the destination pixels to
			// transparent.
			this.clearPaint = new Paint();
			this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		return this.clearPaint;
	}

	public Paint getPaintForDebug() {
		if (this.debugPaint == null) {
			this.debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Text size is 10 dip turned into pixels through LibConfiguration; this red paint
			// keeps the default fill style, unlike the blue and green stroke variants.
			this.debugPaint.setTextSize(LibConfiguration.dip2pixel(10));
			this.debugPaint.setColor(Color.RED);
		}
		return this.debugPaint;
	}

	public Paint getPaintForDebugBlue() {
		if (this.debugBluePaint == null) {
			this.debugBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.debugBluePaint.setTextSize(LibConfiguration.dip2pixel(10));
			this.debugBluePaint.setStyle(Paint.Style.STROKE);
			this.debugBluePaint.setColor(Color.BLUE);
		}
		return this.debugBluePaint;
	}

	public Paint getPaintForDebugGreen() {
		if (this.debugGreenPaint == null) {
			this.debugGreenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.debugGreenPaint.setTextSize(LibConfiguration.dip2pixel(10));
			this.debugGreenPaint.setStyle(Paint.Style.STROKE);
			this.debugGreenPaint.setColor(Color.GREEN);
		}
		return this.debugGreenPaint;
	}

	public Paint getPaintForPlayingText() {
		if (playingTextPaint == null) {
			playingTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			playingTextPaint.setStyle(Paint.Style.FILL);
			// Highlight color and blend mode are read from LibConfiguration only when the paint is
			// first built, so later changes to those settings do not reach it.
			playingTextPaint.setColor(LibConfiguration.AUDIO_TEXT_HIGHLIGHT_COLOR);
			
			if(LibConfiguration.AUDIO_TEXT_HIGHLIGHT_AS_MULTIPLY) {
				// MULTIPLY blends the highlight with what is already drawn instead of painting
				// over it.
				playingTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			}
		}
		
		return playingTextPaint;
	}

	public Paint getPaintForPlayingTextObject() {
		if (playingTextObjectPaint == null) {
			playingTextObjectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			playingTextObjectPaint.setStyle(Paint.Style.FILL);
			playingTextObjectPaint.setColor(Color.WHITE);
		}
		
		return playingTextObjectPaint;
	}
	
	public Paint getPaintForPlayingTextObject(int alpha) {
		// Copies the shared white paint so that setting the alpha (0 to 255) leaves the cached one
		// unchanged.
		Paint paint = new Paint(this.getPaintForPlayingTextObject());
		paint.setAlpha(alpha);
		return paint;
	}
	
	public int getSizePxDefaultPadding(Context context) {
		// The int cast drops any fraction of the converted pixel value; for example 10.75 pixels
		// becomes 10.
		return (int) LayoutUtil.convertDpToPixel(context, LibConfiguration.SIZE_DIP_PADDING);
	}

	public int getSizePxIcon(Context context) {
		return (int) LayoutUtil.convertDpToPixel(context, LibConfiguration.SIZE_DIP_ICON);
	}

	public int getSizePxIconLarge(Context context) {
		return (int) LayoutUtil.convertDpToPixel(context, LibConfiguration.SIZE_DIP_ICON_LARGE);
	}

	public View makeAnnotationIconView(Context context, String annotationId) {
		return this.makeAnnotationIconView(context, annotationId, false);
	}

	/**
	 * With a badge, Highlight, StrikeOut and Underline take the badged bitmap from BitmapService
	 * instead; in all other cases the badge flag passes through to the ToolIcon.
	 */
	public View makeAnnotationIconView(Context context, String annotationId, boolean withBadge) {
		Bitmap bitmap;

		// text markup annotations use their own badged icon instead of the badge overlay
		if (withBadge && ("Highlight".equals(annotationId) || "StrikeOut".equals(annotationId) || "Underline".equals(annotationId))) {
			bitmap = BitmapService.getInstance().getIconForAnnotation(annotationId, true);
			withBadge = false;
		} else {
			bitmap = BitmapService.getInstance().getIconForAnnotation(annotationId);
		}
		
		return this.makeIconView(context, bitmap, withBadge);
	}

	public ImageView makeColorPickerIconView(Context context, int color, boolean lineColor) {
		// lineColor picks the stroke-color icon instead of the fill-color icon; the ToolIcon is
		// never badged here.
		ImageView eachView = new ToolIcon(context, false);
		BitmapService bitmapService = BitmapService.getInstance();

		eachView.setImageBitmap(lineColor ? bitmapService.getIconForStrokeColorPicker(color) : bitmapService.getIconForColorPicker(color));

		return eachView;
	}

	/**
	 * The badge flag is handed to ToolIcon's constructor; this method only sets the bitmap.
	 */
	public View makeIconView(Context context, Bitmap iconBitmap, boolean withBadge) {

		ImageView imageView = new ToolIcon(context, withBadge);
		imageView.setImageBitmap(iconBitmap);

		return imageView;
	}

	public View makeIconView(Context context, String iconCode) {
		// Code-based variant that always builds an unbadged icon.
		return makeIconView(context, BitmapService.getInstance().getIcon(iconCode), false);
	}
}
