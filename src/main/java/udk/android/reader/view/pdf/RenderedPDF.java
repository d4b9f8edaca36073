package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.MultipleConfigurationService;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;

/**
 * PDF 문서의 렌더링 데이터(Bitmap or Image) 및 PDF 문서 렌더링을 위한 객체입니다.
 * 
 * PDF 문서를 감지해서 해당 캐싱 등의 작업을 수행하는 객체입니다.
 */
public class RenderedPDF implements PDFListener
{
	/**
	 * Context.
	 */
	private Context context;
	
	/**
	 * PDFDocument
	 */
	private PDF pdf;
	
	/**
	 * Rendered된 surface.
	 */
	private RenderedSurface surface;
	
	
	private HashMap tileStartAdjCache;
	

	private Point cachedTileSize;
	private int cachedSurfaceWidth;
	private int cachedSurfaceHeight;
	
	/**
	 * <code>true</code>일 경우 내부 렌더러에 해당 문서에 대한 렌더링을 요청합니다. 
	 */
	private boolean renderingRequested;
	
	/**
	 * <code>true</code>일 경우 현재 상태에 대한 렌더링이 완료된 상태입니다. <code>true</code>인 경우 변화가 있지 않는 한 화면에 그리기만 하면 됩니다. 
	 */
	private boolean rendered;
	private boolean continuousRendering;
	
	
	/**
	 * 해당 문서의 Bounds 바운드 사각형을 구하기 위한 X.  좌측 값 
	 */
	private float offsetX;
	
	/**
	 * 해당 문서의 Bounds 바운드 사각형을 구하기 위한 Y.  상단 값 
	 */
	private float offsetY;


	private AnnotationRenderDataManager annotationRenderDataManager;
	
	
	/**
	 * Construct.
	 */
	public RenderedPDF(Context context, PDF pdf, RenderedSurface surface) {
		this.context = context;
		this.pdf = pdf;
		this.surface = surface;
	}
	

	/**
	 * Keeps a neighbour page number in range in double page viewing. One past the last page steps
	 * back one when the current page is not the lead page. Below 1 steps forward one when it is.
	 * Other values pass through unchanged.
	 */
	final int adjustPageForDoublePage(int curPage, int page) {
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
			if (page > pdf.getPageCount() && !pdf.isLeadInDoublePageView(curPage)) {
				--page;
			} else if (page < 1 && pdf.isLeadInDoublePageView(curPage)) {
				++page;
			}
		}
		return page;
	}
	
	final Context getContext() {
		return context;
	}

	final void setReservedZoom(float reservedZoom) {
		this.renderDataManager.setReservedZoom(reservedZoom);
	}
	
	/**
	 * 현재 문서의 위치를 bounds 아닌 곳으로 이동했을 경우, bounds로 정렬합니다.
	 * 
	 * @param ignoreX 가로축 무시 여부
	 * @param ignoreY 세로축 무시 여부
	 * @return bound로 움직였으면 <code>true</code>, 아니면 <code>false</code>
	 * 
	 */
	public boolean adjustMoveForBounds(boolean ignoreX, boolean ignoreY) {
		// An axis smaller than the surface is centred; otherwise it is clamped so no gap shows at
		// either edge. Example: surface 1080, document 801 gives 540 - 400 = 140 with integer
		// division. An ignored axis counts as adjusted. A narrow axis counts as adjusted even if
		// it was already centred. The result is true only when each axis was ignored, centred or
		// clamped.
		final int docWidth = width();
		final int docHeight = height();
		
		boolean adjustedX = true;
		boolean adjustedY = true;
		
		if (!ignoreX) {
			adjustedX = false;
			if (docWidth < surface.width) {
				offsetX = (surface.width/2) - (docWidth/2);
				adjustedX = true;
			} else {
				if (offsetX > 0) {
					offsetX = 0;
					adjustedX = true;
				} else if (offsetX + docWidth < surface.width) {
					offsetX = surface.width - docWidth;
					adjustedX = true;
				}
			}
		}
		
		if (!ignoreY) {
			adjustedY = false;
			if (docHeight < surface.height) {
				
				offsetY = (surface.height/2) - (docHeight/2);
				adjustedY = true;
				
			} else {

					if (offsetY > 0) {
						offsetY = 0;
						adjustedY = true;
					} else if (offsetY + docHeight < surface.height) {
						offsetY = surface.height - docHeight;
						adjustedY = true;
					}
			}
		}
		
		return adjustedX && adjustedY;
	}
	
	final float getReservedZoom() {
		return this.renderDataManager.getReservedZoom();
	}
	
	/**
	 * Return the Y coordinate of the bottom edge of the RenderedPDF.
	 */
	public float bottom() {
		return offsetY + height();
	}
	
	/**
	 * 렌더링 요청 사항을 소진 합니다.
	 */
	public void confirmRenderingRequest() {
		renderingRequested = false;
	}
	
	private boolean disposed;
	
	/**
	 * 해당 객체를 dispose 목적으로 사용할 경우 dispose 직전에 실행되어야 할 코드. 
	 */
	public void disposeEnd() {
		
		// The flag is set first so invalidateBasicZoom returns early from here on. After this,
		// renderDataManager and annotationRenderDataManager are null. Methods that use them
		// without a null check must not be called afterwards.
		disposed = true;
		
		renderDataManager.serviceDisposeEnd();
		renderDataManager = null;
		
		pdf.removeListener(this);
		
		this.annotationRenderDataManager.dispose();
		this.annotationRenderDataManager = null;
	}
	
	/**
	 * super-light계열 이펙트를 종료합니다(화면이 고운상태로 돌아오는 것)
	 */
	public void endLQLoop() {
		if (this.renderDataManager instanceof RenderDataManagerDefaultEx)
			((RenderDataManagerDefaultEx)renderDataManager).endLQLoop();
	}
	
	/**
	 * 내부 렌더링 데이터를 수동으로 해제합니다.
	 * @param showPreviousPageMoment 이전 페이지 정보를 즉시 삭제할 것인지 여부
	 */
	public void forceClearAllRenderData(boolean showPreviousPageMoment) {
		this.renderDataManager.forceClearAllRenderData(showPreviousPageMoment);
		requestRendering();
	}
	
	public float getAnotherPageHeightWithCurrent(int pageNo, float zoom, RectF curPageBounds) {
		float width = 0;
		
		// In height fit every page shares the current page's height. In width fit the zoom is
		// chosen so this page gets the current page's width. Example: current width 1080 over a
		// 540-pixel page at zoom 1 gives zoom 2.
		if (pdf.isHeightFit()) {
			width = curPageBounds.height();
		} else {
			if (pdf.isWidthFit()) {
				int pageWidth = pdf.getPageWidth(pageNo, 1f);
				width = pdf.getPageHeight(pageNo, curPageBounds.width() / pageWidth);
			} else {
				width = pdf.getPageHeight(pageNo, zoom);
			}
		}
		
		return width;
	}
	
	public float getAnotherPageWidthWithCurrent(int pageNo, float zoom, RectF curPageBounds) {
		float width = 0;
		
		// Mirror of the height calculation. In width fit the width is shared; in height fit the
		// zoom matches the current page's height.
		if (pdf.isWidthFit()) {
			width = curPageBounds.width();
		} else {
			if (pdf.isHeightFit()) {
				int pageHeight = pdf.getPageHeight(pageNo, 1f);
				width = pdf.getPageWidth(pageNo, curPageBounds.height() / pageHeight);
			} else {
				width = pdf.getPageWidth(pageNo, zoom);
			}
		}
		
		return width;
	}
	
	public RenderDataSet getBasicAsync(int curPage, boolean lowQuality) {
		return this.renderDataManager.getBasicAsync(curPage, lowQuality);
	}
	
	/**
	 * @return 렌더링 되어 있지 않을 경우 <code>null</code>
	 */
	public Bitmap getBasicRenderedBitmapIfExists(int pageNo) {
		RenderDataSet rv = renderDataManager.getBasicIfExists(pageNo);
		if (rv == null) return null;
		return rv.getPartBitmap(0);
	}
	
	public RenderDataSet getBasicSyncAndDisposeTilesIf(int curPage) {
		return this.renderDataManager.getBasicSyncAndDisposeTilesIf(curPage);
	}
	
	public float getBasicZoom() {
		return getBasicZoom(pdf.getPage());
	}
	
	/**
	 * 페이지의 기본 줌(화면 맞춤 배율)을 반환합니다. 캐시에 없으면 계산하여 저장합니다.
	 */
	public float getBasicZoom(int pageNo) {
		// 0.01f stands for "not known yet": the cache does not exist before onOpen, or the surface
		// has no width. The value is not cached, so a later call computes the real zoom.
		if (basicZoomCache == null)
			return 0.01f;
		
		Float zoom = (Float) basicZoomCache.get(pageNo);
		if (zoom != null) return zoom;
		
		if (surface.width == 0)
			return 0.01f;
		
		// The basic zoom fits the page by the side ZoomService picks. It is cached per page until
		// invalidateBasicZoom clears the cache.
		if (ZoomService.calcurateSuitableFittingTypeForImageFull(surface, pdf, pageNo) == ZoomService.FittingType.WIDTHFIT)
			zoom = this.pdf.calcurateZoomForWidthFit(pageNo, surface.width);
		else
			zoom = this.pdf.calcurateZoomForHeightFit(pageNo, surface.height);
		
		basicZoomCache.put(pageNo, zoom);
		return zoom;
	}
	
	
	private HashMap basicZoomCache;

	
	public RectF getBounds() {
		return new RectF(offsetX, offsetY, offsetX+width(), offsetY+height());
	}
	
	public int getCurrentPage() {
		return pdf.getPage();
	}

	/**
	 * lightzoom 렌더링 비트맵을 반환. 있을 수도 있고 없을 수도 있음.
	 */
	public Bitmap getLowQualityBasicRenderedBitmapIfExists(int pageNo) {
		RenderDataSet rv = renderDataManager.getLowQualityBasicIfExists(pageNo);
		if (rv == null) return null;
		return rv.getPartBitmap(0);
	}
	
	/**
	 * 현재 페이지의 기본 줌을 기준으로 한 저화질 줌 배율을 반환합니다.
	 */
	public float getLowQualityZoom(int pageNo) {
		float base = getBasicZoom();
		// The 0.01f value passes through unchanged. Otherwise low quality is 40% of the basic
		// zoom, e.g. 0.5 gives 0.2.
		if (base == 0.01f) return base;
		else {
			return base * 0.4f;
		}
	}
	
	public MultipleConfigurationService getMultiplConfigurationService() {
		return this.pdf.getMultiplConfigurationService();
	}
	
	public RectF getPageBox(int pageNo) {
		RectF bounds = getBounds();
		
		// In double page viewing, a first page that is not the lead page, or a last page that is,
		// is shown alone. Only half of the spread bounds belongs to it, and reading direction
		// decides which half.
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
			if (pageNo == 1 && !pdf.isLeadInDoublePageView(pageNo)) {
				if (!pdf.isBookReadDirectionR2L()) {
					bounds.left += bounds.width() / 2;
				} else {
					bounds.right = bounds.left + bounds.width() / 2;
				}
			} else if (pageNo == pdf.getPageCount() && pdf.isLeadInDoublePageView(pageNo)) {
				if (pdf.isBookReadDirectionR2L()) {
					bounds.left += bounds.width() / 2;
				} else {
					bounds.right = bounds.left + bounds.width() / 2;
				}
			}
		}
		
		return bounds;
	}
	
	/**
	 * 페이지 개수를 반환합니다.
	 */
	public int getPageCount() {
		return pdf.getPageCount();
	}
	
	public Bitmap getRenderedAnnotationBitmap(Annotation annot) {
		if (this.annotationRenderDataManager == null)
			return null;
		return this.annotationRenderDataManager.asyncGetManagedBitmap(annot, this.pdf.getZoom());
	}

	/**
	 * 현재 문서의 화면 내용(Bitmap, Image) 데이터를 반환합니다.
	 * (현재 화면(surface)에 올려진 문서 내용)
	 * <br><br>
	 * <b>Note:</b> 이 함수를 호출할 경우 내부적으로 렌더링 작업이 진행됩니다.<br>
	 *  UI 쓰레드에서 무리하게 호출할 경우 성능저하의 원인이 될 수 있습니다.
	 */
	public RenderDataSet getRenderedBitmapForCurrentPage() {
		RenderDataSet rv = null;
		if (pdf == null || this.renderDataManager == null) return null;
		
		int curPage = pdf.getPage();
		float zoom = this.pdf.getZoom();
		
		if (curPage < 1)
			return null;

		boolean basicOk = isInnerOfBasicZoom();
		
		if (!basicOk || LibConfiguration.USE_TILE_RENDERING_SMALL) {
			/*
			 * 페이지 일부를 1:1의 비율로 표현하고자 할 때 .
			 */
			int left = (int) (0 - offsetX);
			int top = (int) (0 - offsetY);
			int right, bottom;

			if (left < 0) left = 0;
			if (top < 0) top = 0;

			right = (left + surface.width);
			bottom = (top + surface.height);

			int pageWidth = pdf.getPageWidth(curPage, zoom);
			int pageHeight = pdf.getPageHeight(curPage, zoom);

			if (right > pageWidth) {
				right = pageWidth;
			}

			if (bottom > pageHeight) {
				bottom = pageHeight;
			}

			try {
				rv = renderDataManager.getTilesAsyncForCurrentPage(curPage, zoom, new Rect(left, top, right, bottom), getRenderedTileSize(), getTileStartAdj(curPage, zoom));
			} catch (Exception e) {
				LogUtil.e(e);
			}
			
		} else {
			/*
			 * 기본 자동줌 정보 반환. 
			 */
			if (!LibConfiguration.USE_EBOOK_MODE && LibConfiguration.NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER)
				rv = renderDataManager.getBasicAsyncAndDisposeTilesIf(curPage);
			else
				rv = renderDataManager.getBasicSyncAndDisposeTilesIf(curPage);
		}
		
		// The current state is marked rendered only once a data set was actually returned, so
		// needRendering stays true until then.
		if (!rendered && rv != null)
			rendered = true;
		
		return rv;
	}

	/**
	 * 현재 페이지가 아닌 다른 페이지의 렌더링 데이터를 반환합니다.
	 * <br><br>
	 * <b>Note:</b> 이 함수를 호출할 경우 내부적으로 렌더링 작업이 진행됩니다.<br>
	 *  UI 쓰레드에서 무리하게 호출할 경우 성능저하의 원인이 될 수 있습니다.
	 */
	public RenderDataSet getRenderedBitmapForOtherPage(int actualRenderPage, float zoom, float offsetX, float offsetY) {
		// The offset parameters shadow the fields and give the other page's position. Returns null
		// when OTHERPAGE_TILEWORK is off or the page is below 1.
		RenderDataSet rv = null;
		
		if (!LibConfiguration.OTHERPAGE_TILEWORK)
			return null;
		
		if (actualRenderPage < 1)
			return null;

		boolean basicOk = isInnerOfBasicZoom();
		
		if (basicOk) {

			/*
			 * 기본 자동줌 정보 반환하거나 저배율 로딩일 경우. 
			 */
			rv = renderDataManager.getBasicAsync(actualRenderPage, false);
			
		} else {
			/*
			 * 페이지 일부를 1:1의 비율로 표현하고자 할 때
			 */
			int left = (int) (0 - offsetX);
			int top = (int) (0 - offsetY);
			int right, bottom;

			if (left < 0) left = 0;
			if (top < 0) top = 0;

			right = (left + surface.width);
			bottom = (top + surface.height);

			int pageWidth = pdf.getPageWidth(actualRenderPage, zoom);
			int pageHeight = pdf.getPageHeight(actualRenderPage, zoom);

			if (right > pageWidth) {
				right = pageWidth;
			}

			if (bottom > pageHeight) {
				bottom = pageHeight;
			}


			try {
				rv = renderDataManager.getTilesAsyncForOtherPage(actualRenderPage, zoom, new Rect(left, top, right, bottom), getRenderedTileSize(), getTileStartAdj(actualRenderPage, zoom));
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		
		return rv;
	}
	
	public List<RenderedAnotherPage> getRenderedOtherPages(int curPage, float zoom, RectF pageBounds) {
		
		List<RenderedAnotherPage> rv = new ArrayList<RenderedAnotherPage>();
		
		if (isEbookMode()) {
			return rv;
		}
		
		// In double page viewing each step skips a whole spread, so neighbours are two pages
		// apart.
		int term = 1;
		if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
			term = 2;
		}
		
		// Only scroll types 2 (vertical) and 3 (horizontal) add neighbour pages. Any other type
		// returns the empty list.
		if (getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == 2) {
			float centerX = pageBounds.centerX();
			float lastY = pageBounds.bottom;
			
			// Stacks the following pages below the current one, each after a gap from
			// CONTINUOUS_SCROLL_PAGE_TERM. This goes on while the gap still ends on the surface
			// and the page exists. Each page is centred on the current page's horizontal centre.
			for (int a = adjustPageForDoublePage(curPage, curPage + term); (lastY + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageBounds.height(), surface.height)) <= surface.height && a <= pdf.getPageCount(); a += term) {
				lastY += LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageBounds.height(), surface.height);
				
				float pageWidth = getAnotherPageWidthWithCurrent(a, zoom, pageBounds);
				float pageHeight = getAnotherPageHeightWithCurrent(a, zoom, pageBounds);
				
				float thisPageLeft = centerX - pageWidth / 2;
				float thisPageTop = lastY;
				RectF nextPageBounds = new RectF(thisPageLeft, thisPageTop, thisPageLeft + pageWidth, thisPageTop + pageHeight);
				
				rv.add(new RenderedAnotherPage(a, nextPageBounds, RenderedAnotherPage.DirectionForCurrentPage.Bottom));
				
				lastY += pageHeight;
			}
			
			lastY = pageBounds.top;
			// Same as above, but upward from the current page's top, stopping at page 1.
			for (int a = adjustPageForDoublePage(curPage, curPage - term); lastY - LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageBounds.height(), surface.height) >= 0 && a > 0; a -= term) {
				lastY -= LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageBounds.height(), surface.height);
				
				float pageWidth = getAnotherPageWidthWithCurrent(a, zoom, pageBounds);
				float pageHeight = getAnotherPageHeightWithCurrent(a, zoom, pageBounds);
				
				float thisPageLeft = centerX - pageWidth / 2;
				float thisPageTop = lastY - pageHeight;
				RectF nextPageBounds = new RectF(thisPageLeft, thisPageTop, thisPageLeft + pageWidth, thisPageTop + pageHeight);
				
				rv.add(new RenderedAnotherPage(a, nextPageBounds, RenderedAnotherPage.DirectionForCurrentPage.Top));
				
				lastY -= pageHeight;
			}
		} else if (getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == 3) {
			float centerY = pageBounds.centerY();
			float lastX = pageBounds.right;
			
			int direction = 1;
			// Any book direction other than 1 reverses which neighbour is placed to the right.
			if (pdf.getBookDirection() != 1) {
				direction = -1;
			}
			
			for (int a = adjustPageForDoublePage(curPage, curPage + direction * term); (lastX + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageBounds.width(), surface.width)) <= surface.width && pdf.isValidPage(a); a += direction * term) {
				lastX += LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageBounds.width(), surface.width);
				
				float pageWidth = getAnotherPageWidthWithCurrent(a, zoom, pageBounds);
				float pageHeight = getAnotherPageHeightWithCurrent(a, zoom, pageBounds);
				
				float thisPageLeft = lastX;
				float thisPageTop = centerY - pageHeight / 2;
				RectF nextPageBounds = new RectF(thisPageLeft, thisPageTop, thisPageLeft + pageWidth, thisPageTop + pageHeight);
				
				rv.add(new RenderedAnotherPage(a, nextPageBounds, RenderedAnotherPage.DirectionForCurrentPage.Right));
				
				lastX += pageWidth;
			}
			
			lastX = pageBounds.left;
			for (int a = adjustPageForDoublePage(curPage, curPage - direction * term); lastX - LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageBounds.width(), surface.width) >= 0 && pdf.isValidPage(a); a -= direction * term) {
				lastX -= LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(pageBounds.width(), surface.width);
				
				float pageWidth = getAnotherPageWidthWithCurrent(a, zoom, pageBounds);
				float pageHeight = getAnotherPageHeightWithCurrent(a, zoom, pageBounds);
				
				float thisPageLeft = lastX - pageWidth;
				float thisPageTop = centerY - pageHeight / 2;
				RectF nextPageBounds = new RectF(thisPageLeft, thisPageTop, thisPageLeft + pageWidth, thisPageTop + pageHeight);
				
				rv.add(new RenderedAnotherPage(a, nextPageBounds, RenderedAnotherPage.DirectionForCurrentPage.Left));
				
				lastX -= pageWidth;
			}	
		}
		
		return rv;
	}
	
	

	/**
	 * The tile size is recomputed only when the surface size changes. Example: a 1080x1920 surface
	 * with a ratio of 2 gives 2160x3840 tiles. Otherwise the tile equals the surface.
	 */
	public Point getRenderedTileSize() {
		if (cachedTileSize != null && cachedSurfaceWidth == surface.width && cachedSurfaceHeight == surface.height)
			return cachedTileSize;
		
		int width = surface.width;
		int height = surface.height;
		
		if (LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION > 1 || LibConfiguration.USE_TILE_RENDERING_SMALL) {
			width *= LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION;
			height *= LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION;
		}
		
		cachedTileSize = new Point(width, height);
		cachedSurfaceWidth = surface.width;
		cachedSurfaceHeight = surface.height;
		
		return cachedTileSize;
	}
	
	public List<RenderedAnotherPage> getShownPages(int curPage, float zoom, RectF pageBounds, boolean includeThis) {
		List<RenderedAnotherPage> rv = getRenderedOtherPages(curPage, zoom, pageBounds);
		
		if (includeThis) {
			rv.add(new RenderedAnotherPage(curPage, pageBounds, null));
		}
		
		RectF surfaceBounds = this.surface.getBounds();
		
		// Walks backwards so removing an entry does not shift the entries still to be checked.
		for (int a = rv.size() - 1; a > -1; --a) {
			if (!RectF.intersects(surfaceBounds, rv.get(a).getPageBounds())) {
				rv.remove(a);
			}
		}
		
		return rv;
	}
	
	public List<RenderedAnotherPage> getShownPages(boolean includeThis) {
		// During a zoom gesture the temporary zoom and bounds are used, so the shown pages follow
		// the gesture.
		return getShownPages(pdf.getPage(), zoomService.isActivated() ? zoomService.lastTempZoom() : pdf.getZoom(), zoomService.isActivated() ? zoomService.lastTempBounds() : getBounds(), includeThis);
	}
	
	public List<RenderedAnotherPage> getShownPagesForNoZooming(boolean includeThis) {
		return getShownPages(pdf.getPage(), pdf.getZoom(), getBounds(), includeThis);
	}

	
	/**
	 * Returns where the tile grid starts inside the page, so tiles line up with the visible area.
	 * Results are cached per document state, surface size, page and zoom. Pages other than the
	 * current one always start at (0,0).
	 */
	public Point getTileStartAdj(int curPage, float zoom) {
		Point tileStartAdj;
		
		String cacheKey = pdf.getUnsafeUidForCurrentStateCaching() + "#" + surface.width + "#" + surface.height + "#" + curPage + "#" + zoom;
		
		if (tileStartAdjCache.containsKey(cacheKey)) {
			tileStartAdj = (Point) tileStartAdjCache.get(cacheKey);
		} else {
			if (curPage != pdf.getPage()) {
				tileStartAdj = new Point(0, 0);
			} else {
				Point tileSize = getRenderedTileSize();
					
				int left = (int) (0 - offsetX);
				int top = (int) (0 - offsetY);
				
				// When a tile is wider than the surface, the start is pulled back by half the
				// overflow so the visible area sits in the middle of a tile. Example: surface
				// 1080, tile 2160, offsetX -3000 gives left 3000 - 540 = 2460, and 2460 % 2160 =
				// 300.
				if (tileSize.x > surface.width)
					left = (int) ((0 - offsetX) - (tileSize.x - surface.width) * 0.5f);
	
				// Starts under 5 pixels snap to 0, which also turns negative results of the
				// centring step into 0.
				if (left < 5) left = 0;
				
				if (tileSize.y > surface.height)
					top = (int) ((0 - offsetY) - (tileSize.y - surface.height) * 0.5f);
	
				if (top < 5) top = 0;
				
				// A tile larger than the page on either side needs no shift, since one tile covers
				// the page in that direction.
				if (tileSize.x > pdf.getPageWidth() || tileSize.y > pdf.getPageHeight())
					tileStartAdj = new Point(0, 0);
				else
					tileStartAdj = new Point(left % tileSize.x, top % tileSize.y);
			}
			
			tileStartAdjCache.put(cacheKey, tileStartAdj);
		}
		
		return tileStartAdj;
	}
	
	/**
	 * Return current X coordinate of the left edge.
	 */
	public float getX() {

		return offsetX;
	}

	public float getY() {
		return offsetY;
	}
	
	/**
	 * 해당 문서의 현재 확대 배율을 반환합니다.
	 */
	public float getZoom() {
		return pdf.getZoom();
	}
	
	private RenderDataManagerDefault renderDataManager;
	private ZoomService zoomService;
	
	/**
	 * 초기화 시작.
	 */
	public void initStart(PDFView.ViewState initialViewState, ZoomService zoomService) {
		
		this.zoomService = zoomService;
		
		this.annotationRenderDataManager = new AnnotationRenderDataManager(pdf);
		
		pdf.addListener(this);
		
		// LQ_PRERENDER selects the Ex manager. endLQLoop has an effect only with that manager.
		renderDataManager = LibConfiguration.LQ_PRERENDER ? 
				new RenderDataManagerDefaultEx(initialViewState, pdf, surface, this, zoomService) :
				new RenderDataManagerDefault(initialViewState, pdf, surface, this, zoomService);
		
		renderDataManager.serviceInitStart();
	}
	
	/**
	 * @return Return the document height.
	 */
	public int height() {
		return pdf.getPageHeight();
	}
	
	public boolean innerHeightForSurface() {
		return surface.innerHeight(height());
	}
	
	public boolean innerHeightPositionForSurface() {
		return top() > 0 && bottom() < surface.height;
	}
	
	public boolean innerWidthForSurface() {
		return surface.innerWidth(width());
	}
	
	public boolean innerWidthPositionForSurface() {
		return left() > 0 && right() < surface.width;
	}
	
	/**
	 * basicZoom을 무효화.
	 */
	public void invalidateBasicZoom() {
		try {
			if (isDisposed())
				return;
		
			if (basicZoomCache != null)
				basicZoomCache.clear();
			
			if (renderDataManager != null && !pdf.isNowSigning())
				renderDataManager.clearBasic();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	public boolean isDisposed() {
		return disposed;
	}
	/**
	 * 현재 화면에서 EbookMode 여부.
	 */
	public boolean isEbookMode() {
		return LibConfiguration.USE_EBOOK_MODE && innerWidthForSurface() && innerHeightForSurface(); 
	}
	
	/**
	 * Returns how far the last page's bottom lies above the surface bottom (zero or negative) once
	 * it is within the margin of it. Returns -1 otherwise.
	 */
	public float isEndOfLastPageForAnotherPage(float screeenEdgeViewMarginTemp) {
		List<RenderedAnotherPage> pages = getShownPages(false);
		if (pages == null || pages.isEmpty())
			return -1;
		
		for (RenderedAnotherPage page : pages) {
			if (page.getPageNo() == getPageCount()) {
				RectF pageBounds = page.getPageBounds();
				if (pageBounds.bottom + screeenEdgeViewMarginTemp <= surface.height) {
					return (pageBounds.bottom - surface.height);
				}
			}
		}

		return -1;
	}
	
	/**
	 * 현재 페이지가 첫 페이지 일 경우 <code>true</code>
	 */
	public boolean isFirstPage() {
		return pdf.getPage() == 1;
	}
	
	/**
	 * 현재 설정된 최소배율 보다 작을경우. 즉 최소배율 로딩일 경우 <code>true</code>
	 */
	public boolean isInnerOfBasicZoom() {
		// The 0.001 margin absorbs float rounding, so a zoom equal to the basic zoom still counts
		// as inside it.
		return pdf.getZoom() <= getBasicZoom() + 0.001f;
	}
	
	/**
	 * 현재 페이지가 마지막 페이지 일 경우 <code>true</code>
	 */
	public boolean isLastPage() {
		return pdf.getPage() == pdf.getPageCount();
	}
	
	/**
	 * @return 문서의 하단이 화면 하단쪽에 위치해 있으면 <code>true</code> 
	 */
	public boolean isPageBottom() {
		return offsetY + height() <= surface.height;
	}
	
	/**
	 * @return 문서의 좌측이 화면 좌측쪽에 위치해 있으면 <code>true</code> 
	 */
	public boolean isPageLeft() {
		return offsetX >= 0;
	}
	
	/**
	 * @return 문서의 우측면이 화면 우측쪽에 위치해 있으면 <code>true</code> 
	 */
	public boolean isPageRight() {
		return offsetX + width() <= surface.width;
	}
	
	/**
	 * @return 문서의 상단이 화면 상단쪽에 위치해 있으면 <code>true</code> 
	 */
	public boolean isPageTop() {
		return offsetY >= 0;
	}

	public boolean isRenderWorkProcessing() {
		return renderDataManager.isRenderWorkProcessing();
	}
	
	public float isStartOfFirstPageForAnotherPage(float screeenEdgeViewMarginTemp) {
		List<RenderedAnotherPage> pages = getShownPages(false);
		if (pages == null || pages.isEmpty())
			return -1;
		
		for (RenderedAnotherPage page : pages) {
			if (page.getPageNo() == 1) {
				RectF pageBounds = page.getPageBounds();
				// Returns the first page's top only when a positive margin is given and the top
				// lies below minus that margin. Otherwise -1 is returned.
				if (pageBounds.top + screeenEdgeViewMarginTemp > 0 && screeenEdgeViewMarginTemp > 0) {
					return pageBounds.top;
				}
			}
		}

		return -1;
	}
	
	/**
	 * Return current X coordinate of the left edge.
	 */
	public float left() {
		return offsetX;
	}
	
	/**
	 * @return 저장된 Bitmap이 있으면, 해당 객체를 없으면 <code>null</code>
	 */
	public RenderDataSet lookupTilesIfExists(int curPage) {
		// Reading the field once keeps the check and the call on the same reference, even if
		// disposeEnd clears the field in between.
		RenderDataManager renderDataManager = this.renderDataManager;
		if (renderDataManager == null)
			return null;
		
		return renderDataManager.lookupTilesIfExists(curPage);
	}
	
	/**
	 * 렌더링이 필요한 상태인지 여부. (현재 상태에서 렌더링을 새롭게 해야할 필요성이 있으면  <code>true</code>)
	 */
	public boolean needRendering() {
		// Rendering is needed until the current state is drawn, when a request is pending, or
		// continuously while continuous rendering is on.
		return !rendered || renderingRequested || continuousRendering;
	}
	
	public boolean nowSwapRenderPage() {
		return this.renderDataManager.nowSwapRenderPage();
	}
	
	public boolean nowSwapRenderPage(int page, float zoom, boolean ebookmode) {
		return this.renderDataManager.nowSwapRenderPage(page, zoom, ebookmode);
	}

	@Override
	public void onClose(PDFEvent event) {

	}

	@Override
	public void onMemoryLack(PDFEvent event) {
		// The tile start cache is replaced with an empty one; entries are recomputed on demand.
		tileStartAdjCache = new HashMap();
	}

	@Override
	public void onOpen(PDFEvent event) {
		// Opening a document resets the zoom cache, the position and continuous rendering, and
		// empties the tile start cache.
		basicZoomCache = new HashMap();
		offsetX = offsetY = 0;
		continuousRendering = false;
		
		updateTileStartAdj();
	}

	@Override
	public void onPDFReady(PDFEvent event) {

	}

	@Override
	public void onStatusChanged(PDFEvent event) {
		// A zoom or page change invalidates what was drawn, so the next frame renders again.
		if (event.zoomEvented || event.pageEvented) {
			rendered = false;
		}
		
		if (event.pageEvented) {
			this.annotationRenderDataManager.onPageChanged();
		}
	}

	@Override
	public void onStatusChanging(PDFEvent event) {

	}
	
	/**
	 * PDF 좌표계의 좌표를 화면 좌표계의 좌표로 반환합니다.
	 */
	public PointF pdf2rs(PointF pdf) {
		return new PointF(offsetX + pdf.x, offsetY + pdf.y);
	}
	
	/**
	 * PDF 좌표계의 좌표를 화면 좌표계의 좌표로 반환합니다.
	 */
	public Rect pdf2rs(Rect pdf) {
		return new Rect((int)(pdf.left + offsetX), (int)(pdf.top + offsetY), (int)(pdf.right + offsetX), (int)(pdf.bottom + offsetY));
	}
	
	/**
	 * PDF 좌표계의 좌표를 화면 좌표계의 좌표로 반환합니다.
	 */
	public RectF pdf2rs(RectF pdf) {
		return new RectF(pdf.left + offsetX, pdf.top + offsetY, pdf.right + offsetX, pdf.bottom + offsetY);
	}
	
	/**
	 * PDF 좌표계의 좌표를 화면 좌표계의 좌표로 반환합니다.
	 */
	public float pdfX2rsX(float pdf) {
		return offsetX + pdf;
	}
	
	/**
	 * PDF 좌표계의 좌표를 화면 좌표계의 좌표로 반환합니다.
	 */
	public float pdfY2rsY(float pdf) {
		return offsetY + pdf;
	}
	
	/**
	 * 이 객체의 렌더링을 요청합니다.
	 */
	public void requestRendering() {
		renderingRequested = true;
	}
	
	/**
	 * @return Return the X coordinate of the right edge.
	 */
	public float right() {
		return offsetX + width();
	}
	
	/**
	 * 화면 좌표계의 좌표를 PDF 좌표계의 좌표로 반환합니다.  
	 */
	public PointF rs2pdf(PointF rs) {
		return new PointF(rs.x -offsetX, rs.y - offsetY);
	}
	
	/**
	 * 화면 좌표계의 좌표를 PDF 좌표계의 좌표로 반환합니다.  
	 */
	public Rect rs2pdf(Rect rs) {
		Rect rv = new Rect();
		rv.left = (int) (rs.left -offsetX);
		rv.top = (int) (rs.top -offsetY);
		rv.right = (int) (rs.right - offsetX);
		rv.bottom = (int) (rs.bottom - offsetY);
		
		return rv;
	}
	
	/**
	 * 화면 좌표계의 좌표를 PDF 좌표계의 좌표로 반환합니다.  
	 */
	public RectF rs2pdf(RectF rs) {
		RectF rv = new RectF();
		rv.left = rs.left -offsetX;
		rv.top = rs.top -offsetY;
		rv.right = rs.right - offsetX;
		rv.bottom = rs.bottom - offsetY;
		
		return rv;
	}
	
	/**
	 * 화면 좌표계의 좌표를 PDF 좌표계의 좌표로 반환합니다.
	 */
	public PointF rs2pdfIfOrNotDoublePageViewing(PointF rs) {
		PointF rv = new PointF(rs.x - offsetX, rs.y - offsetY);
		
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
			// When the current page is not the left one of the spread, its origin lies one single
			// page width to the right, so that width is removed.
			if (!pdf.isLeftInDoublePageView()) {
				rv.x -= pdf.getSinglePageWidth(pdf.getPage(), pdf.getZoom());
			}
		}
		
		return rv;
	}
	
	/**
	 * 화면 좌표계의 좌표를 PDF 좌표계의 좌표로 반환합니다. 
	 */
	public float rsX2pdfX(float rs) {
		return rs - offsetX;
	}
	
	/**
	 * 화면 좌표계의 좌표를 PDF 좌표계의 좌표로 반환합니다.
	 */
	public float rsY2pdfY(float rs) {
		return rs - offsetY;
	}
	
	/**
	 * 연속 렌더링이 필요할 경우(쓰레드를 이용하여 지속적으로 변화를 주는 렌더링) 해당 설정을 하세요.. 
	 */
	public void setContinuousRendering(boolean continuousRendering) {
		this.continuousRendering = continuousRendering;
	}

	/**
	 * 렌더 데이터 관리자에 사전 렌더링 금지 여부를 설정합니다.
	 */
	public void setProhibitPreRendering(boolean prohibitPreRendering) {
		RenderDataManager renderDataManager = this.renderDataManager;
		if (renderDataManager != null)
			renderDataManager.setProhibitPreRendering(prohibitPreRendering);
	}
	
	/**
	 * 현재 bounds의 left 좌표를 지정합니다.
	 */
	public void setX(float value) {
		// Offsets are truncated to whole pixels, e.g. 12.7 becomes 12.
		offsetX = (int)(value);
	}
	
	/**
	 * 현재 bounds의 top 좌표를 지정합니다.
	 */
	public void setY(float y) {
		offsetY = (int)(y);
	}
	
	public void swapRenderPage(int page, float zoom, boolean ebookmode) {
		this.renderDataManager.requestSwapRenderPage(page, zoom, ebookmode);
	}
	
	public void swapRenderPage(int[] pages, float zoom, boolean ebookmode) {
		for (int page : pages)
			swapRenderPage(page, zoom, ebookmode);
	}

	@Deprecated
	public void thumbnail(String targetFilePathToCreate, int thumbImageSize) {
		Bitmap bm = pdf.getLegacyThumbnailedBitmap(1, thumbImageSize);
		
		FileOutputStream fos = null;
		try {
			File targetfile = new File(targetFilePathToCreate);
			fos = new FileOutputStream (targetfile);
			// PNG is lossless, so the quality value 50 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 50, fos);
		} catch (Throwable t) {
			LogUtil.e(t);
		} finally {
			CloseUtil.close(fos);
		}
		
		if (bm != null) 
			bm.recycle();
	}
	
	/**
	 * Return the Y coordinate of the top edge.
	 */
	public float top() {
		return offsetY;
	}
	
	public void updateTileStartAdj() {
		// Created on demand, so the cache exists even before onOpen runs.
		if (tileStartAdjCache == null) {
			tileStartAdjCache = new HashMap();
		}
		tileStartAdjCache.clear();
	}
	
	/**
	 * @return Return the document width.
	 */
	public int width() {
		return pdf.getPageWidth();
	}
}
