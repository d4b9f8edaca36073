/*
 * Three line kinds, curve, straight or none, with no data attached.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.model;

public enum LineType {
    curve,
    straight,
    none,
    ;
}
