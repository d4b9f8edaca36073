/*
 * Groups per-image display data in public mutable fields with no methods or checks, so callers
 * read and write them directly. Booleans start false, numbers start at zero and references at
 * null, so a new instance reads as unloaded, hidden and unlocked until a caller fills it in.
 */
package app.render;

import android.graphics.Bitmap;

public class ImageState {
    public boolean loaded = false;
    public Bitmap preview = null;
    public int width = 0;
    public int height = 0;
    public Bitmap thumbnail = null;
    public int page = 0;
    public int pageCount = 0;
    public int index = 0;
    public boolean dirty = false;
    public boolean visible = false;
    public int rotation = 0;
    public boolean locked = false;
    public String path = null;
    public String url = null;
    public int offsetX = 0;
    public int offsetY = 0;
    public String author = null;
    public String caption = null;
    public String title = null;
    public String subtitle = null;
    public Bitmap cover = null;
    public long timestamp = 0;
    public String checksum = null;
    public int columns = 0;
    public int rows = 0;
    public String[] tags = null;
    public String label = null;
    public Bitmap icon = null;
}
