package com.samsung.sdraw;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.view.View;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {

	private ModeChangeListener modeChangeListener;
	private OnSelectChangeListener selectChangeListener;
	private Callback eventListener;
	CanvasController controller;
	private ArrayList<StrokeSprite> strokes;
	private Rect bounds;
	private ArrayList<StrokeSprite> strokeBuffer;
	PenSettings penSettings;
	private TextSettings textSettings;
	private ArrayList<ArrayList<Integer>> strokeGroups;
	private TextSettings backupStyle;
	private LayoutDoneListener changeListener;
	private ObjectListener objectListener;
	private ActionRecorder actionRecorder;
	private CanvasHandler canvasHandler;
	private int savedWidth;
	private int savedHeight;
	private ZoomPanController zoomController;
	private OutOfMemoryListener memoryErrorListener;
	private GestureListener dragListener;
	private int objectId = -1;
	private boolean active = false;
	private Rect tempRect = new Rect();
	private boolean allowTextBoxSnap = true;
	private boolean baseScaleNeeded = true;
	private boolean zoomSuspended = false;
	private boolean drawable = true;
	MatrixListener matrixChangeListener = null;
	private boolean zoomEnabled = true;
	private boolean hasPendingSize = false;
	private int pendingWidth = 0;
	private int pendingHeight = 0;
	private boolean touchLocked = false;
	private boolean longPressed = false;
	private boolean dropperMode = false;
	private ColorPickListener colorPickedListener = null;
	private boolean autoHideEnabled = true;
	private boolean touchEnabled = true;

	/**
	 * Interface definition for a callback to be invoked when the canvas is ready.
	 */
	public interface Callback {

		/**
		 * Called when the canvas is ready
		 */
		void onAction();
	}

	/**
	 * Interface definition for a callback to be invoked when the canvas's matrix changes.
	 */
	public interface MatrixListener {
		void onMatrixChanged(Matrix matrix);

		void onMatrixReset();
	}

	public interface ColorPickListener {
		/**
		 * Called when a color is picked.
		 * @param color the new color has picked.
		 */
		void onColorPicked(int color);
	}

	/**
	 * Interface definition for a callback to be invoked when the history state changes.
	 */
	public interface ChangeListener {
		void onUndoStateChanged(boolean canUndo, boolean canRedo);
	}

	/**
	 * Interface definition for a callback to be invoked when the canvas has finished initializing.
	 */
	public interface LayoutDoneListener {
		void onLayoutDone();
	}

	/**
	 * Interface definition for callbacks to be invoked on a long press and on movement.
	 */
	public interface GestureListener {
		void onLongPress();

		void onMove(float x, float y);
	}

	/**
	 * Interface definition for a callback to be invoked when the editing mode changes.
	 */
	public interface ModeChangeListener {
		void onModeChanged(int mode);
	}

	/**
	 * Interface definition for callbacks to be invoked when the state of objects changes on the canvas.
	 */
	public interface ObjectListener {
		void onObjectInserted(CanvasObject object, boolean first, boolean second);

		void onObjectChanged(CanvasObject object, boolean first, boolean second, boolean third);

		boolean onObjectAction(ObjectAction action);

		void onObjectDeleted(CanvasObject object, boolean first, boolean second);

		void onDirtyChanged(boolean dirty);

		void onObjectSelected(CanvasObject object, boolean selected);
	}

	public interface OnSelectChangeListener {}

	/**
	 * Interface definition for a callback to be invoked when the canvas runs out of memory.
	 */
	public interface OutOfMemoryListener {
		void onOutOfMemory();
	}

	/**
	 * Gets the list of objects from the canvas. If there is any text box, then this method automatically adds a TextObject to list.
	 * @return a list of objects, or {@code null} if the canvas is not ready.
	 */
	protected final LinkedList<CanvasObject> getObjectList() {
		
		// Returns null until both the controller and its document exist; otherwise always returns
		// a list, possibly empty, with text entries ahead of image entries.
		if(controller == null || controller.document == null) return null;

		LinkedList<CanvasObject> list = new LinkedList<CanvasObject>();
		ArrayList<SpriteObject> sprites = controller.document.getSpriteList();
		CanvasHost host = controller.stateListener;

		//get TextObject list
		if (host.isShowTextBox()) {
			
			if(sprites.size() != 0){
				
				for(int i = 0; i < sprites.size(); i++){
					
					if(sprites.get(i) instanceof TextSprite){
						
						if(sprites.get(i) != controller.getTextMode().textSprite) continue;
						
						float left = host.getTextBoxPosition().x;
						float top = host.getTextBoxPosition().y;
						float right = host.getTextBoxPosition().x + host.getTextBoxWidth();
						float bottom = host.getTextBoxPosition().y + host.getTextBoxHeight();
						
						RectF boundingBox = new RectF(left, top, right, bottom);
						
						int color = textSettings.getColor();
						int rgba = textSettings.getRgba();
						String text = host.getTextBoxText().toString();
						int size = textSettings.getSize();
						Layout.Alignment alignment = textSettings.getAlignment();
						String fontName = textSettings.getFontName();
						
						ensurePenInfo();
						
						TextData info = new TextData(color, rgba, text, boundingBox, size, alignment, fontName, 1);
						info.setId(((TextSprite) sprites.get(i)).getCanvasObject().getId());
		
						list.add(info);
					}
				}
				
			} else {
				
				// With no sprites at all, the open box yields a single entry only if it holds
				// text. Its id comes from getObjectID().
				if(host.getTextBoxText().length() != 0){
					
					float left = host.getTextBoxPosition().x;
					float top = host.getTextBoxPosition().y;
					float right = host.getTextBoxPosition().x + host.getTextBoxWidth();
					float bottom = host.getTextBoxPosition().y + host.getTextBoxHeight();
					
					RectF boundingBox = new RectF(left, top, right, bottom);
					
					int color = textSettings.getColor();
					int rgba = textSettings.getRgba();
					String text = host.getTextBoxText().toString();
					int size = textSettings.getSize();
					Layout.Alignment alignment = textSettings.getAlignment();
					String fontName = textSettings.getFontName();
					
					ensurePenInfo();
					
					TextData info = new TextData(color, rgba, text, boundingBox, size, alignment, fontName, 1);
					info.setId(getObjectID());
					
					list.add(info);
				}
			}
		}

		//get ImageObject list
		for(int i = 0; i < sprites.size(); i++){
			
			// Disabled image sprites are left out. Text sprites are only reported through the open
			// text box above.
			if(sprites.get(i).enabled && sprites.get(i) instanceof ImageSprite){
				list.add(((ImageSprite) sprites.get(i)).getCanvasObject());
			}
		}

		return list;
	}
		
	/**
	 * This method is used to move to a specific rectangular region within a backing bitmap.
	 * The parameter values determine the distance to shift in the x and y directions.
	 * @param moveX the amount to move in the x direction, in pixels
	 * @param moveY the amount to move in the y direction, in pixels
	 */
	public void panBy(float moveX, float moveY) {
		
		if(zoomController == null) return;
		
		zoomController.panBy(moveX, moveY);
	}
	
	/**
	 * This method is used to move to a specific coordinate within a backing bitmap. The parameter values specifies new coordinates to translate to.
	 * @param moveX the x value of the coordinate to move to
	 * @param moveY the y value of the coordinate to move to
	 */
	public void panTo(float moveX, float moveY) {
		
		if(zoomController == null) return;
		
		zoomController.panTo(moveX, moveY);
	}

	protected final TextSettings getCurrentTextSettings(){
		if(actionRecorder == null) return null;
		// Settings held by the action recorder take precedence over this view's own. The result is
		// null while there is no recorder.
		return actionRecorder.textSettings != null ? actionRecorder.textSettings : textSettings;
	}
	
	protected final boolean isZoomEnabled2(){
		
		return zoomEnabled;
	}
	
	/**
	 * Redoes the last operation that was undone.
	 * @return {@code true} if the redo was successful, {@code false} if there were no operations to redo.
	 */
	public boolean redo() {

		if(controller == null) return false;
		
		// Redo is refused while keepAllHistory is off. setHistoricalOperationSupport(false) clears
		// both history lists at that point anyway.
		if(controller.settings != null && controller.settings.keepAllHistory == false) return false;
		
		if(controller.canRedo() == false) return false;
			
		if (controller.currentTool != null) {
				
			controller.defaultTool = controller.currentTool;
			controller.currentTool.redo(controller);
			controller.document.refresh();
	    		
			CanvasMode beforeTool = controller.defaultTool;

			if (controller.currentTool.equals(beforeTool) == false) {
				controller.defaultTool = controller.currentTool;
				controller.updateTool(false);
				controller.currentTool = beforeTool;
				controller.updateTool(true);
			}
	    		
			controller.invalidateView();
	    			
			if (controller.changeListener != null) {
				controller.changeListener.onUndoStateChanged(controller.canUndo(), controller.canRedo());
			}	    
		}
		
		// Returns true even when there is no current tool. An open text box is closed after the
		// redo and the backed-up text style is put back.
		if(this.isShowTextBox()){

			this.showTextBox(false);
			this.restoreTextSettingInfo();
		}

		return true;
	}

	@Override
	public void restoreTextSettingInfo() {

		// Only runs once the text box is hidden. Clearing active means the backup is applied at
		// most once per backup.
		if(this.isShowTextBox()) return;
		
		if(active && backupStyle != null) {

			applySettings(backupStyle);
			active = false;
		}		
	}

	/**
	 * Rotates the selected image by 90 degrees.
	 * @param clockwise sets a direction of rotating
	 */
	public void rotateImageSprite(boolean clockwise) {

		// Only acts in mode 3. The cast below requires the current tool to be a SelectMode, or a
		// ClassCastException follows.
		if (controller.getMode() != 3) return;

		LinkedList<SpriteObject> sprites = controller.document.sprites;

		for (int i = 0, n = sprites.size(); i < n; i++) {

			SpriteObject sprite = sprites.get(i);

			if (sprite instanceof ImageSprite && sprite.isSelected()) {
				ImageSprite imageSprite = (ImageSprite) sprite;
				int before = imageSprite.rotation;
				// Clockwise maps to -90 and counter-clockwise to +90. Only the first selected
				// image is rotated.
				imageSprite.rotate(clockwise ? -90 : 90);
				// History gets the new rotation and the previous one, in that order, so undo can
				// go back to the old angle.
				controller.document.addRotationHistory(sprite, imageSprite.rotation, before);
				break;
			}
		}

		((SelectMode) controller.currentTool).updateSelection(controller);

		if (controller.changeListener != null) {
			controller.changeListener.onUndoStateChanged(controller.document.canUndo(), controller.document.canRedo());
		}
	}

	/**
	 * Selects an object by coordinate.
	 * @param x the x coordinate of the object.
	 * @param y the y coordinate of the object.
	 * @return a selected object, this object could be an image object or a text object.
	 * @see com.samsung.sdraw.CanvasObject
	 */
	public CanvasObject selectObject(int x, int y) {

		SpriteObject sprite = controller.document.findSprite(new FloatPoint(x, y));
		
		if (sprite == null) return null;
		// Images must be enabled to be selected here. Text sprites are taken whether enabled or
		// not.
		if (sprite instanceof ImageSprite && sprite.enabled == true) {
			sprite.select();
			controller.setMode(3);
			
			if (modeChangeListener != null) {
				modeChangeListener.onModeChanged(3);
			}

			controller.invalidateView();
			return ((ImageSprite) sprite).getCanvasObject();
		}
		if (sprite instanceof TextSprite) {
			TextSprite tSprite = (TextSprite) sprite;
			if (getMode() != 4) controller.setMode(4);
			controller.getTextMode().textSprite = tSprite;
			sprite.select();
			
			// Without text box snapping, the view is reset to scale 1 before the box is placed.
			// zoomSuspended records that zoom was on when it was switched off here.
			if (!allowTextBoxSnap) {
				this.setMinZoom(1f);
				this.zoomTo(1.0f);
				if(zoomEnabled){
					zoomSuspended = true;
					this.setZoomEnable(false);
				}
			}
			
			// The sprite stays disabled while its text is in the box. selectObject(int) will not
			// pick a disabled text sprite.
			sprite.enabled = false;
			
			// TextData is built from the sprite before the box is created. The sprite rect is
			// converted to view coordinates for the box.
			TextData info = new TextData(
					tSprite.getColor(), tSprite.getRgba(),
					tSprite.getText().toString(),
					tSprite.getBounds(),
					tSprite.getSize(), tSprite.getAlignment(), tSprite.getFontName()
					);
			
			createTextBox(controller.document.toViewRect(tSprite.rect), tSprite.getText(), info);
			
			controller.getTextMode().startEditing(controller);
			
			// Zoom is switched off again after editing starts, not only before it.
			if (!allowTextBoxSnap){
				this.setZoomEnable(false);
			}
			
			if (modeChangeListener != null) {
				modeChangeListener.onModeChanged(4);
			}
			if (objectListener != null) {
				objectListener.onObjectSelected(tSprite.getCanvasObject(), true);
			}
			
			return tSprite.getCanvasObject();
		} 

		return null;
	}

	/**
	 * Selects an object by object id.
	 * @param id the object id.
	 * @return {@code true} if the selection was successful, {@code false} if there were no objects to select.
	 */
	public boolean selectObject(int id) {
		
		// Matches on the sprite id, not on a position. Unlike the coordinate variant, a text
		// sprite must still be enabled to be selected.
		LinkedList<SpriteObject> sprites = controller.document.sprites;
		
		for (SpriteObject sprite : sprites) {
			if (sprite.id == id) {
				if (sprite instanceof ImageSprite && sprite.enabled == true) {
					sprite.select();
					controller.setMode(3);
					
					controller.invalidateView();
					
					if (modeChangeListener != null) {
						modeChangeListener.onModeChanged(3);
					}
					return true;
				}
				if (sprite instanceof TextSprite && sprite.enabled == true) {
					TextSprite tSprite = (TextSprite) sprite;
					if (getMode() != 4) controller.setMode(4);
					controller.getTextMode().textSprite = tSprite;
					sprite.select();
					
					if (!allowTextBoxSnap) {
						this.setMinZoom(1f);
						this.zoomTo(1.0f);
						if(zoomEnabled){
							zoomSuspended = true;
							this.setZoomEnable(false);
						}
					}
					
					sprite.enabled = false;
					
					TextData info = new TextData(
							tSprite.getColor(), tSprite.getRgba(),
							tSprite.getText().toString(),
							tSprite.getBounds(),
							tSprite.getSize(), tSprite.getAlignment(), tSprite.getFontName()
							);
					
					createTextBox(controller.document.toViewRect(tSprite.rect), tSprite.getText(), info);
					
					controller.getTextMode().startEditing(controller);
					
					if (!allowTextBoxSnap){
						this.setZoomEnable(false);
					}
					
					if (modeChangeListener != null) {
						modeChangeListener.onModeChanged(4);
					}
					
					if (objectListener != null) {
						objectListener.onObjectSelected(tSprite.getCanvasObject(), true);
					}
					
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sets the canvas background as a filled color.
	 * @param color the color to fill set the background.
	 */
	@Override
	public void setBackgroundColor(int color) {
		
		if(controller == null) return;
		
		// Ignored while the settings are locked.
		if(controller.settings.isLocked()) return;
		
		// The fill is as wide and as tall as the background rect. A zero width or height
		// makes createBitmap throw.
		Bitmap bgColor = Bitmap.createBitmap(controller.settings.backgroundRect.width(), controller.settings.backgroundRect.height(), Bitmap.Config.ARGB_8888);
		bgColor.eraseColor(color);

		int cWidth = controller.settings.backgroundRect.width();
		int cHeight = controller.settings.backgroundRect.height();
		int bWidth = bgColor.getWidth();
		int bHeight = bgColor.getHeight();
		
		// The width stays min(cWidth, cWidth) = cWidth, and the height stays min(cHeight, cHeight).
		// For example, an 800x600 background rect yields an 800x600 image.
		Bitmap image = Bitmap.createScaledBitmap(bgColor,
				cWidth != 1 ? Math.min(cWidth, bgColor.getWidth()) : bWidth,
				cHeight != 1 ? Math.min(cHeight, bgColor.getHeight()) : bHeight, true);
		
		controller.document.setBackgroundLayers(null, image, null);
		controller.resetStrokes();

		// Only the temporary fill is recycled. The scaled image is handed to the document, and
		// createScaledBitmap returns the fill itself when the size is unchanged.
		if (bgColor != image && bgColor.isRecycled() == false)
			bgColor.recycle();
	}

	/**
	 * Sets the canvas's background as an image.
	 * @param bitmap the image to set the background.
	 */
	public boolean setBackgroundImage(Bitmap bitmap) {

		if(controller == null) return false;
		
		if(controller.settings.isLocked()) return false;
		
		if (bitmap == null || bitmap.isRecycled()) return false;

		int cWidth = controller.settings.backgroundRect.width();
		int cHeight = controller.settings.backgroundRect.height();
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();

		Bitmap image;

		// Any size mismatch is stretched to exactly the background rect, ignoring aspect ratio.
		// The caller's bitmap is never recycled here.
		if (cWidth != bWidth || cHeight != bHeight)
			image = Bitmap.createScaledBitmap(bitmap, cWidth, cHeight, true);
		else {
			image = Bitmap.createBitmap(bitmap);
		}

		controller.document.setBackgroundLayers(null, image, null);
		controller.resetStrokes();

		return true;
	}

	/**
	 * Sets the canvas's background as three {@link android.graphics.Bitmap} layers. 
	 * Note: The real image size will be the minimum between bitmap size and canvas size.
	 * @param bottom the image of the bottom layer.
	 * @param middle the image of the middle layer.
	 * @param top the image of the top layer.
	 */
	public boolean setBackgroundTemplate(Bitmap bottom, Bitmap middle, Bitmap top) {

		// Each layer is clamped on each axis to the smaller of its own size and the canvas size. A
		// canvas dimension of exactly 1 keeps the bitmap's own size on that axis. For example,
		// with an 800x600 canvas, a 1024x480 layer becomes 800x480. Null layers pass through as
		// null.
		int cWidth = controller.settings.backgroundRect.width();
		int cHeight = controller.settings.backgroundRect.height();
		int bWidth;
		int bHeight;

		if (bottom != null) {
			bWidth = bottom.getWidth();
			bHeight = bottom.getHeight();
			bottom = Bitmap.createScaledBitmap(bottom,
					cWidth != 1 ? Math.min(cWidth, bottom.getWidth()) : bWidth,
					cHeight != 1 ? Math.min(cHeight, bottom.getHeight()) : bHeight, true);
		}
		
		if (middle != null) {
			bWidth = middle.getWidth();
			bHeight = middle.getHeight();
			middle = Bitmap.createScaledBitmap(middle,
					cWidth != 1 ? Math.min(cWidth, middle.getWidth()) : bWidth,
					cHeight != 1 ? Math.min(cHeight, middle.getHeight()) : bHeight, true);
		}

		if (top != null) {
			bWidth = top.getWidth();
			bHeight = top.getHeight();
			top = Bitmap.createScaledBitmap(top,
					cWidth != 1 ? Math.min(cWidth, top.getWidth()) : bWidth,
					cHeight != 1 ? Math.min(cHeight, top.getHeight()) : bHeight, true);
		}

		controller.document.setBackgroundLayers(bottom, middle, top);
		controller.resetStrokes();

		return true;
	}

	/**
	 * Sets the new scale value of the canvas on initial view.
	 * @param scale set a value of scaling.
	 */
	public void setBaseScale(float scale) {
		// Replaces the base matrix with a uniform scale, then applies a zoom of 1 at the origin so
		// the new base takes effect.
		zoomController.baseMatrix.setScale(scale, scale);
		zoomController.applyZoom(1, 0, 0);
		baseScaleNeeded = false;
	}

	/**
	 * Sets the backing {@link android.graphics.Bitmap} to draw on.
	 * @param bitmap a {@link android.graphics.Bitmap} to draw onto.
	 * @param newBitmap {@code true} if you want to use a bitmap copied to a new one, {@code false} if you want to use a bitmap as it is.
	 */
	public void setBitmap(Bitmap bitmap, boolean newBitmap) {

		if (bitmap == null) return;
		// An immutable source is accepted only when a copy is requested.
		if (bitmap.isMutable() == false && newBitmap == false) return;
		
		if (newBitmap == true) {
			// The copy keeps the source's size and config. It is recycled at the end of this
			// method; the caller's bitmap is not.
			Bitmap copyImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

			Canvas canvas = new Canvas(copyImage);
			canvas.drawBitmap(bitmap, 0, 0, null);

			bitmap = copyImage;
		}

		controller.document.clearCanvas();
		
		// The image goes into both the canvas bitmap and layer 3.
		Canvas c = new Canvas(controller.document.canvasBitmap);
		c.drawBitmap(bitmap, 0, 0, null);
		c = controller.document.getLayerCanvas(3);
		c.drawBitmap(bitmap, 0, 0, null);

		if (objectListener != null) {
			objectListener.onDirtyChanged(true);
		}
		if (controller.changeListener != null) {
			// Reports an empty undo/redo state after the canvas is replaced.
			controller.changeListener.onUndoStateChanged(false, false);
		}

		invalidate();

		if (newBitmap == true) bitmap.recycle();
	}

	/**
	 * Sets the canvas size.
	 * @param width the width to set.
	 * @param height the height to set.
	 */
	public void setCanvasSize(int width, int height) {

		// The input method is hidden before the size changes.
		if(isShowTextBox()) hideImm();
		
		// bounds is stored even when there is no controller yet.
		bounds = new Rect(0, 0, width, height);

		if (controller == null) return;
		
		try {
			controller.resize(bounds);
			if (controller.document != null) {
				controller.settings.setCanvasRect(bounds);
				controller.document.resizeLayers(new int[] { 1 },
						new int[] { controller.settings.canvasRect.width() },
						new int[] { controller.settings.canvasRect.height() });
			}
		} catch (OutOfMemoryError e) {
			if (memoryErrorListener != null) {
				memoryErrorListener.onOutOfMemory();
			}
			return;
		}

		if (controller.currentTool != null) {

			// Reset every layer to scale 1 and rebuild the view matrix from the first layer
			float scale = 1.0f;
			if (controller.document != null) {
				Layer layer = controller.document.layers.get(0);
				layer.scale = 1.0f;
				layer.update();
				layer = controller.document.layers.get(3);
				layer.scale = 1.0f;
				layer.update();
				layer = controller.document.layers.get(2);
				layer.scale = 1.0f;
				layer.update();
				layer = controller.document.layers.get(4);
				layer.scale = 1.0f;
				layer.update();
				layer = controller.document.layers.get(1);
				layer.scale = 1.0f;
				layer.update();
			}
			if (controller.document != null) {
				// Every layer was just set to scale 1, so this reads 1 whenever the document
				// exists.
				scale = controller.document.layers.get(0).scale;
			}
			PointF offset;
			if (controller.document == null) {
				offset = new FloatPoint();
			} else {
				offset = new FloatPoint(controller.document.layers.get(0).offset);
			}
			controller.viewMatrix = new Matrix();
			controller.viewMatrix.setScale(scale, scale);
			// The view matrix scales first and then translates by the negated offset of layer 0.
			// The inverse is recomputed so the two stay in step.
			controller.viewMatrix.postTranslate(-offset.x, -offset.y);
			controller.viewMatrix.invert(controller.inverseMatrix);
			CanvasMode tool = controller.currentTool;
			new Rect();
			tool.reset(controller);
		}

		controller.updateCanvas();

		if (zoomController != null) {
			zoomController.setBounds(bounds);
		} else {
			// With no zoom controller yet, the size is kept as pending instead of applied.
			hasPendingSize = true;
			pendingWidth = width;
			pendingHeight = height;
		}
	}

	/**
	 * Sets {@link android.graphics.Bitmap} of the backing bitmap to the provided byte array. 
	 * @param imageBuffer the byte array representing a {@link android.graphics.Bitmap}
	 */
	public void setData(byte[] imageBuffer) {

		if (imageBuffer == null) return;
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
		
		// An undecodable buffer returns before anything is cleared.
		if (bitmap == null) return;
		
		controller.document.clearCanvas();
		
		Canvas c = new Canvas(controller.document.canvasBitmap);
		c.drawBitmap(bitmap, 0, 0, null);
		// Same two targets as setBitmap. Unlike setBitmap, the view is not invalidated and no
		// dirty event is sent.
		c = controller.document.getLayerCanvas(3);
		c.drawBitmap(bitmap, 0, 0, null);	

		if (controller.changeListener != null) {
			controller.changeListener.onUndoStateChanged(false, false);
		}
	}
	
	/**
	 * Sets whether the canvas can be drawn on.
	 * @param drawable {@code true} if the canvas can be drawn on.
	 */
	public void setDrawable(boolean drawable){
		
		this.drawable = drawable;
	}

	/**
	 * Sets dropper feature to the color picker.
	 * @param enable sets or not.
	 */
	public void setDropperMode(boolean enable){
		
		dropperMode = enable;
	}

	/**
	 * Enables or disables zooming of the canvas.
	 * @param enable <code>true</code> to enable zooming, <code>false</code> otherwise
	 */
	public void setEnableZoom(boolean enable) {
		
		// The flag is stored even when no zoom controller exists. isZoomEnabled2() reads this
		// flag.
		zoomEnabled = enable;
		
		if(zoomController != null){
		
			zoomController.setZoomEnabled(enable);
		}
	}

	/**
	 * Hides the cursor in the eraser mode.
	 * @param visible {@code false} if you want to hide the cursor in the eraser mode.
	 */
	public void setEraserCursorVisible(boolean visible) {
		controller.setEraserCursorVisible(visible);
	}

	/**
	 * Sets the editing mode to the eraser.
	 */
	public void setEraserMode() {
		
		if(controller == null) return;
		
		if(controller.settings == null) return;
		
		controller.settings.strokeType = StrokeSprite.Type.Eraser;
		if(penSettings != null) {
			// The eraser width is copied from penSettings only when they are present. Otherwise
			// the existing eraserWidth is kept.
			controller.settings.eraserWidth = penSettings.getEraserWidth();
		}
		controller.setMode(2);

		if (modeChangeListener != null) {
			modeChangeListener.onModeChanged(2);
		}
	}

	/**
	 * Sets if the canvas keeps all history actions.
	 * When this is turned off, the recorded undo and redo history is cleared.
	 * @param every {@code true} if you want to keep all history actions.
	 */
	protected void setHistoricalOperationSupport(boolean every) {
		
		if(controller != null && controller.settings != null){
		
			controller.settings.keepAllHistory = every;
			
			if(!every){
				
				if(controller.document != null){
					// Turning history off discards both lists and reports that neither undo nor
					// redo is possible.
					if(controller.document.undoList != null) controller.document.undoList.clear();
					if(controller.document.redoList != null) controller.document.redoList.clear();
				}
				if(controller.changeListener != null) controller.changeListener.onUndoStateChanged(false, false);
			}
		}
	}

	/**
	 * Sets the callback to be invoked when the initialization processes of canvas have done.
	 * @param l the callback that will run.
	 */
	public void setInitializeFinishListener(Callback l) {
		eventListener = l;
	}

	/**
	 * Sets the specified {@link android.graphics.Matrix} as the current matrix of the canvas and turns zooming off.
	 * @param matrix the {@link android.graphics.Matrix}'s to apply the translation.
	 */
	public void setMatrix(Matrix matrix) {
		
		// Zoom is turned off even when there is no controller to apply the matrix to.
		zoomEnabled = false;

		if(controller != null){
		
			controller.setViewMatrix(matrix);
			
			invalidate();
		}
		
		if(matrixChangeListener != null){
			matrixChangeListener.onMatrixChanged(matrix);
		}
	}

	/**
	 * Set the maximum scale for zooming.
	 * This is not the scale for the default view, just the maximum allowed scale for user's zooming action.
	 * @param scale set scale to the maximum zooming.
	 */
	public void setMaxZoom(float scale) {
	
		// Requires a zoom controller. setMinZoom is the only method here that creates one.
		zoomController.setMaxZoom(scale);
	}

	/**
	 * Set the minimum scale for zooming.
	 * This is not the scale for the default view, just the minimum allowed scale for user's zooming action.
	 * Values less than or equal to 0 are ignored.
	 * @param scale set scale to the minimum zooming.
	 */
	public void setMinZoom(float scale){
		
		if(scale <= 0){
			return;
		}
		
		if(zoomController == null){
			// The controller is created lazily from the current bounds. Once it exists,
			// setCanvasSize passes sizes to it instead of keeping them as pending.
			zoomController = new ZoomPanController(this.getContext(), bounds, new Rect());
		}
		zoomController.setMinZoom(scale);
	}
	
	/**
	 * Set cancel multi-touch mode.
	 * @param cancel sets or not.
	 */
	public void setMultiTouchCancel(boolean cancel){
		
		// Stored in autoHideEnabled.
		autoHideEnabled = cancel;
	}

	@Override
	public void setObjectID(int objectID) {
		
		objectId = objectID;
	}

	/**
	 * Register a callback for when the canvas's Matrix has changed.
	 * @param l the callback that will run
	 */
	public void setOnCanvasMatrixChangeListener(MatrixListener l){
		matrixChangeListener = l;
	}
	
	/**
	 * Sets the callback to be invoked when the color picked.
	 * @param l the color picked listener.
	 */
	public void setOnDropperColorChangeListener(ColorPickListener l){
		
		colorPickedListener = l;
	}
	
	/**
	 * Sets the callback to be invoked when the history state of the canvas changes.
	 * @param l the callback that will run.
	 */
	public void setOnHistoryChangeListener(ChangeListener l) {
		// Requires the controller to exist.
		controller.changeListener = l;
	}

	/**
	 * Sets the callback to be invoked when the canvas has finished initializing.
	 * @param l the callback that will run
	 */
	public void setOnInitializeFinishListener(LayoutDoneListener l) {
		changeListener = l;
	}

	/**
	 * Sets the callback to be invoked when the canvas is long pressed.
	 * @param l the callback that will run.
	 */
	public void setOnLongPressListener(GestureListener l) {
		dragListener = l;
	}

	/**
	 * Register a callback to be invoked when the canvas's editing mode has been modified.
	 * When changes occur, this callback will be called with the new editing mode.
	 * @param l the callback that will run
	 */
	public void setOnModeChangedListener(ModeChangeListener l) {
		modeChangeListener = l;
	}

	/**
	 * Sets an {@link com.samsung.sdraw.CanvasView.ObjectListener} to the callback for when the state of objects change on the canvas.
	 * @param l an {@link com.samsung.sdraw.CanvasView.ObjectListener}
	 */
	public void setOnObjectListener(ObjectListener l) {
		
		objectListener = l;
	}
	
	/**
	 * Register a callback to be invoked when selected strokes have been changed or unselected all strokes.
	 * @param l the callback that will run.
	 */
	public void setOnSelectChangeListener(OnSelectChangeListener l){
		
		selectChangeListener = l;
	}
}
