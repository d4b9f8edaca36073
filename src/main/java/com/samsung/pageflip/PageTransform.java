/*
 * Turns a touch point into page-curl geometry and writes it into two Page objects: the lifted page
 * (back page) and the page under it (next page). Coordinates have their origin at the page centre
 * line, with x from -width to width and y from -height/2 to height/2. init must run first, because
 * it creates the pages and the corner points. SetBasePoint then picks the dragged corner, the flip
 * type and whether middle-flip mode applies, and caches the anchor data. After that, each
 * CalPageTransformParameter call clamps the touch, derives the fold angle and fills both pages,
 * which callers read through GetBackPage and GetNextPage.
 */
package com.samsung.pageflip;

import android.graphics.Point;
import android.util.Log;

public class PageTransform {
	
	Page m_back_page;													///< 현재의 페이지
	Page m_next_page;													///< 다음의 페이지
	
	Point PAGE_LEFT_TOP;													///< Page의 좌상단 point
	Point PAGE_LEFT_BOTTOM;											///< Page의 좌하단 point
	Point PAGE_LEFT_MIDDLE;											///< Page의 중단 point
	
	Point PAGE_RIGHT_TOP;												///< Page의 우상단 point
	Point PAGE_RIGHT_BOTTOM;											///< Page의 우하단 point
	Point PAGE_RIGHT_MIDDLE;										///< Page의 중단 point

	Point PAGE_CENTER_TOP;											///< Page의 중단 상 point	
	Point PAGE_CENTER_BOTTOM;										///< Page의 중단 하 point
	Point PAGE_CENTER_MIDDLE;										///< Page의 중단 중 point, CENTER IS ZERO POINT
	
	Point PAGE_SIZE;															///< Page의 사이즈
	int PAGE_LIMIT_WIDTH;												///< 버텍스 체크를 위한 limit W
	int PAGE_LIMIT_DIAGONAL;										///< 버텍스 체크를 위한 limit Diag
	
	Point PAGE_STENCIL_SIZE;										///< 중단의 stencil 크기
	Point PAGE_SHADOW1;													///< 페이지 그림자 크기
	Point PAGE_SHADOW2;
	/**
	 * Set in init to width/100 using integer division. It is used as the mask scale and as the
	 * shadow's y scale.
	 */
	float PAGE_MASK_SHADOW_SCALE;
	
	/**
	 * Holds the ratio height/width, which is a slope and not an angle. The clamp in
	 * CalPageTransformParameter compares line slopes against it.
	 */
	float PAGE_DIAGONAL_ANGLE;									///< 페이지 대각선의 각도
	Point PAGE_ORIGIN;																///< (0,0) 즉  중심 축
	
	/**
	 * The corner picked by SetBasePoint from the first touch. GetBasePoint hands out copies of it.
	 */
	Point m_base;																///< base touch point
	
	boolean m_isneedmiddleflip;									///< 중간 축 플립이 필요했는지 유무를 판단 
	Point m_virtual_point;											///< 중간 축 (virtual point 
	/**
	 * Where the line from the origin through the first touch meets the vertical line x = base x.
	 * Only meaningful while m_isneedmiddleflip is set.
	 */
	Point m_anchor_point;
	/**
	 * Vertical distance between the base corner and m_anchor_point. It is the reflection offset
	 * length used by CalVirtualCurPoint.
	 */
	int m_diff_anchor_base;
	
	boolean m_enable_two_page;									///< 한페이지인지 두페이지인지 유무를 판단
	
	boolean mEnableCenterShadow = true;					///< 중심의 그림자 효과 설정
	boolean mLog = false;
	String TAG = "PageTransform";										///< log를 찍기 위한 tag
	/**
	 * Starts as, and resets to, PAGE_FLIP_NORIGHT. For that value CalPageTransformParameter
	 * returns early without touching the pages.
	 */
	int m_flip_type;
	
	
	/**
	 * Allocates the point holders so that getters such as GetBasePoint work before init. The
	 * corner points stay null until init, so corner-based methods need init first.
	 */
	public PageTransform()
	{
		m_base = new Point();
		m_isneedmiddleflip = false;
		m_virtual_point = new Point();
		m_anchor_point = new Point(0,0);
		m_diff_anchor_base = 0;
		
		PAGE_SIZE = new Point();
		PAGE_STENCIL_SIZE= new Point();
		
		PAGE_SHADOW1 = new Point();
		PAGE_SHADOW2 = new Point();
		PAGE_MASK_SHADOW_SCALE = 1f;

		PAGE_ORIGIN = new Point(0,0);
		m_enable_two_page = false;
		mEnableCenterShadow = true;
		m_flip_type = PageDefines.PAGE_FLIP_NORIGHT;

	}
	
	/**
	 * Example for 400x600: corners are (±400, ±300), PAGE_LIMIT_DIAGONAL is 721,
	 * PAGE_DIAGONAL_ANGLE is 1.5 and PAGE_MASK_SHADOW_SCALE is 4.
	 */
	public void init(int page_x_size,int page_y_size, boolean enable_two_page)
	{
		m_back_page = new Page();
		m_next_page = new Page();
		
		
		// A new Point replaces the one from the constructor, so references to the old size object
		// do not see this size.
		PAGE_SIZE = new Point(page_x_size,page_y_size);

		PAGE_LIMIT_WIDTH = page_x_size;
		

		// The distance from (0,0) to (width,height) is the page diagonal, truncated to int. For
		// 400x600 it is sqrt(520000) = 721.
		PAGE_LIMIT_DIAGONAL = (int)(CalDistance(new Point(0,0),PAGE_SIZE));
		PAGE_DIAGONAL_ANGLE = (float)PAGE_SIZE.y / (float)PAGE_SIZE.x;
		
		
		PAGE_CENTER_TOP = new Point(0,(PAGE_SIZE.y / 2));
		PAGE_CENTER_BOTTOM = new Point(0,-(PAGE_SIZE.y / 2));
		PAGE_CENTER_MIDDLE = new Point(0,0);
		
		PAGE_LEFT_TOP = new Point(-PAGE_SIZE.x,(PAGE_SIZE.y / 2));
		PAGE_LEFT_BOTTOM = new Point(-PAGE_SIZE.x,-(PAGE_SIZE.y / 2));
		PAGE_LEFT_MIDDLE = new Point(-PAGE_SIZE.x, 0);
		
		PAGE_RIGHT_TOP = new Point(PAGE_SIZE.x,(PAGE_SIZE.y / 2));
		PAGE_RIGHT_BOTTOM = new Point(PAGE_SIZE.x,-(PAGE_SIZE.y / 2));
		PAGE_RIGHT_MIDDLE = new Point(PAGE_SIZE.x, 0);

		// The stencil is a square whose side equals the page diagonal, so it matches
		// PAGE_LIMIT_DIAGONAL.
		PAGE_STENCIL_SIZE.x = (int)Math.sqrt((PAGE_SIZE.x * PAGE_SIZE.x) + (PAGE_SIZE.y *PAGE_SIZE.y));// s^2 = a^2 + b^2
		PAGE_STENCIL_SIZE.y = PAGE_STENCIL_SIZE.x;

		PAGE_SHADOW1.x = PageDefines.PAGE_SHADOW_WIDTH;
		PAGE_SHADOW1.y = PAGE_SIZE.y;

		PAGE_SHADOW2.x = PageDefines.PAGE_SHADOW_WIDTH;
		PAGE_SHADOW2.y = PAGE_SIZE.y;
		m_flip_type = PageDefines.PAGE_FLIP_NORIGHT;
		
		// The division is int/int before conversion to float. A width of 450 still gives 4, and
		// widths under 100 give 0.
		PAGE_MASK_SHADOW_SCALE = PAGE_SIZE.x/100;
}
	
	/**
	 * Only the flip type is reset. m_isneedmiddleflip and the anchor keep their values until the
	 * next SetBasePoint.
	 */
	public void Reset()
	{
		m_flip_type = PageDefines.PAGE_FLIP_NORIGHT;
	}
	
	/**
	 * The side is split at x = width/2, not at the origin. For width 400, a touch at (150,-20)
	 * maps to (-400,-300). A y of exactly 0 counts as bottom.
	 */
	public Point CalNearCornerPoint(Point base)
	{
		Point  res = new Point();
		
		if (base.x < (PAGE_SIZE.x / 2))
		{
			res.x = PAGE_LEFT_TOP.x;					
			
			if (base.y > PAGE_ORIGIN.y)	
			{																				
				res.y = PAGE_LEFT_TOP.y;
			}
			else {
				res.y = PAGE_LEFT_BOTTOM.y;
			}

		}
		else
		{
			res.x = PAGE_RIGHT_TOP.x;					
			
			if (base.y > PAGE_ORIGIN.y)	
			{																			
				res.y = PAGE_RIGHT_TOP.y;
			}
			else{
				res.y = PAGE_RIGHT_BOTTOM.y;
				}
		}
		
		return res;
	}
	
	
	/**
	 * The side comes from the touch x, using the same width/2 split as CalNearCornerPoint. The top
	 * or bottom edge comes from the current flip type: top types give the top corner and bottom
	 * types the bottom corner, whatever the touch y. For PAGE_FLIP_NOLEFT or NORIGHT, a touch
	 * above the origin gives bottom and any other touch gives top.
	 */
	public Point CalStartPoint(Point current)
	{
		Point basetouch_point = new Point(current);
		
		int base_type = GetBaseType();

		// Left Page 근처를 터치.
		if (current.x < (int)(PAGE_SIZE.x/2.0))
		{
			basetouch_point.x =  PAGE_LEFT_TOP.x;
			
			if (current.y > PAGE_ORIGIN.y)
			{

				if (base_type == PageDefines.PAGE_FLIP_LEFTTOP || base_type == PageDefines.PAGE_FLIP_RIGHTTOP)	
				{												
					basetouch_point.y = PAGE_LEFT_TOP.y;
				}
				else {												
					
					basetouch_point.y = PAGE_LEFT_BOTTOM.y;
				}
			}

			else				
			{
				switch (base_type)
				{
				case PageDefines.PAGE_FLIP_LEFTBOTTOM:
				case PageDefines.PAGE_FLIP_RIGHTBOTTOM:
					basetouch_point.y = PAGE_LEFT_BOTTOM.y;
					break;
				default:
					basetouch_point.y = PAGE_LEFT_TOP.y;
				}
			}

		}
		else	// Right Page 근처를 터치
		{
			basetouch_point.x = PAGE_RIGHT_TOP.x;

			if (current.y > PAGE_ORIGIN.y)
			{

				if (base_type == PageDefines.PAGE_FLIP_LEFTTOP || base_type == PageDefines.PAGE_FLIP_RIGHTTOP)								
					basetouch_point.y = PAGE_RIGHT_TOP.y;
				else																				
					basetouch_point.y = PAGE_RIGHT_BOTTOM.y;

			}
			else
			{

				if (base_type == PageDefines.PAGE_FLIP_LEFTBOTTOM || base_type == PageDefines.PAGE_FLIP_RIGHTBOTTOM)
					basetouch_point.y = PAGE_RIGHT_BOTTOM.y;
				else																			
					basetouch_point.y = PAGE_RIGHT_TOP.y;

			}
		}
		
		// In middle-flip mode the y is replaced by the anchor y, so the start point sits on the
		// anchor line instead of a corner.
		if (m_isneedmiddleflip) {
			basetouch_point.y = m_anchor_point.y;
		}

		return basetouch_point;
	}
	
	public Point CalEndPoint(Point current)
	{
		return CalStartPoint(current);
	}
	
	
	/**
	 * The order matters: m_base must be set first, because CalIsNeedMiddleFlip and
	 * CalVirtualStartPoint read it through GetBasePoint. The flag is cleared before the check so
	 * that a value from an earlier drag cannot survive.
	 */
	void SetBasePoint(Point m){
		m_base = CalNearCornerPoint(m);
	
		// m_base is already a corner, so applying CalNearCornerPoint to it again returns the same
		// corner.
		SetBaseType(CalBaseType(CalNearCornerPoint(m_base)));
		SetIsNeedMiddleFlip(false);
		
		if (CalIsNeedMiddleFlip(m) ==  true) {
			// The returned point is ignored. The call is made for its side effects on
			// m_anchor_point, m_diff_anchor_base and m_virtual_point.
			CalVirtualStartPoint(m);
		}
	}
	
	/**
	 * Returns a copy, so callers such as CalPageTransformParameter can mirror basept.y without
	 * moving m_base.
	 */
	public Point GetBasePoint(){
		return new Point(m_base.x, m_base.y);
	}
		
	
	/**
	 * Returns the point on the segment from target toward current at limit_distance from target,
	 * or null when current is already within the limit. Example: limit 400, target (0,300),
	 * current (0,-600), distance 900, giving y = 400*(-900)/900+300 = -100.
	 */
	public Point CalLimitPoint(float limit_distance,Point current,Point target){
		int distance = CalDistance(current, target);
		Point p = new Point();
		if(distance > limit_distance){
			// The cast applies only to limit_distance, so the product and the division are int
			// arithmetic and truncate toward zero.
			p.x = (int) limit_distance * (current.x - target.x) /distance  + target.x;
			p.y = (int) limit_distance * (current.y - target.y) /distance  + target.y;
		}
		else{
			p = null;
		}
		return p;
	}
	
	/**
	 * A point with y = 0 is treated as bottom, and a point with x = 0 as right.
	 */
	int CalBaseType(Point base)
	{
		if (base.x < PAGE_ORIGIN.x)																							//왼쪽을 선택.
		{
			if (base.y > PAGE_ORIGIN.y)																						//왼쪽 상단.
				return PageDefines.PAGE_FLIP_LEFTTOP;
			else                                                                                                            //왼쪽 하단.
				return PageDefines.PAGE_FLIP_LEFTBOTTOM;
		}
		else																					//오른쪽을 선택.
		{
			if (base.y > PAGE_ORIGIN.y)																						//오른쪽 상단.
				return PageDefines.PAGE_FLIP_RIGHTTOP;
			else                                                                                                            //오른쪽 하단.
				return PageDefines.PAGE_FLIP_RIGHTBOTTOM;
		}

	}

	
	public void SetBaseType(int flip_type){
		m_flip_type = flip_type;
		
	}
	
	
	public int GetBaseType(){
		return m_flip_type;
	}
	
	
	/**
	 * The result is truncated to int, so every distance limit in this class works on whole units.
	 */
	int CalDistance(Point first,Point second){
		int x = (first.x-second.x);
		int y = (first.y-second.y);
		
		return (int) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Runs on each touch move after init and SetBasePoint. It returns the flip type actually used,
	 * which middle-flip mode may have swapped between top and bottom. For NOLEFT or NORIGHT it
	 * returns before changing either page.
	 */
	int CalPageTransformParameter(Point current_in)
	{
		float a, r_x, ad, dx, dy, cr, r;
		Point basept = new Point();

		// This is the caller's Point object, not a copy, so in normal mode the clamps below write
		// into the caller's point. In middle-flip mode it is replaced by a fresh virtual point.
		Point current = current_in;
		
		int basetype = GetBaseType();

		basept = GetBasePoint();

		
		
		
		// Flip이 중단을 가로 질러야 하는 경우
		if (m_isneedmiddleflip) {
			Point before_virtual = new Point(current.x, current.y);
			
			// The touch is reflected about the line through the anchor, which turns a drag that
			// starts mid-edge into an equivalent corner drag.
			current = CalVirtualCurPoint(before_virtual, false);
			if (mLog) {
				Log.d(TAG, "First Virtual point : (" + current.x + "," + current.y + ")");
			}
			
			// If the touch is at or left of the base x but its reflection lands further right, the
			// right-side type swaps top and bottom and the base is mirrored in y. The reflection
			// is then recomputed from that mirrored corner. Left types are not swapped here.
			if(before_virtual.x <= basept.x && before_virtual.x < current.x) {
				if (basetype == PageDefines.PAGE_FLIP_RIGHTBOTTOM) {
					basetype = PageDefines.PAGE_FLIP_RIGHTTOP;
					basept.y *= -1;
				} else if (basetype == PageDefines.PAGE_FLIP_RIGHTTOP) {
					basetype = PageDefines.PAGE_FLIP_RIGHTBOTTOM;
					basept.y *= -1;
				}

				
				current = CalVirtualCurPoint(before_virtual, true);
				Log.d(TAG,"-------------");

			}
			if (mLog) {
				Log.d(TAG, "Input point : (" + before_virtual.x + "," + before_virtual.y + ")" + " Second Virtual point : (" + current.x + "," + current.y + ")");
				Log.d(TAG, "base point : (" + basept.x + "," + basept.y + ")");
			}
			
		}
		else {
			if (mLog) {
				Log.d(TAG, "Input point(NoMiidle) : (" + current.x + "," + current.y + ")");	
			}
			
		}
		
		
		float slope;
		
		// Proc
		switch (basetype)
		{
		case PageDefines.PAGE_FLIP_LEFTTOP:
		case PageDefines.PAGE_FLIP_RIGHTTOP:
			// Example, 400x600: (600,320) is above the top edge and 862 from (0,-300), so it is
			// pulled to (501,218). Its slope, 518/501 ≈ 1.03, is under 1.5, so the point snaps to
			// the corner (400,300).
			if (current.y > PAGE_CENTER_TOP.y)				
			{
				
				Point tmp = CalLimitPoint(PAGE_LIMIT_DIAGONAL, current, PAGE_CENTER_BOTTOM);
				if (tmp != null) {
					current.x  = tmp.x;
					current.y  = tmp.y;
				}
				
				
				// 1. 점이 중심의 좌우 어디에 있는지 우선 체크하고 기울기가 대각선을 넘었다면 좌우에 위치하도록 Point를 수정.
				int denominator = PAGE_CENTER_BOTTOM.x - current.x;
				
				if (denominator != 0) {
					// 0이 아닐 경우만 기울기 사용
					slope = (float)(PAGE_CENTER_BOTTOM.y - current.y) / (float)(PAGE_CENTER_BOTTOM.x - current.x);
				} else {
					// A vertical line gets slope 90, which is larger than any realistic
					// height/width ratio, so no snap happens.
					slope = 90;
				}
				
				if (Math.abs(slope) < PAGE_DIAGONAL_ANGLE) {
					if (current.x < PAGE_CENTER_TOP.x) {
						current.x = PAGE_LEFT_TOP.x;
						current.y = PAGE_LEFT_TOP.y;

					} else {
						current.x = PAGE_RIGHT_TOP.x;
						current.y = PAGE_RIGHT_TOP.y;
					}
				}
			} else {
				// Below the top edge, the drag is kept within one page width of the top centre.
				Point tmp = CalLimitPoint(PAGE_LIMIT_WIDTH, current, PAGE_CENTER_TOP);
				
				if (tmp != null) {
					current.x = tmp.x;
					current.y = tmp.y;
				}
	
			}
			
			break;
		case PageDefines.PAGE_FLIP_LEFTBOTTOM:	
		case PageDefines.PAGE_FLIP_RIGHTBOTTOM:
			// Mirror of the top case: the diagonal limit is measured from the top centre, and the
			// snap is to a bottom corner.
			if (current.y < PAGE_CENTER_BOTTOM.y)			
			{
				Point tmp = CalLimitPoint(PAGE_LIMIT_DIAGONAL, current, PAGE_CENTER_TOP);
				
				if (tmp != null) {
					current.x = tmp.x;
					current.y = tmp.y;
				}
				
				
				// 1. 점이 중심의 좌우 어디에 있는지 우선 체크하고 기울기가 대각선을 넘었다면 좌우에 위치하도록 Point를 수정.
				int denominator = PAGE_CENTER_BOTTOM.x - current.x;
				
				if (denominator != 0) {
					// 0이 아닐 경우만 기울기 사용
					slope = (float)(PAGE_CENTER_TOP.y - current.y) / (float)(PAGE_CENTER_TOP.x - current.x);
				} else {
					slope = 90;
				}
				
				if (Math.abs(slope) < PAGE_DIAGONAL_ANGLE) {
					if (current.x < PAGE_CENTER_BOTTOM.x) {
						current.x = PAGE_LEFT_BOTTOM.x;
						current.y = PAGE_LEFT_BOTTOM.y;

					} else {
						current.x = PAGE_RIGHT_BOTTOM.x;
						current.y = PAGE_RIGHT_BOTTOM.y;
					}
				}
			}
			else
			{
				Point tmp = CalLimitPoint(PAGE_LIMIT_WIDTH, current, PAGE_CENTER_BOTTOM);
				
				if (tmp != null) {
					current.x = tmp.x;
					current.y = tmp.y;
				}

			}
			break;
		// No corner is active, so neither page is changed.
		case PageDefines.PAGE_FLIP_NOLEFT:
			return PageDefines.PAGE_FLIP_NOLEFT;
			
		case PageDefines.PAGE_FLIP_NORIGHT:
			return PageDefines.PAGE_FLIP_NORIGHT;
			
		}
		
		//여기서 basetype이 0이면 right_top_x가 기준이구면.... 그렇지..
		
		if (basetype == PageDefines.PAGE_FLIP_LEFTTOP || basetype == PageDefines.PAGE_FLIP_LEFTBOTTOM) {
			basept.x = PAGE_RIGHT_TOP.x;
		}
		
		float AM = 0.017453292f;	// PI / 180

		// The fold line is the perpendicular bisector of basept–current. r_x = (r/2)/cos(ad) is
		// how far from basept that bisector crosses the horizontal line through basept. Example:
		// basept (400,300), current (0,300) gives r = 400, ad = 0, r_x = 200, so the mask edge
		// sits at x = 200.
		dx = (basept.x - current.x);
		dy = (current.y - basept.y);
		
		r = (float) Math.sqrt((dx * dx) + (dy * dy));
		cr = r / 2;

		// A vertical drag would divide by zero in atan(dy/dx), so the angle and r_x are forced to
		// 0 and the mask edge lands on basept.x.
		if (dx == 0.0f)
		{
			ad = 0.0f;
			a = 0.0f;
			r_x = 0.0f;

			if (mLog) {
				Log.d(TAG," dx == 0 -> return ");
			}
		
		}
		else
		{
			ad = (float)Math.atan(dy / dx);
						
			a = ad / AM;	
			r_x = cr / (float)Math.cos(ad);
		}
		
		if (mLog) {
			Log.d(TAG,"ad : " + ad +" a :" + a + "r_x : " + r_x );
			Log.d(TAG, "Current : (" + current.x + "," + current.y + ")");
		}
		
		// Setting
		switch (basetype)
		{
		case PageDefines.PAGE_FLIP_LEFTTOP:
		case PageDefines.PAGE_FLIP_RIGHTTOP:
			
			// A rotation of -2a mirrors the page across a fold line at angle a. The page is then
			// placed at the touch point with its pivot offset by half the page.
			m_back_page.rotation = -2* a;
			m_back_page.translate[0] = current.x;
			m_back_page.translate[1] = current.y;
			m_back_page.translate[2] = 0;
			
			m_back_page.origin_translate[0] = PAGE_SIZE.x / 2;
			m_back_page.origin_translate[1] = -(PAGE_SIZE.y / 2);
			m_back_page.origin_translate[2] = 0;

			m_back_page.rotation_mask = -1 * a;
			// The mask edge is set r_x to the left of basept on the top edge. The shadow below
			// reuses the mask's rotation and position.
			m_back_page.translate_mask[0] = basept.x - r_x;
			m_back_page.translate_mask[1] = PAGE_SIZE.y/2;
			m_back_page.translate_mask[2] = 0;
			
			m_back_page.origin_translate_mask[0] = -(PAGE_SIZE.x / 2);
			m_back_page.origin_translate_mask[1] = -(PAGE_SIZE.y / 2);
			m_back_page.origin_translate_mask[2] = 0;

			m_back_page.scale_translate_mask[0] = 0;
			m_back_page.scale_translate_mask[1] = PAGE_SIZE.y/2;
			m_back_page.scale_translate_mask[2] = 0;
						
			m_back_page.scale_mask = PAGE_MASK_SHADOW_SCALE;
			
			
			
			m_back_page.rotation_shadow = m_back_page.rotation_mask ;
			
			m_back_page.translate_shadow[0] = m_back_page.translate_mask[0] ;
			m_back_page.translate_shadow[1] = m_back_page.translate_mask[1] ;			
			m_back_page.translate_shadow[2] = m_back_page.translate_mask[2] ;	
			
			m_back_page.origin_translate_shadow[0] = -(PAGE_SHADOW1.x / 2);
			m_back_page.origin_translate_shadow[1] = -(PAGE_SHADOW1.y / 2);
			m_back_page.origin_translate_shadow[2] = 0;
			
			
			m_back_page.scale_translate_shadow[0] = 0;
			m_back_page.scale_translate_shadow[1] = PAGE_SHADOW1.y/2;
			m_back_page.scale_translate_shadow[2] = 0;
						
			// The shadow width is r_x/width. If the horizontal drag exceeds the page width by b,
			// the factor 1 - b/width uses int division: it stays 1 while b < width and becomes 0
			// after that. Example, width 400: diff_x 900 gives b = 500, factor 0, and the shadow
			// is hidden.
			if(mEnableCenterShadow){
				int diff_x = Math.abs(basept.x-current.x);
				int b = diff_x - PAGE_SIZE.x;
				
				if(b>0){
					m_back_page.scale_shadow[0] = (float) ((r_x / PAGE_SIZE.x) * (1 - (int)(b/PAGE_SIZE.x)));
				}
				else{
					m_back_page.scale_shadow[0] = (float) (r_x / PAGE_SIZE.x);
				}
			}
			else{
				m_back_page.scale_shadow[0] = (float) (r_x / PAGE_SIZE.x);
			}

			
			m_back_page.scale_shadow[1] = PAGE_MASK_SHADOW_SCALE ;			
			m_back_page.scale_shadow[2] = 0 ;

			
			m_back_page.r_x = r_x;
			
			// The next page stays unrotated at the origin. It is cut by the same mask line as the
			// back page, with its mask and shadow origins offset to the other side of that line.
			m_next_page.rotation = 0;
			m_next_page.translate[0] = 0;
			m_next_page.translate[1] = 0;
			m_next_page.translate[2] = 0;
			
			m_next_page.origin_translate[0] = PAGE_SIZE.x / 2 ;
			m_next_page.origin_translate[1] = 0 ;
			m_next_page.origin_translate[2] = 0 ;

			m_next_page.rotation_mask = -1 * a;
			m_next_page.translate_mask[0] = m_back_page.translate_mask[0];
			m_next_page.translate_mask[1] = m_back_page.translate_mask[1];
			m_next_page.translate_mask[2] = m_back_page.translate_mask[2];
			
			m_next_page.origin_translate_mask[0] = PAGE_SIZE.x/2;
			m_next_page.origin_translate_mask[1] = -(PAGE_SIZE.y / 2);
			m_next_page.origin_translate_mask[2] = 0 ;

			m_next_page.scale_translate_mask[0] = 0;
			m_next_page.scale_translate_mask[1] = PAGE_SIZE.y/2;
			m_next_page.scale_translate_mask[2] = 0;
			
			m_next_page.scale_mask = PAGE_MASK_SHADOW_SCALE;
			
			
			m_next_page.rotation_shadow = m_next_page.rotation_mask ;
			
			m_next_page.translate_shadow[0] = m_next_page.translate_mask[0] ;
			m_next_page.translate_shadow[1] = m_next_page.translate_mask[1] ;
			m_next_page.translate_shadow[2] = m_next_page.translate_mask[2] ;	
			
			
			m_next_page.origin_translate_shadow[0] = PAGE_SHADOW1.x/2;
			m_next_page.origin_translate_shadow[1] = -(PAGE_SHADOW1.y / 2);
			m_next_page.origin_translate_shadow[2] = 0;
			
			m_next_page.scale_translate_shadow[0] = 0;
			m_next_page.scale_translate_shadow[1] = PAGE_SHADOW1.y/2;
			m_next_page.scale_translate_shadow[2] = 0;
			
			
			if (mEnableCenterShadow) {
				int diff_x = Math.abs(basept.x - current.x);
				int b = diff_x - PAGE_SIZE.x;
				
				if(b>0){
					m_next_page.scale_shadow[0] = (float) ((r_x / PAGE_SIZE.x) * (1 - (int)(b/PAGE_SIZE.x)));
				}
				else{
					m_next_page.scale_shadow[0] = (float) (r_x / PAGE_SIZE.x);
				}
			}
			else{
				m_next_page.scale_shadow[0] = (float) (r_x / PAGE_SIZE.x);
			}
			m_next_page.scale_shadow[1] = PAGE_MASK_SHADOW_SCALE ;			
			m_next_page.scale_shadow[2] = 0 ;
			
			
			m_next_page.r_x = r_x;
		
			break;
		// Same steps as the top case, with the signs of the y offsets flipped and the mask edge
		// placed on the bottom edge.
		case PageDefines.PAGE_FLIP_LEFTBOTTOM:
		case PageDefines.PAGE_FLIP_RIGHTBOTTOM:	
			
			m_back_page.rotation = -2* a;
			m_back_page.translate[0] = current.x;
			m_back_page.translate[1] = current.y;
			m_back_page.translate[2] = 0;
			
			m_back_page.origin_translate[0] = PAGE_SIZE.x / 2;
			m_back_page.origin_translate[1] = (PAGE_SIZE.y / 2);
			m_back_page.origin_translate[2] = 0;

			// A. Setting Mask(Stencil) 
			m_back_page.rotation_mask = -1 * a;
			m_back_page.translate_mask[0] = basept.x - r_x;
			m_back_page.translate_mask[1] = -PAGE_SIZE.y/2;
			m_back_page.translate_mask[2] = 0;
			
			m_back_page.origin_translate_mask[0] = -(PAGE_SIZE.x / 2);
			m_back_page.origin_translate_mask[1] = (PAGE_SIZE.y / 2);
			m_back_page.origin_translate_mask[2] = 0;

			m_back_page.scale_translate_mask[0] = 0;
			m_back_page.scale_translate_mask[1] = -(PAGE_SIZE.y/2);
			m_back_page.scale_translate_mask[2] = 0;
			
			m_back_page.scale_mask = PAGE_MASK_SHADOW_SCALE;			
			
			// B. Setting Shadow
			m_back_page.rotation_shadow = m_back_page.rotation_mask ;
			
			m_back_page.translate_shadow[0] = m_back_page.translate_mask[0] ;
			m_back_page.translate_shadow[1] = m_back_page.translate_mask[1] ;			
			m_back_page.translate_shadow[2] = m_back_page.translate_mask[2] ;	
			
			m_back_page.origin_translate_shadow[0] = -(PAGE_SHADOW1.x / 2);
			m_back_page.origin_translate_shadow[1] = (PAGE_SHADOW1.y / 2);
			m_back_page.origin_translate_shadow[2] = 0;
			
			m_back_page.scale_translate_shadow[0] = 0;
			m_back_page.scale_translate_shadow[1] = -(PAGE_SHADOW1.y/2);
			m_back_page.scale_translate_shadow[2] = 0;
			
			if(mEnableCenterShadow){
				int diff_x = Math.abs(basept.x-current.x);
				int b = diff_x - PAGE_SIZE.x;
				
				if(b>0){
					m_back_page.scale_shadow[0] = (float) ((r_x / PAGE_SIZE.x) * (1 - (int)( b / PAGE_SIZE.x)));
				}
				else{
					m_back_page.scale_shadow[0] = (float) (r_x / PAGE_SIZE.x);
				}
			}
			else{
				m_back_page.scale_shadow[0] = (float) (r_x / PAGE_SIZE.x);
			}
								
			m_back_page.scale_shadow[1] = PAGE_MASK_SHADOW_SCALE ;			
			m_back_page.scale_shadow[2] = 0 ;
			

			m_back_page.r_x = r_x;

			m_next_page.rotation = 0;
			m_next_page.translate[0] = 0;
			m_next_page.translate[1] = 0;
			m_next_page.translate[2] = 0;
			
			m_next_page.origin_translate[0] = PAGE_SIZE.x / 2 ;
			m_next_page.origin_translate[1] = 0 ;
			m_next_page.origin_translate[2] = 0 ;

			m_next_page.rotation_mask = -1 * a;
			m_next_page.translate_mask[0] = m_back_page.translate_mask[0];
			m_next_page.translate_mask[1] = m_back_page.translate_mask[1];
			m_next_page.translate_mask[2] = m_back_page.translate_mask[2];
			
			m_next_page.origin_translate_mask[0] = PAGE_SIZE.x/2;
			m_next_page.origin_translate_mask[1] = PAGE_SIZE.y/2;
			m_next_page.origin_translate_mask[2] = 0 ;

			m_next_page.scale_translate_mask[0] = 0;
			m_next_page.scale_translate_mask[1] = -(PAGE_SIZE.y/2);
			m_next_page.scale_translate_mask[2] = 0;
			
			m_next_page.scale_mask = PAGE_MASK_SHADOW_SCALE;			
			
			
			m_next_page.rotation_shadow = m_next_page.rotation_mask ;
			
			m_next_page.translate_shadow[0] = m_next_page.translate_mask[0] ;
			m_next_page.translate_shadow[1] = m_next_page.translate_mask[1] ;
			m_next_page.translate_shadow[2] = m_next_page.translate_mask[2] ;	
			
			
			m_next_page.origin_translate_shadow[0] = PAGE_SHADOW1.x/2;
			m_next_page.origin_translate_shadow[1] = PAGE_SHADOW1.y/2;
			m_next_page.origin_translate_shadow[2] = 0;
			
			m_next_page.scale_translate_shadow[0] = 0;
			m_next_page.scale_translate_shadow[1] = -(PAGE_SHADOW1.y/2);
			m_next_page.scale_translate_shadow[2] = 0;
			
			if(mEnableCenterShadow){
				int diff_x = Math.abs(basept.x-current.x);
				int b = diff_x - PAGE_SIZE.x;
				
				if(b>0){
					m_next_page.scale_shadow[0] = (float) ((r_x / PAGE_SIZE.x) * (1 - (int)(b/PAGE_SIZE.x)));
				}
				else{
					m_next_page.scale_shadow[0] = (float) (r_x / PAGE_SIZE.x);
				}
			}
			else{
				m_next_page.scale_shadow[0] = (float) (r_x / PAGE_SIZE.x);
			}
			m_next_page.scale_shadow[1] = PAGE_MASK_SHADOW_SCALE ;			
			m_next_page.scale_shadow[2] = 0 ;
			

			m_next_page.r_x = r_x;
			

			break;
		}

		return basetype;
		
	}
	
	
	/**
	 * Example, 400x600 with base (400,300) and touch (300,50): the slope is 1/6, the anchor is
	 * (400,66) and the distance is 234. The offsets are sin(2θ)·234 = 75 and cos(2θ)·234 = 221,
	 * and for a top base x is negated, giving the virtual point (225,271).
	 */
	Point CalVirtualStartPoint(Point current) {
		Point res = new Point(current.x, current.y);
		
		Point basePoint = GetBasePoint();
		
		int diff_x = current.x - PAGE_CENTER_MIDDLE.x;
		int diff_y = current.y - PAGE_CENTER_MIDDLE.y;
		
		double angle;
		float slope;

		// A touch exactly on the centre line gets slope 0, which puts the anchor at y = 0 instead
		// of dividing by zero.
		if (diff_x == 0) {
			slope = 0;
		} else {
			slope = (float)diff_y / (float)diff_x;			
		}
		angle = Math.atan(slope);
		
		m_anchor_point.x = basePoint.x;
		// tan(atan(slope)) is the slope itself, so this gives the y where the origin-to-touch line
		// reaches x = width.
		m_anchor_point.y = PAGE_CENTER_MIDDLE.y + (int)(Math.tan(angle) *PAGE_SIZE.x);

		
		m_diff_anchor_base = Math.abs(basePoint.y - m_anchor_point.y);
		
		int diff_ax = (int)(Math.sin(2 * angle) * m_diff_anchor_base);
		int diff_ay = (int)(Math.cos(2 * angle) * m_diff_anchor_base);

		// For a bottom base the y offset is negated, and for a top base the x offset is negated.
		if (basePoint.y < PAGE_CENTER_MIDDLE.y) {

			diff_ay *= -1;

		} else {
			diff_ax *= -1;

		}
		
		m_virtual_point.x = current.x + diff_ax;
		m_virtual_point.y = current.y + diff_ay;
		
		res.x = m_virtual_point.x;
		res.y = m_virtual_point.y;

		
		return res;
	}
	
	
	
	/**
	 * Reflects a later touch using the angle from the anchor to the touch and the stored anchor
	 * distance. It overwrites m_virtual_point on each call.
	 */
	Point CalVirtualCurPoint(Point current,boolean isneedchangebasept) {
		Point res = new Point(current.x, current.y);
		Point basePoint = GetBasePoint();
		
		int diff_anchor_base = m_diff_anchor_base;
		
		// With the mirrored base, the offset length becomes height minus the stored distance, for
		// example 600 - 234 = 366: the gap from the anchor at 66 to the opposite corner at -300.
		// The stored negative sign and the extra negation below cancel out, leaving the sign rule
		// of the mirrored base.
		if(isneedchangebasept){
			diff_anchor_base = (PAGE_SIZE.y  - m_diff_anchor_base) * -1;
			basePoint.y *= -1;
		}
		
		int diff_x = m_anchor_point.x - current.x;
		int diff_y = m_anchor_point.y - current.y;
		
		double angle;
		float slope;
		if (diff_x == 0) {
			slope = 0;
		} else {
			slope = (float)diff_y / (float)diff_x;			
		}
		angle = Math.atan(slope);
		
		
		int diff_ax = (int)(Math.sin(2 * angle) *diff_anchor_base);
		int diff_ay = (int)(Math.cos(2 * angle) *diff_anchor_base);

		if (basePoint.y < PAGE_CENTER_MIDDLE.y) {

			diff_ay *= -1;

		} else {
			diff_ax *= -1;

		}

		if (isneedchangebasept) {

			diff_ay *= -1;
			diff_ax *= -1;

		}
		m_virtual_point.x = current.x + diff_ax;
		m_virtual_point.y = current.y + diff_ay;
				
		res.x = m_virtual_point.x;
		res.y = m_virtual_point.y;

		
		return res;
	}
	
	
	/**
	 * True when the touch is within a third of the width horizontally from the base corner and
	 * within the middle third of the height. For 400x600 that is |dx| < 133 and -100 < y < 100.
	 * The flag is stored as a side effect.
	 */
	boolean CalIsNeedMiddleFlip(Point current)
	{
		boolean isneedmiddleflip = false;
		Point basept = new Point();

		basept = GetBasePoint();
		
		if ((Math.abs(basept.x - current.x) < (PAGE_SIZE.x / 3)) && (current.y < PAGE_SIZE.y/6 && current.y > -PAGE_SIZE.y/6)) {
			isneedmiddleflip = true;
			SetIsNeedMiddleFlip(true);
		}
		else{
			SetIsNeedMiddleFlip(false);
		}
		
		return isneedmiddleflip;
	}

	void SetIsNeedMiddleFlip(boolean isneedmiddleflip)
	{
		m_isneedmiddleflip = isneedmiddleflip;
	}
	
	/**
	 * Returns a copy, so callers cannot move the anchor that CalVirtualCurPoint relies on.
	 */
	Point GetAnchorPoint() {
		Point tmp = new Point(m_anchor_point.x,m_anchor_point.y);
		if (tmp ==  null) {
			tmp = null;
		}		
		return tmp;
		
	}
	
	/**
	 * Returns the corner across the centre line on the same top or bottom edge. For NOLEFT or
	 * NORIGHT it returns (0,0), and in middle-flip mode the y becomes the anchor y.
	 */
	Point GetSymmetryPoint() {
		Point pos = new Point();

		if (m_flip_type == PageDefines.PAGE_FLIP_LEFTTOP) {
			pos.x = PAGE_RIGHT_TOP.x;
			pos.y = PAGE_RIGHT_TOP.y;


		} else if (m_flip_type == PageDefines.PAGE_FLIP_LEFTBOTTOM) {
			pos.x = PAGE_RIGHT_BOTTOM.x;
			pos.y = PAGE_RIGHT_BOTTOM.y;



		} else if (m_flip_type == PageDefines.PAGE_FLIP_RIGHTTOP) {
			pos.x = PAGE_LEFT_TOP.x;
			pos.y = PAGE_LEFT_TOP.y;

		} else if (m_flip_type == PageDefines.PAGE_FLIP_RIGHTBOTTOM) {
			pos.x = PAGE_LEFT_BOTTOM.x;
			pos.y = PAGE_LEFT_BOTTOM.y;
		}

		if(m_isneedmiddleflip) {
			pos.y = m_anchor_point.y;
		}
		return pos;
	}
	
	/**
	 * Returns the live object, which the next CalPageTransformParameter call overwrites in place.
	 */
	Page GetBackPage() { 
		return m_back_page;
	}
	
	
	Page GetNextPage() {
		return m_next_page;
	}
}
