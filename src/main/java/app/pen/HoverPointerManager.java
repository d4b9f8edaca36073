/*
 * Controls the pointer icon shown while a stylus hovers over a view. It keeps a hover mode plus
 * icon sources for each mode. Mode 1 uses a custom drawable or a predefined index. Modes 2 and 3
 * use a defaultIcon that refreshIcon and its helpers build with PenPreviewView from ImageSource
 * state and PenCanvasController settings, optionally reshaped by StrokeCallback hooks. Setters
 * store configuration and call updateHoverListeners, whose hover listeners drive handleHoverEvent
 * (apply on enter, remove on exit) and updateHovering (secondary-button transitions). setProviders
 * has to run first: with null providers no listener is installed and no tool-based icon is built.
 */
package app.pen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spen.a.e.g_2;

import java.lang.reflect.InvocationTargetException;

import viewer.fill.FillStyle;
import viewer.fill.PenSettings;
import viewer.fill.ToolSettings;
import hovericon.PointerIconHelper;
import listener.StrokeCallback;
import listener.StrokeElement;
import pentool.ImageSource;
import touch.HoverSupport;

public class HoverPointerManager {
    private Context context;

    /**
     * Source of the pen, tool and color settings for tool-based icons; while null, those refresh
     * paths return without changing defaultIcon.
     */
    private PenCanvasController iconSource = null;
    /**
     * Decides which kind of icon refreshIcon builds; while null, refreshIcon does nothing at all.
     */
    private ImageSource hoverState = null;
    /**
     * Gets the hover listeners through onSetOnHoverListener; while null, updateHoverListeners_Impl
     * builds listeners but installs none.
     */
    private g_2 spenHoverListener = null;
    /**
     * Told about secondary-button presses and releases, and when set its onHover result replaces
     * the view's default hover handling.
     */
    private StrokeElement hoverEventListener = null;
    /**
     * Optional hook whose customize methods take each generated drawable and return the one
     * actually stored in defaultIcon.
     */
    private StrokeCallback hoverIconListener = null;
    /**
     * Builds the drawables for modes 2 and 3; created once in the constructor.
     */
    private PenPreviewView iconHelper = null;
    /**
     * Id from the last applyCustomIcon call, passed to removeCustomIcon on hover exit; it is -1
     * when that call was unsupported, got null or threw.
     */
    private int hoverIconId = -1;

    /**
     * Mode-1 predefined icon, -1 for none; setPredefinedIcon only accepts 1 to 9, and
     * setCustomIcon resets this to -1.
     */
    private int predefinedIconIndex = -1;
    /**
     * Fallback for modes 2 and 3 when defaultIcon is null; refreshIcon sets it to 5 and nothing
     * here resets it, so it stays the fallback afterwards.
     */
    private int defaultIconIndex = -1;
    /**
     * Mode-1 drawable; setPredefinedIcon and setHoverIconListener clear it.
     */
    private Drawable customIcon = null;
    /**
     * Icon for modes 2 and 3; the refresh methods overwrite it, and it keeps its old value when a
     * refresh path returns early.
     */
    private Drawable defaultIcon = null;
    // 0: no icon, 1: custom or predefined icon, 2 and 3: tool-based icon
    private int hoverMode = 0;

    public HoverPointerManager(Context context) {
        // The context is kept for the HoverSupport checks that guard most setters and the icon
        // helpers.
        this.context = context;
        iconHelper = new PenPreviewView(context);
    }

    /**
     * Only clears what iconHelper rendered; hover listeners and the current pointer icon stay as
     * they are.
     */
    public void release() {
        if (iconHelper != null) {
            iconHelper.clearIfRendered();
        }
    }

    /**
     * Detects secondary-button transitions by comparing the stored state with getButtonState(). It
     * returns the new state for the caller to keep, since each listener holds its own copy.
     * Example: stored BUTTON_SECONDARY with current 0 fires onSecondaryButtonReleased. Stored 0
     * with current BUTTON_SECONDARY fires onSecondaryButtonPressed. Any other pair, such as
     * secondary combined with another button, fires nothing. A null event returns the stored state
     * unchanged.
     */
    private int updateHovering(View view, MotionEvent event, int lastHoverButton, boolean resolveStrokeType) {
        if (event != null) {
            int hoverButton = event.getButtonState();

            Log.e("HoverPointerManager", "Test Hover Cur=" + hoverButton + "" + lastHoverButton);
            if (lastHoverButton == MotionEvent.BUTTON_SECONDARY && hoverButton == 0) {
                if (hoverEventListener != null)
                    hoverEventListener.onSecondaryButtonReleased(view, event);
                // Only the main listener passes true, so only it reapplies the hover icon after
                // the button is released.
                if (resolveStrokeType)
                    applyHoverIcon();
            } else if (lastHoverButton == 0 && hoverButton == MotionEvent.BUTTON_SECONDARY) {
                if (hoverEventListener != null)
                    hoverEventListener.onSecondaryButtonPressed(view, event);
            }

            lastHoverButton = hoverButton;
        }

        return lastHoverButton;
    }

    private void updateHoverListeners() {
        // Without hover event support nothing changes, not even an already installed listener.
        if (HoverSupport.isHoverEventSupported() == false) {
            return;
        }

        if (HoverSupport.isHoverIconSupported(context)) {
            // With no custom drawable, the pointer is reset through removeCustomIcon with id -1
            // before listeners are rebuilt.
            if (customIcon == null) {
                removeCustomIcon(-1);
            }
        }

        updateHoverListeners_Impl();
    }

    private void updateHoverListeners_Impl() {

        // The test covers mode 0, the mode-1 icon fields and both listener fields; when it passes,
        // the installed listener is cleared with null and no new pair is built.
        if (hoverMode == 0 && (predefinedIconIndex == -1 || customIcon == null) && hoverEventListener == null && hoverIconListener == null) {
            if (spenHoverListener != null) {
                spenHoverListener.onSetOnHoverListener(null);
            }
            return;
        }
        
        // Each call builds a fresh pair with lastState 0, so button tracking restarts whenever
        // listeners are rebuilt. This main listener changes the icon and tracks buttons with icon
        // reapply enabled. It then returns hoverEventListener's onHover result, or without one the
        // view's own onHoverEvent result.
        View.OnHoverListener hoverListener = new View.OnHoverListener() {
            public int lastState = 0; // last pen button state

            @Override
            public boolean onHover(View view, MotionEvent event) {
                handleHoverEvent(event);
                lastState = updateHovering(view, event, lastState, true);

                if (hoverEventListener != null)
                    return hoverEventListener.onHover(view, event);
                return view.onHoverEvent(event);
            }
        };

        // This second listener only tracks buttons, never touches the icon and always reports the
        // event as handled.
        View.OnHoverListener spenHoverListener = new View.OnHoverListener() {
            public int lastState = 0; // last pen button state

            @Override
            public boolean onHover(View view, MotionEvent event) {
                lastState = updateHovering(view, event, lastState, false);
                return true;
            }
        };

        // The local listener shadows the field of the same name, so this. is needed to reach the
        // provider object.
        if (this.spenHoverListener != null) {
            this.spenHoverListener.onSetOnHoverListener(hoverListener, spenHoverListener);
        }
    }

    /**
     * Enter applies the icon for the current mode. Exit removes it only if the current mode had
     * something to show, passing hoverIconId from the last custom apply.
     */
    private void handleHoverEvent(MotionEvent event) {
        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                applyHoverIcon();
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                if (
                        (hoverMode == 1 && (customIcon != null || predefinedIconIndex != -1)) ||
                                ((hoverMode == 2 || hoverMode == 3) && (defaultIcon != null))
                ) {

                    removeCustomIcon(hoverIconId);
                }
            }
        }
    }


    /**
     * Stores the mode and rebuilds defaultIcon without showing it; the icon appears at the next
     * hover enter. Listeners are rebuilt only for a nonzero mode, so setting 0 here leaves
     * installed listeners in place.
     */
    public void setHoverMode(int mode) {
        if (HoverSupport.isHoverEventSupported() == false) {
            Log.e("HoverPointerManager", "S Pen Hover Event is not supported under android ICS");
            return;
        }

        if (HoverSupport.isHoverIconSupported(context) == false) {
            Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
            return;
        }

        hoverMode = mode;
        refreshIcon(false);

        if (hoverMode != 0) {
            updateHoverListeners();
        }
    }

    /**
     * Only stores references and rebuilds no listeners, so this has to precede the setters for
     * them to take effect.
     */
    public void setProviders(PenCanvasController iconSource, ImageSource stateProvider, g_2 hoverListener) {
        this.iconSource = iconSource;
        hoverState = stateProvider;
        spenHoverListener = hoverListener;
    }

    /**
     * Clears both mode-1 choices and installs listeners. It then rebuilds defaultIcon so the new
     * listener's customize hooks shape it.
     */
    public void setHoverIconListener(StrokeCallback listener) {
        if (HoverSupport.isHoverEventSupported() == false) {
            Log.e("HoverPointerManager", "S Pen Hover Listener cannot be supported under android ICS");
            return;
        }

        if (HoverSupport.isHoverIconSupported(context) == false) {
            Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
            return;
        }

        predefinedIconIndex = -1;
        customIcon = null;

        hoverIconListener = listener;
        updateHoverListeners();
        refreshIcon(false);
    }

    /**
     * Checks only hover event support, not hover icon support.
     */
    public void setHoverEventListener(StrokeElement listener) {
        if (HoverSupport.isHoverEventSupported() == false) {
            Log.e("HoverPointerManager", "S Pen Hover Listener cannot be supported under android ICS");
            return;
        }

        hoverEventListener = listener;

        updateHoverListeners();
    }

    /**
     * Replaces all configuration at once with no support checks. predefinedIndex is stored without
     * setPredefinedIcon's 1 to 9 range check, and defaultIcon is not rebuilt.
     */
    public void setHoverConfig(StrokeElement eventListener, int mode, int predefinedIndex, Drawable customDrawable, StrokeCallback iconListener) {
        hoverEventListener = eventListener;
        hoverIconListener = iconListener;
        predefinedIconIndex = predefinedIndex;
        customIcon = customDrawable;
        hoverMode = mode;

        updateHoverListeners();
    }

    /**
     * Picks the icon by priority: predefined-icon state, then basic-icon state, then the tool
     * type. Only modes 2 and 3 change anything, and visible true also applies the result at once.
     */
    final void refreshIcon(boolean visible) {
        if (hoverState == null)
            return;

        if (hoverState.isPredefinedIconState()) {
            if (hoverMode == 2 || hoverMode == 3) {
                // Clearing defaultIcon makes applyHoverIcon take the defaultIconIndex branch and
                // show predefined icon 5.
                defaultIcon = null;
                defaultIconIndex = 5;
                if (visible)
                    applyHoverIcon();
            }
            return;
        }

        if (hoverState.isBasicIconState()) {
            if (hoverMode == 2 || hoverMode == 3) {
                boolean isFitPenMode = (hoverMode == 3);
                if (hoverIconListener != null) {
                    Drawable defaultDrawable = (iconHelper != null ? iconHelper.createBasicIcon(isFitPenMode) : null);
                    defaultIcon = hoverIconListener.customizeBasicIcon(defaultDrawable);

                } else {
                    defaultIcon = (iconHelper != null ? iconHelper.createBasicIcon(isFitPenMode) : null);
                }

                if (visible)
                    applyHoverIcon();
            }
            return;
        }

        // Types 10 and 11 share the pen-settings icon, 12 and 14 have their own refresh methods,
        // and any other value gets the fallback icon.
        switch (hoverState.getToolType()) {
            case 10:
            case 11:
                if (hoverMode == 2 || hoverMode == 3) {
                    boolean isFitPenMode = (hoverMode == 3);
                    // Without a settings source, defaultIcon keeps its earlier value.
                    if (iconSource != null) {
                        PenSettings penSetting = iconSource.getPenSettings();

                        if (hoverIconListener != null) {
                            Drawable pencil = (iconHelper != null ? iconHelper.createPenIcon(penSetting, isFitPenMode) : null);
                            defaultIcon = hoverIconListener.customizePenIcon(penSetting, pencil);

                        } else {
                            defaultIcon = (iconHelper != null ? iconHelper.createPenIcon(penSetting, isFitPenMode) : null);
                        }

                        if (visible)
                            applyHoverIcon();

                    }
                }
                break;
            case 12:
                refreshSpenIcon(visible);
                break;
            case 14:
                refreshPenIcon(visible);
                break;

            default:
                if (hoverMode == 2 || hoverMode == 3) {
                    boolean isFitPenMode = (hoverMode == 3);

                    if (hoverIconListener != null) {
                        Drawable eraser = (iconHelper != null ? iconHelper.createFallbackIcon(isFitPenMode) : null);
                        defaultIcon = hoverIconListener.customizeFallbackIcon(eraser);

                    } else {
                        defaultIcon = (iconHelper != null ? iconHelper.createFallbackIcon(isFitPenMode) : null);
                    }

                    if (visible)
                        applyHoverIcon();

                }
                break;
        }
    }

    /**
     * Same flow as the basic-icon branch of refreshIcon but with a caller-chosen index; the
     * customizeBasicIcon hook is used here too.
     */
    final void refreshIndexedIcon(boolean visible, int index) {
        if (hoverMode != 2 && hoverMode != 3) {
            return;
        }

        boolean isFitPenMode = (hoverMode == 3);

        if (hoverIconListener != null) {
            Drawable defaultDrawable = (iconHelper != null ? iconHelper.createIndexedIcon(index, isFitPenMode) : null);
            defaultIcon = hoverIconListener.customizeBasicIcon(defaultDrawable);

        } else {
            defaultIcon = (iconHelper != null ? iconHelper.createIndexedIcon(index, isFitPenMode) : null);
        }

        if (visible) {
            applyHoverIcon();
        }
    }

    /**
     * Builds from the ToolSettings of iconSource and lets customizeToolIcon replace the result.
     */
    final void refreshSpenIcon(boolean visible) {
        if (hoverMode != 2 && hoverMode != 3) {
            return;
        }

        boolean isFitPenMode = (hoverMode == 3);
        if (iconSource == null) {
            return;
        }

        ToolSettings spenSetting = iconSource.getToolSettings();

        if (hoverIconListener != null) {
            Drawable spenIcon = (iconHelper != null ? iconHelper.createToolIcon(spenSetting, isFitPenMode) : null);
            defaultIcon = hoverIconListener.customizeToolIcon(spenSetting, spenIcon);

        } else {
            defaultIcon = (iconHelper != null ? iconHelper.createToolIcon(spenSetting, isFitPenMode) : null);
        }

        if (visible) {
            applyHoverIcon();
        }
    }

    /**
     * Builds from the FillStyle returned by getColorSettings and lets customizeFillIcon replace
     * the result.
     */
    final void refreshPenIcon(boolean visible) {
        if (hoverMode != 2 && hoverMode != 3) {
            return;
        }

        boolean isFitPenMode = (hoverMode == 3);
        if (iconSource == null) {
            return;
        }

        FillStyle penSetting = iconSource.getColorSettings();

        if (hoverIconListener != null) {
            Drawable pencil = (iconHelper != null ? iconHelper.createFillIcon(penSetting, isFitPenMode) : null);
            defaultIcon = hoverIconListener.customizeFillIcon(penSetting, pencil);

        } else {
            defaultIcon = (iconHelper != null ? iconHelper.createFillIcon(penSetting, isFitPenMode) : null);
        }

        if (visible) {
            applyHoverIcon();
        }
    }

    /**
     * Replaces any predefined choice and rebuilds listeners but does not apply the icon; it shows
     * at the next hover enter in mode 1. A null drawable is stored as is, which makes
     * updateHoverListeners reset the pointer.
     */
    public boolean setCustomIcon(Drawable drawable) {
        if (HoverSupport.isHoverEventSupported() == false) {
            Log.e("HoverPointerManager", "S Pen Hover Event is not supported under android ICS");
            return false;
        }

        if (HoverSupport.isHoverIconSupported(context) == false) {
            Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
            return false;
        }

        predefinedIconIndex = -1;
        customIcon = drawable;

        updateHoverListeners();

        return true;
    }

    public boolean setPredefinedIcon(int index) {
        if (HoverSupport.isHoverEventSupported() == false) {
            Log.e("HoverPointerManager", "S Pen Hover Event is not supported under android ICS");
            return false;
        }

        if (HoverSupport.isHoverIconSupported(context) == false) {
            Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
            return false;
        }

        // Accepted range is 1 to 9 inclusive; 0 or 10 logs and returns false with the fields
        // unchanged.
        if (index < 1 || index > 9) {
            Log.e("HoverPointerManager", "S Pen Hover Icon is invalid : " + index);
            return false;
        }

        predefinedIconIndex = index;
        customIcon = null;
        updateHoverListeners();

        return true;
    }

    /**
     * Mode 1 prefers customIcon over predefinedIconIndex, modes 2 and 3 prefer defaultIcon over
     * defaultIconIndex, and mode 0 applies nothing. Predefined paths leave hoverIconId alone, so
     * it keeps the id of the last custom icon.
     */
    private void applyHoverIcon() {
        if (hoverMode == 1) {
            if (customIcon != null) {
                hoverIconId = applyCustomIcon(customIcon);

            } else if (predefinedIconIndex != -1) {
                applyPredefinedIcon(predefinedIconIndex);

            }
        } else if (hoverMode == 2 || hoverMode == 3) {
            if (defaultIcon != null) {
                hoverIconId = applyCustomIcon(defaultIcon);

            } else if (defaultIconIndex != -1) {
                applyPredefinedIcon(defaultIconIndex);

            }
        }
    }

    /**
     * Returns the id from PointerIconHelper. It returns -1 when icons are unsupported, the
     * drawable is null or a caught exception is thrown; caught exceptions are logged and not
     * rethrown.
     */
    private int applyCustomIcon(Drawable drawable) {
        boolean isHoverSupported = HoverSupport.isHoverIconSupported(context);
        if (isHoverSupported == false) {
            return -1;
        }

        int id = -1;
        try {
            if (drawable != null) {
                id = PointerIconHelper.getInstance().setHoveringIcon(0, drawable);
            }
        } catch (IllegalArgumentException e) {
            Log.e("HoverPointerManager", "setCustomHoveringIcon() IllegalArgumentException");
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            Log.e("HoverPointerManager", "setCustomHoveringIcon() NotFoundException");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e("HoverPointerManager", "setCustomHoveringIcon() ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e("HoverPointerManager", "setCustomHoveringIcon() NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("HoverPointerManager", "setCustomHoveringIcon() IllegalAccessException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("HoverPointerManager", "setCustomHoveringIcon() InvocationTargetException");
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Shows the predefined icon with the given index through resetHoveringIcon, logging and
     * swallowing the caught exceptions.
     */
    private void applyPredefinedIcon(int index) {
        boolean isHoverSupported = HoverSupport.isHoverIconSupported(context);
        if (isHoverSupported == false) {
            return;
        }

        try {
            PointerIconHelper.getInstance().resetHoveringIcon(index);
        } catch (IllegalArgumentException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() IllegalArgumentException");
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() NotFoundException");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() IllegalAccessException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("HoverPointerManager", "setHoveringIcon() InvocationTargetException");
            e.printStackTrace();
        }
    }

    private void removeCustomIcon(int id) {
        boolean isHoverSupported = HoverSupport.isHoverIconSupported(context);
        if (isHoverSupported == false) {
            return;
        }

        try {
            // The pointer is reset to predefined icon 1 before the custom icon with this id is
            // removed; hover exit passes hoverIconId and updateHoverListeners passes -1.
            PointerIconHelper.getInstance().resetHoveringIcon(1);
            PointerIconHelper.getInstance().removeCustomIcon(id);
        } catch (IllegalArgumentException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() IllegalArgumentException");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e("HoverPointerManager", "removeCustomHoveringIcon() IllegalAccessException");
            e.printStackTrace();
        }
    }

}
