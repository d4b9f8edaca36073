package udk.android.reader.view.pdf;

import android.graphics.RectF;

/**
 * Asked to show a context menu for selected text or a selected annotation (bounds in view
 * coordinates); returning true means the listener shows its own menu.
 */
public interface PDFViewContextMenuListener {

	boolean onActivateContextMenuForSelectedText(RectF bounds);

	boolean onActivateContextMenuForSelectedAnnotation(RectF bounds);

	void onDeactivateContextMenu();
}
