/*
 * Callback that AnimationService notifies, from a new thread, when an align or momentum animation
 * finishes.
 */
package udk.android.reader.view.pdf;

public interface AnimationListener {
	
	public void onAnimationEnded(AnimationEvent e);

}
