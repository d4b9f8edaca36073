/*
 * Holds one reading position: a file, its path, the percent read within a chapter and across the
 * whole comic, plus data type, version, device model, OS version and a timestamp.
 * ReadPositionStore fills it on load and reads the file, path and both percents back when saving.
 * Version, model, OS version and timestamp have setters but no getters, so the saved file takes
 * those values from the device and the clock instead.
 */
package com.garrevio.viewer.framework.comic.annotation;

/**
 * 阅读位置
 * 
 */
public class ReadPositionInfo
{
    private String dataType;
    private String version;
    private String model;
    private String osVersion;
    /**
     * Whole seconds when set by ReadPositionStore.
     */
    private long timestamp;
    private String path;
    private String file;
    private double chapterPercent;
    private double totalPercent;
    
    public String getDataType() {
        return dataType;
    }
    
    public void setChapterPercent(double chapterPercent) {
        this.chapterPercent = chapterPercent;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    public void setTotalPercent(double totalPercent) {
        this.totalPercent = totalPercent;
    }
    
    public String getFile() {
        return file;
    }
    
    public void setModel(String model) {
        this.model = model;
    }
    
    public double getChapterPercent() {
        return chapterPercent;
    }
    
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    
    public double getTotalPercent() {
        return totalPercent;
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public void setFile(String file) {
        this.file = file;
    }
}
