/*
 * Hosts a comic reader inside a FrameLayout and forwards reader commands to one of two child
 * views, a page-turning view or a scrolling view, chosen by the page display setting. loadComic
 * checks the content directory and builds the ComicContent that setUpViewer then passes to the
 * view it creates. setUpViewer also stores the setting, which most other methods read to pick a
 * view, so it has to run before them. Getters for bookmarks, thumbnails, sound effects and page
 * counts read the content directly, while the media methods act only when a scroll view exists.
 * Insets and soft-navigation visibility go into static ViewerUtils fields shared by every
 * instance.
 */
package com.garrevio.viewer.control.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import comicviewer.engine.core.api.listener.BookmarkRegionListener;
import comicviewer.engine.core.api.listener.PageEventListener;
import comicviewer.engine.core.api.listener.PageTouchListener;
import comic.viewer.engine.content.data.model.ComicContent;
import com.garrevio.viewer.framework.comic.page.PageItem;
import com.garrevio.viewer.framework.comic.page.MediaEntry;
import com.garrevio.viewer.framework.comic.page.ThumbnailEntry;

import com.garrevio.viewer.control.comic.data.ComicControlSetting;
import com.garrevio.viewer.control.comic.util.ViewerUtils;
import com.garrevio.viewer.control.comic.view.ComicPageTurnView;
import com.garrevio.viewer.control.comic.view.ComicPageView;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;
import com.garrevio.viewer.framework.data.ComicAudioData;
import com.garrevio.viewer.framework.data.ComicDataSource;
import com.garrevio.viewer.framework.data.ComicErrorType;
import com.garrevio.viewer.framework.data.ComicServiceFormatType;
import com.garrevio.viewer.framework.data.InputRegionType;
import com.garrevio.viewer.framework.data.PageDisplaySettingType;
import com.garrevio.viewer.framework.data.PageReadDirectionType;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class ComicControl extends FrameLayout {
    /**
     * Assigned only by loadComic, even when its load fails; the getters below dereference it, so
     * they need loadComic to have run.
     */
    private ComicContent comicData;
    private Context context;
    private ComicPageTurnView pageTurnView;
    private ComicPageView scrollView;
    /**
     * Replaced by setUpViewer and read by every mode-dispatching method; setComicControlSetting
     * does not change it.
     */
    private ComicControlSetting setting;
    private String comicViewerVersion = "1.09";

    public ComicControl(Context context) {
        super(context);
        this.context = context;
    }

    public ComicControl(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public void pause() {
        // PAGETURN and SCROLL are the only modes handled; with any other setting this method and
        // the other dispatchers do nothing.
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            pageTurnView.updateBookmarkRegions();
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            scrollView.updateBookmarkIndicator();
        }
    }

    public void removeBookmark (ComicBookmarkInfo bookmarkinfo){
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            pageTurnView.removeBookmark(bookmarkinfo);
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            scrollView.removeBookmark(bookmarkinfo);
        }
    }

    public void toggleBookmark(InputRegionType type) {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            pageTurnView.toggleBookmarkAt(type);
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            scrollView.toggleBookmark(type);
        }
    }

    public void resume() {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.onPageSettled();
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            scrollView.reload();
        }
    }

    /**
     * Removes existing children first so only one reader view is attached at a time. Returns false
     * without adding a view when the setting is neither mode, though this.setting has already been
     * replaced by then.
     */
    public boolean setUpViewer(ComicDataSource comicDataSource, PageEventListener pageEventListener, PageTouchListener pageTouchListener, BookmarkRegionListener bookmarkRegionListener, ComicAudioData audioData, ComicControlSetting controlSetting) {
        this.removeAllViews();
        System.gc();

        this.setting = controlSetting;

        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            // The view receives this.comicData, which only loadComic assigns.
            pageTurnView = new ComicPageTurnView(this.context, this.comicData, comicDataSource, pageEventListener, controlSetting);
            pageTurnView.setListeners(pageTouchListener, bookmarkRegionListener, audioData);
            this.addView(pageTurnView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Listeners are set before the view is added and loaded; the page-turn view starts
            // through reloadComic, the scroll view through load.
            pageTurnView.reloadComic();
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            scrollView = new ComicPageView(this.context, this.comicData, comicDataSource, pageEventListener, controlSetting);
            scrollView.setListeners(pageTouchListener, bookmarkRegionListener, audioData);
            this.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            scrollView.load();
        } else {
            return false;
        }

        return true;
    }

    public void loadBookmarks() {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.loadBookmarks();
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            scrollView.loadBookmarks();
        }
    }

    public void goToPage(int pageNo) {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.jumpToPage(pageNo);
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            this.scrollView.goToPage(pageNo);
        }
    }

    /**
     * Reads the list from ComicContent's bookmark data rather than asking the active view.
     */
    public ArrayList<ComicBookmarkInfo> getBookmarkInfo() {
        return this.comicData.getBookmarkData().getBookmarkList();
    }

    public String getComicViewerVersion() {
        return comicViewerVersion;
    }

    /**
     * The first entry of the page image list is taken as the cover; with no content, no image data
     * or zero pages, the method returns empty text.
     */
    public String getCoverImage() {
        if(this.comicData != null && this.comicData.getPageImageData() != null && this.comicData.getPageImageData().getCount() > 0)
        {
            PageItem pageEntry = this.comicData.getPageImageData().getList().get(0);
            return pageEntry.getPath();
        }

        return "";
    }

    /**
     * When no scroll view has been created, as when the viewer was first set up in page-turn mode,
     * this reports true.
     */
    public boolean getCurrentMediaPlayerStatus() {
        if( this.scrollView != null )
        {
            return this.scrollView.getCurrentMediaPlayerStatus();
        }
        
        return true;
    }

    public ArrayList<MediaEntry> getSoundeffectList() {
        return this.comicData.getSoundEffectData().getSoundEffectList();
    }

    public String getThumbnailDirectory() {
        return this.comicData.getThumbnailData().getThumbnailDirectory();
    }

    public ArrayList<ThumbnailEntry> getThumbnailList() {
        return this.comicData.getThumbnailData().getThumbnailList();
    }

    /**
     * Prefers the length of the page list JSON array and falls back to ComicContent's page count
     * only when that array is null; for example, an array of 24 entries gives 24 whatever the page
     * count says.
     */
    public int getTotalPage() {
        JSONArray totalPageListInfo = comicData.getPageListData().getPageArray();
        return totalPageListInfo != null ? totalPageListInfo.length() : comicData.getPageCount();
    }

    public void goToFirstPage() {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.goToStart();
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            scrollView.goToFirstPage();
        }
    }

    /**
     * Only the page-turn view supports discrete turns; in scroll mode this call has no effect.
     */
    public void turnPageBackward() {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.previousPage();
        }
    }

    public void turnPageForward() {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.nextPage();
        }
    }

    /**
     * Sound playback is handled only by the scroll view, so without one this call has no effect.
     */
    public void pauseMediaPlayer() {
            if( this.scrollView != null )
                scrollView.stopSoundPlayer();
    }

    public void resumeMediaPlayer() {
            if( this.scrollView != null )
                 scrollView.playCurrentSound();
    }

    public void refresh() {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.refresh();
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            scrollView.reload();
        }
    }

    public void saveBookmarks() {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.saveBookmarks();
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            this.scrollView.saveBookmarks();
        }
    }

    /**
     * These are static fields, so the values apply to every ComicControl and every ViewerUtils
     * reader in the process; the first argument becomes topInset.
     */
    public void setRegionBounds(int pixelsFromStatusBar, int bottom, int left, int right, int extraWidth, int extraHeight) {
        ViewerUtils.topInset = pixelsFromStatusBar;
        ViewerUtils.bottomInset = bottom;
        ViewerUtils.leftInset = left;
        ViewerUtils.rightInset = right;
        ViewerUtils.extraWidth = extraWidth;
        ViewerUtils.extraHeight = extraHeight;
    }

    /**
     * Accepts the directory only if it exists and holds a title image named 001 with a JPEG, JPG
     * or PNG extension, compared without regard to case, so 001.png passes and 01.png does not.
     * Failures report ContentInvalidate or ContentDirectoryNotFound to callbackData when it is
     * non-null, then return false. On success the result is whatever ComicContent.load() returns.
     */
    public boolean loadComic(String contentDirectory, String tempDirectory, String thumbnailDirectory, String decryptKey, ComicServiceFormatType contentFormatType, PageReadDirectionType pageReadDirectionType, ComicAudioData callbackData) {
        File contentDir = new File(contentDirectory);
        if (contentDir.exists() && contentDir.isDirectory()) {
            boolean hasTitlePage = false;
            String[] imageFiles = contentDir.list();

            for (String imageFile : imageFiles) {
                if (imageFile.equalsIgnoreCase("001.JPEG") || imageFile.equalsIgnoreCase("001.JPG") || imageFile.equalsIgnoreCase("001.PNG")) {
                    hasTitlePage = true;
                    break;
                }
            }

            if (!hasTitlePage) {
                if (callbackData != null) {
                    callbackData.onError(ComicErrorType.ContentInvalidate);
                }
                return false;
            }
            this.comicData = new ComicContent(contentDirectory, tempDirectory, thumbnailDirectory, decryptKey, pageReadDirectionType, contentFormatType, callbackData);
            return this.comicData.load();
        }
        if (callbackData != null) {
            callbackData.onError(ComicErrorType.ContentDirectoryNotFound);
        }
        return false;
    }

    /**
     * Passes the new setting only to the active view; this.setting keeps the value from
     * setUpViewer, so the mode used for dispatch does not change here.
     */
    public void setComicControlSetting(ComicControlSetting comicControlSetting) {
        if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.PAGETURN) {
            this.pageTurnView.setComicControlSetting(comicControlSetting);
        } else if (this.setting.getPageDisplaySettingType() == PageDisplaySettingType.SCROLL) {
            this.scrollView.setComicControlSetting(comicControlSetting);
        }
    }

    public void setSoftNavigationVisibility(boolean isVisibility) {
        // Static, so the flag affects every viewer rather than just this instance.
        ViewerUtils.enabled = isVisibility;
    }

    public void setSoundEffectOnOff(boolean isOn) {
        // Sound effects exist only in the scroll view, so in page-turn mode this call is ignored.
        if (this.scrollView != null) {
            this.scrollView.setSoundEffectOnOff(isOn);
        }
    }
}
