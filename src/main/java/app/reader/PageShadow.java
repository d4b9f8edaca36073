/*
 * Renders a page-edge shadow drawable into a bitmap as wide as the screen in portrait or as the
 * screen height in landscape, and keeps a position for placing it. The constructor loads the
 * drawable and calls updateShadow, which stores the context and drawable that setShadowSize later
 * reuses to re-render. edgeRatio sets both the drawn width and pageOffset, the width used by
 * getBounds.
 */
package app.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

import res.PageShadowRes;

public class PageShadow {
	
	private Bitmap bitmap;
    private Context context;
    private Drawable drawable;
    
    private int posX;
    private int posY;
    
    private float pageOffset;
    private float height;
    
    private float borderWidth;
    private float edgeRatio;
    
    private int density;
    private float sizeFactor;
    
    public PageShadow(Context context){
    	
    	this.edgeRatio = 0.5f;
        this.density = 1;
        this.borderWidth = 2.0f;
        this.sizeFactor = 1.3f;
    	
        
        Drawable d = null;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	d = context.getResources().getDrawable(PageShadowRes.pageShadow,null);
        		            
        } else {
            d = context.getResources().getDrawable(PageShadowRes.pageShadow);
        }
 
        // density starts at 1 and is replaced by the pixel size of 1dp; dpToPx gives 0 if the
        // context is not an Activity.
        this.density = ScreenUtils.dpToPx(context, 1);
        this.updateShadow(context,d);
    }
    
    /**
     * Centres a pageOffset-by-height box on the position, e.g. posX 500 with pageOffset 300 spans
     * x 350 to 650.
     */
    public RectF getBounds() {
        float x0 = this.getPosX() - this.getPageOffset() / 2;
        float y0 = this.getPosY() - this.height / 2;
        float x1 = this.getPosX() + this.getPageOffset() / 2;
        float y1 = this.getPosY() + this.height / 2;

        return new RectF(x0, y0, x1, y1);
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public float getHeight() {
        return this.height;
    }

    public float getDensity() {
        return this.density;
    }

    public float getPageOffset() {
        return this.pageOffset;
    }

	public float getBorderWidth() {
		return borderWidth;
	}
    
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
    
    public void setShadowSize(float ratio,float sizeFactor) {
    	this.edgeRatio = ratio;
    	// sizeFactor is taken as a percentage here, so 130 becomes 1.3, matching the constructor's
    	// default multiplier.
    	this.sizeFactor = 0.01f*sizeFactor;
        updateShadow(context,drawable);
     }
    
    public void updateShadow(Context context,Drawable d){
    	
    	this.context = context;
    	
    	int width = ScreenUtils.getScreenWidth(context);
    	int height = ScreenUtils.getScreenHeight(context);
    	
    	Bitmap bitmap = null;
    	
    	// The shadow height scales the drawable's intrinsic height, e.g. 1.3 times 40 px gives 52,
    	// truncated to an int for the bitmap.
    	this.height = sizeFactor * d.getIntrinsicHeight();
    	
    	drawable = d;
    	
    	// With edgeRatio 0.5 on a 1080 px wide portrait screen, pageOffset is 540 and the drawable
    	// fills the left 540 px of a 1080 px bitmap. In any other orientation the previous bitmap
    	// is kept.
    	if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		pageOffset = (1.0f - this.edgeRatio) * height;
        	bitmap = renderDrawable(drawable,height,(int) this.height);
        	
    	}else if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
    		pageOffset = (1.0f - this.edgeRatio) * width;
    		bitmap = renderDrawable(drawable,width,(int) this.height);
    	}else{
    		return;
    	}
    	
    	this.bitmap = bitmap;		
    }
    
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }
    
    public Bitmap renderDrawable(Drawable d, int pageWidth, int pageHeight) {
        Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        d.setBounds(0, 0, (int) (canvas.getWidth() * (1.0f - this.edgeRatio)), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }
}
