package viewer.fill;

import android.graphics.Color;
import android.util.Log;

/**
 * Defines a fill style, a full color fill by default. 
 * Currently, only mono color filling is suported.
 */
public class FillStyle {
	
	/**
	 * The fill to apply.
	 */
	private int fillColor = Color.BLACK;
	
	/**
	 * 0: single color fill
	 */
	private int fillStyle = 0;
	
	/**
	 * Gets the color fill to apply.
	 * @return
	 */
	public int getFillColor() 
	{
		return this.fillColor;
	}
	
	/**
	 * Sets the color fill to apply.
	 * @param fillColor
	 */
	public void setFillColor(int fillColor) 
	{
		this.fillColor = fillColor;
	}
	
	/**
	 * Sets the color fill style.
	 * @param fillStyle
	 */
	public boolean setFillStyle(int fillStyle)
	{
		// Only style 0 is accepted; any other value is logged, leaves the current style unchanged
		// and returns false.
		switch (fillStyle)
		{
			case 0 :
					this.fillStyle = fillStyle;
					break;
					
			default:
				Log.e("SAMMLibrary", "Undefined Filling style: " + fillStyle);
				return false;
		}
		return true;
	}
	
}
