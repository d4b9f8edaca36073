/*
 * Two EPUB layout formats, fixed layout and reflowable.
 */
package com.garrevio.viewer.framework.data;

public enum EpubServiceFormatType {
	FIXEDLAYOUT,
	REFLOWABLE
}
