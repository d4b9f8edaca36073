/*
 * Lets a user move, resize and enter editing on a floating text box laid over a canvas, using one
 * touch listener attached to the box. A press that lands within the box's border band picks a
 * resize edge or corner; a press in the interior starts a move. Each move step rewrites the
 * editor's RelativeLayout margins and size, limited by the canvas bounds and by a minimum size for
 * the text. After each applied move step and on release, deleteButton and its pointer arrow are
 * placed above or below the box, and when button layout is disabled secondaryButton is kept near
 * the box's top-left corner. A tap in the interior of a box not yet in edit mode switches it to
 * editing and replays the tap to the editor, with the chosen handle, the dragging flag and the
 * last raw touch position carried between events in fields.
 */
package com.samsung.sdraw;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;

/**
 * The touch listener below reaches every field through CanvasView.this, so all steps of a gesture
 * read and write the same per-view state.
 */
public class CanvasView extends View implements CanvasCallbacks {

	/**
	 * Which part of the text box the current gesture grabbed: an edge or corner resizes, CENTER
	 * moves the whole box, and NONE lets events pass through.
	 */
	private enum ResizeHandle {
		NONE,
		LEFT,
		TOP,
		RIGHT,
		BOTTOM,
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT,
		CENTER
	}

	private boolean active = false;
	/**
	 * Source of the placeholder text measured when the box is empty; when null, the literal
	 * "Insert Text" is measured instead.
	 */
	private CanvasSettings actionRecorder;
	/**
	 * Its data field converts the editor's layout margins into canvas coordinates on every move
	 * and release.
	 */
	CanvasContext controller;
	/**
	 * Area that a moved top edge and secondaryButton are clamped into; starts as an 800 by 480
	 * rectangle at the origin.
	 */
	private RectF canvasBounds = new RectF(0, 0, 800, 480);
	/**
	 * Limits for moving and resizing the box; it is dereferenced on every move and release, so it
	 * has to be assigned before the first gesture.
	 */
	private Rect bounds;

	/**
	 * True only while the release handler replays a tap to the editor, so that replay is not
	 * forwarded to onTouchListener.
	 */
	private boolean dispatchingTouch = false;
	/**
	 * Set on every press, cleared for an interior press, set again once a CENTER drag passes the
	 * 5-pixel threshold; at release, false means the gesture was a tap.
	 */
	private boolean dragging = false;
	private boolean isDirty = false;
	/**
	 * External listener that sees every event this view's listener receives, except during the
	 * replay.
	 */
	private View.OnTouchListener onTouchListener;
	/**
	 * Raw screen position of the press, then of the last CENTER move step; move deltas are
	 * measured from it.
	 */
	private int lastRawX;
	private int lastRawY;
	private boolean touchEventDispatchMode = false;
	private float scaleFactor;
	/**
	 * Loads the arrow images by path each time the arrow is repositioned.
	 */
	private DrawableLoader assetLoader;

	private int buttonInset;
	/**
	 * Background given to the editor when a tap switches it into edit mode.
	 */
	private Drawable pressedDrawable;


	private ArrayList<StrokeSprite> strokeSprites;
	/**
	 * Its minimum width unit times 4, plus the editor's horizontal padding, is the narrowest width
	 * a left or right resize allows.
	 */
	private TextSettings textSettings;
	/**
	 * Size applied to deleteButton's layout on every placement.
	 */
	private int buttonHeight;
	private ImageButton deleteButton;
	private int buttonWidth;
	/**
	 * Size of pickerArrow; the height also sets the gap between the box and deleteButton.
	 */
	private int pickerHeight;
	private int pickerWidth;
	private ImageView pickerArrow;
	/**
	 * When true, interior presses move the box and a tap enters edit mode; when false,
	 * secondaryButton is repositioned to follow the box.
	 */
	private boolean buttonLayoutEnabled = true;
	private ImageButton secondaryButton;
	/**
	 * Distances subtracted from the box's top-left margins to place secondaryButton.
	 */
	private int buttonOffsetX;
	private int buttonOffsetY;

	/**
	 * Text box whose RelativeLayout params every gesture rewrites; isFocusableInTouchMode on it
	 * tells whether it is already in edit mode.
	 */
	private EditText textEditor;
	/**
	 * Handle picked by the last press; reset to NONE on release.
	 */
	private ResizeHandle resizeHandle;

	/**
	 * Returns true only when it consumes a press on a handle or a move step it applied; everything
	 * else falls through to the view's own handling.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			// Forwarding happens first, so the external listener also sees events this listener
			// goes on to consume.
			if (!CanvasView.this.dispatchingTouch && CanvasView.this.onTouchListener != null) {
				CanvasView.this.onTouchListener.onTouch(view, event);
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Content height and width measured from the padding edge, used by the edge tests
				// below.
				int viewHeight = view.getHeight() - view.getPaddingTop();
				int viewWidth = view.getWidth() - view.getPaddingLeft();
				CanvasView.this.lastRawX = (int)event.getRawX();
				CanvasView.this.lastRawY = (int)event.getRawY();
				boolean nearTop = false;
				boolean nearLeft = false;
				boolean nearBottom = false;
				boolean nearRight = false;

				// Example: with paddingTop 20, a press at y 24 is near the top since 25 > 24. The
				// bottom and right tests reduce to y > viewHeight - 10 and x > viewWidth - 10, so
				// those bands are 10 pixels wide.
				nearTop = view.getPaddingTop() + 5 > event.getY();
				nearLeft = view.getPaddingLeft() + 5 > event.getX();
				nearBottom = viewHeight - 5 < event.getY() + 5;
				nearRight = viewWidth - 5 < event.getX() + 5;

				// The editor is made visible on every press, whether or not a handle is picked.
				CanvasView.this.textEditor.setVisibility(View.VISIBLE);

				CanvasView.this.resizeHandle = ResizeHandle.NONE;
				CanvasView.this.dragging = true;

				// Handles are only picked while the editor is not in edit mode; once it is
				// focusable in touch mode, presses fall through to normal text editing.
				if (!CanvasView.this.textEditor.isFocusableInTouchMode()) {
					// Determine which handle is under cursor
					if (nearLeft) {
						if (nearTop) {
							CanvasView.this.resizeHandle = ResizeHandle.TOP_LEFT;
						} else if (nearBottom) {
							CanvasView.this.resizeHandle = ResizeHandle.BOTTOM_LEFT;
						} else {
							CanvasView.this.resizeHandle = ResizeHandle.LEFT;
						}
					} else if (nearRight) {
						if (nearTop) {
							CanvasView.this.resizeHandle = ResizeHandle.TOP_RIGHT;
						} else if (nearBottom) {
							CanvasView.this.resizeHandle = ResizeHandle.BOTTOM_RIGHT;
						} else {
							CanvasView.this.resizeHandle = ResizeHandle.RIGHT;
						}
					} else if (nearTop) {
						CanvasView.this.resizeHandle = ResizeHandle.TOP;
					} else if (nearBottom) {
						CanvasView.this.resizeHandle = ResizeHandle.BOTTOM;
					} else {
						// Interior press: dragging stays false until the move threshold is passed,
						// so a release without movement counts as a tap.
						CanvasView.this.dragging = false;
						if (CanvasView.this.buttonLayoutEnabled && !CanvasView.this.textEditor.isFocusableInTouchMode()) {
							CanvasView.this.resizeHandle = ResizeHandle.CENTER;
						}
					}
				}

				// The press is consumed and any pending long press cancelled so holding a handle
				// does not also trigger one.
				if (CanvasView.this.resizeHandle != ResizeHandle.NONE) {
					view.cancelLongPress();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (CanvasView.this.resizeHandle != ResizeHandle.NONE) {
					// The params object is edited in place and only applied by setLayoutParams
					// after all edge, move and clamp steps.
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)CanvasView.this.textEditor.getLayoutParams();

					int x = layout.leftMargin;
					int y = layout.topMargin;
					int width = layout.width;
					int height = layout.height;
					// The Rect is built from left, top, width and height, so right and bottom hold
					// the box's width and height rather than edge coordinates for the rest of this
					// step.
					Rect rect = new Rect(x, y, width, height);

					if ((CanvasView.this.resizeHandle == ResizeHandle.LEFT) || (CanvasView.this.resizeHandle == ResizeHandle.TOP_LEFT) || (CanvasView.this.resizeHandle == ResizeHandle.BOTTOM_LEFT)) {
						// getX is relative to the box, so a touch left of it is negative: newLeft
						// moves outward and deltaLeft, the width gained, is positive. Example at
						// scale 1: margin 100, width 200, x -20 gives newLeft 80 and deltaLeft 20.
						int newLeft = (int)(layout.leftMargin + event.getX());
						int deltaLeft = Math.round((float)(rect.left - newLeft) / CanvasView.this.getScale());
						int padding = CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight();
						// The added delta here, the second one inside the branch and the
						// subtraction after it leave rect.right at the new width when accepted and
						// the old width when refused; in the example, 200 becomes 220, then 240,
						// then 220.
						rect.right = rect.right + deltaLeft;

						if (rect.right > CanvasView.this.textSettings.getMinWidthUnit() * 4 + padding) {
							layout.leftMargin = newLeft;
							rect.left = newLeft;
							layout.width = layout.width + deltaLeft;
							rect.right = rect.right + deltaLeft;
						}

						rect.right = rect.right - deltaLeft;
						if (rect.right < CanvasView.this.textSettings.getMinWidthUnit() * 4 + padding) {
							rect.right = CanvasView.this.textSettings.getMinWidthUnit() * 4 + padding;
						}
					}

					if ((CanvasView.this.resizeHandle == ResizeHandle.RIGHT) || (CanvasView.this.resizeHandle == ResizeHandle.TOP_RIGHT) || (CanvasView.this.resizeHandle == ResizeHandle.BOTTOM_RIGHT)) {
						// For right handles the touch x inside the box directly becomes the new
						// width, floored at the minimum.
						rect.right = (int)event.getX();
						int padding = CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight();

						if (rect.right < CanvasView.this.textSettings.getMinWidthUnit() * 4 + padding) {
							rect.right = CanvasView.this.textSettings.getMinWidthUnit() * 4 + padding;
						}
					}

					if ((CanvasView.this.resizeHandle == ResizeHandle.TOP) || (CanvasView.this.resizeHandle == ResizeHandle.TOP_LEFT) || (CanvasView.this.resizeHandle == ResizeHandle.TOP_RIGHT)) {
						// Same outward rule as the left edge: a touch above the box gives a
						// positive deltaTop that grows the height.
						int newTop = (int)(layout.topMargin + event.getY());
						int deltaTop = Math.round((float)(rect.top - newTop) / CanvasView.this.getScale());

						TextPaint paint = new TextPaint(CanvasView.this.textEditor.getPaint());
						Editable editTextLayout = CanvasView.this.textEditor.getText();
						SpannableStringBuilder builder = new SpannableStringBuilder(editTextLayout);

						// An empty box is measured with placeholder text, so it keeps room for
						// that text.
						if (builder.length() <= 0) {
							builder.append(CanvasView.this.actionRecorder != null ? CanvasView.this.actionRecorder.getDefaultText() : "Insert Text");
						}
							
						int layoutWidth = rect.right - (CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight());
						Layout.Alignment align = CanvasView.this.textEditor.getLayout() == null ? null : CanvasView.this.textEditor.getLayout().getAlignment();
						// The text is measured with a copy of the editor's paint, so its text
						// size and typeface apply.
						DynamicLayout dynamicLayout = new DynamicLayout(builder, paint, layoutWidth, align, 1.0F, 0.0F, false);
						// Height left for text after the move; the top edge only moves while this
						// stays taller than the laid-out text, so dragging the top down can't
						// squeeze the box below its content.
						int layoutHeight = layout.height + deltaTop - (CanvasView.this.textEditor.getPaddingTop() + CanvasView.this.textEditor.getPaddingBottom());

						if (layoutHeight > dynamicLayout.getHeight()) {
							layout.topMargin = newTop;
							rect.top = newTop;
							rect.bottom = rect.bottom + deltaTop;
							layout.height += deltaTop;

							// If the new top leaves canvasBounds, the growth past it is taken back
							// and the top pinned to canvasBounds.top.
							if (newTop < CanvasView.this.canvasBounds.top) {
								rect.bottom -= Math.round((float)(CanvasView.this.canvasBounds.top - layout.topMargin) / CanvasView.this.getScale());
								layout.height -= Math.round((float)(CanvasView.this.canvasBounds.top - layout.topMargin) / CanvasView.this.getScale());
								layout.topMargin = (int)CanvasView.this.canvasBounds.top;
								rect.top = (int)CanvasView.this.canvasBounds.top;
							}
						}

					}

					if ((CanvasView.this.resizeHandle == ResizeHandle.BOTTOM) || (CanvasView.this.resizeHandle == ResizeHandle.BOTTOM_LEFT) || (CanvasView.this.resizeHandle == ResizeHandle.BOTTOM_RIGHT)) {
						// Bottom handles take the touch y as the new height, never less than 100.
						rect.bottom = (int)event.getY();
						if (rect.bottom < 100) {
							rect.bottom = 100;
						}
					}

					// Taken after the edge steps, so it includes any margin they already changed.
					PointF canvasOffset = CanvasView.this.controller.data.toCanvasPoint(new FloatPoint(layout.leftMargin, layout.topMargin));
					float eventRawX = event.getRawX();
					// Screen-space movement since the press or the last CENTER step; raw
					// coordinates do not shift as the box moves under the finger.
					float deltaX = eventRawX - CanvasView.this.lastRawX;
					float eventRawY = event.getRawY();
					float deltaY = eventRawY - CanvasView.this.lastRawY;

					if (CanvasView.this.resizeHandle == ResizeHandle.CENTER) {
						// Before dragging is set, steps of 5 pixels or less on both axes return
						// false without consuming, so small jitter keeps the gesture a tap.
						if (CanvasView.this.buttonLayoutEnabled && !CanvasView.this.dragging) {
							float moveThreshold = 5F;

							if (deltaX > moveThreshold || deltaX < -moveThreshold || deltaY > moveThreshold || deltaY < -moveThreshold) {
								CanvasView.this.dragging = true;
							} else {
								return false;
							}
						}

						// Clip rectangle: bounds moved into this view's coordinates, then offset
						// by twice its own left and top, which negates them. Example: bounds.left
						// 130 with getLeft 100 gives 30, then -30, and right also shifts by -60.
						RectF clipBounds = new RectF(CanvasView.this.bounds);
						clipBounds.left -= CanvasView.this.getLeft();
						clipBounds.top -= CanvasView.this.getTop();
						clipBounds.right -= CanvasView.this.getLeft();
						clipBounds.bottom -= CanvasView.this.getTop();
						clipBounds.offset(-clipBounds.left * 2.0F, -clipBounds.top * 2.0F);

						// Handle horizontal movement
						if (canvasOffset.x + deltaX < ScaleUtils.scaleWithOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingLeft() / 6.0F, clipBounds.left)) {
							layout.leftMargin = layout.leftMargin + (int)(ScaleUtils.scaleWithOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingLeft() / 6.0F, clipBounds.left) - canvasOffset.x);
							layout.rightMargin = 0;
						} else if (canvasOffset.x + layout.width + deltaX > clipBounds.right) {
							layout.rightMargin = (int)ScaleUtils.scaleWithOffset(CanvasView.this, layout.width, canvasOffset.x);
						} else {
							layout.leftMargin = (int)(layout.leftMargin + deltaX);

							if ((int)canvasOffset.x + layout.width > clipBounds.right) {
								layout.rightMargin = (int)ScaleUtils.scaleWithOffset(CanvasView.this, layout.width, canvasOffset.x);
							} else {
								// Otherwise rightMargin becomes the negative of the box's right
								// edge in canvas space.
								layout.rightMargin = -(int)canvasOffset.x - layout.width;
							}
						}

						// Handle vertical movement
						if (canvasOffset.y + deltaY < ScaleUtils.scaleWithOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingTop() / 6.0F, clipBounds.top)) {
							layout.topMargin = (int)(ScaleUtils.scaleWithOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingTop() / 6.0F, clipBounds.top) - canvasOffset.y + layout.topMargin);
							layout.bottomMargin = 0;
						} else if (canvasOffset.y + layout.height + deltaY > clipBounds.bottom) {
							layout.bottomMargin = (int)(layout.topMargin + CanvasView.this.getScale() * layout.height - 1.0F);
						} else {
							layout.topMargin = (int)(layout.topMargin + deltaY);

							if (layout.topMargin + layout.height > clipBounds.bottom) {
								layout.bottomMargin = (int)ScaleUtils.scaleWithOffset(CanvasView.this, layout.height, layout.topMargin);
							} else {
								layout.bottomMargin = -(int)canvasOffset.y - layout.height;
							}
						}

						// Only move steps refresh the reference position, so each step applies
						// just the distance since the previous one.
						CanvasView.this.lastRawX = (int)event.getRawX();
						CanvasView.this.lastRawY = (int)event.getRawY();
					} else {
						// Handle resize
						if (CanvasView.this.fitRect(rect, false)) {
							layout.width = rect.right;
							layout.height = rect.bottom;
						}

						// These clamps test the canvas offset taken before this step and keep the
						// box inside bounds.
						if (canvasOffset.x < CanvasView.this.bounds.left) {
							layout.width = rect.right;
							layout.leftMargin = CanvasView.this.bounds.left;
						}

						if (canvasOffset.y < CanvasView.this.bounds.top) {
							layout.height = rect.bottom;
							layout.topMargin = CanvasView.this.bounds.top;
						}

						if (canvasOffset.x + layout.width > CanvasView.this.bounds.right) {
							// Example: bounds.right 800, offset x 700 and width 150 give width
							// 100.
							layout.width = (int)(CanvasView.this.bounds.right - canvasOffset.x);
						}

						if (canvasOffset.y + layout.height > CanvasView.this.bounds.bottom) {
							layout.height = (int)(CanvasView.this.bounds.bottom - canvasOffset.y);
						}
					}

					// The box is applied first, and the buttons below are placed from the same
					// params.
					CanvasView.this.textEditor.setLayoutParams(layout);

					// secondaryButton sits above-left of the box by the button offsets, moves
					// toward the box's far side if that goes negative, then is clamped into
					// canvasBounds.
					if (!CanvasView.this.buttonLayoutEnabled) {
						RelativeLayout.LayoutParams buttonLayout = (RelativeLayout.LayoutParams)CanvasView.this.secondaryButton.getLayoutParams();
						buttonLayout.leftMargin = layout.leftMargin - CanvasView.this.buttonOffsetX;
						buttonLayout.topMargin = layout.topMargin - CanvasView.this.buttonOffsetY + 10;
						buttonLayout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
						buttonLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

						if (buttonLayout.leftMargin < 0) {
							// Example: leftMargin 10 and buttonOffsetX 40 give -30, so the button
							// moves to 10 + width - 30.
							buttonLayout.leftMargin = layout.leftMargin + layout.width - 30;
						}

						if (buttonLayout.topMargin < 0) {
							buttonLayout.topMargin = layout.topMargin + layout.height - 20;
						}

						if (buttonLayout.leftMargin < CanvasView.this.canvasBounds.left) {
							buttonLayout.leftMargin = (int)CanvasView.this.canvasBounds.left;
						}

						if (buttonLayout.leftMargin + CanvasView.this.secondaryButton.getWidth() > CanvasView.this.canvasBounds.right) {
							buttonLayout.leftMargin = (int)(CanvasView.this.canvasBounds.right - CanvasView.this.buttonOffsetX);
						}

						if (buttonLayout.topMargin < CanvasView.this.canvasBounds.top) {
							buttonLayout.topMargin = (int)CanvasView.this.canvasBounds.top;
						}

						if (buttonLayout.topMargin + CanvasView.this.secondaryButton.getHeight() > CanvasView.this.canvasBounds.bottom) {
							buttonLayout.topMargin = (int)(CanvasView.this.canvasBounds.bottom - CanvasView.this.buttonOffsetY);
						}

						// Layout exceptions are printed and ignored, so the gesture carries on.
						try {
							CanvasView.this.secondaryButton.setLayoutParams(buttonLayout);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 1 when the button was moved below the text box, 2 when it was pushed up from the bottom edge
					int buttonPlacement = 0;

					// deleteButton is centred over the box's scaled width, and its top sits a
					// button height plus the arrow height above the box.
					RelativeLayout.LayoutParams buttonLayout = (RelativeLayout.LayoutParams)CanvasView.this.deleteButton.getLayoutParams();
					buttonLayout.leftMargin = (int)(PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingLeft(), layout.leftMargin) + CanvasView.this.getScale() * layout.width / 2.0F - CanvasView.this.pickerWidth / 4.0F);
					buttonLayout.topMargin = (int)PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.pickerHeight, layout.topMargin - CanvasView.this.buttonHeight);
					buttonLayout.width = CanvasView.this.buttonWidth;
					buttonLayout.height = CanvasView.this.buttonHeight;

					// Too high, whether negative or above this view's top: the button moves below
					// the box, past its scaled height, bottom padding and the arrow gap, and
					// placement becomes 1.
					if (buttonLayout.topMargin < 0) {
						buttonLayout.topMargin = (int)(ScaleUtils.scaleWithOffset(CanvasView.this, layout.height, PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingTop(), layout.topMargin)) + CanvasView.this.textEditor.getPaddingBottom() / CanvasView.this.getScale() + CanvasView.this.pickerHeight);
						buttonPlacement = 1;
					}

					if (buttonLayout.topMargin < CanvasView.this.getTop()) {
						buttonLayout.topMargin = (int)(ScaleUtils.scaleWithOffset(CanvasView.this, layout.height, PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingTop(), layout.topMargin)) + CanvasView.this.textEditor.getPaddingBottom() / CanvasView.this.getScale() + CanvasView.this.pickerHeight);
						buttonPlacement = 1;
					}

					// Running past this view's bottom pulls the button back above the box's bottom
					// padding instead; this check runs last, so it overrides a move below the box.
					if (buttonLayout.topMargin + buttonLayout.height > CanvasView.this.getBottom()) {
						buttonLayout.topMargin = (int)(PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingBottom(), ScaleUtils.scaleWithOffset(CanvasView.this, layout.height, PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingTop(), layout.topMargin))) - CanvasView.this.buttonHeight);
						buttonPlacement = 2;
					}

					// Overflow past this view's right is handled through rightMargin; otherwise it
					// is cleared.
					if (buttonLayout.leftMargin + buttonLayout.width > CanvasView.this.getRight()) {
						buttonLayout.rightMargin = CanvasView.this.getRight() - buttonLayout.leftMargin + CanvasView.this.getRight();
					} else {
						buttonLayout.rightMargin = 0;
					}

					try {
						CanvasView.this.deleteButton.setLayoutParams(buttonLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}

					RelativeLayout.LayoutParams arrowLayout = (RelativeLayout.LayoutParams)CanvasView.this.pickerArrow.getLayoutParams();
					// The arrow is centred horizontally on deleteButton.
					arrowLayout.leftMargin = CanvasView.this.buttonWidth / 2 + buttonLayout.leftMargin - CanvasView.this.pickerWidth / 2;

					// True for every placement except 1: the arrow hangs under the button pointing
					// down, and only when the button sits below the box does it go above it
					// pointing up.
					if (buttonPlacement == 2 || buttonPlacement != 1) {
						arrowLayout.topMargin = buttonLayout.topMargin + CanvasView.this.buttonHeight;
						CanvasView.this.pickerArrow.setImageDrawable(CanvasView.this.assetLoader.load("/ploating_popup_picker_down.png"));
					} else {
						arrowLayout.topMargin = buttonLayout.topMargin - CanvasView.this.pickerHeight;
						CanvasView.this.pickerArrow.setImageDrawable(CanvasView.this.assetLoader.load("/ploating_popup_picker_up.png"));
					}

					arrowLayout.width = CanvasView.this.pickerWidth;
					arrowLayout.height = CanvasView.this.pickerHeight;

					if (arrowLayout.leftMargin + arrowLayout.width > CanvasView.this.getRight()) {
						arrowLayout.rightMargin = CanvasView.this.getRight() - arrowLayout.leftMargin + CanvasView.this.getRight();
					} else {
						arrowLayout.rightMargin = 0;
					}

					try {
						CanvasView.this.pickerArrow.setLayoutParams(arrowLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Returning true keeps the editor's own touch handling from receiving the
					// move.
					return true;
				}
				// With no handle, the move passes through to the editor.
				break;
			case MotionEvent.ACTION_UP:
				// Release runs whether or not a handle was grabbed and settles the box inside the
				// bounds again.
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)CanvasView.this.textEditor.getLayoutParams();
				PointF canvasPos = CanvasView.this.controller.data.toCanvasPoint(new FloatPoint(layout.leftMargin, layout.topMargin));
				Rect rect = new Rect(layout.leftMargin, layout.topMargin, layout.width, layout.height);

				// Same fitRect step as during moves, but with true as its second argument.
				if (CanvasView.this.fitRect(rect, true)) {
					layout.width = rect.right;
					layout.height = rect.bottom;
				}

				// A box left of the canvas origin is cut at 0 while its right edge stays put.
				// Example: margin -20, width 220 becomes margin 0, width 200.
				if (canvasPos.x < 0.0F) {
					layout.width += layout.leftMargin;
					layout.leftMargin = 0;
				}

				if (canvasPos.y < 0.0F) {
					layout.height += layout.topMargin;
					layout.topMargin = 0;
				}

				// The far edges are clamped using the offset taken before the cuts above.
				if (canvasPos.x + layout.width > CanvasView.this.bounds.right) {
					layout.width = CanvasView.this.bounds.right - layout.leftMargin;
				}

				if (canvasPos.y + layout.height > CanvasView.this.bounds.bottom) {
					layout.height = CanvasView.this.bounds.bottom - layout.topMargin;
				}

				CanvasView.this.textEditor.setLayoutParams(layout);

				// secondaryButton, deleteButton and the arrow are placed by the same rules as
				// during a move, from the settled params.
				if (!CanvasView.this.buttonLayoutEnabled) {
					RelativeLayout.LayoutParams buttonLayout = (RelativeLayout.LayoutParams)CanvasView.this.secondaryButton.getLayoutParams();
					buttonLayout.leftMargin = layout.leftMargin - CanvasView.this.buttonOffsetX;
					buttonLayout.topMargin = layout.topMargin - CanvasView.this.buttonOffsetY + 10;
					buttonLayout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					buttonLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

					if (buttonLayout.leftMargin < 0) {
						buttonLayout.leftMargin = layout.leftMargin + layout.width - 30;
					}

					if (buttonLayout.topMargin < 0) {
						buttonLayout.topMargin = layout.topMargin + layout.height - 20;
					}

					if (buttonLayout.leftMargin < CanvasView.this.canvasBounds.left) {
						buttonLayout.leftMargin = (int)CanvasView.this.canvasBounds.left;
					}

					if (buttonLayout.leftMargin + CanvasView.this.secondaryButton.getWidth() > CanvasView.this.canvasBounds.right) {
						buttonLayout.leftMargin = (int)(CanvasView.this.canvasBounds.right - CanvasView.this.buttonOffsetX);
					}

					if (buttonLayout.topMargin < CanvasView.this.canvasBounds.top) {
						buttonLayout.topMargin = (int)CanvasView.this.canvasBounds.top;
					}

					if (buttonLayout.topMargin + CanvasView.this.secondaryButton.getHeight() > CanvasView.this.canvasBounds.bottom) {
						buttonLayout.topMargin = (int)(CanvasView.this.canvasBounds.bottom - CanvasView.this.buttonOffsetY);
					}

					try {
						CanvasView.this.secondaryButton.setLayoutParams(buttonLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 1 when the button was moved below the text box, 2 when it was pushed up from the bottom edge
				int buttonPlacement = 0;
				RelativeLayout.LayoutParams buttonLayout = (RelativeLayout.LayoutParams)CanvasView.this.deleteButton.getLayoutParams();
				buttonLayout.leftMargin = (int)(PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingLeft(), layout.leftMargin) + CanvasView.this.getScale() * layout.width / 2.0F - CanvasView.this.pickerWidth / 4.0F);
				buttonLayout.topMargin = (int)PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.pickerHeight, layout.topMargin - CanvasView.this.buttonHeight);
				buttonLayout.width = CanvasView.this.buttonWidth;
				buttonLayout.height = CanvasView.this.buttonHeight;

				if (buttonLayout.topMargin < 0) {
					buttonLayout.topMargin = (int)(ScaleUtils.scaleWithOffset(CanvasView.this, layout.height, PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingTop(), layout.topMargin)) + CanvasView.this.textEditor.getPaddingBottom() / CanvasView.this.getScale() + CanvasView.this.pickerHeight);
					buttonPlacement = 1;
				}

				if (buttonLayout.topMargin < CanvasView.this.getTop()) {
					buttonLayout.topMargin = (int)(ScaleUtils.scaleWithOffset(CanvasView.this, layout.height, PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingTop(), layout.topMargin)) + CanvasView.this.textEditor.getPaddingBottom() / CanvasView.this.getScale() + CanvasView.this.pickerHeight);
					buttonPlacement = 1;
				}

				if (buttonLayout.topMargin + buttonLayout.height > CanvasView.this.getBottom()) {
					buttonLayout.topMargin = (int)(PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingBottom(), ScaleUtils.scaleWithOffset(CanvasView.this, layout.height, PositionCalculator.applyOffset(CanvasView.this, CanvasView.this.textEditor.getPaddingTop(), layout.topMargin))) - CanvasView.this.buttonHeight);
					buttonPlacement = 2;
				}

				try {
					CanvasView.this.deleteButton.setLayoutParams(buttonLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}

				RelativeLayout.LayoutParams arrowLayout = (RelativeLayout.LayoutParams)CanvasView.this.pickerArrow.getLayoutParams();
				arrowLayout.leftMargin = CanvasView.this.buttonWidth / 2 + buttonLayout.leftMargin - CanvasView.this.pickerWidth / 2;

				if (buttonPlacement == 2 || buttonPlacement != 1) {
					arrowLayout.topMargin = buttonLayout.topMargin + CanvasView.this.buttonHeight;
					CanvasView.this.pickerArrow.setImageDrawable(CanvasView.this.assetLoader.load("/ploating_popup_picker_down.png"));
				} else {
					arrowLayout.topMargin = buttonLayout.topMargin - CanvasView.this.pickerHeight;
					CanvasView.this.pickerArrow.setImageDrawable(CanvasView.this.assetLoader.load("/ploating_popup_picker_up.png"));
				}

				arrowLayout.width = CanvasView.this.pickerWidth;
				arrowLayout.height = CanvasView.this.pickerHeight;

				try {
					CanvasView.this.pickerArrow.setLayoutParams(arrowLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A release with no drag on a box not yet in edit mode is a tap: the box gets the
				// pressed background and 40-pixel padding and becomes focusable.
				if (CanvasView.this.buttonLayoutEnabled) {
					if (!CanvasView.this.dragging && !CanvasView.this.textEditor.isFocusableInTouchMode()) {
						CanvasView.this.textEditor.setBackgroundDrawable(CanvasView.this.pressedDrawable);
						CanvasView.this.textEditor.setPadding(40, 40, 40, 40);
						CanvasView.this.textEditor.setFocusableInTouchMode(true);
						// The event is replayed to the editor as a press then a release so it
						// handles the tap itself; the action ends back at ACTION_UP and the flag
						// keeps the replay from onTouchListener.
						CanvasView.this.dispatchingTouch = true;
						event.setAction(MotionEvent.ACTION_DOWN);
						CanvasView.this.textEditor.onTouchEvent(event);
						event.setAction(MotionEvent.ACTION_UP);
						CanvasView.this.textEditor.onTouchEvent(event);
						CanvasView.this.dispatchingTouch = false;
					}

					// Cleared so the next press starts fresh.
					CanvasView.this.dragging = false;
				}

				// Clearing the handle lets later moves pass through until a new press picks one,
				// and long clicks are enabled again.
				CanvasView.this.resizeHandle = ResizeHandle.NONE;
				view.setLongClickable(true);
				break;
			}

			// Presses off a handle, releases and unhandled moves return false, leaving the event
			// to the view's own handling.
			return false;
		}
	};


}
