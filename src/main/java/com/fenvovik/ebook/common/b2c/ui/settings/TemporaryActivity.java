/*
 * Lets the user delete downloaded book content from a settings screen. Tapping the delete button
 * shows a toast, disables the button and starts a background task. The task shows a loading dialog
 * and walks the content directory to collect category_service_barcode keys. It removes each folder
 * that has no matching user book record, then calls BookDao.deleteAllBooks. When the task ends,
 * the dialog is dismissed, the button is re-enabled and a completion toast appears.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.util.LoadingDialogFragment;
import orientation.ScreenOrientationHelper;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.ui.base.BaseActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemporaryActivity extends BaseActivity {

	/**
	 * Kept as a field so the task can re-enable it in onPostExecute after the click handler
	 * disables it.
	 */
	private ImageButton deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporary);

		ScreenOrientationHelper.applyOrientation(this);

		initViews();

	}

	private void initViews() {
		setTitle("임시데이터 삭제");

		// The header menu area acts as a back button and only closes this screen.
		findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		this.deleteButton = (ImageButton) findViewById(R.id.btnTemporaryDelete);
		this.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(TemporaryActivity.this.activity, "임시데이터를 삭제합니다.", Toast.LENGTH_SHORT).show();
				// The button stays disabled until the run finishes, so only one run is active.
				TemporaryActivity.this.deleteButton.setEnabled(false);
				new TemporaryActivity.DeleteTemporaryTask().execute();
			}
		});
	}

	/**
	 * AsyncTask runs doInBackground on a worker thread, and onPreExecute and onPostExecute on the
	 * UI thread. The class is inner so it can reach the activity's button and context.
	 */
	private class DeleteTemporaryTask extends AsyncTask<Object, Object, Object> {
		private LoadingDialogFragment progressDialog;

		private DeleteTemporaryTask() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				List<String> list = new ArrayList<String>();
				String downloadRootPath = AppConfig.downloadRoot;
				String downloadBookDirectory = AppConfig.downloadBookDirectory;
				// Content lives under <sd card path><download root><book directory>/content. There
				// is one folder per category and service pair, with one subfolder per barcode.
				File rootFile = new File(EBookCaseApplication.getInstance().getSdCardPath() + downloadRootPath + downloadBookDirectory + File.separator + "content");

				if(rootFile.exists()) {
					File[] rootList = rootFile.listFiles();
					if(rootList != null) {
						for (File file : rootList) {
							File[] files = file.listFiles();
							if(files != null) {
								for(File file1 : files) {
									String fileName1 = file1.getName();
									// Folder and subfolder names are joined with underscores, so
									// folder 10_20 with subfolder 3000 gives the key 10_20_3000,
									// which is later split back into three parts.
									list.add(file.getName() + "_" + fileName1);
									AppLog.d("=== CONTENT ===", file.getName() + "_" + fileName1);
								}
							}
						}
					}
				}

				// Remove downloaded content folders that no longer have a matching book entry
				for(int i = 0; i < list.size(); i++) {
					String[] bookInfo = list.get(i).split("_");
					// A key that does not split into exactly three parts, for example a category
					// name that itself contains an underscore, is skipped and its folder is kept.
					if(bookInfo.length == 3) {
						String categoryId = bookInfo[0];
						String serviceId = bookInfo[1];
						String barcode = bookInfo[2];

						// A null result means no user book row exists for this category, service
						// and barcode under the stored decrypted preference value, so the folder
						// is treated as orphaned.
						if(BookDao.getInstance().selectUserBookInfo(categoryId, serviceId, barcode, AppPreferences.getDecryptedDieffect()) == null) {
							String rootPath = EBookCaseApplication.getInstance().getSdCardPath() + AppConfig.downloadRoot + AppConfig.downloadBookDirectory + File.separator + "content";
							String categoryPath = rootPath + File.separator + categoryId + "_" + serviceId + File.separator + barcode;
							File categoryBarcode = new File(categoryPath);
							if(categoryBarcode.exists()) {
								DirectoryRemover.deleteDirectory(categoryBarcode);
							}

							// After the barcode folder is removed, its category_service parent is
							// removed too once it has no entries left.
							File categoryService = new File(categoryPath).getParentFile();
							if(categoryService != null) {
								if (categoryService.exists() && categoryService.listFiles().length <= 0) {
									DirectoryRemover.deleteDirectory(categoryService);
								}
							}
						}
					}
				}
				// Runs after the folder sweep so that the lookups above still see the existing
				// book rows.
				BookDao.getInstance().deleteAllBooks();
			} catch (Exception e) {
				// Any failure ends the sweep early and is only logged. If the failure happens
				// before deleteAllBooks, the rows are left in place.
				AppLog.exception(null, e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// Guarded because progressDialog stays null when showing it failed in
				// onPreExecute. Dismissing with state loss allowed also avoids an exception after
				// the activity state has been saved.
				this.progressDialog.dismissAllowingStateLoss();
			} catch (Exception e) {
			}
			TemporaryActivity.this.deleteButton.setEnabled(true);
			Toast.makeText(TemporaryActivity.this.activity, "삭제가 완료되었습니다.",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The cast and show are guarded so that a failure to display the dialog does not
				// stop the task from running.
				Activity activity = (Activity) TemporaryActivity.this.activity;
				this.progressDialog = new LoadingDialogFragment();
				this.progressDialog.show(activity.getFragmentManager(), null);
			} catch (Exception e) {
			}
		}
	}
}
