/*
 * Builds the highlight toolbar entry with a submenu holding one color item. Activating the submenu
 * clears the annotation selection and the context menu, then starts highlight input. Once a
 * highlight is made, the callback closes the submenu on the UI thread. Deactivating clears the
 * drag listener and, when asked, disables the toolbar UI.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.ThreadUtil;
import udk.android.util.Workable;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.util.vo.menu.ToolSubMenuSpec;

/**
 * Highlight editing menus
 */
public class TMCFAnnotationCreateHighlight {

	public static ToolMenuCommand create(final PDFView pdfView, final boolean actAfterAction) {
        final Context context = pdfView.getContext();
        final DrawingResourceService rs = DrawingResourceService.getInstance();

		// Top menu
		ToolMenuCommand af = new ToolMenuCommand(rs.makeAnnotationIconView(context, "Highlight"), Message.HIGHLIGHT, null);
		
		// Create submenu
		ToolSubMenuSpec subMenu = new ToolSubMenuSpec() {
			@Override
			public String getTag() {
				return "TOOLBAR_SUBMENU_HIGHLIGHT";
			}

			@Override
			public void onActivate() {
				if (!pdfView.isOpened()) {
					return;
				}

				pdfView.deselectAnnotation();
				pdfView.deactivateContextMenu();

				// Closing the submenu goes through checkAndRunOnUiThread, so view changes happen
				// on the UI thread whatever thread delivers the callback.
				pdfView.addAnnotationHighlightStart(false, new Workable<Object>() { public void work(Object arg) {
					Annotation a = (Annotation) arg;

					// Deactivate submenu on the UI thread
					ThreadUtil.checkAndRunOnUiThread(new HighlightDeactivateSubMenuRunnable(pdfView));
				}});
			}

			@Override
			public void onDeactivate() {

				// Setting the drag listener to null detaches drag handling from the view when the
				// submenu closes.
				pdfView.getInteractionService().setDragListener(null);

				if (actAfterAction) {
					pdfView.getToolbarService().uiDisable();
				}
			}
		};
		
		// Item 1. Change color
		subMenu.addMenu(new ColorPickerToolMenuCommand(context, LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT, false, new Workable<Integer>() { public void work(Integer arg) {
			// Only the default color for new highlights changes; unlike the freehand menu, no
			// in-progress annotation is updated.
			LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT = arg;
			LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_HIGHLIGHT, LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT);
		}}));
		af.setSubmenus(subMenu);

		return af;
	}
}
