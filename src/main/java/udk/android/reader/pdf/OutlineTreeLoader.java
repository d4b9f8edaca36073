/*
 * Holds the views and texts for a tree outline load and runs initRootOutline off the UI thread,
 * since it can fetch children from the PDF. It then hands the result to OutlineTreeUpdater through
 * runOnUiThread, because only the UI thread may touch the list, progress bar and dialog.
 */
package udk.android.reader.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

final class OutlineTreeLoader extends Thread {

	final OutlineService service;
	final Activity activity;
	final String emptyMessage;
	final AlertDialog dialog;
	final ProgressBar progressBar;
	final ListView listView;
	final BaseAdapter adapter;

	OutlineTreeLoader(OutlineService service, Activity activity, String emptyMessage, AlertDialog dialog, 
		ProgressBar progressBar, ListView listView, BaseAdapter adapter) {
		
		super();
		this.service = service;
		this.activity = activity;
		this.emptyMessage = emptyMessage;
		this.dialog = dialog;
		this.progressBar = progressBar;
		this.listView = listView;
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		
		// Outline 로딩
		OutlineService.initRootOutline(service);

		// 결과를 화면에 출력하기 위해 UI 쓰레드로 포스팅
		activity.runOnUiThread(new OutlineTreeUpdater(this));
	}
}
