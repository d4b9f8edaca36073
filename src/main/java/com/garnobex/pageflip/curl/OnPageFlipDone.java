/*
 * Callbacks for a finished left or right flip, plus after-stage variants receiving the view.
 */
package com.garnobex.pageflip.curl;

public interface OnPageFlipDone {
	public void onPageFlipLeftDone();

	public void onPageFlipLeftDoneAfter(CurlView view);

	public void onPageFlipRightDone();

	public void onPageFlipRightDoneAfter(CurlView view);
}
