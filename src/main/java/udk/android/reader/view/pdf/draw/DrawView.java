/*
 * Full-screen drawing surface. When attached, it creates the brush set and, once the view has a
 * size, one DrawLayer the size of the view. Touch events that pass palm rejection go to the
 * current brush, which either paints into the current layer or moves its pointer. onDraw
 * composites all layers in order and then the brush's pointer outline. The last draw brush chosen
 * is remembered in local settings by name and restored the next time; endConfirm flattens the
 * layers into a single bitmap.
 */
package udk.android.reader.view.pdf.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.AssignChecker;
import udk.android.util.SystemUtil;

/**
 * 그림 그리는 기능 제어.
 */
public class DrawView extends View implements DrawViewSpec{
	
	private static final long serialVersionUID = 8461420549218330111L;
	
	private static final String CONFKEY_BRUSH = "draw.brush";
	
	private Brush currentBrush;
	private Paint paintForPointer;
	private List<Brush> brushes;
	private List<DrawLayer> layers;
	private DrawLayer currentLayer;
	
	public DrawView(Context context) {
		super(context);
		brushes = new ArrayList<Brush>();
		layers = new ArrayList<DrawLayer>();
		paintForPointer = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintForPointer.setStyle(Paint.Style.STROKE);
		paintForPointer.setStrokeWidth(1);
		// The pointer outline is a 1-pixel translucent black stroke, so it stays visible without
		// hiding the drawing.
		paintForPointer.setColor(0x44000000);
	}

	private void addLayer(){
		addLayer(layers.size());
	}

	/**
	 * An index past the end is clamped so the layer is appended; for example, with 2 layers, index
	 * 5 becomes 2. The new layer becomes current.
	 */
	private void addLayer(int index){
		int layerSize = layers.size();
		if(index > layerSize){
			index = layerSize;
		}
		// Uses the current view size, so this must run after layout; Bitmap.createBitmap rejects a
		// width or height of zero.
		layers.add(index, new DrawLayer(getWidth(), getHeight()));
		currentLayer = layers.get(index);
	}
	
	private Brush getLastUsedDrawBrush(Context context){
		// Requires brushes to be filled, which onAttachedToWindow does; the default is the first
		// brush, Pen.
		Brush brush = brushes.get(0);
		// 저장된 브러시명이 있는지 검사
		String brushName = LibConfiguration.getLocalSettings(context).getString(CONFKEY_BRUSH, null);
		
		// 저장된 브러시가 있는 경우, 브러시 목록에서 명이 동일한 브러시를 검색
		if(AssignChecker.isAssigned(brushName)){
			// Only DrawBrush instances are matched, and the last match wins. A stored name with no
			// match, such as an eraser's name, falls back to the first brush.
			for(Brush b : brushes){
				if(b instanceof DrawBrush && b.getBrushName().equals(brushName)){
					brush = b;
				}
			}
		}
		return brush;
	}
	
	private void removeAllLayers(){
		// Removing from the end keeps each index valid, and every removed layer is released.
		while(layers.size() > 0){
			removeLayer(layers.size() - 1);
		}
	}

	private void removeLayer(int index){
		layers.remove(index).release();
	}
	
	public void changeToDrawBrush() {
    	if(isCurrentDrawBrush()){
    		return;
    	}
		setCurrentBrush(getLastUsedDrawBrush(getContext()));
	}

	public void changeToEraserBrush() {
    	if(isCurrentEraserBrush()){
    		return;
    	}
		// Picks the first brush in the list that is an EraserBrush.
		setCurrentBrush(getAvailableEraserBrushes().get(0));
	}
	
	public void endCancel() {
		//no-op
	}

	public Bitmap endConfirm() {	
		// Draws the whole view into a new bitmap the size of the view, then releases every layer,
		// so the view is empty afterwards.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), LibConfiguration.ANNOTATION_IMAGE_DRAW_BITMAPCONFIG);
		draw(new Canvas(bitmap));
		removeAllLayers();
		return bitmap;
	}
	
	public List<Brush> getAvailableBrushes(){
		// Returns a copy, so callers and the filtering methods below never change the brushes
		// field.
		ArrayList<Brush> availableBrushes = new ArrayList<Brush>();
		availableBrushes.addAll(brushes);
		return availableBrushes;
	}
	
	public List<Brush> getAvailableDrawBrushes(){
		List<Brush> availableBrushes = getAvailableBrushes();
		int brushSize = availableBrushes.size();
		for(int i = brushSize - 1; i > -1; i--){ //삭제시에 루프를 역으로 하도록 한다.
			Brush b = availableBrushes.get(i);
			if(!(b instanceof DrawBrush)){
				// remove(Object) removes the first equal element. Looping from the end keeps the
				// not-yet-visited indices valid.
				availableBrushes.remove(b);
			}
		}
		return availableBrushes;
	}
	
	public List<Brush> getAvailableEraserBrushes(){
		List<Brush> availableBrushes = getAvailableBrushes();
		int brushSize = availableBrushes.size();
		for(int i = brushSize - 1; i > -1; i--){ //삭제시에 루프를 역으로 하도록 한다.
			Brush b = availableBrushes.get(i);
			if(!(b instanceof EraserBrush)){
				availableBrushes.remove(b);
			}
		}
		return availableBrushes;
	}
	
	public Brush getCurrentBrush(){
		return currentBrush;
	}
	
	public boolean isCurrentDrawBrush() {
		return currentBrush instanceof DrawBrush;
	}

	public boolean isCurrentEraserBrush() {
		return currentBrush instanceof EraserBrush;
	}
	
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		
		Context context = getContext();
		// The order sets the default: Pen at index 0 is used when no draw brush is remembered.
		brushes.add(new Pen(context));
		brushes.add(new AirBrush(context));
		brushes.add(new Spray(context));
		brushes.add(new Eraser(context));
		Brush brush = getLastUsedDrawBrush(context);
		currentBrush = brush;

		// 뷰 크기가 정해진 뒤에 레이어 생성
		SystemUtil.executeAfterInitVeiw(this, new Runnable() {
			
			public void run() {
				addLayer();
			}
		});
	}
	
	protected void onDetachedFromWindow(){
		// Frees the layer bitmaps while the view leaves the window.
		removeAllLayers(); //destroy
		super.onDetachedFromWindow();
	}
	
	protected void onDraw(Canvas canvas){
		for(int i = 0; i < layers.size(); i++){
			layers.get(i).draw(canvas);
		}
		
		if(currentBrush.isPointerMode()){ //입력좌표용 포인터 도형 그리기
			Path pointerPath = currentBrush.getPointerPath();
			if(pointerPath != null){
				canvas.drawPath(pointerPath, paintForPointer);
			}
		}
	}
	
	/**
	 * Always returns true so the view keeps receiving the rest of the gesture. Palm-rejected
	 * events are consumed without drawing.
	 */
	public boolean onTouchEvent(MotionEvent event){
		
		// 손바닥 터치판정이 된 경우는 무시하도록 함.
		if(PalmRejectionService.reject(event)){
			return true;
		}
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN always draws, even in pointer mode.
			currentBrush.onTouchDraw(event, currentLayer);
			break;
		case MotionEvent.ACTION_MOVE:
			if(currentBrush.isPointerMode()){
				currentBrush.onTouchPointer(event);
			}else{
				currentBrush.onTouchDraw(event, currentLayer);
			}
			break;
		case MotionEvent.ACTION_UP:
			currentBrush.onTouchEnd(event);
			break;
		// getAction includes the pointer index, so secondary-pointer down and up events fall here
		// and are consumed without a redraw.
		default:
			return true;
		}
		invalidate(); //새로 그려라
		return true;
	}
	
	/**
	 * Only a DrawBrush name is persisted, so choosing an eraser does not overwrite the remembered
	 * draw brush.
	 */
	public void setCurrentBrush(Brush brush) {
		currentBrush = brush;
		if(brush instanceof DrawBrush){
			LibConfiguration.updateLocalSetting(getContext(), CONFKEY_BRUSH, currentBrush.getBrushName());
		}
	}
}
