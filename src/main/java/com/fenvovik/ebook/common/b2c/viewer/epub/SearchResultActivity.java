/*
 * Runs the EPUB viewer's full-text search screen and adds two web tabs that look up the same word
 * in the Daum dictionary and Korean mobile Wikipedia. A keyword of at least two characters is sent
 * to the shared ViewerEpubMainActivity.viewerContainer, which reports back through onStart,
 * onResult and onEnd. onResult appends to the static searchResults list that backs the adapter,
 * and onEnd builds the count label and a touchable side index of spine positions. Because
 * searchKeyword and searchResults are static, the last keyword and its results outlive the
 * activity, so onCreate can rerun the search until resetSearch or the cancel button clears them.
 * The selected tab is marked by its disabled button.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norronex.epub.viewer.SearchResult;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;

import java.util.ArrayList;

import app.viewer.search.SearchResultAdapter;
import viewer.BrightnessHelper;
import viewer.ToastHelper;
import logging.AppLog;
import app.prefs.AppPreferences;

public class SearchResultActivity extends BaseAppCompatActivity {

	private final static String TAG = "SearchResultActivity";

	private ProgressDialog progressDialog;
	private TextView emptyView;
	private LinearLayout scrollbarTouchLayout;
	private LinearLayout networkErrorLayout;
	/**
	 * Shown only when there is at least one result; updateScrollbarIndex and the cancel button
	 * toggle it.
	 */
	public LinearLayout countLayout;
	private WebView naverWebView;
	private WebView wikiWebView;

	private EditText searchEditText;
	private ImageButton searchCancelButton;
	private SearchResultAdapter searchAdapter;

	private Button contentsButton;
	private Button daumButton;
	private Button wikipediaButton;

	/**
	 * Rebuilt by each scheduleHideScrollbar call, so removeCallbacks cancels only the most
	 * recently posted hide.
	 */
	private Runnable hideScrollbarRunnable;

	private final int TAB_DAUM = 0;
	private final int TAB_WIKIPEDIA = 1;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	private final Handler handler;

	private Dialog networkDialog;

	/**
	 * Static, so a later instance of this screen can restore and rerun the last search in
	 * onCreate.
	 */
	private static String searchKeyword;

	/**
	 * Static and shared with searchAdapter, so results from viewerContainer stay in the list when
	 * a new instance of this screen is created.
	 */
	private static final ArrayList<SearchResult> searchResults = new ArrayList<>();
	/**
	 * Filled from the "popupViewSearch" extra; a value longer than one character opens the screen
	 * on the Daum tab.
	 */
	private String popupSearchWord = "";
	/**
	 * Read from the "fixedLayout" extra and handed to SearchResultAdapter when it is built.
	 */
	private boolean fixedLayout = false;
	/**
	 * False while the contents tab is shown; performSearch and onResume use it to decide between
	 * list and web behaviour.
	 */
	private boolean isWebTabSelected = false;
	public ListView searchListView;
	public TextView countText;

    /**
     * Lazy holder: the instance is built on the first getInstance call, through the plain
     * constructor and without onCreate.
     */
    @SuppressLint("StaticFieldLeak")
	private static class InstanceHolder {
        private static final SearchResultActivity instance = new SearchResultActivity();
    }

	public static SearchResultActivity getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Builds the scroll listener and handler only; views are bound later in onCreate through
	 * initViews.
	 */
	public SearchResultActivity() {		
		this.emptyView = null;
		this.searchAdapter = null;
		this.scrollListener = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Idle schedules the side index to hide after a delay, a touch drag cancels a
				// pending hide, and a fling shows the index.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scheduleHideScrollbar();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					handler.removeCallbacks(hideScrollbarRunnable);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					scrollbarTouchLayout.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};

		handler = new Handler();
	}

	/**
	 * The search views must be bound before the tab buttons, web views and search listener,
	 * because their handlers use searchEditText, emptyView and searchListView.
	 */
	private void initViews() {
		((Button) findViewById(R.id.viewer_popup_close_btn)).setOnClickListener(new CloseClickListener());

		networkErrorLayout = (LinearLayout) findViewById(R.id.viewer_search_network_error_layout);

		AppLog.debugTagged(TAG, "mSearchKeyWord " + searchKeyword);

		initSearchViews();
		initTabButtons();
		initWebViews();
		setSearchListener();		
	}

	/**
	 * The null check covers calls made before initSearchViews has bound the field.
	 */
	private void hideKeyboard() {		
		if (searchEditText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	private class ContentsTabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			contentsButton.setEnabled(false);
			daumButton.setEnabled(true);
			wikipediaButton.setEnabled(true);
			isWebTabSelected = false;
			
			// Reruns the search with the current edit text so the list is refilled when the user
			// returns from a web tab.
			if (popupSearchWord != null && popupSearchWord.length() > 1) {			 
				searchEditText.clearFocus();
				hideKeyboard();
				performSearch(searchEditText);
			}
			// The empty view is shown explicitly because a web tab may have hidden it.
			if (searchResults.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}

			networkErrorLayout.setVisibility(View.GONE);

			searchListView.setVisibility(View.VISIBLE);

			naverWebView.setVisibility(View.GONE);
			wikiWebView.setVisibility(View.GONE);
		}
	}

	private int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * The contents tab starts selected, shown by its disabled button.
	 */
	private void initTabButtons() {		
		contentsButton = (Button) findViewById(R.id.btn_viewer_searchlist_contents);
		daumButton = (Button) findViewById(R.id.btn_viewer_searchlist_daum);
		wikipediaButton = (Button) findViewById(R.id.btn_viewer_searchlist_wikipedia);		
		contentsButton.setEnabled(false);
		isWebTabSelected = false;

		contentsButton.setOnClickListener(new ContentsTabClickListener());
		daumButton.setOnClickListener(new DaumTabClickListener());
		wikipediaButton.setOnClickListener(new WikipediaTabClickListener());
	}

	private void initSearchViews() {	
		scrollbarTouchLayout = (LinearLayout) findViewById(R.id.viewer_searchlist_scrollbar_touch);

		searchEditText = (EditText) findViewById(R.id.viewer_searchlist_search_edit);
		// Focus goes to the field first; onResume decides whether the soft keyboard opens.
		searchEditText.requestFocus();
		searchEditText.addTextChangedListener(new SearchTextWatcher());
		searchEditText.setOnKeyListener(new SearchKeyListener());

		ImageButton searchButton = (ImageButton) findViewById(R.id.viewer_searchlist_search_btn);
		searchButton.setOnClickListener(new SearchClickListener());
		
		searchCancelButton = (ImageButton) findViewById(R.id.viewer_searchlist_search_cancel);	
		searchCancelButton.setOnClickListener(new CancelClickListener());

		countLayout = (LinearLayout) findViewById(R.id.viewer_searchlist_count_layout);
		countText = (TextView)findViewById(R.id.viewer_searchlist_count);

		searchListView = (ListView) findViewById(R.id.viewer_searchlist_popup_list);
		emptyView = (TextView) findViewById(R.id.empty);
		emptyView.setText(R.string.viewer_alert_txt_noSearchKeyword);
		// With no results the list shows emptyView, whose text moves from "no keyword" to "no
		// data" once a search ends.
		searchListView.setEmptyView(emptyView);
		
		// The adapter wraps the static searchResults list, so onResult only has to add to that
		// list and notify.
		searchAdapter = new SearchResultAdapter(this, R.layout.viewer_searchlist_item, searchResults, fixedLayout);

		searchAdapter.setKeyword(searchEditText.getText().toString());
		searchListView.setAdapter(searchAdapter);		
	}

	private void initWebViews() {
		naverWebView = (WebView) findViewById(R.id.viewer_searchlist_webview_naver_layout);
		naverWebView.setWebViewClient(new SearchWebViewClient());
		// Both web views run JavaScript, lay out at page width and use DOM storage, so the mobile
		// pages render as they would in a browser.
		naverWebView.getSettings().setJavaScriptEnabled(true);
		naverWebView.getSettings().setUseWideViewPort(true);
		naverWebView.getSettings().setLoadWithOverviewMode(true);
		naverWebView.getSettings().setDomStorageEnabled(true);
		naverWebView.setVisibility(View.GONE);

		wikiWebView = (WebView) findViewById(R.id.viewer_searchlist_webview_wiki_layout);
		wikiWebView.setWebViewClient(new SearchWebViewClient());
		wikiWebView.getSettings().setJavaScriptEnabled(true);
		wikiWebView.getSettings().setUseWideViewPort(true);
		wikiWebView.getSettings().setLoadWithOverviewMode(true);
		wikiWebView.getSettings().setDomStorageEnabled(true);
		wikiWebView.setVisibility(View.GONE);
	}

	/**
	 * Returns RESULT_CANCELED with the launching intent to the caller before finishing.
	 */
	private void closeWithResult() {
		Intent intent = getIntent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	private class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Stops any search still running in the shared container so that no further results
			// reach this closing screen.
			ViewerEpubMainActivity.viewerContainer.cancelSearch();
			closeWithResult();
		}
	}

	/**
	 * notifyDataSetChanged runs even when the list was already empty, so the list view always
	 * refreshes.
	 */
	private void clearSearchResults() {
		if (!searchResults.isEmpty()) {
			searchResults.clear();
			searchAdapter.clear();
		}		
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears history, cache and drawn content so that an earlier lookup cannot show under a new
	 * keyword.
	 */
	private void clearNaverWebView() {
		naverWebView.clearHistory();
		naverWebView.clearCache(true);
		naverWebView.clearView();
	}

	private void clearWikiWebView() {
		wikiWebView.clearHistory();
		wikiWebView.clearCache(true);
		wikiWebView.clearView();
	}

	/**
	 * The Daum tab renders in naverWebView and the Wikipedia tab in wikiWebView. The keyword goes
	 * into the URL encoded, e.g. "apple" gives q=apple.
	 */
	private void loadSearchPage(WebView webView, int tab) {
		// The keyword is read from the edit field, not from searchKeyword, so unsent edits are
		// used.
		String url = null;		
		String searchText = ((EditText) findViewById(R.id.viewer_searchlist_search_edit)).getText().toString();

		// Both views are cleared whichever tab loads, so switching tabs never shows a stale page.
		clearNaverWebView();
		clearWikiWebView();

		// An empty field loads nothing and falls back to the empty view.
		if (searchText.equals("")) {
			emptyView.setVisibility(View.VISIBLE);
			naverWebView.setVisibility(View.GONE);
			wikiWebView.setVisibility(View.GONE);
			return;
		}

		if (tab == TAB_DAUM) {
			if (searchText.length() > 0) {
				url = "http://dic.daum.net/search.do?q=Keyword&dic=all";
				url = url.replace("Keyword", Uri.encode(searchText));
				naverWebView.setVisibility(View.VISIBLE);
			} else {
				url = "http://dic.daum.net/index.do?dic=all";
			}
		} else {
			if (searchText.length() > 0) {
				url = "http://ko.m.wikipedia.org/wiki/" + Uri.encode(searchText);
				wikiWebView.setVisibility(View.VISIBLE);
			} else {
				url = "http://ko.m.wikipedia.org/";
			}
		}
		webView.loadUrl(url);
	}

	private class DaumTabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			contentsButton.setEnabled(true);
			daumButton.setEnabled(false);
			wikipediaButton.setEnabled(true);
			// Marks a web tab as selected so a later performSearch loads a page as well as
			// searching the book.
			isWebTabSelected = true;

			emptyView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.GONE);

			hideKeyboard();
			searchListView.setVisibility(View.GONE);

			// A page loads only when the network is up and NetworkUtils.checkLock passes;
			// otherwise the error layout and dialog are shown.
			if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
				naverWebView.setVisibility(View.VISIBLE);
				wikiWebView.setVisibility(View.GONE);
				loadSearchPage(naverWebView, TAB_DAUM);
			} else {
				showNetworkErrorDialog();
				networkErrorLayout.setVisibility(View.VISIBLE);
				wikiWebView.setVisibility(View.GONE);
			}
		}
	}

	private class WikipediaTabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			contentsButton.setEnabled(true);
			daumButton.setEnabled(true);
			wikipediaButton.setEnabled(false);
			isWebTabSelected = true;

			emptyView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.GONE);

			hideKeyboard();

			searchListView.setVisibility(View.GONE);

			// Same gate as the Daum tab, but on success the Wikipedia view is shown and the Daum
			// view is hidden.
			if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
				wikiWebView.setVisibility(View.VISIBLE);
				naverWebView.setVisibility(View.GONE);
				loadSearchPage(wikiWebView, TAB_WIKIPEDIA);
			} else {
				networkErrorLayout.setVisibility(View.VISIBLE);
				naverWebView.setVisibility(View.GONE);
				showNetworkErrorDialog();
			}
		}
	}

	/**
	 * Hides the side index 1500 ms after scrolling or touching stops.
	 */
	private void scheduleHideScrollbar() {
		hideScrollbarRunnable = new Runnable() {
			@Override
			public void run() {
				scrollbarTouchLayout.setVisibility(View.GONE);
			}
		};
		handler.postDelayed(hideScrollbarRunnable, 1500);
	}

	/**
	 * The dialog is created once and reused; show makes it non-cancelable until onEnd hides it;
	 * exceptions are logged and swallowed.
	 */
	private void showProgress(boolean show) {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			if (show) {
				progressDialog.setMessage(getString(R.string.viewer_loading_comment));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} else {
				progressDialog.cancel();									
			}
		} catch (Exception ex) {
			AppLog.errorWithTrace(TAG, ex);
		}
	}

	private class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			performSearch(searchEditText);
		}		
	}

	/**
	 * Needs at least two characters: "a" only shows the hint and a toast, while "ab" clears old
	 * results and starts a new search in the book.
	 */
	private void performSearch(EditText searchText) {
		String keyword = searchText.getText().toString();

		// Any running search is cancelled first so that results from the old keyword are not mixed
		// into the new list.
		ViewerEpubMainActivity.viewerContainer.cancelSearch();

		if (keyword.equals("") || keyword.length() <= 1) {
			searchText.setHint(getString(R.string.viewer_search_length_hint));
			emptyView.setText(getString(R.string.viewer_alert_txt_noSearchKeyword));
			searchAdapter.notifyDataSetChanged();
			
			ToastHelper.showToast(this,"두 글자 이상 입력해주세요");
		} else {
			// Stored statically so that reopening the screen reruns this keyword.
			searchKeyword = keyword;
			emptyView.setText("");
			clearSearchResults();
			searchAdapter.setKeyword(keyword);

			hideKeyboard();
			// Results arrive asynchronously through the listener set in setSearchListener.
			ViewerEpubMainActivity.viewerContainer.startSearch(keyword);
			searchEditText.clearFocus();

			if (isWebTabSelected) {
				if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
					// The disabled Daum button means the Daum tab is selected; otherwise the
					// Wikipedia tab is.
					if (daumButton.isEnabled() == false) {					 
						loadSearchPage(naverWebView, TAB_DAUM);
					} else {
						loadSearchPage(wikiWebView, TAB_WIKIPEDIA);
					}
				} else {
					showNetworkErrorDialog();
					networkErrorLayout.setVisibility(View.VISIBLE);
					wikiWebView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Registers this activity's callbacks on the shared viewerContainer; each result is appended
	 * as it arrives, and onEnd builds the count and side index.
	 */
	private void setSearchListener() {
		ViewerEpubMainActivity.viewerContainer.setOnSearchResult(new ViewerContainer.OnSearchResultListener() {
			
			@Override
			public void onStart() {			
				showProgress(true);	
				hideKeyboard();
			}
			
			@Override
			public void onEnd() {				
				// The empty text switches to "no data" only after the search ends, so a search
				// still running does not look empty.
				emptyView.setText(getString(R.string.viewer_alert_txt_noSearchData));
				
				showProgress(false);
				updateScrollbarIndex();
				hideKeyboard();
			}
			
			@Override
			public void onResult(SearchResult r) {	
				// Appends to the static list that backs the adapter, then notifies so the row
				// shows at once.
				searchResults.add(r);
				searchAdapter.notifyDataSetChanged();
			}
		});			
	}

	/**
	 * Shows a confirm/cancel popup; one of the three handlers opens Wi-Fi settings and the other
	 * two only dismiss it.
	 */
	private void showNetworkErrorDialog() {
		try {
			networkDialog = CommonDialogs.showConfirmCancelPopup(this, true, true,
					getString(R.string.noti_str),
					getString(R.string.viewer_network_connection_error2),
					getString(R.string.cancel_str),
					getString(R.string.confirm_move_wifi),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							networkDialog.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openWifiSettings();
							networkDialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							networkDialog.dismiss();
						}
					});
		} catch (Exception e) {
			AppLog.errorWithTrace(TAG, e);
		}
	}

	private void openWifiSettings() {
		Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(wifiIntent);
	}
	
	/**
	 * Clearing the text fires SearchTextWatcher with empty text, which hides the cancel button
	 * again and restores the hint.
	 */
	private class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			view.setVisibility(View.VISIBLE);
			searchCancelButton.setVisibility(View.VISIBLE);
			searchEditText.setText("");
			// Set to an empty string, not null; onCreate treats either one as "no previous
			// search".
			searchKeyword = "";

			countLayout.setVisibility(View.GONE);

			clearNaverWebView();
			clearWikiWebView();
			wikiWebView.setVisibility(View.GONE);
			naverWebView.setVisibility(View.GONE);

			clearSearchResults();			
			emptyView.setText(R.string.viewer_alert_txt_noSearchKeyword);
		}
	}

	/**
	 * Clears the static keyword and results without touching views, so it also works when this
	 * screen has no views bound.
	 */
	public void resetSearch() {		
		if (searchKeyword != null) {
			searchKeyword = null;
		}
		if (!searchResults.isEmpty()) {
			
			searchResults.clear();
		}
	}
	
	/**
	 * Rebuilds the count label and the side index of spine positions from the current results; it
	 * is called when a search ends.
	 */
	public void updateScrollbarIndex() {
		scrollbarTouchLayout.removeAllViews();
		final ArrayList<Integer> markers = new ArrayList<>();
		ArrayList<Integer> removeIndexs = new ArrayList<>();
		ArrayList<String> titles = new ArrayList<>();
		ArrayList<String> removeTitles = new ArrayList<>();

		int count = searchResults.size();

		// One marker per spine item where the results move to a new one
		for (int i = 0; i < count; i++) {
			// For results with spineIndex 3,3,5,5,5,8 this gives markers 0,2,5 and titles
			// "3","5","8".
			if (i == 0) {
				markers.add(i);
				titles.add(String.valueOf(searchResults.get(i).spineIndex));
			} else {
				if (searchResults.get(i).spineIndex != searchResults.get(i - 1).spineIndex) {
					markers.add(i);
					titles.add(String.valueOf(searchResults.get(i).spineIndex));
				}
			}
		}
		// With no results the count row is hidden and the index stays empty.
		if (count < 1) {
			countLayout.setVisibility(View.GONE);
		} else {
			countLayout.setVisibility(View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			String countStr = String.format(getString(R.string.viewer_searchlist_count_txt), count);
			builder.append(countStr);

			String strCount = String.valueOf(count);
			// Bolds the first occurrence of the number in the formatted text, e.g. "42" inside the
			// count string.
			int idx = countStr.indexOf(strCount);
			builder.setSpan(new StyleSpan(Typeface.BOLD), idx, idx + strCount.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			countText.setText(builder);
		}

		// Too many markers: keep evenly spaced ones plus the last
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			if (titles.size() > 7) {
				// For 15 titles the interval is 2, so titles 0,2,4,6,8,10 and the last, 14, are
				// kept: seven markers.
				int pageinfoInterval = titles.size() / 6;
				int lastPage = titles.size();

				for (int i = 0; i < 6; i++) {
					removeIndexs.add(markers.get(pageinfoInterval * i));
					removeTitles.add(titles.get(pageinfoInterval * i));
				}

				removeIndexs.add(markers.get(lastPage - 1));
				removeTitles.add(titles.get(lastPage - 1));

				markers.clear();
				markers.addAll(removeIndexs);

				titles.clear();
				titles.addAll(removeTitles);
			}
		} else {			
			// Portrait keeps up to 13: for 20 titles the interval is 1, so titles 0 to 11 and the
			// last, 19, remain.
			if (titles.size() > 13) {
				int pageinfoInterval = titles.size() / 12;
				int lastPage = titles.size();

				for (int i = 0; i < 12; i++) {
					removeIndexs.add(markers.get(pageinfoInterval * i));
					removeTitles.add(titles.get(pageinfoInterval * i));
				}

				removeIndexs.add(markers.get(lastPage - 1));
				removeTitles.add(titles.get(lastPage - 1));

				markers.clear();
				markers.addAll(removeIndexs);

				titles.clear();
				titles.addAll(removeTitles);
			}
		}
		// Each label gets weight 1, so the labels share the index height equally and line up with
		// the touch bands below.
		for (int i = 0; i < titles.size(); i++) {
			TextView tv = new TextView(SearchResultActivity.this);
			tv.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = (float) 1;
			tv.setSingleLine();
			tv.setLayoutParams(lp);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(10);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(titles.get(i));

			scrollbarTouchLayout.addView(tv);
		}

		scrollbarTouchLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Down and move events jump the list; any other action schedules the index to
				// hide.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					float touchMinuHeight;
				
					if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
						// The touchable height is 250 dp in landscape and 500 dp in portrait,
						// converted to pixels.
						touchMinuHeight = WindowUtil.pxFromDipScaled(SearchResultActivity.this, 250);
					} else {
						touchMinuHeight = WindowUtil.pxFromDipScaled(SearchResultActivity.this, 500);
					}
					float minuHeight = touchMinuHeight;
					float maxWidth = WindowUtil.pxFromDipScaled(SearchResultActivity.this, 45);					

					// Only touches within the 45 dp wide strip and inside that height move the
					// list.
					if (event.getX() > 0 && event.getX() < maxWidth) {
						
						if (event.getY() > 0 && event.getY() < minuHeight && !markers.isEmpty()) {
							
							boolean lastTitle = true;
							int minHeight = 0;							
							// With 1000 px and 4 markers each band is 250 px; y = 600 matches i =
							// 3 (500 to 750), so the list jumps to markers[2].
							float d = minuHeight / markers.size();
							
							// Jump to the marker whose band contains the touch
							for (int i = 1; i < markers.size(); i++) {
								if ((i - 1) * d <= event.getY() && i * d > event.getY()) {
							
									searchListView.setSelectionFromTop(markers.get(i - 1), minHeight);
									lastTitle = false;
									break;
								}
							}

							// A touch in the bottom band matches no loop step, so the last marker
							// is used.
							if (lastTitle) {
								searchListView.setSelectionFromTop(markers.get(markers.size() - 1), minHeight);								
							}
						}						
					}					
					// The index stays visible while it is touched, and any pending hide is
					// cancelled.
					scrollbarTouchLayout.setVisibility(View.VISIBLE);
					handler.removeCallbacks(hideScrollbarRunnable);
				} else {				
					scheduleHideScrollbar();

				}
				// Returns true so the following move and up events arrive here.
				return true;
			}
		});
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.infoTagged(TAG, "Activity Create");

		Intent intent = getIntent();
		if (intent != null) {
			// Both extras are optional; a missing word leaves popupSearchWord null, which the
			// checks below allow for.
			popupSearchWord = intent.getStringExtra("popupViewSearch");
			fixedLayout = intent.getBooleanExtra("fixedLayout", false);
		}

		setContentView(R.layout.viewer_searchlist_popup);
		initViews();
		searchListView.setOnScrollListener(scrollListener);

		// A popup word has priority: it is stored as the keyword and the Daum tab is clicked,
		// which loads the dictionary page.
		if (popupSearchWord != null && popupSearchWord.length() > 1) {		
			searchEditText.setText(popupSearchWord);
			searchCancelButton.setVisibility(View.VISIBLE);

			SearchResultActivity.searchKeyword = popupSearchWord;
			daumButton.performClick();
		} else if (searchKeyword != null && searchKeyword.length() != 0) {			
			searchEditText.setText(searchKeyword);
			searchCancelButton.setVisibility(View.VISIBLE);
			searchEditText.clearFocus();
			hideKeyboard();
			performSearch(searchEditText);
		} else {
			searchEditText.setHint(getString(R.string.viewer_search_length_hint));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	


	@Override
	public void onBackPressed() {		
		// Sets the canceled result before the default back handling finishes the activity.
		closeWithResult();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The keyboard opens only on the contents tab while there are no results; otherwise it
		// stays hidden.
		if (isWebTabSelected == false && searchResults.size() == 0) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		// Re-applies the viewer's brightness choice, system or custom, each time the screen
		// returns.
		boolean isSystemSettingBright = AppPreferences.Companion.getInstance().getSystemBrightnessCheck();
		BrightnessHelper.restoreBrightness(this, isSystemSettingBright);
	}
	
	/**
	 * Assigned in the constructor and attached to searchListView in onCreate.
	 */
	OnScrollListener scrollListener;	
	
	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			AppLog.debugTagged(TAG, "afterTextChanged : " + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			AppLog.debugTagged(TAG, "beforeTextChanged : " + s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			AppLog.debugTagged(TAG, "onTextChanged : " + s);

			// Text shows the cancel button and the filled background; empty text hides the button
			// and restores the hint.
			if (s.length() > 0) {
				searchCancelButton.setVisibility(View.VISIBLE);
				searchEditText.setBackgroundResource(R.drawable.pdf_edt_bg2);
			} else {
				searchCancelButton.setVisibility(View.GONE);
				searchEditText.setHint(getString(R.string.viewer_search_length_hint));
				searchEditText.setBackgroundResource(R.drawable.pdf_edt_bg);
			}
		}
	}

	private class SearchKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			AppLog.debugTagged(TAG, "search OnKeyListener KeyCode " + keyCode);
			if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
				// Only the first key-down starts a search, so a held or repeated Enter or Search
				// key does not start it again; returning true consumes the key.
				if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {			
					
					performSearch((EditText) v);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Setting a WebViewClient keeps link navigation inside the WebView instead of handing it to a
	 * browser.
	 */
	private class SearchWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Focus moves to the loaded page so it can be scrolled and used without another tap.
			view.requestFocus();
		}
	}
}
