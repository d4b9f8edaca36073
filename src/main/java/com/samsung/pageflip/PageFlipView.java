/*
 * Hosts page-flip rendering on a SurfaceView that manages its own EGL context and forwards drawing
 * and touch to a PageFlipRenderer. Surface callbacks create EGL when the surface is created,
 * rebuild it on every later size change, and tear it down when the surface is destroyed. A 1x1 or
 * non-positive size marks the view invisible, which blocks drawing, touch forwarding and bitmap
 * uploads. During animation a PageTimer ticks on its own thread, and onTimer posts a message so
 * that draw runs on the Handler's thread. The renderer calls back through the mediator methods to
 * start or stop that timer or to request a single frame.
 */
package com.samsung.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 *  PageFlipView responsible for handling SurfaceView events
 */
public class PageFlipView extends SurfaceView implements SurfaceHolder.Callback,
PageTimer.CallBack, PageFlipInterface, PageFlipViewMediator 
{
	private PageTimer mRenderTimer;
	private SurfaceHolder 	mSurfaceHolder;
	private EGLInitializer 	mEGLInitializer;
	private PageFlipRenderer mPageFlipRenderer;
    private GL10 mGL;
    private Handler 		mMainHandler;
    private int 			mCounter;
    private Boolean			mDestroyedEGL;
    /** set until the first surface change has been handled */
    private Boolean			mFirstSurfaceChange;
    /** is the surface visible, if it was a (1x1) we declare it as invisible */
    private Boolean 		mInvisible;
    
    public PageFlipView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		initMembers(context);
	}
 
	public PageFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initMembers(context);
	}
	
	public PageFlipView(Context context) {
		super(context);
		
		initMembers(context);
	}
    
	private void initMembers(Context context) {
		mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

		mPageFlipRenderer = new PageFlipRenderer(context);
		mPageFlipRenderer.setViewMediator(this);
        mCounter = 0;
        
        // Starts 10 ms after startTimer and then fires every 16 ms, and the name must match the
        // string that onTimer and handleMessage test for.
        mRenderTimer = new PageTimer(this, "render_timer", 10, 16);
        
        // Built without a Looper argument, so it uses the constructing thread's looper, and every
        // timer-driven draw happens on that thread.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The isRunning test drops ticks that were already queued when endAnimation
                // stopped the timer.
                if ("render_timer".equals(msg.obj) && mRenderTimer.isRunning()) {
	    			draw(mGL);
                }
            }
        };
        
        mDestroyedEGL = false;
        mFirstSurfaceChange = true;
        mInvisible = true;
	}
	
	private void initEGL() {
		// The initializer and its attributes are built once, and each later call only reruns
		// initEGL on the same object.
		if (mEGLInitializer == null) {
			// The red, green, blue, alpha, depth and stencil sizes, in that order, feed both the
			// attribute list and setAttributeInfo.
			int    aRGBSizes[] = {5, 6, 5, 0, 16, 4};
	        final int aAttributes[] = {
	            EGL10.EGL_RED_SIZE,     aRGBSizes[0],
	            EGL10.EGL_GREEN_SIZE,   aRGBSizes[1],
	            EGL10.EGL_BLUE_SIZE,    aRGBSizes[2],
	            EGL10.EGL_ALPHA_SIZE,   aRGBSizes[3],
	            EGL10.EGL_DEPTH_SIZE,   aRGBSizes[4],
	            EGL10.EGL_STENCIL_SIZE, aRGBSizes[5],
	            // 4x multisampling
	            EGL10.EGL_SAMPLES, 4,
	            EGL10.EGL_SAMPLE_BUFFERS, 1,
	            EGL10.EGL_NONE
	        };

	        mEGLInitializer = new EGLInitializer(this, aAttributes);
			mEGLInitializer.setAttributeInfo(aRGBSizes[0], aRGBSizes[1], aRGBSizes[2], aRGBSizes[3], aRGBSizes[4], aRGBSizes[5]);
		}
        mEGLInitializer.initEGL();
        // Refreshed after every init because the renderer and draw always use the current mGL.
        mGL = mEGLInitializer.mGL;
	}
	
	private void destroyEGL() {
		if (mPageFlipRenderer != null) {
			// Textures are freed before cleanupGL, while the context they belong to still exists.
			mPageFlipRenderer.cleanUpTexture(mGL);
		}
		
		if (mEGLInitializer != null) {
			mEGLInitializer.cleanupGL();
		}
		
		mDestroyedEGL = true;
	}

    private void draw(GL10 gl) {
    	if (mInvisible) {
    		return;
    	}

	        // The renderer draws first, then the buffers swap, and only then is the renderer told
	        // the swap finished.
	        mPageFlipRenderer.onDrawFrame(gl);
	        mEGLInitializer.swapBuffers();
	        mPageFlipRenderer.onSwapBufferFinished();
    }
	@Override
	public void onWindowFocusChanged (boolean hasWindowFocus) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mInvisible == false) {
			mPageFlipRenderer.onTouchEvent(event);
		}
		// Returns true even when invisible, so the view always consumes the touch stream.
		return true;
	}
	
	@Override
    public void surfaceCreated(SurfaceHolder holder) {
		initEGL();
		mPageFlipRenderer.onSurfaceCreated(mGL, null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	// For example, 1x1, 0x800 or 480x0 all count as invisible, while 1x2 counts as visible.
    	if ((width == 1 && height == 1) || (width <= 0 || height <= 0)) { 
    		mInvisible = true;
    		
    	} else {
    		mInvisible = false;
			
    		// The timer is stopped before EGL may be rebuilt, so no queued tick draws against a
    		// context being replaced.
    		endAnimation();
    		
    		/* the first surface change keeps the EGL set up in surfaceCreated */
    		if (mFirstSurfaceChange == false) {
    			// On later changes the old context is dropped, which sets mDestroyedEGL so the
    			// block below recreates it at the new size.
    			destroyEGL();
    		} else {
    			mFirstSurfaceChange = false;
    		}
    		
    		if (mDestroyedEGL) {
    			initEGL();
    			mDestroyedEGL = false;
    		}
    		
    		mPageFlipRenderer.onSurfaceChanged(mGL, width, height);
            // One frame is drawn immediately so the new size shows even with no animation running.
            draw(mGL);
    	}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// The timer is stopped before EGL is destroyed, for the same reason as in surfaceChanged.
    	endAnimation();
    	
    	destroyEGL();
    }
	
	@Override
	public void setPageBitmaps(Bitmap[] bitmapArray) {
		if (mInvisible == false) {
			// Uploads only while visible and with a live context, and the swap shows the new pages
			// without a full draw cycle.
			if (mPageFlipRenderer != null && mDestroyedEGL == false) {
				mPageFlipRenderer.setPageBitmaps(mGL, bitmapArray);
				if (mEGLInitializer != null) {
					mEGLInitializer.swapBuffers();
				}
			} else if (mPageFlipRenderer == null) {
				Log.e(PageDefines.TAG, "PageFlipRenderer instance is not initilized.");
			} else if (mDestroyedEGL) {
				Log.e(PageDefines.TAG, "EGL was destroyed, please call this function after EGL is initialized.");
			}
		}
	}
	
	@Override
	public void setPageBitmapLoader(PageBitmapLoader pageBitmapLoader) {
		if (mPageFlipRenderer != null) {
			mPageFlipRenderer.setPageBitmapLoader(pageBitmapLoader);
		}
	}
	
	@Override
	public void addBypassTouchArea(int screenMode, Rect rect) {
		if (mPageFlipRenderer != null) {
			mPageFlipRenderer.addBypassTouchArea(screenMode, rect);
		}
	}
	
	
	@Override
	public void resetBypassTouchArea(int screenMode) {
		if (mPageFlipRenderer != null) {
			mPageFlipRenderer.resetBypassTouchArea(screenMode);
		}
	}

    
	@Override
	public void setGestureListener(GestureDetector.OnGestureListener onGestureListener) {
		if (mPageFlipRenderer != null) {
			mPageFlipRenderer.setGestureListener(onGestureListener);
		}
	}
	
	@Override
	public Boolean isAnimating() {
		if (mPageFlipRenderer != null) {
			return mPageFlipRenderer.isAnimating();
		}
		
		return false;
	}
    
	@Override
	public void onTimer(String timerName) {
		if (timerName == "render_timer") {
			Message toMain = mMainHandler.obtainMessage();
			toMain.obj = timerName;
			toMain.what = PageDefines.PAGE_ANIMATION_TIMER_ID;
			// Replacing any pending tick keeps at most one render message queued, so slow frames
			// merge instead of building a backlog.
			if (mMainHandler.hasMessages(PageDefines.PAGE_ANIMATION_TIMER_ID)) {
				mMainHandler.removeMessages(PageDefines.PAGE_ANIMATION_TIMER_ID);
			}
			mMainHandler.sendMessage(toMain);
		}		
	}
	
	/** Render Timer Start */
	@Override
	public void startAnimation() {
		mRenderTimer.startTimer();
	}
	
	/** Render Timer End */
	@Override
	public void endAnimation() {
		mRenderTimer.endTimer();
	}
	
	@Override
	public void requestRender() {
        // Draws synchronously on the calling thread and does nothing while the view is invisible.
        draw(mGL);
	}
}
