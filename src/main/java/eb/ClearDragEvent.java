package eb;

/**
 * A step of an eraser drag: whether it is still dragging, and where (view coordinates).
 */
public class ClearDragEvent {

	public final boolean dragging;
	public final float x;
	public final float y;

	public ClearDragEvent(boolean dragging, float x, float y) {
		this.dragging = dragging;
		this.x = x;
		this.y = y;
	}
}
