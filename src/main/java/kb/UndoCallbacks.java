package kb;

/**
 * Callbacks of UndoManager.
 */
public class UndoCallbacks {

	/**
	 * Runs an undo or redo payload recorded for a tool.
	 */
	public interface ActionRunner {
		void execute(String toolName, Object undo);
	}

	/**
	 * Told whether undo and redo are possible after each change.
	 */
	public interface CanDoListener {
		void onCanDo(boolean canUndo, boolean canRedo);
	}
}
