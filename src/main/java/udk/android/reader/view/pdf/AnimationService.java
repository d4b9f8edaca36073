/*
 * Moves a rendered PDF around its surface one frame at a time. The start methods set a target
 * (toX, toY) or a velocity (vx, vy), plus the damping factor va, and raise the aligning or moving
 * flag. The caller must then call animateFrame again and again: each call moves the pdf, clears
 * the flag once it has settled, and fires an AnimationEvent of type Am1 (align) or Am2 (momentum)
 * to the listeners on a new thread. The Imadiately variants set the position at once and ask for
 * rendering instead of animating.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import udk.android.util.DrawUtil;

public class AnimationService {
	
	//
	//
	//
	
	/**
	 * Target. 
	 */
	public float toX;

	/**
	 * Target.
	 */
	public float toY;
	
	/**
	 * Simple dumping animation.
	 */
	public float vx;

	/**
	 * Simple dumping animation.
	 */
	public float vy;
	
	/**
	 * Simple dumping animation.
	 */
	public float va;
	
	/**
	 * Approach toward toX and toY; animateFrame checks this first, so a moving flag that is also
	 * set does not take a step while this is set.
	 */
	private boolean aligning;
	
	/**
	 * Momentum decay of vx and vy.
	 */
	private boolean moving;
	
	private RenderedPDF pdf;
	
	private RenderedSurface surface;
	
	/**
	 * Raw list of AnimationListener with no locking; it is read from the notification threads that
	 * animateFrame starts.
	 */
	private ArrayList listeners;
	
	AnimationService(RenderedSurface surface, RenderedPDF pdf) {
		this.surface = surface;
		this.pdf = pdf;
		this.listeners = new ArrayList();
	}
	
	private void computeAlignTarget() {
		// The seamless continuous-scroll settings can switch off alignment on an axis only while
		// the surface and pdf bounds overlap.
		boolean fit = RectF.intersects(surface.getBounds(), pdf.getBounds());
		toX = pdf.getX();
		toY = pdf.getY();
		boolean alignX = true;
		boolean alignY = true;
		boolean alignZ = false;
		
		// continuous scroll type: 3 horizontal, 2 vertical
		if (fit && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == 3) {
			// Horizontal seamless scrolling leaves toX at the pdf's current X.
			alignX = false;
		}
		
		if (fit && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == 2) {
			alignY = false;
		}
		
		if (fit && !pdf.isEbookMode() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == 2) {
			// Vertical seamless scrolling outside ebook mode swaps normal Y alignment for snapping
			// only the gap at the top of the first page or the bottom of the last page.
			alignZ = true;
		}
		
		{
			float ty = 0;
			float tx = 0;
			
			if (alignX) {
				// A page narrower than the surface is centred: surface 1080 and page 800 give toX
				// = 540 - 400 = 140.
				if (pdf.width() <= surface.width) {
					tx = (surface.width / 2) + ((pdf.width() / 2) * -1);
					toX = tx;
				} else {
					// A wider page is pulled flush to whichever side shows a gap, or else stays
					// put: surface 1080 and page 1500 at x -600 leave a right edge at 900, so toX
					// = 1080 - 1500 = -420.
					if (pdf.getX() > 0) {
						// left area.
						tx = 0;
						toX = tx;
					} else if ((pdf.getX() + pdf.width()) < surface.width) {
						// right area.
						tx = surface.width + (pdf.width() * -1);
						toX = tx;
					} else {
						tx = pdf.getX();
						toX = tx;
					}
				}
			}
			
			// vertical align
			if (alignY) {
				// Same rules as the X axis, using heights.
				if (pdf.height() <= surface.height) {
					ty = (surface.height / 2) + ((pdf.height() / 2) * -1);
					toY = ty;
				} else {
					if (pdf.getY() > 0) {
						// up area.
						ty = 0;
						toY = ty;
					} else if ((pdf.getY() + pdf.height()) < surface.height) {
						// down area.
						ty = surface.height + (pdf.height() * -1);
						toY = ty;
					} else {
						ty = pdf.getY();
						toY = ty;
					}
				}
			} else if (alignZ) {
				// The returns here only skip what is left: toX is already set, and toY still holds
				// the pdf's current Y, so pages in the middle and a first page without a top gap
				// keep their vertical position.
				if (pdf.isFirstPage()) {
					if (pdf.getY() > 0) {
						ty = 0;
						toY = ty;
					} else {
						return;
					}
				} else if (pdf.isLastPage()) {
					if ((pdf.getY() + pdf.height()) < surface.height) {
						// down area.
						ty = surface.height + (pdf.height() * -1);
						toY = ty;
					} else {
						ty = pdf.getY();
						toY = ty;
					}
				} else {
					return;
				}
			}
		}
	}
	
	/**
	 * Add animation listener. 
	 * @param listener
	 */
	public void addListener(AnimationListener listener) {
		// A listener already in the list is not added a second time.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}
	
	/**
	 * Run animation job.
	 */
	public void animateFrame() {
		if (this.aligning) {
			// Each align frame covers va of the remaining distance. With va 0.3 and 100 px to go,
			// the gap shrinks to 70, 49, 34.3 and then 24.01, which is under 30, so the pdf snaps
			// to the target and aligning ends.
			this.vx = (this.toX - pdf.getX()) * this.va;
			this.vy = (this.toY - pdf.getY()) * this.va;
			pdf.setX(pdf.getX() + this.vx);
			pdf.setY(pdf.getY() + this.vy);
			
			float dx = (this.toX - pdf.getX());
			float dy = (this.toY - pdf.getY());
			float dd = (float)Math.sqrt(dx * dx + dy * dy);
			if (dd < 30) {
				pdf.setX(this.toX);
				pdf.setY(this.toY);
				this.aligning = false;
				// Listeners run on a separate thread, not inside animateFrame.
				new Thread() {
					@Override
                    public void run() {
						AnimationEvent e = new AnimationEvent();
						e.type = AnimationEvent.Type.Am1;
						
						fireAnimationEnded(e);
                    }
				}.start();
			}
		} else if (this.moving) {
			// Velocity decays by va on each frame; startMove sets 0.9, so 60 becomes 54, then
			// 48.6.
			this.vx = this.vx * this.va;
			this.vy = this.vy * this.va;
			
			
			float moveX = pdf.getX() + this.vx;
			float moveY = pdf.getY() + this.vy;
			
			// seamless vertical continuous scroll case.
			if (pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS()) {
				if (pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == 2 && 
						pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL() && !pdf.isEbookMode()) {
					// check first page - vertical case
					float free = pdf.isStartOfFirstPageForAnotherPage(this.vy);
					float freeEnd = pdf.isEndOfLastPageForAnotherPage(this.vy);
					if (free >= 0) {
						moveY = pdf.getY() - free;
						this.vy = 0;
					} else {
						if (freeEnd >= 0) {
							moveY = pdf.getY() - freeEnd;
							this.vy = 0;
						}
						else {
							// use seamless transfer for continuous scroll
							if (moveY > 0 && pdf.isFirstPage() && this.vy > 0) {
								if (pdf.getY() < 0) {
									moveY = 0;
								} else {
									moveY = pdf.getY();
								}
							} else if (pdf.height() + moveY < surface.height && pdf.isLastPage() && this.vy < 0) {
								if (pdf.getY() + pdf.height() > surface.height) {
									moveY = surface.height - pdf.height();
								} else {
									moveY = pdf.getY();
								}
							}
						}
					}
				}
			}
			
			pdf.setX(moveX);
			pdf.setY(moveY);
			
			// keep within bounds
			pdf.adjustMoveForBounds(pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == 3, pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == 2);
			
			// Momentum ends when both components drop under 10. startMove(2000, 0) starts vx at
			// 60, which stays at 10 or more until 60 × 0.9^18 ≈ 9.0, so about 18 frames.
			if (Math.abs(this.vx) < 10 && Math.abs(this.vy) < 10) {
				this.moving = false;
				new Thread() {
					@Override
                    public void run() {
						AnimationEvent e = new AnimationEvent();
						e.type = AnimationEvent.Type.Am2;
						
						fireAnimationEnded(e);
                    }
				}.start();
			}
		}
	}
	
	/**
	 * Cancel all animation jobs.
	 */
	public void cancelAllAnimation() {
		this.aligning = false;
		this.moving = false;
	}
	
	/**
	 * Calls listeners one after another on the calling thread; for the ends reached in
	 * animateFrame, that is the new thread started there.
	 */
	public void fireAnimationEnded(AnimationEvent e) {
		for (Iterator iter = this.listeners.iterator(); iter.hasNext();) {
			AnimationListener l = (AnimationListener)iter.next();
			l.onAnimationEnded(e);
		}
	}
	
	/**
	 * Return running status for animation.
	 */
	public boolean isActivated() {
		return (this.aligning || this.moving);
	}
	
	/**
	 * Remove animation listener.
	 */
	public void removeListener(AnimationListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Align move.
	 */
	public void startAlignMove() {
		// While an align is already running, repeat calls are ignored, so the target is not worked
		// out again partway through.
		if (this.aligning) {
			return;
		}
		this.cancelAllAnimation();
		this.computeAlignTarget();
		this.va = 0.3f;
		this.aligning = true;
	}
	
	/**
	 * Align move immediately.
	 */
	public void startAlignMoveImadiately() {
		// Works out the same target as startAlignMove but applies it at once; requestRendering is
		// needed because no frame loop will follow.
		this.cancelAllAnimation();
		this.computeAlignTarget();
		pdf.setX(this.toX);
		pdf.setY(this.toY);
		pdf.requestRendering();
	}
	
	/**
	 * Move starter. (just animation with touch move)
	 * @param vx Move distance for X axis.
	 * @param vy Move distance for Y axis.
	 */
	public void startMove(float vx, float vy) {
		this.cancelAllAnimation();
		// Scales touch distance into velocity per frame: a 1000 px drag starts at 30 px per frame.
		this.vx = vx * 0.03f;
		this.vy = vy * 0.03f;
		this.va = 0.9f;
		this.moving = true;
	}
	
	/**
	 * Aims at the specified PDF object. (animation to target)
	 * @param pdfRect Target PDF bounds. (pdf coord)
	 * @param surfaceRect Current bounds. (surface coord)
	 */
	public void startMoveFocus(RectF pdfRect, RectF surfaceRect, boolean ensureVisible) {
		this.startMoveFocus(pdfRect, surfaceRect, ensureVisible, false);
	}
	
	/**
	 * Aims at the specified PDF object. (animation to target)
	 * @param pdfRect Target PDF bounds. (pdf coord)
	 * @param surfaceRect Current bounds. (surface coord)
	 */
	public void startMoveFocus(RectF pdfRect, RectF surfaceRect, boolean ensureVisible, boolean skipCurrentObjectAlignment) {
		// Turns the target rectangle from PDF coordinates into rendered-surface coordinates, so it
		// can be compared with surfaceRect.
		pdfRect = new RectF(pdf.pdfX2rsX(pdfRect.left), pdf.pdfY2rsY(pdfRect.top), pdf.pdfX2rsX(pdfRect.right), pdf.pdfY2rsY(pdfRect.bottom));
		PointF v = DrawUtil.align(surfaceRect, pdfRect);
		
		this.toX = (surfaceRect.left - v.x) + pdf.getX();
		this.toY = (surfaceRect.top - v.y) + pdf.getY();
		
		if (skipCurrentObjectAlignment) {
			// Exact float equality: any difference at all still starts the animation.
			if (pdf.getX() == this.toX && pdf.getY() == this.toY) {
				return;
			}
		}
		
		// Clamps the target so no gap shows at an edge. Unlike computeAlignTarget it does not
		// centre: a page narrower than the surface ends up at 0 if toX was positive, and otherwise
		// flush right.
		if (ensureVisible) {
			// fit x
			if (this.toX > 0) {
				this.toX = 0;
			} else if (this.toX + pdf.width() < surface.width) {
				this.toX = surface.width + (pdf.width() * -1);
			}
			// fit y
			if (this.toY > 0) {
				this.toY = 0;
			} else if (this.toY + pdf.height() < surface.height) {
				this.toY = surface.height + (pdf.height() * -1);
			}
		}
		
		// Slower than the other aligns (0.2). This starter does not call cancelAllAnimation, so a
		// moving flag that is set stays set, but aligning is stepped first.
		this.va = 0.2f;
		this.aligning = true;
	}
	
	/**
	 * Focus starter. (to immediately)
	 * @param pdfRect Target PDF bounds. (pdf coord)
	 * @param surfaceRect Current bounds. (surface coord)
	 */
	public void startMoveFocusImadiately(RectF pdfRect, RectF surfaceRect) {
		// Same conversion and offset as startMoveFocus, applied at once with no clamping.
		pdfRect = new RectF(pdf.pdfX2rsX(pdfRect.left), pdf.pdfY2rsY(pdfRect.top), pdf.pdfX2rsX(pdfRect.right), pdf.pdfY2rsY(pdfRect.bottom));
		PointF v = DrawUtil.align(surfaceRect, pdfRect);
		
		pdf.setX((surfaceRect.left - v.x) + pdf.getX());
		pdf.setY((surfaceRect.top - v.y) + pdf.getY());
		pdf.requestRendering();
	}
	
	/**
	 * Move starter. (animation)
	 * @param toX Move to position.
	 * @param toY Move to position.
	 */
	public void startMoveTo(float toX, float toY) {
		// Takes the target as the pdf's surface position directly, with no conversion.
		this.cancelAllAnimation();
		this.toX = toX;
		this.toY = toY;
		
		this.va = 0.3f;
		this.aligning = true;
	}

}
