/*
 * Shows the current PDF page as reflowed HTML in a WebView, with a blank overlay view on top that
 * feeds every touch to a GestureDetector whose callbacks this class implements. Page events from
 * the PDF listener, becoming visible, regaining window focus and night mode changes all go through
 * refreshContent. refreshContent shows a placeholder and starts a ReflowLoader thread that builds
 * and loads the real HTML. Gestures scroll the WebView, zoom it through a zoom function called in
 * the page, or turn pages, and zoom and page changes are reported back to the owning PDFView.
 */
package udk.android.reader.view.pdf;

import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;

final class PDFReflowView extends PDFViewLayer implements GestureDetector.OnGestureListener, PDFListener
{

    WebView webView;
    PDF pdf;
    View touchOverlay;
    /**
     * Cumulative zoom factor, starting at 1 and kept between 0.7 and 8 by zoomBy; ReflowLoader
     * reads it when building the HTML.
     */
    float zoom;
    /**
     * Monitor held around every WebView load, both here and in ReflowLoader.
     */
    Object loadLock;
    PDFView pdfView;
    GestureDetector gestureDetector;
    /**
     * Key of the last state rendered by refreshContent, which skips the reload when the new key is
     * equal.
     */
    private String lastRenderKey;

    private InteractionState interactionState;
    /**
     * -1 means no two-finger sample has been taken since the last down event.
     */
    private float lastPinchDistance;
    /**
     * Time of the last single tap; set to -1 after a double tap so the pending delayed tap action
     * drops out.
     */
    private long lastTapTime;

    /**
     * Stamp of the latest page turn call; a background check acts only if no later call has
     * replaced it.
     */
    private long lastScrollTime;

    PDFReflowView(PDFView pdfView)
    {
        super(pdfView.getContext());

        this.pdfView = pdfView;
        this.zoom = 1;
        this.loadLock = new Object();
        this.pdf = pdfView.getPDF();
        this.gestureDetector = new GestureDetector(this);

        // Shared with pdfView; the overlay writes pointerCountMaxInEvent and the delayed tap
        // handler reads it.
        this.interactionState = pdfView.getInteractionState();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.webView = new WebView(this.getContext());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setHorizontalFadingEdgeEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setVerticalFadingEdgeEnabled(true);
        this.addView(this.webView, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added after the WebView, so it lies on top and receives touches first; gestures are
        // handled by this class rather than by the WebView itself.
        this.addView(this.touchOverlay = new View(this.getContext())
        {

            @Override
            public final boolean onTouchEvent(MotionEvent event)
            {
                int currentPointerCount = event.getPointerCount();
                if (currentPointerCount > interactionState.pointerCountMaxInEvent)
                {
                    interactionState.pointerCountMaxInEvent = currentPointerCount;
                }
                // A new gesture restarts the maximum from its own pointer count, so a count left
                // over from an earlier gesture does not carry into this one.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    interactionState.pointerCountMaxInEvent = currentPointerCount;
                }
                return gestureDetector.onTouchEvent(event);
            }

        }, layoutParams);
    }

    private void refreshContent()
    {
        this.post(new Runnable()
        {

            @Override
            public final void run()
            {
                // Joins the document state uid, the page number and every night-mode setting, so a
                // change to any of them forces a reload; repeated calls with nothing changed
                // return at once.
                String renderkey = pdf.getUnsafeUidForCurrentStateCaching() + pdf.getPage() + LibConfiguration.NIGHTMODE + LibConfiguration.NIGHTMODE_BG_COLOR_R + LibConfiguration.NIGHTMODE_BG_COLOR_G
                        + LibConfiguration.NIGHTMODE_BG_COLOR_B + LibConfiguration.NIGHTMODE_FONT_COLOR_R + LibConfiguration.NIGHTMODE_FONT_COLOR_G + LibConfiguration.NIGHTMODE_FONT_COLOR_B + LibConfiguration.NIGHTMODE_LINE_HEIGHT_PERCENT;
                if (renderkey.equals(lastRenderKey))
                {
                    return;
                }
                lastRenderKey = renderkey;
                /**
                 * 나이트모드 적용
                 */
                int backgroundColor = LibConfiguration.NIGHTMODE ? DrawUtil.getColor32(0xFF, LibConfiguration.NIGHTMODE_BG_COLOR_R, LibConfiguration.NIGHTMODE_BG_COLOR_G, LibConfiguration.NIGHTMODE_BG_COLOR_B) : Color.WHITE;
                // Night mode uses the configured RGB at full alpha, otherwise white; applied to
                // both this layout and the WebView.
                setBackgroundColor(backgroundColor);
                webView.setBackgroundColor(backgroundColor);

                // An "r,g,b" string placed inside the CSS rgb() of the placeholder; black outside
                // night mode.
                String fontColor = LibConfiguration.NIGHTMODE ? LibConfiguration.NIGHTMODE_FONT_COLOR_R + "," + LibConfiguration.NIGHTMODE_FONT_COLOR_G + "," + LibConfiguration.NIGHTMODE_FONT_COLOR_B
                        : "0,0,0";

                synchronized (loadLock)
                {
                    // loadDataWithBaseURL is used on API 11 and above, loadData on older versions.
                    if (Build.VERSION.SDK_INT >= 11)
                    {
                        webView.loadDataWithBaseURL(null, "<div style='color:rgb( " + fontColor + " );'>now loading...</div>", "text/html", "UTF-8", null);
                    }
                    else
                    {
                        webView.loadData("<div style='color:rgb( " + fontColor + " );'>now loading...</div>", "text/html", "UTF-8");
                    }
                }

                // The real HTML is built on a background thread and replaces this placeholder when
                // ready.
                new ReflowLoader(PDFReflowView.this).start();
            }

        });

    }

    @Override
    protected final void onDetachedFromWindow()
    {
        // Stops the PDF from calling back into a view that has left the window.
        this.pdf.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLongPress(MotionEvent e)
    {

    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY)
    {
        // Vertical only; the velocity is negated because flingScroll takes the scroll direction,
        // opposite to the finger's motion.
        this.webView.flingScroll(0, (int) (0 - velocityY));
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e)
    {

    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent e)
    {
        // A second tap within 300 ms counts as a double tap and zooms by 2. Otherwise the event is
        // copied with obtain, because the delayed runnable uses it after this call returns, and it
        // is handled after 300 ms unless a double tap cancels it.
        if (System.currentTimeMillis() - this.lastTapTime < 300)
        {
            this.lastTapTime = -1;
            this.zoomBy(2);
        }
        else
        {
            this.lastTapTime = System.currentTimeMillis();
            final MotionEvent tapEvent = MotionEvent.obtain(e);
            this.postDelayed(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (lastTapTime == -1L)
                    {
                        return;
                    }

                    // If more than one finger touched during the gesture, no zone action is taken;
                    // the tap is only reported to pdfView.
                    if (interactionState.pointerCountMaxInEvent > 1)
                    {
                        PDFViewEvent event = new PDFViewEvent();
                        event.motionEvent = tapEvent;
                        event.page = pdf.getPage();
                        event.zoom = pdf.getZoom();
                        pdfView.notifyTap(event);
                    }
                    else
                    {
                        // With ratio r, the top band r*H scrolls up and the bottom band scrolls
                        // down, then left and right bands r*W change page, and the middle reports
                        // a tap. For example, with r=0.2 and a height of 1000, y<200 scrolls up
                        // and y>800 scrolls down. Vertical bands are tested first, so corners
                        // count as scrolling.
                        if (tapEvent.getY() < getHeight() * LibConfiguration.SMART_INTERACTION_RATIO)
                        {
                            turnPageUp();
                        }
                        else if (tapEvent.getY() > getHeight() * (1 - LibConfiguration.SMART_INTERACTION_RATIO))
                        {
                            turnPageDown();
                        }
                        else if (tapEvent.getX() < getWidth() * LibConfiguration.SMART_INTERACTION_RATIO)
                        {
                            if (pdf.hasPrevPage())
                            {
                                pdf.updatePagePrev();
                            }
                        }
                        else if (tapEvent.getX() > getWidth() * (1 - LibConfiguration.SMART_INTERACTION_RATIO))
                        {
                            if (pdf.hasNextPage())
                            {
                                pdf.updatePageNext();
                            }
                        }
                        else
                        {
                            PDFViewEvent event = new PDFViewEvent();
                            event.motionEvent = tapEvent;
                            event.page = pdf.getPage();
                            event.zoom = pdf.getZoom();
                            pdfView.notifyTap(event);
                        }
                    }
                }

            }, 300);
        }

        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY)
    {
        // One finger scrolls vertically. Two fingers pinch, passing the ratio of the current
        // finger distance to the previous one, for example 300/200 gives a zoom step of 1.5.
        if (e2.getPointerCount() == 1)
        {
            this.webView.scrollBy(0, (int) distanceY);
        }
        else if (e2.getPointerCount() == 2)
        {
            float currentDistance = DrawUtil.distance(e2.getX(0), e2.getY(0), e2.getX(1), e2.getY(1));
            // The first two-finger sample only records the distance.
            if (this.lastPinchDistance > -1)
            {
                this.zoomBy(currentDistance / this.lastPinchDistance);
            }
            this.lastPinchDistance = currentDistance;
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e)
    {
        // prevent scroll
        this.webView.flingScroll(0, 0);
        // Makes the next pinch start from a fresh sample instead of the previous gesture's
        // distance.
        this.lastPinchDistance = -1;
        return true;
    }

    @Override
    public final void onStatusChanging(PDFEvent event)
    {
    }

    @Override
    public final void onMemoryLack(PDFEvent event)
    {
    }

    @Override
    public final void onOpen(PDFEvent event)
    {
    }

    @Override
    public final void onPDFReady(PDFEvent event)
    {
    }

    @Override
    public final void onStatusChanged(PDFEvent event)
    {
        // Only page events reload the content and notify pdfView; other status changes are
        // ignored.
        if (event.pageEvented)
        {
            this.refreshContent();

            PDFViewEvent viewEvent = new PDFViewEvent();
            viewEvent.page = event.page;
            viewEvent.zoom = this.pdf.getZoom();
            this.pdfView.notifyPageChanged(viewEvent);
        }
    }

    @Override
    public final void onClose(PDFEvent event)
    {
    }

    @Override
    public final float getZoom()
    {
        return this.zoom;
    }

    @Override
    final void zoomBy(float zoom)
    {
        // Clamps the step so the resulting zoom stays between 0.7 and 8. For example, a zoom of 6
        // with a step of 2 becomes a step of 8/6, about 1.333, ending at 8. The page's zoom
        // function receives the relative step.
        if ((this.zoom * zoom) < 0.7f)
        {
            zoom = 0.7f / this.zoom;
        }
        else if ((this.zoom * zoom) > 8)
        {
            zoom = 8 / this.zoom;
        }

        this.webView.loadUrl("javascript:zoom(" + zoom + ")");
        this.zoom *= zoom;

        PDFViewEvent event = new PDFViewEvent();
        event.page = this.pdf.getPage();
        event.zoom = this.zoom;
        this.pdfView.notifyZoomChanged(event);
    }

    @Override
    final void setZoom(float zoom)
    {
        // Turns an absolute target into a relative step, for example from 2 to 3 gives 1.5.
        this.zoomBy(zoom / this.zoom);
    }

    @Override
    public final void setVisibility(int visibility)
    {
        PDF pdf = this.pdf;
        // The listener is registered only while the view is visible; the content refreshes once it
        // is shown.
        if (visibility == View.VISIBLE)
        {
            pdf.addListener(this);
        }
        else
        {
            pdf.removeListener(this);
        }

        super.setVisibility(visibility);

        if (visibility == View.VISIBLE)
        {
            this.refreshContent();
        }
    }

    @Override
    final void setMargins(int left, int top, int right, int bottom)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        // Margins apply to the WebView only; the touch overlay keeps its full size.
        this.webView.setLayoutParams(layoutParams);
    }

    @Override
    public final void setNightMode(boolean nightMode)
    {
        // A global static setting, also read by ReflowLoader; the render key changes with it, so
        // the refresh reloads.
        LibConfiguration.NIGHTMODE = nightMode;
        this.refreshContent();
    }

    @Override
    public final boolean isNightMode()
    {
        return LibConfiguration.NIGHTMODE;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);

        // Often a no-op, because refreshContent skips when the render key is unchanged.
        if (hasWindowFocus && this.getVisibility() == View.VISIBLE)
        {
            this.refreshContent();
        }
    }

    @Override
    public final void turnPageUp()
    {
        // Scrolls up one screen, then after 300 ms on a background thread moves to the previous
        // page only if this is still the latest turn, the view was at the top (scrollY 0) and the
        // scroll did not move.
        final int scrollY = this.webView.getScrollY();
        final long startTime = this.lastScrollTime = System.currentTimeMillis();
        this.webView.pageUp(false);
        new Thread()
        {
            @Override
            public final void run()
            {
                try
                {
                    Thread.sleep(300);
                }
                catch (Exception ex)
                {
                    LogUtil.e(ex);
                }

                if (startTime == PDFReflowView.this.lastScrollTime && 0 == scrollY && PDFReflowView.this.webView.getScrollY() == scrollY && PDFReflowView.this.pdf.hasPrevPage())
                {
                    PDFReflowView.this.pdf.updatePagePrev();
                }
            }
        }.start();
    }

    @Override
    public final void turnPageDown()
    {
        // Scrolls down one screen; if after 300 ms this is still the latest turn and the scroll
        // position has not changed, the bottom is taken as reached and the next page is opened.
        final int scrollY = this.webView.getScrollY();
        final long startTime = this.lastScrollTime = System.currentTimeMillis();
        this.webView.pageDown(false);
        new Thread()
        {
            @Override
            public final void run()
            {
                try
                {
                    Thread.sleep(300);
                }
                catch (Exception ex)
                {
                    LogUtil.e(ex);
                }

                if (startTime == PDFReflowView.this.lastScrollTime && PDFReflowView.this.webView.getScrollY() == scrollY && PDFReflowView.this.pdf.hasNextPage())
                {
                    PDFReflowView.this.pdf.updatePageNext();
                }
            }
        }.start();
    }

}
