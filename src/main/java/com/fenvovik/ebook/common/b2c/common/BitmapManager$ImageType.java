/*
 * Two-value enum marking an image as REFLECTION or NONE_REFLECTION.
 */
package com.fenvovik.ebook.common.b2c.common;

public enum BitmapManager$ImageType {
    REFLECTION,
    NONE_REFLECTION
}
