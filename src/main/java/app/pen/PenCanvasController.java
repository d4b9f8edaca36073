/*
 * Declares the operations a pen canvas exposes to the rest of the app. These cover adding and
 * drawing stroke elements, reading and checking pen, colour and tool settings, hit-testing points,
 * sizing, cursor and hover control, redraw requests, and registering the listeners and callbacks
 * that report back. Only signatures are declared here, so each behaviour, including any required
 * call order, belongs to the implementation.
 */
package app.pen;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.samsung.spen.a.e.g_2;

import java.util.HashMap;

import app.image.ImageSource;
import app.pen.listener.ModeListener;
import app.pen.listener.SelectionListener;
import app.pen.listener.StrokeCallback;
import app.pen.listener.StrokeElement;
import app.pen.listener.ToolListener;
import app.pen.listener.TouchHandler;
import app.pen.listener.UpdateListener;
import viewer.fill.FillStyle;
import viewer.fill.PenSettings;
import viewer.fill.ToolSettings;

public interface PenCanvasController {
    void addElement(StrokeElement strokeElement);

    void applyStyle(boolean enabled, int value);

    /**
     * Receives two view groups along with named integer and string values; what the boolean result
     * signals is left to the implementing class.
     */
    boolean attachToParent(ViewGroup parent, ViewGroup container, HashMap<String, Integer> intValues, HashMap<String, String> stringValues);

    void clearStrokes();

    PenSettings createPenSettings(boolean firstFlag, boolean secondFlag, boolean thirdFlag);

    /**
     * Takes its own StrokeCallback per call, separate from the one registered through
     * setStrokeCallback.
     */
    void drawElement(StrokeElement strokeElement, int x, int y, Drawable drawable, StrokeCallback strokeCallback);

    FillStyle getColorSettings();

    PenSettings getPenSettings();

    int getToolIndex(int tool);

    ToolSettings getToolSettings();

    void invalidateView();

    boolean isColorSupported(FillStyle fillStyle);

    boolean isInsideArea(int x, int y);

    boolean isModeAllowed(int mode, boolean flag);

    boolean isPenMode();

    boolean isPenSupported(PenSettings penSettings);

    boolean isStrokeAllowed(int type);

    boolean isToolSettingSupported(ToolSettings toolSettings);

    boolean isToolSupported(int tool);

    void refresh();

    void setCanvasSize(int width, int height);

    void setHoverEnabled(boolean enabled);

    boolean setCursor(Drawable drawable);

    void setImageSource(ImageSource imageSource);

    void setModeListener(ModeListener modeListener);

    void setSelectionListener(SelectionListener selectionListener);

    /**
     * The only setter whose parameter type comes from the pen SDK package instead of
     * app.pen.listener.
     */
    void setSettingsListener(g_2 settingsListener);

    void setStrokeCallback(StrokeCallback strokeCallback);

    void setStrokeWidth(int width);

    void setToolListener(ToolListener toolListener);

    void setTouchHandler(TouchHandler touchHandler);

    void setUpdateListener(UpdateListener updateListener);
}
