/*
 * Shows a web hub page in a WebView and turns links that use the app's custom scheme into native
 * actions: a login handoff to the caller, a library-open flag, a book download through
 * MainActivity, or opening a URL outside the app. onCreate picks the start URL from the "URL"
 * extra and the stored login data, attaches HubWebViewClient and HubChromeClient, and loads it.
 * The clients then switch between the hub, error and offline layouts and show or hide the progress
 * bar. The fields pageError and currentUrl are shared: onReceivedError sets pageError and the page
 * callbacks read it, while currentUrl decides what the back key does. Outcomes reach the calling
 * activity through setResult before finish.
 */
package com.fenvovik.ebook.common.b2c.samsung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.ServerConfig;
import com.fenvovik.ebook.common.b2c.common.orientation.OrientationHelper;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.account.AccountHelper;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.SchemeParams;
import com.fenvovik.ebook.common.b2c.util.BookParamParser;
import viewer.ToastHelper;
import com.fenvovik.ebook.module.util.AppLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * 허브 페이지를 표시하는 액티비티
 */
public class HubActivity extends Activity {
    /**
     * Page host; its settings and both clients are attached in onCreate only when the network is
     * up, so the other methods assume it is configured.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout hubLayout;
    private RelativeLayout errorLayout;
    private View openLayout;
    private View checkView;
    /**
     * Raw "URL" extra from the starting intent; null means the default hub page.
     */
    private String initialUrl;
    /**
     * URL last loaded or navigated to: built in onCreate, then updated by shouldOverrideUrlLoading
     * and onPageFinished, and read by onKeyUp to choose between going back in history and closing.
     */
    private String currentUrl;
    /**
     * Set by onReceivedError and reset at each onPageStarted; the page callbacks read it to choose
     * the error view.
     */
    private boolean pageError;
    /**
     * Overwritten in onCreate by the "hub_option" extra, which defaults to 1 there, so the opt-out
     * checkbox row appears only when the caller passes 0 explicitly.
     */
    private int hubOption = 0;
    /**
     * Toggle state of the checkbox row; it starts unchecked on each creation.
     */
    private boolean checked = false;
    /**
     * Kept as a field because the dialog's OK listener reads it after handleDownloadUri has
     * returned.
     */
    private SchemeData schemeData = null;

    /**
     * Clears stored user data and returns RESULT_OK with isLoggedIn false, so the caller can tell
     * a missing login ticket from an ordinary close.
     */
    private void returnLoggedOut() {
        AppPreferences.clearUserData();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("isLoggedIn", false);
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }

    /**
     * Turns a download scheme URI into a SchemeData and hands it to MainActivity. It is reached
     * only from shouldOverrideUrlLoading after the URI parsed, so uri is non-null here.
     */
    public void handleDownloadUri(URI uri) {
        AppLog.debugIfEnabled("test", HubActivity.class.getName() + "goWebDownload()");
        AppLog.debugIfEnabled("test", "uri =====>" + uri.toString());

        try {
            // When MainActivity.throttleClick(1000) returns false the request is dropped without
            // any work, which keeps repeated taps from starting several downloads.
            if (!MainActivity.throttleClick(1000))
                return;

            String path = uri.getPath();

            //1단계 '/'제거
            if (path.startsWith("/"))
                path = path.replaceFirst("/","");

            AppLog.debugIfEnabled("test","path: "+ path);
            BookParamParser parser = new BookParamParser();
            // If the parser cannot load the path, nothing happens and the WebView stays on its
            // current page.
            if(!parser.load(path))
                return;

            SchemeParams results = parser.book;
            schemeData = new SchemeData();

            // These string fields are URL-decoded with the single-argument decode, which uses the
            // platform default charset.
            schemeData.setBarCode(URLDecoder.decode(results.getBarCode()));
            schemeData.setSubBarcode(URLDecoder.decode(results.getSubBarcode()));
            schemeData.setOrderSeq(URLDecoder.decode(results.getOrderSeq()));
            schemeData.setOrderNo(URLDecoder.decode(results.getOrderNo()));
            schemeData.setClassCode(URLDecoder.decode(results.getClassCode()));
            schemeData.setClassName(URLDecoder.decode(results.getClassName()));
            schemeData.setTitle(URLDecoder.decode(results.getTitle()));
            schemeData.setAuthor(URLDecoder.decode(results.getAuthor()));
            schemeData.setPublisher(URLDecoder.decode(results.getPublisher()));
            schemeData.setCoverUrl(URLDecoder.decode(results.getCoverUrl()));
            schemeData.setPageCount(URLDecoder.decode(results.getPageCount()));
            schemeData.setCateCode(URLDecoder.decode(results.getCateCode()));
            schemeData.setUser_id(URLDecoder.decode(results.getUserId()));
            schemeData.setServiceType(URLDecoder.decode(results.getServiceType()));
            schemeData.setFileType(URLDecoder.decode(results.getFileType()));
            schemeData.setEpubFileYn(URLDecoder.decode(results.getEpubFileYn()));
            schemeData.setEpubFileSize(URLDecoder.decode(results.getEpubFileSize()));
            schemeData.setDownEndDate(URLDecoder.decode(results.getDownEndDate()));
            schemeData.setPdfFileYn(URLDecoder.decode(results.getPdfFileYn()));
            schemeData.setPdfFileSize(URLDecoder.decode(results.getPdfFileSize()));
            schemeData.setStp(URLDecoder.decode(results.getStp()));
            schemeData.setSd(URLDecoder.decode(results.getSd()));
            schemeData.setRepbarcode(URLDecoder.decode(results.getRepBarcode()));
            schemeData.setRepTitle(URLDecoder.decode(results.getRepTitle()));
            schemeData.setTtsYn(URLDecoder.decode(results.getTtsYn()));

            // These fields from bookSeq onward are copied without URL decoding.
            schemeData.setBookSeq(results.getBookSeq());
            schemeData.setEduPdfFileYn(results.getEduPdfFileYn());
            schemeData.setEduPdfFileSize(results.getEduPdfFileSize());
            schemeData.setZipFileSize(results.getZipFileSize());
            schemeData.setZipFileYn(results.getZipFileYn());
            schemeData.setPageDirection(results.getPageDirection());
            schemeData.setPageScroll(results.getPageScroll());
            schemeData.setDwldExcpYn(results.getDwldExcpYn());
            schemeData.setDwldUrl(results.getDwldUrl());

            AppLog.debug3("SchemeReceive Download : " + schemeData.getTitle());

            // The decrypted preference value is passed along with the barcode and order number so
            // the DAO lookup matches this user's stored books.
            String dieffect = AppPreferences.getDecryptedDieffect();
            // A non-null lookup result means the book is already stored: a notice is shown and
            // MainActivity starts only after OK is pressed; otherwise the download starts at once.
            if (BookDao.getInstance().selectBooksByOrder(schemeData.getBarCode(), schemeData.getBarCode(), schemeData.getOrderNo(), dieffect) != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);

                builder.setMessage(getString(R.string.exists_samsung_book_info));

                builder.setPositiveButton(getString(R.string.alert_txt_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(HubActivity.this, MainActivity.class);
                        intent.putExtra("scheme_type", "download_samsung");
                        intent.putExtra("scheme_data", schemeData);
                        // NEW_TASK with CLEAR_TASK discards the current task so MainActivity
                        // becomes its new root; this activity also calls finish itself.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        finish();

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();


            } else {
                // Same intent as the dialog branch, so both paths reach MainActivity with
                // identical extras.
                Intent downloadIntent = new Intent(this, MainActivity.class);
                downloadIntent.putExtra("scheme_type", "download_samsung");
                downloadIntent.putExtra("scheme_data", schemeData);
                downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(downloadIntent);

                finish();
            }
            Log.d("TAG", "goDownload");

        } catch (Exception e) {
            // Any failure, such as a null parameter reaching URLDecoder, is only logged, and the
            // hub page stays open.
            AppLog.error2("Scheme", e);
        }
    }

    /**
     * Hides the hub and the checkbox row and shows the error layout; called when either network
     * check fails.
     */
    public void showOfflineView() {

        hubLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.GONE);
    }

    /**
     * Produces the same layout state as showOfflineView; called when the network is up but the
     * page failed or is an "error.ink" URL.
     */
    public void showErrorView() {

        hubLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.GONE);
    }

    /**
     * Only a RESULT_OK reply to request code 36000 that carries isLoggedIn true closes this page;
     * every other result is ignored here before reaching the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 36000) {
                if (data != null && data.getBooleanExtra("isLoggedIn", false)) {    // 로그인 성공
                    if (data.hasExtra("myroomYn")) {
                        String myroomYn = data.getStringExtra("myroomYn");
                    }

                    // 로그인 성공, 로그인 페이지 종료
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class HubWebViewClient extends WebViewClient {
        @Override
        public void onFormResubmission(WebView view, Message dontResend, final Message resend) {
            // Resends form data without asking, whereas the default WebViewClient behavior does
            // not resend.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // Cleared before every navigation, so only a trlibrary link leaves the flag true when
            // this activity finishes.
            EBookCaseApplication.getInstance().setOpenTrLibraryRequested(false);
            currentUrl = url;
            AppLog.debug2("TAG", "shouldOverrideUrlLoading-url=" + url);

            URI uri = null;
            String auth = "";
            // If the URL cannot be parsed, auth stays empty, no case in the switch matches, and
            // the URL is loaded normally.
            try {
                uri = new URI(url);
                auth = uri.getAuthority();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            AppLog.debug2("TAG", "shouldOverrideUrlLoading-auth=" + auth);

            if (url.startsWith("kyoboebooksam")) {
                Intent urlintent;
                int intSchemeType = -1;
                // Maps the authority part to an action code: login 0, trlibrary 1, download 2,
                // urlopen 3; any other authority keeps -1 and falls through to a normal page load.
                switch (auth) {
                    case "urlopen":
                        intSchemeType = 3;
                        break;
                    case "trlibrary":
                        intSchemeType = 1;
                        break;
                    case "download":
                        intSchemeType = 2;
                        break;
                    case "login":
                        intSchemeType = 0;
                        break;
                }

                // The toast text depends on whether device identifiers are stored; either way the
                // caller receives scheme_type "login" and handles the login itself.
                if (intSchemeType == 0) {
                    String msg = "인터넷교보문고" + " 로그인이 필요한 서비스 입니다.\n로그인 페이지로 이동됩니다.";
                    if (AppPreferences.hasDeviceIdentifiers())
                        msg = "삼성계정 로그인이 필요한 서비스 입니다." + "\n로그인 페이지에서 삼성어카운트계정 로그인을 눌러주세요.";

                    ToastHelper.showToast(HubActivity.this, msg);


                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("scheme_type", "login");
                    setResult(Activity.RESULT_OK, returnIntent);

                    finish();
                    return true;
                } else if (intSchemeType == 1) {
                    Log.e("TAG", "auth.equals - trlibrary");

                    EBookCaseApplication.getInstance().setOpenTrLibraryRequested(true);


                    AppLog.debugIfEnabled("TAG", "shouldOverrideUrlLoading");

                    finish();
                    return true;
                } else if (intSchemeType == 2) {

                    handleDownloadUri(uri);
                    return true;
                } else if (intSchemeType == 3) {
                    // Everything after the first 25 characters of the scheme URL is treated as the
                    // target and opened with ACTION_VIEW.
                    int startIdx = 25;
                    String urlOpenPath = url.substring(startIdx);
                    urlintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOpenPath));
                    startActivity(urlintent);

                    finish();
                    return true;
                }

            }
            // Ordinary links are loaded in this same WebView rather than passed to another app;
            // returning true tells WebView the navigation is handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLog.debugIfEnabled("TAG", "onPageStarted url=" + url);
            // The flag is reset first so an earlier page's error does not show the error view for
            // a new load.
            pageError = false;

            // Both network checks must pass; otherwise the offline view replaces the hub
            // regardless of the URL.
            if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {

                if (url.contains("error.ink") || pageError) {
                    showErrorView();
                } else {
                    hubLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
            } else {
                showOfflineView();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLog.debugIfEnabled("TAG", "onPageFinished url=" + url);

            // Records the final URL after redirects, so onKeyUp compares against the page actually
            // shown.
            currentUrl = url;

            if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {

                // Same choice as in onPageStarted, but by now onReceivedError may have set
                // pageError during the load, so this is where a failed load switches to the error
                // view.
                if (url.contains("error.ink") || pageError) {
                    showErrorView();
                } else {
                    hubLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
            } else {
                showOfflineView();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is only called by WebView on API 23 and later, and it fires for
            // subresource errors as well as the main page.
            pageError = true;
        }
    }


    private class HubChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            try {
                // The bar is hidden once progress reaches 100 and shown for any lower value; the
                // catch covers a progressBar that was never found.
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLog.error2(null, e);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.info3("SamsungHubActivity.onCreate Activity Create");
        setContentView(R.layout.activity_samsung_hub_page);
        // Orientation is locked before any views are bound, so the layout is created only once.
        OrientationHelper.lockOrientation(this);

        hubLayout = (RelativeLayout) findViewById(R.id.layout_hub);
        webView = (WebView) findViewById(R.id.view_hub);
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        errorLayout = (RelativeLayout) findViewById(R.id.layout_hub_error);
        openLayout = (View) findViewById(R.id.layout_hub_open);

        initialUrl = getIntent().getStringExtra("URL");
        Intent intent = getIntent();
        if (intent != null) {
            hubOption = intent.getIntExtra("hub_option", 1);
        }

        // With no network the WebView is never set up or loaded and only the offline view and
        // close button work.
        if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
            hubLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);

            checkView = (View) findViewById(R.id.check_hub_open);
            if (hubOption == 0) {
                openLayout.setVisibility(View.VISIBLE);
                openLayout.setClickable(true);
                openLayout.setFocusable(true);

                openLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checking stores the current time in milliseconds and unchecking stores
                        // 0, so each toggle overwrites the saved hub-page preference.
                        checked = !checked;
                        long hubpageUserCheck;
                        if (checked) {
                            checkView.setBackgroundResource(R.drawable.checkbox_on);
                            hubpageUserCheck = System.currentTimeMillis();
                        } else {
                            checkView.setBackgroundResource(R.drawable.checkbox_off);
                            hubpageUserCheck = 0L;
                        }
                        AppPreferences.setHubpageUserCheck(hubpageUserCheck);
                    }
                });


            } else {
                openLayout.setVisibility(View.GONE);
                openLayout.setClickable(false);
                openLayout.setFocusable(false);
            }

            if (initialUrl == null) {
                hubLayout.setContentDescription("허브페이지 화면 표시");

                // Without stored device identifiers the hub loads with no auth parameters; with
                // identifiers, the ticket and account name are appended, and an empty ticket ends
                // the activity as logged out.
                if (!AppPreferences.hasDeviceIdentifiers()) {
                    currentUrl = ServerConfig.sBookClubUrl + "?app=new&sAppYn=N&sPreloadYn=Y";
                } else if (AppPreferences.getUserTicket().equals("")) { // 로그인 실패 fail
                    returnLoggedOut();
                    finish();
                } else {
                    currentUrl = ServerConfig.sBookClubUrl + "?app=new&sAppYn=N&sPreloadYn=Y&auth_token=" + AppPreferences.getUserTicket() + "&ssUser_id=" + AccountHelper.getAccountName(this);
                }

            } else {
                // Only the join URL and the book club URL are recognized; each gets its own query
                // string and accessibility description.
                if (initialUrl.equals(ServerConfig.joinUrl)) {
                    currentUrl = ServerConfig.joinUrl + "?sAppYn=N&sPreloadYn=Y";
                    hubLayout.setContentDescription("교보 회원가입 페이지 표시");
                } else if (initialUrl.equals(ServerConfig.sBookClubUrl)) {
                    currentUrl = ServerConfig.sBookClubUrl + "?app=new&sAppYn=N&sPreloadYn=Y&auth_token=" + AppPreferences.getUserTicket() + "&ssUser_id=" + AccountHelper.getAccountName(this);
                    hubLayout.setContentDescription("삼성 북드림 페이지 표시");
                }
            }


            try {
                progressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
            } catch (Exception e) {
                AppLog.error2(null, e);
            }

            // No-cache mode is applied only above API 18, so newer devices always fetch fresh hub
            // content.
            if (android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 < android.os.Build.VERSION.SDK_INT) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebViewClient(new HubWebViewClient());
            webView.setWebChromeClient(new HubChromeClient());
            webView.setVerticalScrollbarOverlay(true);
            // The clients are attached before this load so that the first navigation already goes
            // through the scheme handling and layout switching.
            webView.loadUrl(currentUrl);
        } else {
            showOfflineView();
        }

        // The close button is wired in both the online and offline branches, so the page can
        // always be dismissed.
        View btn_close = (View) findViewById(R.id.btn_hub_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving by back key never asks for the library to open, even if the flag was set
            // earlier.
            EBookCaseApplication.getInstance().setOpenTrLibraryRequested(false);
            webView.copyBackForwardList();

            // History is walked back only away from the book club page; on that page, or with no
            // history, back closes the activity.
            if (webView.canGoBack() && !currentUrl.contains(ServerConfig.sBookClubUrl)) {// 디바이스 back키라면
                webView.goBack();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application each time it returns to the foreground.
        EBookCaseApplication.getInstance().setCurrentActivity(this);
    }
}
