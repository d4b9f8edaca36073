/*
 * Callbacks for a gesture's start, three-coordinate moves, end and cancel.
 */
package gesture;

public interface GestureListener
{

	void onGestureStart();

	void onGestureEnd();

	void onGestureMove(int x, int y, int z);

	void onGestureCancel();

}
