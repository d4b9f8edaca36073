/*
 * Plain serializable holder for a comic viewer's display options: page layout, turn effect, input
 * region, volume key, display, start, sound effect and a page color string. Setters store values
 * without any checks, and every field stays null until it is set, so readers must cope with
 * missing values. ComicZoomableLinearView and ComicPageLayout read the layout type to choose one
 * or two pages per screen, and the view passes the color string to Color.parseColor.
 */
package com.garrevio.viewer.control.comic.data;

import com.garrevio.viewer.framework.data.PageDisplaySettingType;
import com.garrevio.viewer.framework.data.PageTurnEffectType;
import com.garrevio.viewer.framework.data.PageTurnInputRegionType;
import com.garrevio.viewer.framework.data.PageTurnLayoutType;
import com.garrevio.viewer.framework.data.PageTurnSoundEffectType;
import com.garrevio.viewer.framework.data.PageTurnStartType;
import com.garrevio.viewer.framework.data.PageTurnVolumeKey;

import java.io.Serializable;

public class ComicControlSetting implements Serializable{

	/**
	 * The views test only ONEPAGE and TWOPAGE; with TWOPAGE, ComicPageLayout may also add the
	 * pages in reverse order.
	 */
	private PageTurnLayoutType pageTurnLayoutType;
    private PageTurnEffectType pageTurnEffectType;
    private PageTurnInputRegionType pageTurnInputRegionType;
    private PageTurnVolumeKey pageTurnVolumeKey;
    private PageDisplaySettingType pageDisplaySettingType;
    private PageTurnStartType pageTurnStartType;
    /**
     * Kept as a String, so it must be a format that Color.parseColor accepts, such as "#RRGGBB";
     * otherwise the view's constructor and setComicSettingData throw IllegalArgumentException.
     */
    private String pageColorType;
    private PageTurnSoundEffectType pageTurnSoundEffectType;
    
	public String getPageColorType() {
		return pageColorType;
	}
	public PageDisplaySettingType getPageDisplaySettingType() {
		return pageDisplaySettingType;
	}
	public PageTurnEffectType getPageTurnEffectType() {
		return pageTurnEffectType;
	}
	public PageTurnInputRegionType getPageTurnInputRegionType() {
		return pageTurnInputRegionType;
	}
	public PageTurnLayoutType getPageTurnLayoutType() {
		return pageTurnLayoutType;
	}
	public PageTurnSoundEffectType getPageTurnSoundEffectType() {
		return pageTurnSoundEffectType;
	}
	public PageTurnStartType getPageTurnStartType() {
		return pageTurnStartType;
	}
	public PageTurnVolumeKey getPageTurnVolumeKey() {
		return pageTurnVolumeKey;
	}
	public void setPageColorType(String pageColorType) {
		this.pageColorType = pageColorType;
	}
	public void setPageDisplaySettingType(PageDisplaySettingType pageDisplaySettingType) {
		this.pageDisplaySettingType = pageDisplaySettingType;
	}
	public void setPageTurnEffectType(PageTurnEffectType pageTurnEffectType) {
		this.pageTurnEffectType = pageTurnEffectType;
	}
	public void setPageTurnInputRegionType(PageTurnInputRegionType pageTurnInputRegionType) {
		this.pageTurnInputRegionType = pageTurnInputRegionType;
	}
	public void setPageTurnLayoutType(PageTurnLayoutType pageTurnLayoutType) {
		this.pageTurnLayoutType = pageTurnLayoutType;
	}
	public void setPageTurnSoundEffectType(PageTurnSoundEffectType pageTurnSoundEffectType) {
		this.pageTurnSoundEffectType = pageTurnSoundEffectType;
	}
	public void setPageTurnStartType(PageTurnStartType pageTurnStartType) {
		this.pageTurnStartType = pageTurnStartType;
	}
	public void setPageTurnVolumeKey(PageTurnVolumeKey pageTurnVolumeKey) {
		this.pageTurnVolumeKey = pageTurnVolumeKey;
	}
}
