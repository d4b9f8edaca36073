/*
 * Mutable carrier of a page number and page ranges for PageTransformListener callbacks.
 */
package udk.android.reader.pdf;

import java.util.List;

import udk.android.util.TinyRange;

public class PageTransformEvent {
    public int page;
    public List<TinyRange> pageRanges;
}
