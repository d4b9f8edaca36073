/*
 * Renders the current page with OpenGL ES 1.x as flat textured quads, not as a bent sheet. On the
 * UI thread, index changes, size changes and horizontal swipes call updatePage, which has the
 * PageProvider fill the single shared CurlPage and then asks for a render. On the GL thread,
 * onDrawFrame uploads the page bitmaps when the page reports a change or the surface was
 * recreated, then draws either one quad or two halves. mCurrentIndex may equal the page count when
 * last-page curl is allowed, and an empty page is then shown.
 */
package com.garnobex.pageflip.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Page-turn view of the legacy EPUB reader. The PageProvider fills the current page (one page,
 * or in two-page mode the left half as back side and the right half as front side); a drag
 * sideways turns to the next or previous page, a short touch is a tap.
 */
public class CurlView extends GLSurfaceView implements GLSurfaceView.Renderer {
	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	/** Set by the page provider while it renders pages; no turn starts meanwhile. */
	public boolean __isPageLoading = false;

	public interface PageProvider {
		int getPageCount();

		void setCurrentPage(int index);

		void updatePage(CurlPage page, int width, int height, int index, int side, int backside);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	public interface OnTouchEvent {
		void onTapUp(int x, int y);

		void onLongPress(int x, int y);
	}

	public interface OnPageStartEnd {
		void onStart();

		void onEnd();
	}

	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private OnPageFlipDone mOnPageFlipDone;
	private OnTouchEvent mOnTouchEvent;
	private OnPageStartEnd mOnPageStartEnd;
	private boolean mAllowLastPageCurl = true;
	private int mViewMode = SHOW_ONE_PAGE;
	private int mCurrentIndex = 0;
	/**
	 * The single page object is written by updatePage and clearPage and read by onDrawFrame on the
	 * GL thread.
	 */
	private final CurlPage mPage = new CurlPage();
	private int mBackgroundColor = Color.WHITE;
	private int mWidth;
	private int mHeight;
	private float mDownX;
	private float mDownY;
	private long mDownTime;
	private final int mTouchSlop;
	/**
	 * Texture name 0 holds the front side and name 1 the back side, which is drawn only in
	 * two-page mode.
	 */
	private final int[] mTextureIds = new int[2];
	private boolean mTexturesMade;
	private boolean mReupload;

	public CurlView(Context context) {
		this(context, null);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A swipe must travel four times the system touch slop, so with a scaled slop of 8 px a
		// horizontal drag needs more than 32 px.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		setRenderer(this);
		// Frames are drawn only after requestRender, which every change here calls.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
		// A new provider always starts at the first page.
		mCurrentIndex = 0;
		updatePage();
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public void setOnPageFlipDone(OnPageFlipDone listener) {
		mOnPageFlipDone = listener;
	}

	public void setOnTouchEvent(OnTouchEvent listener) {
		mOnTouchEvent = listener;
	}

	public void setOnPageStartEnd(OnPageStartEnd listener) {
		mOnPageStartEnd = listener;
	}

	/** Whether the last page may be turned away (to an empty page). */
	public void setAllowLastPageCurl(boolean allow) {
		mAllowLastPageCurl = allow;
	}

	public int getViewMode() {
		return mViewMode;
	}

	public void setViewMode(int viewMode) {
		// Values other than the two modes are ignored without a redraw.
		if (viewMode == SHOW_ONE_PAGE || viewMode == SHOW_TWO_PAGES) {
			mViewMode = viewMode;
			updatePage();
		}
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setCurrentIndex(int index) {
		if (mPageProvider == null || index < 0) {
			mCurrentIndex = 0;
		} else {
			// With last-page curl allowed, the index may go one past the end: 10 pages allow
			// 0..10; otherwise 0..9.
			int last = mAllowLastPageCurl ? mPageProvider.getPageCount() : mPageProvider.getPageCount() - 1;
			mCurrentIndex = Math.max(0, Math.min(index, last));
		}
		updatePage();
	}

	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
		requestRender();
	}

	/** Drops the page shown, e.g. before the reader re-lays out its pages. */
	public void clearPage() {
		mPage.reset();
		requestRender();
	}

	private void updatePage() {
		if (mPageProvider == null) {
			return;
		}
		mPageProvider.setCurrentPage(mCurrentIndex);
		if (mCurrentIndex < mPageProvider.getPageCount()) {
			// In two-page mode each side gets half the width, so a 1080 px view asks the provider
			// for 540 px sides. SIDE_BOTH lets the provider fill both sides at once.
			int width = mViewMode == SHOW_TWO_PAGES ? mWidth / 2 : mWidth;
			mPage.reset();
			mPageProvider.updatePage(mPage, width, mHeight, mCurrentIndex, CurlPage.SIDE_BOTH, 0);
		} else {
			// The index is past the last page, which only happens when last-page curl is allowed,
			// so a cleared white page is shown.
			mPage.reset();
		}
		requestRender();
	}

	private void turn(boolean forward) {
		// Turns are refused while the provider is still rendering pages or when there is no
		// provider.
		if (__isPageLoading || mPageProvider == null) {
			return;
		}
		int count = mPageProvider.getPageCount();
		if (forward) {
			// At the end, onEnd is reported instead of turning; with curl allowed, the end is only
			// hit once the empty page past the last one is showing.
			boolean last = mAllowLastPageCurl ? mCurrentIndex >= count : mCurrentIndex >= count - 1;
			if (last) {
				if (mOnPageStartEnd != null) mOnPageStartEnd.onEnd();
				return;
			}
			// The listener hears of the turn before the index changes, then again after the new
			// page is filled, receiving this view.
			if (mOnPageFlipDone != null) mOnPageFlipDone.onPageFlipRightDone();
			mCurrentIndex++;
			updatePage();
			if (mOnPageFlipDone != null) mOnPageFlipDone.onPageFlipRightDoneAfter(this);
		} else {
			// Page 0 cannot go back, so onStart is reported instead.
			if (mCurrentIndex <= 0) {
				if (mOnPageStartEnd != null) mOnPageStartEnd.onStart();
				return;
			}
			if (mOnPageFlipDone != null) mOnPageFlipDone.onPageFlipLeftDone();
			mCurrentIndex--;
			updatePage();
			if (mOnPageFlipDone != null) mOnPageFlipDone.onPageFlipLeftDoneAfter(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownTime = event.getEventTime();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			// A swipe must exceed the slop horizontally and be more horizontal than vertical;
			// anything else counts as a tap or a long press.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				// dragging to the left uncovers the next page
				turn(dx < 0);
			} else if (mOnTouchEvent != null) {
				// A long press is only recognised on release, by how long the finger was held; it
				// reports the down point, while a tap reports the up point.
				if (event.getEventTime() - mDownTime >= ViewConfiguration.getLongPressTimeout()) {
					mOnTouchEvent.onLongPress((int) mDownX, (int) mDownY);
				} else {
					mOnTouchEvent.onTapUp((int) event.getX(), (int) event.getY());
				}
			}
			return true;
		default:
			// Consuming every action keeps later events of the gesture, such as the up event,
			// coming to this view.
			return true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		mWidth = w;
		mHeight = h;
		if (mSizeChangedObserver != null) {
			mSizeChangedObserver.onSizeChanged(w, h);
		}
		// The new size is stored before updatePage so that the provider renders bitmaps at the new
		// dimensions.
		updatePage();
	}

	// GLSurfaceView.Renderer: the page as textured quads, the back side mirrored on the left in
	// two-page mode.

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// a new surface has no textures yet: upload the page again
		mTexturesMade = false;
		mReupload = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection maps the unit square to the viewport, so quads are placed in 0..1
		// coordinates whatever the view size.
		gl.glOrthof(0f, 1f, 0f, 1f, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClearColor(Color.red(mBackgroundColor) / 255f, Color.green(mBackgroundColor) / 255f,
				Color.blue(mBackgroundColor) / 255f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (!mTexturesMade) {
			// Texture names are made on the GL thread at the first frame after a surface is
			// created.
			gl.glGenTextures(2, mTextureIds, 0);
			mTexturesMade = true;
		}
		// The non-short-circuit | always runs takeChanged, so the changed flag is cleared even
		// when the upload is already forced by mReupload.
		boolean upload = mPage.takeChanged() | mReupload;
		mReupload = false;
		if (mViewMode == SHOW_TWO_PAGES) {
			// In two-page mode the back side fills the left half mirrored, using texture 1, and
			// the front side fills the right half.
			drawSide(gl, CurlPage.SIDE_BACK, 1, 0f, 0.5f, true, upload);
			drawSide(gl, CurlPage.SIDE_FRONT, 0, 0.5f, 1f, false, upload);
		} else {
			drawSide(gl, CurlPage.SIDE_FRONT, 0, 0f, 1f, false, upload);
		}
	}

	private void drawSide(GL10 gl, int side, int texture, float left, float right, boolean mirror, boolean upload) {
		Bitmap bitmap = mPage.getTexture(side);
		// A side without a usable bitmap is skipped, leaving the background colour.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIds[texture]);
		if (upload) {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// The bitmap goes to the GPU only when it changed; otherwise the texture already bound
			// is drawn again.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		// Mirroring swaps the horizontal texture coordinates, so the left half shows the back
		// bitmap flipped.
		float u0 = mirror ? 1f : 0f;
		float u1 = mirror ? 0f : 1f;
		FloatBuffer vertices = floats(new float[] { left, 0f, right, 0f, left, 1f, right, 1f });
		// v is 1 at the bottom vertices because bitmap rows start at the top while this projection
		// has y growing upward.
		FloatBuffer coords = floats(new float[] { u0, 1f, u1, 1f, u0, 0f, u1, 0f });
		int color = mPage.getColor(side);
		// The page colour tints the texture, since fixed-function texturing multiplies by the
		// current colour by default.
		gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords);
		// The four vertices run bottom-left, bottom-right, top-left, top-right, which is the order
		// a two-triangle strip needs.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private static FloatBuffer floats(float[] values) {
		// GL vertex pointers need a direct buffer in native byte order; each float takes 4 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
