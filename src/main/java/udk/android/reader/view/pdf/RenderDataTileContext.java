package udk.android.reader.view.pdf;

import android.graphics.Rect;

/**
 * Page Render를 위한 정보를 편집합니다.
 */
public class RenderDataTileContext {

	/**
	 * Every setter and clear goes through this lock. The two getters read without it.
	 */
	private Object lock = new Object();
	private RenderDataSet targetSet;
	private RenderDataSet currentSet;

	/**
	 * Zoom, Page Index, Tiled Rendering 대상이 변경된 경우 현재 Render 정보를 갱신해야 합니다.
	 */
	final void refreshCurrentSet(){
		synchronized (lock) {
			if(targetSet == null)return;

			// A change of page, zoom, tile region or view region discards every rendered part. It
			// then starts an empty set copied from the target.
			if(currentSet == null
					|| currentSet.pageIndex != targetSet.pageIndex
					|| currentSet.zoom != targetSet.zoom
					|| !currentSet.tileRegion.equals(targetSet.tileRegion)
					|| !currentSet.viewRegion.equals(targetSet.viewRegion)){
				clearCurrentSet();

				currentSet = new RenderDataSet();
				currentSet.renderType = 2;
				currentSet.pageIndex = targetSet.pageIndex;
				currentSet.zoom = targetSet.zoom;
				currentSet.tileRegion = targetSet.tileRegion;
				currentSet.viewRegion = targetSet.viewRegion;
				currentSet.originX = targetSet.originX;
				currentSet.originY = targetSet.originY;
			}

			// 현재 RenderedSet part중에 요청 Tile 영역과 교차하지 않은 부분은 SET에서 제거
			Rect rTargetParts = targetSet.calcurateReqTilesRect();
			for(int i=0;i<currentSet.getPartCount();i++){
				RenderData currentRD = currentSet.getPart(i);
				Rect rTmp = new Rect(currentRD.left, currentRD.top, currentRD.left + currentRD.bitmap.getWidth(), currentRD.top + currentRD.bitmap.getHeight());
				if(!Rect.intersects(rTargetParts, rTmp)){
					currentSet.removePart(i);
					// Steps back so the part that shifted into slot i is also checked.
					i--;
				}
			}
		}
	}

	/**
	 * 현재 Render 정보를 갱신합니다.
	 * @param set Render 정보
	 */
	final void setCurrentSet(RenderDataSet set){
		synchronized (lock) {
			currentSet = set;
		}
	}

	/**
	 * 현재 Render 정보를 제거합니다.
	 */
	final void clearCurrentSet(){
		synchronized (lock) {
			if(currentSet != null){
				currentSet.clearParts();
				currentSet = null;
			}
		}
	}

	/**
	 *  대상 Render 정보를 갱신합니다.
	 */
	final void setTargetSet(RenderDataSet set){
		synchronized (lock) {
			targetSet = set;
		}
	}

	/**
	 * 대상 Render 정보를 제거합니다.
	 */
	final void clearTargetSet(){
		synchronized (lock) {
			if(targetSet != null){
				targetSet = null;
			}
		}
	}

	/**
	 * Returns without taking the lock, so the set can be replaced concurrently.
	 */
	final RenderDataSet getCurrentSet() {
		return currentSet;
	}

	final RenderDataSet getTargetSet() {
		return targetSet;
	}
}
