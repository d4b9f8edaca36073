/*
 * Shows an overlaid EditText so the user can type text onto the drawing. It opens either as a new
 * empty box at a tapped point or as a box rebuilt from existing text bounds, content and
 * alignment. Both paths stop early when there is no controller or text boxes are locked. They
 * create the overlay views on first use, then place the editor through RelativeLayout margins in
 * the parent. Next they place a popup button above the box, or below it when there is no room,
 * with a picker arrow pointing at the box, plus an optional secondary button. They share the
 * controller settings, textSettings, the textSpans slots and several flags, so the overlay views
 * must exist before any of their LayoutParams are read.
 */
package com.samsung.sdraw;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

public class CanvasView extends View implements CanvasCallbacks {

    /**
     * Distance subtracted from a tap point, so a new box's corner sits 30 pixels up and left of
     * the touch.
     */
    private static final float PICKER_ORIGIN = 30.0F;
    /**
     * Popup button placed above or below the open text box. Its position also drives where
     * pickerArrow goes.
     */
    private ImageButton deleteButton;
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Arrow image drawn between the popup button and the box. Its drawable switches between an up
     * and a down variant depending on where the button ended up.
     */
    private ImageView pickerArrow;
    private int pickerWidth;
    private int pickerHeight;
    private Drawable pressedDrawable;
    private DrawableLoader assetLoader;
    private float canvasHeight;
    private EditText textEditor;
    CanvasContext controller;
    private ArrayList<StrokeSprite> strokeSprites;
    private Rect updateRect;
    CanvasObject selectedObject;
    private TextSettings textSettings;
    SpannableStringBuilder spannableText;
    /**
     * Listed for completeness. It is not read by the two methods here.
     */
    private ArrayList<ArrayList<Integer>> groupedIndices;
    private TextSettings backupStyle;
    private SettingView actionRecorder;
    private TouchHandler handler;
    private ImageButton secondaryButton;
    private int buttonOffsetX;
    private GestureListener touchEventListener;
    private int buttonOffsetY;
    /**
     * Becomes true once backupStyle has been copied from actionRecorder, so that copy happens at
     * most once in the code shown.
     */
    private boolean active = false;
    private Rect clipRect = new Rect();
    private boolean inTextEdit = false;
    private boolean allowTextBoxSnap = true;
    private boolean creating = false;
    /**
     * Seven span slots. createTextBox(Point) reads indices 1 to 4 for attribute bits 1, 2, 4 and
     * 8.
     */
    private Object[] textSpans = new Object[7];
    private int selectionStart = 0;
    Alignment textAlignment = Alignment.ALIGN_NORMAL;
    /**
     * Fallback limits for the secondary button, 800 by 480 unless changed elsewhere.
     */
    private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    private String fontDirectory = "/system/fonts/";
    private boolean textBoxInitialized = false;
    /**
     * True only while createTextBox(Point) is laying out the editor. It is cleared at the end of
     * that method.
     */
    private boolean layoutInProgress = false;
    private boolean isDirty = false;
    private boolean dirtyFlag = false;
    private boolean enabled = true;
    private boolean touchEventDispatchMode = false;
    private boolean buttonLayoutEnabled = true;
    /**
     * Starting size of a box opened by a tap, 200 by 200 pixels.
     */
    private int defaultTextBoxWidth = 200;
    private int defaultHeight = 200;

    /**
     * Opens an empty text box at a tapped point, sized by the defaults and kept inside the text
     * bounds.
     */
    @Override
    public void createTextBox(Point point) {
        if (this.controller == null) {
            return;
        }

        if (this.controller.settings.isTextBoxLocked()) {
            return;
        }

        // The overlay views are built once and then reused, so later calls only reposition them.
        if (textBoxInitialized == false) {
            createOverlayViews();
            textBoxInitialized = true;
        }

        // Forty pixels of padding on every side. The popup button and arrow maths below subtract
        // or add this padding.
        textEditor.setBackgroundDrawable(pressedDrawable);
        textEditor.setPadding(40, 40, 40, 40);
        if (buttonLayoutEnabled) {
            textEditor.setFocusableInTouchMode(true);
        }

        // Settings attributes are applied before any spans are built, so the editor's style
        // matches the settings.
        applyTextAttributes(this.controller.settings.getAttribute());
        getMaxTextSize();

        // Works on a copy, so offsetting does not change the settings' bounds. The offset
        // subtracts twice the left and top edges: bounds (10,20,810,500) become (-10,-20,790,460).
        // A tap outside the result returns with nothing shown.
        RectF cropBounds = new RectF(this.controller.settings.getTextBounds());

        RelativeLayout parent;
        cropBounds.offset(-1 * (cropBounds.left * 2), -1 * (cropBounds.top * 2));
        if (cropBounds.contains((float) point.x, (float) point.y) == false) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams;
        parent = (RelativeLayout) this.getParent();

        if (parent != null) {
            this.layoutInProgress = true;
            layoutParams = (RelativeLayout.LayoutParams) this.textEditor.getLayoutParams();
            // Net of the getLeft adjustment below, the margin ends up as point minus 30. A tap at
            // (100,150) gives margins (70,120).
            layoutParams.leftMargin = (point.x - (int) PICKER_ORIGIN) - getLeft();
            layoutParams.topMargin = (point.y - (int) PICKER_ORIGIN) - getTop();
            layoutParams.width = defaultTextBoxWidth;
            layoutParams.height = defaultHeight;
            layoutParams.leftMargin += getLeft();
            layoutParams.topMargin += getTop();

            // The corner is converted to view coordinates so that it can be compared against
            // cropBounds.
            PointF coord = this.controller.document.toViewPoint(new TouchPoint(layoutParams.leftMargin, layoutParams.topMargin));

            // Right and bottom overflow are corrected first. The left and top checks run after
            // them, so they win when the box is larger than the crop area.
            if (coord.x + layoutParams.width > cropBounds.right) {
                layoutParams.leftMargin = (int) PositionCalculator.clampPosition(this, layoutParams.width, cropBounds.right);
            }
            if (coord.x < cropBounds.left) {
                layoutParams.leftMargin = (int) cropBounds.left;
            }
            if (coord.y + layoutParams.height > cropBounds.bottom) {
                layoutParams.topMargin = (int) PositionCalculator.clampPosition(this, layoutParams.height, cropBounds.bottom);
            }
            if (coord.y < cropBounds.top) {
                layoutParams.topMargin = (int) cropBounds.top;
            }

            // A box past the view's right edge gets a right margin equal to its far edge,
            // otherwise zero. For example, leftMargin 700 with width 200 and right 800 gives
            // rightMargin 900.
            if (layoutParams.leftMargin + layoutParams.width > this.getRight()) {
                layoutParams.rightMargin = layoutParams.leftMargin + layoutParams.width;
            } else {
                layoutParams.rightMargin = 0;
            }

            if (layoutParams.topMargin + layoutParams.height > this.getBottom()) {
                layoutParams.bottomMargin = layoutParams.topMargin + layoutParams.height;
            } else {
                layoutParams.bottomMargin = 0;
            }

            // The pivot is placed near the padded corner, and the editor is scaled by the canvas
            // scale, so the box grows or shrinks from that corner.
            if (this.allowTextBoxSnap) {
                this.textEditor.setPivotX(39.0F);
                this.textEditor.setPivotY(39.0F);
                this.textEditor.setScaleX(this.getScale());
                this.textEditor.setScaleY(this.getScale());
            }

            // The text is cleared before layout. canvasHeight is the text-bounds height minus
            // topMargin and bounds top: 480 minus 120 minus 0 gives 360. A failure is printed and
            // the method continues.
            try {
                this.textEditor.setText("");
                this.textEditor.setLayoutParams(layoutParams);
                this.canvasHeight = this.controller.settings.getTextBounds().height() - layoutParams.topMargin
                    - this.controller.settings.getTextBounds().top;
            } catch (Exception e) {
                e.printStackTrace();
            }
            FontSpan fontSpan = new FontSpan(this.controller.settings.getFontInfo());

            // An uncached font is loaded from the path FontSpan.fontPaths maps its name to. If
            // loading fails, it falls back to normal sans serif and renames the setting to match.
            if (!FontSpan.typefaceCache.containsKey(this.textSettings.getFontName())) {
                try {
                    Typeface tf = Typeface.createFromFile(FontSpan.fontPaths.get((this.textSettings.getFontName())));
                    this.textEditor.setTypeface(tf);
                } catch (Exception e) {
                    this.textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                    this.textSettings.setFontName("Sans serif");
                }
                String.format("createTextBox(Point) => %s : not cached", this.fontDirectory + this.textSettings.getFontName());
            } else {
                Typeface tf = FontSpan.typefaceCache.get(this.textSettings.getFontName());
                this.textEditor.setTypeface(tf);
                // On the cached path a null font name is replaced with "Sans serif".
                if (this.textSettings.getFontName() == null) {
                    this.textSettings.setFontName("Sans serif");
                }
            }

            // Pen info is ensured first, because the color, size and attribute reads below depend
            // on it.
            this.ensurePenInfo();
            TextBoxInfo selectedTextBox = new TextBoxInfo(this.getTextColor(), this.getTextSize(), "", cropBounds,
                    this.getTextAttribute(), this.textSettings.getAlignment(), this.controller.settings.getFontInfo(), 4);

            // The spans cover the whole text with INCLUSIVE_INCLUSIVE, so characters typed into
            // the still-empty box inherit them. The size is four times the setting: size 5 becomes
            // a 20-pixel AbsoluteSizeSpan.
            this.spannableText = new SpannableStringBuilder(this.textEditor.getText().toString());
            this.spannableText.setSpan(new ForegroundColorSpan(selectedTextBox.color), 0, this.spannableText.length(),
                                  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            this.spannableText.setSpan(new AbsoluteSizeSpan(selectedTextBox.size * 4), 0, this.spannableText.length(),
                                       Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            this.spannableText.setSpan(fontSpan, 0, this.spannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            this.setTextAlignment(this.textSettings.getAlignment());
            int spannableLength = this.spannableText.length();

            // Each attribute bit selects one span slot: 1 selects slot 1, 2 selects slot 2, 4
            // selects slot 3 and 8 selects slot 4. Attributes 5 therefore applies slots 1 and 3.
            if ((selectedTextBox.attributes & 0x1) == 1) {
                this.spannableText.setSpan(this.textSpans[1], 0, spannableLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if ((selectedTextBox.attributes & 0x2) == 2) {
                this.spannableText.setSpan(this.textSpans[2], 0, spannableLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if ((selectedTextBox.attributes & 0x4) == 4) {
                this.spannableText.setSpan(this.textSpans[3], 0, spannableLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if ((selectedTextBox.attributes & 0x8) == 8) {
                this.spannableText.setSpan(this.textSpans[4], 0, spannableLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            this.textEditor.setText(this.spannableText);
            this.textEditor.setVisibility(View.VISIBLE);

            // The secondary button is used only when button layout is off. It sits up and left of
            // the box by the offsets, lowered by 10. A value of -2 means WRAP_CONTENT.
            if (!buttonLayoutEnabled) {
                RelativeLayout.LayoutParams secondaryParams = (RelativeLayout.LayoutParams) this.secondaryButton.getLayoutParams();
                secondaryParams.leftMargin = layoutParams.leftMargin - this.buttonOffsetX;
                secondaryParams.topMargin = layoutParams.topMargin - this.buttonOffsetY + 10;
                secondaryParams.width = -2;
                secondaryParams.height = -2;

                // A negative margin moves the button inside the box's far side, 30 pixels in from
                // the right and 20 up from the bottom.
                if (secondaryParams.leftMargin < 0) {
                    secondaryParams.leftMargin = layoutParams.leftMargin + layoutParams.width - 30;
                }

                if (secondaryParams.topMargin < 0) {
                    secondaryParams.topMargin = layoutParams.topMargin + layoutParams.height - 20;
                }

                // Then the margins are clamped to canvasBounds. The 2-pixel slack lets the button
                // touch the right and bottom edges before it is pulled back by the offset.
                if (secondaryParams.leftMargin < this.canvasBounds.left) {
                    secondaryParams.leftMargin = (int) this.canvasBounds.left;
                }

                if (secondaryParams.leftMargin - 2 > this.canvasBounds.right) {
                    secondaryParams.leftMargin = (int) (this.canvasBounds.right - this.buttonOffsetX);
                }

                if (secondaryParams.topMargin < this.canvasBounds.top) {
                    secondaryParams.topMargin = (int) this.canvasBounds.top;
                }

                if (secondaryParams.topMargin - 2 > this.canvasBounds.bottom) {
                    secondaryParams.topMargin = (int) (this.canvasBounds.bottom - this.buttonOffsetY);
                }

                try {
                    this.secondaryButton.setLayoutParams(secondaryParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.secondaryButton.setVisibility(View.VISIBLE);
            }

            // The popup button sits above the text box and moves below it when there is no room.
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.deleteButton.getLayoutParams();
            // The button is centred on the scaled box: left margin minus scaled left padding, plus
            // half the scaled width, minus a quarter of pickerWidth. With margin 70, scale 1,
            // padding 40, width 200 and pickerWidth 40, that gives 70-40+100-10=120.
            buttonParams.leftMargin = layoutParams.leftMargin - (int) (this.getScale() * (float) this.textEditor.getPaddingLeft())
                    + (int) (this.getScale() * (float) layoutParams.width / 2.0F) - this.pickerWidth / 4;
            // The first choice is directly above the box, one button height up, passed through
            // clampPosition.
            buttonParams.topMargin = (int) PositionCalculator.clampPosition(this, this.pickerHeight,
                    (float) (layoutParams.topMargin - this.buttonHeight));
            buttonParams.width = this.buttonWidth;
            buttonParams.height = this.buttonHeight;
            boolean placedBelow = false;
            // A negative top moves the button below the box, past its scaled height and padding
            // plus room for the arrow.
            if (buttonParams.topMargin < 0) {
                placedBelow = true;
                buttonParams.topMargin = (int) ((float) this.textEditor.getPaddingBottom() / this.getScale()
                        + ScaleUtils.scaleWithOffset(this, layoutParams.height,
                                PositionCalculator.clampPosition(this, (float) this.textEditor.getPaddingTop(), (float) layoutParams.topMargin))
                        + this.pickerHeight);
            }

            // A separate check catches a top that is not negative but still lies above the view's
            // top.
            if (buttonParams.topMargin < getTop())  {
                placedBelow = true;
                buttonParams.topMargin = (int) ((float) this.textEditor.getPaddingBottom() / this.getScale()
                        + ScaleUtils.scaleWithOffset(this, layoutParams.height,
                                PositionCalculator.clampPosition(this, (float) this.textEditor.getPaddingTop(), (float) layoutParams.topMargin))
                        + this.pickerHeight);
            }

            boolean placedAbove = false;
            // If the button now runs past the bottom, it is pulled back inside the box's lower
            // edge, one button height up. placedAbove records this case.
            if (buttonParams.topMargin + buttonParams.height > getBottom()) {
                placedAbove = true;
                buttonParams.topMargin = (int) (PositionCalculator.clampPosition(this, (float) this.textEditor.getPaddingBottom(),
                        ScaleUtils.scaleWithOffset(this, layoutParams.height,
                                PositionCalculator.clampPosition(this, (float) this.textEditor.getPaddingTop(), (float) layoutParams.topMargin)))
                        - this.buttonHeight);
            }

            try {
                this.deleteButton.setLayoutParams(buttonParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.deleteButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams pickerParams = (RelativeLayout.LayoutParams) this.pickerArrow.getLayoutParams();
            // The arrow is centred horizontally on the button.
            pickerParams.leftMargin = this.buttonWidth / 2 + buttonParams.leftMargin - this.pickerWidth / 2;

            // The arrow sits above the button and points up only when the button was moved below
            // the box and not moved back. Otherwise it sits under the button pointing down.
            if (!placedAbove && placedBelow) {
                pickerParams.topMargin = buttonParams.topMargin - this.pickerHeight;
                this.pickerArrow.setImageDrawable(this.assetLoader.loadDrawable("/ploating_popup_picker_up.png"));
            } else {
                pickerParams.topMargin = buttonParams.topMargin + this.buttonHeight;
                this.pickerArrow.setImageDrawable(this.assetLoader.loadDrawable("/ploating_popup_picker_down.png"));
            }

            pickerParams.width = this.pickerWidth;
            pickerParams.height = this.pickerHeight;

            try {
                this.pickerArrow.setLayoutParams(pickerParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.pickerArrow.setVisibility(View.VISIBLE);

            // The gravity follows the alignment set through setTextAlignment above. Other
            // alignment values leave the gravity unchanged.
            switch (this.textAlignment) {
                case ALIGN_NORMAL:
                    this.textEditor.setGravity(Gravity.LEFT | Gravity.TOP);
                    break;
                case ALIGN_OPPOSITE:
                    this.textEditor.setGravity(Gravity.RIGHT | Gravity.TOP);
                    break;
                case ALIGN_CENTER:
                    this.textEditor.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    break;
                default:
                    break;
            }

            // The editor takes focus so typing goes into it, and is redrawn. Then the layout flag
            // is cleared.
            this.textEditor.requestFocus();
            this.textEditor.invalidate();
            this.layoutInProgress = false;
        }

    }

    /**
     * Reopens a text box over existing bounds, loading the given spanned content and alignment. It
     * reads the style bits back from that content.
     */
    public void createTextBox(RectF textBounds, Editable editable, Alignment align) {
        if (this.controller == null) {
            return;
        }

        if (this.controller.settings.isTextBoxLocked()) {
            return;
        }

        if (this.textBoxInitialized == false) {
            this.createOverlayViews();
            this.textBoxInitialized = true;
        }

        // Editing an existing box turns off focus-in-touch-mode when button layout is on, the
        // opposite of the tap path.
        if (buttonLayoutEnabled && this.textEditor.isFocusableInTouchMode()) {
            this.textEditor.setFocusableInTouchMode(false);
        }

        RelativeLayout.LayoutParams layoutParams;
        Object[] colorSpans;

        // The recorder's current text style is copied into backupStyle only while active is false.
        // After the first copy, later calls keep that first snapshot.
        if (this.active == false &&
        (this.actionRecorder != null)) {
            TextSettings recordedSettings = this.actionRecorder.textSettings;

            if (recordedSettings != null) {
                this.backupStyle.setColor(recordedSettings.getColor());
                this.backupStyle.setSize(this.actionRecorder.textSettings.getSize());
                this.backupStyle.setAttribute(this.actionRecorder.textSettings.getAttribute());
                this.backupStyle.setFontName(this.actionRecorder.textSettings.getFontName());
                this.backupStyle.setAlignment(this.actionRecorder.textSettings.getAlignment());
                this.active = true;
            }
        }

        this.applySettings(this.textSettings);

        RelativeLayout parent = (RelativeLayout) getParent();
        // creating stays true for the rest of the method and is reset at the end even when there
        // is no parent.
        this.creating = true;

        if (parent != null) {
            layoutParams = (RelativeLayout.LayoutParams) this.textEditor.getLayoutParams();
            // Margins are the bounds minus padding, offset by the view's position. Size is the
            // bounds plus both paddings. Bounds (100,50,300,150) with padding 40 and view at 0
            // give margins (60,10) and size 280 by 180.
            layoutParams.leftMargin = (int) textBounds.left - this.textEditor.getPaddingLeft();
            layoutParams.topMargin = (int) textBounds.top - this.textEditor.getPaddingTop();
            layoutParams.leftMargin += getLeft();
            layoutParams.topMargin += getTop();
            layoutParams.width = (int) (textBounds.width() + this.textEditor.getPaddingLeft() +
                                     this.textEditor.getPaddingRight());
            layoutParams.height = (int) (textBounds.height() + this.textEditor.getPaddingTop() +
            this.textEditor.getPaddingBottom());

            // Width is trimmed so the box ends at the text-bounds width. With bounds left 0 and
            // width 800, a leftMargin of 600 and width 280 overflow to 880, so the width becomes
            // 200.
            if (this.controller.settings.getTextBounds().left + layoutParams.leftMargin +
                layoutParams.width > this.controller.settings.getTextBounds().width()) {
                layoutParams.width = this.controller.settings.getTextBounds().width() -
                     layoutParams.leftMargin - this.controller.settings.getTextBounds().left;
            }

            if (this.controller.settings.getTextBounds().top + layoutParams.topMargin +
                layoutParams.height > this.controller.settings.getTextBounds().height()) {
                layoutParams.height = this.controller.settings.getTextBounds().height() -
                    layoutParams.topMargin - this.controller.settings.getTextBounds().top;
            }

            // This path measures canvasHeight from the view bounds, unlike the tap path, which
            // uses the text bounds.
            this.canvasHeight =
                this.controller.settings.viewBounds.height() -
                (textBounds.top + this.controller.settings.getTextBounds().top);


            this.textEditor.setLayoutParams(layoutParams);
            // SPANNABLE keeps the editable's existing spans, so its styles survive in the editor.
            this.textEditor.setText(editable, TextView.BufferType.SPANNABLE);

            if (!FontSpan.typefaceCache.containsKey(this.textSettings.getFontName())) {
                try {
                    Typeface tf = Typeface.createFromFile(FontSpan.fontPaths.get((this.textSettings.getFontName())));
                    this.textEditor.setTypeface(tf);
                } catch(Exception e) {
                    this.textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                }
                String.format("createTextBox(RectF,Editable,Alignment) => %s : not cached", this.fontDirectory + this.textSettings.getFontName());
            } else {
                Typeface tf = FontSpan.typefaceCache.get(this.textSettings.getFontName());
                this.textEditor.setTypeface(tf);
            }

            // The attribute mask is rebuilt from the spans: bold adds 1, italic adds 2, any
            // underline adds 4 and any strikethrough adds 8. Bold plus underline gives 5. A
            // combined bold-italic style span matches neither check.
            Object[] attrs = editable.getSpans(0, editable.length(), StyleSpan.class);
            int textType = 0;

            for (int i = 0; i < attrs.length; ++i) {
                if (((StyleSpan) attrs[i]).getStyle() == Typeface.BOLD) {
                    textType |= 1;
                } else if (((StyleSpan) attrs[i]).getStyle() == Typeface.ITALIC) {
                    textType |= 2;
                }
            }

            attrs = editable.getSpans(0, editable.length(), UnderlineSpan.class);

            if (attrs.length > 0) {
                textType |= 4;
            }

            attrs = editable.getSpans(0, editable.length(), StrikethroughSpan.class);

            if (attrs.length > 0) {
                textType |= 8;
            }

            colorSpans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);

            // When the content carries any color span, the style is reset and the controller's
            // current color is applied.
            if (colorSpans.length > 0) {
                ((ForegroundColorSpan) colorSpans[0]).getForegroundColor();
                this.resetTextStyle();
                this.applyTextColor(this.controller.settings.getColor());
            }

            this.setTextAlignment(align);
            this.textEditor.setVisibility(View.VISIBLE);

            if (!buttonLayoutEnabled) {
                RelativeLayout.LayoutParams secondaryParams = (RelativeLayout.LayoutParams) this.secondaryButton.getLayoutParams();
                secondaryParams.leftMargin = layoutParams.leftMargin - this.buttonOffsetX;
                secondaryParams.topMargin = layoutParams.topMargin - this.buttonOffsetY + 10;
                secondaryParams.width = -2;
                secondaryParams.height = -2;

                if (secondaryParams.leftMargin < 0) {
                    secondaryParams.leftMargin = layoutParams.leftMargin + layoutParams.width - 30;
                }

                if (secondaryParams.topMargin < 0) {
                    secondaryParams.topMargin = layoutParams.topMargin + layoutParams.height - 20;
                }

                if (secondaryParams.leftMargin < this.canvasBounds.left) {
                    secondaryParams.leftMargin = (int) this.canvasBounds.left;
                }

                if (secondaryParams.leftMargin - 2 > this.canvasBounds.right) {
                    secondaryParams.leftMargin = (int) (this.canvasBounds.right - this.buttonOffsetX);
                }

                if (secondaryParams.topMargin < this.canvasBounds.top) {
                    secondaryParams.topMargin = (int) this.canvasBounds.top;
                }

                if (secondaryParams.topMargin - 2 > this.canvasBounds.bottom) {
                    secondaryParams.topMargin = (int) (this.canvasBounds.bottom - this.buttonOffsetY);
                }

                try {
                    this.secondaryButton.setLayoutParams(secondaryParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.secondaryButton.setVisibility(View.VISIBLE);
            }

            // The popup button sits above the text box and moves below it when there is no room.
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) this.deleteButton.getLayoutParams();
            // Horizontal placement starts from clampPosition of the left padding and margin. It
            // adds half the scaled width and subtracts a quarter of pickerWidth.
            float paddedLeft = PositionCalculator.clampPosition(this, (float) this.textEditor.getPaddingLeft(),
                    (float) layoutParams.leftMargin);
            buttonParams.leftMargin = (int) (this.getScale() * (float) layoutParams.width / 2.0F + paddedLeft
                    - (float) this.pickerWidth / 4.0F);
            buttonParams.topMargin = (int) PositionCalculator.clampPosition(this, (float) this.pickerHeight,
                    (float) (layoutParams.topMargin - this.buttonHeight));
            buttonParams.width = this.buttonWidth;
            buttonParams.height = this.buttonHeight;
            boolean placedBelow = false;
            // Below-box position: top margin, minus scaled top padding, plus scaled height, plus
            // bottom padding divided by scale, plus pickerHeight. Top 10, scale 1, padding 40,
            // height 180 and pickerHeight 20 give 10-40+180+40+20=210.
            if (buttonParams.topMargin < 0) {
                placedBelow = true;
                buttonParams.topMargin = layoutParams.topMargin -
                (int) (this.getScale() * (float) this.textEditor.getPaddingTop()) + (int) (this.getScale() * (float) layoutParams.height) +
                (int) ((float) this.textEditor.getPaddingBottom() / this.getScale()) + this.pickerHeight;
            }

            if (buttonParams.topMargin < getTop()) {
                placedBelow = true;
                buttonParams.topMargin = layoutParams.topMargin -
                                         (int) (this.getScale() * (float) this.textEditor.getPaddingTop()) + (int) (this.getScale() * (float) layoutParams.height) +
                                         (int) ((float) this.textEditor.getPaddingBottom() / this.getScale()) + this.pickerHeight;
            }

            boolean placedAbove = false;

            if (buttonParams.topMargin + buttonParams.height > getBottom()) {
                placedAbove = true;
                // The fallback inside the box subtracts both scaled paddings and the button height
                // from the box's scaled bottom.
                buttonParams.topMargin = layoutParams.topMargin - (int) (this.getScale() * (float) this.textEditor.getPaddingTop())
                                         + (int) (this.getScale() * (float) layoutParams.height) - (int) (this.getScale() * (float) this.textEditor.getPaddingBottom()) -
                                         this.buttonHeight;
            }

            try {
                this.deleteButton.setLayoutParams(buttonParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.deleteButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams pickerParams = (RelativeLayout.LayoutParams) this.pickerArrow.getLayoutParams();
            pickerParams.leftMargin = this.buttonWidth / 2 + buttonParams.leftMargin - this.pickerWidth / 2;

            // Same arrow rule as the tap path: it points up only for a button that was moved below
            // the box and kept there.
            if (!placedAbove && placedBelow) {
                pickerParams.topMargin = buttonParams.topMargin - this.pickerHeight;
                this.pickerArrow.setImageDrawable(this.assetLoader.loadDrawable("/ploating_popup_picker_up.png"));
            } else {
                pickerParams.topMargin = buttonParams.topMargin + this.buttonHeight;
                this.pickerArrow.setImageDrawable(this.assetLoader.loadDrawable("/ploating_popup_picker_down.png"));
            }

            pickerParams.width = this.pickerWidth;
            pickerParams.height = this.pickerHeight;

            try {
                this.pickerArrow.setLayoutParams(pickerParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.pickerArrow.setVisibility(View.VISIBLE);
            // The caret goes to the end of the loaded text. The style bits read from the content
            // are re-applied before the editor takes focus and is reset.
            this.textEditor.setSelection(this.textEditor.getText().length());
            this.selectionStart = 0;
            this.applyTextAttributes(textType);
            this.textEditor.requestFocus();
            this.textEditor.invalidate();
            this.resetTextEditor();
        }

        this.creating = false;
    }
}
