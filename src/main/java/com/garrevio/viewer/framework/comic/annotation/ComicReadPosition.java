/*
 * Plain holder for one read position. Only the data type, file, two percents and path are kept.
 * The version, time, model and OS version setters discard their argument, so those values cannot
 * be read back.
 */
package com.garrevio.viewer.framework.comic.annotation;

public class ComicReadPosition {
    private String dataType;
    private String file;
    private double chapterPercent;
    private double totalPercent;
    private String path;

    public String getDataType() { return dataType; }

    public String getFile() { return file; }

    public double getChapterPercent() { return chapterPercent; }

    public double getTotalPercent() { return totalPercent; }

    public String getPath() { return path; }

    public void setDataType(String dataType) { this.dataType = dataType; }

    /**
     * Empty body: callers can pass a version, but nothing stores it.
     */
    public void setVersion(String version){};

    public void setTime(long ts) {};

    public void setModel(String model){};

    public void setFile(String file) { this.file = file; }

    public void setOsVersion(String version){};

    public void setChapterPercent(double chapterPercent) {this.chapterPercent = chapterPercent;}

    public void setTotalPercent(double totalPercent) {this.totalPercent = totalPercent;}

    public void setPath(String path) {this.path = path;}
};
