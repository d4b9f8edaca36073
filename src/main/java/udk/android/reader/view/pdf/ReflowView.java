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

/**
 * 글보기 뷰
 */
final class ReflowView extends BaseRelativeLayout implements GestureDetector.OnGestureListener, PDFListener
{
	/**
	 * Listens to the PDF only while visible; setVisibility adds and removes the listener.
	 */
	PDFView pdfView;
	WebView webView;
	PDF pdf;
	GestureDetector gestureDetector;
	private InteractionState interactionState;
	/**
	 * Serializes the loading message and the two loads posted by ReflowHtmlLoaderThread on the web
	 * view.
	 */
	Object loadLock;

	float zoom;
	private float lastPinchDistance;
	private long lastScrollTime, lastTapTime;

	ReflowView(PDFView pdfView)
	{
		super(pdfView.getContext());

		this.pdfView = pdfView;
		this.zoom = 1.0f;
		this.loadLock = new Object();

		this.pdf = pdfView.getPDF();
		this.gestureDetector = new GestureDetector(this);
		this.interactionState = pdfView.getInteractionState();

		initViews();
	}

	private void initViews()
	{
		RelativeLayout.LayoutParams lp;

		// webView
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		{
			this.webView = new WebView(getContext());
			this.webView.getSettings().setJavaScriptEnabled(true);

			this.webView.setHorizontalScrollBarEnabled(false);
			this.webView.setHorizontalFadingEdgeEnabled(false);

			this.webView.setVerticalScrollBarEnabled(false);
			this.webView.setVerticalFadingEdgeEnabled(true);

			addView(webView, lp);
		}

		// 제스쳐용
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		{
			// Transparent overlay added after the web view, so it sits on top and receives touches
			// first. Every gesture goes through gestureDetector.
			View view = new View(getContext())
			{
				public final boolean onTouchEvent(MotionEvent event)
				{
					// 인터랙션 상태 유지
					int pointerCount = event.getPointerCount();
					// Keeps the most fingers seen in the current gesture. ACTION_DOWN resets it to
					// the count at the start.
					if (pointerCount > interactionState.pointerCountMaxInEvent) interactionState.pointerCountMaxInEvent = pointerCount;
					if (event.getAction() == MotionEvent.ACTION_DOWN) interactionState.pointerCountMaxInEvent = pointerCount;

					return gestureDetector.onTouchEvent(event);
				}
			};
			addView(view, lp);
		}
	}

	private String lastRenderKey;

	/**
	 * 글 리플로우 해야 할 상황인지 체크하여 <br>
	 * 리플로우 HTML 을 새로 로드 한다.
	 */
	static void refreshReflowedContent(ReflowView view)
	{
		// Any change in document state, page or night-mode colour and line height yields a new
		// key. Only then is the HTML rebuilt.
		String currentRenderKey = view.pdf.getUnsafeUidForCurrentStateCaching() + view.pdf.getPage() + LibConfiguration.NIGHTMODE
			+ LibConfiguration.NIGHTMODE_BG_COLOR_R + LibConfiguration.NIGHTMODE_BG_COLOR_G + LibConfiguration.NIGHTMODE_BG_COLOR_B
			+ LibConfiguration.NIGHTMODE_FONT_COLOR_R + LibConfiguration.NIGHTMODE_FONT_COLOR_G + LibConfiguration.NIGHTMODE_FONT_COLOR_B
			+ LibConfiguration.NIGHTMODE_LINE_HEIGHT_PERCENT;

		// lastRenderKey starts null, so the first call always loads.
		if (!currentRenderKey.equals(view.lastRenderKey))
		{
			// 새 키 저장
			view.lastRenderKey = currentRenderKey;

			// 배경색 바꾸고
			final int color;
			// Alpha 255 keeps the night background opaque.
			if (LibConfiguration.NIGHTMODE) color = DrawUtil.getColor32(255, LibConfiguration.NIGHTMODE_BG_COLOR_R,
				LibConfiguration.NIGHTMODE_BG_COLOR_G, LibConfiguration.NIGHTMODE_BG_COLOR_B);
			else color = Color.WHITE;
			view.setBackgroundColor(color);
			view.webView.setBackgroundColor(color);

			// 글자색 설정용
			String fontColor = null;
			// Formatted as "r,g,b" for the CSS rgb() call below.
			if (LibConfiguration.NIGHTMODE) fontColor = LibConfiguration.NIGHTMODE_FONT_COLOR_R + "," + LibConfiguration.NIGHTMODE_FONT_COLOR_G + ","
				+ LibConfiguration.NIGHTMODE_FONT_COLOR_B;
			else fontColor = "0,0,0";

			// 메시지 출력
			synchronized (view.loadLock)
			{
				// Shows a placeholder in the font colour while ReflowHtmlLoaderThread builds the
				// HTML off the UI thread.
				if (Build.VERSION.SDK_INT >= 11) view.webView.loadDataWithBaseURL(null, "<div style='color:rgb( " + fontColor + " );'>now loading...</div>",
					"text/html", "UTF-8", null);
				else view.webView.loadData("<div style='color:rgb( " + fontColor + " );'>now loading...</div>", "text/html", "UTF-8");
			}

			// 컨텐츠 출력
			ReflowHtmlLoaderThread thread = new ReflowHtmlLoaderThread(view);
			thread.start();
		}
	}

	/*
	 * =================================================================================================⊙
	 * Zoom
	 * =================================================================================================⊙
	 */

	/**
	 * Zoom을 변경시킨다.
	 */
	final void zoomBy(float zoomBy)
	{
		// Clamps the resulting zoom to 0.7..8.0 by shrinking the factor. For example, zoom 6 and
		// factor 2 give 12, so the factor becomes 8/6 ≈ 1.33 and zoom ends at 8.
		float nextZoom = this.zoom * zoomBy;

		// 줌 적정값 범위
		final float MIN_ZOOM = 0.7f;
		final float MAX_ZOOM = 8.0f;

		// 적정 범위를 벗어나면 거기에 맞춰 줌이 동작되게
		if (nextZoom < MIN_ZOOM) zoomBy = MIN_ZOOM / this.zoom;
		else if (nextZoom > MAX_ZOOM) zoomBy = MAX_ZOOM / this.zoom;

		// 줌
		this.webView.loadUrl("javascript:zoom(" + zoomBy + ")");

		// 줌 설정
		this.zoom *= zoomBy;

		// event
		PDFViewEvent event = new PDFViewEvent();
		event.page = this.pdf.getPage();
		event.zoom = this.zoom;
		this.pdfView.notifyZoomChanged(event);
	}

	/**
	 * 줌을 지정한다.
	 */
	final void zoomTo(float zoomTo)
	{
		// Converts an absolute zoom into a relative factor. zoom starts at 1 and stays at 0.7 or
		// above, so the division never hits zero.
		final float shouldZoomBy = zoomTo / this.zoom;
		zoomBy(shouldZoomBy);
	}

	/**
	 * 줌을 리턴한다.
	 */
	public final float getZoom()
	{
		return this.zoom;
	}

	/*
	 * =================================================================================================⊙
	 * Night Mode
	 * =================================================================================================⊙
	 */

	/**
	 * 나이트 모드를 설정한다.
	 */
	public final void setNightMode(boolean nightMode)
	{
		LibConfiguration.NIGHTMODE = nightMode;
		// Posted, so the refresh runs later on the UI thread with the new flag already set.
		post(new ReflowRefreshTask(this)); // 메시지 큐 기반 강제 리프레시
	}

	/*
	 * =================================================================================================⊙
	 * Page
	 * =================================================================================================⊙
	 */

	/**
	 * 페이지를 아래로 내린다. 실제로는 스크롤을 해당 크기만큼 다운 시키고 끝이면 다음 페이지로 넘긴다
	 */
	public final void pageDown()
	{
		// 현재시작위치 백업
		final int oldWebViewScrollY = this.webView.getScrollY();

		// 스크롤 실행시간 백업해서 판별하도록
		final long now = this.lastScrollTime = System.currentTimeMillis();

		// 스크롤 해도 좌표가 계속 움직이는 경우를 위해 쓰레드로 처리 줌
		this.webView.pageDown(false);
		// After 300 ms, turns the page only if no newer pageDown/pageUp started and scrollY did
		// not move, meaning the bottom was already reached.
		new Thread()
		{
			public final void run()
			{
				try
				{
					Thread.sleep(300);
				}
				catch (Exception ignore)
				{
					LogUtil.e(ignore);
				}

				// 최신 스크롤 작업이었고 / 이전 스크롤 위치 시작위치가 동일하고 / 다음페이지 있으면
				if (now == lastScrollTime && oldWebViewScrollY == webView.getScrollY() && pdf.hasNextPage()) pdf.updatePageNext();
			}
		}.start();
	}

	/**
	 * 페이지를 위로 올린다. 실제로는 스크롤을 해당 크기만큼 업 시키고 끝이면 이전 페이지로 넘긴다
	 */
	public final void pageUp()
	{
		final int oldWebViewScrollY = this.webView.getScrollY(); // 현재시작위치 백업

		// 스크롤 실행시간 백업해서 판별하도록
		final long now = this.lastScrollTime = System.currentTimeMillis();

		// 스크롤 해도 좌표가 계속 움직이는 경우를 위해 쓰레드로 처리 줌
		this.webView.pageUp(false);
		// Goes back a page only if the view was already at the top (scrollY 0) and stayed there
		// for 300 ms.
		new Thread()
		{
			public final void run()
			{
				try
				{
					Thread.sleep(300);
				}
				catch (Exception ignore)
				{
					LogUtil.e(ignore);
				}

				// 최신 스크롤 작업이었고 / 위로 스크롤 끝까지 왔고(0) / 이전 스크롤 위치 시작위치가 동일하고 / 이전페이지 있으면
				if (now == lastScrollTime && oldWebViewScrollY == 0 && oldWebViewScrollY == webView.getScrollY() && pdf.hasPrevPage())
					pdf.updatePagePrev();
			}
		}.start();
	}

	/*
	 * =================================================================================================⊙
	 * Event
	 * =================================================================================================⊙
	 */

	protected final void onDetachedFromWindow()
	{
		// 리스너 해제
		this.pdf.removeListener(this);

		super.onDetachedFromWindow();
	}

	public final void onClose(PDFEvent event)
	{
		// 여기선 자원 릴리즈 안함
	}

	public final void onMemoryLack(PDFEvent event)
	{
		// 여기선 메모리 릴리즈 안함
	}

	public final void onOpen(PDFEvent event)
	{
	}

	public final void onPDFReady(PDFEvent event)
	{
	}

	public final boolean onDown(MotionEvent e)
	{
		// touch 를 해야 멈춤
		this.webView.flingScroll(0, 0);
		// -1 means no pinch distance yet, so the first two-finger move only records a distance.
		this.lastPinchDistance = -1f;
		return true;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Negated because content scrolls opposite to the finger's velocity.
		this.webView.flingScroll(0, (int) (0 - velocityY));
		return true;
	}

	public final void onLongPress(MotionEvent e)
	{
		return;
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (e2.getPointerCount() == 1) // 한손가락
		{
			this.webView.scrollBy(0, (int) distanceY);
		}
		else if (e2.getPointerCount() == 2) // 멀티터치 줌인/줌아웃
		{
			// 거리 변화에 따라 줌변화 값 결정되도록
			final float pinchDistance = DrawUtil.distance(e2.getX(0), e2.getY(0), e2.getX(1), e2.getY(1));
			// Zooms by the ratio of finger distances; for example, 200 px to 220 px zooms by 1.1.
			if (this.lastPinchDistance > -1f) zoomBy(pinchDistance / this.lastPinchDistance);
			this.lastPinchDistance = pinchDistance;
		}
		return true;
	}

	public final void onShowPress(MotionEvent e)
	{
		return;
	}

	public final boolean onSingleTapUp(final MotionEvent tapEvent)
	{
		// 터치 했을 때 빨리 했으면 줌인해주도록
		if (System.currentTimeMillis() - this.lastTapTime < 300)
		{
			this.lastTapTime = -1;
			zoomBy(2f);
		}
		else
		{
			this.lastTapTime = System.currentTimeMillis();

			// 딱 한번이면 좌우/상하 감지해서 각각 페이지 이동 / 메뉴로 연결해주도록 해준다.
			postDelayed(new Runnable()
			{
				public final void run()
				{
					if (lastTapTime == -1)
					{
						return;
					}

					// 멀티 터치부터 체크
					if (interactionState.pointerCountMaxInEvent > 1)
					{
						PDFViewEvent event = new PDFViewEvent();
						event.motionEvent = tapEvent;
						event.page = pdf.getPage();
						event.zoom = pdf.getZoom();
						pdfView.notifySingleTap(event);
						return;
					}

					// 상단탭 = 페이지업
					if (tapEvent.getY() < getHeight() * LibConfiguration.SMART_INTERACTION_RATIO)
					{
						pageUp();
						return;
					}
					// 하단탭 = 페이지다운
					else if (tapEvent.getY() > getHeight() * (1f - LibConfiguration.SMART_INTERACTION_RATIO))
					{
						pageDown();
						return;
					}
					// 좌측 탭
					else if (tapEvent.getX() < getWidth() * LibConfiguration.SMART_INTERACTION_RATIO)
					{
						if (pdf.hasPrevPage())
						{
							pdf.updatePagePrev();
						}
						return;
					}
					// 우측 탭
					else if (tapEvent.getX() > getWidth() * (1f - LibConfiguration.SMART_INTERACTION_RATIO))
					{
						if (pdf.hasNextPage())
						{
							pdf.updatePageNext();
						}
						return;
					}

					// 그외 그냥 SingleTap 전달
					PDFViewEvent event = new PDFViewEvent();
					event.motionEvent = tapEvent;
					event.page = pdf.getPage();
					event.zoom = pdf.getZoom();
					pdfView.notifySingleTap(event);
				}
			}, 300);
		}

		return true;
	}

	public final void onStatusChanged(PDFEvent event)
	{
		// Only page changes rebuild the content and are forwarded as page-changed events.
		if (event.pageEvented)
		{
			// 현재 페이지 글 / zoom 기준으로 글자 컨텐츠 재 생성
			this.post(new ReflowRefreshTask(this));

			// event 다시 발생시킴
			PDFViewEvent viewEvent = new PDFViewEvent();
			viewEvent.page = event.page;
			viewEvent.zoom = this.pdf.getZoom();
			this.pdfView.notifyPageChanged(viewEvent);
		}
	}

	public final void onStatusChanging(PDFEvent event)
	{
		return;
	}

	public final void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);

		if (hasWindowFocus)
		{
			if (getVisibility() == View.VISIBLE)
			{
				// Regaining focus while visible re-checks the render key.
				this.post(new ReflowRefreshTask(this));
			}
		}
	}

	public final void setVisibility(int visibility)
	{
		// 리스너 붙이거나 떼거나
		if (visibility == VISIBLE) this.pdf.addListener(this);
		else this.pdf.removeListener(this);

		// super
		super.setVisibility(visibility);

		// 리프레시
		if (visibility == VISIBLE) this.post(new ReflowRefreshTask(this));
	}
}
