/*
 * Three tool kinds, pen, marker or eraser, with no data attached.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.model;

public enum PenType {
    pen,
    marker,
    eraser,
}
