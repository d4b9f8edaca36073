/*
 * Holds stroke width, RGB color, alpha and an opaque copy of each color for six pen slots, indexed
 * by typeToIndex, with one slot marked current. Each setter clamps its input, writes the slot,
 * tells the redraw target (cast to CanvasView.CanvasRedrawListener) and then the public listener.
 * setCurrentType also pushes the new type into the canvas view and its controller. Type-indexed
 * accessors move out-of-range indexes to slot 0, and the color and alpha ones move the eraser slot
 * there too.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;

public class PenSettings {

    public interface PenSettingsListener {
        void onTypeChanged(final int type);
        void onColorChanged(final int type, final int color);
        void onAlphaChanged(final int type, final int alpha);
        void onWidthChanged(final int type, final int width);
        void onEraserWidthChanged(final int width);
    }

    /**
     * Near-black RGB 0x131313 with alpha 254; the color getters drop that alpha byte by masking
     * with 0xFFFFFF.
     */
    private static final int defaultColor = Color.argb( 254, 0x13, 0x13, 0x13 );

    private PenSettingsListener listener;

    /**
     * An array index, not a StrokeSprite.Type; it is 0 (Solid) until setCurrentType runs.
     */
    private int currentType;
    private int[] widths;
    private int[] colors;
    private int[] alphas;
    private int eraserWidth;
    private PenSettingsTarget redrawTarget;

    /**
     * Each slot's color with alpha forced to 0xFF; the color setters rebuild it when the RGB
     * changes.
     */
    int[] opaqueColors;
    
    /**
     * Marker type only: the setters cast a non-null target to CanvasView.CanvasRedrawListener, so
     * any other implementation fails there.
     */
    interface PenSettingsTarget {
    }
    
    public PenSettings(){
        widths = new int[6];
        colors = new int[6];
        alphas = new int[6];
        opaqueColors = new int[6];
        // The arrays must exist before resetToDefaults fills them.
        resetToDefaults();
    }

	public PenSettings(Context context) {
		// Delegates to the no-argument constructor; the context is not used.
		this();
	}
    
    /**
     * The eraser slot gets only a width here, so its color, opaque color and alpha keep the 0 they
     * had when the arrays were created.
     */
    final void resetToDefaults(){
        widths[typeToIndex(StrokeSprite.Type.Solid)] = 8;
        widths[typeToIndex(StrokeSprite.Type.Brush)] = 8;
        widths[typeToIndex(StrokeSprite.Type.Pencil)] = 8;
        widths[typeToIndex(StrokeSprite.Type.Zenbrush)] = 8;
        // The highlighter is three times the base width: 8*3 = 24.
        widths[typeToIndex(StrokeSprite.Type.Hightlighter)] = 8*3;
        
        colors[typeToIndex(StrokeSprite.Type.Solid)] = defaultColor;
        colors[typeToIndex(StrokeSprite.Type.Brush)] = defaultColor;
        colors[typeToIndex(StrokeSprite.Type.Pencil)] = defaultColor;
        colors[typeToIndex(StrokeSprite.Type.Zenbrush)] = defaultColor;
        colors[typeToIndex(StrokeSprite.Type.Hightlighter)] = defaultColor;
        
        // Replaces the default alpha 254 with 0xFF, so 0xFE131313 becomes 0xFF131313.
        int op_color = (0xFF000000 | ( (defaultColor) & 0x00FFFFFF ));
        opaqueColors[typeToIndex(StrokeSprite.Type.Solid)] = op_color;
        opaqueColors[typeToIndex(StrokeSprite.Type.Brush)] = op_color;
        opaqueColors[typeToIndex(StrokeSprite.Type.Pencil)] = op_color;
        opaqueColors[typeToIndex(StrokeSprite.Type.Hightlighter)] = op_color;
        opaqueColors[typeToIndex(StrokeSprite.Type.Zenbrush)] = op_color;
        
        alphas[typeToIndex(StrokeSprite.Type.Solid)] = 255;
        alphas[typeToIndex(StrokeSprite.Type.Brush)] = 255;
        alphas[typeToIndex(StrokeSprite.Type.Pencil)] = 255;
        alphas[typeToIndex(StrokeSprite.Type.Zenbrush)] = 255;
        // The highlighter starts translucent; the other types start fully opaque.
        alphas[typeToIndex(StrokeSprite.Type.Hightlighter)] = 130;
        eraserWidth = 30;
        // The eraser width lives both in its own field and in slot 4 of widths.
        widths[typeToIndex(StrokeSprite.Type.Eraser)] = eraserWidth;
    }

    /**
     * Any other value, including null, lands on slot 0.
     */
    static int typeToIndex(StrokeSprite.Type type) {
        return type == StrokeSprite.Type.Solid ? 0 :
                type == StrokeSprite.Type.Brush ? 1 :
                type == StrokeSprite.Type.Pencil ? 2 :
                type == StrokeSprite.Type.Hightlighter ? 3 :
                type == StrokeSprite.Type.Eraser ? 4 :
                type == StrokeSprite.Type.Zenbrush ? 5 : 0;
    }

    /**
     * Inverse of typeToIndex; indexes outside 0..5 give Solid.
     */
    static StrokeSprite.Type indexToType(final int index) {
        return index == 0 ? StrokeSprite.Type.Solid :
                index == 1 ? StrokeSprite.Type.Brush :
                index == 2 ? StrokeSprite.Type.Pencil :
                index == 3 ? StrokeSprite.Type.Hightlighter :
                index == 4 ? StrokeSprite.Type.Eraser :
                index == 5 ? StrokeSprite.Type.Zenbrush : StrokeSprite.Type.Solid;
    }

    public int getEraserWidth(){
        return eraserWidth;
    }

    public int getCurrentAlpha(){
        return alphas[currentType];
    }

    // The eraser has no alpha of its own; it falls back to the first type.
    public int getAlpha(int type){
        if(type < 0 || type > 5 || type == 4){
            type = 0;
        }
        return alphas[type];
    }

    public int getCurrentColorWithAlpha(){
        // Puts the slot alpha in the top byte over the stored RGB: highlighter alpha 130 with RGB
        // 0x131313 gives 0x82131313.
        return alphas[currentType] << 24 | (colors[currentType] & 0xFFFFFF);
    }
    
    public int getCurrentColor(){
        return colors[currentType] & 0xFFFFFF;
    }

    public int getColor(int index){
        if(index < 0 || index > 5 || index == 4){
            index = 0;
        }
        return colors[index] & 0xFFFFFF;
    }
    
    public int getCurrentType(){
        return currentType;
    }
    
    public int getCurrentWidth(){
        return widths[currentType];
    }
    
    /**
     * Unlike getAlpha and getColor, index 4 is valid here and returns the eraser width.
     */
    public int getWidth(int type){
        if(type < 0 || type > 5){
            type = 0;
        }
        return widths[type];
    }

    public void setEraserWidth(int width){
        // Clamped to 1..69 before both copies are written; 0 becomes 1 and 100 becomes 69.
        if( width < 1 ) width = 1;
        else if( width > 69 ) width = 69;
        eraserWidth = width;
        widths[typeToIndex(StrokeSprite.Type.Eraser)] = width;
        // The canvas is notified before the listener hears the clamped width.
        if(redrawTarget != null){
            ((CanvasView.CanvasRedrawListener) redrawTarget).onEraserWidthChanged();
        }
        if(listener != null){
            listener.onEraserWidthChanged(width);
        }
    }

    // Only the highlighter keeps a custom alpha; all other types stay opaque.
    public void setCurrentAlpha(int alpha){
        if( alpha < 0 ) alpha = 0;
        else if( alpha > 255 ) alpha = 255;
        if(currentType == typeToIndex(StrokeSprite.Type.Hightlighter)){
            alphas[currentType] = alpha;
        }
        else{
            // Reassigned so the listener reports the stored 255 and not the requested value.
            alpha = 255;
            alphas[currentType] = 255;
        }
        if(redrawTarget != null){
            ((CanvasView.CanvasRedrawListener) redrawTarget).onAlphaChanged();
        }
        if(listener != null){
            listener.onAlphaChanged(currentType, alpha);
        }
    }

    public void setAlpha(int type, int alpha){
        if(type < 0 || type > 5 || type == 4){
            type = 0;
        }
        if( alpha < 0 ) alpha = 0;
        else if( alpha > 255 ) alpha = 255;
        if(type == typeToIndex(StrokeSprite.Type.Hightlighter)){
            alphas[type] = alpha;
        }
        else{
            alpha = 255;
            alphas[type] = 255;
        }
        if(redrawTarget != null){
            ((CanvasView.CanvasRedrawListener) redrawTarget).onAlphaChanged();
        }
        if(listener != null){
            listener.onAlphaChanged(type, alpha);
        }
    }
    
    public void setCurrentColor(int color){
        // Only RGB is stored; the argument's alpha byte is discarded.
        colors[currentType] = color & 0xFFFFFF;
        // The opaque copy is rebuilt only when its RGB differs, so an unchanged color keeps
        // whatever setCurrentOpaqueColor last stored.
        if((opaqueColors[currentType] & 0xFFFFFF) != (colors[currentType] & 0xFFFFFF)){
            opaqueColors[currentType] = colors[currentType] & 0xFFFFFF;
            opaqueColors[currentType] |= 0xFF000000;
        }
        if(redrawTarget != null){
            ((CanvasView.CanvasRedrawListener) redrawTarget).onColorChanged();
        }
        if(listener != null){
            // The listener gets the original argument, alpha byte included, not the masked value.
            listener.onColorChanged(currentType, color);
        }
    }
    
    public void setColor(int type, int color){
        if(type < 0 || type > 5 || type == 4){
            type = 0;
        }
        colors[type] = color & 0xFFFFFF;
        if((opaqueColors[type] & 0xFFFFFF) != colors[type]){
            opaqueColors[type] = colors[type] | 0xFF000000;
        }
        
        if(redrawTarget != null){
            ((CanvasView.CanvasRedrawListener) redrawTarget).onColorChanged();
        }
        if(listener != null){
            listener.onColorChanged(type, color);
        }
    }

    public void setCurrentType(int type){
        // Out-of-range types fall back to Solid; 4 selects the eraser, unlike in the color and
        // alpha setters.
        if(type < 0 || type > 5){
            type = 0;
        }
        currentType = type;
        if (redrawTarget != null) {
            // Pushes the new type into the canvas view, then lets its controller react if one is
            // attached.
            CanvasView.setPenType(((CanvasView.CanvasRedrawListener) redrawTarget).canvasView, currentType);
            if(((CanvasView.CanvasRedrawListener) redrawTarget).canvasView.controller != null)
            	((CanvasView.CanvasRedrawListener)redrawTarget).canvasView.controller.onPenTypeChanged();
        }
        if(listener != null){
            listener.onTypeChanged(currentType);
        }
    }

    public void setCurrentWidth(int width){
        if (width < 1) {
            widths[currentType] = 1;
        } else if (width > 72 && currentType != 4) {
            widths[currentType] = 72;
        } else if (width > 69 && currentType == 4) {
            widths[currentType] = 69;
        } else {
            widths[currentType] = width;
        }
        if(redrawTarget != null){
            ((CanvasView.CanvasRedrawListener) redrawTarget).onWidthChanged();
        }
        if(listener != null){
            // The listener receives the requested width, not the clamped one, so 100 is reported
            // as 100.
            listener.onWidthChanged(currentType, width);
        }
    }

    public void setWidth(int type, int width){
        if (type < 0 || type > 5) {
            type = 0;
        }
        if (width < 1) {
            widths[type] = 1;
        } else if (width > 72 && type != 4) {
            widths[type] = 72;
        } else if (width > 69 && type == 4) {
            widths[type] = 69;
        } else {
            widths[type] = width;
        }
        if(redrawTarget != null){
            ((CanvasView.CanvasRedrawListener) redrawTarget).onWidthChanged();
        }
        if(listener != null){
            listener.onWidthChanged(type, width);
        }
    }
    
    /**
     * Returned as stored, alpha byte included.
     */
    final int getCurrentOpaqueColor(){
        return opaqueColors[currentType];
    }
    
    final void setCurrentOpaqueColor(int color){
        // Stored as given; the alpha is not forced to 0xFF the way the color setters force it.
        opaqueColors[currentType] = color;
    }
    
    /**
     * Pass a CanvasView.CanvasRedrawListener or null; with null the setters skip the canvas
     * notification.
     */
    final void setRedrawTarget(PenSettingsTarget redrawTarget) {
        this.redrawTarget = redrawTarget;
    }
}
