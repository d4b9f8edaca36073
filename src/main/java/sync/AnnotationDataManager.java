package sync;

import com.fenvovik.ebook.common.b2c.common.CommentHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.sync.SyncDataManager;
import logging.AppLog;
import viewer.StoragePaths;

/**
 * Merges the ePub highlights (annotation.flk) of a book with the ones the server holds, the same
 * way SyncDataManager merges bookmarks: annotationhistory.flk maps an annotation id to its local
 * state (an odd first digit means added here, otherwise removed here).
 */
public class AnnotationDataManager {

	private static final class Holder {
		private static final AnnotationDataManager INSTANCE = new AnnotationDataManager();
	}

	private AnnotationDataManager() {
	}

	public static AnnotationDataManager getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Without server data the local annotation file's path is returned (null when it is empty).
	 * With server data the merged list is saved locally and returned as JSON text; null on a JSON
	 * error.
	 */
	public String mergeAnnotations(String serverData, String storagePath, String subBarcode) {
		String filePath = StoragePaths.getFilePath(storagePath, "annotation.flk");
		String historyPath = StoragePaths.getFilePath(storagePath, "annotationhistory.flk");
		JSONObject localObj = SyncDataManager.getInstance().readJsonFromFile(filePath);
		try {
			if (serverData == null || serverData.length() == 0) {
				return localObj != null ? filePath : null;
			}
			JSONObject serverObj = new JSONObject(serverData);
			JSONObject historyObj = SyncDataManager.getInstance().readJsonFromFile(historyPath);
			if (localObj == null || historyObj == null) {
				CommentHelper.getInstance().saveJsonToFile(filePath, serverObj);
				return serverObj.toString();
			}
			JSONArray serverArray = serverObj.optJSONArray("FLK_ANNOTATION_LIST");
			JSONArray localArray = localObj.optJSONArray("FLK_ANNOTATION_LIST");
			JSONArray merged = new JSONArray();
			if (serverArray != null) {
				// server annotations that were not changed here
				for (int i = 0; i < serverArray.length(); i++) {
					if (!historyObj.has(serverArray.getJSONObject(i).getString("FLK_ANNOTATION_ID"))) {
						merged.put(serverArray.getJSONObject(i));
					}
				}
			}
			if (localArray != null) {
				// local annotations added here
				for (int i = 0; i < localArray.length(); i++) {
					String id = localArray.getJSONObject(i).getString("FLK_ANNOTATION_ID");
					if (historyObj.has(id) && Integer.parseInt(historyObj.getString(id).substring(0, 1)) % 2 == 1) {
						merged.put(localArray.getJSONObject(i));
					}
				}
			}
			localObj.put("FLK_ANNOTATION_LIST", merged);
			CommentHelper.getInstance().saveJsonToFile(filePath, localObj);
			return localObj.toString();
		} catch (JSONException e) {
			AppLog.errorWithTrace("AnnotationDataManager", e);
			return null;
		}
	}

	/**
	 * Drops the server annotations that the history marks as removed here and returns the rest as
	 * JSON text; null when nothing is left or on a JSON error.
	 */
	public String filterAnnotations(String serverData, String historyPath) {
		try {
			JSONObject serverObj = new JSONObject(serverData);
			JSONObject historyObj = SyncDataManager.getInstance().readJsonFromFile(historyPath);
			JSONArray serverArray = serverObj.optJSONArray("FLK_ANNOTATION_LIST");
			if (serverArray == null) {
				return null;
			}
			JSONArray kept = new JSONArray();
			for (int i = 0; i < serverArray.length(); i++) {
				String id = serverArray.getJSONObject(i).getString("FLK_ANNOTATION_ID");
				if (historyObj == null || !historyObj.has(id) || Integer.parseInt(historyObj.getString(id).substring(0, 1)) % 2 == 1) {
					kept.put(serverArray.getJSONObject(i));
				}
			}
			if (kept.length() == 0) {
				return null;
			}
			serverObj.put("FLK_ANNOTATION_LIST", kept);
			return serverObj.toString();
		} catch (Exception e) {
			AppLog.errorWithTrace("AnnotationDataManager", e);
			return null;
		}
	}

	public void deleteTempFiles(String rootPath) {
		deleteFile(new File(rootPath, "annotation.temp"));
		deleteFile(new File(rootPath, "bookmark.temp"));
	}

	/**
	 * Takes the book folder (removes its annotation_bak.flk) or a backup file itself.
	 */
	public void deleteBackupFiles(String path) {
		File file = new File(path);
		deleteFile(file.isDirectory() ? new File(StoragePaths.getFilePath(path, "annotation_bak.flk")) : file);
	}

	private void deleteFile(File file) {
		if (file.exists() && !file.delete()) {
			AppLog.error("delete failed " + file);
		}
	}
}
