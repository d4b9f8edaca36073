/*
 * Renders a page-turn effect with OpenGL ES 1.x and turns touch input into page animations.
 * Touches enter through onTouchEvent, which feeds a GestureDetector whose onDown, onFling and
 * onSingleTapUp callbacks, together with the direct move and up handlers, choose an animation
 * type, set start and end points through PageTransform and PageAnimation, and raise mIsAnimating.
 * Each onDrawFrame steps the animation to a new finger position and lets PageTransform derive the
 * curled page from it. It then writes two masks into the stencil buffer and draws the page, its
 * back face, the revealed page and the shadows through those masks in a fixed order. When a
 * previous or next animation finishes, the request waits in mRequestPageType until
 * onSwapBufferFinished asks the PageBitmapLoader to move, and gestures stay blocked until
 * setPageBitmaps uploads the new bitmaps. onSurfaceCreated has to build the objects before
 * onSurfaceChanged sizes them, and both must run before any drawing.
 */
package com.samsung.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts both as the GL renderer and as the gesture listener, so the same fields drive input and
 * drawing. An optional external listener sees most gesture callbacks first and can take them over.
 */
public class PageFlipRenderer implements GLSurfaceView.Renderer, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    /////////////////////////////////////////
    // Member of Class	
	
	/* Gesture process value */
	final Boolean mUseGesture = true;
	
    /* Shadow Size */
    final int SHADOW_WIDTH = 60;    
	final int DEFAULT_Z = 0;
	
	/**
	 * Current animation state, PAGE_NO_ANIMATION when idle. PAGE_FINGER_GRIP_ANIMATION is set by
	 * onTouchMove while mIsAnimating stays false, so the page follows the finger without
	 * PageAnimation stepping it.
	 */
	private PageAnimationType mAnimationType = PageAnimationType.PAGE_NO_ANIMATION;
	/**
	 * Written only by endAnimation. onSingleTapUp ignores taps while the last ended animation was
	 * a holding one.
	 */
	private PageAnimationType mPrevAnimationType = PageAnimationType.PAGE_NO_ANIMATION;
	private int mViewWidth = 0;
	private int mViewHeight = 0;

	/* Point Ration */
	private float mWidthRatio = 1.0f;
	/**
	 * Fraction of the power-of-two texture that the page bitmap actually fills, used to scale
	 * texture coordinates. A 720 pixel wide bitmap in a 1024 wide texture gives 0.703125.
	 */
	private float mHeightRatio = 1.0f;

	/**
	 * PREV and NEXT paging come from a fling or a tap, the RELEASE types from lifting a finger,
	 * HOLDING from pressing near the right edge, and FINGER_GRIP from dragging.
	 */
	enum PageAnimationType
	{
		PAGE_NO_ANIMATION,
		PAGE_HOLDING_ANIMATION,
		PAGE_PREV_PAGING_ANIMATION,
		PAGE_NEXT_PAGING_ANIMATION,
		PAGE_RELEASE_PREV_PAGE_ANIMATION,
		PAGE_RELEASE_NEXT_PAGE_ANIMATION,
		PAGE_RELEASE_BACK_MOVE_ANIMATION,
		PAGE_FINGER_GRIP_ANIMATION,
	};
	
	
	 /* Texture Info */
    int m_texture[];
	
	/**
	 * Front-face texture coordinates. Each frame they are rebuilt from texfi multiplied by the
	 * width and height ratios, so only the filled part of the texture is sampled.
	 */
	float texCoords[]={
			0.0f,1.0f,
			1.0f,1.0f,
			1.0f,0.0f,
			0.0f,0.0f
		};

	/**
	 * Back-face coordinates, mirrored horizontally so the back of a turning page shows the image
	 * reversed. They are rebuilt from texbi.
	 */
	float texbacCoords[]={
			1.0f,1.0f,
			0.0f,1.0f,
			0.0f,0.0f,
			1.0f,0.0f
		};
	
	/**
	 * Unscaled front template. It is kept apart from texCoords so the scaling can be redone
	 * whenever the ratios change.
	 */
	int[] texfi = {
			0,1,
			1,1,
			1,0,
			0,0
	};
	
	/**
	 * Unscaled mirrored template for texbacCoords.
	 */
	int[] texbi = {
			1,1,
			0,1,
			0,0,
			1,0
	};

    
    /* Texture ID */
    int m_texture_id=0;
    
    /* Stencil Mask */
    final int FULL_PAGE_MASK = 3;

    float m_a;
    float m_b;
	/**
	 * Last pointer position in world coordinates: x from the left edge, y upward from the vertical
	 * centre (see SceenToWorld).
	 */
	Point mMousePos;
	/**
	 * Point from which PageTransform shapes the curl on every frame. While animating it is set by
	 * updateAnimationInfo, and during a finger grip it is the raw pointer.
	 */
	Point mFingerPos;
	/**
	 * Where the current touch began. The release and grip decisions test this x, not the current
	 * one.
	 */
	Point mDownMousePos;
	private PageAnimation mAnimation;
	private PageTransform mTransform;
	
	private Boolean mNeedToFixTextureCoord;

    /* Shadow Value */
    final float SHADOW_ALPHA = 0.0f;
    /**
     * Grey level at the dark edge of the shadow strips. It ramps up to 255 across the strip.
     */
    final int SHADOW_COLOR = 150;

    /* Pre-Defined Posisition Marco */
    final int LeftTop = 0;
    final int LeftBottom = 1;
    final int RightTop = 2;
    final int RightBottom = 3;
    final int NoLeftFlip = 4;
    final int NoRightFlip = 5;
  
    final int None = 0x0;
    final int Left = 0x1;
    final int Right = 0x2; 

    float m_r;
    float m_g;
    
    /**
     * Keeps onSurfaceCreated from rebuilding the objects and textures on a second call.
     */
    private Boolean mInitialized = false;

    boolean m_blend;
    boolean m_stancil;
    boolean m_stencil;
    boolean m_visible;
    
    int m_dfactor;
    int m_sfactor;
    int m_stencil_func;
    int m_mask;
    int m_fail;
    int m_zfail;
    int m_zpass;
    
    /**
     * Set in setPageBitmaps from whether the first bitmap is non-null.
     */
    private Boolean mEnableLeftPaging = false;
    /**
     * Set in setPageBitmaps from whether the last bitmap is non-null. It gates every move toward
     * the next page.
     */
    private Boolean mEnableRightPaging = false;
    /**
     * True from changePageBitmaps until setPageBitmaps. While it is true, onDown, onFling and
     * onSingleTapUp ignore input, so a second page change cannot start before the new bitmaps
     * arrive.
     */
    private Boolean mRequestedChagePageBitmaps = false;
    
    /**
     * Left and right thirds of the view in world coordinates, rebuilt in onSurfaceChanged and used
     * by decideAnimationForSingleTap.
     */
    private Rect mPrevTappingRect;
    private Rect mNextTappingRect;
    
    /**
     * Set when a press starts a drag in the right-hand area. onTouchMove and onTouchUp act only
     * while it is set.
     */
    private Boolean mTouchDowned = false;
    /**
     * Cleared on each surface change and set once any bitmap is uploaded. Until then onDrawFrame
     * only clears the screen.
     */
    private Boolean mTextureLoaded = false;
    
    /**
     * These rectangles are in raw view pixels, because isBypassArea tests MotionEvent coordinates
     * directly, not world coordinates. Duplicates are kept.
     */
    private Vector<Rect> mBypassTouchAreaForPortrait = new Vector<Rect>();
    private Vector<Rect> mBypassTouchAreaForLandscape = new Vector<Rect>();

	/* Gesture Listener */
    private GestureDetector.OnGestureListener mGestureListener = null;
	
	/////////////////////////////////////////
	
	/* For Landscape */
	Rect border_h;
	/* For Portrait */
	Rect border_v;
	
	
	/////////////////////////////////////////
    int m_image_texture [];
    /**
     * Two GL names: index 0 holds a strip that is dark at its left edge, index 1 the mirror image,
     * dark at its right edge.
     */
    int m_shadow_texture [];
    int m_ref;
    /**
     * ARGB of the top-left pixel of the current page bitmap. drawObject uses it to tint the fog on
     * the back face.
     */
    int m_page_bg;
    
    int m_button_texture;
    /**
     * Scales the fog colour and its alpha on the back face.
     */
    final float FOG_VALUE = 0.85f;
    
    int m_mouse_x;
    int m_mouse_y;
    int m_finger_x;
    int m_finger_y;
    
    
    /**
     * Only the gesture detector is made here. GL objects are built later in onSurfaceCreated, so
     * no drawing method may run before that.
     */
    PageFlipRenderer(Context context){
    	if(mUseGesture)
    	{
    		mGestureDetector = new GestureDetector(this);
    		mGestureDetector.setOnDoubleTapListener(this);
    	}
		m_context = context;
		mBitmapForTexture = null;
    }

	/**
	 * Pixel staging for the shadow textures, 64 by 64 ARGB ints. The second one is the first
	 * flipped left to right.
	 */
	int[] m_shadow1;
	int[] m_shadow2;


	/**
	 * Invisible mask quads. They are drawn first to write stencil values 1 and 2 where the next
	 * page and the back face will appear.
	 */
	GLObject m_right_next_page_stencil;
	GLObject m_right_back_page_stencil;

	
	GLObject m_test_stencil;
	
	GLObject m_shake_button;
	
	//////////////////////////////////////////////////

	private void InitObjects () {
		
		
		/* LeftPage within Next Page ****/
		m_right_next_page_stencil = new GLObject();
		// Back-face mask, which writes stencil value 2 over the next-page mask wherever they
		// overlap.
		m_right_back_page_stencil = new GLObject();
		
		
		m_test_stencil = new GLObject(); //for testing
		m_shake_button = new GLObject();
		
		m_left_page = new GLObject();
		m_right_page = new GLObject();
		m_right_back_page = new GLObject();
		m_right_next_page = new GLObject();	
		m_center_right_shadow = new GLObject();
		m_right_back_page_shadow = new GLObject();
		m_right_next_page_shadow = new GLObject();	
		
		
		// Filled by Initialize_GLObject. Their order is the draw order.
		m_objects = new Vector<GLObject>();	
		m_stencil_objects = new Vector<GLObject>();
		m_pagable_regions = new Vector<Rect>();
		m_selection_regions = new Vector<Rect>();
		
		
		// One int per ARGB pixel of a 64 by 64 shadow texture.
		m_shadow1 = new int[64*64];
		m_shadow2 = new int[64*64];
		
		m_shadow_texture = new int[2]; 
		// Page texture slots: 0 previous, 1 current, 2 next, going by how drawObject selects them.
		m_page_texture = new int[3];
		
		// Zero means no GL name yet. InitializeImageTexture generates the names.
		m_page_texture[0] = 0; 
		m_page_texture[1] = 0; 
		m_page_texture[2] = 0; 

		// Each array holds four vertices of x, y and z, twelve shorts in all.
		full_page_vertices = new short[12];
		page_vertices = new short[12];
		shadow_vertices = new short[12];
		
		mGLObject_init = false;


		// Holds the view width in x and the height in y. Starting at 0,0 makes the first
		// onSurfaceChanged build the geometry.
		m_page = new Point();
		back_page = new Page();
		next_page = new Page();
		
		mMousePos = new Point();
		mFingerPos = new Point();
		mDownMousePos = new Point();
		mAnimation = new PageAnimation();
		mTransform = new PageTransform();

		// Must come last: it adds the objects made above to the draw lists and configures them, so
		// every object and array has to exist first.
		Initialize_GLObject();
	}
    
    /**
     * Uploads textures, so it needs the live GL context and must be called on the GL thread. A
     * null gl returns without change. Without a loader it only logs.
     */
    public void setPageBitmaps(javax.microedition.khronos.opengles.GL10 gl, android.graphics.Bitmap[] bitmaps)
    {
		int count = bitmaps.length;
		if (gl == null)
			return;
		if(mPageBitmapLoader != null)
		{
			// The first slot marks whether a previous page exists and the last slot marks whether
			// a next page exists. For example, {previous, current, null} disables right paging, so
			// onDown starts no holding animation and right-side releases do nothing.
			if(bitmaps[0] != null)
				mEnableLeftPaging = true;
			else
				mEnableLeftPaging = false;

			if(bitmaps[count-1] != null)
				mEnableRightPaging = true;
			else
				mEnableRightPaging = false;
		
			loadTextures(gl, bitmaps);

			
			// Clearing the flag lets gestures through again after changePageBitmaps blocked them.
			mRequestedChagePageBitmaps = false;
			// Draws one frame at once with the new textures, on the caller's thread with the given
			// gl.
			onDrawFrame(gl);
			Log.i(PageDefines.TAG, "setPageBitmaps is called. bitmap count is :" + bitmaps.length);
		}
		else
		{	
			Log.e(PageDefines.TAG, "mPageBitmapLoader is not set");
		}
    }
    
    /**
     * Asks the loader to supply the current bitmaps again. onSurfaceChanged needs this because it
     * deleted every texture.
     */
    void updatePageBitmaps()
    {
		if(mPageBitmapLoader != null)
		{
			mPageBitmapLoader.updatePage();
		}
    }
    
    /**
     * Must be set before setPageBitmaps, which otherwise ignores the bitmaps. Page changes also go
     * through this loader.
     */
    public void setPageBitmapLoader(PageBitmapLoader loader)
    {
    	mPageBitmapLoader = loader;
    }
    
    // screenMode 0 selects the portrait area list, anything else the landscape one
    public void addBypassTouchArea(int screenMode, Rect area)
    {
    	// A null area is only logged. Mode 0 adds to the portrait list and any other value to the
    	// landscape list.
    	if(area == null)
    		Log.e(PageDefines.TAG, "addBypassTouchArea argument area is null!!");
    	else if(screenMode == 0)
    		mBypassTouchAreaForPortrait.add(area);
    	else
    		mBypassTouchAreaForLandscape.add(area);
    }

    /**
     * Clears only the list for the given mode. The other orientation keeps its areas.
     */
    public void resetBypassTouchArea(int screenMode)
    {
    	if(screenMode == 0)
    	{
    		if(mBypassTouchAreaForPortrait != null)
    			mBypassTouchAreaForPortrait.clear();
    	}
    	else
    	{
    		if(mBypassTouchAreaForLandscape != null)
    			mBypassTouchAreaForLandscape.clear();
    	}
    }
    
    /**
     * This listener gets onDown, onFling and onSingleTapUp first, and a true result skips the
     * renderer's own handling. onScroll depends on it alone, and onLongPress and onShowPress are
     * only forwarded.
     */
    public void setGestureListener(GestureDetector.OnGestureListener a_listener)
    {
    	mGestureListener = a_listener;
    }
    
    /**
     * True between startAnimation and endAnimation. A finger grip does not count, because it never
     * sets the flag.
     */
    public Boolean isAnimating()
    {
    	return mIsAnimating;
    }
    
    /* for texture setting */
    Context m_context;
    /**
     * Power-of-two staging bitmap. It is reused across uploads while the rounded size stays the
     * same.
     */
    private Bitmap mBitmapForTexture; 

	/**
	 * Optional. It receives start, end and render-request notices.
	 */
	public void setViewMediator(PageFlipViewMediator pfvm){  mViewMediator = pfvm; }
	
	//////////////////////////////////////////////////////////////////////
	
    public void cleanUpTexture(GL10 gl)
    {
		// Deletes every page and shadow texture and zeroes the names, so InitObjects must have
		// allocated the arrays. GL skips zero names in glDeleteTextures.
		int textureCount = m_page_texture.length;
		IntBuffer textrueBuffer;
		textrueBuffer = MakeBuffer(m_page_texture);
		gl.glDeleteTextures(textureCount, textrueBuffer);
		
		for(int i=0 ; i < textureCount ; i++)
			m_page_texture[i] = 0;
		
		
		textureCount = m_shadow_texture.length;
		textrueBuffer = MakeBuffer(m_shadow_texture);
		gl.glDeleteTextures(textureCount, textrueBuffer);
		for(int i=0 ; i < textureCount ; i++)
			m_shadow_texture[i] = 0;
    }

	FloatBuffer m_vertices;
	FloatBuffer m_texture_coord;
	IntBuffer m_vertex_index;

	//////////////////////////////////////////////
    
	IntBuffer MakeBuffer(int[] buffer)
	{
		// GL reads the buffer through a native pointer, so it must be direct and in native byte
		// order, with 4 bytes per int.
		ByteBuffer temp = ByteBuffer.allocateDirect(4*buffer.length);
		temp.order(ByteOrder.nativeOrder());
		
		IntBuffer intBuffer = temp.asIntBuffer();
		intBuffer.put(buffer);
		// Rewinds the buffer so GL reads from the first element, not from the end left by put.
		intBuffer.position(0);
		return intBuffer;
	}
	
	short full_page_vertices[];
	short page_vertices[];
	short shadow_vertices[];
	
	boolean mGLObject_init;
	
	
	
	///////////////////////////////////////
	// Instance of Class	

	Vector <GLObject> m_objects;
	/**
	 * Stencil masks are drawn before m_objects in each frame. Inside each list, insertion order is
	 * draw order.
	 */
	Vector <GLObject> m_stencil_objects;	
	Vector <Rect> m_pagable_regions;
	Vector <Rect> m_selection_regions;
	
    GLObject m_left_page;
    /**
     * The flat current page, visible wherever the next-page mask is not set.
     */
    GLObject m_right_page;
    
    /**
     * Back face of the turning page, drawn only inside the back-face mask.
     */
    GLObject m_right_back_page;
	GLObject m_right_back_page_shadow;
	GLObject m_right_back_page_white;
	
	/**
	 * The page revealed under the curl, drawn only inside the next-page mask.
	 */
	GLObject m_right_next_page;
	
	GLObject m_right_next_page_shadow;

    /**
     * Hidden again on every frame in drawObject, although it is still positioned and textured.
     */
    GLObject m_center_right_shadow;    

    
    int m_page_texture[];

	//////////////////////////////////////////////////////////////////
	
    public boolean onTouchEvent (MotionEvent event) {
    	// In gesture mode a press is handled by onDown through the detector, while move and up are
    	// still handled here. The detector runs first, so onDown has already set mTouchDowned
    	// before the first move arrives. Every event returns true.
    	if(mUseGesture)
    	{
    		mGestureDetector.onTouchEvent(event);
    		
    		/* onTouchMove */
    		if(event.getAction() == MotionEvent.ACTION_MOVE)
    		{
    			onTouchMove(event);
    		}
    		/* onTouchUp */
    		else if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			onTouchUp(event);
    		}
    	}
    	else
    	{
    		// Without gestures the press goes to onTouchDown, which uses a fixed 240 pixel zone
    		// instead of a third of the width.
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			onTouchDown(event);
    		}
    		/* onTouchUp */
    		else if(event.getAction() == MotionEvent.ACTION_UP)
    		{
    			onTouchUp(event);
    		}
    		/* onTouchMove */
    		else if(event.getAction() == MotionEvent.ACTION_MOVE)
    		{
    			onTouchMove(event);
    		}
    	}
		return true;
    }
    
    

	/**
	 * Handle touch down event
	 * @param event	- MotionEvent 
	 */
	private void onTouchDown(MotionEvent event)
	{
		// A press during an animation is ignored, so an animation runs to its end or is ended by a
		// touch up.
		if(mIsAnimating == false)
		{
    		mTouchDowned = true;
    		mMousePos = SceenToWorld(event);
    		// The press point anchors the transform. Later curl positions are worked out relative
    		// to it.
    		mDownMousePos = mMousePos;
    		mTransform.SetBasePoint(mDownMousePos);
    		
    		if(mEnableRightPaging)
    		{
        		boolean goAni = false;
        		
        		// Only a press within 240 pixels left of the right edge starts holding. For
        		// example, with a width of 720 that means 480 to 719.
        		if((m_page.x - 240 <= mDownMousePos.x) 
        				&& (mDownMousePos.x < m_page.x))
        		{
        			goAni = true;
        		}
        		
        		if(goAni)
        			RunPageHoldingAnimation();
    		}
		}
	}

	
	/**
	 * Handle TouchUp Event
	 * @param event	- MotionEvent
	 */
	private void onTouchUp(MotionEvent event)
	{
    	if(mTouchDowned)
    	{
    		mTouchDowned = false;
    		if(mIsAnimating)
    		{
    	    	// Lifting the finger during a previous-release or next-paging animation changes
    	    	// nothing. Any other running animation, such as holding, is ended so a release
    	    	// animation can replace it.
    	    	if(mAnimationType != PageAnimationType.PAGE_RELEASE_PREV_PAGE_ANIMATION && 
    	    			mAnimationType != PageAnimationType.PAGE_NEXT_PAGING_ANIMATION )
    	    	{
    	    		endAnimation();
    	    	}
    	    	else
    	    	{
    	    		return;
    	    	}
    		}
    		
    		mMousePos = SceenToWorld(event);
    		PageAnimationType relase_animation_type = PageAnimationType.PAGE_NO_ANIMATION;
    		boolean goAni = false;
    		relase_animation_type = decideAnimationForTouchUp(mMousePos);
    		
    		if(relase_animation_type != PageAnimationType.PAGE_NO_ANIMATION)
    		{
    			goAni = true;
    			if(goAni)
    				RunPageReleaseAnimation(relase_animation_type);
    		}
    		
    	}
	}



	
    /**
     * Splits the page at half its width, with the centre column counting as the right half when
     * pressed. For width 720 the centre is 360: pressing at 100 and lifting at 200 gives
     * RELEASE_PREV. With right paging, pressing at 600 gives RELEASE_NEXT when lifting at 300 and
     * BACK_MOVE when lifting at 500. Pressing left and lifting right, or pressing outside 0 to
     * width, gives none.
     */
    private PageAnimationType decideAnimationForTouchUp(Point touchUpPos) {
		PageAnimationType ret_ani_type = PageAnimationType.PAGE_NO_ANIMATION;
		
		int page_center_x = (int) (m_page.x / 2.0);
		if(mDownMousePos.x >= 0 
				&& mDownMousePos.x < page_center_x)
		{
			if(touchUpPos.x >= 0 
					&& touchUpPos.x <= page_center_x)
			{
				ret_ani_type = PageAnimationType.PAGE_RELEASE_PREV_PAGE_ANIMATION;
			}
		}
		else if(page_center_x <= mDownMousePos.x 
				&& mDownMousePos.x <= m_page.x)
		{
			if(mEnableRightPaging)
			{
				if(touchUpPos.x >= 0 
						&& touchUpPos.x <= page_center_x)
				{
					ret_ani_type = PageAnimationType.PAGE_RELEASE_NEXT_PAGE_ANIMATION;
				}
				else
				{
					ret_ani_type = PageAnimationType.PAGE_RELEASE_BACK_MOVE_ANIMATION;
				}
			}
		}
		return ret_ani_type;
	}

	/**
	 * Handle TouchMove event
	 * @param event MotionEvent
	 */
	private void onTouchMove(MotionEvent event)
	{
    	// A drag can take over only when idle, holding or already gripping, never during a paging
    	// or release animation.
    	if(	mTouchDowned == true && isCancelAnimationType())
    	{
    		if(mEnableRightPaging)
    		{
    			mMousePos = SceenToWorld(event);
    			// Grip only when the press began in the right third. For width 720, cell_width is
    			// 240, so the press x must be above 480 and at most 720.
    			int cell_width = (int) (m_page.x / 3.0);
    			int right_base_x = m_page.x-cell_width;
    			if(right_base_x < mDownMousePos.x  
    					&& mDownMousePos.x <= m_page.x)
    			{
    				mFingerPos = mMousePos;
    				// endAnimation resets the type to none, so the grip type must be set after it.
    				// Because mIsAnimating is now false, onDrawFrame will not overwrite
    				// mFingerPos.
    				endAnimation();
    				mAnimationType = PageAnimationType.PAGE_FINGER_GRIP_ANIMATION;
    				requestRender();
    			}
    		}
    	}
	}
	
	private Boolean isCancelAnimationType()
	{
		if(mAnimationType == PageAnimationType.PAGE_NO_ANIMATION ||
				mAnimationType == PageAnimationType.PAGE_HOLDING_ANIMATION || 
				mAnimationType == PageAnimationType.PAGE_FINGER_GRIP_ANIMATION)
			return true;
		else 
			return false;
	}

	

	////////////////////////////////////////////////////////////////	
	
	/* Draw Frame */
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Until a bitmap is uploaded, only the black clear colour is shown.
		if(mTextureLoaded)
		{
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		
			
			// The animation steps before drawing, so this frame already shows the new finger
			// position.
			if(mIsAnimating )
			{
				updateAnimationInfo();
			}			
			drawObject(gl);
		}

		// Blocks until GL has finished the frame.
		gl.glFinish();
	}

	boolean mNoLastPage;
	boolean mNoPrevPage;

	/**
	 * Runs the page change that updateAnimationInfo saved when an animation ended. The transform
	 * is reset so the page is drawn flat again, and the request is cleared so it runs only once.
	 */
	public void onSwapBufferFinished() {
		if(mRequestPageType != RequestPageType.REQUEST_NOTHING)
		{
			mTransform.Reset();
			changePageBitmaps(mRequestPageType);
			mRequestPageType = RequestPageType.REQUEST_NOTHING;
		}
	}
	
	/**
	 * GetNextPos fills the one-element array and returns true on the last step. Only previous and
	 * next animations request a page change. Holding and back-move animations end without one.
	 */
	private Boolean updateAnimationInfo()
	{
		Boolean isEnd = false;
		Point [] newPos = new Point[1];
		isEnd = mAnimation.GetNextPos(newPos);
		mFingerPos = newPos[0];

		if(isEnd)
		{
			if(mAnimationType == PageAnimationType.PAGE_RELEASE_PREV_PAGE_ANIMATION ||
					mAnimationType == PageAnimationType.PAGE_PREV_PAGING_ANIMATION)
			{
				mRequestPageType = RequestPageType.REQUEST_PREV_PAGE;
			}
			else if(mAnimationType == PageAnimationType.PAGE_RELEASE_NEXT_PAGE_ANIMATION || 
					mAnimationType == PageAnimationType.PAGE_NEXT_PAGING_ANIMATION )
			{
				mRequestPageType = RequestPageType.REQUEST_NEXT_PAGE;
			}
			endAnimation();
		}
		return isEnd;
	}



	////////// Animation Part ///////////////////////////////////////////

	private void changePageBitmaps(RequestPageType requestType) 
	{
		// The flag is set before the loader call so that gestures stay blocked until
		// setPageBitmaps delivers the result. Without a loader nothing happens.
		if(mPageBitmapLoader != null)
		{
	    	mRequestedChagePageBitmaps = true;
			if(requestType == RequestPageType.REQUEST_PREV_PAGE)	
			{
				mPageBitmapLoader.toPrevPage();
			}
			else if(requestType == RequestPageType.REQUEST_NEXT_PAGE)
			{
				mPageBitmapLoader.toNextPage();
			}
			else
			{
				Log.e(PageDefines.TAG, "aniType is wrong!!! in changePageBitmaps");
			}
		}
	}
	
	/**
	 * Derives the curl geometry from mFingerPos, writes the two stencil masks, then draws every
	 * page object through them. The stencil buffer is cleared first, so each frame builds its
	 * masks from zero.
	 */
	private void drawObject(GL10 gl) 
	{
		int effect_type = mTransform.CalPageTransformParameter(mFingerPos);
		back_page.Copy(mTransform.GetBackPage());
		next_page.Copy(mTransform.GetNextPage());
		
		gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);
		// In the no-flip cases the curl parts are hidden and the masks stay zero, so the flat page
		// passes its stencil test everywhere.
		if(effect_type == NoRightFlip
			|| effect_type == NoLeftFlip)
		{
			m_right_next_page_stencil.SetVisible(false);
			m_right_back_page_stencil.SetVisible(false);
			m_right_back_page.SetVisible(false);
			m_right_next_page.SetVisible(false);
		}
		else
		{
			m_right_next_page_stencil.SetVisible(true);
			m_right_back_page_stencil.SetVisible(true);
			m_right_back_page.SetVisible(true);
			m_right_next_page.SetVisible(true);
		}
			
		
			// Mask placement comes from the mask fields of PageTransform and is kept apart from
			// the visible quads, so the mask shapes can differ from the drawn pages.
			m_right_next_page_stencil.Translate(next_page.origin_translate_mask[0], next_page.origin_translate_mask[1], next_page.origin_translate_mask[2]);
			m_right_next_page_stencil.Translate(next_page.scale_translate_mask[0], next_page.scale_translate_mask[1], next_page.scale_translate_mask[2]);
			m_right_next_page_stencil.Scale(next_page.scale_mask, next_page.scale_mask, 0);
			m_right_next_page_stencil.Rotate(next_page.rotation_mask, 0,0,1);
			m_right_next_page_stencil.Translate(next_page.translate_mask[0], next_page.translate_mask[1], next_page.translate_mask[2]);
			m_right_next_page_stencil.Translate(0, 0, -1.2f);
            
			m_right_back_page_stencil.Translate(back_page.origin_translate_mask[0], back_page.origin_translate_mask[1], back_page.origin_translate_mask[2]);
            m_right_back_page_stencil.Translate(back_page.scale_translate_mask[0], back_page.scale_translate_mask[1], back_page.scale_translate_mask[2]);
			m_right_back_page_stencil.Scale(back_page.scale_mask, back_page.scale_mask, 0);
			m_right_back_page_stencil.Rotate(back_page.rotation_mask , 0,0,1);
			m_right_back_page_stencil.Translate(back_page.translate_mask[0], back_page.translate_mask[1], back_page.translate_mask[2]);
			m_right_back_page_stencil.Translate(0, 0, -1.2f);

		
		// The masks must be drawn before m_objects because every page object tests the stencil
		// values they leave.
		Iterator<GLObject> i = m_stencil_objects.iterator();
		while(i.hasNext()){			
			i.next().Draw(gl);
		}		
		
		// Clears colour and depth but not stencil, so the masks survive while the red and green
		// mask colours are erased from the screen.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
		
		m_center_right_shadow.SetVisible(false);
		m_center_right_shadow.Translate(30, 0,-0.1f);   
		// page_vertices are centred on x = 0 while the projection runs from 0 to the width, so
		// shifting by half the page width puts the page on screen.
		m_right_page.Translate((float)(mTransform.PAGE_SIZE.x/2), 0,-0.2f);
		
        // For LeftTop and LeftBottom the turning page shows texture 0 and the revealed page
        // texture 1. Otherwise they show 1 and 2. The back face always uses the same texture as
        // the front.
        if(effect_type != LeftTop && effect_type != LeftBottom)
        {
        	m_right_page.SetTextureID(m_page_texture[1]);
        }
        else
        {
        	m_right_page.SetTextureID(m_page_texture[0]);
        }

		/*****  BACKPAGE ****/
		float fog_r = (float)((m_page_bg>>16) & 0xFF)/225.0f*FOG_VALUE;
		float fog_g = (float)((m_page_bg>>8) & 0xFF)/225.0f*FOG_VALUE;
		float fog_b = (float)((m_page_bg>>0) & 0xFF)/225.0f*FOG_VALUE;
		float fog_a = FOG_VALUE;
		m_right_back_page.SetFogColor(fog_r, fog_g, fog_b, fog_a);
		m_right_back_page.Translate(back_page.origin_translate[0], back_page.origin_translate[1], back_page.origin_translate[2]);

		m_right_back_page.Rotate(back_page.rotation, 0,0,1);
		
		m_right_back_page.Translate(back_page.translate[0], back_page.translate[1], back_page.translate[2]);

		if(effect_type != LeftTop && effect_type != LeftBottom)
		{
			m_right_back_page.SetTextureID(m_page_texture[1]);
			m_right_back_page.SetTextureCoord(texbacCoords);
		}
		else
		{
			m_right_back_page.SetTextureID(m_page_texture[0]);
			m_right_back_page.SetTextureCoord(texbacCoords);
		}

		/* NEXT PAGE */
		m_right_next_page.Translate(next_page.origin_translate[0], next_page.origin_translate[1], next_page.origin_translate[2]);
		
		if(effect_type != LeftTop && effect_type != LeftBottom)
        {
        	m_right_next_page.SetTextureID(m_page_texture[2]);
        }
        else
        {
        	m_right_next_page.SetTextureID(m_page_texture[1]);
        }
		
		/* SHADOW start*/		
		if(effect_type == NoRightFlip
				|| effect_type == NoLeftFlip)
		{
			m_right_next_page_shadow.SetVisible(false);
		}
		else
		{
			m_right_next_page_shadow.SetVisible(true);
		}
		
		// Texture 0 is dark at its left edge. The strip is raised to z 0.1 so it sits in front of
		// the pages.
		m_right_next_page_shadow.SetTextureID(m_shadow_texture[0]);
		m_right_next_page_shadow.Translate(next_page.origin_translate_shadow[0], next_page.origin_translate_shadow[1], next_page.origin_translate_shadow[2]);
		m_right_next_page_shadow.Translate(next_page.scale_translate_shadow[0], next_page.scale_translate_shadow[1], next_page.scale_translate_shadow[2]);
		m_right_next_page_shadow.Scale(next_page.scale_shadow[0], next_page.scale_shadow[1], next_page.scale_shadow[2]);
		m_right_next_page_shadow.Rotate(next_page.rotation_shadow, 0, 0, 1);
		m_right_next_page_shadow.Translate(next_page.translate_shadow[0], next_page.translate_shadow[1], 0.1f);
		

		if(effect_type == NoRightFlip
				|| effect_type == NoLeftFlip)
		{
			m_right_back_page_shadow.SetVisible(false);
		}
		else
		{						
			m_right_back_page_shadow.SetVisible(true);
		
		}
		
		if(effect_type != LeftTop && effect_type != LeftBottom)
        {
			m_right_back_page_shadow.SetTextureID(m_shadow_texture[1]);				
        }
        else
        {
			m_right_back_page_shadow.SetTextureID(m_shadow_texture[1]);
        }
	
		/* SHADOW end*/		
		m_right_back_page_shadow.Translate(back_page.origin_translate_shadow[0], back_page.origin_translate_shadow[1], back_page.origin_translate_shadow[2]);
		m_right_back_page_shadow.Translate(back_page.scale_translate_shadow[0], back_page.scale_translate_shadow[1], back_page.scale_translate_shadow[2]);
		m_right_back_page_shadow.Scale(back_page.scale_shadow[0], back_page.scale_shadow[1], back_page.scale_shadow[2]);
		m_right_back_page_shadow.Rotate(back_page.rotation_shadow, 0, 0, 1);
		m_right_back_page_shadow.Translate(back_page.translate_shadow[0], back_page.translate_shadow[1], 0.1f);
				        		
		m_center_right_shadow.SetTextureID(m_shadow_texture[0]);
		
		/* draw by order */
		i = m_objects.iterator(); 
		while(i.hasNext()){
			i.next().Draw(gl);
		}		
	}

    /**
     * Runs on every size change. It resets the projection, textures and transform each time, but
     * rebuilds the geometry only when the size differs.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
		//----------------------------------------------
		/* Viewport Maxtrix */
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// x runs from 0 to the width and y from minus half to plus half the height, which matches
		// the y flip in SceenToWorld.
		gl.glOrthof(0,width,-height/2,height/2,-10,10);

		gl.glViewport(0, 0, width, height);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		// Stencil clears write 0, so any area outside both masks reads 0.
		gl.glClearStencil(0x0);
		gl.glEnable(GL10.GL_STENCIL_TEST);
		
		// Textures are recreated empty, and drawing stays off until updatePageBitmaps leads to new
		// bitmaps being uploaded.
		cleanUpTexture(gl);
		InitializeImageTexture(gl);
		InitializeShadowTexture(gl);
		mTextureLoaded = false;

		updatePageBitmaps();
		
		// Runs before the early return, so the transform matches the surface even when the
		// geometry is kept.
		mTransform.init(width, height, false);
		
		// Ratios from the last upload, reapplied below when the texture coordinates are rebuilt.
		float wf = mWidthRatio;
		float hf = mHeightRatio;
		// geometry is rebuilt only when a dimension changed
		if (m_page.x==width && m_page.y==height) {
			return;
		}
		m_page.x = width;
		m_page.y = height;

        // A square view counts as landscape. This choice decides which bypass list isBypassArea
        // checks.
        if( height > width )
            mOrientation = PageOrientation.PORTRAIT;
        else
            mOrientation = PageOrientation.LANDSCAPE;

		full_page_vertices[0] = (short)-width;	//left side - ok
		full_page_vertices[1] = (short)-(height/2);
		full_page_vertices[2] = 5;
		full_page_vertices[3] = (short)width;	//right side - ok
		full_page_vertices[4] = (short)-(height/2);
		full_page_vertices[5] = 5;
		full_page_vertices[6] = (short)width;	//right side - ok
		full_page_vertices[7] = (short)(height/2);
		full_page_vertices[8] = 5;
		full_page_vertices[9] = (short)-width;	//left side - ok
		full_page_vertices[10] = (short)(height/2);
		full_page_vertices[11] = 5;
		
		// add prev & next paging tapping area
		int cell_width = (int) (m_page.x / 3.0);
		mPrevTappingRect = new Rect();
		mNextTappingRect = new Rect();
		mPrevTappingRect.left = 0;
		mPrevTappingRect.top = -(height/2);
		mPrevTappingRect.right = cell_width;
		mPrevTappingRect.bottom = height / 2;
		mNextTappingRect.left = m_page.x - cell_width;
		mNextTappingRect.top = -(height/2);
		mNextTappingRect.right = m_page.x;
		mNextTappingRect.bottom = height / 2;
		
		// setup vertices
		Boolean bSetup = false;
		// In portrait with border_v set, the page shrinks by the borders. For width 720 and a left
		// border of 40, the left edge is at -340.
		if(width < height)
		{
			if(border_v != null)
			{
				page_vertices[0] = (short)-((width-border_v.left) / 2);	//left side - ok
				page_vertices[1] = (short)-((height-border_v.top) / 2);
				page_vertices[3] = (short)((width-border_v.right) / 2);	//right side - ok
				page_vertices[4] = (short)-((height-border_v.top) / 2);
				page_vertices[6] = (short)((width-border_v.right) / 2);	//right side - ok
				page_vertices[7] = (short)((height-border_v.bottom) / 2);
				page_vertices[9] = (short)-((width-border_v.left) / 2);	//left side - ok
				page_vertices[10] = (short)((height-border_v.bottom) / 2);

				shadow_vertices[1] = (short)-(height/2);
				shadow_vertices[4] = (short)-(height/2);
				shadow_vertices[7] = (short)(height/2);
				shadow_vertices[10] = (short)(height/2);
				bSetup = true;
			}
		}
		
		page_vertices[2] = 0;
		page_vertices[5] = 0;
		page_vertices[8] = 0;
		page_vertices[11] = 0;
		
		// The shadow strip is 60 units wide and centred on x = 0. The page objects later move it
		// into place.
		shadow_vertices[0] = -30;	//left side - ok
		shadow_vertices[2] = 0;
		shadow_vertices[3] = 30;	//right side - ok
		shadow_vertices[5] = 0;
		shadow_vertices[6] = 30;	//right side - ok
		shadow_vertices[8] = 0;
		shadow_vertices[9] = -30;	//left side - ok
		shadow_vertices[11] = 0;
		
		// Without a border, the page spans the full view, centred on the origin.
		if(!bSetup)
		{
			page_vertices[0] = (short)-(width/2);	//left side - ok
			page_vertices[1] = (short)-(height/2);
			page_vertices[3] = (short)(width/2);	//right side - ok
			page_vertices[4] = (short)-(height/2);
			page_vertices[6] = (short)(width/2);	//right side - ok
			page_vertices[7] = (short)(height/2);
			page_vertices[9] = (short)-(width/2);	//left side - ok
			page_vertices[10] = (short)(height/2);

			shadow_vertices[1] = (short)-(height/2);
			shadow_vertices[4] = (short)-(height/2);
			shadow_vertices[7] = (short)(height/2);
			shadow_vertices[10] = (short)(height/2);
		}
		
		

		// For a 720 by 1280 bitmap in a 1024 by 2048 texture, the ratios are 0.703125 and 0.625,
		// so corner (1,1) maps to (0.703125, 0.625).
		for(int i=0 ; i < texfi.length ; i=i+2){
			texCoords[i]	= texfi[i]*wf;
			texCoords[i+1]	= texfi[i+1]*hf;
			
			texbacCoords[i]	= texbi[i]*wf;
			texbacCoords[i+1]= texbi[i+1]*hf;
		}
		

		/* Stencil Buffer point Index */
		m_right_next_page_stencil.SetVertices(page_vertices);
		m_right_back_page_stencil.SetVertices(page_vertices);
		m_right_back_page.SetVertices(page_vertices);

		/* TEXTURE  COORDINATE */
        m_right_back_page.SetTextureCoord(texbacCoords);
		m_right_next_page.SetVertices(page_vertices);
		/* TEXTURE COORDINATE */
		m_right_next_page.SetTextureCoord(texCoords);
		
		m_right_next_page_shadow.SetVertices(shadow_vertices);
		
		m_right_next_page_shadow.SetTextureCoord(texCoords);
		
		m_right_page.SetVertices(page_vertices);
		m_right_page.SetTextureCoord(texCoords);
		
		m_right_back_page_shadow.SetVertices(shadow_vertices);
		m_right_back_page_shadow.SetTextureCoord(texCoords);		
		
		m_center_right_shadow.SetVertices(shadow_vertices);
		m_center_right_shadow.SetTextureCoord(texCoords);
    }
	/**
	 * Per-frame copies of what PageTransform computed for the revealed page and the back face.
	 */
	Page next_page;
	Page back_page;

	/**
	 * True only while PageAnimation steps the finger position in onDrawFrame.
	 */
	private Boolean mIsAnimating = false;
	
	@Override
	public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config)
	{
		// Objects and textures are built only on the first call. Later calls only reset the hint
		// and the clear colour.
		if(!mInitialized){
			InitObjects();
			
			InitializeImageTexture(gl);
			InitializeShadowTexture(gl);
			mInitialized = true;
		}
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_FASTEST);
		gl.glClearColor(1,1,1,1);
	}

	/**
	 * The log only reports a start that is not paired with an end. The new type still replaces the
	 * old one. Starting from a finger grip is expected.
	 */
	private void startAnimation(PageAnimationType aniType)
	{
		if(mViewMediator != null)
			mViewMediator.startAnimation();
		if(mAnimationType != PageAnimationType.PAGE_NO_ANIMATION &&  mAnimationType != PageAnimationType.PAGE_FINGER_GRIP_ANIMATION)
		{
			Log.e(PageDefines.TAG, "mAnimationType is not PageAnimationType.PAGE_NO_ANIMATION. Check pair.");
		}
		
		mAnimationType = aniType;
		mIsAnimating = true;
	}
	
	/**
	 * Keeps the type that just ended so onSingleTapUp can check it.
	 */
	private void endAnimation()
	{
		if(mViewMediator != null)
			mViewMediator.endAnimation();
		mPrevAnimationType = mAnimationType;
		mAnimationType = PageAnimationType.PAGE_NO_ANIMATION;
		mIsAnimating = false;		
	}
	
	private void requestRender()
	{
		if(mViewMediator != null)
			mViewMediator.requestRender();
	}
	
	private void Initialize_GLObject () {
		
		// The lists are emptied first, so calling this again does not add duplicates.
		m_stencil_objects.clear();
		m_objects.clear();
		
		m_stencil_objects.add(m_right_next_page_stencil);
		m_stencil_objects.add(m_right_back_page_stencil);
		
		m_objects.add(m_right_back_page);
		m_objects.add(m_right_next_page);
		m_objects.add(m_right_next_page_shadow);
		m_objects.add(m_right_page);
		m_objects.add(m_center_right_shadow);
		m_objects.add(m_right_back_page_shadow);
		
		/* Stencil Buffer point Index */
		m_right_next_page_stencil.SetVertices(page_vertices);
		// page_align draws the quad as two triangles, 0-1-2 and 0-2-3.
		m_right_next_page_stencil.SetVertexIndex(page_align);
		m_right_next_page_stencil.EnableStencil(true);
		m_right_next_page_stencil.SetColor(1, 0, 0, 1);
		
		// GL_ALWAYS with REPLACE writes 1 wherever the next-page mask is drawn.
		m_right_next_page_stencil.StencilFunc(GL10.GL_ALWAYS, 0x01, 0x01);
		m_right_next_page_stencil.StencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);
		
		
		m_right_back_page_stencil.SetVertices(page_vertices);
		m_right_back_page_stencil.SetVertexIndex(page_align);
		m_right_back_page_stencil.EnableStencil(true);
		m_right_back_page_stencil.SetColor(0, 1, 0, 1);

		// GL_ALWAYS ignores the compare mask, so this writes 2 over the area, replacing any 1
		// where the back face covers the next-page mask.
		m_right_back_page_stencil.StencilFunc(GL10.GL_ALWAYS, 0x02, 0x01);
		m_right_back_page_stencil.StencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);
		
		
		m_right_back_page.SetVertices(page_vertices);
		m_right_back_page.SetVertexIndex(page_align);
		/* TEXTURE  COORDINATE */
		m_right_back_page.SetTextureCoord(texbacCoords);
		m_right_back_page.EnableStencil(true);
		m_right_back_page.Fog(true);
        
		m_right_back_page.SetFogColor(FOG_VALUE,FOG_VALUE,FOG_VALUE,FOG_VALUE);
        
		m_right_back_page.SetColor(1, 1, 1,0.1f);
		// The back face is drawn only where bit 2 is set, inside its own mask.
		m_right_back_page.StencilFunc(GL10.GL_EQUAL,0x02,0x02);
		m_right_back_page.StencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);			
		
		
		m_right_next_page.BlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_SRC_COLOR);
		m_right_next_page.SetVertices(page_vertices);
		m_right_next_page.SetVertexIndex(page_align);		
		/* TEXTURE COORDINATE */
		m_right_next_page.SetTextureCoord(texCoords);
		m_right_next_page.EnableStencil(true);
		m_right_next_page.SetColor(1, 1, 1,0);
		// Passes where the low bit is 1, which is the next-page mask minus the part the back face
		// overwrote with 2.
		m_right_next_page.StencilFunc(GL10.GL_EQUAL,0x01,0x01);		
		m_right_next_page.StencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
		
		//set Index
		m_right_next_page_shadow.SetVertices(shadow_vertices);
		m_right_next_page_shadow.SetVertexIndex(page_align);					
		m_right_next_page_shadow.SetTextureCoord(texCoords);
		m_right_next_page_shadow.SetTextureID(m_shadow_texture[0]);
		m_right_next_page_shadow.EnableStencil(true);
		m_right_next_page_shadow.EnableBlend(true);
		
		//set stencil
		m_right_next_page_shadow.StencilFunc(GL10.GL_NOTEQUAL,0x03,0x02);				
		m_right_next_page_shadow.StencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
									
		/* blending functions 1 */
		m_right_next_page_shadow.BlendFunc(GL10.GL_SRC_ALPHA_SATURATE, GL10.GL_SRC_COLOR);		
		
		/* blending functions 2 */
		m_right_next_page_shadow.BlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); //For shadow 
		
		//set Index
		
		m_right_page.SetVertices(page_vertices);
		m_right_page.SetVertexIndex(page_align);
		/* TEXTURE  COORDINATE */
		m_right_page.SetTextureCoord(texCoords);
		m_right_page.EnableStencil(true);
		m_right_page.SetColor(1, 1, 1,0);
		// Passes where the low bit is not 1, so the flat page fills everything outside the
		// revealed area.
		m_right_page.StencilFunc(GL10.GL_NOTEQUAL,0x01,0x01);		
		m_right_page.StencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);	
		

		//set Index
		m_right_back_page_shadow.SetVertices(shadow_vertices);
		m_right_back_page_shadow.SetVertexIndex(page_align);					
		m_right_back_page_shadow.SetTextureCoord(texCoords);
		m_right_back_page_shadow.SetTextureID(m_shadow_texture[1]);
		m_right_back_page_shadow.EnableStencil(true);
		m_right_back_page_shadow.EnableBlend(true);
		// Passes where the low bit is not 1, outside the revealed page.
		m_right_back_page_shadow.StencilFunc(GL10.GL_NOTEQUAL,0x03,0x01);								
		m_right_back_page_shadow.StencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
		m_right_back_page_shadow.BlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); //For shadow  
		
		//set Index
		m_center_right_shadow.SetVertices(shadow_vertices);
		m_center_right_shadow.SetVertexIndex(page_align);								
		m_center_right_shadow.SetTextureCoord(texCoords);
		m_center_right_shadow.SetTextureID(m_shadow_texture[1]);				
		m_center_right_shadow.EnableStencil(true);				
		m_center_right_shadow.EnableBlend(true);	
		
		//set stencil				
		m_center_right_shadow.StencilFunc(GL10.GL_NOTEQUAL,0x01,0x01);				
			
		m_center_right_shadow.StencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
									
										
		// for blending		
		m_center_right_shadow.BlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);		
		
	}

    /**
     * Byte indices for GL_UNSIGNED_BYTE drawing of the two triangles.
     */
    byte [] page_align ={0,1,2,0,2,3};
    

	/**
	 * Only names are generated here, three of them at offsets 0 to 2. Image data arrives later in
	 * loadTextures.
	 */
	private void InitializeImageTexture(javax.microedition.khronos.opengles.GL10 gl) {
		int[] imageTexture = m_page_texture;
		
		for(int i=0 ; i < 3 ; i++){
			gl.glGenTextures(1, imageTexture, i);
		}
	}

	private void InitializeShadowTexture(javax.microedition.khronos.opengles.GL10 gl) {
		int width = 64;
		int height = 64;
		int R = SHADOW_COLOR;
		int G = SHADOW_COLOR;
		int B = SHADOW_COLOR;
		int shadow_alpha_value = 150;
		// Only the first 30 columns carry shadow. Columns 30 to 63 are fully transparent.
		int alpha_width = 30;
		int alpha_shadow;
		

		
		// this part create rectangle 64 * 64 for shadow1
		for(int y = 0; y < height ; y++)	
			for(int x = 0; x < width ; x++)
			{
				if(x < alpha_width)
				{
					// Grey rises from 150 toward 255 while alpha falls from 150 toward 0. For x =
					// 15 this gives grey 202 and alpha 75.
					R = (int) (SHADOW_COLOR + (255 - SHADOW_COLOR)*((float)x/alpha_width));
					G = (int) (SHADOW_COLOR + (255 - SHADOW_COLOR)*((float)x/alpha_width));
					B = (int) (SHADOW_COLOR + (255 - SHADOW_COLOR)*((float)x/alpha_width));
					alpha_shadow = (int) (shadow_alpha_value - shadow_alpha_value*((float)x/alpha_width));
				}
				else
				{
					R = 0;
					G = 0;
					B = 0;
					alpha_shadow = 0;
				}
			
				// Packed as ARGB, the layout Bitmap.createBitmap expects for an int colour array.
				m_shadow1[y*64+x] = (alpha_shadow<<24) | (R<<16) | (G<<8) | B;		 
			}
		
		/* Create Bitmapt */
		Bitmap.Config config = Bitmap.Config.ARGB_8888;		
		Bitmap tempBitmap = Bitmap.createBitmap(m_shadow1,64, 64, config);
		
		/* Activate Texture */
		gl.glGenTextures(1, m_shadow_texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_shadow_texture[0]);
        
		// Linear filtering with edge clamping keeps the stretched strip smooth and stops it from
		// wrapping around.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		
		// Uploads the bitmap into whichever texture is bound, so the bind above must come first.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tempBitmap,0);
        
		int temp;
		// this part create rectangle 64 * 64 for shadow2
		for(int h = 0; h < height ; h++)	
			for(int w = 0; w < width ; w++)
			{
				// Mirrors each row: column w takes column 63 - w, so the dark edge moves to the
				// right.
				temp = (width-1)-w;	
				m_shadow2[h* 64 + w] = m_shadow1[h* 64 + temp]; //Change W's order
			}		
		//Create new Bitmap
		tempBitmap = Bitmap.createBitmap(m_shadow2,64, 64, config);
		
		gl.glGenTextures(1, m_shadow_texture, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_shadow_texture[1]);
        
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
	
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tempBitmap,0);		

	}

	@SuppressWarnings("unused")
	private void ShowRGB(Bitmap tempBitmap)
	{
		int alpha;
		int red;
		int green;
		int blue;
		for(int x = 0 ; x < tempBitmap.getWidth() ; x++)
		{
			int pixel = tempBitmap.getPixel(x, 0);
			alpha	= pixel >> 24;
			red		= pixel >> 16 & 0xFF;
			green	= pixel >>  8 & 0xFF;
			blue	= pixel >>  0 & 0xFF;
		}
	}
	
	/**
	 * Rounds up to 32, 64, 128, 512, 1024 or 2048. For example, 200 becomes 512, and any size over
	 * 1024, however large, becomes 2048.
	 */
	private int getNPOT(int size)
	{
		if(size <= 32)
			return 32;
		else if(size <= 64)
			return 64;
		else if(size <= 128)
			return 128;
		else if(size <= 512)
			return 512;
		else if(size <= 1024)
			return 1024;
		else
			return 2048;
	}
	
	/**
	 * Bitmap i goes into page texture slot i, so the array needs at least two entries (slot 1 is
	 * read for the background) and at most three. A null entry leaves its texture as it was.
	 */
	private void loadTextures(GL10 gl, Bitmap[] bitmaps)
	{
		int[] textures = m_page_texture;
		Canvas canvas = null;
		Paint paint = null;

		if (gl == null)
			return;

		if(bitmaps[1] != null)
		{
			m_page_bg = bitmaps[1].getPixel(0, 0);
		}
		
		float wf = 1;
		float hf = 1;
		int bmpForTextureWidth = 0;
		int bmpForTextureHeight = 0;
		
		// Starting from the current staging size lets the staging bitmap be reused when the
		// rounded size already matches.
		if(mBitmapForTexture != null)
		{
			bmpForTextureWidth = mBitmapForTexture.getWidth();
			bmpForTextureHeight = mBitmapForTexture.getHeight();
		}
		
		for (int i=0 ; i<bitmaps.length ; i++)
		{
			if(bitmaps[i] == null)
				continue;

			int bitmapWidth = bitmaps[i].getWidth();
			int bitmapHeight = bitmaps[i].getHeight();
			int widthForNPOT = getNPOT(bitmapWidth);
			int heightForNPOT = getNPOT(bitmapHeight);
			// A new staging bitmap, in the source bitmap's config, is made only when the rounded
			// size differs from the current one.
			if((bmpForTextureWidth != widthForNPOT)
					|| (bmpForTextureHeight != heightForNPOT))
			{
				if(mBitmapForTexture != null)
				{
					mBitmapForTexture.recycle();
					mBitmapForTexture = null;
				}
				
				Bitmap.Config config = bitmaps[i].getConfig();				
				mBitmapForTexture = Bitmap.createBitmap(widthForNPOT, heightForNPOT, config);
				canvas = null;
				bmpForTextureWidth = mBitmapForTexture.getWidth();
				bmpForTextureHeight = mBitmapForTexture.getHeight();
			}
			
			// The canvas is bound to the current staging bitmap. If the bitmap is reallocated
			// later in the same loop, a new canvas is created for it.
			if(canvas == null)
			{
				canvas = new Canvas(mBitmapForTexture);
				paint = new Paint();
			}

			/* Activate Texture */
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
					GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
					GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
					GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
					GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			// The bitmap is drawn at the top-left. The rest of the staging area is left as it was,
			// and the ratios below keep it out of view.
			canvas.drawBitmap(bitmaps[i], 0, 0, paint);
			
			// The whole power-of-two staging bitmap is uploaded, not the source bitmap.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmapForTexture, 0);
			
			int tune_value = 0;
			// Each pass overwrites the ratios, so the last non-null bitmap sets them for every
			// page.
			wf = (float)(bitmapWidth+tune_value)/(float)widthForNPOT;
			hf = (float)(bitmapHeight+tune_value)/(float)heightForNPOT;
			
			mTextureLoaded = true;
		}
		
		// Texture coordinates are rebuilt and pushed to the page objects only when a ratio
		// changed. With no bitmaps at all, both ratios are 1.
		if((wf != mWidthRatio) || (hf != mHeightRatio))
		{
			/* set TEXTURE COORDINATE */
			for(int i=0 ; i < texfi.length ; i=i+2){
				texCoords[i]	= texfi[i]*wf;
				texCoords[i+1]	= texfi[i+1]*hf;
				texbacCoords[i]	= texbi[i]*wf;
				texbacCoords[i+1]= texbi[i+1]*hf;
			}
			m_right_next_page.SetTextureCoord(texCoords);
			m_right_back_page.SetTextureCoord(texbacCoords);
			m_right_page.SetTextureCoord(texCoords);
			
			mWidthRatio = wf;
			mHeightRatio = hf;
		}
	}
    
 // Animation Start Function
    private void RunPageHoldingAnimation()
    {
    	// Animates from the transform's start point to the pressed point at the holding rate,
    	// lifting the page corner under the finger.
    	Point baseFingerPos = new Point(mMousePos.x, mMousePos.y);
    	Point sPos = mTransform.CalStartPoint(baseFingerPos);
    	mAnimation.SetAnimationInfo(sPos.x, sPos.y, baseFingerPos.x, baseFingerPos.y, PageDefines.PAGE_HOLDING_RATE);
    	startAnimation(PageAnimationType.PAGE_HOLDING_ANIMATION);
    }
    
    
	/**
	 * Returns whether an animation started. A release toward the previous page needs left paging,
	 * and when it is refused the transform is marked NoRightFlip.
	 */
	private Boolean RunPageReleaseAnimation(PageAnimationType type) 
	{
		boolean go = true;
		
		if(type == PageAnimationType.PAGE_RELEASE_PREV_PAGE_ANIMATION)
		{
			if(!mEnableLeftPaging)
				go = false;
		}
		
		if(go)
		{
        	Point baseFingerPos = new Point(mMousePos.x, mMousePos.y);
        	Point sPos, ePos ;
        	int animation_rate;
        	if(type == PageAnimationType.PAGE_RELEASE_PREV_PAGE_ANIMATION)
        	{
    			sPos = mTransform.CalStartPoint(baseFingerPos);
    			// A previous-page release ends at a fixed right corner chosen by the base type, or
    			// at the base point for any other type.
    			if(mTransform.GetBaseType() == LeftTop)
				{
					ePos = mTransform.PAGE_RIGHT_TOP;
				} 
    			else if(mTransform.GetBaseType() == RightBottom)
				{
					ePos = mTransform.PAGE_RIGHT_BOTTOM;
				} 
				else {
					ePos = mTransform.GetBasePoint();
				}
    			animation_rate = PageDefines.PAGE_PREV_RELEASING_RATE;
        	}
        	else
			{
        		// Next and back-move releases start at the finger and end where CalEndPoint puts
        		// them.
        		sPos = baseFingerPos; 
        		ePos = mTransform.CalEndPoint(baseFingerPos);
    			animation_rate = PageDefines.PAGE_BACK_RELEASING_RATE;
			}
	    	// Any previous run is stopped before new points are set.
	    	mAnimation.EndAnimation();
	    	mAnimation.SetAnimationInfo(sPos.x, sPos.y, ePos.x, ePos.y, animation_rate);
	    	startAnimation(type);
		}
		
		if(!go)
		{
			mTransform.SetBaseType(NoRightFlip);
		}
		
		return go;
	}
	
    /**
     * Accepts only the two paging types and logs any other. Returns whether the animation started.
     * A refused paging resets the transform.
     */
    private Boolean RunPagingAnimation(PageAnimationType type)
    {
		boolean go = true;
		
		if(type == PageAnimationType.PAGE_PREV_PAGING_ANIMATION
				|| type == PageAnimationType.PAGE_NEXT_PAGING_ANIMATION)
		{
			if(type == PageAnimationType.PAGE_PREV_PAGING_ANIMATION)
			{
				if(!mEnableLeftPaging)
					go = false;
			}
			
			else if(type == PageAnimationType.PAGE_NEXT_PAGING_ANIMATION)
			{
				if(!mEnableRightPaging)
					go = false;
			}
			if(go)
			{
		    	Point baseFingerPos = new Point(mMousePos.x, mMousePos.y);
		    	Point sPos = new Point(), ePos = new Point();
		    	int animation_rate;
		    	sPos = mTransform.CalStartPoint(baseFingerPos);
		    	// The end point is the mirror of the start, which carries the page across to the
		    	// other side.
		    	ePos = mTransform.GetSymmetryPoint();
				animation_rate = PageDefines.PAGE_PAGING_ANIMATION_RATE;
				mAnimation.EndAnimation();
				mAnimation.SetAnimationInfo(sPos.x, sPos.y, ePos.x, ePos.y, animation_rate);
				startAnimation(type);
			}
			else
			{
				mTransform.Reset();
			}
		}
		else
		{
			Log.e(PageDefines.TAG, "Wrong animation type is entered at RunPageAnimation");
			go = false;
		}
		
		return go;
    }
    
    
    /**
     * Keeps x and flips y about the centre. With height 1280, a touch at y 100 maps to 540 and y
     * 1280 maps to -640. m_page must be set by onSurfaceChanged first.
     */
    private Point SceenToWorld(MotionEvent event)
    {
    	return new Point((int)event.getX(), m_page.y/2-(int)event.getY());
    }

	
	Point m_page;

	private PageBitmapLoader mPageBitmapLoader = null;
	private PageFlipViewMediator mViewMediator = null;
	
	@Override
	public boolean onDown(MotionEvent e) {
		if(mGestureListener != null && mGestureListener.onDown(e))
		{
			return true;
		}		
		else
		{
			// Returning false while animating or in a bypass area hands the press back to the
			// detector.
			if(mIsAnimating)
				return false;
			
	        if(isBypassArea(e))
	        	return false;
	        
			if(mRequestedChagePageBitmaps)
				return false;
    		mMousePos = SceenToWorld(e);
    		mDownMousePos = mMousePos;
    		
    		// Only a press in the right third starts holding and sets mTouchDowned. For width 720
    		// that is 480 up to 719. Presses elsewhere only record the position.
    		if(mEnableRightPaging)
    		{
        		boolean goAni = false;
        		
        		int cell_width = (int) (m_page.x / 3.0);
        		if(((m_page.x - cell_width) <= mDownMousePos.x) 
        				&& (mDownMousePos.x < m_page.x))
        		{
        			goAni = true;
        			mTouchDowned = true;
        			mTransform.SetBasePoint(mDownMousePos);
        		}
        		
        		if(goAni)
        			RunPageHoldingAnimation();
    		}
		}
		
		return true;
	}

	/**
	 * Direction comes only from the sign of velocityX. A positive value pages back from point
	 * (10,10). Zero or negative pages forward from the right top corner. Flings are ignored during
	 * a grip.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		if(mGestureListener != null && mGestureListener.onFling(e1, e2, velocityX, velocityY))
		{
			return true;
		}		
		else
		{
			boolean goAni = false;
			if(mIsAnimating || mAnimationType == PageAnimationType.PAGE_FINGER_GRIP_ANIMATION)
				return false;
			
			if(mRequestedChagePageBitmaps)
				return false;
			
	    	PageAnimationType type = PageAnimationType.PAGE_NO_ANIMATION;
	    	Point basePoint = new Point();
	    	
			if (velocityX >0) 
			{
				type = PageAnimationType.PAGE_PREV_PAGING_ANIMATION;
				basePoint.x=10;	basePoint.y=10;
			} 
	    	else
			{
				type = PageAnimationType.PAGE_NEXT_PAGING_ANIMATION;
				basePoint = mTransform.PAGE_RIGHT_TOP;
				
			}
			
			// RunPagingAnimation reads mMousePos, so it is replaced with the chosen base point.
			mMousePos = basePoint;
			mTransform.SetBasePoint(basePoint);
			goAni = true;
	    	
	    	if(goAni)
				RunPagingAnimation(type);

		    
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if(mGestureListener != null)
		{
			mGestureListener.onLongPress(e);
		}		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The result depends only on the external listener. The renderer does no scroll handling
		// of its own.
		return (mGestureListener != null && mGestureListener.onScroll(e1, e2, distanceX, distanceY));
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if(mGestureListener != null)
		{
			mGestureListener.onShowPress(e);
		}		
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		if(mGestureListener != null && mGestureListener.onSingleTapUp(e))
		{
			return true;
		}		
		else
		{
			if(isBypassArea(e))
				return false;
			
			if(mRequestedChagePageBitmaps)
				return false;
			
			// A tap during holding cancels the holding and pages instead. Any other running
			// animation makes the tap be ignored.
			if(mIsAnimating)
			{
				if(mAnimationType == PageAnimationType.PAGE_HOLDING_ANIMATION)
					endAnimation();
				else
					return false;
			}
			else
			{
				// Not animating, a tap is also ignored during a grip or when the last ended
				// animation was holding.
				if(mAnimationType == PageAnimationType.PAGE_FINGER_GRIP_ANIMATION
				|| mPrevAnimationType == PageAnimationType.PAGE_HOLDING_ANIMATION)
					return false;
			}
			
		    mMousePos = SceenToWorld(e);
			PageAnimationType ani_type = PageAnimationType.PAGE_NO_ANIMATION;
			boolean goAni = false;
    		ani_type = decideAnimationForSingleTap(mMousePos);
    		
    		if(ani_type != PageAnimationType.PAGE_NO_ANIMATION)
    		{
    			goAni = true;
    			if(goAni)
    			{
    				// The tap point becomes the transform's base before the paging start point is
    				// worked out.
    				mTransform.SetBasePoint(mMousePos);
    				RunPagingAnimation(ani_type);
    			}
    		}				
		}
		return true;
	}
	
	
	
	//////////////////////////////////////////////

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Double taps are not handled and go back to the detector.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {		
		return true;
	}
	
	

    /**
     * The left third pages back, the right third pages forward, and the middle third does nothing.
     * Both rectangles are in world coordinates, matching singleTapPos.
     */
    private PageAnimationType decideAnimationForSingleTap(Point singleTapPos)
    {
		PageAnimationType ret_ani_type = PageAnimationType.PAGE_NO_ANIMATION;
    	if(mPrevTappingRect.contains(singleTapPos.x, singleTapPos.y))
    	{
    		ret_ani_type = PageAnimationType.PAGE_PREV_PAGING_ANIMATION;
    	}
    	else if(mNextTappingRect.contains(singleTapPos.x, singleTapPos.y))
    	{
    		ret_ani_type = PageAnimationType.PAGE_NEXT_PAGING_ANIMATION;
    	}
		return ret_ani_type;
	}



    enum RequestPageType
    {
    	REQUEST_NOTHING,
    	REQUEST_PREV_PAGE,
    	REQUEST_NEXT_PAGE,
    	REQUEST_UPDATE
    }

    /**
     * Set by updateAnimationInfo and consumed and reset by onSwapBufferFinished.
     */
    private RequestPageType mRequestPageType = RequestPageType.REQUEST_NOTHING;
    
	/* Gesture Detector */
    private GestureDetector mGestureDetector;
    

    enum PageOrientation
    {
    	PORTRAIT,
    	LANDSCAPE
    }
    
    /**
     * Stays portrait until the first onSurfaceChanged sets it from the view's shape.
     */
    private PageOrientation mOrientation = PageOrientation.PORTRAIT;
    
	/**
	 * Tests raw event coordinates against the list for the current orientation and returns true on
	 * the first match. An empty list gives false.
	 */
	private Boolean isBypassArea(MotionEvent e)
    {
    	Iterator<Rect> i = null;
    	
    	if(mOrientation == PageOrientation.PORTRAIT)
    	{
    		i = mBypassTouchAreaForPortrait.iterator();
    	}
    	else
    	{
    		i = mBypassTouchAreaForLandscape.iterator();
    	}        
        
        int x = (int)e.getX();
        int y = (int)e.getY();
	        
        while(i.hasNext()){
        	if(i.next().contains(x,y) == true)
        	{
        		return true;
        	}
        }
        return false;
    }
}
