/*
 * Full-screen page that shows the store's hub web page in a WebView and closes when the user
 * leaves it. onCreate checks the network, builds the hub URL from DevSettings.storeServer and
 * wires the close button and, for hub option 0, a check box that records the user's choice in
 * AppPreferences. onResume then creates the page WebView once and adds it to hubLayout, and the
 * inner clients keep navigation on the hub URL, send any other link to KStoreHubActivity and
 * toggle the loading bar. Close reports RESULT_OK and the back key RESULT_CANCELED.
 */
package com.fenvovik.ebook.common.b2c.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;

import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;
import logging.AppLog;
import orientation.ScreenOrientationHelper;
import ui.webview.SecureWebView;

public class FenvovikEbookHubActivity extends BaseAppCompatActivity {

    private WebView hubWebView;
    private WebView hubPageWebView;
    private RelativeLayout hubLayout;
    private ProgressBar loadingProgressBar;

    private String hubUrl;
    /**
     * Stays 0 when the activity has no intent; an intent without the hub_option extra gives 1.
     */
    private int hubOption = 0;

    private boolean hubOpenChecked = false;
    private ImageView hubOpenCheck;

    private void clearCookiesIfLoggedOut(CookieManager cookieMgr) {
        // All cookies are removed when the stored user ticket is an empty string.
        if(AppPreferences.companion.getInstance().getUserTicket().equals("")){
            cookieMgr.removeAllCookies(null);
        }
    }

    private void initCookies() {
        CookieManager cookieMgr = CookieManager.getInstance();

        cookieMgr.setAcceptCookie(true);
        // Third-party cookies are enabled for the WebView from the layout, and cookie clearing
        // runs only after these settings.
        cookieMgr.setAcceptThirdPartyCookies(hubWebView, true);

        clearCookiesIfLoggedOut(cookieMgr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info5("Activity Create");
        setContentView(R.layout.activity_hub_page);
        ScreenOrientationHelper.applyOrientation(this);

        Intent intent = getIntent();
        if( intent != null ) {
            hubOption = intent.getIntExtra("hub_option", 1);
        }

        hubWebView = (WebView) findViewById(R.id.view_hub);

        initCookies();

        // If either network check fails, a toast is shown and the activity finishes before any
        // other view is set up, so the later fields stay null.
        if(!NetworkUtils.isNetworkAvailable() || !NetworkUtils.checkLock() ) {
            Toast.makeText(this, getString(R.string.alert_msg_not_connect_wifi_and_mobile), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        hubUrl = DevSettings.storeServer + "/dig/etc/bookSsAppHub";

        hubLayout = (RelativeLayout) findViewById(R.id.layout_hub);

        View hubOpenLayout = (View) findViewById(R.id.layout_hub_open);
        hubOpenCheck = (ImageView) findViewById(R.id.check_hub_open);

        // Option 0 shows the tappable check area; any other option hides it and makes it neither
        // clickable nor focusable.
        if( hubOption == 0 ) {
            hubOpenLayout.setVisibility(View.VISIBLE);
            hubOpenLayout.setClickable(true);
            hubOpenLayout.setFocusable(true);

            hubOpenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the box; checking stores the current time in milliseconds and
                    // unchecking stores 0.
                    hubOpenChecked = !hubOpenChecked;

                    if( hubOpenChecked ) {
                        hubOpenCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box_pre));
                        AppPreferences.companion.getInstance().setHubpageUserCheck(System.currentTimeMillis());
                    }
                    else {
                        hubOpenCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box_s_nor));
                        AppPreferences.companion.getInstance().setHubpageUserCheck(0);
                    }
                }
            });
        }
        else {
            hubOpenLayout.setVisibility(View.GONE);
            hubOpenLayout.setClickable(false);
            hubOpenLayout.setFocusable(false);
        }

        findViewById(R.id.btn_hub_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((LinearLayout) findViewById(R.id.btn_hub_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logError("HubPage", "hub_close_click");
                setResult( RESULT_OK );
                finish();
            }
        });

        // Lookup failures are logged rather than thrown; the progress callback below also catches
        // its own errors.
        try{
            loadingProgressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);
        }catch (Exception e){
            AppLog.errorWithTrace(null, e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the activity; every key, back included, returns false.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult( RESULT_CANCELED );
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        EBookCaseApplication.getInstance().setCurrentActivity(this);

        // Guard makes the page WebView be built once per activity, so returning to the activity
        // does not reload the hub.
        if( hubPageWebView != null ) {
            return;
        }
        // Load is started before settings and clients are attached, and the view is added to
        // hubLayout last.
        WebView mhub = new SecureWebView(this);
        mhub.loadUrl( hubUrl );

        mhub.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mhub.getSettings().setPluginState(WebSettings.PluginState.ON);
        mhub.getSettings().setJavaScriptEnabled(true);
        mhub.setWebViewClient(new HubWebViewClient());
        mhub.setWebChromeClient(new HubWebChromeClient());
        mhub.requestFocus();

        hubLayout.addView(mhub);
        hubPageWebView = mhub;
    }

    private class HubWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Flushing writes the page's cookies to storage after each page load.
            CookieManager.getInstance().flush();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only an exact match with the hub URL loads in place. Any other URL, even the same
            // page with a different query, opens KStoreHubActivity with the URL under the URL
            // extra and closes this page. Returning true means the WebView never navigates on its
            // own.
            String allowedUrl = DevSettings.storeServer + "/dig/etc/bookSsAppHub";

            if( allowedUrl.equals(url) ) {
                view.loadUrl(url);
            }
            else {
                Intent intent = new Intent(context, KStoreHubActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                finish();
            }

            return true;
        }
    }

    private class HubWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try{
                // Bar is hidden once progress reaches 100 and shown for any lower value.
                if(newProgress >= 100 ){
                    loadingProgressBar.setVisibility(View.GONE);
                }
                else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                AppLog.errorWithTrace(null, e);
            }
        }
    }
}
