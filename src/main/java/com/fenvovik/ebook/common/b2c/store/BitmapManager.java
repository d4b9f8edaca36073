package com.fenvovik.ebook.common.b2c.store;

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
import com.fenvovik.ebook.common.b2c.common.EBookClientNetworkChk;
import com.fenvovik.ebook.common.b2c.common.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapManager {
	private static final int BUFF_SIZE = 1024;
	private final static byte[] buffer = new byte[BUFF_SIZE];	

	private static int Type = 0; // default
	public static enum ImageType {
		REFLECTION,
		NONE_REFLECTION;
	}
	private static final int reflectionGap = 2;
	private final static Map<String, Bitmap> fastBitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final static Map<String, Boolean> resultCache = Collections.synchronizedMap(new HashMap<String, Boolean>());

	public static void deleteCachedBitmap(){
		if(!fastBitmapCache.isEmpty()){
			fastBitmapCache.clear();
		}
		
		if(!resultCache.isEmpty()){
			resultCache.clear();
		}		
	}
	
	/**
	 * 표지 이미지를 백그라운드에서 받아 ImageView 에 설정
	 * imageType 이 REFLECTION 이면 Reflection Effect 를 주고 NONE_REFLECTION 이면 그대로 사용
	 */

	public static void SetBookCover(final String url, final ImageView imageView, ImageType imageType) {
		Type = imageType.ordinal();

		boolean flag = false;
		try 
		{		
			if(resultCache.containsKey(url))
				flag = resultCache.get(url);				

			if (!flag)
			{	// Image Loading 전에 기본 표지를 가져다 놓고 그 이미지가 사라지면서 새로운 이미지가 나타나는 것을 방지
				Bitmap temp = NULL_Bitmap();
				fastBitmapCache.put(url, temp);
			}
		}
		catch (OutOfMemoryError e) {
			DebugSet.Debug("KYB_EB", "BitmapManager SetBookCover OutOfMemoryError1 "+e.getMessage());
			deleteCachedBitmap();
			return;
		}
		catch (Exception ex)
		{
			DebugSet.Debug("KYB_EB", "BitmapManager SetBookCover Exception1 "+ex.getMessage());
			return;
		}

		if (fastBitmapCache.containsKey(url))
		{
			Bitmap reference = fastBitmapCache.get(url);
			imageView.setImageBitmap(reference);

			flag = false;
			if(resultCache.containsKey(url))
				flag = resultCache.get(url);
			if (flag)
				return;
		}

		// A view reused for another book meanwhile shows that book's image instead of the one set
		// here, and keeps it (ImageView reuses one BitmapDrawable for setImageBitmap).
		final Bitmap shown = imageView.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
		final Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message message)
			{
				if (message.obj != null)
				{
					if (imageView.getDrawable() instanceof BitmapDrawable
							&& ((BitmapDrawable) imageView.getDrawable()).getBitmap() == shown)
						imageView.setImageBitmap((Bitmap) message.obj);
					resultCache.put(url, true);
				}
			}
		};

		Thread thread = new Thread() 
		{
			@Override
			public void run() 
			{			
				Bitmap bitmap = null;
				try
				{
					if(Type == ImageType.REFLECTION.ordinal())
						bitmap = ReflectionEffect(ImgRscToBitmap(url));
					else if(Type == ImageType.NONE_REFLECTION.ordinal())
						bitmap = ImgRscToBitmap(url);

					if (bitmap != null)
					{
						fastBitmapCache.put(url, bitmap);
						Message message = handler.obtainMessage(1, bitmap);
						handler.sendMessage(message);
					}
				}
				catch (OutOfMemoryError e) {
					DebugSet.Debug("", "BitmapManager SetBookCover OutOfMemoryError2 : "+e.getMessage());
					deleteCachedBitmap();
				}catch (Exception ex)
				{
					DebugSet.Debug("", "BitmapManager SetBookCover Exception2 : "+ex.getMessage());
					// Ends this loader thread; the default cover stays.
					return;
				}
			}
		};
		thread.start();
	}

	public static void update()
	{
	}

	public static Bitmap ImgRscToBitmap(String url) throws MalformedURLException, IOException, Exception
	{
		DebugSet.Debug("test", "************************");
		DebugSet.Debug("test", "url : "+url);
		DebugSet.Debug("test", "************************");
		Bitmap bm = null;		
		BufferedInputStream bis = null;		
		
		try
		{
			if(!EBookClientNetworkChk.chkClientNetwork())
				return bm;
			
			URL urltest = new URL(url);

			//Timeout 설정
			HttpURLConnection conn  = (HttpURLConnection) urltest.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(10000);

			conn.connect();
			bis = new BufferedInputStream(conn.getInputStream(), BUFF_SIZE);			

			ByteArrayOutputStream bos = new ByteArrayOutputStream();		
			BufferedOutputStream  out = new BufferedOutputStream(bos, BUFF_SIZE);
			FileUtil.streamCopy(bis, out);
			
			byte[] data = bos.toByteArray();
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inSampleSize = 1;
			bm = BitmapFactory.decodeByteArray(data , 0, data .length, bfo);
		}
		catch (UnknownHostException ex)
		{
			DebugSet.Debug("", "BitmapManager SetBookCover UnknownHostException : "+ex.getMessage());
			bm = null;
		}
		catch (SocketTimeoutException ex)
		{
			DebugSet.Debug("", "BitmapManager SetBookCover SocketTimeoutException : "+ex.getMessage());
			bm = null;
		}
		catch (OutOfMemoryError e) {
			bm = null;
		}
		catch (Exception ex)
		{
			DebugSet.Debug("", "BitmapManager SetBookCover Exception : "+ex.getMessage());
			bm = null;
		}
		finally
		{
			if(bis != null)
				bis.close();
		}
		return bm;

	}
	private static Bitmap ReflectionEffect(Bitmap bm) throws Exception {
		int width = bm.getWidth();
		int height = bm.getHeight();

		// This will not scale but will flip on the Y axis
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// Create a Bitmap with the flip matrix applied to it.
		// We only want the bottom fifth of the image.
		Bitmap reflectionImage = Bitmap.createBitmap(bm, 0, height - (height / 5),
				width, (height / 5), matrix, false);

		// Create a new bitmap with same width but taller to fit reflection
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + (height / 5)), Bitmap.Config.ARGB_8888);

		// Create a new Canvas with the bitmap that's big enough for
		// the image plus gap plus reflection
		Canvas canvas = new Canvas(bitmapWithReflection);
		// Draw in the original image
		canvas.drawBitmap(bm, 0, 0, null);

		// Draw in the reflection
		Paint deafaultPaint = new Paint();
		canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		// Create a shader that is a linear gradient that covers the reflection
		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, bm.getHeight(), 0,
				bitmapWithReflection.getHeight() + reflectionGap, 0x30ffffff, 

				0x00ffffff, Shader.TileMode.CLAMP);

		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width, 
				bitmapWithReflection.getHeight() + reflectionGap, paint);

		return bitmapWithReflection;
	}
	
	private static Bitmap NULL_Bitmap() throws OutOfMemoryError, Exception{
		Bitmap null_bmp = null;
		
		if(Type == ImageType.REFLECTION.ordinal())
			null_bmp	= ReflectionEffect(BitmapFactory.decodeResource(EBookCaseApplication.Instance().getResources(),R.drawable.defaultcover));
		else if(Type == ImageType.NONE_REFLECTION.ordinal())
			null_bmp	= BitmapFactory.decodeResource(EBookCaseApplication.Instance().getResources(),R.drawable.defaultcover);

		return null_bmp;
	}
}
