/*
 * Loads and saves a comic's last reading position as a single JSON object. loadReadPositions
 * leaves one entry in the list it returns, parsed from the file or filled with defaults when the
 * file is missing or unreadable, and saveReadPosition overwrites the file from a ReadPositionInfo.
 * Only the data type, the file and the two percents are taken from the file. Path is reset to
 * empty, and version, model, OS version and time are refreshed from the device and the clock.
 */
package com.garrevio.viewer.framework.comic.annotation;

import com.garrevio.viewer.control.comic.util.ViewUtils;
import com.garrevio.viewer.framework.helper.ComicDisplayHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 内部阅读位置库
 * 
 */
public class ReadPositionStore
{
    // 阅读位置
    private ArrayList<ReadPositionInfo> readPositions = new ArrayList<ReadPositionInfo>();

    /**
     * Used both for a missing file and for any load error; the timestamp is in seconds, e.g. 12345
     * ms becomes 12.
     */
    private static ReadPositionInfo defaultReadPosition() {
        ReadPositionInfo readPosition = new ReadPositionInfo();
        readPosition.setDataType("FLK_DATA_TYPE_READPOSITION_COMIC");
        readPosition.setVersion("3.0");
        readPosition.setModel(ComicDisplayHelper.getDeviceModel());
        readPosition.setOsVersion(ComicDisplayHelper.getOsVersion());
        readPosition.setTimestamp(System.currentTimeMillis() / 1000);
        readPosition.setPath("");
        readPosition.setFile("");
        readPosition.setChapterPercent(0);
        readPosition.setTotalPercent(0);
        return readPosition;
    }

    /**
     * 加载阅读位置列表
     */
    public ArrayList<ReadPositionInfo> loadReadPositions(String positionPath) {
        // Cleared so repeated loads do not pile up entries; the list returned is this same field.
        readPositions.clear();
        ReadPositionInfo readPosition = new ReadPositionInfo();

        try {
            JSONObject obj = ViewUtils.readJsonFile(positionPath);
            if (obj == null) {
                readPosition = defaultReadPosition();
            } else {
                // A missing FLK_DATA_TYPE throws. The catch then gives the defaults.
                readPosition.setDataType(obj.getString("FLK_DATA_TYPE"));
                // Version, device fields and time are refreshed rather than read, and path is
                // emptied even when the file has one.
                readPosition.setVersion("3.0");
                readPosition.setModel(ComicDisplayHelper.getDeviceModel());
                readPosition.setOsVersion(ComicDisplayHelper.getOsVersion());
                readPosition.setTimestamp(System.currentTimeMillis() / 1000);
                readPosition.setPath("");
                readPosition.setFile(obj.isNull("FLK_READPOSITION_FILE")?"":obj.getString(
                        "FLK_READPOSITION_FILE"));
                // For example, a chapter percent of "0.5" with no total gives 0.5 and 0.
                if (obj.isNull("FLK_READPOSITION_CHAPTER_PERCENT"))
                {
                    readPosition.setChapterPercent(0);
                }
                else
                {
                    readPosition.setChapterPercent(Double.parseDouble(obj.getString("FLK_READPOSITION_CHAPTER_PERCENT")));
                }
                if (!obj.isNull("FLK_READPOSITION_TOTAL_PERCENT"))
                {
                    readPosition.setTotalPercent(Double.parseDouble(obj
                            .getString("FLK_READPOSITION_TOTAL_PERCENT")));
                }
                else
                {
                    readPosition.setTotalPercent(0);
                }
            }
        } catch (Exception e) {
            // Exception is caught here, so a bad percent value is only printed and never leaves
            // this method; the entry falls back to the defaults of a missing file.
            e.printStackTrace();
            readPosition = defaultReadPosition();
        }
        
        // Reached after either branch or the catch, so each load adds one entry.
        readPositions.add(readPosition);
        return readPositions;
    }

    /**
     * 更新阅读的位置
     */
    public void saveReadPosition(String positionPath, ReadPositionInfo position) {
        try {
            // Overwrites the whole file; the stored time is the moment of saving, not the
            // timestamp held in position.
            File file = new File(positionPath);
            if (!file.exists()) {
                file.createNewFile();
            }

            try (FileOutputStream fileos = new FileOutputStream(file)) {
            JSONObject jObject = new JSONObject();
            jObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_READPOSITION_COMIC");
            jObject.put("FLK_READPOSITION_VERSION",
                    "3.0");
            // 记录设备、OS
            jObject.put("FLK_READPOSITION_MODEL",
                    ComicDisplayHelper.getDeviceModel());
            jObject.put("FLK_READPOSITION_OS_VERSION",
                    ComicDisplayHelper.getOsVersion());
            // 记录日期
            jObject.put("FLK_READPOSITION_TIME",
                    System.currentTimeMillis() / 1000);
            // 记录文件和位置
            jObject.put("FLK_READPOSITION_PATH",
                    position.getPath());
            // The file and both percents are what loadReadPositions reads back; the path written
            // here is dropped on the next load.
            jObject.put("FLK_READPOSITION_FILE",
                    position.getFile());
            jObject.put("FLK_READPOSITION_CHAPTER_PERCENT",
                    position.getChapterPercent());
            jObject.put("FLK_READPOSITION_TOTAL_PERCENT",
                    position.getTotalPercent());
                // toString(1) indents by one space; the bytes use the platform default charset.
                fileos.write(jObject.toString(1).getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
