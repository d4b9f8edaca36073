/*
 * Holds a page's title, description and thumbnail bitmap behind getters and setters, all null
 * until set. None of the setters checks its argument, so passing null clears a value; only the
 * thumbnail setter reports whether it now holds one.
 */
package app.render;

import android.graphics.Bitmap;

public class PageInfo {

    // Page title
    private String title = null;

    // page description
    private String description = null;

    // thumbnail bitmap
    private Bitmap thumbnail = null;

    public PageInfo() {
        super();
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sets the title first, then the description; either may be null.
     */
    public void setTitleAndDescription(String title, String description) {
        setTitle(title);
        setDescription(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return (thumbnail != null);
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
