/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic.listener;

public interface Marker {
}
