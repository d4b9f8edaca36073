/*
 * Puts book cover bitmaps into ImageViews through two static synchronized maps keyed by file path.
 * fastBitmapCache holds the bitmap last stored for a path, either a default cover or a decoded
 * one. resultCache marks paths whose decoded bitmap has reached a view. SetBookCover shows a
 * default cover for any path not yet marked, then starts a thread that decodes the file at reduced
 * size and passes the result to a Handler on the calling thread. The static Type field, set on
 * each call, chooses whether the default cover gets a reflection.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DebugSet;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BookShelfCoverManager {
	/**
	 * Entries keep their bitmaps until deleteCachedBitmap clears the map; an out-of-memory error
	 * on either thread triggers that clear.
	 */
	private final static Map<String, Bitmap>		fastBitmapCache	= Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * A true entry means the decoded bitmap was handed to a view, so SetBookCover can use the
	 * cached bitmap without decoding again.
	 */
	private final static Map<String, Boolean>		resultCache		= Collections.synchronizedMap(new HashMap<String, Boolean>());

	private final static int						BUFF_SIZE		= 1024;
	private final static byte[]						buffer			= new byte[BUFF_SIZE];
	/**
	 * Pixel rows between the image and its reflection.
	 */
	private final static int						reflectionGap	= 2;										// 여백

	/**
	 * Holds the ordinal of the most recent ImageType and is shared by all calls. NULL_Bitmap reads
	 * it, so it must be set before the default cover is built.
	 */
	private static int								Type			= 0;

	/**
	 * Clears only the map entries and does not recycle the bitmaps. Afterwards every path gets a
	 * default cover and a new decode on its next request.
	 */
	public static void deleteCachedBitmap() {
		if (!fastBitmapCache.isEmpty()) {
			fastBitmapCache.clear();
		}
		if (!resultCache.isEmpty()) {
			resultCache.clear();
		}
	}

	/**
	 * 북 커버를 설정한다.
	 */
	public static void SetBookCover(final File file, final ImageView imageView, ImageType type) {

		// Must be set before NULL_Bitmap runs below, because NULL_Bitmap reads this field rather
		// than taking a parameter.
		Type = type.ordinal();
		boolean result = false;

		try {
			// 로딩해놓은 이미지를 가져온다
			if (resultCache.containsKey(file.getPath())) {
				result = resultCache.get(file.getPath()).booleanValue();
			}

			// 로딩해놓은 이미지가 없다면 디폴트 이미지로 세팅
			if (!result) {
				// This runs for every path not yet marked in resultCache. It replaces even a
				// decoded bitmap that the background thread stored but the handler has not yet
				// confirmed.
				Bitmap defaultImg = NULL_Bitmap();

				fastBitmapCache.put(file.getPath(), defaultImg);
			}

		} catch (OutOfMemoryError e) {
			DebugSet.Debug("KYB_EB", "BitmapManager SetBookCover OutOfMemoryError1 " + e.getMessage());
			deleteCachedBitmap();
			return;
		} catch (Exception e) {
			DebugSet.Debug("KYB_EB", "BitmapManager SetBookCover Exception1 " + e.getMessage());
			return;
		}

		// image Bitmap을 불러온다
		// 로딩해놓은 이미지 && 이미지 load 여부 = true 일경우
		if (fastBitmapCache.containsKey(file.getPath())) {
			Bitmap reference = fastBitmapCache.get(file.getPath());

			imageView.setImageBitmap(reference);
			// The flag is read again here so that only a delivered decoded image ends the call
			// early; otherwise a new decode thread starts on every call.
			result = false;

			if (resultCache.containsKey(file.getPath())) {
				result = resultCache.get(file.getPath()).booleanValue();
			}

			if (result) {
				return;
			}
		}

		// The Handler is built on the calling thread, so the view update in handleMessage runs
		// there and not on the decode thread. A view reused for another book meanwhile shows that
		// book's image instead of the one set here, and keeps it (ImageView reuses one
		// BitmapDrawable for setImageBitmap, so the bitmap tells them apart).
		final Bitmap shown = imageView.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
		final Handler handler = new Handler() {

			public void handleMessage(Message message) {
				if (message.obj != null) {
					if (imageView.getDrawable() instanceof BitmapDrawable
							&& ((BitmapDrawable) imageView.getDrawable()).getBitmap() == shown) {
						imageView.setImageBitmap((Bitmap) message.obj);
					}
					// The path is marked done even when the view has moved to another book, so
					// later requests use the cached bitmap.
					resultCache.put(file.getPath(), true);
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					// A sample size of 2 halves each dimension. For example, a 600x800 cover
					// decodes to 300x400, a quarter of the pixels.
					bfo.inSampleSize = 2;

					bm = BitmapFactory.decodeFile(file.getPath(), bfo);

					if (bm != null) {
						// The cache is filled on the decode thread before posting; resultCache is
						// set only later on the handler's thread.
						fastBitmapCache.put(file.getPath(), bm);
						Message message = handler.obtainMessage(1, bm);
						handler.sendMessage(message);
					}
				} catch (OutOfMemoryError e) {
					DebugSet.Debug("", "BitmapManager SetBookCover OutOfMemoryError2 : " + e.getMessage());
					// Both caches are dropped to free memory, and the partly handled bitmap is
					// recycled if the decode had returned it.
					deleteCachedBitmap();

					if (bm != null) {
						bm.recycle();
						System.gc();
					}

				} catch (Exception e) {
					DebugSet.Debug("", "BitmapManager SetBookCover Exception2 : " + e.getMessage());
					// skip : 이미지를 찾지 못할경우 디폴트 이미지로 대체
					return;
				}
			}
		};
		thread.start();
	}

	/**
	 * Builds a new bitmap with the source on top and a flipped copy of its bottom fifth below. For
	 * example, a 100x150 source takes rows 120 to 149, flips them, and gives a 100x180 result.
	 */
	private static Bitmap ReflectionEffect(Bitmap bm) throws Exception {
		Bitmap reflectionBitmap = null;

		int width = bm.getWidth();
		int height = bm.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		Bitmap reflectionImage = Bitmap.createBitmap(bm, 0, height - (height / 5), width, height / 5, matrix, false);
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 5), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);

		canvas.drawBitmap(bm, 0, 0, null);

		Paint deafaultPaint = new Paint();
		// Fills the gap rows with the default paint, which is opaque black.
		canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		Paint paint = new Paint();

		// DST_IN keeps the pixels already drawn, scaled by the gradient's alpha. The reflection
		// fades from alpha 0x30, about 19 percent, to fully transparent.
		LinearGradient shader = new LinearGradient(0, bm.getHeight(), 0, bitmapWithReflection.getHeight()
				+ reflectionGap, 0x30FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);

		reflectionBitmap = bitmapWithReflection;

		return reflectionBitmap;
	}

	/**
	 * NULL Bitmap 반환
	 */
	private static Bitmap NULL_Bitmap() throws OutOfMemoryError, Exception {
		// Returns the default cover, either with the reflection effect or plain, depending on
		// Type.
		Bitmap null_bmp = null;

		if (Type == ImageType.REFLECTION.ordinal()) {
			// 기본 디폴트 커버 리플렉션 이펙트
			null_bmp = ReflectionEffect(BitmapFactory.decodeResource(EBookCaseApplication.Instance().getResources(),
					R.drawable.defaultcover));

		} else if (Type == ImageType.NONE_REFLECTION.ordinal()) {
			// 기본 디폴트 커버
			null_bmp = BitmapFactory.decodeResource(EBookCaseApplication.Instance().getResources(),
					R.drawable.defaultcover);
		}

		return null_bmp;
	}

	public static enum ImageType {
		REFLECTION, NONE_REFLECTION
	}
}
