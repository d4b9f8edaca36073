/*
 * Records each annotation add or remove as a step against the AnnotationService of the attached
 * PDFView. Each new step goes onto the undo stack, and undo and redo move a step between the two
 * stacks. The step's Runnable goes to the ActionRunner under the annotation tool name. The
 * payloads read view only when they run, so attach must have been called before the first undo or
 * redo. After every stack change the CanDoListener receives fresh flags.
 */
package kb;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.view.pdf.PDFView;

/**
 * Undo and redo of added and removed annotations. Each step holds two Runnable payloads (undo,
 * redo) that the ActionRunner runs; a new step clears the redo stack.
 */
public class UndoManager {

	static final String TOOL_ANNOTATION = "annotation";

	private static class Step {
		final Runnable undo;
		final Runnable redo;

		Step(Runnable undo, Runnable redo) {
			this.undo = undo;
			this.redo = redo;
		}
	}

	private final UndoCallbacks.ActionRunner runner;
	private final UndoCallbacks.CanDoListener listener;
	private final Deque<Step> undoStack = new ArrayDeque<Step>();
	private final Deque<Step> redoStack = new ArrayDeque<Step>();
	private PDFView view;

	public UndoManager(UndoCallbacks.ActionRunner runner, UndoCallbacks.CanDoListener listener) {
		this.runner = runner;
		this.listener = listener;
	}

	public void attach(PDFView view) {
		this.view = view;
	}

	private AnnotationService service() {
		return view.getAnnotationService();
	}

	/**
	 * Clearing redo here means a new edit made after some undos discards the undone steps for
	 * good.
	 */
	private void push(Step step) {
		undoStack.push(step);
		redoStack.clear();
		refresh();
	}

	public void addAnnotation(final Annotation annotation) {
		push(new Step(new Runnable() {
			@Override
			public void run() {
				service().remove(annotation);
				view.postInvalidate();
			}
		}, new Runnable() {
			@Override
			public void run() {
				service().add(annotation);
				view.postInvalidate();
			}
		}));
	}

	public void removeAnnotation(final Annotation annotation) {
		push(new Step(new Runnable() {
			@Override
			public void run() {
				service().add(annotation);
				view.postInvalidate();
			}
		}, new Runnable() {
			@Override
			public void run() {
				service().remove(annotation);
				view.postInvalidate();
			}
		}));
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public void undo() {
		if (canUndo()) {
			Step step = undoStack.pop();
			// The step is moved to redo before its payload runs, so a second undo call takes the
			// next older step.
			redoStack.push(step);
			runner.execute(TOOL_ANNOTATION, step.undo);
			refresh();
		}
	}

	public void redo() {
		if (canRedo()) {
			Step step = redoStack.pop();
			undoStack.push(step);
			runner.execute(TOOL_ANNOTATION, step.redo);
			refresh();
		}
	}

	/**
	 * The listener drives the write panel's buttons, so it is told on the main thread (saving
	 * calls this from a worker thread).
	 */
	public void refresh() {
		// Both flags are read on the calling thread before any posting, so the listener gets the
		// state at call time rather than at delivery.
		final boolean canUndo = canUndo();
		final boolean canRedo = canRedo();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onCanDo(canUndo, canRedo);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCanDo(canUndo, canRedo);
			}
		});
	}
}
