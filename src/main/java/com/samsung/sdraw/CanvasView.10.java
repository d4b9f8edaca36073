/*
 * Hosts a drawing canvas and the floating editor used for its text objects. createTextBox lazily
 * builds the overlay views, copies the text object's style into the editor, and lays out the
 * editor, a delete button, a picker arrow and, optionally, a secondary button around the text's
 * bounds. The delete methods scan the controller's document sprites, remove the first matching
 * one, tidy up the editor and modes, and report undo/redo availability. drawStrokePoint turns raw
 * pen samples into synthetic motion events while pen mode is active. releaseController recycles
 * the document's bitmaps, stops its save thread and nulls the controller's parts, so these methods
 * then depend on the controller being set up again.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;

public class CanvasView extends View implements CanvasCallbacks {
  private ImageButton deleteButton;
  private ModeChangeListener modeChangeListener;
  private int buttonWidth;
  private int buttonHeight;
  private ImageView pickerArrow;
  private int pickerWidth;
  private int pickerHeight;
  private Drawable normalDrawable;
  private DrawableLoader assetLoader;
  private float canvasHeight;
  private EditText textEditor;
  /**
   * Package-visible link to the drawing engine; the delete methods, drawStrokePoint and
   * releaseController dereference it without a null check, unlike setDrawEnabled and
   * setRenderingEnabled.
   */
  CanvasContext controller;
  private ArrayList<StrokeSprite> strokeSprites;
  private Rect bounds;
  private ArrayList<StrokeSprite> highlightedStrokes;
  CanvasState canvasState;
  private TextSettings textSettings;
  SpannableStringBuilder spannableText;
  private ArrayList<ArrayList<Integer>> groupedIndices;
  private DrawingObject currentObject;
  /**
   * Copy of the picker's text settings, taken on the first createTextBox call while active is
   * false, so the caller's style survives editing a text object with a different style.
   */
  private TextSettings backupStyle;
  private int firstButtonState;
  private CanvasEventListener canvasEventListener;
  private int buttonState;
  private ObjectListener objectListener;
  private OnSettingChangeListener settingChangeListener;
  private ActionState pickerListener;
  private ZoomController zoomController;
  private ImageButton secondaryButton;
  private OutOfMemoryListener memoryErrorListener;
  private int buttonOffsetX;
  private GestureListener gestureListener;
  private int buttonOffsetY;
  private int activePointerId = -1;
  /**
   * Set once backupStyle has been filled; while true, later text boxes do not overwrite that
   * backup.
   */
  private boolean active = false;
  /**
   * Mode that deleting an image sprite returns to through changeModeTo.
   */
  private int previousMode = 1;
  private Rect clipRect = new Rect();
  private boolean isDirty = false;
  private boolean allowTextBoxSnap = true;
  private boolean creating = false;
  /**
   * Span slots: slot 5 is applied to the whole text on every createTextBox call, and slots 1 to 4
   * are applied when style bits 1, 2, 4 and 8 are set.
   */
  private Object[] textSpans = new Object[7];
  /**
   * Area that the secondary button's margins are clamped into, defaulting to 800 by 480.
   */
  private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
  private String fontDirectory = "/system/fonts/";
  /**
   * The overlay views are created on the first createTextBox call only.
   */
  private boolean textBoxInitialized = false;
  private boolean previousIsStroke = false;
  private boolean inTextEdit = false;
  private boolean pendingUpdate = false;
  private boolean zoomEnabled = true;
  /**
   * When true, createTextBox turns off touch-mode focus on the editor and does not place the
   * secondary button; when false, the secondary button is laid out and shown.
   */
  private boolean buttonLayoutEnabled = true;
  private boolean settingsLoadEnabled = true;

  /**
   * The delete and rendering methods call this after a change, passing whether undo and redo are
   * currently possible.
   */
  public interface ChangeListener {
    void onUndoStateChanged(boolean undo, boolean redo);
  }

  public interface ModeChangeListener {
    void onModeChanged(int mode);
  }

  /**
   * The delete methods report deselection through onObjectSelected with false before or while a
   * sprite is removed.
   */
  public interface ObjectListener {
    void onDirtyChanged(boolean dirty);
    void onObjectAdded(CanvasObject co, boolean onList, boolean isLoading);
    void onObjectRemoved(CanvasObject co, boolean onList, boolean isSystem);
    void onObjectChanged(CanvasObject co, boolean onList, boolean isSystem, boolean merge);
    boolean canRemoveObject(ObjectRegion region);
    void onObjectSelected(CanvasObject co, boolean onList);
  }

  public interface OutOfMemoryListener {
    void onOutOfMemory();
  }

  @Override
  public void createTextBox(RectF boundsRect, Editable content, TextData info) {
    if (controller == null) {
      return;
    }

    if (controller.settings.isRenderingEnabled()) {
      return;
    }

    if (!textBoxInitialized) {
      createOverlayViews();
      textBoxInitialized = true;
    }

    textEditor.setBackgroundDrawable(normalDrawable);
    textEditor.setPadding(40, 40, 40, 40);

    if (buttonLayoutEnabled && textEditor.isFocusableInTouchMode()) {
      textEditor.setFocusableInTouchMode(false);
    }

    // Back up the setting view's text style once, so it can be restored later
    if (!active && pickerListener != null && pickerListener.currentTextSettings != null) {
      backupStyle.setColor(pickerListener.currentTextSettings.getColor());
      backupStyle.setSize(pickerListener.currentTextSettings.getSize());
      backupStyle.setStyle(pickerListener.currentTextSettings.getStyle());
      backupStyle.setFont(pickerListener.currentTextSettings.getFont());
      backupStyle.setAlignment(pickerListener.currentTextSettings.getAlignment());
      active = true;
    }

    // The incoming TextData becomes the editor's current style, and the document's text size is
    // then applied on top of it.
    textSettings.setColor(info.color);
    textSettings.setSize(info.size);
    textSettings.setStyle(info.style);
    textSettings.setFont(info.fontName);
    textSettings.setAlignment(info.alignment);

    applySettings(textSettings);

    getMaxTextSize();
    applyTextSize(controller.settings.getTextSize());

    RelativeLayout parent = (RelativeLayout) getParent();

    // Marks layout in progress; it is cleared after the block even when the view has no parent, in
    // which case only the style is applied and nothing is shown.
    creating = true;

    if (parent != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();

      // Margins are pulled back by the padding so the text itself lines up with boundsRect: with
      // padding 40 and boundsRect.left 100, leftMargin is 60 and the width is the bounds width
      // plus 80.
      params.leftMargin = (int) boundsRect.left - textEditor.getPaddingLeft();
      params.topMargin = (int) boundsRect.top - textEditor.getPaddingTop();
      params.width = (int) (info.bounds.width() + textEditor.getPaddingLeft() + textEditor.getPaddingRight());
      params.height = (int) (info.bounds.height() + textEditor.getPaddingTop() + textEditor.getPaddingBottom());

      // The top-left corner is mapped into view coordinates to test for overflow, but the clipped
      // width and height are measured from the unmapped margins.
      PointF topLeftPoint = controller.document.mapToView(new FloatPoint(params.leftMargin, params.topMargin));

      if (topLeftPoint.x + params.width > getRight()) {
        params.width = getRight() - params.leftMargin;
      }

      if (topLeftPoint.y + params.height > getBottom()) {
        params.height = getBottom() - params.topMargin;
      }

      if (params.leftMargin + params.width > getRight()) {
        params.rightMargin = params.leftMargin + params.width;
      } else {
        params.rightMargin = 0;
      }
      if (params.topMargin + params.height > getBottom()) {
        params.bottomMargin = params.topMargin + params.height;
      } else {
        params.bottomMargin = 0;
      }

      // Height left between the top of the box and the bottom of the view area, taking the canvas
      // offset into account.
      canvasHeight = controller.settings.viewRect.height() - (boundsRect.top + controller.settings.getCanvasRect().top);
      if (allowTextBoxSnap) {
        // The editor is scaled about a point near its padded corner so that it matches the canvas
        // zoom while the text stays anchored.
        textEditor.setPivotX(39.0F);
        textEditor.setPivotY(39.0F);
        textEditor.setScaleX(getScale());
        textEditor.setScaleY(getScale());
      }

      textEditor.setLayoutParams(params);

      // A font missing from the cache is loaded from its path in fontPaths; any failure, including
      // a missing path, falls back to normal sans-serif.
      if (!FontSpan.typefaceCache.containsKey(textSettings.getFont())) {
        try {
          Typeface typeface = Typeface.createFromFile(FontSpan.fontPaths.get(textSettings.getFont()));
          textEditor.setTypeface(typeface);
        } catch (Exception e) {
          textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }

        // The formatted message is built and then discarded.
        String.format("createTextBox(RectF,Editable,TextInfo) => %s : not cached", fontDirectory + textSettings.getFont());
      } else {
        Typeface typeface = FontSpan.typefaceCache.get(textSettings.getFont());
        textEditor.setTypeface(typeface);
      }

      FontSpan fontSpan = new FontSpan(textSettings.getFont());
      textEditor.setText(content, TextView.BufferType.SPANNABLE);

      // Rebuilding from a plain string drops any spans in content, so the spans set below are the
      // only styling; inclusive flags make text typed at either end take on the same styling.
      spannableText = new SpannableStringBuilder(textEditor.getText().toString());
      applyTextSetting(textSettings.getSize());

      spannableText.setSpan(fontSpan, 0, spannableText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      spannableText.setSpan(new ForegroundColorSpan(textSettings.getColor()), 0, spannableText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

      spannableText.setSpan(textSpans[5], 0, spannableText.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      setTextAlignment(textSettings.getAlignment());

      int length = spannableText.length();

      // Each test ORs getTextAttribute() into info.style, which changes the caller's TextData.
      // With style 5, for example, bits 1 and 4 match, so slots 1 and 3 are applied.
      if (((info.style |= getTextAttribute()) & 1) == 1) {
        spannableText.setSpan(textSpans[1], 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      }

      if (((info.style |= getTextAttribute()) & 2) == 2) {
        spannableText.setSpan(textSpans[2], 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      }

      if (((info.style |= getTextAttribute()) & 4) == 4) {
        spannableText.setSpan(textSpans[3], 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      }

      if (((info.style |= getTextAttribute()) & 8) == 8) {
        spannableText.setSpan(textSpans[4], 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      }

      textEditor.setText(spannableText);

      textEditor.setVisibility(View.VISIBLE);

      if (!buttonLayoutEnabled) {
        RelativeLayout.LayoutParams secondaryParams = (RelativeLayout.LayoutParams) secondaryButton.getLayoutParams();
        // The secondary button starts above and to the left of the box. A negative coordinate
        // moves it to the box's far edge (width minus 30, height minus 20), and the result is then
        // clamped into canvasBounds.
        int secondaryLeft = secondaryParams.leftMargin = params.leftMargin - buttonOffsetX;
        int secondaryTop = secondaryParams.topMargin = params.topMargin - buttonOffsetY + 10;

        secondaryParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        secondaryParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        if (secondaryLeft < 0) {
          secondaryParams.leftMargin = params.leftMargin + params.width - 30;
        }

        if (secondaryTop < 0) {
          secondaryParams.topMargin = params.topMargin + params.height - 20;
        }

        if (secondaryParams.leftMargin < canvasBounds.left) {
          secondaryParams.leftMargin = (int) canvasBounds.left;
        }

        if (secondaryParams.leftMargin - 2 > canvasBounds.right) {
          secondaryParams.leftMargin = (int) (canvasBounds.right - buttonOffsetX);
        }

        if (secondaryParams.topMargin < canvasBounds.top) {
          secondaryParams.topMargin = (int) canvasBounds.top;
        }

        if (secondaryParams.topMargin - 2 > canvasBounds.bottom) {
          secondaryParams.topMargin = (int) (canvasBounds.bottom - buttonOffsetY);
        }

        try {
          secondaryButton.setLayoutParams(secondaryParams);
        } catch (Exception e) {
          e.printStackTrace();
        }
        secondaryButton.setVisibility(View.VISIBLE);
      }

      RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();

      float leftOffset = PositionCalculator.offset(this, textEditor.getPaddingLeft(), params.leftMargin);
      // The delete button is centred on the scaled box width and sits one button height above the
      // box, corrected for the picker size.
      buttonParams.leftMargin = (int) (getScale() * params.width / 2.0F + leftOffset - pickerWidth / 4.0F);
      int buttonTop = buttonParams.topMargin = (int) PositionCalculator.offset(this, pickerHeight, params.topMargin - buttonHeight);

      // leftPicker: button moved below the text box, rightPicker: button moved above it
      boolean leftPicker = false, rightPicker = false;

      buttonParams.width = buttonWidth;
      buttonParams.height = buttonHeight;
      // A negative top, or one above the view's top, moves the button below the scaled bottom of
      // the box, past the padding and the arrow height.
      if (buttonTop < 0) {
        float textTop = PositionCalculator.offset(this, textEditor.getPaddingTop(), params.topMargin);
        float textBottom = ScaleUtils.scale(this, params.height, textTop);
        buttonParams.topMargin = (int) (textEditor.getPaddingBottom() / getScale() + textBottom + pickerHeight);
        leftPicker = true;
      }
      if (buttonParams.topMargin < getTop()) {
        float textTop = PositionCalculator.offset(this, textEditor.getPaddingTop(), params.topMargin);
        float textBottom = ScaleUtils.scale(this, params.height, textTop);
        buttonParams.topMargin = (int) (textEditor.getPaddingBottom() / getScale() + textBottom + pickerHeight);
        leftPicker = true;
      }
      // If the button would run past the view's bottom, it is placed one button height above the
      // padded bottom of the box, which also overrides an earlier move below the box.
      if (buttonParams.topMargin + buttonParams.height > getBottom()) {
        float textTop = PositionCalculator.offset(this, textEditor.getPaddingTop(), params.topMargin);
        float textBottom = ScaleUtils.scale(this, params.height, textTop);
        buttonParams.topMargin = (int) (PositionCalculator.offset(this, textEditor.getPaddingBottom(), textBottom) - buttonHeight);
        rightPicker = true;
      }
      try {
        deleteButton.setLayoutParams(buttonParams);
      } catch (Exception e) {
        e.printStackTrace();
      }

      deleteButton.setVisibility(View.VISIBLE);

      RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) pickerArrow.getLayoutParams();

      // The arrow is centred on the delete button's horizontal centre.
      arrowParams.leftMargin = buttonWidth / 2 + buttonParams.leftMargin - pickerWidth / 2;

      // The arrow points up only when the button was moved below the text box
      if (rightPicker || !leftPicker) {
        arrowParams.topMargin = buttonParams.topMargin + buttonHeight;
        pickerArrow.setImageDrawable(assetLoader.loadDrawable("/ploating_popup_picker_down.png"));
      }
      else {
        arrowParams.topMargin = buttonParams.topMargin - pickerHeight;
        pickerArrow.setImageDrawable(assetLoader.loadDrawable("/ploating_popup_picker_up.png"));
      }
      arrowParams.width = pickerWidth;
      arrowParams.height = pickerHeight;

      try {
        pickerArrow.setLayoutParams(arrowParams);
      } catch (Exception e) {
        e.printStackTrace();
      }

      pickerArrow.setVisibility(View.VISIBLE);

      // The caret is placed at the end of the text and focus is taken so typing continues there.
      textEditor.setSelection(textEditor.getText().length());
      textEditor.requestFocus();

      textEditor.invalidate();

      updateTextBoxLayout();
    }

    creating = false;
  }

  protected final void setDrawEnabled(boolean enabled) {
    if (controller != null) {
      controller.setDrawEnabled(enabled);
    }
  }

  /**
   * Scans for the first sprite with this id in one of four states: picked image, picked text,
   * picked stroke, then selected text. A sprite with the id in none of these states is skipped and
   * the scan goes on. If nothing is removed but the text box is showing, the box is closed and
   * true is returned; otherwise the result is false.
   */
  public boolean deleteObject(int id, boolean fromUi) {
    for (SpriteObject sObj : controller.document.sprites) {
      if (sObj.id != id) {
        continue;
      }

      // Selection is cleared and reported before removal, and afterwards the previous mode is
      // restored and the canvas refreshed.
      if (sObj instanceof ImageSprite && sObj.picked) {
        if (objectListener != null && sObj.isSelected()) {
          sObj.deselect();
          objectListener.onObjectSelected(((ImageSprite) sObj).getCanvasObject(), false);
        }

        controller.document.removeSprite(sObj, fromUi);
        changeModeTo(previousMode);
        controller.refresh(true);

        if (controller.changeListener != null) {
          controller.changeListener.onUndoStateChanged(controller.document.canUndo(), controller.document.canRedo());
        }
        return true;
      }

      if (sObj instanceof TextSprite && sObj.picked) {
        // The text handler is finished before removal; the editor is then hidden, the backed-up
        // style restored and the editor emptied.
        controller.getTextHandler().finish(controller);
        controller.document.removeSprite(sObj, fromUi);
        sObj.deselect();
        showTextBox(false);
        restoreTextSettingInfo();

        if (textEditor != null) {
          textEditor.setText("");
        }
        controller.refresh(true);

        if (controller.changeListener != null) {
          controller.changeListener.onUndoStateChanged(controller.document.canUndo(), controller.document.canRedo());
        }
        return true;
      }

      // A stroke deletion switches straight to mode 1 and tells the mode listener, and no refresh
      // is requested on this path.
      if (sObj instanceof StrokeSprite && sObj.picked) {
        controller.document.removeSprite(sObj, fromUi);
        controller.setMode(1);

        if (modeChangeListener != null) {
          modeChangeListener.onModeChanged(1);
        }

        if (controller.changeListener != null) {
          controller.changeListener.onUndoStateChanged(controller.document.canUndo(), controller.document.canRedo());
        }
        return true;
      }

      // A text sprite that is only selected is reported as deselected before removal, then cleaned
      // up like a picked one.
      if (sObj instanceof TextSprite && sObj.isSelected()) {
        if (objectListener != null) {
          objectListener.onObjectSelected(((TextSprite) sObj).getCanvasObject(), false);
        }

        controller.document.removeSprite(sObj, fromUi);
        sObj.deselect();
        showTextBox(false);
        restoreTextSettingInfo();

        if (textEditor != null) {
          textEditor.setText("");
        }
        controller.refresh(true);

        if (controller.changeListener != null) {
          controller.changeListener.onUndoStateChanged(controller.document.canUndo(), controller.document.canRedo());
        }
        return true;
      }
    }

    // Covers a text box opened for an object that is not in the sprite list, so the editor can
    // still be dismissed.
    if (isShowTextBox()) {
      showTextBox(false);
      restoreTextSettingInfo();
      if (textEditor != null) {
        textEditor.setText("");
      }
      return true;
    }
    return false;
  }

  public boolean deleteObject(CanvasObject co, boolean fromUi) {
    // Delegates by id, so the same state checks apply; a null co throws.
    return deleteObject(co.getId(), fromUi);
  }

  /**
   * Handles only selected image and text sprites, always marking the removal as coming from the
   * UI; selected sprites of other types are passed over and the scan continues.
   */
  public boolean deleteSelectedObject() {
    for (SpriteObject sObj : controller.document.sprites) {
      if (!sObj.isSelected()) {
        continue;
      }

      if (sObj instanceof ImageSprite) {
        if (objectListener != null) {
          objectListener.onObjectSelected(((ImageSprite) sObj).getCanvasObject(), false);
        }

        controller.document.removeSprite(sObj, true);
        changeModeTo(previousMode);
        // Images trigger a redraw here, while text removal below uses refresh(true).
        controller.redraw();
        if (controller.changeListener != null) {
          controller.changeListener.onUndoStateChanged(controller.document.canUndo(), controller.document.canRedo());
        }
        return true;
      }

      if (sObj instanceof TextSprite) {
        // Text editing is ended before the selection is reported and the sprite removed.
        controller.getTextHandler().finish(controller);

        if (objectListener != null) {
          objectListener.onObjectSelected(((TextSprite) sObj).getCanvasObject(), false);
        }

        controller.document.removeSprite(sObj, true);
        sObj.deselect();
        showTextBox(false);
        restoreTextSettingInfo();

        if (textEditor != null) {
          textEditor.setText("");
        }
        controller.refresh(true);

        if (controller.changeListener != null) {
          controller.changeListener.onUndoStateChanged(controller.document.canUndo(), controller.document.canRedo());
        }
        return true;
      }
    }

    if (isShowTextBox()) {
      showTextBox(false);
      restoreTextSettingInfo();
      if (textEditor != null) {
        textEditor.setText("");
      }
      return true;
    }
    return false;
  }

  /**
   * Maps a view point through the viewport matrix and replays it as a motion event, but only while
   * the pen mode handler is active; other modes ignore the sample.
   */
  public void drawStrokePoint(int action, float x, float y, float pressure, int toolType, long downTime, long eventTime) {
    if (controller.document == null) return;

    PointF scaledPoint = new FloatPoint(x, y);

    float[] mPoints = new float[] {scaledPoint.x, scaledPoint.y};
    controller.document.viewport.matrix.mapPoints(mPoints);
    scaledPoint = new FloatPoint(mPoints[0], mPoints[1]);

    int buttonState = 0;
    // Fingers use buttonState and styluses use firstButtonState; any other tool type passes 0.
    if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
      buttonState = this.buttonState;
    }
    else if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
      buttonState = this.firstButtonState;
    }

    if (controller.modeHandler instanceof PenMode) {
      // The chosen state goes into the metaState argument of MotionEvent.obtain, with a size of 1
      // and zero precision, device id and edge flags.
      MotionEvent me = MotionEvent.obtain(downTime, eventTime, action, scaledPoint.x, scaledPoint.y, pressure, 1f, buttonState, 0f, 0f, 0, 0);

      dispatchMotionEvent(me);

      // The event comes from the shared pool, so it is recycled once dispatched.
      me.recycle();
    }
  }

  /**
   * Unloads the resources used in the view. Call this method when the view is no longer
   * in use.
   */
  protected final void releaseController() {
    // No null check here, so calling this without a controller throws.
    CanvasContext controller = this.controller;
    Document2 document = controller.document;
    if (document != null) {
      // Each layer bitmap is recycled and its cache entry detached before the list is cleared, so
      // the caches hold no recycled bitmaps.
      for (LayerCache cache : document.layerCaches) {
        Bitmap bitmap = cache.bitmap;
        if (bitmap != null) {
          bitmap.recycle();
        }
        cache.bitmap = null;
        cache.owner = null;
      }
      document.layerCaches.clear();
      document.reset();

      // Stop the worker and clear its temporary files, keeping the .nomedia marker
      SaveThread saveThread = document.saveThread;
      if (saveThread != null && saveThread.config.tempDirectory != null) {
        File[] files = new File(saveThread.config.tempDirectory).listFiles();
        if (files != null) {
          for (File file : files) {
            if (!file.getName().equalsIgnoreCase(".nomedia")) {
              file.delete();
            }
          }
        }
        // The thread is interrupted only after its temporary files are deleted, and only when a
        // temp directory is configured.
        saveThread.interrupt();
      }

      BitmapDrawable backgroundDrawable = document.backgroundDrawable;
      // Each drawable's bitmap is recycled only if it has not been recycled already, and all three
      // references are cleared afterwards.
      if (backgroundDrawable != null && !backgroundDrawable.getBitmap().isRecycled()) {
        document.backgroundDrawable.getBitmap().recycle();
      }
      BitmapDrawable foregroundDrawable = document.foregroundDrawable;
      if (foregroundDrawable != null && !foregroundDrawable.getBitmap().isRecycled()) {
        document.foregroundDrawable.getBitmap().recycle();
      }
      BitmapDrawable overlayDrawable = document.overlayDrawable;
      if (overlayDrawable != null && !overlayDrawable.getBitmap().isRecycled()) {
        document.overlayDrawable.getBitmap().recycle();
      }
      document.backgroundDrawable = null;
      document.foregroundDrawable = null;
      document.overlayDrawable = null;

      Bitmap canvasBitmap = document.canvasBitmap;
      if (canvasBitmap != null) {
        canvasBitmap.recycle();
        document.canvasBitmap = null;
      }
      Bitmap tempBitmap = document.tempBitmap;
      if (tempBitmap != null) {
        tempBitmap.recycle();
        document.tempBitmap = null;
      }
      document.viewport = null;
    }
    // These fields are cleared even when there was no document; drawStrokePoint then returns early
    // because the document is null.
    controller.document = null;
    controller.modeHandler = null;
    controller.renderer = null;
    controller.surface = null;
  }

  protected final void setRenderingEnabled(boolean enabled) {
    if (controller != null) {
      // Does nothing if the flag already has the requested value.
      if (controller.settings.isRenderingEnabled() == enabled) {
        return;
      }
      controller.settings.setRenderingEnabled(enabled);

      // The canvas is rebuilt only once bounds are known. Running out of memory notifies the
      // listener and returns early, so the SettingView update is skipped.
      if (bounds != null) {
        try {
          controller.initCanvas(bounds);
        } catch (OutOfMemoryError error) {
          if (memoryErrorListener != null) {
            memoryErrorListener.onOutOfMemory();
          }
          return;
        }
        // When rendering is turned on, the document is restored and the new undo/redo state is
        // reported before the redraw.
        if (enabled && controller.document != null) {
          controller.document.restore();

          if (controller.changeListener != null) {
            controller.changeListener.onUndoStateChanged(controller.canUndo(), controller.canRedo());
          }
        }
        controller.redraw();
      }
      // The static SettingView flag follows every real change, even when no bounds exist yet.
      SettingView.setRenderingEnabled(enabled);
    }
  }

  protected final void setZoomEnabled(boolean enabled) {
    // The flag is kept even when there is no zoom controller yet, and is forwarded when one
    // exists.
    this.zoomEnabled = enabled;

    if (zoomController != null) {
      zoomController.setEnabled(enabled);
    }
  }

  protected final void setSettingsLoadEnabled(boolean enabled) {
    settingsLoadEnabled = enabled;
  }
}
