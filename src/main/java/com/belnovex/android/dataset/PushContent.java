package com.belnovex.android.dataset;

/**
 * One push message as the push server returns it (push content call).
 */
public class PushContent {
	public static final String MSGTAG = "msgtag";
	public static final String DATE = "date";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String IMGURL = "imgurl";
	public static final String LINK = "link";
	public static final String MODE = "mode";
	public static final String LNGT = "lngt_message";

	public String msgTag;
	public String date;
	public String title;
	public String content;
	public String imgUrl;
	public String link;
	public String mode;
	public String lngt_message;
}
