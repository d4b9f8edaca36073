/*
 * Two comic format constants, WEBTOON and PAGE.
 */
package com.garrevio.viewer.framework.data;

public enum ComicServiceFormatType {
	WEBTOON,
	PAGE
}
