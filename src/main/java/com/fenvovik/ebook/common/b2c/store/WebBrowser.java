/*
 * Hosts the store's web pages inside a tab, wrapping one WebView with a top bar, a search overlay
 * and a loading bar, and bridges the pages back to the app. onCreate and onResume pick the page:
 * the static weburl, the intent's book data and TabMenu's login flag decide whether the main page
 * loads plainly or with the saved, re-encoded credentials added to its query. ViewClient takes
 * every link the page follows and routes it: store links stay in the view, package links start a
 * download, the app's own scheme runs commands (login, logout, book download, page call, external
 * open) only from store pages, and other schemes go to outside apps. Download results return
 * through the IEBookFiledownload, IEBookFiledownloadComplete and IApkDownload callbacks, which
 * register the book or open the package installer. Static members (myBrowser, instance, weburl,
 * loadCount) carry state across instances and let other classes clear cookies or close the screen.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.StartMainNetrowkChk;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelf;
import com.fenvovik.ebook.common.b2c.common.Base64Decoder;
import com.fenvovik.ebook.common.b2c.common.Base64Encoder;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EBookOsInfo;
import com.fenvovik.ebook.common.b2c.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.HttpGetHelper;
import com.fenvovik.ebook.common.b2c.common.HttpGetItem;
import com.fenvovik.ebook.common.b2c.common.JSONFileManager;
import com.fenvovik.ebook.common.b2c.common.SAXHelper;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.EpubViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.IViewHelper;
import com.fenvovik.ebook.common.b2c.store.model.app.ApkDownload;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFiledownload;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.IApkDownload;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFiledownload;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The class implements three download-callback interfaces itself, so it can hand itself to the
 * download helpers as the listener for their results.
 */
public class WebBrowser extends Activity implements IEBookFiledownload , IEBookFiledownloadComplete,  IApkDownload {
	/**
	 * Set in onCreate and nulled by webviewSessionClear; ChromeClient builds its alert dialogs on
	 * it, and the static helpers act on it only while it is non-null.
	 */
	private static Context myBrowser;
	/**
	 * The latest created activity; onCreate overwrites it, so getInstance returns the running
	 * screen once one exists.
	 */
	private static WebBrowser instance = null;
	/**
	 * Holds the same WebView as mWeb right after webviewCreate; onResume nulls it before building
	 * a new view.
	 */
	private WebView mywebview;
	public WebView mWeb;
	/**
	 * Counts onCreate calls across every instance of the activity, because it is static.
	 */
	public static int loadCount = 0;
	private ProgressBar storeLoadingbar;
	/**
	 * The page the next onCreate or webviewCreate will use; static, so a value chosen before the
	 * activity starts survives into it. onCreate puts the main store page back after loading it.
	 */
	private static String weburl = "";
	private LinearLayout storeSearchInputwordsLayout;
	private Button storeSearchTopGoback;
	private Button storeTopSearchDo;
	private ImageView storeTopSearchClear;
	private EditText storeTopSearchWords;
	private Button storeTopGotoLibrary;
	private Button storeTopSearch;
	private RelativeLayout storeSearchTopLayout;
	private RelativeLayout storeTopMainLayout;
	private ImageView storeLogoImage;
	private LinearLayout webLayout;
	private long lastClickTime = 0;
	/**
	 * Decides whether finish() also closes TabMenu; finish(boolean) lowers it for one call, and
	 * finish() raises it again afterwards.
	 */
	private boolean APP_FINISH = true;
	/**
	 * Creates an instance only when onCreate has not yet stored one.
	 */
	public static WebBrowser getInstance() {
		if (instance == null) {
			synchronized (WebBrowser.class) {
				instance = new WebBrowser();
			}
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored first so getInstance and the static helpers see this activity even while the rest
		// of setup runs.
		instance = this;

		setContentView(R.layout.tablet_webbrowser);

		loadCount++;

		myBrowser = this;

		DebugSet.Debug("test", "===== onCreate() =====");

		// An empty or null weburl falls back to the main store page, so the check below finds a
		// URL to load.
		if (weburl == null || "".equals(weburl)) {
			weburl = EbookHttpUrl.STOREMAIN_XML;
		}

		DebugSet.Debug("test", "===== weburl22222 ===== " + weburl);

		// initMainView must run before webviewCreate, which adds the new WebView to webLayout
		// found there.
		initMainView();
		webviewCreate();

		if (loadCount >= 1) {
			if (weburl == null || weburl.length() == 0) {
				return;
			}

			// Without a saved login the page loads here and weburl goes back to the main page;
			// with one, the flag is raised so onResume, which Android calls after onCreate,
			// rebuilds the view and loads the page with credentials.
			if (HandlePreference.getLoginID().length() == 0) {
				mWeb.loadUrl(weburl, myHeader());
				weburl = EbookHttpUrl.STOREMAIN_XML;
				TabMenu.isLogoinOutFromApp = false;
				Log.e("TAG", "oncreate url : " + weburl);
			} else {
				TabMenu.isLogoinOutFromApp = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("####", "===== onresume() =====");

		// Read once so the branch below follows the value set by onCreate or TabMenu; onPause
		// lowers it again.
		boolean isLogoinOutFromApp = TabMenu.isLogoinOutFromApp;

		try {
			String userId;
			String userPw;
			String enctyptUserId;
			String enctyptUserPw;
			
			// The old WebView is cleared, removed and destroyed before webviewCreate adds a fresh
			// one, so webLayout never holds two views and no history or cache from the previous
			// login remains.
			if (isLogoinOutFromApp) {
				mywebview = null;
				clearWebView();
				webLayout.removeAllViews();
				if (mWeb != null) {
					mWeb.destroy();
				}
				mWeb = null;
				webviewCreate();
				
				// This local shadows the static weburl, so the URL built here never changes the
				// page the next onCreate picks.
				String weburl = EbookHttpUrl.STOREMAIN_XML;
				
				// 저장된 아이디 복호화
				if ( HandlePreference.getLoginID().length() == 0) {
					userId = "";
				} else {
					userId = Crypto.decrypt("sample_unique_key_id", HandlePreference.getLoginID());
				}
				// 저장된 비밀번호 복호화
				if (HandlePreference.getLoginPW().length() == 0) {
					userPw = "";
				} else {
					userPw = Crypto.decrypt("sample_unique_key_pw", HandlePreference.getLoginPW());
				}
				
				// Base64 인코딩
				if (userId.length() == 0) {
					enctyptUserId = "";
				} else {
					enctyptUserId = Base64Encoder.encodeEncryptedBytes(userId.getBytes(), 16);
				}
				
				// Base64 인코딩
				if (userPw.length() == 0) {
					enctyptUserPw = "";	
				} else {
					enctyptUserPw = Base64Encoder.encodeEncryptedBytes(userPw.getBytes(), 16);
				}
				
				// For example, with both values saved and auto-login on, the loaded URL is the
				// main page followed by
				// &user_id=…&password=…&saveId=true&savePassword=true&login=Y, where the two
				// values come from the re-encoded credentials.
				weburl += "&user_id=" + enctyptUserId;
				weburl += "&password=" + enctyptUserPw;

				//로그인 정보 유지 
				weburl += "&saveId=" + HandlePreference.getAutoLogin();
				weburl += "&savePassword=" + HandlePreference.getAutoLogin();

				// Tests the stored, encrypted ID rather than the decoded one; any saved value
				// gives login=Y.
				if (HandlePreference.getLoginID().length() != 0) {
					weburl += "&login=" + "Y";
				} else {
					weburl += "&login=" + "N";
				}
				
				mWeb.loadUrl(weburl, myHeader());
				// the full url carries the credentials, so only the base is logged
				Log.e("TAG", "onresume url : " + EbookHttpUrl.STOREMAIN_XML);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.e("####", "===== onPause() =====");

		// Lowered on every pause, so a later resume rebuilds and reloads only when onCreate or
		// TabMenu raises the flag again.
		TabMenu.isLogoinOutFromApp = false;

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the back key's down event is taken over; its up event and all other keys go to the
		// default handling below.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
				// Back closes the search overlay first, then steps back through page history, and
				// only on the first page asks whether to leave the app.
				if (storeSearchTopLayout.isShown()) {
					storeSearchTopLayout.setVisibility(View.GONE);
					storeSearchInputwordsLayout.setVisibility(View.GONE);
					storeTopMainLayout.setVisibility(View.VISIBLE);
					webLayout.setVisibility(View.VISIBLE);
					TabMenu.instance.ClearKeyPad();
					return result;
				} else if (mWeb.canGoBack()) {
					DebugSet.Debug("test", "WebBrowser can go back");
					mWeb.goBack();
					return result;
				} else {
					TabMenu.instance.appExitDialog();
					DebugSet.Debug("test", "WebBrowser else");
					return result;
				}
			}
		}
		result = super.dispatchKeyEvent(event);
		return result;
	}

	private void initMainView() {
		webLayout = (LinearLayout) findViewById(R.id.webview_layout);
		storeTopGotoLibrary = (Button) findViewById(R.id.store_top_goto_library);
		storeTopGotoLibrary.setOnClickListener(new OnMyLibraryClick());
		storeTopMainLayout = (RelativeLayout) findViewById(R.id.store_top_main_layout);
		storeLogoImage = (ImageView) findViewById(R.id.store_logo_image);
		// The logo returns to the main store page, sending the device headers again.
		storeLogoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWeb.loadUrl(EbookHttpUrl.STOREMAIN_XML,myHeader());
			}
		});
		storeSearchTopLayout = (RelativeLayout) findViewById(R.id.store_search_top_layout);
		storeSearchInputwordsLayout = (LinearLayout) findViewById(R.id.store_search_inputwords_layout);
		storeTopSearch = (Button) findViewById(R.id.store_top_search_main);
		storeTopSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening search hides the top bar and the web area and shows the search bar, then
				// sets it up and brings up the keyboard.
				storeSearchTopLayout.setVisibility(View.VISIBLE);
				storeSearchInputwordsLayout.setVisibility(View.VISIBLE);
				storeTopMainLayout.setVisibility(View.GONE);
				webLayout.setVisibility(View.GONE);
				initSearchView();
				showKeyPad();
			}
		});
	}

	/**
	 * Runs each time search opens: it finds the views, empties any earlier text and attaches the
	 * listeners.
	 */
	private void initSearchView() {
		storeSearchTopGoback = (Button) findViewById(R.id.store_search_top_goback);
		storeSearchTopGoback.setOnClickListener(new OnPrevClick());
		storeTopSearchWords = (EditText) findViewById(R.id.store_top_search_words);
		storeTopSearchWords.addTextChangedListener(new SearchWordTextWatcher());
		if (storeTopSearchWords.length() != 0) {
			storeTopSearchWords.setText("");
		}
		storeTopSearchWords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = true;

				// search key
				if (actionId == 3) {
					// An empty field sends nothing, but the action is still reported as handled.
					if (storeTopSearchWords.length() >= 1) {
						onSearchKeyword(storeTopSearchWords.getText().toString().trim());
					}
				} else {
					ret = false;
				}

				return ret;
			}
		});
		storeTopSearchClear = (ImageView) findViewById(R.id.store_top_search_clear);
		storeTopSearchClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				storeTopSearchWords.setText("");
				showKeyPad();
			}
		});
		storeTopSearchDo = (Button) findViewById(R.id.store_top_search_do);
		storeTopSearchDo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (storeTopSearchWords.length() >= 1) {
					onSearchKeyword(storeTopSearchWords.getText().toString().trim());
				}
			}
		});
	}

	private void showKeyPad() {
		// The field gets focus first so the soft keyboard opens for it.
		storeTopSearchWords.requestFocus();
		InputMethodManager imm = (InputMethodManager) WebBrowser.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(storeTopSearchWords, 0);
	}

	/**
	 * Builds the WebView and chooses the next page into weburl but loads nothing; onCreate,
	 * onResume and the other callers do the loading.
	 */
	private void webviewCreate() {
		mywebview = new WebView(this);
		ViewGroup.LayoutParams webviewParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mywebview.setLayoutParams(webviewParam);

		mWeb = mywebview;
		// The view is added to webLayout, so any earlier one must be removed first, as onResume
		// does.
		webLayout.addView(mWeb);

		// Scroll overlay on (when scrolling)
		mWeb.setVerticalScrollbarOverlay(true);

		// Store pages need JavaScript: onSearchKeyword calls funSearch on the page, and
		// ChromeClient shows the page's alerts.
		mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setPluginsEnabled(true);
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.setWebViewClient(new ViewClient());
		mWeb.setWebChromeClient(new ChromeClient());
		
		mWeb.getSettings().setSupportZoom(false);
		mWeb.getSettings().setSavePassword(false);
		mWeb.requestFocus(View.FOCUS_DOWN);

		// A launch carrying book data opens that book's detail or search page instead of the main
		// page.
		Bundle mRcvBundle = getIntent().getExtras();

		if (mRcvBundle != null) {
			XmlStoreParserDataSub xmlData = new XmlStoreParserDataSub();

			xmlData = mRcvBundle.getParcelable("rcvBookData");
			if (xmlData != null) {
				if (StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.DETAIL) {
					DebugSet.Debug("test", "xmlData barCode : " + xmlData.mXi.getBarCode());
					// For example, with DETAIL status and barcode 123, weburl becomes the detail
					// page URL followed by ?barcode=123.
					weburl = EbookHttpUrl.STORE_DETAIL_XML + "?barcode=" + xmlData.mXi.getBarCode();
				} else if (StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.SEARCH) {
					DebugSet.Debug("test", "xmlData keyword : " + xmlData.mXi.getKeyword());
					weburl = EbookHttpUrl.STORE_SEARCH_XML + "?cate_code=EBOOK&keyword=" + xmlData.mXi.getKeyword();
				} else {
					weburl = EbookHttpUrl.STOREMAIN_XML;
				}
			}
		}
		DebugSet.Debug("test", "weburl : " + weburl);
		// Reset so the received book data steers only this one WebView creation.
		StartMainNetrowkChk.mRcvStatus = StartMainNetrowkChk.ReceiveType.NONE;

		DebugSet.Debug("TAG", "url : " + weburl);

		storeLoadingbar = (ProgressBar) findViewById(R.id.bookshelf_store_loadingbar);

		// Set on every creation of the view, so TabMenu reads it as true from then on.
		TabMenu.isNotAppStart = true;
	}

	// The store's own pages (the hosts this view opens): the app's commands and packages are taken only
	// from them, and a link opens only them in the web tab.
	public static boolean isStorePage(String pageUrl) {
		// Compares hosts only, ignoring case; a null URL, or one Uri.parse gives no host for,
		// matches none of the three store addresses and returns false.
		String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		for (String storeUrl : new String[] { EbookHttpUrl.STOREMAIN_XML, EbookHttpUrl.STORE_DETAIL_XML, EbookHttpUrl.STORE_SEARCH_XML }) {
			if (pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(storeUrl).getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides what happens to each link the page follows and keeps the loading bar and error
	 * dialog in step with page loads.
	 */
	class ViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true tells the WebView the link was handled here; the default result from
			// super lets the WebView load the link itself.
			boolean result = true;

			String strUrl = url;
			DebugSet.Debug("TAG", url);
			
			try {
				DebugSet.Debug("test", "///////////////// CHECK START");
				DebugSet.Debug("test", "///////////////// CHECK url:" + strUrl);
				// Plain web links stay inside this view; only links ending in .apk are handled
				// differently.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					DebugSet.Debug("test", "shouldOverrideUrlLoading : http");
					if (strUrl.endsWith(".apk")) {
						DebugSet.Debug("TAG", "@ apk install");
						// a package is taken only over https from the store's own hosts
						if (url.startsWith("https:") && isStorePage(url)) {
							apkDownload(url);
						}
						DebugSet.Debug("test", "///////////////// CHECK END");
						// An .apk link from any other origin gets no download, and the default
						// result is returned in both cases.
						result = super.shouldOverrideUrlLoading(view, url);
					} else {
						// Other web links load in this view and true is returned, so the view does
						// not load them a second time; these loads carry no device headers.
						view.loadUrl(url);
						DebugSet.Debug("TAG", "@ load url");
						DebugSet.Debug("test", "///////////////// CHECK END");
					}
				} else {
					
					URI uri = null;

					try {
						// A link that cannot be parsed leaves uri null and goes to the outside-app
						// branch below.
						uri = new URI(strUrl);
					} catch (URISyntaxException e1) {
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A URI without a scheme, or an app-scheme link without an authority, throws a
					// NullPointerException here; the outer catch then returns the default result.
					if (uri != null && uri.getScheme().equals("kyoboebook")) {
						String auth = uri.getAuthority();

						DebugSet.Debug("TAG", "authority: " + auth);

						// Commands run only while the page showing in the view is a store page;
						// from any other page the link is ignored and still reported as handled.
						if (!isStorePage(view.getUrl())) {
							DebugSet.Debug("test", "///////////////// CHECK ignored: " + auth);
						} else if (auth.toLowerCase().equals("mylibrary")) {
							DebugSet.Debug("test", "///////////////// CHECK equals \"mylibrary\"");
							goMyLibrary();
						} else if (auth.equals("weblogin")) {
							DebugSet.Debug("test", "///////////////// CHECK equals \"weblogin\"");
							goWebLogin(uri);
						} else if (auth.equals("weblogout")) {
							DebugSet.Debug("test", "///////////////// CHECK equals \"weblogout\"");
							goWebLogout(uri);
						} else if (auth.equals("download")) {
							DebugSet.Debug("test", "///////////////// CHECK equals \"download\"");
							goWebDownload(uri);
						} else if (auth.equals("pagecall")) {
							DebugSet.Debug("test", "///////////////// CHECK equals \"pagecall\"");
							goPageCall(uri);
						} else if (auth.equals("urlopen")) {
							DebugSet.Debug("test", "///////////////// CHECK equals \"urlopen\"");
							goUrlOpen(uri);
						}

						DebugSet.Debug("test", "///////////////// CHECK END");
					} else if (uri != null && uri.getScheme().equals("market")) {
						DebugSet.Debug("test", "///////////////// market raunch");
						// Market links go to whichever app handles them; a missing handler throws
						// and the outer catch returns the default result.
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
						marketLaunch.setData(Uri.parse(strUrl));
						startActivity(marketLaunch);
						DebugSet.Debug("test", "///////////////// CHECK END");
					} else {
						DebugSet.Debug("test", "shouldOverrideUrlLoading : custom url scheme else");

						try {
							// Any other scheme is offered to outside apps; when none accepts it,
							// the default result lets the WebView try the link.
							Intent etcIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
							startActivity(etcIntent);
						} catch (ActivityNotFoundException e) {
							DebugSet.Debug("test", "shouldOverrideUrlLoading : custom url scheme ActivityNotFoundException");
							DebugSet.Debug("test", "shouldOverrideUrlLoading : custom url scheme ActivityNotFoundException : " + e);
							return super.shouldOverrideUrlLoading(view, url);
						} catch (Exception e) {
							DebugSet.Debug("test", "shouldOverrideUrlLoading : custom url scheme exception 1");
							DebugSet.Debug("test", "shouldOverrideUrlLoading : custom url scheme exception : "  + e);
							return super.shouldOverrideUrlLoading(view, url);
						}
						DebugSet.Debug("test", "///////////////// CHECK END");
					}
				}
				
			} catch (Exception e) {
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}

		/**
		 * Opens the link carried in the command's query in an outside app; a null query throws and
		 * is caught, so nothing opens.
		 */
		private void goUrlOpen(URI uri) {
			try {
				String query = uri.getQuery();

				if (query.startsWith("/"))
					query = query.replaceFirst("/", "");

				DebugSet.Debug("TAG", "url 1: " + query);

				if (!query.startsWith("http://") && !query.startsWith("https://"))
					query = "http://" + query;

				DebugSet.Debug("TAG", "url 2: " + query);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(query));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Paired with onPageStarted, which shows the bar, so the bar is visible only while a
			// page is loading.
			storeLoadingbar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			storeLoadingbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
			try {
				// Only web failures get the dialog; failures of other schemes fall to the default
				// handling.
				if (failingUrl.startsWith("http:") || failingUrl.startsWith("https:")) {
					DebugSet.Debug("test", "onReceivedError : http");
					super.onReceivedError(view, errorCode, description, failingUrl);
					final String title = "알림";
					final String message = CustomAlertDialog.getAlertMessage(CustomAlertDialog.NETWORK_PROBLEM);
					// Not cancelable, so the user must pick retry, which reloads the view, or the
					// library tab.
					new AlertDialog.Builder(WebBrowser.this).setTitle(title)
							.setMessage(message)
							.setPositiveButton("재시도", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									view.reload();
								}
							})
							.setNegativeButton("내서재로 이동", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									goMyLibrary();
								}
							})
							.setCancelable(false)
							.create()
							.show();
				} else {
					DebugSet.Debug("test", "onReceivedError : etc super.onReceivedError");
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			} catch (Exception e) {
				DebugSet.Error("ERROR", "" + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the clear button only while the search field holds text.
	 */
	private class SearchWordTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				storeTopSearchClear.setVisibility(View.GONE);
			} else {
				storeTopSearchClear.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	class ChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Shows the page's alert on the stored myBrowser context; the dialog cannot be
			// cancelled, so the script stays paused until OK confirms the result.
			new AlertDialog.Builder(WebBrowser.myBrowser).setTitle("알림")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();
			// True tells the WebView the alert was shown here, so it shows no dialog of its own.
			return true;
		}
		
		@Override
		//update your progress bar here
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			storeLoadingbar.setProgress(newProgress);
		}
	}

	/**
	 * Builds the device and app headers sent with the loads that pass them; a new map is made on
	 * each call, so callers may keep or change theirs.
	 */
	private HashMap<String, String> myHeader() {
		HashMap<String, String> header = new HashMap<String, String>();

		header.put("Device-Model", EBookOsInfo.getDeviceModel());
		header.put("Device-Version", EBookOsInfo.getDeviceVersion());
		header.put("Device-Brand", EBookOsInfo.getBrand());

		header.put("Device-OS", EBookOsInfo.getDeviceOs());
		header.put("Device-OS-Version", EBookOsInfo.getDeviceOsVersion());
		header.put("Device-App", "C_Android_FENVOVIK_eBook");
		header.put("Device-App-Package", EBookOsInfo.getDeviceAppPackage());
		header.put("Device-App-Version", EBookCaseApplication.Instance().getResources().getString(R.string.app_version));
		header.put("Device-App-Version-Code", EBookOsInfo.getDeviceAppVersionCode());
		header.put("Device-MNC", EBookOsInfo.getDeviceMNC());
		header.put("Device-ID", EBookOsInfo.getDeviceID());
		header.put("Device-VID", EBookOsInfo.getVID());
		header.put("Device-PID", EBookOsInfo.getPID());
		header.put("User-Agent", EBookOsInfo.getUserAgent());

		// for test
		DebugSet.Debug("", "****************************************");
		DebugSet.Debug("", "app web header ");
		DebugSet.Debug("", "Device-Model : " + EBookOsInfo.getDeviceModel());
		DebugSet.Debug("", "Device-Version : " + EBookOsInfo.getDeviceVersion());
		DebugSet.Debug("", "Device-Brand : " + EBookOsInfo.getBrand());

		DebugSet.Debug("", "Device-OS : " + EBookOsInfo.getDeviceOs());
		DebugSet.Debug("", "Device-OS-Version : " + EBookOsInfo.getDeviceOsVersion());
		DebugSet.Debug("", "Device-App : C_Android_FENVOVIK_eBook");
		DebugSet.Debug("", "Device-App-Version : "
				+ EBookCaseApplication.Instance().getResources().getString(R.string.app_version));
		DebugSet.Debug("", "Device-App-Version-Code : " + EBookOsInfo.getDeviceAppVersionCode());
		DebugSet.Debug("", "Devic-MNC : " + EBookOsInfo.getDeviceMNC());

		DebugSet.Debug("", "Device-ID : " + EBookOsInfo.getDeviceID());
		DebugSet.Debug("", "Device-VID : " + EBookOsInfo.getVID());
		DebugSet.Debug("", "Device-PID : " + EBookOsInfo.getPID());
		DebugSet.Debug("", "User-Agent : " + EBookOsInfo.getUserAgent());
		DebugSet.Debug("", "****************************************");

		// for test end

		return header;
	}

	/**
	 * Returns an empty string when encoding throws.
	 */
	@SuppressWarnings("unused")
	private String getBase64Encode(String data) {
		String encryptString = "";

		try {
			encryptString = Base64Encoder.encodeEncryptedBytes(data.getBytes(), 8);
		} catch (Exception e) {
		}

		return encryptString;
	}

	/**
	 * The activity, which implements IApkDownload, is handed in twice; requestResult4APKDownload
	 * is this class's handler for that interface.
	 */
	private void apkDownload(String fileUrl) {
		ApkDownload apkDownload = new ApkDownload(this, this, fileUrl);
		apkDownload.run();
	}

	/**
	 * The command's path, without its leading slash, is parsed by SAXHelper into the login ID,
	 * password and two save flags.
	 */
	void goWebLogin(URI uri) {
		boolean saveID;
		boolean savePW;
		String path = uri.getPath();

		if (path.startsWith("/"))
			path = path.replaceFirst("/", "");

		DebugSet.Debug("TAG", "path: " + path);

		SAXHelper sh = new SAXHelper();
		sh.parseContent(path);

		String userId = sh._item.getLoginId();
		String userPw = sh._item.getLoginPw();

		// Only the exact text true turns a flag on; any other value turns it off.
		if (sh._item.getSaveId().equals("true"))
			saveID = true;
		else
			saveID = false;

		if (sh._item.getSavePw().equals("true"))
			savePW = true;
		else
			savePW = false;

		// 아이디 비밀번호 저장 체크 여부 설정
		HandlePreference.setPopSaveID(saveID);// 아이디 저장 여부
		// Auto-login follows the save-password flag, and onResume uses it for both saveId and
		// savePassword in the page query.
		HandlePreference.setAutoLogin(savePW);// 자동로그인 여부(비밀번호 자동 저장 여부) 값과 동일하게 처리
		// The values are decoded from the page's encoding and then stored encrypted under separate
		// keys for the ID and the password, the same pair onResume decrypts with.
		try {
			// 아이디 비밀번호 암호화하여 저장
			HandlePreference.setLoginID(  Crypto.encrypt("sample_unique_key_id",
											new String( Base64Decoder.decodeDecrypted(userId, 8), "UTF-8" ) ));
			HandlePreference.setLoginPW(  Crypto.encrypt("sample_unique_key_pw",
											new String( Base64Decoder.decodeDecrypted(userPw, 8), "UTF-8" ) ));

			// The decoded ID is decoded a second time here because the push registration below
			// needs it as plain text.
			String pushUserId = new String( Base64Decoder.decodeDecrypted(userId, 8), "UTF-8" );
			
			DebugSet.Debug("test", "===== pushUserId ===== " + pushUserId);
			
			EbookHttpRequest httpRequest = new EbookHttpRequest();
			httpRequest.requestHttpDocument();
			
			// 푸시 정보 서버 저장
			if(HandlePreference.getPushOption()) {
				final EbookHttpRequest httpRequest1 = new EbookHttpRequest();
				httpRequest1.setPushAddUserInfoUrl(36, 
				pushUserId,
				HandlePreference.getRegistrationID(), "2");
				// A network request: sent off the UI thread, on the serial executor the later
				// requests queue on, so it still goes first.
				AsyncTask.execute(new Runnable() {
					public void run() {
						httpRequest1.requestHttpDocument();
					}
				});
			}
			
		} catch (Exception e)	{

		}
		// Set even when storing the credentials failed, since exceptions above are swallowed.
		TabMenu.mIsLogin = true;
	}

	/**
	 * Parses the logout flag from the command's path the same way goWebLogin parses its values.
	 */
	void goWebLogout(URI uri) {
		boolean isLogout;
		String path = uri.getPath();

		if (path.startsWith("/"))
			path = path.replaceFirst("/", "");

		DebugSet.Debug("TAG", "path: " + path);

		SAXHelper sh = new SAXHelper();
		sh.parseContent(path);

		if (sh._item.getLogout().equals("true"))
			isLogout = true;
		else
			isLogout = false;

		DebugSet.Debug("TAG", "logout: " + isLogout);

		// 웹에서 로그아웃하면 앱의 로그인 상태도 해제
		if(isLogout) {
			TabMenu.mIsLogin = false;
			HandlePreference.setAutoLogin(false);
			HandlePreference.setLoginID("");
			HandlePreference.setLoginPW("");
		}
	}

	/**
	 * Does nothing before the first WebView exists; the cache is cleared with its disk files as
	 * well.
	 */
	void clearWebView() {
		if (mWeb != null) {
			mWeb.clearView();
			mWeb.clearCache(true);
			mWeb.clearHistory();
		}
	}

	/**
	 * With true, only this activity closes; with false, TabMenu closes too. finish() restores the
	 * default afterwards.
	 */
	public void finish(boolean webFinish) {
		if (webFinish) {
			APP_FINISH = false;
		} else {
			APP_FINISH = true;
		}
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();

		// Closing the store by default closes TabMenu too, so the whole tab screen goes with it.
		if (APP_FINISH && TabMenu.instance != null) {
			TabMenu.instance.finish();
		}
		// Reset so a later plain finish() closes TabMenu again.
		APP_FINISH = true;
	}

	public void goMyLibrary() {
		DebugSet.Debug("test", "goMyLibrary()");
		// Tab index 0; the store uses it for the library from its button, menu and error dialog.
		TabMenu.instance.tabHost.setCurrentTab(0);
	}

	/**
	 * Tab index 2, opened from the options menu.
	 */
	void goMyBuyList() {
		DebugSet.Debug("test", "goMyBuyList()");
		TabMenu.instance.tabHost.setCurrentTab(2);
	}

	void goBookViewer() {
		DebugSet.Debug("test", "goBookViewer()");
		TabMenu.instance.openRecentReadBook();
	}

	/**
	 * The command's path is parsed by HttpGetHelper; when parsing succeeds, its URL and parameter
	 * text load joined by ?, without the device headers.
	 */
	void goPageCall(URI uri) {
		String path = uri.getPath();

		if (path.startsWith("/"))
			path = path.replaceFirst("/", "");

		DebugSet.Debug("TAG", "path: " + path);

		HttpGetHelper hgh = new HttpGetHelper();

		if (hgh.parseContent(path)) {
			HttpGetItem item = hgh._item;

			// For example, URL page and parameters a=1 load as page?a=1.
			String webviewUrl = item.getUrl() + "?" + item.getParam();
			mWeb.loadUrl(webviewUrl);
		}
	}

	void goWebDownload(URI uri) {
		// The download goes ahead only when TabMenu.duplicateRun(1000) returns true.
		if (TabMenu.duplicateRun(1000)) {
			String path = uri.getPath();

			if (path.startsWith("/"))
				path = path.replaceFirst("/", "");

			DebugSet.Debug("TAG", "path: " + path);

			HttpGetHelper hgh = new HttpGetHelper();

			if (hgh.parseContent(path)) {

				HttpGetItem item = hgh._item;

				String barCode = item.getBarCode();
				String subBarCode = item.getSubBarcode();

				// When the count is above -1, the book is opened from the shelf instead of
				// downloaded.
				if (SQLiteBooksDatabase.getInstance().countBookInfoBySubBarCode(barCode, subBarCode) > -1) {

					BookShelf.getInstance().outsideBookOpen(barCode, subBarCode);
				} else {
					final XmlStoreParserDataSub data = new XmlStoreParserDataSub();

					// Every field from the command is URL-decoded before it goes into the download
					// request.
					data.mXi.setBarCode(URLDecoder.decode(item.getBarCode()));
					data.mXi.setSubBarcode(URLDecoder.decode(item.getSubBarcode()));
					data.mXi.setOrderSeq(URLDecoder.decode(item.getOrderSeq()));
					data.mXi.setOrderNo(URLDecoder.decode(item.getOrderNo()));
					data.mXi.setClassCode(URLDecoder.decode(item.getClassCode()));
					data.mXi.setClassName(URLDecoder.decode(item.getClassName()));
					data.mXi.setTitle(URLDecoder.decode(item.getTitle()));
					data.mXi.setAuthor(URLDecoder.decode(item.getAuthor()));
					data.mXi.setPublisher(URLDecoder.decode(item.getPublisher()));
					data.mXi.setCoverUrl(URLDecoder.decode(item.getCoverUrl()));
					data.mXi.setPageCount(URLDecoder.decode(item.getPage()));
					data.mXi.setEpubFileSize(URLDecoder.decode(item.getFileSize()));
					data.mXi.setCateCode(URLDecoder.decode(item.getCateCode()));

					doFileDownload(data);
				}
			}
		}
	}

	/**
	 * The download reports back through requestSuccess4Filedownload or requestError4Filedownload.
	 */
	void doFileDownload(XmlStoreParserDataSub xmlData) {
		EBookFiledownload bfd = new EBookFiledownload(this, this, xmlData, 0);
		bfd.eBookFiledownload();
	}

	@Override
	public void requestError4FiledownloadComplete(String errorCode) {

	}


	@Override
	public void requestSuccess4FiledownloadComplete(XmlStoreParserDataSub selectedData) {

	}

	@Override
	public void requestSuccess4Filedownload(XmlStoreParserDataSub selectedData) {
		EBookFiledownloadComplete fdc = new EBookFiledownloadComplete(this, this, selectedData);

		fdc.setDownloadCompliteType(1);
		fdc.eBookFiledownloadComplete();

		IViewHelper epubViewHelper = new EpubViewHelper();
		BookInfo info = SQLiteBooksDatabase.getInstance().selectBookInfoBySubBarCode(selectedData.mXi.getBarCode(), selectedData.mXi.getSubBarcode());
		// The barcode is the key unless the sub-barcode starts with 489: sub-barcode 48912 becomes
		// the key, while sub-barcode 12, shorter than three characters, leaves the barcode.
		String bookkey = info.barCode;

		if (!(info.subBarcode).equals("") && (info.subBarcode).length() >= 3
				&& (info.subBarcode).substring(0, 3).equals("489")) {
			bookkey = info.subBarcode;
		}

		// Registered under the stored, encrypted login ID, the same value commentDataInit records.
		epubViewHelper.addEpubBook(info.rootPath, bookkey, info.title, info.author, info.publisher, "",
				info.genre, "0", "drmType", info.category, "", HandlePreference.getLoginID());

		commentDataInit(selectedData.mXi.getBarCode(), selectedData.mXi.getSubBarcode(),
				selectedData.mXi.getDownFileType(), info.rootPath);
	}

	@Override
	public void requestError4Filedownload(String errorCode) {
		// An OVER_SIZE failure returns without any dialog.
		if(errorCode != null && errorCode.equals("OVER_SIZE")){
			return;
		}

		// The server's message wins; otherwise a code not starting with 00 picks a numbered alert,
		// and the rest go to the shared error handler.
		String resultMsg = EbookHttpRequest.getReturnMsg();

		if(StringUtil.getStringCheck(resultMsg)){
			CustomAlertDialog.showAlertDialog(WebBrowser.this, "알림", resultMsg);
		}else if(StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")){
			CustomAlertDialog.showAlertDialog(WebBrowser.this, Integer.valueOf(errorCode).intValue());
		}else{
			EbookHttpRequestError.ebookHttpRequestError(errorCode, WebBrowser.this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item maps to one action; the result of super is returned in every case, so handling
		// continues there too.
		switch (item.getItemId()) {
		case R.id.store_menu_refresh:
			mWeb.reload();
			break;
		case R.id.store_menu_home:
			mWeb.loadUrl(EbookHttpUrl.STOREMAIN_XML,myHeader());
			break;
		case R.id.store_menu_finish:
			TabMenu.instance.appExitDialog();
			break;
		
		case R.id.store_menu_library:
			goMyLibrary();
			break;
		case R.id.store_menu_buylist:
			goMyBuyList();
			break;
		case R.id.store_menu_view:
			goBookViewer();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private class OnMyLibraryClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			goMyLibrary();
		}
	}

	private class OnPrevClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EffectUtil.vibrate();
			storeSearchTopLayout.setVisibility(View.GONE);
			storeSearchInputwordsLayout.setVisibility(View.GONE);
			storeTopMainLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.VISIBLE);
			TabMenu.instance.ClearKeyPad();
		}
	}

	private class OnNextClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EffectUtil.vibrate();
			// Steps forward only when the view has a forward entry in its history.
			if (mWeb.canGoForward()) {
				mWeb.goForward();
			}
		}
	}

	/**
	 * Removes session cookies only, keeping persistent ones, then clears myBrowser, so a second
	 * call does nothing until onCreate sets it again.
	 */
	public static void webviewSessionClear() {
		if (myBrowser != null) {
			// createInstance comes before sync, since CookieSyncManager must exist before it can
			// sync.
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(myBrowser);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie(); // 세션쿠기만 삭제
			cookieSyncManager.sync();
			myBrowser = null;
		}
	}

	public static void webviewFinish() {

		// After webviewSessionClear has nulled myBrowser this does nothing; otherwise it runs
		// finish(), which also closes TabMenu unless finish(false) was lowered.
		if (myBrowser != null) {
			((Activity) myBrowser).finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DebugSet.Debug("test", "WebView onDestroy()");

		// Clears the page, cache and history of the view on every destroy.
		clearWebView();
	}

	/**
	 * Writes a comment record for the downloaded book into its root folder; any failure is only
	 * printed, so the download still counts as done.
	 */
	private void commentDataInit(String barcode, String subBarcode, String downFileType, String rootpath) {
		try {
			String bookDirPath = HandlePreference.getInternalSDPath() + "/" + EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);
			CommentInfo commentinfo = new CommentInfo();

			commentinfo.setBarCode(barcode);
			commentinfo.setSubBarcode(subBarcode);
			commentinfo.setUserId(HandlePreference.getLoginID());
			commentinfo.setFileType("epub");
			commentinfo.setCommentType("B");
			commentinfo.setDeviceType("2");

			JSONFileManager.getInstance().makeCommentInfoJSON(rootpath, commentinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestResult4APKDownload(String resultCode) {
		// A result containing apk is taken as a file name under the external storage root: x.apk
		// becomes that root followed by /x.apk, which then goes to the package installer.
		if(resultCode != null && resultCode.indexOf("apk") > -1){
			Toast toast = Toast.makeText(getApplicationContext(), "다운이 완료되었습니다.", Toast.LENGTH_SHORT);
			toast.show();

			File extStoragePath = Environment.getExternalStorageDirectory();
			String extSdcardPath = extStoragePath.getPath();

			String filePath =  extSdcardPath + "/" + resultCode;

			File apkFile = new File(filePath);

			Intent apkIntent = new Intent(Intent.ACTION_VIEW);
			apkIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(apkIntent);			
		}else{
			// Failure results use the same order as requestError4Filedownload: server message,
			// then numbered alert, then the shared handler.
			String resultMsg = EbookHttpRequest.getReturnMsg();

			if(StringUtil.getStringCheck(resultMsg)){
				CustomAlertDialog.showAlertDialog(WebBrowser.this, "알림", resultMsg);
			}else if(StringUtil.getStringCheck(resultCode) && !resultCode.startsWith("00")){
				CustomAlertDialog.showAlertDialog(WebBrowser.this, Integer.valueOf(resultCode).intValue());
			}else{
				EbookHttpRequestError.ebookHttpRequestError(resultCode, WebBrowser.this);
			}
		}
	}

	private void onSearchKeyword(String keyword) {
		// escape the keyword so it stays inside the javascript string literal
		String safeKeyword = keyword.replace("\\", "\\\\").replace("'", "\\'");
		// For the keyword it's, the escape gives it\'s, so the loaded URL is javascript:funSearch(
		// 'it\'s' ); and runs the page's search function.
		String strUrl = "javascript:funSearch( '" + safeKeyword + "' );";

		// Tests the untrimmed field, so a keyword that trims to empty still reaches funSearch; an
		// empty field reopens the search input and keyboard instead.
		if (storeTopSearchWords.length() != 0) {
			storeSearchInputwordsLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);

			mWeb.loadUrl(strUrl);
			mWeb.requestFocus();

			TabMenu.instance.ClearKeyPad();

			DebugSet.Debug("TAG", "search: " + strUrl);
		} else {
			storeSearchInputwordsLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);

			showKeyPad();
		}
	}

}
