/*
 * Keeps an in-memory change log of bookmark IDs, recording 1 when a bookmark is added and 0 when
 * it is removed, keyed by the ID written as a decimal string. The map is loaded from and saved to
 * a flat JSON object file, so only the latest state per ID is kept. Every method catches and logs
 * its own exceptions, so callers never see a failure from here.
 */
package annotation;

import logging.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

class AnnotationHistory {
	/**
	 * The ID is stored as text (42 becomes "42") so the keys match JSON object keys directly when
	 * reading and writing the file.
	 */
	private HashMap<String, Integer> history = new HashMap<String, Integer>();

    void addHistory(long UID) {
        try {
            // Any earlier state for this ID, including a 0 from a removal, ends up replaced by 1,
            // so each ID has one entry.
            if (this.history.containsKey(UID + "")) {
                this.history.remove(UID + "");
            }

            this.history.put(UID + "", 1);

            AppLog.debugTagged("AnnotationHistory", "addHistory() [" + this.toString() + "]");
        } catch (Exception e) {
            AppLog.errorWithTrace("AnnotationHistory", e);
        }
    }

    void readHistory(String historyFilePath) {
        try {
            File file = new File(historyFilePath);

            // A missing file returns before clearing, so the map keeps whatever it already held.
            if (!file.exists()) return;

            InputStream inputStream = new FileInputStream(file);
            String streamValues = AnnotationUtils.readStreamAsString(inputStream);

            // Clearing happens only after the file text is read; if a later getInt fails on a
            // non-integer value, the exception ends the loop and the map keeps only the entries
            // loaded before it.
            this.history.clear();
            JSONObject jsonobj = new JSONObject(streamValues);
            Iterator<String> iterator = jsonobj.keys();

            while (iterator.hasNext()) {
                String UID = iterator.next();
                int state = jsonobj.getInt(UID);
                this.history.put(UID, state);
            }

            AppLog.debugTagged("AnnotationHistory", "readHistory(" + historyFilePath + ") [" + jsonobj.toString(1) + "]");
        } catch (Exception e) {
            AppLog.errorWithTrace("AnnotationHistory", e);
        }
    }

    void removeHistory(long UID) {
        try {
            if (this.history.containsKey(UID + "")) {
                this.history.remove(UID + "");
            }

            // A removal is stored as 0 instead of deleting the key, so the written file still
            // lists IDs whose bookmarks were removed.
            this.history.put(UID + "", 0);

            AppLog.debugTagged("AnnotationHistory", "removeHistory() [" + this.toString() + "]");
        } catch (Exception ex) {
            AppLog.errorWithTrace("AnnotationHistory", ex);
        }

	}

    void writeHistory(String historyFilePath) {
        FileOutputStream fileOutputStream = null;
        try {
            File f = new File(historyFilePath);

            if (!f.exists()) {
                f.createNewFile();
            }

            // Opening the stream truncates an existing file, so the new JSON replaces the old
            // content entirely.
            fileOutputStream = new FileOutputStream(f);

            JSONObject jsonObject = new JSONObject();

            for (Map.Entry<String, Integer> entry : this.history.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }

            AppLog.debugTagged("AnnotationHistory", "writeHistory(" + historyFilePath + ") [" + jsonObject.toString(1) + "]");

            fileOutputStream.write(jsonObject.toString(1).getBytes());
        } catch (Exception ex) {
            AppLog.errorWithTrace("AnnotationHistory", ex);
        } finally {
            try {
                // Closing happens in finally so the stream is released even after a write error;
                // close failures are ignored.
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception e) {  }
        }
    }

	@Override
	public String toString() {
		// Builds one "ID:state" line per entry, for example "42:1\n", in hash map order; the debug
		// logs in addHistory and removeHistory print it.
		String result = "";

		Set<Entry<String, Integer>> set = this.history.entrySet();
		Iterator<Entry<String, Integer>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Entry<String, Integer> entry = iterator.next();
			String s = entry.getKey() + ":" + entry.getValue() + "\n";
			result += s;
		}

		return result;
	}

}
