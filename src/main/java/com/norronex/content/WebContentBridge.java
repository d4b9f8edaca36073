package com.norronex.content;

import android.webkit.WebView;

import java.util.HashMap;

/**
 * Wraps a WebView and asks its page for audio contents as soon as it is built.
 */
public class WebContentBridge extends AbstractHost {

	public WebView webView;
	public HashMap<String, AudioContent> audioContents = new HashMap<String, AudioContent>();

	public WebContentBridge(WebView webView) {
		this.webView = webView;
		loadAudioContents();
	}
	
	public void loadAudioContents() {
		// The javascript: URL runs the page's getAudioContents function, and no result comes back
		// through this call.
		webView.loadUrl("javascript:getAudioContents()");
	}

}
