/*
 * Lets the renderer start, stop or request frames from its view.
 */
package com.samsung.pageflip;

public interface PageFlipViewMediator {
	public void startAnimation();
	public void endAnimation();
	public void requestRender();
}
