/*
 * Builds the note toolbar entry with an itemless submenu whose activation starts note placement.
 * Activation first clears text selection, annotation selection and the context menu. The runnable
 * given to addAnnotationNoteStart then closes the submenu on the UI thread. Deactivating clears
 * the drag listener and, with actAfterAction, disables the toolbar UI.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.ThreadUtil;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.util.vo.menu.ToolSubMenuSpec;

/**
 * Note editing menus
 */
public class TMCFAnnotationCreateNote {

	public static ToolMenuCommand create(final PDFView pdfView, final boolean actAfterAction) {
        final Context context = pdfView.getContext();
        final DrawingResourceService rs = DrawingResourceService.getInstance();
		// Top menu
		ToolMenuCommand af = new ToolMenuCommand(rs.makeAnnotationIconView(context, "Text"), Message.NOTE, null);
		
		// Create submenu
		ToolSubMenuSpec subMenu = new ToolSubMenuSpec() {
			@Override
			public String getTag() {
				return "TOOLBAR_SUBMENU_NOTE";
			}

			@Override
			public void onActivate() {

				if (!pdfView.isOpened()) {
					return;
				}

				pdfView.disposeTextSelection();
				pdfView.deselectAnnotation();
				pdfView.deactivateContextMenu();

				// This does the same as HighlightDeactivateSubMenuRunnable, written inline; the
				// hop through checkAndRunOnUiThread keeps view changes on the UI thread.
				pdfView.addAnnotationNoteStart(new Runnable() { public void run() {
					ThreadUtil.checkAndRunOnUiThread(new Runnable() { public void run() {
						pdfView.getToolbarService().deactivateSubMenu();
					}});
				}});
			}

			@Override
			public void onDeactivate() {

				// Setting the drag listener to null removes drag handling once the note submenu
				// closes.
				pdfView.getInteractionService().setDragListener(null);

				if (actAfterAction) {
					pdfView.getToolbarService().uiDisable();
				}
			}
		};
		af.setSubmenus(subMenu);

		return af;
	}
}
