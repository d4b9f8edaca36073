/*
 * Records a state for each timestamp, 1 after addHistory2 and 0 after removeHistory2, and saves
 * the record to or loads it from a JSON file at a given path. Keys are the decimal text of the
 * timestamp, so each timestamp has one entry and the latest call for it wins. writeHistory2 writes
 * the whole map as one JSON object. readHistory2 replaces the map with the file's contents. Each
 * method catches its own exceptions and only logs them.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.annotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fenvovik.ebook.module.util.AppLog;

import org.json.JSONObject;

class AnnotationHistory{
    /**
     * Maps timestamp text to a state of 1 or 0. A HashMap keeps no order, so toString and the
     * written file list the entries in no set order.
     */
    private HashMap<String, Integer> history =  new HashMap<String, Integer>();

    void addHistory2(long timeStamp) {
        try {
            if (history.containsKey(""+timeStamp))
                history.remove("" + timeStamp);
            history.put(""+timeStamp, 1);
            AppLog.debug2("AnnotationHistory", "addHistory() [" + toString() + "]");
        }catch (Exception e) {
            AppLog.error2("AnnotationHistory", e);
        }
    }

    void removeHistory2(long timeStamp) {
        try{
            if (history.containsKey(""+timeStamp))
                history.remove("" + timeStamp);
            // Example: addHistory2(1000) followed by removeHistory2(1000) leaves a single entry
            // "1000" with the value 0.
            history.put(""+timeStamp, 0);
            AppLog.debug2("AnnotationHistory", "removeHistory() [" + toString() + "]");
        }catch (Exception e) {
            AppLog.error2("AnnotationHistory", e);
        }
    }


    @Override
    public String toString() {
        String result = "";
        Iterator<Map.Entry<String, Integer>> entries = history.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Integer> entry = entries.next();

            result += entry.getKey() + ":" + entry.getValue() + "\n";
        }

        return result;
    }

    void writeHistory2(String sdcardHistoryPath) {
        FileOutputStream fos = null;
        try{

            File historyFile = new File(sdcardHistoryPath);
            if (!historyFile.exists()) {
                historyFile.createNewFile();
            }

            // A FileOutputStream opened without append truncates the file, so each write replaces
            // the previous contents with the current map.
            fos =new FileOutputStream(historyFile);

            JSONObject tempObj = new JSONObject();

            Iterator<Map.Entry<String, Integer>> entries = history.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Integer> entry = entries.next();
                tempObj.put(entry.getKey(), entry.getValue());
            }

            AppLog.debug2("AnnotationHistory", "writeHistory(" + sdcardHistoryPath + ") [" + tempObj.toString(1) + "]");

            // The JSON is indented one space per level. getBytes uses the platform default
            // charset.
            fos.write(tempObj.toString(1).getBytes());
        }catch(Exception e) {
            AppLog.error2("AnnotationHistory", e);
        }finally{
            // Errors from close are ignored, so this method never throws.
            try{
                if(fos != null){
                    fos.close();
                }
            }catch(Exception e) {
            }
        }
    }

    void readHistory2(String sdcardHistoryPath) {
        try{
            File historyFile = new File(sdcardHistoryPath);
            // A missing file leaves the in-memory map unchanged.
            if (!historyFile.exists()) {
                return;
            }

            FileInputStream fstream = new FileInputStream(historyFile);
            String read = AnnotationUtils.readStream(fstream);

            // The map is cleared after the file is read but before it is parsed. Invalid JSON
            // therefore leaves the map empty, and a non-integer value stops the loop with only the
            // keys read before it kept.
            history.clear();

            JSONObject tempObj = new JSONObject(read);

            Iterator keys = tempObj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                int state = tempObj.getInt(key);
                history.put(key, state);
            }

            AppLog.debug2("AnnotationHistory", "readHistory(" + sdcardHistoryPath + ") [" + tempObj.toString(1) + "]");
        }catch(Exception e){
            AppLog.error2("AnnotationHistory", e);
        }
    }
}
