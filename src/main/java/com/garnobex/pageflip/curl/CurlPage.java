package com.garnobex.pageflip.curl;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The two faces of the page a CurlView shows: a texture and a blend colour for the front and
 * the back. Sides: SIDE_FRONT 1, SIDE_BACK 2, SIDE_BOTH 3.
 */
public class CurlPage {
	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;
	public static final int SIDE_BOTH = 3;

	private Bitmap mTextureFront;
	private Bitmap mTextureBack;
	private int mColorFront = Color.WHITE;
	private int mColorBack = Color.WHITE;
	private boolean mChanged;

	public void setTexture(Bitmap texture, int side) {
		if ((side & SIDE_FRONT) != 0) {
			mTextureFront = texture;
		}
		if ((side & SIDE_BACK) != 0) {
			mTextureBack = texture;
		}
		mChanged = true;
	}

	public void setColor(int color, int side) {
		if ((side & SIDE_FRONT) != 0) {
			mColorFront = color;
		}
		if ((side & SIDE_BACK) != 0) {
			mColorBack = color;
		}
		mChanged = true;
	}

	Bitmap getTexture(int side) {
		return side == SIDE_BACK ? mTextureBack : mTextureFront;
	}

	int getColor(int side) {
		return side == SIDE_BACK ? mColorBack : mColorFront;
	}

	/** True once after the page was set, for the renderer to upload it. */
	boolean takeChanged() {
		boolean changed = mChanged;
		mChanged = false;
		return changed;
	}

	void reset() {
		mTextureFront = null;
		mTextureBack = null;
		mColorFront = Color.WHITE;
		mColorBack = Color.WHITE;
		mChanged = true;
	}
}
