package com.norronex.epub.viewer.data;

/**
 * One entry of the table of contents: its href (relative to the package folder, may carry a
 * #fragment), its title and its depth (0 = top level). percent is where the chapter starts in the
 * book, set by the viewer.
 */
public class ChapterInfo {

	private String filePath;
	private String name;
	private int depth;
	private double percent;

	public ChapterInfo(String filePath, String name, int depth) {
		this.filePath = filePath;
		this.name = name;
		this.depth = depth;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public int getDepth() {
		return depth;
	}

	/** The href without its fragment. */
	public String getChapterFile() {
		int index = filePath.indexOf('#');
		return index == -1 ? filePath : filePath.substring(0, index);
	}

	/** The fragment of the href; "" without one. */
	public String getChapterId() {
		int index = filePath.indexOf('#');
		return index == -1 ? "" : filePath.substring(index + 1);
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}
}
