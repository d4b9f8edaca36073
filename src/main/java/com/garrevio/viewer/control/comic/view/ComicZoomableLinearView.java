/*
 * Hosts a comic page row inside a ComicScrollView and zooms and pans it by setting scale and
 * translation on that scroll view. The constructor applies the background color, then layoutPages
 * fits every run to its screen share and sums the content size, and then addPageLayout builds
 * ComicPageLayout from those sizes, so this order must stay. Touches pass through
 * dispatchTouchEvent to handleTouch in landscape or handleGestureTouch in portrait; both feed the
 * ScaleGestureDetector, clamp the translation and finish in applyTransform. Callers read the edge
 * flags and the scale, and call centerContent, toggleZoom and restoreScale.
 */
package com.garrevio.viewer.control.comic.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.framework.data.PageTurnLayoutType;

import reader.ComicFileReader;
import segment.RunList;
import text.ViewerUtils;

public class ComicZoomableLinearView extends RelativeLayout {


	/**
	 * DRAG lets single-finger moves change the translation, ZOOM is set while a second finger is
	 * down so ScaleListener applies scale steps, and NONE follows a finger lift.
	 */
	private enum Mode {NONE, DRAG, ZOOM}
	ComicScrollView scrollView;
	private Context context;
	boolean twoPage = false;
	
	private RunList pageModel;
	private CryptoUtil.PageHandler pageHandler;
	private ComicFileReader imageUrlProvider;
	private ComicControlSetting setting;
	private ScaleGestureDetector scaleDetector;
	private int pageWidth = 0 ;
	private int viewHeight = 0;
	private int contentWidth = 0;
	private int contentHeight = 0;

	/**
	 * Set only by centerContent and 0 until it runs; the two-page values shift the landscape clamp
	 * bounds and the single-page values shift the portrait ones.
	 */
	float twoPageOverflowX=0;
	float twoPageOverflowY=0;
	float singlePageOverflowX=0;
	float singlePageOverflowY=0;
	private Mode touchMode = Mode.NONE;

	

	/**
	 * Zoom is held between 1 and 3; a double tap in toggleZoom jumps to 2.
	 */
	private float minScale = 1f;
	private float maxScale = 3f;
	private float doubleTapScale = 2f;

	private float currentScale = 1f;
	private float lastScaleFactor = 0f;

	//touch position minus the last translation when the drag starts
	private float dragStartX = 0f;
	private float dragStartY = 0f;

	//how much dy/dx away from starting position is the drag
	private float translationX = 0f;
	private float translationY = 0f;

	//last values on ACTION_UP, used as the start of the next drag
	private float lastTranslationX = 0f;
	private float lastTranslationY = 0f;


	//max number of pages in each layout
	private int pagesPerScreen = 0;


	//whether the content is scrolled to a horizontal edge
	private boolean atLeftEdge = false;
	private boolean atRightEdge = false;
	//set by toggleZoom; the next touch event only applies the new scale
	private boolean pendingReset = false;


	public ComicZoomableLinearView(Context context, RunList model, CryptoUtil.PageHandler pageHandler, ComicFileReader imageGetter, ComicControlSetting setting) {
		super(context);

		this.context = context;
		this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		this.pageModel = model;

		this.setting = setting;
		this.pageHandler = pageHandler;
		this.imageUrlProvider = imageGetter;
		// The color is applied first; an unparseable color string makes the constructor throw
		// before any pages are built.
		applyPageColor(this.setting.getPageColorType());
		layoutPages();
		// Must run after layoutPages, because ComicPageLayout reads the fitted run sizes and the
		// summed content size.
		addPageLayout();


	}
	/**
	 * 获取相对子View
	 * @return
	 */
	private ComicScrollView getChild() {
		// Assumes child 0 is the scroll view that addPageLayout adds, so it is only valid after
		// construction.
		return ((ComicScrollView)getChildAt(0));
	}
	/**
	 * 展示尺寸
	 */
	private void applyTransform() {
		// With the pivot at the top-left corner, a content point at x is drawn at translationX +
		// currentScale * x; for example, a tap point kept fixed by toggleZoom relies on this.
		getChild().setScaleX(currentScale);
		getChild().setScaleY(currentScale);
		getChild().setPivotX(0f);
		getChild().setPivotY(0f);
		getChild().setTranslationX(translationX);
		getChild().setTranslationY(translationY);
		// If the scaled child is narrower than the free width, centering overrides the drag
		// translation: a free width of 1080 and a child 800 wide at scale 1 give a translation of
		// (1080 - 800) / 2 = 140.
		if(ViewerUtils.getFreeWidth(context)>getChild().getWidth()*currentScale){
			getChild().setTranslationX((ViewerUtils.getFreeWidth(context)-getChild().getWidth()*currentScale)/2);
		}
		if(ViewerUtils.getFreeHeight(context)>getChild().getHeight()*currentScale){
			getChild().setTranslationY((ViewerUtils.getFreeHeight(context)-getChild().getHeight()*currentScale)/2);
		}
	}
	/**
	 * 设置背景颜色
	 * @param m
	 */
	private void applyPageColor(String m)
	{
		//background color
		this.setBackgroundColor(Color.parseColor(m));
	}
	/**
	 *  加载page内容
	 */
	private void addPageLayout()
	{
		scrollView = new ComicScrollView(context);

		// The scroll view wraps its content, so its size follows ComicPageLayout, whose own size
		// is contentWidth by contentHeight.
		ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(vl);

		ComicPageLayout vi = new ComicPageLayout(this.context, contentWidth, contentHeight, pageModel, pageHandler, imageUrlProvider, this.setting);
		LinearLayout.LayoutParams tvl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		vi.setLayoutParams(tvl);
		vi.setGravity(Gravity.CENTER);
		scrollView.addView(vi);
		addView(scrollView);
	}
	/**
	 * 展示的page布局
	 */
	private void layoutPages() {

		
		PageTurnLayoutType type =setting.getPageTurnLayoutType();
		
		if(type == PageTurnLayoutType.ONEPAGE)
		{
			twoPage = false; pagesPerScreen = 1; 
		} 
		else if(setting.getPageTurnLayoutType()== PageTurnLayoutType.TWOPAGE)
		{
			twoPage =true; pagesPerScreen = 2;
		}

		// Screen share per page, for example 1080 / 1 = 1080 in one-page mode or 2000 / 2 = 1000
		// in two-page mode.
		pageWidth = ViewerUtils.getFreeWidth(context)/pagesPerScreen;
		
		viewHeight = ViewerUtils.getFreeHeight(context);

		//compute how pages are displayed on the screen
		for(int k = 0; k < pageModel.getCount(); k++) 
		{
			RunList.Run r = pageModel.getRuns().get(k);
			// Reads the original size from getX and getY and writes the fitted size and factor
			// back through setWidth, setHeight and setScale, so the run objects are changed in
			// place.
			int pageWidth = r.getX();
			int pageHeight = r.getY();
			float widthScale = 1.0f * this.pageWidth / pageWidth;
			float heightScale = 1.0f * viewHeight / pageHeight;

			// The smaller factor wins so the page fits both ways: with a share of 1080, a height
			// of 1920 and an 800 by 1200 page, the width factor is 1.35 and the height factor is
			// 1.6, so the width is fitted and the height becomes ceil(1080 * 1200 / 800) = 1620.
			if(widthScale <= heightScale)  
			{	
				//fit the page to the width and compute the height
				int scaledHeight = (int) Math.ceil((double) this.pageWidth * pageHeight / pageWidth);
				//store new size in model and new factor
				pageModel.getRuns().get(k).setWidth(this.pageWidth);
				pageModel.getRuns().get(k).setHeight(scaledHeight);
				pageModel.getRuns().get(k).setScale(widthScale);
			}
			else
			{
				//fit the page to the height and compute the width
				int scaledWidth = (int) Math.ceil((double) viewHeight * pageWidth / pageHeight);
				//store new size in model and new factor
				pageModel.getRuns().get(k).setWidth(scaledWidth);
				pageModel.getRuns().get(k).setHeight(viewHeight);
				pageModel.getRuns().get(k).setScale(heightScale);
			}

		}

		for(int k = 0; k< pageModel.getCount(); k++)
		{
			RunList.Run r = pageModel.getRuns().get(k);
			// Pages sit side by side, so their scaled widths add up. The height is the maximum of
			// the scaled heights from getHeight. These sums are never reset, so layoutPages runs once,
			// from the constructor.
			contentWidth+=r.getWidth();
			contentHeight= Math.max(contentHeight,  r.getHeight());
		}
	}



	/**
	 * 处理竖屏的触屏事件
	 * @param event
	 */
	private void handleGestureTouch(MotionEvent event)
	{
		// After a double-tap zoom-in, the next event only applies the new transform; it is not
		// passed to the switch or the detector.
		if(pendingReset){
			applyTransform();
			pendingReset = false;
			return;
		}

		final int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			// In portrait, a drag starts only while zoomed in, so at the minimum scale one-finger
			// moves leave the translation unchanged.
			if (currentScale > minScale) {
				touchMode = Mode.DRAG;
				// Storing the touch minus the last translation makes each move produce the last
				// translation plus the finger movement: with a last value of -200 and a touch at
				// 500, the start is 700, and a move to 450 gives -250.
				dragStartX = event.getX() - lastTranslationX;
				dragStartY = event.getY() - lastTranslationY;

			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = Mode.ZOOM;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			touchMode = Mode.NONE;
			break;

		case MotionEvent.ACTION_MOVE:

			if (touchMode == Mode.DRAG && currentScale > minScale) {
				translationX = event.getX() - dragStartX;
				translationY = event.getY() - dragStartY;
			}

			break;

		case MotionEvent.ACTION_UP:

			touchMode = Mode.NONE;
			// Saved at lift so the next ACTION_DOWN continues from where this drag stopped.
			lastTranslationX = translationX;
			lastTranslationY = translationY; 

			break;

		}

		// The detector runs after the switch, so a pinch step can change the scale and translation
		// before the clamp below.
		scaleDetector.onTouchEvent(event);

		if ((touchMode == Mode.DRAG && currentScale >= minScale)|| touchMode == Mode.ZOOM)   {

			float olderTranslationX = translationX;
			// Keeps ancestors from taking over the gesture while this view pans or zooms.
			getParent().requestDisallowInterceptTouchEvent(true);
			// The scaled overshoot beyond the child's own size: a child 1000 wide at scale 2 gives
			// maxDx 1000, so translationX is held in [-1000 + singlePageOverflowX, 0].
			float maxDx = (getChild().getWidth()) * (currentScale - 1);
			float maxDy = (getChild().getHeight()) * (currentScale - 1);
			translationX = Math.min(Math.max(translationX, -maxDx + singlePageOverflowX), 0);
			translationY = Math.min(Math.max(translationY, -maxDy + singlePageOverflowY), 0);

			// Because && binds tighter than ||, the flag is set either when the clamp pulled
			// translationX to its lowest bound during this event, which the change from
			// olderTranslationX shows, or whenever the scaled child is narrower than the free
			// width.
			if (maxDx != 0
					&& touchMode != Mode.ZOOM
					&& Math.abs(translationX) == Math.abs(maxDx) - singlePageOverflowX
					&& olderTranslationX != translationX
					|| ViewerUtils.getFreeWidth(context)>getChild().getWidth()*currentScale) {
				atLeftEdge = true;
			} else {
				atLeftEdge = false;
			}
			// The same test for the upper bound, where the clamp pulled a positive translationX
			// back to 0.
			if (maxDx != 0
					&& touchMode != Mode.ZOOM
					&& translationX == 0
					&& olderTranslationX != translationX
					|| ViewerUtils.getFreeWidth(context)>getChild().getWidth()*currentScale){
				atRightEdge = true;
			} else {
				atRightEdge = false;
			}


			applyTransform();
		}
	}
	/**
	 * 当前scrollView的touch handler 
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		try
		{

			//cancel scrollView scroll when user zooms
			if (currentScale > minScale)  {
				// While zoomed in, the parent must not intercept; at the minimum scale the parent
				// may take the gesture again.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			else
			{
				getParent().requestDisallowInterceptTouchEvent(false);
			}

			//横屏和竖屏分别处理事件
			if(ViewerUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
			{
				// In landscape the event also goes on to the children, so the scroll view can
				// still scroll it.
				handleTouch(ev);
				return 	super.dispatchTouchEvent(ev);
			}
			else if(ViewerUtils.getOrientation(context)  == Configuration.ORIENTATION_PORTRAIT)
			{
				// In portrait the event is consumed here and never reaches the scroll view.
				handleGestureTouch(ev);
				return true;
			}

			return super.dispatchTouchEvent(ev);
		}
		catch(IllegalArgumentException ex)
		{
			// Any IllegalArgumentException raised while handling the event is dropped, and the
			// event is reported as not consumed.
			return false;
		}

	}






	public float getCurrentScaleFactor() {
		return this.currentScale;
	}

	public float getMinimunScale()
	{
		return this.minScale;
	}


	/*
	  Centers the content when it is smaller than the screen
	 */
	public void centerContent()
	{

		// Reads the child's laid-out size, so it must be called after layout; it also records the
		// overflow values that the touch clamps use.
		if(ViewerUtils.getOrientation(context)== Configuration.ORIENTATION_LANDSCAPE)
		{

			if(twoPage)
			{
				//center horizontally
				if(ViewerUtils.getFreeWidth(context) > getChild().getWidth())
				{
					// For example, a free width of 2000 and a child 1600 wide give an overflow of
					// 400 and a translation of 200.
					twoPageOverflowX = ViewerUtils.getFreeWidth(context) - getChild().getWidth();
					getChild().setTranslationX(twoPageOverflowX/2); //half before, and half after

				}
				//center vertically
				if(ViewerUtils.getFreeHeight(context) > getChild().getHeight())
				{

					twoPageOverflowY = ViewerUtils.getFreeHeight(context) -  getChild().getHeight();
					float margin = twoPageOverflowY/2;
					getChild().setTranslationY(margin);
				}
			} else { // onePage
				// In landscape one-page mode only the pivots are reset; the overflows keep their
				// values.
				getChild().setPivotY(0);    
				getChild().setPivotX(0);
			}
			invalidate();
		}
		else if(ViewerUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
		{
			//onepage center horizontally
			if(!twoPage)
			{
				// In portrait one-page mode, pageWidth equals the full free width because
				// pagesPerScreen is 1.
				if(pageWidth > getChild().getWidth())
				{
					//recenter view for portrait mode
					singlePageOverflowX =  pageWidth - getChild().getWidth();
					getChild().setTranslationX(singlePageOverflowX/2); //half before, and half after

				}
				//center vertically
				if(viewHeight> getChild().getHeight())
				{

					singlePageOverflowY = viewHeight - getChild().getHeight();
					getChild().setTranslationY(singlePageOverflowY/2);

				}
			}
		}

	}
	public boolean isAtRightEdge()
	{
		return this.atRightEdge;
	}

	
	/**
	 * Only the setting and the color change; layoutPages is not run again, but restoreScale reads
	 * the layout type from the new setting.
	 */
	public void setComicSettingData(ComicControlSetting setting) {

		this.setting = setting;
		applyPageColor(this.setting.getPageColorType());

	}
	public boolean isAtLeftEdge()
	{
		return this.atLeftEdge;
	}



	/**
	 * 根据手势触屏事件的双击事件，切换视图的展示
	 * @param e 触屏事件
	 */
	public void toggleZoom(MotionEvent e)
	{
		float oldScale = this.currentScale;

		if(currentScale > minScale)
		{
			// Zooming out switches to DRAG so the next touch event passes the clamp check and
			// applies the minimum scale.
			touchMode = Mode.DRAG;
			this.currentScale = minScale;
			pendingReset  = false; 
		}
		else
		{
			touchMode = Mode.ZOOM;
			this.currentScale = doubleTapScale;
			// The next touch event only calls applyTransform, which shows the double-tap zoom.
			pendingReset  = true;
		}


		float scale = this.currentScale/oldScale;
		float cx = e.getX();
		float cy = e.getY();
		// Keeps the tapped point still: from a translation of 0 with a tap at x = 300 and a ratio
		// of 2, translationX becomes -300, and 300 * 2 - 300 = 300.
		translationX = translationX + (translationX - cx )*(scale-1);
		translationY = translationY + (translationY - cy )*(scale-1);
	}
	/**
	 * 处理横屏的触屏事件
	 * @param event 触屏事件
	 */
	public void handleTouch(MotionEvent event)
	{
		if(pendingReset)
		{
			applyTransform();
			pendingReset = false;
			return;
		}

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			// Unlike portrait, a landscape ACTION_DOWN always starts a drag, even at the minimum
			// scale.
			touchMode = Mode.DRAG;
			dragStartX = event.getX() - lastTranslationX;
			dragStartY = event.getY() - lastTranslationY;

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			touchMode = Mode.ZOOM;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			touchMode = Mode.NONE;

			break;

		case MotionEvent.ACTION_MOVE:

			//if pinch zoom continue panning because panning rule is the same
			if(touchMode == Mode.DRAG)
			{
				//allow drag if zoom
				if(currentScale > minScale)
				{
					translationX = event.getX() - dragStartX;
					translationY = event.getY() - dragStartY;
				}
			    // at minimum scale drag only vertically
				else if(currentScale == minScale)
				{
					translationX = 0f;
					translationY = event.getY() - dragStartY;

				}
			}
				

			break;

		case MotionEvent.ACTION_UP:

			touchMode = Mode.NONE;
			lastTranslationX = translationX;
			lastTranslationY = translationY;

			break;

		}

		scaleDetector.onTouchEvent(event);
		if ( (touchMode == Mode.DRAG && currentScale >= minScale) || touchMode == Mode.ZOOM)   {

			float olderTranslationX = translationX;

			float maxDx = (getChild().getWidth()) * (currentScale - 1);
			float maxDy = (getChild().getHeight()) * (currentScale - 1);

			// The lower bound is offset by the two-page overflow that centerContent recorded.
			translationX = Math.min(Math.max(translationX, -maxDx+twoPageOverflowX), 0);
			translationY = Math.min(Math.max(translationY, -maxDy+twoPageOverflowY), 0);

			if( maxDx != 0  && touchMode != Mode.ZOOM  && Math.abs(translationX)  == Math.abs(maxDx)-twoPageOverflowX && olderTranslationX != translationX)
			{
				this.atLeftEdge = true;
			}
			else
			{
				this.atLeftEdge = false;
			}
			if(maxDx != 0 && touchMode != Mode.ZOOM && translationX == 0 && olderTranslationX!= translationX)
			{
				this.atRightEdge = true;
			}
			else
			{
				this.atRightEdge = false;
			}
			// Content no wider than the screen marks both edges, overriding the checks above; the
			// test uses >=, while portrait uses >.
			if(ViewerUtils.getFreeWidth(context)>= getChild().getWidth()*currentScale){
				this.atLeftEdge = true;
				this.atRightEdge = true;
			}
			
			applyTransform();
		}

	}
	/**
	 * Changes currentScale and the translation only; the touch handlers clamp them and call
	 * applyTransform.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {


			// Returning true makes the detector go on to report onScale for this gesture.
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// lastScaleFactor is set to 0 at the end of every applied step and is not written
			// anywhere else, so it is 0 on entry; a step is therefore applied in ZOOM mode, and
			// otherwise only when the factor itself is 0.
			if((touchMode == Mode.ZOOM && lastScaleFactor == 0) || (Math.signum(detector.getScaleFactor()) == Math.signum(lastScaleFactor))) 
			{
				float oldScale = currentScale;
				currentScale *= detector.getScaleFactor();
				// For example, a current scale of 2.5 and a factor of 1.5 give 3.75, which is
				// clamped to 3, so the applied ratio is 1.2.
				currentScale = Math.max(minScale, Math.min(currentScale, maxScale));
				lastScaleFactor = detector.getScaleFactor();
				float scale = currentScale/oldScale;
				float cx = detector.getFocusX();//cx is x coordinates of middle of two fingers
				float cy = detector.getFocusY();
				// Uses the same fixed-point rule as toggleZoom, with the midpoint between the two
				// fingers as the fixed point.
				translationX = translationX + (translationX - cx )*(scale-1);
				translationY = translationY + (translationY - cy )*(scale-1);
				lastScaleFactor = 0;
			} 

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Edge flags are cleared after every pinch until the next clamp sets them again.
			ComicZoomableLinearView.this.atRightEdge = false;
			ComicZoomableLinearView.this.atLeftEdge = false;
		}
	}

	
	/**
	 *  恢复最小缩放比例，并限制平移范围
	 */
	public void restoreScale(boolean isPinchEvent)
	{
		//store value
		float olderScale = this.currentScale;
		//restore min scale
		this.currentScale = minScale;
		
		// Each branch resets the scale to 1; a pinch also reclamps the translation and shows it
		// right away.
		if(isPinchEvent){
			
			if (ViewerUtils.getOrientation(context)  == Configuration.ORIENTATION_PORTRAIT) {
				//假设此时缩放的中心点位于屏幕中心
				
				float canvasScale = (currentScale/olderScale);
				// The screen center is taken as the zoom focus when the saved drag origin is
				// rescaled.
				float cx = ViewerUtils.getFreeWidth(context)/2;
				float cy = ViewerUtils.getFreeHeight(context)/2;
				// canvasScale is 1 / olderScale, for example 0.5 from a scale of 2, so the offset
				// from the center is multiplied by -0.5.
				lastTranslationX = lastTranslationX + (translationX - cx)*(canvasScale-1);
				lastTranslationY = lastTranslationY + (translationY - cy)*(canvasScale-1);
				float maxDx = (getChild().getWidth()) * (currentScale - 1);
				float maxDy = (getChild().getHeight()) * (currentScale - 1);
				// Since currentScale is now the minimum of 1, maxDx is 0 and the bounds collapse
				// to the overflow offset and 0.
				translationX = Math.min(Math.max(translationX, -maxDx+singlePageOverflowX), 0);
				translationY = Math.min(Math.max(translationY, -maxDy+singlePageOverflowY), 0);
			} else if (ViewerUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
				// 当前的展示位置和父容器的左边界的距离重置为0 而后取最小的translationX
				lastTranslationX = 0;
				// In landscape the drag origin is zeroed and the vertical translation reset, so
				// panning starts fresh from the top.
				lastTranslationY = 0;
				float maxDx = (getChild().getWidth()) * (currentScale - 1);
				translationX = Math.min(Math.max(translationX, -maxDx+twoPageOverflowX), 0);
				translationY = 0;
			}
			applyTransform();
		}
		else
		{
			if(ViewerUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE)
			{
				//一页位置处理横屏滚动
				if(this.setting.getPageTurnLayoutType() == PageTurnLayoutType.ONEPAGE)
				{
					// Without a pinch, only landscape one-page mode changes the translation,
					// starting from the negated last vertical offset and then clamping it.
					translationY = -lastTranslationY;
					lastTranslationY = 0;
					float maxDy = (getChild().getHeight()) * (currentScale - 1);
					translationY = Math.min(Math.max(translationY, -maxDy+twoPageOverflowY), 0);
					applyTransform();
				}
			}
		}

		// The scroll view's own scroll offset is reset on every call, whatever branch ran.
		getChild().scrollTo(0, 0);
	
	}
}
