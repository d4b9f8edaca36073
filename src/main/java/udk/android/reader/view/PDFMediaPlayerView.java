/*
 * Abstract base for media players laid over a PDF page: subclasses supply playback, seeking,
 * repeat and fade behaviour in a VideoView-like shape, while this class keeps the page, annotation
 * and placement data given through setInfoForPDF. It also keeps a listener list that the fire
 * methods walk, and two helpers that place the view. setViewPosition writes coordinates into the
 * view's absolute layout params, and updateViewPosition works out new bounds from the controller
 * type and the minimum size a subclass reports.
 */
package udk.android.reader.view;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.LogUtil;

public abstract class PDFMediaPlayerView extends RelativeLayout {
	
	//
	// DEFINE.
	//
	
	public static interface MediaPlayerListener {
		/**
		 * Each callback is made by the matching fire method while the listener list is locked, and
		 * any exception it throws is logged and does not stop the other listeners.
		 */
		void onActivated(PDFMediaPlayerView mediaPlayerView);
		void onDeactivated(PDFMediaPlayerView mediaPlayerView);
		void onPlayStatusChanged(PDFMediaPlayerView mediaPlayerView);
		void onPlaySettingChanged(PDFMediaPlayerView mediaPlayerView);
	}
	
	
	//
	// INTERFACE.
	//
	
	/**
	 * Init resources.
	 */
	public abstract void initResource(Uri uri, boolean isVideo, int videoScaleMode, int videoSize);
	
	/**
	 * Dispose.
	 */
	public abstract boolean dispose();
	
	/**
	 *  Dispose.
	 */
	public abstract boolean dispose(boolean disposeOnNewMedia);
	
	/**
	 * Returns current media uri.
	 */
	public abstract Uri getCurrentMedia();
	
	/**
	 * Returns controller type.
	 */
	public abstract int getControllerType();
	
	/**
	 * Returns minimum size for resource.
	 */
	public abstract RectF getMinimumViewRect();
	
	/**
	 * Returns in parent view status
	 */
	public boolean isInParentView() {
		// Set only by the nine-argument setInfoForPDF; the three-argument overload leaves it
		// unchanged.
		return inParentView;
	}
	
	/**
	 * Default true.
	 */
	public boolean isOneView() {
		// Subclasses may override this base answer.
		return true;
	}
	
	/**
	 * Mimic VideoView.
	 */
	public abstract int getDuration();
	
	/**
	 * Mimic VideoView.
	 */
	public abstract int getCurrentPosition();
	
	/**
	 * Mimic VideoView.
	 * @param msec
	 */
	public abstract boolean seekTo(int msec);
	
	/**
	 * Mimic VideoView.
	 */
	public abstract boolean isPlaying();
	
	/**
	 * Pause.
	 */
	public abstract void pause();
	
	/**
	 * Play.
	 */
	public abstract void play();
	
	/**
	 * Mimic VideoView.
	 */
	public abstract void resume();
	
	/**
	 * Stop playing.
	 */
	public abstract void stop();
	
	/**
	 * Returns repeat status.
	 */
	public abstract boolean isRepeat();
	
	/**
	 * Returns play completion.
	 */
	public abstract boolean isPlayCompletion();
	
	/**
	 * Repeat option. (after playing)
	 * @param isRepeat
	 */
	public abstract void setRepeat(boolean isRepeat);
	
	/**
	 * @param preventTouch
	 */
	public abstract void setPreventTouch(boolean preventTouch);
	
	/**
	 * @param seekTime
	 */
	public abstract void seekBy(int seekTime);
	
	/**
	 * Returns media activated status.
	 */
	public abstract boolean isMediaActivated();
	
	/**
	 * Can use fade out option.
	 */
	public abstract boolean isMediaUseFadeOut();
	
	/**
	 * Set fade out duration.
	 * @param duration
	 */
	public abstract void setEffectFadeDuration(int duration);
	
	/**
	 * Set fade out option.
	 * @param isFadeOut
	 */
	public abstract void setEffectUseFadeOut(boolean isFadeOut);
	
	/**
	 * Set fade in option.
	 * @param isFadeIn
	 */
	public abstract void setEffectUseFadeIn(boolean isFadeIn);
	
	/**
	 * Current playing status.
	 */
	public abstract boolean isMediaInFadeOut();
	
	/**
	 * Changed view port.
	 */
	public void setViewPosition(float x, float y) {
		// The cast needs the parent to supply AbsoluteLayout params, or a ClassCastException is
		// thrown; the params are changed in place and nothing is relaid out until the posted
		// requestLayout runs.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)getLayoutParams();
		// The int cast truncates toward zero, so 10.7 becomes 10 and -0.5 becomes 0.
		lp.x = (int)x;
		lp.y = (int)y;
		post(new Runnable() {
		    @Override
			public void run() {
		        requestLayout();
		    }
		});
	}
	
	/**
	 * Controller setting.
	 */
	public abstract void setControllerSetting(boolean isFadeIn, int fadeInDuration, int fadeOutDuration, RectF controllerBounds);
	
	/**
	 * OnTransform change.
	 * Returns changed view port bounds.
	 */
	public RectF updateViewPosition(View pdfView, RectF viewBounds) {
		// Video players get the caller's rectangle back as is, not a copy.
		if (video) return viewBounds;
		// Works on a copy so the caller's rectangle stays unchanged on every other path.
		RectF t = new RectF(viewBounds);
		
		float w = 0;
		float h = 0;
		boolean isCurrentRef = false;
		// A laid-out pdfView supplies the reference size and lets case 1 take its position; before
		// layout, when either side is 0, the size of viewBounds is used instead.
		if (pdfView.getWidth() > 0 && pdfView.getHeight() > 0) {
			isCurrentRef = true;
			w = pdfView.getWidth();
			h = pdfView.getHeight();
		} else {
			w = viewBounds.width();
			h = viewBounds.height();
		}
		
		// A non-null minimum rectangle overrides the width and height from either source.
		RectF r = getMinimumViewRect();
		if (r != null) {
			w = r.width();
			h = r.height();
		}
		
		// controller type: 0 keeps position, 1 follows the view, 2 keeps bounds, others move up
		switch(getControllerType()) {
		case 0:
			break;
		case 1:
			if (isCurrentRef) {
				t.left = pdfView.getX();
				t.top = pdfView.getY();
			}
			break;
		case 2:
			// Returns the copy at its original size, so w and h are never used here.
			return t;
		default:
			// Moves the box up by its own height, so it sits just above the original top: with top
			// 500 and h 120 it ends at top 380 and bottom 500.
			t.offset(0, -h);
			break;
		}
		// Keeps left and top and sets the size to w by h: with viewBounds (100,200,400,260), an
		// unmeasured pdfView, no minimum rectangle and type 0, the result is again 300 by 60 at
		// (100,200).
		t.right = t.left + w;
		t.bottom = t.top + h;
		return t;
	}
	
	
	//
	//
	//
	
	private PDFView pdfView;
	
	/**
	 * Guarded by synchronizing on the list itself; adding skips a listener that is already present
	 * by equals.
	 */
	private ArrayList<MediaPlayerListener> listeners = new ArrayList<MediaPlayerListener>();
	
	private int page;
	
	private boolean video;
	
	private String title;
	
	private Annotation annotation;
	
	private RectF rectF;
	
	private boolean playExclusively;
	
	/**
	 * Only stored and returned here.
	 */
	private int concurrentAnimationRef;
	
	private boolean inParentView;

	public PDFMediaPlayerView(Context context) {
		super(context);
	}
	
	public void addMediaPlayerListener(MediaPlayerListener l) {
		synchronized(this.listeners) {
			if (!this.listeners.contains(l)) this.listeners.add(l);
		}
	}
	
	/**
	 * Goes by index while holding the lock, so listeners are called in the order they were added.
	 */
	public void fireActivated() {
		synchronized(this.listeners) {
			for (int i = 0 ; i < this.listeners.size() ; i++) {
				MediaPlayerListener l = this.listeners.get(i);
				try { l.onActivated(this); } catch (Exception e) { LogUtil.e(e); }
			}
		}
	}
	
	public void fireDeactivated() {
		synchronized(this.listeners) {
			for (int i = 0 ; i < this.listeners.size() ; i++) {
				MediaPlayerListener l = this.listeners.get(i);
				try { l.onDeactivated(this); } catch (Exception e) { LogUtil.e(e); }
			}
		}
	}
	
	public void firePlayStatusChanged() {
		synchronized(this.listeners) {
			for (int i = 0 ; i < this.listeners.size() ; i++) {
				MediaPlayerListener l = this.listeners.get(i);
				try { l.onPlayStatusChanged(this); } catch (Exception e) { LogUtil.e(e); }
			}
		}
	}
	
	public void firePlaySettingChanged() {
		synchronized(this.listeners) {
			for (int i = 0 ; i < this.listeners.size() ; i++) {
				MediaPlayerListener l = this.listeners.get(i);
				try { l.onPlaySettingChanged(this); } catch (Exception e) { LogUtil.e(e); }
			}
		}
	}
	
	public Annotation getAnnotation() {
		return annotation;
	}
	
	public int getConcurrentAnimationRef() {
		return concurrentAnimationRef;
	}
	
	public PDFView getPDFView() {
		return pdfView;
	}
	
	public int getPage() {
		return page;
	}
	
	public boolean getPlayExclusively() {
		return playExclusively;
	}
	
	public RectF getRectF() {
		return rectF;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isVideo() {
		return video;
	}
	
	public void removeListener(MediaPlayerListener l) {
		synchronized(this.listeners) {
			this.listeners.remove(l);
		}
	}
	
	/**
	 * Sets every piece of placement data at once, including the video flag that updateViewPosition
	 * reads.
	 */
	public void setInfoForPDF(PDFView pdfView, int page, boolean isVideo, String title, Annotation annotation, RectF rect, boolean playExclusively, int concurrentAnimationRef, boolean inParentView) {
		this.pdfView = pdfView;
		this.page = page;
		this.video = isVideo;
		this.title = title;
		this.annotation = annotation;
		this.rectF = rect;
		this.playExclusively = playExclusively;
		this.concurrentAnimationRef = concurrentAnimationRef;
		this.inParentView = inParentView;
	}
	
	/**
	 * Updates only page, title and annotation; pdfView, the video flag, the rectangle, the
	 * exclusive-play flag, the animation ref and the in-parent flag keep their earlier values.
	 */
	public void setInfoForPDF(int page, String title, Annotation annotation) {
		this.title = title;
		this.page = page;
		this.annotation = annotation;
	}

	public void setPlayExclusively(boolean playExclusively) {
		this.playExclusively = playExclusively;
	}
}
