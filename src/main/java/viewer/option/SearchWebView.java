package viewer.option;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The dictionary / encyclopedia page of the PDF viewer's search popup. While the network is
 * missing (setNetworkAvailable(false) or a page that fails to load) the error layout is shown in
 * place of the page's layout.
 */
public class SearchWebView extends WebView {

	private final Handler handler;
	private final View contentLayout;
	private final View networkErrorLayout;

	public SearchWebView(Context context, Handler handler, View contentLayout, View networkErrorLayout) {
		super(context);
		this.handler = handler;
		this.contentLayout = contentLayout;
		this.networkErrorLayout = networkErrorLayout;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setUseWideViewPort(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.requestFocus();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				SearchWebView.this.handler.post(new Runnable() {
					@Override
					public void run() {
						setNetworkAvailable(false);
					}
				});
			}
		});
	}

	public void setNetworkAvailable(boolean available) {
		contentLayout.setVisibility(available ? View.VISIBLE : View.GONE);
		networkErrorLayout.setVisibility(available ? View.GONE : View.VISIBLE);
	}

	/**
	 * A page load means the network is there again: the page's layout comes back.
	 */
	@Override
	public void loadUrl(String url) {
		setNetworkAvailable(true);
		super.loadUrl(url);
	}
}
