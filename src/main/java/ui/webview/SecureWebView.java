/*
 * Configures a WebView with JavaScript, DOM storage and script-opened windows enabled, with zoom
 * and scrollbars turned off, and attaches a page client and a chrome client. Both clients show
 * popups through the shared dialog field, which holds whichever popup was shown last. The click
 * listeners read that field when clicked, so they dismiss the current popup. A JavaScript alert
 * appears in the app's cancel popup, whose first button closes the hosting activity; this requires
 * the constructor's context to be an Activity.
 */
package ui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;

import logging.AppLog;

/**
 * 웹 뷰 옵션 적용.
 *    모든 페이지에서 팝업 열기 허용
 *    Javascript 허용 적용
 *    화면 확대 사용 안함
 *    세로 Scroll 숨김
 *    가로 Scroll 숨김
 */
public class SecureWebView extends WebView {
	/** 대화상자 */
	private Dialog dialog;
	
	/**
	 * Kept so the alert popup can finish the host activity; it is cast to Activity there.
	 */
	Context context;

	public SecureWebView(Context context) {
		super(context);
		this.context = context;
		this.setVerticalScrollbarOverlay(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Javascript 허용
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setPluginState(WebSettings.PluginState.ON);
		this.getSettings().setBuiltInZoomControls(false);
		this.getSettings().setSupportZoom(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		// Installs the page and chrome clients defined below for this view.
		this.setWebViewClient(new PageClient());
        this.setWebChromeClient(new AlertChromeClient());
        this.getSettings().setSupportZoom(false);
		this.getSettings().setSavePassword(false);
		this.getSettings().setDomStorageEnabled(true); // 로컬 스트리지 권한
		this.requestFocus(View.FOCUS_DOWN);
	}
	
    /** 상태 감지 */
    private class PageClient extends WebViewClient {
        /**
         * Page start, page finish and load errors are only logged at debug level after the default
         * handling.
         */
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppLog.debug("test","onPageFinished : ");
            
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppLog.debug("test","onPageStarted : ");
            
        }

        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppLog.debug("test","onReceivedError");
            
        }

        @Override public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            AppLog.debug("test","onReceivedSslError");
            
            dialog = CommonDialogs.showConfirmCancelPopup(SecureWebView.this.getContext(), false, true
                    , getContext().getString(R.string.common_alertdialog_security)
                    , getContext().getString(R.string.common_alertdialog_security_info)
                    , getContext().getString(R.string.common_alertdialog_pass)
                    , getContext().getString(R.string.common_alertdialog_back)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            handler.proceed();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            handler.cancel();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /** 화면 Alert 팝업을 처리한다. */
    private class AlertChromeClient extends WebChromeClient {
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        	
        	// Shows the page's alert text in the app's cancel popup instead of the WebView's own
        	// dialog.
        	dialog = CommonDialogs.showCancelPopup(SecureWebView.this.getContext(), false, "", message, getContext().getString(R.string.cancel_str)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses the popup, confirms the alert to the page, then finishes
                            // the host activity.
                            dialog.dismiss();
                            result.confirm();
                        	((Activity)context).finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            
            // Returning true tells the WebView that the app handles this alert, so no built-in
            // dialog is shown.
            return true;
        }
    }
}
