package sync;

import org.json.JSONObject;

import java.io.File;

import app.sync.SyncDataManager;
import logging.AppLog;
import viewer.StoragePaths;

/**
 * Brings the bookmarks of the old per-barcode user data folder (B2CPhoneUserData/<barcode>) into
 * the server's bookmark data before the old folder is removed.
 */
public class ReadPositionMerger {

	private static final class Holder {
		private static final ReadPositionMerger INSTANCE = new ReadPositionMerger();
	}

	private ReadPositionMerger() {
	}

	public static ReadPositionMerger getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Returns the merged bookmark JSON, the server data unchanged when the old folder holds no
	 * bookmarks, or null when there is nothing at all.
	 */
	public String mergeReadPosition(String serverData, String barcode) {
		String oldPath = StoragePaths.storageRoot + "B2CPhoneUserData" + File.separator + barcode + File.separator + "bookmark.ebf";
		JSONObject oldData = SyncDataManager.getInstance().convertToBookmarkFormat(readText(oldPath));
		if (oldData == null) {
			return serverData;
		}
		if (serverData == null) {
			return oldData.toString();
		}
		return SyncDataManager.getInstance().mergeBookmarkLists(serverData, oldData).toString();
	}

	private String readText(String path) {
		JSONObject json = SyncDataManager.getInstance().readJsonFromFile(path);
		AppLog.debug2("mergeReadPosition old data " + (json != null));
		return json != null ? json.toString() : null;
	}
}
