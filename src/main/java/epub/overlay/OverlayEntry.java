/*
 * Plain holder for one par's text location, audio file and clip bounds. OverlayIndex fills the
 * public fields and sets duration.
 */
package epub.overlay;

public class OverlayEntry
{
	public String textFile;
	public String fragment;
	
	public String audioFile;
	public long clipEnd;
	public long clipBegin;
	public long duration;
	
	
	
	public OverlayEntry()
	{
		
	}
	
	public long getDuration()
	{
		return duration;
	}
	
	public String getTextFile()
	{
		return textFile;
	}
	
	public String getFragment()
	{
		return fragment;
	}

}
