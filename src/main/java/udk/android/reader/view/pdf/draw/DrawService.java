/*
 * Manages the single drawing overlay placed over a PDFView. uiStart builds a DrawViewSpec by
 * reflection and inserts it just below the toolbar. uiEndConfirm or uiEndCancel finishes the
 * overlay and removes it. currentSpec is null whenever no overlay is active, and uiStart cancels
 * any existing overlay first.
 */
package udk.android.reader.view.pdf.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;

import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.menu.AdvancedToolbar;
import udk.android.util.LogUtil;

/**
 * 주석 추가기능 제어.
 */
public class DrawService{
	
	private PDFView pdfView;
	private DrawViewSpec currentSpec;
	
	public DrawService(PDFView pdfView){
		this.pdfView = pdfView;
	}
	
	public DrawViewSpec getDrawViewSpec(){
		return currentSpec;
	}
	
	/**
	 * Scans the children rather than checking currentSpec, so any DrawViewSpec attached to the PDF
	 * view counts.
	 */
	public boolean isDrawingNow(){
		for(int i = pdfView.getChildCount() - 1; i > -1; i--){
			View child = pdfView.getChildAt(i);
			if(child instanceof DrawViewSpec){
				return true;
			}
		}
		return false;
	}
	
	public void uiEndCancel(){
		if(currentSpec == null){
			return;
		}
		currentSpec.endCancel();
		// The view is removed only if it is still a child, which avoids removing a view that is
		// not attached.
		if(pdfView.indexOfChild((View)currentSpec) > -1){
			pdfView.removeView((View)currentSpec);
		}
		currentSpec = null;
	}
	
	public Bitmap uiEndConfirm(){
		if(currentSpec == null){
			return null;
		}
		// The overlay is asked for its result before it is removed from the PDF view.
		Bitmap draw = currentSpec.endConfirm();
		if(pdfView.indexOfChild((View)currentSpec) > -1){
			pdfView.removeView((View)currentSpec);
		}
		currentSpec = null;
		return draw;
	}
	
	/**
	 * pdf 화면을 덮는 그림그리기 전용 view 를 툴바 아래에 추가.
	 * 툴바가 없으면 추가하지 않고 false 를 반환.
	 */
	public boolean uiStart(Class<?> specClass){
		// Cancelling first ensures that at most one overlay is tracked.
		uiEndCancel();
		
		Constructor<?> c;
		try {
			// specClass must be a View that implements DrawViewSpec and has a public constructor
			// taking a Context. Otherwise the exception is logged and false is returned.
			c = specClass.getConstructor(Context.class);
			DrawViewSpec spec = (DrawViewSpec)c.newInstance(pdfView.getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			// The first AdvancedToolbar child decides the position. If there is none, the spec is
			// built but never added, and currentSpec is left null.
			for(int i = 0; i < pdfView.getChildCount(); i++){
				View child = pdfView.getChildAt(i);
				if(child instanceof AdvancedToolbar){
					// Inserting at the toolbar's index places the overlay before the toolbar in
					// child order, so the toolbar is drawn above the overlay.
					pdfView.addView((View)spec, i, params);
					currentSpec = spec;
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}
}
