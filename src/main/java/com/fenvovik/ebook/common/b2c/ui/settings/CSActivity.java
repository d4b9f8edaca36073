/*
 * Customer-support screen that shows viewer and DRM version strings, toggles report logging, and
 * runs two kinds of background jobs. ReportTask gathers device information, the DRM preference
 * file, certificate and license folders, viewer settings, log buffers and the database into a
 * timestamped folder, zips it, deletes the folder and uploads the zip. ResetTask deletes
 * certificate, license or viewer-setting data chosen by an integer code. Listeners set up in
 * initViews start these tasks, the three reset buttons only after a confirm popup held in the
 * shared dialog field. Each task shows a LoadingDialogFragment in onPreExecute and reports its
 * outcome with a toast.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norronex.epub.viewer.BookHelper;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.FmgLog;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.common.report.LogBufferDump;
import com.fenvovik.ebook.common.b2c.common.util.LoadingDialogFragment;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.FileUtil2;
import com.fenvovik.ebook.common.b2c.util.LineBuffer;
import com.fenvovik.ebook.common.b2c.util.ZipUtil2;
import com.garrevio.viewer.control.comic.ComicControl;
import app.drm.DrmResetHelper;
import app.prefs.AppPreferences;
import logging.AppLog;
import orientation.ScreenOrientationHelper;
import com.fenvovik.ebook.common.b2c.common.report.DeviceReportBuilder;
import com.fenvovik.ebook.common.b2c.common.report.MultipartUploader;
import com.fenvovik.ebook.common.b2c.common.report.ReportFileWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *      고객센터 화면
 * </pre>
 *
 */
public class CSActivity extends BaseAppCompatActivity {

	private Context context;
	/**
	 * Holds whichever popup was opened last; every popup listener dismisses through this field, so
	 * opening a new popup replaces the reference.
	 */
	private Dialog dialog;
	/**
	 * Static, so it is shared by all instances of this activity; onCreate replaces it and
	 * onDestroy clears it, and here it is only read for its viewer version.
	 */
	private static ComicControl comicControl;


	private ImageButton logYnButton;
	private Button sendLogButton;
	private Button certInitButton;
	private Button licenseInitButton;
	private Button viewerInitButton;

	private TextView epubVersionView;
	private TextView comicsVersionView;
	private TextView pdfVersionView;
	private TextView drmVersionView;
	private TextView webkitVersionView;

	/**
	 * Built once in onCreate, each with a "V" prefix, and copied into the matching TextViews by
	 * initViews.
	 */
	private String epubVersion;
	private String comicsVersion;
	private String pdfVersion;
	private String drmVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cs);

		ScreenOrientationHelper.applyOrientation(this);

		context = this;
		// Must be created before the comics version is read two lines below.
		comicControl = new ComicControl(context);

		//버전
		epubVersion = "V" + BookHelper.viewerVersion;
		comicsVersion = "V"+comicControl.getComicViewerVersion();
		pdfVersion = "V2:2024.02.06.19.40";
		drmVersion = "V" + PropertyManager.SDKVersion();

		// Runs after the version fields are filled, because initViews copies them into the views.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		comicControl = null;
	}

	private void initViews() {
		setTitle("고객지원");

		int subTitleMenuButtonLayoutId = R.id.sub_title_menu_btn_layout;
		findViewById(subTitleMenuButtonLayoutId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		logYnButton = (ImageButton) findViewById(R.id.btnLogYn);
		sendLogButton = (Button) findViewById(R.id.btnLogSend);
		certInitButton = (Button) findViewById(R.id.btnCertInit);
		licenseInitButton = (Button) findViewById(R.id.btnLicenseInit);;
		viewerInitButton = (Button) findViewById(R.id.btnViewerInit);;

		epubVersionView = (TextView) findViewById(R.id.tv_epub_version);
		comicsVersionView = (TextView) findViewById(R.id.tv_comics_version);
		pdfVersionView = (TextView) findViewById(R.id.tv_pdf_version);
		drmVersionView = (TextView) findViewById(R.id.tv_drm_version);
		webkitVersionView = (TextView) findViewById(R.id.tv_webkit_version);


		// The button's selected state mirrors the stored preference when the screen opens; each
		// click flips the preference, the selection and FmgLog together.
		logYnButton.setSelected(AppPreferences.Companion.getInstance().isReportLogActive());
		logYnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppPreferences.Companion.getInstance().isReportLogActive()) {
					AppPreferences.Companion.getInstance().setReportLogActive(false);
					logYnButton.setSelected(false);
					FmgLog.setLog(false);
				} else {
					AppPreferences.Companion.getInstance().setReportLogActive(true);
					logYnButton.setSelected(true);
					// FmgLog.setLog follows the preference whenever the log is switched on or
					// off.
					FmgLog.setLog(true);
				}
			}
		});

		sendLogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 보내기 버튼 클릭 리스너
				if (!AppPreferences.Companion.getInstance().hasUserCredentials()) {
					// Without stored credentials only an information popup opens and both of its
					// listeners just dismiss it, so no report is built.
					dialog = CommonDialogs.showConfirmPopup(context, false,
							context.getString(R.string.noti_str), "로그인이 필요합니다.",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				} else {
					// The string argument is not read by doInBackground; creating the task here on
					// the main thread matters because its Handler binds to this thread's looper.
					new ReportTask(context).execute("");
				}
			}
		});


		certInitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = "DRM 인증서를 초기화합니다.\n실행하시겠습니까?";

				// The second listener (confirm) starts ResetTask with code 1 for the certificate
				// folder and then dismisses; the first and third only dismiss.
				dialog = CommonDialogs.showConfirmCancelPopup(context, false, true,
						context.getString(R.string.noti_str), content,
						context.getString(R.string.cancel_str), context.getString(R.string.confirm_str),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new ResetTask(context).execute(1);
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		});


		licenseInitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = "DRM 라이선스를 초기화합니다.\n실행하시겠습니까?";

				// Same popup pattern as the certificate reset, with code 2 for the license folder.
				dialog = CommonDialogs.showConfirmCancelPopup(context, false, true,
						context.getString(R.string.noti_str), content,
						context.getString(R.string.cancel_str), context.getString(R.string.confirm_str),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new ResetTask(context).execute(2);
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		});

		viewerInitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = "뷰어 설정을 초기화합니다.\n실행하시겠습니까?";

				// Same popup pattern, with code 4 for the viewer settings file.
				dialog = CommonDialogs.showConfirmCancelPopup(context, false, true,
						context.getString(R.string.noti_str), content,
						context.getString(R.string.cancel_str), context.getString(R.string.confirm_str),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new ResetTask(context).execute(4);
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		});


		epubVersionView.setText(epubVersion);
		comicsVersionView.setText(comicsVersion);
		pdfVersionView.setText(pdfVersion);
		drmVersionView.setText(drmVersion);

		// An empty stored webkit version widens the view to wrap its content and shows a prompt to
		// run the ePUB viewer once instead of a version.
		if(AppPreferences.Companion.getInstance().getEpubViewerWebkitVersion().equals("")){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webkitVersionView.getLayoutParams();
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			webkitVersionView.setLayoutParams(layoutParams);
			webkitVersionView.setText("ePUB 뷰어를 한 번 실행해 주세요.");
		}else{
			webkitVersionView.setText(AppPreferences.Companion.getInstance().getEpubViewerWebkitVersion());
		}
	}

	/**
	 * Builds a diagnostic archive in doInBackground, uploads it on the same worker thread, and
	 * hands the upload result to a Handler for the toast.
	 */
	public class ReportTask extends AsyncTask<String, Void, Boolean> {
		private final Context context;
		private final Runnable uploadRunnable;
		private final Handler handler;
		private LoadingDialogFragment progressDialog;

		/**
		 * Set in doInBackground before uploadRunnable reads it; resultCode and resultMsg are
		 * filled by upload from the server reply.
		 */
		private String zipPath;
		private String resultCode;
		private String resultMsg;

		@SuppressLint("HandlerLeak")
		public ReportTask(Context context) {
			this.context = context;
			// Any exception from upload, including a JSONException for a missing key, counts as
			// failure; the result becomes message 0 for success or 1 for failure.
			uploadRunnable = new Runnable() {
				@Override
				public void run() {
					boolean ret = false;
					try {
						ret = upload(zipPath);
					} catch (Exception e) {
						e.printStackTrace();
					}

					int what = 1;
					if (ret) {
						what = 0;
					}
					handler.sendEmptyMessage(what);
				}
			};

			// The no-argument Handler binds to the looper of the constructing thread, so its
			// toasts and dismiss run on the main thread even though the message is sent from the
			// worker.
			handler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					// The progress dialog is dismissed here after either result.
					if (msg.what == 0) {
						Toast.makeText(context, "전송되었습니다.", Toast.LENGTH_SHORT).show();
						try {
							progressDialog.dismiss();
						} catch (Exception e2) {
						}
					} else {
						Toast.makeText(context, "전송 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
						try {
							progressDialog.dismiss();
						} catch (Exception e2) {
						}
					}
				};
			};
		}

		/**
		 * Sends the file as multipart part "file", joins the response lines without separators and
		 * parses them as JSON; only resultCode "0000" returns true, an IOException is logged and
		 * returns false, and a missing key throws to the caller.
		 */
		private boolean upload(String filePath) throws JSONException {
			try {
				File file = new File(filePath);

				MultipartUploader multipartRequest = new MultipartUploader(DevSettings.apiServer + "/v1/etc/hidden/log/file", "UTF-8");
				multipartRequest.addFilePart("file", file);

				List<String> response = multipartRequest.finish();
				StringBuilder builder = new StringBuilder();
				for(String line : response){
					builder.append(line);
				}
				JSONObject obj = new JSONObject(builder.toString());
				resultCode = obj.getString("resultCode");
				resultMsg = obj.getString("resultMsg");

				if (resultCode.equals("0000")) {
					return true;
				}
			} catch (IOException e) {
				AppLog.errorWithTrace(null, e);
				return false;
			}

			return false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;

			SystemClock.sleep(500);

			// Stays empty if an exception occurs before the folder path is assigned, which skips
			// the directory deletion further down.
			String reportPath = "";
			try {
				String saveRoot = EBookCaseApplication.getInstance().getSdCardPath() + "Acme/Report";
				File file = new File(saveRoot);
				if (!file.exists()) {
					file.mkdirs();
				}

				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				// The pattern yields 17 digits, so the folder is "report_" followed by 17 digits;
				// the same Date is formatted again for the zip name, so folder and archive share
				// the stamp.
				reportPath = saveRoot + File.separator + "report_" + sdf.format(date);
				file = new File(reportPath);
				if (!file.exists()) {
					file.mkdirs();
				}

				LineBuffer lb = DeviceReportBuilder.build(CSActivity.this.context, date);
				// A null or empty buffer still produces information.txt, holding a short error
				// note instead.
				if (lb != null && lb.length() > 0) {
					ReportFileWriter.writeStringToFile(reportPath + File.separator + "information.txt", lb.toString());
				} else {
					ReportFileWriter.writeStringToFile(reportPath + File.separator + "information.txt", "information error.");
				}

				String sharedPrefsPath = EBookCaseApplication.getInstance().getSharedPrefsPath();

				// Each source below is copied when present, otherwise a small .txt note naming the
				// missing item is written, so the archive always records what was absent.
				File targetFile = new File(sharedPrefsPath, "dalrinexMobileDRMPref.xml");
				if (targetFile.exists()) {
					FileUtil2.copyFileChannel(targetFile, new File(reportPath + File.separator + "dalrinexMobileDRMPref.xml"));
				} else {
					ReportFileWriter.writeStringToFile(reportPath + File.separator + "dalrinexMobileDRMPref.txt", "dalrinexMobileDRMPref.xml is not found.");
				}
				targetFile = new File(EBookCaseApplication.getInstance().getCertPath());
				if (targetFile.exists()) {
					FileUtil2.copyRecursively(targetFile, new File(reportPath + File.separator + "cert"));
				} else {
					ReportFileWriter.writeStringToFile(reportPath + File.separator + "cert.txt", "cert is not found.");
				}

				targetFile = new File(EBookCaseApplication.getInstance().getLicPath());
				if (targetFile.exists()) {
					FileUtil2.copyRecursively(targetFile, new File(reportPath + File.separator + "lic"));
				} else {
					ReportFileWriter.writeStringToFile(reportPath + File.separator + "lic.txt", "lic is not found.");
				}

				targetFile = new File(EBookCaseApplication.getInstance().getFilesPath() + "/ViewerSetting.opt");
				if (targetFile.exists()) {
					FileUtil2.copyFileChannel(targetFile, new File(reportPath + File.separator + "ViewerSetting.opt"));
				} else {
					ReportFileWriter.writeStringToFile(reportPath + File.separator + "ViewerSetting.opt.txt", "ViewerSetting.opt is not found.");
				}

				LogBufferDump logDump = new LogBufferDump();
				logDump.dumpAll(reportPath);

				// Its exceptions are caught inside copyDatabase, so a failed database copy does
				// not stop the zip step.
				copyDatabase(reportPath);

				zipPath = saveRoot + File.separator + "report_" + sdf.format(date) + ".zip";
				// The zip sits in saveRoot beside the folder and must be written before the folder
				// is deleted below.
				ZipUtil2.zip(reportPath, zipPath);

				ret = true;
			} catch (Exception e) {
				AppLog.errorWithTrace(null, e);
			}

			// 파일 삭제
			if (reportPath.length() > 0) {
				// Runs on both success and failure once the folder path exists; only the zip
				// remains afterwards.
				DirectoryRemover.deleteDirectory(new File(reportPath));
			}

			if (ret) {
				// The upload runs synchronously inside this worker thread, and its outcome is
				// reported through the handler, so the task still returns true when only the
				// upload fails.
				uploadRunnable.run();
			} else {
				try {
					// 오류
					progressDialog.dismissAllowingStateLoss();
				} catch (Exception e) {
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// False here means building the archive failed; upload success or failure toasts come
			// from the handler instead.
			if (!result) {
				Toast.makeText(context, "오류가 발생했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Copies the database named by R.string.db_name into rootPath under a fixed file name,
		 * only when rootPath is writable and the database exists; any exception is printed and
		 * swallowed.
		 */
		public void copyDatabase(String rootPath) {
			try {
				File sd = new File(rootPath);

				if (sd.canWrite()) {
					String currentDBPath = getString(R.string.db_name);
					String backupDBPath = "AcmeEBook.sqlite";

					File currentDB = context.getDatabasePath(currentDBPath);
					File backupDB = new File(sd, backupDBPath);

					if (currentDB.exists()) {
						// try-with-resources closes both channels; transferFrom copies src.size()
						// bytes starting at position 0.
						try (FileChannel src = new FileInputStream(currentDB).getChannel();
							 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
							dst.transferFrom(src, 0, src.size());
						}
					}
					backupDB.exists();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			// Dismisses the progress dialog if one was shown and shows the same error toast as a
			// failed build.
			super.onCancelled();

			// 오류
			try {
				progressDialog.dismissAllowingStateLoss();
			} catch (Exception e2) {
			}
			Toast.makeText(CSActivity.this.context, "오류가 발생했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// If context is not an Activity the exception is swallowed and progressDialog
				// stays null, so later dismiss calls throw inside their empty catch blocks.
				Activity activity = (Activity) context;
				progressDialog = new LoadingDialogFragment();
				progressDialog.show(activity.getFragmentManager(), null);
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Deletes one kind of stored data chosen by the first Integer parameter and reports success or
	 * failure with a toast in onPostExecute.
	 */
	public class ResetTask extends AsyncTask<Integer, Void, Boolean> {
		private final Context context;
		private LoadingDialogFragment progressDialog;

		public ResetTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// A null array returns false; an empty array makes params[0] throw, which the catch
			// turns into false with type still 0 in the log.
			if (params == null) {
				return false;
			}

			int type = 0;
			try {
				type = params[0];
				SystemClock.sleep(500);
				File file = null;

				// 1 deletes the certificate folder, 2 the license folder, 3 calls
				// DrmResetHelper.resetDrm, and 4 deletes the viewer settings file; any other value
				// matches no case and still returns true.
				switch(type){
					case 1:
						file = new File(EBookCaseApplication.getInstance().getCertPath());
						DirectoryRemover.deleteDirectory(file);
						break;
					case 2:
						file = new File(EBookCaseApplication.getInstance().getLicPath());
						DirectoryRemover.deleteDirectory(file);
						break;
					case 3:
						DrmResetHelper.resetDrm();
						break;

					case 4:
						// Built from the activity's getFilesDir, while ReportTask reads the same
						// file name from the application's getFilesPath.
						file = new File(CSActivity.this.getFilesDir().getPath() + "/ViewerSetting.opt");
						DirectoryRemover.deleteDirectory(file);
						break;
				}
			} catch (Exception e) {
				AppLog.errorWithTrace("CSDRM error - code : "+type,e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismissAllowingStateLoss();
			} catch (Exception e2) {
			}

			// A null result is treated as a failure, just like false.
			if (result == null || !result) {
				Toast.makeText(context, "오류가 발생하였습니다.\n다시시도해주세요.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "처리되었습니다.", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				Activity activity = (Activity) context;
				progressDialog = new LoadingDialogFragment();
				progressDialog.show(activity.getFragmentManager(), null);
			} catch (Exception e) {
			}
		}
	}
}
