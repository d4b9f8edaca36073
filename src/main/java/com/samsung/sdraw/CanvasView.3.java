/*
 * Keeps the state of a floating text editor drawn over the canvas, and of the delete button, popup
 * button and picker arrow that sit around it. The TextWatcher makes two passes per edit.
 * beforeTextChanged measures the current text and records a baseline: line count, text size and a
 * text snapshot. afterTextChanged measures the edited text the same way. When the line count or
 * text size has changed, it resizes the editor within maxTextBoxHeight, growing upward if needed,
 * or marks the edit as overflowing, and then recomputes the overlay margins from the editor's new
 * layout params.
 */
package com.samsung.sdraw;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class CanvasView extends View implements CanvasCallbacks {
    private ImageButton popupButton;
    private int popupButtonWidth;
    private int popupButtonHeight;
    /**
     * Arrow that joins the popup button to the text box. Its image switches between up and down
     * variants depending on which side of the box the popup ends up on.
     */
    private ImageView pickerArrow;
    private int pickerArrowWidth;
    private int pickerArrowHeight;
    private ResourceDrawableLoader drawableLoader;
    /**
     * Height limit for the editor, in layout-param pixels. When a resize needs more than this, the
     * box either grows upward or the edit is flagged as overflowing. The limit is recomputed each
     * time the box grows upward.
     */
    private float maxTextBoxHeight;
    /**
     * Snapshot of the editor text taken in beforeTextChanged. It is not refreshed while an edit
     * has overflowed, so it stays the last text that fit. Only its length is compared here.
     */
    private Editable previousText;
    /**
     * Set by afterTextChanged when an edit does not fit, and cleared at the start of the next
     * beforeTextChanged.
     */
    private boolean textOverflowed;
    private EditText textEditor;
    CanvasContext canvasContext;
    private ArrayList<StrokeSprite> strokeSprites;
    private Rect dirtyRect;
    CanvasLayer currentLayer;
    private TextObject currentTextObject;
    private TextObject lastTextObject;
    private CanvasEventListener eventListener;
    private int mode;
    private TextSettings textSettings;
    private ImageButton deleteButton;
    private int deleteButtonWidth;
    private int deleteButtonHeight;
    private int subMode;
    private boolean drawing = false;
    private boolean touching = false;
    /**
     * While true, an edit that does not fit never sets textOverflowed.
     */
    private boolean ignoreOverflow = false;
    /**
     * Slot 0 must hold a ForegroundColorSpan, because afterTextChanged casts it to read the
     * current text color.
     */
    private Object[] textSpans = new Object[7];
    /**
     * Area the delete button is clamped into. It starts as 0,0 to 800,480 until something replaces
     * it.
     */
    private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    private boolean textEditMode = false;
    private boolean touchEnabled = true;
    private boolean zoomMode = false;
    /**
     * While true, afterTextChanged leaves the delete button's layout params untouched.
     */
    private boolean deleteButtonHidden = true;
    private SelectionHandler selectionHandler = null;
    // Shows the soft keyboard while the text editor has focus and hides it otherwise.
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            InputMethodManager imm = (InputMethodManager) CanvasView.this.getContext()
                    .getSystemService("input_method");
            if (hasFocus) {
                imm.showSoftInput(view, 0);
            } else {
                imm.hideSoftInputFromWindow(CanvasView.this.getWindowToken(), 0);
            }
        }
    };
    /**
     * Baseline written by beforeTextChanged. afterTextChanged resizes only when the new line count
     * or text size differs from it. The initial 10 matches the fallback text size used when there
     * is no current text object.
     */
    private int previousLineCount = 0;
    private int previousTextSize = 10;
    /**
     * When true, afterTextChanged still reapplies the filter and text attributes but skips all
     * resizing and overlay placement.
     */
    private boolean resizeLocked = false;
    // Resizes the text box to its content and repositions the delete button, popup button and picker arrow.
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable editable) {
            // Before the editor has been laid out its width is 0, so nothing is measured or moved
            // until a later edit.
            if (CanvasView.this.textEditor.getWidth() <= 0) {
                return;
            }
            // Every change installs a fresh TextInputFilter, which replaces whatever filters the
            // editor had.
            InputFilter[] filters = new InputFilter[1];
            CanvasView.this.getContext();
            TextInputFilter inputFilter = new TextInputFilter();
            int arrowDirection = 0;
            filters[0] = inputFilter;
            CanvasView.this.textEditor.setFilters(filters);
            CanvasView view = CanvasView.this;
            // The color, size, alignment and style are pushed back onto the editor from the shared
            // text attributes after each edit, before the text is measured.
            view.applyTextColor(((ForegroundColorSpan) view.textSpans[0]).getForegroundColor());
            CanvasView view1 = CanvasView.this;
            view1.applyTextSize(view1.canvasContext.textAttributes.getSize());
            CanvasView view2 = CanvasView.this;
            view2.setTextAlignment(view2.canvasContext.textAttributes.getAlignment());
            int style = CanvasView.this.canvasContext.textAttributes.getStyle();
            CanvasView.this.applyStyleFlags(style);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) CanvasView.this.textEditor.getLayoutParams();
            int textSize;
            if (CanvasView.this.currentTextObject != null) {
                textSize = CanvasView.this.currentTextObject.getTextSize();
            } else {
                // Without a current text object the width rule below assumes size 10.
                textSize = 10;
            }
            Editable text = CanvasView.this.textEditor.getText();
            DynamicLayout layout = null;
            Layout.Alignment alignment = null;
            int lineCount;
            if (text != null) {
                Editable currentText = CanvasView.this.textEditor.getText();
                SpannableStringBuilder builder = new SpannableStringBuilder(currentText);
                // An empty editor is measured as its hint text at 40 px; flag 18 is
                // SPAN_INCLUSIVE_INCLUSIVE. This lets the box keep room for the hint instead of
                // collapsing to nothing.
                if (builder.length() <= 0) {
                    builder.append(CanvasView.this.textSettings != null ? CanvasView.this.textSettings.getHintText() : "Insert Text");
                    builder.setSpan(new AbsoluteSizeSpan(40), 0, builder.length(), 18);
                }
                int paddingLeft = CanvasView.this.textEditor.getPaddingLeft();
                int horizontalPadding = CanvasView.this.textEditor.getPaddingRight() + paddingLeft;
                int width = layoutParams.width;
                // Enforces a minimum width of four text-size units plus horizontal padding. For
                // example, size 10 with 8 px padding on each side gives 56, so a 40 px wide box is
                // widened to 56.
                int minWidth = textSize * 4 + horizontalPadding;
                if (width < minWidth) {
                    layoutParams.width = minWidth;
                    CanvasView.this.textEditor.setLayoutParams(layoutParams);
                }
                int paramsWidth = CanvasView.this.textEditor.getLayoutParams().width;
                int editorPaddingLeft = CanvasView.this.textEditor.getPaddingLeft();
                // If the params width leaves no room inside the padding, the measurement falls
                // back to the editor's actual on-screen width.
                if (paramsWidth <= CanvasView.this.textEditor.getPaddingRight() + editorPaddingLeft) {
                    TextPaint paint = CanvasView.this.textEditor.getPaint();
                    int editorWidth = CanvasView.this.textEditor.getWidth();
                    int leftPadding = CanvasView.this.textEditor.getPaddingLeft();
                    int layoutWidth = editorWidth - (CanvasView.this.textEditor.getPaddingRight() + leftPadding);
                    Layout.Alignment layoutAlignment = CanvasView.this.textEditor.getLayout() != null
                            ? CanvasView.this.textEditor.getLayout().getAlignment() : alignment;
                    layout = new DynamicLayout(builder, paint, layoutWidth, layoutAlignment, 1.0F, 0.0F, false);
                } else {
                    TextPaint paint = CanvasView.this.textEditor.getPaint();
                    int editorWidth = CanvasView.this.textEditor.getLayoutParams().width;
                    int leftPadding = CanvasView.this.textEditor.getPaddingLeft();
                    int layoutWidth = editorWidth - (CanvasView.this.textEditor.getPaddingRight() + leftPadding);
                    Layout.Alignment layoutAlignment = CanvasView.this.textEditor.getLayout() != null
                            ? CanvasView.this.textEditor.getLayout().getAlignment() : alignment;
                    layout = new DynamicLayout(builder, paint, layoutWidth, layoutAlignment, 1.0F, 0.0F, false);
                }
                // The line count of this off-screen layout, not of the editor's own layout, drives
                // the resize decision.
                lineCount = layout.getLineCount();
            } else {
                lineCount = 0;
            }
            // If neither the line count nor the text size changed since beforeTextChanged, the box
            // and overlays are left as they are.
            if (lineCount == CanvasView.this.previousLineCount && textSize == CanvasView.this.previousTextSize || CanvasView.this.resizeLocked) {
                return;
            }
            if (lineCount > 0 && layout != null) {
                Rect rect = new Rect();
                int paddingBottom = CanvasView.this.textEditor.getPaddingBottom();
                int verticalPadding = CanvasView.this.textEditor.getPaddingTop() + paddingBottom;
                // The bottom of the last line plus vertical padding is the height the content
                // needs.
                layout.getLineBounds(lineCount - 1, rect);
                // If the content fits under the current limit, the box simply takes exactly that
                // height.
                if (rect.bottom + verticalPadding < CanvasView.this.maxTextBoxHeight) {
                    if ((layoutParams.height = rect.bottom + verticalPadding) > CanvasView.this.maxTextBoxHeight) {
                        layoutParams.height = (int) (CanvasView.this.maxTextBoxHeight - 10.0F);
                    }
                    CanvasView.this.textEditor.setLayoutParams(layoutParams);
                } else if (rect.bottom + verticalPadding + CanvasView.this.canvasContext.textAttributes.getBounds().top >= CanvasView.this.canvasContext.textAttributes.getBounds().height()
                        || CanvasView.this.textEditor.getHeight() >= rect.bottom + verticalPadding) {
                    // This branch runs when growing upward would reach the text bounds, or when
                    // the editor is already at least as tall as needed. A change in text length
                    // then marks the edit as overflowing, using previousText as the last fitting
                    // text.
                    if (CanvasView.this.previousText.length() != editable.length() && !CanvasView.this.ignoreOverflow) {
                        CanvasView.this.textOverflowed = true;
                    }
                } else {
                    // Grow the box upwards by one line.
                    Rect firstLineBounds = new Rect();
                    // Grows the box upward by one line height, with the top margin clamped at 0.
                    // For example, with bounds top 0 and height 480, a top margin of 200 and a 30
                    // px line, the margin becomes 170, the limit becomes 310 and the height
                    // becomes 300.
                    CanvasView.this.textEditor.getLineBounds(0, firstLineBounds);
                    if ((layoutParams.topMargin -= firstLineBounds.height()) < 0) {
                        layoutParams.topMargin = 0;
                    }
                    CanvasView canvas = CanvasView.this;
                    canvas.maxTextBoxHeight = canvas.canvasContext.textAttributes.getBounds().height() - layoutParams.topMargin - CanvasView.this.canvasContext.textAttributes.getBounds().top;
                    layoutParams.height = (int) (CanvasView.this.maxTextBoxHeight - 10.0F);
                    CanvasView.this.textEditor.setLayoutParams(layoutParams);
                }
                // The delete button goes just outside the box's top-left corner and overlaps its
                // top edge by 10 px. Both values are WRAP_CONTENT (-2).
                if (!CanvasView.this.deleteButtonHidden) {
                    RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) CanvasView.this.deleteButton.getLayoutParams();
                    deleteParams.leftMargin = layoutParams.leftMargin - CanvasView.this.deleteButtonWidth;
                    int buttonTop = deleteParams.topMargin = layoutParams.topMargin - CanvasView.this.deleteButtonHeight + 10;
                    deleteParams.width = -2;
                    deleteParams.height = -2;
                    // If the button would go past the left or top edge, it moves onto the box's
                    // right side (40 px in) or bottom side (30 px up).
                    if (deleteParams.leftMargin < 0) {
                        deleteParams.leftMargin = layoutParams.leftMargin + layoutParams.width - 40;
                    }
                    if (buttonTop < 0) {
                        deleteParams.topMargin = layoutParams.topMargin + layoutParams.height - 30;
                    }
                    // A final clamp keeps the whole button inside canvasBounds, with the left and
                    // top edges winning when the button is wider or taller than the bounds.
                    if (deleteParams.leftMargin < CanvasView.this.canvasBounds.left) {
                        deleteParams.leftMargin = (int) CanvasView.this.canvasBounds.left;
                    }
                    if (deleteParams.leftMargin + CanvasView.this.deleteButtonWidth > CanvasView.this.canvasBounds.right) {
                        deleteParams.leftMargin = (int) (CanvasView.this.canvasBounds.right - CanvasView.this.deleteButtonWidth);
                    }
                    if (deleteParams.topMargin < CanvasView.this.canvasBounds.top) {
                        deleteParams.topMargin = (int) CanvasView.this.canvasBounds.top;
                    }
                    if (deleteParams.topMargin + CanvasView.this.deleteButtonHeight > CanvasView.this.canvasBounds.bottom) {
                        deleteParams.topMargin = (int) (CanvasView.this.canvasBounds.bottom - CanvasView.this.deleteButtonHeight);
                    }
                    // A failure to apply the params is only printed, so the popup and arrow are
                    // still placed.
                    try {
                        CanvasView.this.deleteButton.setLayoutParams(deleteParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                RelativeLayout.LayoutParams popupParams = (RelativeLayout.LayoutParams) CanvasView.this.popupButton.getLayoutParams();
                int leftMargin = layoutParams.leftMargin;
                float editorPaddingLeft = CanvasView.this.textEditor.getPaddingLeft();
                int popupLeft = leftMargin - (int) (CanvasView.this.getScale() * editorPaddingLeft);
                float boxWidth = layoutParams.width;
                // Centers the popup horizontally on the box using the view scale, then shifts it
                // by a quarter of the arrow width. The left edge is first moved out by the scaled
                // left padding.
                popupParams.leftMargin = popupLeft + (int) (CanvasView.this.getScale() * boxWidth / 2.0F) - CanvasView.this.pickerArrowWidth / 4;
                float popupTop = layoutParams.topMargin - CanvasView.this.popupButtonHeight;
                float arrowHeight = CanvasView.this.pickerArrowHeight;
                // The first choice is above the box: the box top minus the popup height, adjusted
                // through ScaledOffset by the arrow height.
                popupParams.topMargin = (int) ScaledOffset.apply(CanvasView.this, arrowHeight, popupTop);
                popupParams.width = CanvasView.this.popupButtonWidth;
                popupParams.height = CanvasView.this.popupButtonHeight;
                // Not enough room above the box: place the popup below it.
                if (popupParams.topMargin < 0) {
                    float boxTop = layoutParams.topMargin;
                    float paddingTop = CanvasView.this.textEditor.getPaddingTop();
                    float contentTop = ScaledOffset.apply(CanvasView.this, paddingTop, boxTop);
                    float boxHeight = layoutParams.height;
                    float contentBottom = ScaledExtent.apply(CanvasView.this, boxHeight, contentTop);
                    popupParams.topMargin = (int) (CanvasView.this.textEditor.getPaddingBottom() / CanvasView.this.getScale()
                            + contentBottom + CanvasView.this.pickerArrowHeight);
                    arrowDirection = 1;
                }
                // The same below-the-box placement is used when the popup would start above this
                // view's own top. Here arrowDirection 1 means the popup lies below the box.
                if (popupParams.topMargin < CanvasView.this.getTop()) {
                    float boxTop = layoutParams.topMargin;
                    float paddingTop = CanvasView.this.textEditor.getPaddingTop();
                    float contentTop = ScaledOffset.apply(CanvasView.this, paddingTop, boxTop);
                    float boxHeight = layoutParams.height;
                    float contentBottom = ScaledExtent.apply(CanvasView.this, boxHeight, contentTop);
                    popupParams.topMargin = (int) (CanvasView.this.textEditor.getPaddingBottom() / CanvasView.this.getScale()
                            + contentBottom + CanvasView.this.pickerArrowHeight);
                    arrowDirection = 1;
                }
                // If the popup would run past this view's bottom, it is pulled back so its bottom
                // sits at the box's content bottom, and arrowDirection becomes 2. This check runs
                // last, so it overrides the two before it.
                if (popupParams.topMargin + popupParams.height > CanvasView.this.getBottom()) {
                    float boxTop = layoutParams.topMargin;
                    float paddingTop = CanvasView.this.textEditor.getPaddingTop();
                    float contentTop = ScaledOffset.apply(CanvasView.this, paddingTop, boxTop);
                    float boxHeight = layoutParams.height;
                    float contentBottom = ScaledExtent.apply(CanvasView.this, boxHeight, contentTop);
                    float editorPaddingBottom = CanvasView.this.textEditor.getPaddingBottom();
                    popupParams.topMargin = (int) (ScaledOffset.apply(CanvasView.this, editorPaddingBottom, contentBottom) - CanvasView.this.popupButtonHeight);
                    arrowDirection = 2;
                }
                try {
                    CanvasView.this.popupButton.setLayoutParams(popupParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) CanvasView.this.pickerArrow.getLayoutParams();
                int popupLeftMargin = popupParams.leftMargin;
                // Centers the arrow horizontally on the popup button.
                arrowParams.leftMargin = CanvasView.this.popupButtonWidth / 2 + popupLeftMargin - CanvasView.this.pickerArrowWidth / 2;
                ImageView arrowView;
                DrawableLoader loader;
                String imagePath;
                // This condition reduces to arrowDirection != 1. For 0 and 2 the arrow hangs below
                // the popup and points down; for 1 it sits above the popup and points up toward
                // the box.
                if (arrowDirection == 2 || arrowDirection != 1) {
                    arrowParams.topMargin = popupParams.topMargin + CanvasView.this.popupButtonHeight;
                    arrowView = CanvasView.this.pickerArrow;
                    loader = CanvasView.this.drawableLoader;
                    imagePath = "/ploating_popup_picker_down.png";
                } else {
                    arrowParams.topMargin = popupParams.topMargin - CanvasView.this.pickerArrowHeight;
                    arrowView = CanvasView.this.pickerArrow;
                    loader = CanvasView.this.drawableLoader;
                    imagePath = "/ploating_popup_picker_up.png";
                }
                arrowView.setImageDrawable(loader.loadDrawable(imagePath));
                arrowParams.width = CanvasView.this.pickerArrowWidth;
                arrowParams.height = CanvasView.this.pickerArrowHeight;
                try {
                    CanvasView.this.pickerArrow.setLayoutParams(arrowParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            // After an overflow the snapshot is kept, so previousText stays the last text that
            // fit. Either way the flag is reset for the new edit.
            if (!CanvasView.this.textOverflowed) {
                CanvasView view = CanvasView.this;
                Editable text = CanvasView.this.textEditor.getText();
                view.previousText = new SpannableStringBuilder(text);
            }
            CanvasView.this.textOverflowed = false;
            CanvasView view = CanvasView.this;
            // Records the size in effect before the edit, which afterTextChanged compares with the
            // current text object's size.
            view.previousTextSize = view.getTextSize();
            Editable text = CanvasView.this.textEditor.getText();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            if (builder.length() <= 0) {
                builder.append(CanvasView.this.textSettings != null ? CanvasView.this.textSettings.getHintText() : "Insert Text");
                builder.setSpan(new AbsoluteSizeSpan(40), 0, builder.length(), 18);
            }
            CanvasView view1 = CanvasView.this;
            TextPaint paint = CanvasView.this.textEditor.getPaint();
            int width = CanvasView.this.textEditor.getWidth();
            int paddingLeft = CanvasView.this.textEditor.getPaddingLeft();
            // Clamped to at least 1, so the layout width stays positive even before the editor has
            // been measured.
            int max = Math.max(1, width - (CanvasView.this.textEditor.getPaddingRight() + paddingLeft));
            Layout.Alignment alignment = CanvasView.this.textEditor.getLayout() != null
                    ? CanvasView.this.textEditor.getLayout().getAlignment() : null;
            // Measured with the same hint substitution as afterTextChanged, so an empty editor
            // gives comparable line counts. This measure uses the editor's actual width, while
            // afterTextChanged uses its params width.
            view1.previousLineCount = new DynamicLayout(builder, paint, max, alignment, 1.0F, 0.0F, false).getLineCount();
        }

        // All the work happens in beforeTextChanged and afterTextChanged, so this callback does
        // nothing.
        @Override
        public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };
    boolean pendingRedraw = false;
    boolean pendingLayout = false;
}
