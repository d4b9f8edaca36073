/*
 * Plain holder for a last-read position: data type, format version, device model and OS version, a
 * time value, a path, a file name and two percentages, filled by ReadPositionStore.
 */
package data.bookmark;

/**
 * 뷰어의 마지막 읽은 위치 정보를 보관한다.
 */
public class ReadPosition {
	private String dataType;
	/**
	 * Version, model, OS version and time can be set but have no getter in this class.
	 */
	private String version;
	private String model;
	private String osVersion;
	private long time;
	private String path;
	private String file;
	/**
	 * Position inside the current chapter; ReadPositionStore uses 0.0 when the file gives none.
	 */
	private double chapterPercent;
	/**
	 * Position across the whole book, defaulted the same way.
	 */
	private double totalPercent;
	
	public String getDataType() {
		return dataType;
	}
	public String getFile() {
		return file;
	}
	public double getChapterPercent() {
		return chapterPercent;
	}
	public double getTotalPercent() {
		return totalPercent;
	}
	public String getPath() {
		return path;
	}
	public void setDataType(String type) {
		dataType = type;	
	}
	public void setVersion(String ver) {
		version = ver;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public void setOsVersion(String osversion) {
		this.osVersion = osversion;
	}
	public void setChapterPercent(double chapterPercent) {
		this.chapterPercent = chapterPercent;
	}
	public void setTotalPercent(double totalPercent) {
		this.totalPercent = totalPercent;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
