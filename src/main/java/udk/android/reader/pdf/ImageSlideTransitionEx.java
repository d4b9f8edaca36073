/*
 * Base for page-transition animations: it holds the outgoing and incoming page bitmaps and a frame
 * counter, and leaves it to each subclass to say when the transition counts as running. The
 * counter starts at -1, so the first nextFrame call yields frame 0. Subclasses may override
 * nextFrame to advance their own state instead of, or beside, the counter.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;

public abstract class ImageSlideTransitionEx {
	
	/**
	 * Transition kinds as consecutive ints from 0 to 62; this class stores none of them, so a
	 * chosen kind is held outside it.
	 */
	public static final int TYPE_DEFAULT_REPLACE = 0;
	public static final int TYPE_SPLIT_HORIZONTAL_IN = 1;
	public static final int TYPE_SPLIT_HORIZONTAL_OUT = 2;
	public static final int TYPE_SPLIT_VERTICAL_IN = 3;
	public static final int TYPE_SPLIT_VERTICAL_OUT = 4;
	public static final int TYPE_BLINDS_HORIZONTAL = 5;
	public static final int TYPE_BLINDS_VERTICAL = 6;
	public static final int TYPE_BOX_IN = 7;
	public static final int TYPE_BOX_OUT = 8;
	public static final int TYPE_WIPE_DOWN = 9;
	public static final int TYPE_WIPE_LEFT = 10;
	public static final int TYPE_WIPE_LEFT_DOWN = 11;
	public static final int TYPE_WIPE_LEFT_UP = 12;
	public static final int TYPE_WIPE_RIGHT = 13;
	public static final int TYPE_WIPE_RIGHT_DOWN = 14;
	public static final int TYPE_WIPE_RIGHT_UP = 15;
	public static final int TYPE_WIPE_UP = 16;
	public static final int TYPE_DISSOLVE = 17;
	public static final int TYPE_GLITTER_DOWN = 18;
	public static final int TYPE_GLITTER_RIGHT = 19;
	public static final int TYPE_GLITTER_RIGHT_DOWN = 20;
	public static final int TYPE_PUSH_DOWN = 21;
	public static final int TYPE_PUSH_LEFT = 22;
	public static final int TYPE_PUSH_LEFT_DOWN = 23;
	public static final int TYPE_PUSH_LEFT_UP = 24;
	public static final int TYPE_PUSH_RIGHT = 25;
	public static final int TYPE_PUSH_RIGHT_DOWN = 26;
	public static final int TYPE_PUSH_RIGHT_UP = 27;
	public static final int TYPE_PUSH_UP = 28;
	public static final int TYPE_COVER_DOWN = 29;
	public static final int TYPE_COVER_LEFT = 30;
	public static final int TYPE_COVER_LEFT_DOWN = 31;
	public static final int TYPE_COVER_LEFT_UP = 32;
	public static final int TYPE_COVER_RIGHT = 33;
	public static final int TYPE_COVER_RIGHT_DOWN = 34;
	public static final int TYPE_COVER_RIGHT_UP = 35;
	public static final int TYPE_COVER_UP = 36;
	public static final int TYPE_UNCOVER_DOWN = 37;
	public static final int TYPE_UNCOVER_LEFT = 38;
	public static final int TYPE_UNCOVER_LEFT_DOWN = 39;
	public static final int TYPE_UNCOVER_LEFT_UP = 40;
	public static final int TYPE_UNCOVER_RIGHT = 41;
	public static final int TYPE_UNCOVER_RIGHT_DOWN = 42;
	public static final int TYPE_UNCOVER_RIGHT_UP = 43;
	public static final int TYPE_FADE = 44;
	public static final int TYPE_COMB_HORIZONTAL = 45;
	public static final int TYPE_COMB_VERTICAL = 46;
	public static final int TYPE_ZOOM_IN_DOWN = 47;
	public static final int TYPE_ZOOM_IN_LEFT = 48;
	public static final int TYPE_ZOOM_IN_LEFT_DOWN = 49;
	public static final int TYPE_ZOOM_IN_LEFT_UP = 50;
	public static final int TYPE_ZOOM_IN_RIGHT = 51;
	public static final int TYPE_ZOOM_IN_RIGHT_DOWN = 52;
	public static final int TYPE_ZOOM_IN_RIGHT_UP = 53;
	public static final int TYPE_ZOOM_IN_UP = 54;
	public static final int TYPE_ZOOM_OUT_DOWN = 55;
	public static final int TYPE_ZOOM_OUT_LEFT = 56;
	public static final int TYPE_ZOOM_OUT_LEFT_DOWN = 57;
	public static final int TYPE_ZOOM_OUT_LEFT_UP = 58;
	public static final int TYPE_ZOOM_OUT_RIGHT = 59;
	public static final int TYPE_ZOOM_OUT_RIGHT_DOWN = 60;
	public static final int TYPE_ZOOM_OUT_RIGHT_UP = 61;
	public static final int TYPE_ZOOM_OUT_UP = 62;

	/**
	 * Both bitmaps are kept as passed, with no null check.
	 */
	private Bitmap from;
	private Bitmap to;
	/**
	 * Index of the current frame; -1 until nextFrame is first called.
	 */
	private int frame;

	public ImageSlideTransitionEx(Bitmap pageFrom, Bitmap pageTo) {
		from = pageFrom;
		to = pageTo;
		// -1 marks that no frame has been produced yet, so the first advance lands on 0.
		frame = -1;
	}

	/**
	 * Each subclass decides from its own state whether more frames remain.
	 */
	protected abstract boolean isRunning();

	public int getFrame() {
		return frame;
	}

	public Bitmap getFrom() {
		return from;
	}

	public Bitmap getTo() {
		return to;
	}

	/**
	 * Steps the counter by one; an override that does not call super.nextFrame leaves getFrame
	 * unchanged.
	 */
	public void nextFrame() {
		frame++;
	}
}
