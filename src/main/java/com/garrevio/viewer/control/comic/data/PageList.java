/*
 * Keeps an ordered list of page records, created on the first add; each record holds a path,
 * original size, two span values, an index, and scaled sizes set later.
 */
package com.garrevio.viewer.control.comic.data;

import java.util.ArrayList;

public class PageList {

	public void add(String path, int width, int height, int pageType, int orientation, int allowListTap) {
		// The list is built on first use, so getCount and getPages need at least one add to have
		// run.
		if (pages == null) {
			pages = new ArrayList<>();
		}
		// The last three arguments are stored positionally as spanX, spanY and index.
		pages.add(new PageEntry(path, width, height, pageType, orientation, allowListTap));
	}

	/**
	 * Non-static inner class, so each entry keeps a reference to the PageList that made it.
	 */
	public class PageEntry {
		/**
		 * Scaled sizes stay 0 until their setters are called.
		 */
		private int scaledWidth;
		private int scaledHeight;
		private String path;
		private int width;
		private int height;
		private int spanX;
		private int spanY;

		public PageEntry(String path, int width, int height, int spanX, int spanY, int index) {
			this.path = path;
			this.width = width;
			this.height = height;
			this.spanX = spanX;
			this.spanY = spanY;
			this.index = index;
		}

		public String getPath() {
			return path;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public int getSpanY() {
			return spanY;
		}

		public int getSpanX() {
			return spanX;
		}

		public int getScaledHeight() {
			return scaledHeight;
		}

		public int getScaledWidth() {
			return scaledWidth;
		}

		public int getIndex() {
			return index;
		}

		private int index;

		public void setScaledHeight(int scaledHeight) {
			this.scaledHeight = scaledHeight;
		}

		public void setScaledWidth(int scaledWidth) {
			this.scaledWidth = scaledWidth;
		}

		public void setScale(float scale) {
		}


	}

	private ArrayList<PageEntry> pages;

	public int getCount() {return pages.size();}

	public ArrayList<PageEntry> getPages() {
		// Returns the live list, so caller changes alter this PageList.
		return pages;
	}

}
