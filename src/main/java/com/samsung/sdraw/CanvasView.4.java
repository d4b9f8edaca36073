/*
 * Part of a custom drawing view that hosts a floating text box (an EditText) with three
 * companions: a move button, a delete button, and a small arrow between the delete button and the
 * box. A drag on the move button shifts the box in incremental raw-coordinate steps and clamps it
 * to the visible canvas area. It then lays out the other three widgets around the box. On release,
 * the move button decides which side of the box it sits on, and that choice is kept during the
 * next drag. Touches on the delete button arm it on press, and the selected object is deleted on
 * release only if the finger stayed inside. Object, selection and setting events from other
 * components are forwarded through anonymous listeners to optional targets, and a Handler applies
 * history items posted to it as messages.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class CanvasView extends View implements CanvasHost
{
    public static final int PEN_MODE = 1;

    /**
     * Holds the platform long-press timeout in milliseconds, read once when the class loads; the
     * value comes from ViewConfiguration, not from any text setting.
     */
    private static final int	DEFAULT_TEXT_SIZE		= ViewConfiguration.getLongPressTimeout();
    /**
     * Likewise holds the platform tap timeout in milliseconds, read once at class load.
     */
    private static final int	DEFAULT_TEXT_STYLE		= ViewConfiguration.getTapTimeout();


    /**
     * When true, the undo and redo callbacks in visibilityCallback still forward to callback but
     * skip reapplying pen settings.
     */
    private boolean isBackgroundHidden					= false;
    /**
     * When true, onClipboardStateChanged skips reapplying text settings.
     */
    private boolean suppressTextUpdate					= false;
    /**
     * When true, onClearEnabled skips reapplying the color state.
     */
    private boolean isBackgroundSet						= false;

    public interface ColorPickListener
    {
        public void onColorPicked(int color);
    };

    public interface Callback
    {
        public void onAction();

    }

    public interface MatrixListener
    {
        public void onMatrixChanged(Matrix matrix);
        public void onReset();
    }

    private ColorPickListener colorPickedListener = null;
    private CanvasListener canvasListener;

    public interface GestureListener
    {
        public void onStart();

        public void onMove(float x, float y);
    }

    private DrawableLoader assetLoader;

    CanvasController controller;
    private ArrayList<StrokeSprite> strokeSprites;
    private Rect bounds;
    /**
     * Canvas area that the move handler clamps the text box to, and whose width and height bound a
     * flipped move button; it starts as an 800 by 480 rectangle at the origin.
     */
    private RectF canvasBounds = new RectF(0, 0, 800, 480);
    /**
     * The floating text box that the move button drags; its layout params margins are its position
     * inside the parent.
     */
    private EditText backView;
    /**
     * Set on each release of the move button when its default spot would have a negative left
     * margin and it was placed at the box's right edge instead; drags read it to keep that side.
     */
    boolean moveButtonFlippedX = false;

    /**
     * Vertical counterpart, set on release when the button would have a negative top margin and
     * was placed below the box's top instead.
     */
    boolean moveButtonFlippedY = false;
    private ImageButton secondaryButton;
    private ImageButton deleteButton;
    private ImageView pickerArrow;
    private ColorState actionListener;
    private TextSettings textSettings;
    private int toolType;
    /**
     * Raw X of the previous touch event on the move button, despite the name; each move measures
     * its delta from it and then replaces it, so deltas are per event, not from the press point.
     */
    private int buttonInset;
    /**
     * Raw Y of the previous touch event, updated the same way.
     */
    private int lastY;

    private View.OnTouchListener moveTouchListener  = new  View.OnTouchListener(){
        // Raw screen coordinates are used because getX and getY are relative to the move button,
        // which itself moves as the box moves.
        public boolean onTouch(View v, MotionEvent event) {
            // Keeps the move button, the delete button and its arrow following the text box
            int rawx = (int) event.getRawX();
            int rawy = (int) event.getRawY();
            switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                buttonInset = (int) event.getRawX();
                lastY = (int) event.getRawY();

                backView.clearFocus();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Delta since the previous event, e.g. previous raw X 300 and current 312 give
                // distanceX 12.
                int distanceX = rawx - buttonInset;
                int distanceY = rawy - lastY;
                // Builds the allowed range for the box margins from canvasBounds. Trace: with
                // canvasBounds (0,0,800,480), getLeft() 100 and getTop() 0, subtracting gives left
                // -100 and right 700. The offset by minus twice left adds 200, giving 100 and 900.
                // The width cut below then makes right 700 for a 600-wide view.
                RectF parentsBoundingRect = new RectF(canvasBounds);
                parentsBoundingRect.left -= getLeft();
                parentsBoundingRect.top -= getTop();
                parentsBoundingRect.right -= getLeft();
                parentsBoundingRect.bottom -= getTop();
                parentsBoundingRect.offset(-parentsBoundingRect.left * 2, -parentsBoundingRect.top * 2);
                parentsBoundingRect.right = parentsBoundingRect.left + Math.min(parentsBoundingRect.width(), getWidth());
                parentsBoundingRect.bottom = parentsBoundingRect.top + Math.min(parentsBoundingRect.height(), getHeight());

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backView.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) secondaryButton.getLayoutParams();
                float newLeftMargin;
                // A box whose left would pass the area's left is pinned there, and one whose right
                // edge would pass the area's right is pinned so that edge touches it; otherwise it
                // moves by the full delta. E.g. leftMargin 90, delta -20 and area left 100 give
                // 100.
                if((newLeftMargin = layoutParams.leftMargin+distanceX) < parentsBoundingRect.left){
                    newLeftMargin = parentsBoundingRect.left;
                } else if(layoutParams.leftMargin+layoutParams.width+distanceX > parentsBoundingRect.right){
                    newLeftMargin = parentsBoundingRect.right - layoutParams.width;
                }

                //wouldn't go left exceed the parent's boundary 
                layoutParams.leftMargin = (int) newLeftMargin;

                float newTopMargin;
                // Same clamp vertically, against the area's top and bottom.
                if((newTopMargin = layoutParams.topMargin+distanceY) < parentsBoundingRect.top){
                    newTopMargin = parentsBoundingRect.top;
                } else if(layoutParams.topMargin+layoutParams.height+distanceY > parentsBoundingRect.bottom){
                    newTopMargin = parentsBoundingRect.bottom - layoutParams.height;
                }
                //wouldn't go top exceed the parent's boundary 
                layoutParams.topMargin = (int) newTopMargin;

                // Keeps the box bottom within the view's own height, which the area alone does not
                // ensure when its top is above zero.
                if((layoutParams.topMargin + layoutParams.height) >= getHeight()){
                    layoutParams.topMargin = getHeight() - layoutParams.height;
                }
                // Default move-button spot is up and left of the box by buttonOffsetX and
                // buttonOffsetY, shifted 10 pixels down; WRAP_CONTENT keeps the button's natural
                // size.
                layoutParams1.leftMargin = layoutParams.leftMargin - buttonOffsetX;
                layoutParams1.topMargin = layoutParams.topMargin- buttonOffsetY+(10);
                layoutParams1.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                // With the flag from the last release, the button instead sits 30 pixels inside
                // the box's right edge, clamped so it ends within the canvas width.
                if(moveButtonFlippedX){
                    layoutParams1.leftMargin = layoutParams.leftMargin + layoutParams.width - 30;
                    if(layoutParams1.leftMargin + secondaryButton.getWidth() > canvasBounds.width()){
                        layoutParams1.leftMargin = (int) canvasBounds.width() - secondaryButton.getWidth();
                    }

                }
                // With the vertical flag, it sits 20 pixels above the box's bottom edge, clamped
                // to the canvas height.
                if(moveButtonFlippedY){
                    layoutParams1.topMargin = layoutParams.topMargin + layoutParams.height + -20;
                    if(layoutParams1.topMargin + secondaryButton.getHeight() > canvasBounds.height()){
                        layoutParams1.topMargin = (int) canvasBounds.height() - secondaryButton.getHeight();
                    }
                }



                // Stores the current raw point so the next move event measures from here.
                buttonInset=rawx;
                lastY = rawy;
                secondaryButton.setLayoutParams(layoutParams1);
                backView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
                // Centers the delete button on the box: start at the box's left margin, subtract
                // the scaled left padding, add half the scaled box width, and subtract a quarter
                // of the arrow width. The default top comes from PositionCalculator, using the
                // arrow height and the spot one button height above the box.
                layoutParams2.leftMargin = layoutParams.leftMargin - (int) (getScale() * backView.getPaddingLeft())
                        + (int) (getScale() * layoutParams.width / 2f) - (pickerWidth / 4);
                layoutParams2.topMargin = (int) PositionCalculator.calculate(CanvasView.this, pickerHeight, layoutParams.topMargin - buttonHeight);
                layoutParams2.width = buttonWidth;
                layoutParams2.height = buttonHeight;

                // 1 when the delete button is placed below the text box (arrow points up)
                int j = 0;

                // If that top is negative, or above the view's top, the button goes below the box.
                // Its top becomes the box top minus scaled top padding, plus scaled height, plus
                // bottom padding divided by scale, plus the arrow height, which leaves room for
                // the arrow.
                if (layoutParams2.topMargin < 0) {
                    layoutParams2.topMargin = layoutParams.topMargin - (int) (getScale() * backView.getPaddingTop())
                            + (int) (getScale() * layoutParams.height)
                            + (int) (backView.getPaddingBottom() / getScale()) + pickerHeight;
                    j = 1;
                }
                if (layoutParams2.topMargin < getTop()) {
                    layoutParams2.topMargin = layoutParams.topMargin - (int) (getScale() * backView.getPaddingTop())
                            + (int) (getScale() * layoutParams.height)
                            + (int) (backView.getPaddingBottom() / getScale()) + pickerHeight;
                    j = 1;
                }
                // Checked last, so it overrides a below placement: if the button would end past
                // the view's bottom, its bottom is lined up one button height above the box's
                // scaled bottom minus scaled padding, and the arrow is drawn as in the default
                // case.
                if ((layoutParams2.topMargin + layoutParams2.height) > getBottom()) {
                    layoutParams2.topMargin = layoutParams.topMargin - (int) (getScale() * backView.getPaddingTop())
                            + (int) (getScale() * layoutParams.height)
                            - (int) (getScale() * backView.getPaddingBottom()) - buttonHeight;
                    j = 2;
                }
                // Layout failures are printed and swallowed so the arrow update below still runs
                // for this event.
                try {
                    deleteButton.setLayoutParams(layoutParams2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) pickerArrow.getLayoutParams();
                // The arrow is centered horizontally on the delete button; with j 1 it sits above
                // the button, pointing up, and otherwise it sits below it, pointing down.
                layoutParams3.leftMargin = layoutParams2.leftMargin + (buttonWidth / 2) - (pickerWidth / 2);
                if (j == 1) {
                    layoutParams3.topMargin = layoutParams2.topMargin - pickerHeight;
                    pickerArrow.setImageDrawable(assetLoader.getDrawable("/ploating_popup_picker_up.png"));
                } else {
                    layoutParams3.topMargin = layoutParams2.topMargin + buttonHeight;
                    pickerArrow.setImageDrawable(assetLoader.getDrawable("/ploating_popup_picker_down.png"));
                }
                layoutParams3.width = pickerWidth;
                layoutParams3.height = pickerHeight;
                try {
                    pickerArrow.setLayoutParams(layoutParams3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // On release the flip flags are recomputed from the default spot, so the next drag
            // starts from the side chosen here.
            case MotionEvent.ACTION_UP: {

                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) backView.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) secondaryButton.getLayoutParams();
                moveButtonFlippedX = false;
                moveButtonFlippedY = false;

                layoutParams5.leftMargin = layoutParams4.leftMargin - buttonOffsetX;
                layoutParams5.topMargin = layoutParams4.topMargin - buttonOffsetY+(10);

                // A negative left margin moves the button 30 pixels inside the box's right edge;
                // unlike during a drag, no clamp to the canvas width follows.
                if(layoutParams5.leftMargin<0){
                    moveButtonFlippedX = true;
                    layoutParams5.leftMargin = layoutParams4.leftMargin + layoutParams4.width - 30;
                }
                // A negative top margin moves it 20 pixels above the box's bottom edge, likewise
                // without a clamp.
                if(layoutParams5.topMargin<0){
                    moveButtonFlippedY = true;
                    layoutParams5.topMargin = layoutParams4.topMargin + layoutParams4.height+ -20;
                }
                secondaryButton.setLayoutParams(layoutParams5);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
                // Same centering as during a drag. The fallback tops below are computed with
                // PositionCalculator and OffsetScaler from the box top, its paddings and height,
                // and the arrow or button height.
                layoutParams2.leftMargin = layoutParams4.leftMargin - (int) (getScale() * backView.getPaddingLeft())
                        + (int) (getScale() * layoutParams4.width / 2f) - (pickerWidth / 4);
                layoutParams2.topMargin = (int) PositionCalculator.calculate(CanvasView.this, pickerHeight, layoutParams4.topMargin - buttonHeight);
                layoutParams2.width = buttonWidth;
                layoutParams2.height = buttonHeight;

                // 1 when the delete button is placed below the text box (arrow points up)
                int j = 0;

                if (layoutParams2.topMargin < 0) {
                    layoutParams2.topMargin = (int) (backView.getPaddingBottom() / getScale()
                            + OffsetScaler.scaleWithOffset(CanvasView.this, layoutParams4.height,
                                    PositionCalculator.calculate(CanvasView.this, backView.getPaddingTop(), layoutParams4.topMargin))
                            + pickerHeight);
                    j = 1;
                }
                if (layoutParams2.topMargin < getTop()) {
                    layoutParams2.topMargin = (int) (backView.getPaddingBottom() / getScale()
                            + OffsetScaler.scaleWithOffset(CanvasView.this, layoutParams4.height,
                                    PositionCalculator.calculate(CanvasView.this, backView.getPaddingTop(), layoutParams4.topMargin))
                            + pickerHeight);
                    j = 1;
                }
                if ((layoutParams2.topMargin + layoutParams2.height) > getBottom()) {
                    layoutParams2.topMargin = (int) (PositionCalculator.calculate(CanvasView.this, backView.getPaddingBottom(),
                            OffsetScaler.scaleWithOffset(CanvasView.this, layoutParams4.height,
                                    PositionCalculator.calculate(CanvasView.this, backView.getPaddingTop(), layoutParams4.topMargin)))
                            - buttonHeight);
                    j = 2;
                }
                try {
                    deleteButton.setLayoutParams(layoutParams2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) pickerArrow.getLayoutParams();
                layoutParams3.leftMargin = layoutParams2.leftMargin + (buttonWidth / 2) - (pickerWidth / 2);
                if (j == 1) {
                    layoutParams3.topMargin = layoutParams2.topMargin - pickerHeight;
                    pickerArrow.setImageDrawable(assetLoader.getDrawable("/ploating_popup_picker_up.png"));
                } else {
                    layoutParams3.topMargin = layoutParams2.topMargin + buttonHeight;
                    pickerArrow.setImageDrawable(assetLoader.getDrawable("/ploating_popup_picker_down.png"));
                }
                layoutParams3.width = pickerWidth;
                layoutParams3.height = pickerHeight;
                try {
                    pickerArrow.setLayoutParams(layoutParams3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            default:
                break;
            }

            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs; the rest of the gesture reaches this listener only while that handling
            // consumes the press.
            return false;
        }
    };

    /**
     * Pen settings reapplied to actionRecorder whenever the undo or redo state changes.
     */
    com.samsung.sdraw.PenSettings penSettings;

    private int activePointerId = -1;

    private boolean active = false;

    /**
     * Starts in PEN_MODE, which is 1.
     */
    private int previousMode = PEN_MODE;

    private boolean editing = false;

    private float scaleFactor;

    /**
     * Arrow image size, used both for the delete button's horizontal offset and the arrow's own
     * layout.
     */
    private int pickerWidth;
    private int buttonWidth;

    private int buttonHeight;
    private int pickerHeight;

    /**
     * Offset of the move button's default spot from the box's top-left corner, applied together
     * with buttonOffsetX.
     */
    private int buttonOffsetY;

    private int buttonOffsetX;
    private Context context;

    private View.OnTouchListener deleteTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            // Point relative to the delete button itself, compared with the button's own bounds on
            // move.
            PointF pickPoint = new FloatPoint(event.getX(), event.getY());

            switch (event.getAction()) {
            // Press shows the pressed images and arms deletion.
            case MotionEvent.ACTION_DOWN:
                deleteButton.setImageBitmap(assetLoader.getBitmap("/ploating_popup_icon_delete_d.png"));
                deleteButton.setBackgroundDrawable(assetLoader.getDrawable("/ploating_popup_text_p.png"));
                deleteArmed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding outside the button disarms it for the rest of the gesture; moving back
                // inside does not re-arm, because only ACTION_DOWN sets the flag.
                if(!new Rect(0, 0, deleteButton.getWidth(), deleteButton.getHeight()).contains((int)pickPoint.x, (int)pickPoint.y)){
                    deleteButton.setImageBitmap(assetLoader.getBitmap("/ploating_popup_icon_delete_n.png"));
                    deleteButton.setBackgroundDrawable(assetLoader.getDrawable("/ploating_popup_text_n.png"));
                    deleteArmed = false;
                }
                break;
            case MotionEvent.ACTION_UP:

                // Normal images are restored on every release; the delete runs only if the press
                // stayed armed.
                deleteButton.setImageBitmap(assetLoader.getBitmap("/ploating_popup_icon_delete_n.png"));
                deleteButton.setBackgroundDrawable(assetLoader.getDrawable("/ploating_popup_text_n.png"));
                if(deleteArmed){
                    deleteSelectedObject();
                }

                break;
            default:
                break;
            }
            return false;

        }


    };


    /**
     * Set by a press on the delete button, cleared when the finger leaves it, and read on release.
     */
    private boolean deleteArmed = false;

    private boolean creating = false;

    private ObjectListener objectListener;


    /**
     * Forwards selection events to objectListener; they are dropped while it is null.
     */
    private InputState.SelectionListener spriteListener =new InputState.SelectionListener()
    {
        @Override
        public void onObjectSelected(CanvasObject object, boolean selected)
        {
            if (objectListener != null) {
                objectListener.onObjectSelected(object, selected);
            }
        }
    };

    /**
     * Same forwarding for selection events of the select mode.
     */
    private SelectMode.SelectionListener selectListener = new SelectMode.SelectionListener()
    {
        @Override
        public void onObjectSelected(CanvasObject o, boolean selected)
        {
            if (objectListener != null) {
                objectListener.onObjectSelected(o, selected);
            }
        }
    };

    MatrixListener matrixChangeListener = null;
    private boolean zoomEnabled = true;

    private boolean hasPendingSize = false;

    private int pendingWidth = 0;

    private int pendingHeight = 0;

    private boolean isDirty = false;


    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so these
     * messages run on that thread. Code 2 marks the view dirty only while hasSprites is false.
     * Code 3 expects a HistoryItem in obj.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case 2:
                if (!hasSprites) {
                    isDirty = true;
                }
                break;
            case 3:
                // Records the item, then sets both the undo and redo state to the same current
                // state before refreshing the controller.
                controller.history.add((HistoryItem)msg.obj, true);
                controller.history
                .setUndoState(controller.stateHolder.current());
                controller.history
                .setRedoState(controller.stateHolder.current());
                controller.refresh();
                break;
            }

            // Other codes reach only the base Handler, whose handleMessage does nothing.
            super.handleMessage(msg);
        }
    };

    /**
     * Forwards object events to objectListener when set; onSelectChanged is ignored.
     */
    private Document2.ObjectEventListener touchEventListener = new Document2.ObjectEventListener()
    {
        @Override
        public void onObjectTouched(CanvasObject object, boolean insideCanvas, boolean selected) {
            if (objectListener != null) {
                objectListener.onObjectTouched(object, insideCanvas, selected);
            }
        }

        @Override
        public boolean onRegionSelected(ObjectRegion object) {
            if (objectListener != null) {
                return objectListener.onRegionSelected(object);
            }

            // Without a listener, region selection is reported as not handled.
            return false;
        }

        @Override
        public void onObjectLongPressed(CanvasObject object, boolean selected, boolean outsideLongPress) {
            if (objectListener != null) {
                objectListener.onObjectLongPressed(object, selected, outsideLongPress);
            }
        }

        @Override
        public void onObjectEdited(CanvasObject object, boolean useSeparateHistory, boolean insideCanvas, boolean selected) {
            if (objectListener != null) {
                objectListener.onObjectEdited(object, useSeparateHistory, insideCanvas, selected);
            }
        }

        @Override
        public void onSelectChanged(boolean hasSelection, boolean hasItems) {
        }


        @Override
        public void onSelectionStateChanged(boolean selected) {
            if (objectListener != null) {
                objectListener.onSelectionStateChanged(selected);
            }
        }

    };



    private boolean dropperMode = false;

    private int defaultTextBoxWidth = 200;

    private int defaultHeight = 200;

    private boolean settingsLoadEnabled = true;

    /**
     * Each callback first forwards the state to callback when it is set, then, unless the matching
     * flag is set, reapplies one group of settings to actionRecorder and refreshes it.
     */
    SettingView.SettingStateListener visibilityCallback = new SettingView.SettingStateListener()
    {
        public void onUndoEnabled(boolean enabled)
        {
            if (callback != null) {
                callback.onUndoEnabled(enabled);
            }

            if (!isBackgroundHidden) {
                actionRecorder.applyPenSettings(penSettings);
                CanvasView.refreshPenSettings(CanvasView.this);

            }
        }

        public void onRedoEnabled(boolean enabled)
        {
            if (callback != null) {
                callback.onRedoEnabled(enabled);
            }

            if (!isBackgroundHidden) {
                actionRecorder.applyPenSettings(penSettings);
                // Only on a redo change, and only in mode 2, is eraser mode updated before pen
                // settings are refreshed.
                if (getMode() == 2) {
                    updateEraserMode(true);
                }
                CanvasView.refreshPenSettings(CanvasView.this);
            }
        }

        public void onClipboardStateChanged(boolean enabled)
        {
            if (callback != null) {

                callback.onClipboardStateChanged(enabled);


                // Unlike the other callbacks, text settings are reapplied only when callback is
                // set, because this check is nested inside it.
                if(!suppressTextUpdate){
                    actionRecorder
                    .applyTextSettings(textSettings);
                    CanvasView.refreshTextSettings(CanvasView.this);
                }
            }
        }

        public void onClearEnabled(boolean enabled)
        {
            if (callback != null) {
                callback.onClearEnabled(enabled);
            }

            // The color state is reapplied unless isBackgroundSet is true.
            if (!isBackgroundSet) {
                actionRecorder
                .applyColorState(actionListener);
                CanvasView.refreshColorState(CanvasView.this);
            }
        }


    };

    private CanvasSettings actionRecorder;

    private OnSettingChangeListener callback;



    private boolean panningMode = false;

    /**
     * True by default, so message code 2 sets no dirty flag until this is cleared.
     */
    private boolean hasSprites = true;
    private boolean autoHideEnabled = true;
    private View.OnHoverListener hoverListener = null;

    private boolean touchEventDispatchMode = false;

    private boolean buttonLayoutEnabled = true;

    private int currentPage = 0;



    private BrushSettings inputHandler = null;

    private boolean removeLongPressStroke = true;

    private boolean inputEnabled = true;

    /**
     * The context is stored before init so that init can use it.
     */
    public CanvasView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public CanvasView(Context context, AttributeSet set)
    {
        super(context, set);
        this.context = context;
        init();
    }

    public CanvasView(Context context, AttributeSet set, int defStyle)
    {
        super(context, set, defStyle);
        this.context = context;
        init();
        // Only this constructor also runs postInit after init.
        postInit();
    }

}
