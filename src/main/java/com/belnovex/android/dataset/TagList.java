package com.belnovex.android.dataset;

/**
 * Field names of the tag list answer.
 */
public class TagList {
	public static final String TAGLIST = "tagList";
	public static final String TAG = "tag";
}
