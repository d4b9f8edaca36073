/*
 * Moves a point along a straight line from a start to an end over a set number of frames.
 * SetAnimationInfo computes a fixed per-axis step and starts the run. Each GetNextPos call
 * advances one frame and reports when the end is reached, snapping the point onto the end.
 * IsRunning and GetDiffInfo let callers check progress and read the step.
 */
package com.samsung.pageflip;

import android.graphics.Point;

public class PageAnimation 
{
	int m_sx, m_sy;
	int m_ex, m_ey;
	
	float m_diff_x, m_diff_y;
	
	int m_frame_rate;
	int m_frame_count;
	String TAG = "PageAnimation";
	
	boolean m_setting;
	
	PageAnimation()
	{
	}
	
	/**
	 * Resets the frame counter and the steps, then marks the animation as active. The step is
	 * computed before the flag is set.
	 */
	public void SetAnimationInfo(int sx, int sy, int ex, int ey, int frame_rate )
	{
		m_sx = sx;
		m_sy = sy;
		m_ex = ex;
		m_ey = ey;
		m_frame_rate = frame_rate;
		m_frame_count = 0;
		MakeAnimationInfo();
		m_setting = true;
	}
	
	public void EndAnimation()
	{
		m_setting = false;
	}
	
	/**
	 * Returns (0,0) while an animation is active and the per-frame step, cut to int, once it has
	 * stopped.
	 */
	public Point GetDiffInfo()
	{
		Point pt = new Point();
		
		if ( m_setting )
		{
			pt.x = 0;
			pt.y = 0;
		}
		else
		{
			pt.x = (int)m_diff_x;
			pt.y = (int) m_diff_y;
		}
		
		return pt;
	}
	
	/**
	 * Returns null when no animation is active. Otherwise it advances one frame, writes the new
	 * point to newPos[0], which must hold at least one slot, and returns whether the end was
	 * reached. For example, start (0,0), end (100,0) and frame_rate 10 give a step of 10, so the
	 * tenth call writes (100,0), returns true and stops the animation.
	 */
	public Boolean GetNextPos( Point[] newPos )
	{
		Boolean bEnd = null;
		
		if ( m_setting == false )
		{
			bEnd = null;
		}
		else
		{
			m_frame_count++;
			int pos_x = (int) (m_sx + m_diff_x*m_frame_count);
			int pos_y = (int) (m_sy + m_diff_y*m_frame_count);

			
			bEnd = IsEnd(pos_x, pos_y);
			Point pt = new Point( pos_x, pos_y );
			if ( bEnd )
			{
				pt.set( m_ex, m_ey );
			}
			m_setting  = !bEnd;

			newPos[0] = pt;
		}
		
		return bEnd;
	}
	
	public int GetFrameCount()
	{
		return m_frame_count;
	}
	
	/**
	 * Returns true while fewer than frame_rate frames have run, or while the given point has not
	 * yet reached the end.
	 */
	public boolean IsRunning( int current_x, int current_y )
	{
		boolean bIsRunning = false;
		
		if ( m_frame_rate > m_frame_count )
		{
			bIsRunning = true;
		}
		else if ( IsEnd( current_x, current_y ) == false )
		{
			bIsRunning  = true;
		}
		
		return bIsRunning;
	}
	
	void MakeAnimationInfo()
	{
		int diff_x = m_ex - m_sx;
		int diff_y = m_ey - m_sy;
		
		// The float division keeps fractional steps. For example, a distance of 5 over 10 frames
		// steps 0.5 per frame instead of 0.
		m_diff_x = (float)diff_x/m_frame_rate;
		m_diff_y = (float)diff_y/m_frame_rate;
		
		if ( m_diff_x == 0.0f )
		{
			m_diff_x = diff_x;
		}
		
		if ( m_diff_y == 0.0f )
		{
			m_diff_y = diff_y;
		}
	}

	
	/**
	 * An axis counts as finished once the point reaches or passes the end in the direction of the
	 * step. An axis with a zero step always counts as finished. Both axes must be finished for the
	 * result to be true.
	 */
	Boolean IsEnd( int x, int y )
	{
		boolean bXEnd = false;
		boolean bYEnd = false;
		
		Point pt = new Point(x,y);
		
		if ( m_diff_x > 0 )
		{
			if ( m_ex <= x )
			{
				bXEnd = true;
				pt.x = m_ex;
				
			}
		}
		else if ( m_diff_x < 0 )
		{
			if ( m_ex >= x )
			{
				bXEnd = true;
				pt.x = m_ex;
			}
		}
		else
		{
			bXEnd = true;
		}
		
		if ( m_diff_y > 0 )
		{
			if ( m_ey <= y )
			{
				bYEnd = true;
				pt.y = m_ey;
			}
		}
		else if ( m_diff_y < 0 )
		{
			if ( m_ey >= y )
			{
				bYEnd = true;
				pt.y = m_ey;
			}
		}
		else
		{
			bYEnd = true;
		}
		
		return (bXEnd && bYEnd) ? true : false;
		
	}

}
