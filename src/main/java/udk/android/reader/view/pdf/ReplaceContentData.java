/*
 * Holds a replacement content's destination URI and two poster images, normal and complete, either
 * given as bitmaps or fetched lazily from URLs. Each poster getter returns the cached bitmap, or
 * else starts a single background download and returns null. Once the bitmap decodes, the supplied
 * callback is called from the download thread. A loading flag per poster prevents parallel
 * downloads and is cleared on failure, so a later call tries again.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import udk.android.util.IOUtil;
import udk.android.util.LogUtil;

/**
 * Replace Content의 정보를 담는 Class
 */
public class ReplaceContentData {

	private String destUri;
	private String posterNormalUrl = null;
	/**
	 * Stays true from the start of a download; after a success the non-null bitmap short-circuits
	 * the getter, so the flag no longer matters.
	 */
	private boolean posterNormalLoading = false;
	private Bitmap posterNormal;
	private String posterCompleteUrl = null;
	private boolean posterCompleteLoading = false;
	private Bitmap posterComplete;

	/**
	 * Constructor<br />
	 * 포스터 이미지를 Bitmap으로 입력한 경우 사용한다.
	 */
	public ReplaceContentData(String destUri, Bitmap posterNormal, Bitmap posterComplete){
		this.destUri = destUri;
		this.posterNormal = posterNormal;
		this.posterComplete = posterComplete;
	}

	/**
	 * Constructor<br />
	 * 포스터 URL 이미지를 Bitmap으로 입력된 URL로 다운로드하여 받아오는 경우 사용한다.
	 */
	public ReplaceContentData(String destUri, String posterNormalUrl, String posterCompleteUrl){
		this.destUri = destUri;
		this.posterNormalUrl = posterNormalUrl;
		this.posterCompleteUrl = posterCompleteUrl;
	}

	public String getDestURI(){
		return this.destUri;
	}

	public Bitmap getPosterComplete(final Runnable onContentReady){
		if(this.posterComplete != null){
			return this.posterComplete;
		}

		// With no URL, or with a download already running, there is nothing to start, and the
		// caller gets null.
		if(TextUtils.isEmpty(posterCompleteUrl) || this.posterCompleteLoading){
			return null;
		}

		// The flag is set before the thread starts, so a second call made in the meantime returns
		// null instead of downloading again.
		this.posterCompleteLoading = true;
		new Thread(new Runnable() {
			public void run() {
				try{
					URL url = new URL(posterCompleteUrl);
					URLConnection conn = IOUtil.openURLConnection(url, null);
					// If decoding yields null, the loading flag is cleared, and a later call
					// downloads again.
					try(InputStream in = conn.getInputStream()){
						posterComplete = BitmapFactory.decodeStream(in);
					}
					if(posterComplete == null){
						posterCompleteLoading = false;
						return;
					}

					if(onContentReady != null){
						// The callback runs on the download thread, not the UI thread.
						onContentReady.run();
					}
				}
				catch(Throwable t){
					// Any failure, such as a malformed URL or an I/O error, clears the flag so the
					// next call retries.
					posterCompleteLoading = false;
					LogUtil.e(t);
				}
			}
		}).start();

		return null;
	}

	public Bitmap getPosterCompleteBitmap() {
		return posterComplete;
	}

	public Bitmap getPosterNormal(final Runnable onContentReady){
		if(this.posterNormal != null){
			return this.posterNormal;
		}

		// Same guard as the complete poster: no URL, or a download already running, returns null
		// without starting another.
		if(TextUtils.isEmpty(posterNormalUrl) || this.posterNormalLoading){
			return null;
		}

		// Set before the thread starts, so repeated calls during the download do not spawn more
		// threads.
		this.posterNormalLoading = true;
		new Thread(new Runnable() {
			public void run() {
				try{
					URL url = new URL(posterNormalUrl);
					URLConnection conn = IOUtil.openURLConnection(url, null);
					try(InputStream in = conn.getInputStream()){
						posterNormal = BitmapFactory.decodeStream(in);
					}
					if(posterNormal == null){
						posterNormalLoading = false;
						return;
					}

					// Invoked on the background thread only after a non-null bitmap has been
					// decoded.
					if(onContentReady != null){
						onContentReady.run();
					}
				}
				catch(Throwable t){
					posterNormalLoading = false;
					LogUtil.e(t);
				}
			}
		}).start();

		return null;
	}

	public Bitmap getPosterNormalBitmap() {
		return posterNormal;
	}

	public void setDestURI(String destUri){
		this.destUri = destUri;
	}

	public void setPosterComplete(Bitmap poster) {
		this.posterComplete = poster;
	}

	public void setPosterNormal(Bitmap poster) {
		this.posterNormal = poster;
	}
}
