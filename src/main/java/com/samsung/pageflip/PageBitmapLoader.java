package com.samsung.pageflip;

/**
 * Callback that supplies page bitmaps as pages turn.
 */
public interface PageBitmapLoader 
{
	/**
	 * Current Page Index is not changed.
	 * @return being return false when not having next page. it is not being call updatePage()
	 */
	public Boolean toNextPage();
	
	
	/**
	 * Current Page Index is not changed.
	 * @return being return false when not having prev page. it is not being call updatePage()
	 */
	public Boolean toPrevPage();
	
	/**
	 * called on updating texture. you can load new bitmap what you want.
	 * @return always return true.
	 */
	public Boolean updatePage();
	

}
