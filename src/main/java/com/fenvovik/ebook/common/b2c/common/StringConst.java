/*
 * An empty class with no fields, constants or methods.
 */
package com.fenvovik.ebook.common.b2c.common;

public class StringConst {
}
