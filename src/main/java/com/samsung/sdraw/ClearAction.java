/*
 * Records a canvas clear in the owner's undo history and undoes or redoes it through the
 * controller's disk save and load rather than by replaying strokes. The constructor does the
 * clearing work: it trims history, drops undone strokes, empties the redo list and asks the
 * controller to release and save to disk. undo() saves again and restores the current tool, while
 * redo() sets the tool type and then loads from disk.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.LinkedList;

final class ClearAction implements HistoryAction {

    public CanvasData owner;

    public ClearAction(Document2 owner) {
        this.owner = owner;

        LinkedList<Object> tempStrokes = new LinkedList<>();

        // Collects every stroke still referenced by a StrokeAction in undo history and removes
        // older ClearActions; the i-- keeps the loop on the element that shifted into the removed
        // slot.
        for (int i = 0; i < this.owner.undoActions.size(); i++) {
            if (this.owner.undoActions.get(i) instanceof StrokeAction) {
                tempStrokes.add(((StrokeAction) this.owner.undoActions.get(i)).stroke);
            } else if (this.owner.undoActions.get(i) instanceof ClearAction) {
                this.owner.undoActions.remove(i--);
            }
        }

        int strokeCount = 0;
        for (Object action : this.owner.redoActions) {
            if (action instanceof StrokeAction) {
                strokeCount++;
            }
        }

        // Strokes undone by redo actions sit at the tail of owner.strokes; with 5 strokes and 2
        // redoable stroke actions, startIndex is 3, so indices 4 and 3 are checked and removed
        // unless undo history still references them.
        if (strokeCount > 0) {
            int startIndex = this.owner.strokes.size() - strokeCount;
            if (startIndex >= 0) {
                for (int i = this.owner.strokes.size() - 1; i >= startIndex; i--) {
                    if (tempStrokes.indexOf(this.owner.strokes.get(i)) == -1) {
                        this.owner.strokes.remove(i);
                    }
                }
            }
        }

        ((Document2) owner).updateStrokes();

        this.owner.redoActions.clear();

        this.owner.controller.release();
        this.owner.controller.saveToDisk(true);
    }

    @Override
    public final RectF undo() {
        this.owner.controller.saveToDisk(true);

        BaseCanvasController controller = this.owner.controller;

        if (controller.currentTool != null) {
            controller.document.refresh();
            controller.currentTool.restore(controller.document.data, true);
            controller.invalidateView();
            if (controller.changeListener != null) {
                controller.changeListener.onUndoStateChanged(
                        controller.canRedo(), controller.canUndo());
            }
        }

        // With no current tool or a tool of type 0, the owner's tool type is set to 0 and then to
        // 3; otherwise it is set back to the current tool's own type.
        int toolType = 0;
        if ((this.owner.controller.currentTool == null ? 0
                : this.owner.controller.currentTool.getToolType()) == 0) {
            this.owner.setToolType(toolType);

            toolType = 3;
        } else {
            HistoryItem item = this.owner.controller.currentTool;
            if (item != null) {
                toolType = item.getToolType();
            }
        }
        this.owner.setToolType(toolType);

        // Returns the full surface bounds rather than the bounds of any single stroke.
        return new RectF(0, 0, this.owner.surface.getWidth(), this.owner.surface.getHeight());
    }

    @Override
    public final RectF redo() {
        int toolType = 0;
        if ((this.owner.controller.currentTool == null ? 0 : this.owner.controller.currentTool
                .getToolType()) == 0) {
            this.owner.setToolType(toolType);

            toolType = 3;
        } else {
            HistoryItem item = this.owner.controller.currentTool;
            if (item != null) {
                toolType = item.getToolType();
            }
        }
        this.owner.setToolType(toolType);

        this.owner.controller.loadFromDisk(true);

        return new RectF(0, 0, this.owner.surface.getWidth(), this.owner.surface.getHeight());
    }

    @Override
    public final StringBuilder describe() {
        return null;
    }
}
