/*
 * Builds the freehand (ink) toolbar entry and its submenu of color, pen width, undo, redo and,
 * when palm rejection is configured, a page lock toggle. Activating the submenu clears selections
 * and the context menu and starts freehand input. Deactivating it confirms the ink being drawn if
 * it has undoable strokes, and otherwise cancels it. Color and width changes are saved to local
 * settings. If the ink already has strokes, it is confirmed with a runnable that starts a new
 * drawing; otherwise the new value is set on it. Every item looks up the in-progress ink from the
 * annotation service, and undo and redo act only while one exists.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.StateObject;
import udk.android.util.Workable;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.util.vo.menu.ToolSubMenuSpec;

/**
 * Freehand editing menus
 */
public class TMCFAnnotationCreateFreehand {
    public static ToolMenuCommand create(final PDFView pdfView, final boolean actAfterAction) {

        final DrawingResourceService rs = DrawingResourceService.getInstance();
        final Context context = pdfView.getContext();
        final AnnotationService as = pdfView.getAnnotationService();

        // The mutable holder lets the page-lock runnable and onActivate reach a command that the
        // runnable is itself part of. It stays null when palm rejection is off, and then no lock
        // item is added.
        final StateObject<ToolMenuCommand> pageLock = new StateObject<ToolMenuCommand>(null);

        // 1. Page lock/Unlock
        if (LibConfiguration.PALM_REJECTION) {
            pageLock.value = new ToolMenuCommand(rs.makeIconView(context, "page_lock"), "page lock", new Runnable() { public void run() {
                // Toggles whether pages move under palm rejection. The item shows as activated
                // when page moves are locked, which is the inverse of the flag.
                LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION = !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
                pageLock.value.setActivated(!LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION);
            }});
        }

        // Create submenu
        ToolSubMenuSpec bigMenu = new ToolSubMenuSpec() {
            @Override
            public String getTag() {
                return "TOOLBAR_SUBMENU_FREEHAND";
            }

            @Override
            public void onActivate() {
                // There is nothing to start when no document is open.
                if (!pdfView.isOpened()) {
                    return;
                }

                // Re-syncs the lock item with the flag each time, since the flag is a shared
                // static setting rather than state of this menu.
                if (pageLock.value != null) {
                    pageLock.value.setActivated(!LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION);
                }

                pdfView.disposeTextSelection();
                pdfView.deselectAnnotation();
                pdfView.deactivateContextMenu();

                // Text selection, annotation selection and the context menu are cleared first so
                // they do not stay active alongside freehand input.
                pdfView.addAnnotationFreehandStart(true);
            }

            @Override
            public void onDeactivate() {

                InkAnnotation a = as.getNowCreatingFreehand();

                // With no ink, or nothing to undo, the drawing is cancelled (null is passed on as
                // is); otherwise its strokes are confirmed.
                if (a == null || !a.canUndo()) {
                    pdfView.addAnnotationFreehandEndCancel(a);
                } else {
                    pdfView.addAnnotationFreehandEndConfirm(a);
                }

                // With actAfterAction set, closing the submenu also disables the toolbar UI.
                if (actAfterAction) {
                    pdfView.getToolbarService().uiDisable();
                }
            }
        };

        // 2. Change Freehand color
        bigMenu.addMenu(new ColorPickerToolMenuCommand(context, LibConfiguration.ANNOTATION_COLOR_FREEHAND, false, new Workable<Integer>() { public void work(Integer arg) {
            // The new color becomes the default for later freehand drawings and is saved to local
            // settings.
            LibConfiguration.ANNOTATION_COLOR_FREEHAND = arg;
            LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FREEHAND, LibConfiguration.ANNOTATION_COLOR_FREEHAND);

            InkAnnotation a = as.getNowCreatingFreehand();
            if (a != null) {
                // Strokes already drawn keep their color: an ink with strokes is confirmed and a
                // new one is started, while an empty ink is simply recolored.
                if (a.canUndo()) {
                    pdfView.addAnnotationFreehandEndConfirm(a, new FreehandRestartRunnable(pdfView));
                } else {
                    a.setArgb(LibConfiguration.ANNOTATION_COLOR_FREEHAND);
                }
            }
        }}));

        // 3. Change pen thickness
        bigMenu.addMenu(new StrokePickerToolMenuCommand(context, new Workable<String>() { public void work(String arg) {
            // The stroke picker supplies the width as text. parseFloat throws
            // NumberFormatException on a non-numeric string, before any setting changes.
            LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND = Float.parseFloat(arg);
            LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FREEHAND, LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND);

            InkAnnotation a = as.getNowCreatingFreehand();
            if (a != null) {
                // As with color, existing strokes keep their width: an ink with strokes is
                // confirmed and restarted, and an empty one just gets the new width.
                if (a.canUndo()) {
                    pdfView.addAnnotationFreehandEndConfirm(a, new FreehandStrokeRestartRunnable(pdfView));
                } else {
                    a.setBorderWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND);
                }
            }
        }}));

        // Undo writing
        bigMenu.addMenu(new ToolMenuCommand(rs.makeIconView(context, "undo"), Message.UNDO, new Runnable() {
            @Override
            public void run() {
                InkAnnotation a = as.getNowCreatingFreehand();
                // Undo changes only the in-progress ink, then requests a redraw so the page shows
                // the result.
                if (a != null && a.canUndo()) {
                    a.undo();
                    pdfView.requestRendering();
                }
            }
        }));

        // Redo writing
        bigMenu.addMenu(new ToolMenuCommand(rs.makeIconView(context, "redo"), Message.REDO, new Runnable() {
            @Override
            public void run() {
                InkAnnotation a = as.getNowCreatingFreehand();
                // Redo mirrors undo and is guarded by canRedo, so it does nothing when there is no
                // undone stroke.
                if (a != null && a.canRedo()) {
                    a.redo();
                    pdfView.requestRendering();
                }
            }
        }));

        // The lock item is present only when palm rejection is enabled, and it is added after undo
        // and redo.
        if (pageLock.value != null) {
            bigMenu.addMenu(pageLock.value);
        }

        // The top-level item is built with a null action; its behavior comes from the attached
        // submenu.
        ToolMenuCommand af = new ToolMenuCommand(rs.makeAnnotationIconView(context, "Ink"), Message.FREEHAND, null);
        af.setSubmenus(bigMenu);

        return af;
    }
}
