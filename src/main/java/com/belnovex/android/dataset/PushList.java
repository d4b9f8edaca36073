package com.belnovex.android.dataset;

/**
 * One entry of the push inbox (push list call).
 */
public class PushList {
	public static final String PUSHLIST = "pushList";
	public static final String MSGTAG = "msgtag";
	public static final String DATE = "date";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String OPENED = "opened";
	public static final String MODE = "mode";
	public static final String LABELCODE = "lcode";

	public String msgTag;
	public String date;
	public String title;
	public String content;
	public String opened;
	public String mode;
	public String labelCode;
}
