/*
 * File browser that picks files from internal or external storage, either to import books (intent
 * extra "MYBOOK") or to choose a user font ("USER_FONT"). The root layout offers the storage
 * choices. Opening a folder pushes an ExplorerFragment onto the fragment back stack under the
 * folder path, and pathStack mirrors that stack so the path label always names the folder on top.
 * onFileSelected opens tapped folders, and onBackPressed pops both stacks, showing the root again
 * when the last folder closes. In book mode, chosen URIs go to BookImporter and the screen
 * finishes when it reports completion; in font mode, the chosen path is returned.
 */
package com.fenvovik.ebook.common.b2c.ui.menu.explorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseActivity;
import com.fenvovik.ebook.common.b2c.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPreferences;
import logging.AppLog;

public class ExplorerActivity extends BaseActivity implements ExplorerFragment.FileSelectListener {

	LinearLayout titleCheckLayout;
	LinearLayout rootLayout;
	LinearLayout fragmentLayout;
	LinearLayout userSubLayout;
	RelativeLayout externalLayout;
	RelativeLayout internalLayout;
	FrameLayout fragmentHolder;
	Button checkAllBtn;
	Button uncheckAllBtn;
	Button addBtn;
	TextView pathText;
	TextView userText;
	/**
	 * Holds the names of the back stack entries in the same order, so the last element is the
	 * folder currently shown.
	 */
	private List<String> pathStack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Folder lists the fragment manager brings back after a restart (rotation) report to this screen too.
		getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> {
			if (fragment instanceof ExplorerFragment) {
				((ExplorerFragment) fragment).setImporter(this);
			}
		});
		// Called after the attach listener is registered, since fragments restored from
		// savedInstanceState are attached during this call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer);
		pathStack = new ArrayList<String>();
		// After a restart the back stack is restored; each entry is named by the folder it opened.
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			pathStack.add(fm.getBackStackEntryAt(i).getName());
		}

		if (getIntent() != null) {
			if (getIntent().hasExtra("MYBOOK")) {
				setTitle("");
			} else if (getIntent().hasExtra("USER_FONT")) {
				setTitle("사용자 글꼴 추가");
			}
		}

		initViews();
		// After a restart with folders still open, shows the folder view and its path instead of
		// the storage choices.
		if (pathStack.size() > 0) {
			titleCheckLayout.setVisibility(View.VISIBLE);
			rootLayout.setVisibility(View.GONE);
			fragmentLayout.setVisibility(View.VISIBLE);
			pathText.setText(pathStack.get(pathStack.size() - 1));
		}
	}

	private void initViews() {
		titleCheckLayout = (LinearLayout) findViewById(R.id.title_layout_check);
		rootLayout = (LinearLayout) findViewById(R.id.layout_root);
		fragmentLayout = (LinearLayout) findViewById(R.id.layout_fragment);
		internalLayout = (RelativeLayout) findViewById(R.id.layoutInternal);
		externalLayout = (RelativeLayout) findViewById(R.id.layoutExternal);
		fragmentHolder = (FrameLayout) findViewById(R.id.fragment_holder);
		checkAllBtn = (Button) findViewById(R.id.title_btn_all_check);
		uncheckAllBtn = (Button) findViewById(R.id.title_btn_all_uncheck);
		addBtn = (Button) findViewById(R.id.title_btn_add);
		pathText = (TextView) findViewById(R.id.txtPath);
		userText = (TextView) findViewById(R.id.txtByUser);
		userSubLayout = (LinearLayout) findViewById(R.id.txtByUser_sub_ll);

		// Book mode allows several files with check-all and add buttons; font mode hides them.
		if (getIntent().hasExtra("MYBOOK")) {
			checkAllBtn.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.VISIBLE);
			userText.setText(R.string.add_book_by_user);
			userSubLayout.setVisibility(View.VISIBLE);
		} else if (getIntent().hasExtra("USER_FONT")) {
			checkAllBtn.setVisibility(View.GONE);
			addBtn.setVisibility(View.GONE);
			userText.setText(R.string.user_font_by_user);
			userSubLayout.setVisibility(View.GONE);
		}

		View backView = (View) findViewById(R.id.sub_title_menu_btn_layout);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only font mode sets an explicit cancel result before closing.
				if (getIntent().hasExtra("USER_FONT")) {
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_CANCELED, returnIntent);
				}
				finish();
			}
		});

		checkAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each title button acts on the fragment currently in fragment_holder, which is
				// the top folder.
				ExplorerFragment fragment = (ExplorerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
				fragment.selectAll();
			}
		});

		uncheckAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExplorerFragment fragment = (ExplorerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
				fragment.deselectAll();
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExplorerFragment fragment = (ExplorerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
				fragment.importSelected();
			}
		});

		internalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleCheckLayout.setVisibility(View.VISIBLE);
				rootLayout.setVisibility(View.GONE);
				fragmentLayout.setVisibility(View.VISIBLE);
				// Internal storage opens the device's primary external storage directory.
				openFolder("" + Environment.getExternalStorageDirectory());
			}
		});

		// The external option is shown when the application reports secondary storage; otherwise
		// it is shown only on KitKat, and only if some mounted volume differs from the saved
		// internal SD path.
		if (EBookCaseApplication.getSecondaryStorageDirs().length > 0) {
			externalLayout.setVisibility(View.VISIBLE);
		} else {
			boolean externalEnable = false;
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				for (String storagePath : StorageUtils.getMountedVolumes()) {
					externalEnable = !storagePath.equals(AppPreferences.Companion.getInstance().getInternalSd());
					if (externalEnable) {
						break;
					}
				}
			}
			externalLayout.setVisibility(externalEnable ? View.VISIBLE : View.GONE);
		}

		externalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean hasExternal = false;
				String[] storages = EBookCaseApplication.getSecondaryStorageDirs();
				if (storages.length > 0) {
					String sdcard = storages[0];
					openFolder(sdcard);

					hasExternal = true;
				} else {
					String sdcard = "";
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
						for (String storagePath : StorageUtils.getMountedVolumes()) {
							hasExternal = !storagePath.equals(AppPreferences.Companion.getInstance().getInternalSd());
							if (hasExternal) {
								if (storagePath.contains("media_rw")) {
									// Turns a media_rw mount into its /storage path; for example,
									// "/mnt/media_rw/ABCD-1234" becomes "/storage/ABCD-1234" from
									// the text after the last slash.
									int idx = storagePath.lastIndexOf("/");
									sdcard = "/storage" + storagePath.substring(idx);
								} else {
									sdcard = storagePath;
								}
								openFolder(sdcard);
								break;
							}
						}
					}
					// When no external volume is found, a toast is shown and the storage choices
					// stay visible.
					if (!hasExternal) {
						Toast.makeText(activityContext, "외장 SD카드를 인식할 수 없습니다.", Toast.LENGTH_SHORT).show();
						rootLayout.setVisibility(View.VISIBLE);
						fragmentLayout.setVisibility(View.GONE);
						return;
					}
				}
				titleCheckLayout.setVisibility(View.VISIBLE);
				rootLayout.setVisibility(View.GONE);
				fragmentLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Passes PATH and, when the intent has either mode extra, DIVISION_KEY to a new fragment. It
	 * pushes the folder onto pathStack and names the back stack entry after the folder, so
	 * onCreate can rebuild pathStack after a restart.
	 */
	private void openFolder(String folder) {
		Bundle args = new Bundle();
		args.putString("PATH", folder);
		String divisionKey = "MYBOOK";
		if (getIntent().hasExtra("MYBOOK")) {
			//예) MYBOOK
			args.putString("DIVISION_KEY", divisionKey);
		} else if (getIntent().hasExtra("USER_FONT")) {
			divisionKey = "USER_FONT";
			args.putString("DIVISION_KEY", divisionKey);
		}

		pathStack.add(folder);
		pathText.setText(folder);
		ExplorerFragment fragment = new ExplorerFragment();
		fragment.setArguments(args);
		// Set directly here for new fragments; the attach listener in onCreate covers fragments
		// that are restored.
		fragment.setImporter(this);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_holder, fragment).addToBackStack(folder).commit();
	}

	/**
	 * true shows only the uncheck-all button; false shows only check-all.
	 */
	public void updateSelectButtons(boolean visible) {
		if (visible) {
			checkAllBtn.setVisibility(View.GONE);
			uncheckAllBtn.setVisibility(View.VISIBLE);
		} else {
			checkAllBtn.setVisibility(View.VISIBLE);
			uncheckAllBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFileSelected(FileItem fileItem) {
		// The parent entry behaves like Back, popping the current folder rather than opening a new
		// one.
		if (fileItem.isParentEntry()) {
			onBackPressed();
		} else {
			openFolder(fileItem.getPath());
		}
	}

	public void onUrisSelected(ArrayList<Uri> uris) {
		if (uris != null) {
			String path = "";
			// Logs every URI; path ends as the path of the last URI, which is what font mode
			// returns.
			for (int i = 0; i < uris.size(); i++) {
				AppLog.logMessage("", uris.get(i).getPath());
				path = uris.get(i).getPath();
			}
			if (getIntent().hasExtra("MYBOOK")) {
				importBooks(uris);
			} else if (getIntent().hasExtra("USER_FONT")) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("path", path);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	/**
	 * 도서 추가 완료를 알리고 화면 종료
	 */
	private void onBookAdded() {
		Toast.makeText(activityContext, "고객님의 도서가 추가되었습니다.", Toast.LENGTH_SHORT).show();

		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * 도서 가져옴
	 *
	 * @param uris 가져올 도서 uri list
	 */
	synchronized void importBooks(ArrayList<Uri> uris) {
		// The importer calls back when it finishes, and onBookAdded then closes the screen with
		// RESULT_OK.
		BookImporter bookImporter = new BookImporter(this, uris, new BookImporter.ImportListener() {
			@Override
			public void onImportFinished() {
				onBookAdded();
			}
		});

		bookImporter.startImport();

	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The count is taken before popping. More than one entry means a folder is still open
		// after the pop, so the screen stays; for example, with two folders open, Back shows the
		// first. Exactly one entry means the last folder closed, so the storage choices return
		// instead of the screen closing.
		int fragCount = fm.getBackStackEntryCount();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			transaction.commit();
			pathStack.remove(pathStack.size() - 1);
			if (pathStack.size() > 0) {
				pathText.setText(pathStack.get(pathStack.size() - 1));
			}

			if (fragCount > 1) {
				return;
			} else if (fragCount == 1 && rootLayout.getVisibility() == View.GONE) {
				titleCheckLayout.setVisibility(View.GONE);
				rootLayout.setVisibility(View.VISIBLE);
				fragmentLayout.setVisibility(View.GONE);
				return;
			}
		}
		// Reached only when no folder view was closed, so the screen exits; font mode reports a
		// cancel.
		if (getIntent().hasExtra("USER_FONT")) {
			setResult(Activity.RESULT_CANCELED, new Intent());
		}
		super.onBackPressed();
	}
}
