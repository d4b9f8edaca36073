/*
 * Receives VIEW intents from outside the app, chooses a handler by URI authority or scheme, and
 * relaunches the app with the request attached as extras. onCreate calls routeIntent and then
 * finishes at once. Each handler first builds the outgoing intent with launchIntro or
 * launchMainApp and then hands it to startActivitySafely. The builders read the authority and
 * schemeData fields, so a handler must set schemeData before it calls a builder. The content and
 * file path also imports the opened file into the bookshelf through BookImporter and records it on
 * the application object.
 */
package com.fenvovik.ebook.common.b2c.receiver;

import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.ViewBookshelfMain;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.intro.IntroActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.ui.menu.explorer.BookImporter;
import com.fenvovik.ebook.common.b2c.util.BookParamParser;
import com.fenvovik.ebook.common.b2c.util.SchemeParams;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;

import app.prefs.AppPreferences;
import logging.AppLog;
import viewer.ToastHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SchemeReceiver extends BaseAppCompatActivity {

	/**
	 * Set by launchIntro or launchMainApp; startActivitySafely starts it. A handler that starts it
	 * without first calling a builder passes null.
	 */
	private Intent launchIntent = null;
	/**
	 * Copied by routeIntent from the incoming URI before dispatch, so every built intent carries
	 * it as the "scheme_type" extra.
	 */
	private String authority = null;

	/**
	 * Stays null except in openStore and openWebDownload. The builders attach it as "scheme_data"
	 * only when it is non-null.
	 */
	private SchemeData schemeData = null;


	/**
	 * Relaunches the app and sends only the authority as "scheme_type". Nothing from the URI is
	 * copied into the intent.
	 */
	private void handleBelnoVex(Uri uri) {

		try
		{
			// Too Fast Thorttle 1sec
			if ( MainActivity.throttleClick(1000) == false )
				return;

			// isAppRunning decides between waking the main launcher activity and starting
			// IntroActivity afresh.
			boolean isRunning = isAppRunning();

			if ( isRunning )
				launchMainApp( "" );
			else
				launchIntro( "" );

			startActivitySafely( launchIntent );
		} 
		catch (Exception e)
		{
			AppLog.errorWithTrace("Scheme",e);
		}
	}

	/**
	 * Handles content and file URIs. It tries to resolve a real file path, imports the file into
	 * the bookshelf, and then launches the app with the original URI as data.
	 */
	private void openContentUri() {

		AppLog.logDebug("SchemeReceiver", this.getClass().getName() + "_goMyBookContent()");

		try
		{
			// Too Fast Thorttle 1sec
			if ( MainActivity.throttleClick(1000) == false )
				return;

			boolean isRunning = isAppRunning();

			// The builder runs first because the lines below add extras to launchIntent.
			if ( isRunning )
				launchMainApp( "" );
			else
				launchIntro( "" );

			Uri filePathUri = getFilePathFromUri(getIntent().getData());

			// A null path means the content provider exposed no "_data" column, or the query
			// failed.
			if(filePathUri == null){
				if(getIntent().getData().getScheme().equals("content")){
					// Forwards the incoming intent's flags as an extra so the launched screen
					// receives them as well.
					launchIntent.putExtra("addFlags", getIntent().getFlags());
					if(getIntent().getData().getAuthority().equals("com.google.android.apps.docs.fetcher.FileProvider")){
						// 구글 드라이브 파일은 지원하지 않는 형식으로 안내
						ToastHelper.showToastWithDuration(getApplicationContext(), "지원하지 않는 형식입니다.",Toast.LENGTH_SHORT);
						// For this provider the app still opens, but no file is imported and no
						// data is set on the intent.
						startActivitySafely( launchIntent );
						return;
					}
				}//end if
			}//end if

			if(filePathUri !=null){
				launchIntent.putExtra("filePath", filePathUri.getPath());
			}//end if

			// Runs even when the path is null. addBookToShelf imports from the URI itself, not
			// from the resolved path.
			addBookToShelf();

			launchIntent.setData( getIntent().getData() );

			startActivitySafely( launchIntent );
		} 
		catch (Exception e)
		{
			AppLog.errorWithTrace("Scheme",e);
		}

	}

	/**
	 * Re-targets a shortcut URI to a different scheme and launches the app with that URI as its
	 * data.
	 */
	private void openShortcut(Uri uri) {

		AppLog.logDebug("SchemeReceiver", this.getClass().getName() + "goShortcut()");
		AppLog.debugTagged("SchemeReceiver", "uri =====>" + uri.toString());

		try
		{
			// Too Fast Thorttle 1sec
			if ( MainActivity.throttleClick(1000) == false )
				return;

			String shortcutUrl = uri.toString().replace("kyoboebook://", "kyobobookshortcut://");

			uri = Uri.parse( shortcutUrl );

			boolean isRunning = isAppRunning();

			if ( isRunning ) {
				AppLog.info("Application WakeUp - Shortcut");
				// Closes this task's activities before the launch intent clears and restarts the
				// task.
				finishAffinity();
				launchMainApp( "" );
			} else {
				AppLog.info("Application NewStart - Shortcut");
				launchIntro( "" );
			}

			launchIntent.setData( uri );

			startActivitySafely( launchIntent );
		} 
		catch (Exception e)
		{

			AppLog.errorWithTrace("Scheme",e);
		}
	}

	/**
	 * Parses the URI path into SchemeData (store URL and eink URL) and launches the app so it can
	 * open the store page.
	 */
	private void openStore(Uri uri) {

		AppLog.debugTagged("SchemeReceiver", this.getClass().getName() + "goStore()");
		AppLog.logDebug("SchemeReceiver", "uri =====>" + uri.toString());

		try
		{
			// Too Fast Thorttle 1sec
			if ( MainActivity.throttleClick(1000) == false )
				return;

			String urlPath = uri.getPath();

			// The path comes back as "/storeUrl=abc"; stripping the leading slash gives
			// "storeUrl=abc", which the parser and the prefix check both expect.
			if (urlPath.startsWith("/")){
				urlPath = urlPath.replaceFirst("/", "");
			}

			AppLog.logDebug("SchemeReceiver", "path: " + urlPath);

			BookParamParser parser = new BookParamParser();

			// If parsing fails the method returns before schemeData is created, so nothing is
			// launched.
			if (parser.load(urlPath) == false)
				return;

			SchemeParams book = parser.book;

			this.schemeData = new SchemeData();

			// "storeUrl=abc" sets the store URL to "abc". Everything after the prefix is kept as
			// is, including any further parameters.
			if (urlPath.startsWith("storeUrl="))
			{
				urlPath = urlPath.replaceFirst("storeUrl=", "");

				this.schemeData.setStoreUrl(urlPath);
			}

			this.schemeData.setEinkUrl(URLDecoder.decode(book.getEinkUrl()));

			// Uses the MainActivity.instance static rather than isAppRunning to decide between a
			// fresh start and a wake-up.
			if (MainActivity.instance == null) {
				AppLog.info("Application NewStart - goStore");
				launchIntro( "" );
			} else {
				AppLog.info("Application WakeUp - goStore");
				finishAffinity();
				launchMainApp( "" );
			}

			startActivitySafely( launchIntent );
		} 
		catch (Exception e)
		{

			AppLog.errorWithTrace("Scheme",e);
		}
	}

	/**
	 * Copies every download parameter parsed from the URI path into a new SchemeData, then
	 * launches the app so it can start the download.
	 */
	private void openWebDownload(Uri uri) {

		AppLog.logDebug("test", this.getClass().getName() + "goWebDownload()");
		AppLog.logDebug("test", "uri =====>" + uri.toString());

		try
		{
			// Too Fast Thorttle 1sec
			if ( MainActivity.throttleClick(1000) == false )
				return;

			String urlPath = uri.getPath();

			if (urlPath.startsWith("/")){
				urlPath = urlPath.replaceFirst("/", "");
			}

			AppLog.logDebug("test", "path: " + urlPath);

			BookParamParser parser = new BookParamParser();

			if (parser.load(urlPath) == false)
				return;

			SchemeParams book = parser.book;

			this.schemeData = new SchemeData();

			// The fields through ttsYn are URL-decoded, so "a%20b" and "a+b" both become "a b".
			// The fields from bookSeq onward are copied exactly as parsed.
			this.schemeData.setBarCode(URLDecoder.decode(book.getBarCode()));
			this.schemeData.setSubBarcode(URLDecoder.decode(book.getSubBarcode()));
			this.schemeData.setOrderSeq(URLDecoder.decode(book.getOrderSeq()));
			this.schemeData.setOrderNo(URLDecoder.decode(book.getOrderNo()));
			this.schemeData.setClassCode(URLDecoder.decode(book.getClassCode()));
			this.schemeData.setClassName(URLDecoder.decode(book.getClassName()));
			this.schemeData.setTitle(URLDecoder.decode(book.getTitle()));
			this.schemeData.setAuthor(URLDecoder.decode(book.getAuthor()));
			this.schemeData.setPublisher(URLDecoder.decode(book.getPublisher()));
			this.schemeData.setCoverUrl(URLDecoder.decode(book.getCoverUrl()));
			this.schemeData.setPageCount(URLDecoder.decode(book.getPageCount()));
			this.schemeData.setCateCode(URLDecoder.decode(book.getCateCode()));
			this.schemeData.setUser_id(URLDecoder.decode(book.getUserId()));
			this.schemeData.setServiceType(URLDecoder.decode(book.getServiceType()));
			this.schemeData.setFileType(URLDecoder.decode(book.getFileType()));
			this.schemeData.setEpubFileYn(URLDecoder.decode(book.getEpubFileYn()));
			this.schemeData.setEpubFileSize(URLDecoder.decode(book.getEpubFileSize()));
			this.schemeData.setDownEndDate(URLDecoder.decode(book.getDownEndDate()));
			this.schemeData.setPdfFileYn(URLDecoder.decode(book.getPdfFileYn()));
			this.schemeData.setPdfFileSize(URLDecoder.decode(book.getPdfFileSize()));
			this.schemeData.setStp(URLDecoder.decode(book.getStp()));
			this.schemeData.setSd(URLDecoder.decode(book.getSd()));
			this.schemeData.setRepbarcode(URLDecoder.decode(book.getRepbarcode()));
			this.schemeData.setRepTitle(URLDecoder.decode(book.getRepTitle()));
			this.schemeData.setTtsYn(URLDecoder.decode(book.getTtsYn()));
			this.schemeData.setBookSeq(book.getBookSeq());
			this.schemeData.setEduPdfFileYn(book.getEduPdfFileYn());
			this.schemeData.setEduPdfFileSize(book.getEduPdfFileSize());
			this.schemeData.setZipFileSize(book.getZipFileSize());
			this.schemeData.setZipFileYn(book.getZipFileYn());
			this.schemeData.setPageDirection(book.getPageDirection());
			this.schemeData.setPageScroll(book.getPageScroll());
			this.schemeData.setDwldExcpYn(book.getDwldExcpYn());
			this.schemeData.setDwldUrl(book.getDwldUrl());
			this.schemeData.setSamYn(book.getSamYn());
			this.schemeData.setAudioYn(book.getAudioYn());
			this.schemeData.setTotPlayTime(book.getTotPlayTime());
			this.schemeData.setPlayTime(book.getPlayTime());
			this.schemeData.setVoiceActorNm(book.getVoiceActorNm());

			AppLog.debug("SchemeReceive Download : " + this.schemeData.getTitle());

			if (MainActivity.instance == null) {
				AppLog.info("Application NewStart - Download");
				launchIntro( "" );
			} else {
				AppLog.info("Application WakeUp - Download");

				finishAffinity();
				launchMainApp( "" );
			}

			startActivitySafely( launchIntent );
		} 
		catch (Exception e)
		{

			AppLog.errorWithTrace("Scheme",e);
		}
	}

	/**
	 * Dispatch order matters. Authority checks run first, so a content or file URI whose authority
	 * is one of the names above goes to that handler instead of openContentUri. "mylibrary",
	 * "login" and "trlibrary" ignore case; the other names must match exactly. A URI that matches
	 * nothing launches nothing.
	 */
	private void routeIntent() {

		Uri uri = getIntent().getData();
		try
		{

			AppLog.error( "uri : " + uri.toString() );
			String auth = uri.getAuthority();

			AppLog.error( "auth : " + auth );

			// Stored before dispatch because the intent builders read this field.
			this.authority = auth;

			if ( auth.equalsIgnoreCase("mylibrary"))
				openMyLibrary();
			else if ( auth.equals("download") || auth.equals("freeDownload") )
				openWebDownload( uri );
			else if ( auth.equalsIgnoreCase("login") )
				openLogin();
			else if ( auth.equalsIgnoreCase( "trlibrary" ))
				openTrLibrary();
			else if ( auth.equals( "shortcut" ))
				openShortcut( uri );
			else if(uri.getScheme() !=null && (uri.getScheme().equals("content") || uri.getScheme().equals("file"))){

				openContentUri();
			}
			else if(auth.equals("mystore") || auth.equals("storeLink"))
				openStore( uri );
			else if(auth.equals("fromBelnoVex")){
				handleBelnoVex(uri);
			}
		} 
		catch (Exception e)
		{

			AppLog.errorWithTrace("Scheme",e);
		}
	}


	/**
	 * Builds an intent that starts IntroActivity as a launcher entry point. The three flags clear
	 * any existing task, so the intro starts from a fresh stack.
	 */
	private void launchIntro( String openWindow )
	{
		Intent intent = new Intent(this, IntroActivity.class);

		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("scheme_type", this.authority );

		if ( this.schemeData != null )
			intent.putExtra("scheme_data", this.schemeData );

		intent.putExtra("direct_wakeup", true);
		
		// Every call in this class passes an empty string, so neither application flag is set from
		// here.
		if(openWindow.equals("login"))
			EBookCaseApplication.getInstance().setOpenLoginRequested( true );
		else if(openWindow.equals("trlibrary"))
			EBookCaseApplication.getInstance().setOpenTrLibraryRequested( true );

		this.launchIntent = intent;
	}

	/**
	 * Same extras as launchIntro, but it targets the package's own launcher activity as returned
	 * by PackageManager.
	 */
	private void launchMainApp(String openWindow)
	{
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("scheme_type", this.authority);

		if ( this.schemeData != null )
			intent.putExtra("scheme_data", this.schemeData );

		intent.putExtra("direct_wakeup", true);

		if(openWindow.equals("login"))
			EBookCaseApplication.getInstance().setOpenLoginRequested( true );
		else if(openWindow.equals("trlibrary"))
			EBookCaseApplication.getInstance().setOpenTrLibraryRequested( true );

		this.launchIntent = intent;
	}

	/**
	 * Catches any failure to start the activity, for example a null intent or no matching
	 * activity, and logs it instead of letting it end the receiver.
	 */
	private void startActivitySafely( Intent intent )
	{
		AppLog.info("startActivitySafely");

		try
		{
			startActivity( intent );
		}
		catch (Exception e)
		{
			AppLog.errorWithTrace("Scheme",e);
		}
	}

	/**
	 * Imports a single URI into the bookshelf: the incoming intent's data, or, when that is null,
	 * the URI last stored on the application object.
	 */
	public void addBookToShelf()
    {
        ArrayList<Uri> importUriList = new ArrayList<Uri>();
        Uri initialUri = getIntent().getData();

		if(initialUri == null)
		{
			initialUri = EBookCaseApplication.getInstance().getImportedUri();
		}

        importUriList.add(initialUri);

        // Captured as final so the listener, which runs when the import finishes, can record which
        // URI was imported.
        final Uri importedUri = initialUri;

        new BookImporter(this, importUriList, new BookImporter.ImportListener() {
            @Override
            public void onImportFinished() {
                ToastHelper.showToastWithDuration(getApplicationContext(), "고객님의 도서가 추가되었습니다.", Toast.LENGTH_SHORT);

                // A null URI clears the application's import state instead of recording it.
                if(importedUri != null)
                {
                    EBookCaseApplication.getInstance().setImportedFromIntent(true);
                    EBookCaseApplication.getInstance().setImportedUri(importedUri);
                }
                else
                {
                    EBookCaseApplication.getInstance().setImportedFromIntent(false);
                    EBookCaseApplication.getInstance().setImportedUri(null);
                }

                // Refreshes the bookshelf's book info only when stored user credentials exist.
                if(AppPreferences.companion.getInstance().hasUserCredentials())
                    ViewBookshelfMain.modifyMyBookInfoByUserId();
            }
        }).startImport();
    }

	/**
	 * Asks the content resolver for the URI, reads the "_data" column of the first row, and parses
	 * it as a URI. A null cursor gives null, and any exception while reading is swallowed so the
	 * caller also gets null. try-with-resources closes the cursor either way.
	 */
	public Uri getFilePathFromUri(Uri uri){
		Uri pathUri = null;

		try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {

			if (cursor != null )
			{
				cursor.moveToNext();
				pathUri = Uri.parse(cursor.getString(cursor.getColumnIndex("_data")));
			}
		} catch (Exception e) { }

		return pathUri;
	}

	public void openLogin()
	{
	}

	public void openMyLibrary()
	{
		AppLog.logDebug("test", this.getClass().getName() + "goMyLibrary()");

		if (MainActivity.instance == null) {
			AppLog.info("Application NewStart - Library");
			launchIntro( "" );
		} else {
			AppLog.info("Application WakeUp - Library");
			launchMainApp( "" );
		}
		
		startActivitySafely( launchIntent );
	}

	/**
	 * This activity only routes requests. It always calls finish, so it never stays on the back
	 * stack, whether or not the action was VIEW.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState); 

		AppLog.error("SchemeReceive Create");

		// The theme is applied after super.onCreate. It affects only views created later, and this
		// activity creates none.
		setTheme(ThemeUtil.getThemeStyle(1000));

		AppLog.error("getData : " + getIntent().getData().toString());

		final String action = getIntent().getAction();
		if (action != null && !"".equals(action) && action.equals(Intent.ACTION_VIEW)) {
			routeIntent();
		}

		finish();
	}

	public void openTrLibrary()
	{
	}

	/**
	 * Returns true when a running process's name equals this package name. A missing
	 * ActivityManager or process list counts as not running.
	 */
	public boolean isAppRunning()
	{
		List<ActivityManager.RunningAppProcessInfo> procInfos = null;

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		if ( activityManager != null )
			procInfos = activityManager.getRunningAppProcesses();

		if ( procInfos != null ) {
			for (int i = 0; i < procInfos.size(); i++) {
				if (procInfos.get(i).processName.equals(this.getPackageName()))
					return true;
			}
		}

		return false;
	}
}
