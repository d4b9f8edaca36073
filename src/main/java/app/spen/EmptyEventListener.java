/*
 * Null-object implementation of e_2: each boolean callback returns false, each callback returning
 * a Bitmap, BaseRenderer or byte array returns null, and the void callbacks do nothing. The class
 * is final and package-private, so it can be passed where an e_2 is required, such as
 * SelectionManager.setEventListener, and any callback invoked on it has no effect.
 */
package app.spen;

import android.graphics.Bitmap;

import app.render.BaseRenderer;

import com.samsung.spen.a.e.e_2;

final class EmptyEventListener implements e_2 {

    @Override
    public final boolean onDrawCanvasBackground(Bitmap canvasBitmap) {
        return false;
    }

    /**
     * Returns null for any combination of the three input bitmaps, including all null.
     */
    @Override
    public final Bitmap onDrawCanvasBackground(Bitmap bgBitmap, Bitmap bg2Bitmap, Bitmap overlayBitmap) {
        return null;
    }

    @Override
    public final boolean onDrawBackgroundImage(Bitmap canvasBitmap) {
        return false;
    }

    @Override
    public final boolean onDrawObject(BaseRenderer object, boolean isSelected) {
        return false;
    }

    @Override
    public final Bitmap onGetCanvasBitmap(boolean isSelected) {
        return null;
    }

    @Override
    public final boolean onChangeObject(BaseRenderer object) {
        return false;
    }

    @Override
    public final boolean onDeleteObject(BaseRenderer object) {
        return false;
    }

    /**
     * Returns null for every coordinate pair, so a lookup through this listener never finds an
     * object.
     */
    @Override
    public final BaseRenderer onSelectSObject(int x, int y) {
        return null;
    }

    @Override
    public final void onUpdateSelectedObjectList() {

    }

    @Override
    public final void onSetDispatchObjectEvent(boolean isDispatch) {

    }

    @Override
    public final void onSetUsingHistoricalEventForStroke(boolean using) {

    }

    @Override
    public final boolean onDrawSAMMStrokePoint(int action, float x, float y, float pressure, int toolType, long eventTime, long nanoTime) {
        return false;
    }

    @Override
    public final boolean onSetCanvasBitmap(Bitmap bitmap, boolean isSelected) {
        return false;
    }

    /**
     * Returns null, not an empty array, so code reading this result has to handle null.
     */
    @Override
    public final byte[] onGetSCanvasBitmapData() {
        return null;
    }

    @Override
    public final boolean onSetSCanvasBitmapData(byte[] data) {
        return false;
    }
}
