package com.samsung.pageflip;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.GestureDetector;

/**
 * PageFlipInterface defines the flipping page mechanism
 */
public interface PageFlipInterface 
{
	/**
	 * Supplies the page bitmaps directly.
	 */
	public void setPageBitmaps( Bitmap[] bitmap );
	
	/**
	 * Supplies bitmaps on demand through the loader callbacks.
	 */
	public void setPageBitmapLoader( PageBitmapLoader loader );

	/**
	 * if animation is progress, this function is operating for prevent input touch event
	 * ex) Page curl animation.
	 * @return true is operating, fail is doing noting 
	 */
	public Boolean isAnimating();
	
	/**
	 * PageFlipView return event of onDown, onUp, onScroll, ... interface.
	 * @param l
	 */
	public void setGestureListener( GestureDetector.OnGestureListener l );
	
	
	/**
	 * PageFlipView defines the area of as like page curler.
	 * add buttons area to PageFlipView can get the event of buttons as OnGestureListener.
	 * @param id - touch area and zorder
	 * @param rect 
	 */
	public void addBypassTouchArea(int id, Rect rect);
	
	/**
	 * reset the added touch area by ID.
	 * @param id
	 */
	public void resetBypassTouchArea( int id );
}
