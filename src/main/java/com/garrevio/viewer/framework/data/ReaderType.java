/*
 * Two reader kinds, COMIC and EPUB.
 */
package com.garrevio.viewer.framework.data;

public enum ReaderType {
	COMIC,
	EPUB
}
