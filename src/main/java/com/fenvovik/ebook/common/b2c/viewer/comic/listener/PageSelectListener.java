/*
 * Fired with a thumbnail's bound adapter position when it is tapped.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.listener;

public interface PageSelectListener {

    public void onPageSelected(int pos);
}
