package annotation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import logging.AppLog;

/**
 * Writes the annotation history of a merge: every id found only in the merged file is marked 1
 * (added), every id found only in the file before the merge is marked 0 (removed), in the same
 * id-to-state JSON form as AnnotationHistory.
 */
public class AnnotationFilter {

	public void filter(String beforePath, String mergedPath, String currentPath, String historyPath) {
		try {
			Set<String> before = readIds(beforePath);
			Set<String> after = readIds(mergedPath);
			JSONObject history = new JSONObject();
			for (String id : after) {
				if (!before.contains(id)) {
					history.put(id, 1);
				}
			}
			for (String id : before) {
				if (!after.contains(id)) {
					history.put(id, 0);
				}
			}
			FileOutputStream fos = new FileOutputStream(historyPath);
			try {
				fos.write(history.toString().getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			AppLog.errorWithTrace("AnnotationFilter", e);
		}
	}

	private Set<String> readIds(String path) throws Exception {
		Set<String> ids = new HashSet<String>();
		File file = new File(path);
		if (!file.isFile() || file.length() == 0) {
			return ids;
		}
		byte[] buf = new byte[(int) file.length()];
		FileInputStream fis = new FileInputStream(file);
		try {
			int off = 0;
			while (off < buf.length) {
				int n = fis.read(buf, off, buf.length - off);
				if (n < 0) break;
				off += n;
			}
		} finally {
			fis.close();
		}
		JSONArray list = new JSONObject(new String(buf, "UTF-8")).optJSONArray("FLK_ANNOTATION_LIST");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				ids.add(list.getJSONObject(i).optString("FLK_ANNOTATION_ID"));
			}
		}
		return ids;
	}
}
