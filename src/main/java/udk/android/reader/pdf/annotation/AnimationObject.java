/*
 * Contract for an animated annotation: step it, pause, resume, reset, stop, and report its page
 * and state.
 */
package udk.android.reader.pdf.annotation;

public interface AnimationObject {
	
	public boolean animate();
	
	public int getPage();
	
	public boolean isAnimating();
	
	public boolean isPaused();
	
	public void onAnimationInit();
	
	public void onAnimationStop();
	
	public void pause();
	
	public void reset();
	
	public void resume();

}
