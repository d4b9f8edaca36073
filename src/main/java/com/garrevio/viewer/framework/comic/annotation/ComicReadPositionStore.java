/*
 * Reads and writes a comic's single read position as one JSON object in a file. loadReadPosition
 * returns a list that always holds exactly one position, either parsed from the file or the
 * default, and reuses the same list instance on every call. saveReadPosition writes the file,
 * percents and path from the given position, and fills in type, version, device details and the
 * current time itself. Because ComicReadPosition discards version, model, OS version and time,
 * what load sets for them is lost, and save computes them again.
 */
package com.garrevio.viewer.framework.comic.annotation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import core.foundation.api.common.device.DeviceInfo;
import com.garrevio.viewer.control.comic.util.ViewerUtils;

public class ComicReadPositionStore {
    /**
     * Shared result list that each load clears and refills with one element, so earlier returned
     * references change too.
     */
    private ArrayList<ComicReadPosition> positions = new ArrayList<>();

    public ComicReadPositionStore()
    {
    }

    /** The position of a missing file. */
    private static ComicReadPosition defaultPosition() {
        ComicReadPosition position = new ComicReadPosition();
        position.setDataType("FLK_DATA_TYPE_READPOSITION_COMIC");
        position.setVersion("3.0");
        position.setModel(DeviceInfo.getModel());
        position.setOsVersion(DeviceInfo.getOsVersion());
        position.setTime(System.currentTimeMillis()/1000L);
        position.setPath("");
        position.setFile("");
        position.setChapterPercent(0);
        position.setTotalPercent(0);
        return position;
    }

    public ArrayList<ComicReadPosition> loadReadPosition(String path) {
        positions.clear();

        ComicReadPosition position = new ComicReadPosition();

        // If an exception is thrown partway through, the defaults of a missing file are returned.
        try {
            JSONObject obj = ViewerUtils.readJsonFile(path);
            if(obj == null) {
                position = defaultPosition();
            } else {
                // FLK_DATA_TYPE is required; if it is absent, getString throws and the catch below
                // returns the default position.
                position.setDataType(obj.getString("FLK_DATA_TYPE"));
                position.setVersion("3.0");
                position.setModel(DeviceInfo.getModel());
                position.setOsVersion(DeviceInfo.getOsVersion());
                position.setTime(System.currentTimeMillis()/1000L);
                // Path is always empty after a load, whatever the file holds, so saving a loaded
                // position writes an empty path.
                position.setPath("");
                if(obj.isNull("FLK_READPOSITION_FILE")) {
                    position.setFile("");
                } else {
                    position.setFile(obj.getString("FLK_READPOSITION_FILE"));
                }
                if(obj.isNull("FLK_READPOSITION_CHAPTER_PERCENT")) {
                    position.setChapterPercent(0);
                } else {
                    // A non-numeric percent makes parseDouble throw, and the catch(Exception)
                    // below replaces the whole position with defaults.
                    position.setChapterPercent(Double.parseDouble(obj.getString("FLK_READPOSITION_CHAPTER_PERCENT")));
                }
                if(obj.isNull("FLK_READPOSITION_TOTAL_PERCENT")) {
                    position.setTotalPercent(0);
                } else {
                    position.setTotalPercent(Double.parseDouble(obj.getString("FLK_READPOSITION_TOTAL_PERCENT")));
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            position = defaultPosition();
        }
        positions.add(position);
        return positions;
    }

    public void saveReadPosition(String path, ComicReadPosition position) {
        try
        {
            File create = new File(path);
            if(!create.exists())
                create.createNewFile();
            // The stream truncates the existing file, so each save replaces the previous position
            // entirely.
            try (FileOutputStream stream = new FileOutputStream(create)) {

                JSONObject obj = new JSONObject();
                obj.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_READPOSITION_COMIC");
                obj.put("FLK_READPOSITION_VERSION", "3.0");
                obj.put("FLK_READPOSITION_MODEL", DeviceInfo.getModel());
                obj.put("FLK_READPOSITION_OS_VERSION", DeviceInfo.getOsVersion());
                // Time is stored in whole seconds: 12,345 milliseconds divides to 12.
                obj.put("FLK_READPOSITION_TIME", System.currentTimeMillis()/1000L);
                obj.put("FLK_READPOSITION_PATH", position.getPath());
                obj.put("FLK_READPOSITION_FILE", position.getFile());
                obj.put("FLK_READPOSITION_CHAPTER_PERCENT", position.getChapterPercent());
                obj.put("FLK_READPOSITION_TOTAL_PERCENT", position.getTotalPercent());

                byte[] text = obj.toString(1).getBytes();
                stream.write(text);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
