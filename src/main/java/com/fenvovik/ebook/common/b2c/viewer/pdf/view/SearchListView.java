/*
 * Builds and runs a search panel for the PDF viewer with three tabs: an in-document result list
 * backed by pdfView, and two SearchWebView pages loaded from the search keyword. Typed text flows
 * through SearchTextWatcher into keyword. search() then copies it into pdfView and dispatches on
 * whichever tab is selected, so tab selection must be set before search runs. In-document results
 * arrive later through onUpdate message IDs, which refresh the adapter, status text and result
 * count. The close button, back key, outside taps and result taps send numeric messages to the
 * supplied handler instead of acting on the activity directly.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.viewer.pdf.adapter.SearchListAdapter;
import viewer.ToastHelper;
import viewer.WindowHelper;
import logging.AppLog;
import eb.ContentsItem2;
import db.NavigatorContract;
import gb.FileUtil2;
import gb.ViewUtil2;
import viewer.option.SearchWebView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;

public class SearchListView implements NavigatorContract {

    private final String tag = SearchListView.class.getSimpleName();

    private final Context context;
    private final Handler handler;
    private final BCPdfView pdfView;
    private final LinearLayout rootView;
    private SearchListAdapter resultAdapter = null;
    private ListView resultList = null;
    private ImageView contentsTab;
    private ImageView daumTab;
    private ImageView wikiTab;

    private View tab1Indicator, tab2Indicator, tab3Indicator;
    private TextView tab1Label, tab2Label, tab3Label;
    private Button closeButton;
    private final ViewGroup container;
    /**
     * Set by show() and cleared by hide(). onUpdate refreshes the result list and count only while
     * this is true, so results that arrive for a hidden panel are not shown.
     */
    private boolean visible = false;
    private boolean searchMode = false;

    private Dialog errorDialog;

    /**
     * Latest text from the search box, written by SearchTextWatcher on every change. It stays null
     * until the first change, and search() then falls back to pdfView's stored keyword.
     */
    private String keyword;
    private RelativeLayout resultCountLayout;
    private TextView resultCountText;
    private EditText searchEdit;
    private ImageButton searchCancelButton;
    private TextView emptyText = null;
    private ViewGroup wikiLayout;
    private ViewGroup naverLayout;
    private ViewGroup networkErrorLayout;
    private ImageButton searchButton;
    private SearchWebView daumWebView;
    private SearchWebView wikiWebView;
    private Boolean fullscreen;

    /**
     * Builds the whole panel eagerly. The context is later cast to Activity and
     * ViewerPdfMainActivity, so it must be that activity.
     */
    public SearchListView(Context context, Handler handler, BCPdfView pdfView, ViewGroup container, boolean visibleContents, boolean fullscreen) {
        this.context = context;
        this.handler = handler;
        this.pdfView = pdfView;
        this.container = container;
        this.fullscreen = fullscreen;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a non-null root attaches the layout to it and returns the root itself, so
        // rootView is container and the cast requires container to be a LinearLayout.
        this.rootView = (LinearLayout) inflater.inflate(R.layout.viewerpdf_searchlist_view, container);

        WindowHelper.setImmersive(context);

        // The order matters. setUpTabs sets the tab selection before setUpSearchUi may call
        // search(false), and the web views are created only afterwards, so that early search can
        // reach only the contents branch.
        initViews();
        setUpTabs(visibleContents);
        setUpSearchUi();
        setUpDaumView();
        setUpWikiView();
    }

    private void initViews() {
        closeButton = (Button)rootView.findViewById(R.id.viewer_popup_close_btn);

        contentsTab = (ImageView)rootView.findViewById(R.id.btn_viewer_searchlist_contents);
        daumTab = (ImageView)rootView.findViewById(R.id.btn_viewer_searchlist_daum);
        wikiTab = (ImageView)rootView.findViewById(R.id.btn_viewer_searchlist_wikipedia);
        StoreLauncher.applyHandPointer(context, contentsTab, daumTab, wikiTab);

        tab1Indicator = rootView.findViewById(R.id.tab1);
        tab2Indicator = rootView.findViewById(R.id.tab2);
        tab3Indicator = rootView.findViewById(R.id.tab3);
        tab1Label = (TextView) rootView.findViewById(R.id.tab1txv);
        tab2Label = (TextView) rootView.findViewById(R.id.tab2txv);
        tab3Label = (TextView) rootView.findViewById(R.id.tab3txv);
        resultList = (ListView) rootView.findViewById(R.id.viewer_searchlist_popup_list);
        resultCountLayout = (RelativeLayout) rootView.findViewById(R.id.viewer_search_result_count);
        resultCountText = (TextView) rootView.findViewById(R.id.viewer_search_result_count_text);
        emptyText = (TextView) rootView.findViewById(R.id.empty);
        searchEdit = (EditText) rootView.findViewById(R.id.viewer_searchlist_search_edit);
        searchCancelButton = (ImageButton) rootView.findViewById(R.id.viewer_searchlist_search_cancel);
        searchButton = (ImageButton) rootView.findViewById(R.id.viewer_searchlist_search_btn);
        wikiLayout = (ViewGroup) rootView.findViewById(R.id.viewer_searchlist_webview_wiki_layout);
        naverLayout = (ViewGroup) rootView.findViewById(R.id.viewer_searchlist_webview_naver_layout);
        networkErrorLayout = (ViewGroup) rootView.findViewById(R.id.viewer_search_network_error_layout);
    }

    private void hideKeyboard() {
        if (searchEdit != null) {
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        }
    }

    private void setUpSearchUi() {
        resultAdapter = new SearchListAdapter(context, this.pdfView);
        this.resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new ContentsItemClickListener());
        // Starts with message type 0 and registers emptyText as the list's empty view, so the list
        // shows that text whenever the adapter has no items.
        showEmptyMessage(0);
        resultList.setEmptyView(emptyText);

        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnKeyListener(new SearchKeyListener());
        searchCancelButton.setOnClickListener(new ClearClickListener());

        // Filling in the box fires SearchTextWatcher, which copies the stored keyword into keyword
        // and shows the cancel button.
        if (pdfView.getSearchKeyword() != null && !pdfView.getSearchKeyword().equals("")) {
            searchEdit.setText(pdfView.getSearchKeyword());
        }

        searchEdit.setHint(R.string.viewer_search_length_hint);
        searchButton.setOnClickListener(new SearchClickListener());

        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);


        if (pdfView.getSearchKeyword().length() > 0) {
            searchEdit.setBackgroundResource(R.drawable.pdf_edt_bg2);
            searchCancelButton.setVisibility(View.VISIBLE);
        } else {
            searchCancelButton.setVisibility(View.GONE);
        }

        // Runs a stored search of two or more characters right away. Only the contents tab can be
        // selected at this point, so this reaches searchContents or no branch at all.
        if (pdfView.getSearchKeyword() != null && pdfView.getSearchKeyword().length() > 1) {
            search(false);
        }

        resultList.setOnScrollListener(new ScrollListener());
    }

    private void setUpDaumView() {
        daumWebView = new SearchWebView(context, handler, naverLayout, networkErrorLayout);
        naverLayout.addView(daumWebView);
    }

    private void setUpWikiView() {
        wikiWebView = new SearchWebView(context, handler, wikiLayout, networkErrorLayout);
        wikiLayout.addView(wikiWebView);
    }

    /**
     * Drops the back history, the cache including disk files (the true argument) and the current
     * page, so a new query never shows the previous page.
     */
    private void clearDaumView() {
        daumWebView.clearHistory();
        daumWebView.clearCache(true);
        daumWebView.clearView();
    }

    private void clearWikiView() {
        wikiWebView.clearHistory();
        wikiWebView.clearCache(true);
        wikiWebView.clearView();
    }

    /**
     * Hands the in-document search to pdfView. onUpdate handles the 7201, 7202 and 7203 messages
     * that report its progress.
     */
    private void searchContents(String keyword) {
        AppLog.debug2("contents : " + keyword);
        pdfView.startSearch(keyword);

    }

    /**
     * The keyword parameter is only logged; the page is loaded from pdfView's keyword, which
     * search() has just set. With no network, the view is flagged unavailable and the Wi-Fi dialog
     * appears. With an empty keyword, the view is hidden and emptyText is shown instead.
     */
    private void searchDaum(String keyword) {
        AppLog.debug2("daum : " + keyword);
        clearDaumView();

        if (!NetworkUtils.isNetworkConnected() || !NetworkUtils.isNetworkAvailable()) {
            daumWebView.setNetworkAvailable(false);
            showNetworkError();
        } else {
            if (pdfView.getSearchKeyword() != null && !pdfView.getSearchKeyword().equals("")) {
                daumWebView.setVisibility(View.VISIBLE);
                // Uri.encode percent-escapes the keyword, so spaces and non-ASCII text stay inside
                // the q query parameter.
                daumWebView.loadUrl("http://m.dic.daum.net/search.do?q=" + Uri.encode(pdfView.getSearchKeyword()));
            } else {
                daumWebView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as searchDaum, but for wikiWebView, with the encoded keyword appended as a path
     * segment.
     */
    private void searchWiki(String keyword) {
        AppLog.debug2("wiki : " + keyword);
        clearWikiView();

        if (!NetworkUtils.isNetworkConnected() || !NetworkUtils.isNetworkAvailable()) {
            wikiWebView.setNetworkAvailable(false);
            showNetworkError();
        } else {
            if (pdfView.getSearchKeyword() != null && !pdfView.getSearchKeyword().equals("")) {
                wikiWebView.setVisibility(View.VISIBLE);
                wikiWebView.loadUrl("http://ko.m.wikipedia.org/wiki/" + Uri.encode(pdfView.getSearchKeyword()));
            } else {
                wikiWebView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Central search entry point. forceSearch skips the two-character minimum: tab clicks pass
     * true, while the search button, Enter key and construction pass false. Example: typing "a"
     * leaves keyword as "a", whose trimmed length 1 is below 2, so a toast appears and nothing is
     * searched. "ab" passes, is stored in pdfView, then goes to whichever tab isSelected.
     */
    private void search(boolean forceSearch) {
        hideKeyboard();

        final String compareKeyword = pdfView.getSearchKeyword();

        // keyword is null only before any text change, so the keyword already stored in pdfView is
        // used.
        if (keyword == null) {
            keyword = compareKeyword;
        }

        if (keyword.trim().length() < 2 && !forceSearch) {
            ToastHelper.showToast(context, "두 글자 이상 입력해주세요");
            return;
        }

        // The keyword must be stored first, because every branch below, and searchDaum and
        // searchWiki, read it back from pdfView.
        pdfView.setSearchKeyword(keyword);

        if (contentsTab.isSelected()) {
            searchContents(pdfView.getSearchKeyword());
        } else if (wikiTab.isSelected()) {
            wikiWebView.clearView();
            searchWiki(pdfView.getSearchKeyword());
        } else if (daumTab.isSelected()) {
            daumWebView.clearView();
            searchDaum(pdfView.getSearchKeyword());
        }
    }

    /**
     * Type 0 sets the no-keyword text, 1 the searching text and 2 the no-results text. Any other
     * value only hides the result count, which every call does first.
     */
    private void showEmptyMessage(int type) {
        resultCountLayout.setVisibility(View.GONE);
        resultCountText.setText("");

        switch (type) {
            case 0:
                emptyText.setText(R.string.viewer_alert_txt_noSearchKeyword);
                break;
            case 1:
                emptyText.setText(R.string.viewer_alert_txt_searching);
                break;
            case 2:
                emptyText.setText(R.string.viewer_alert_txt_noSearchData);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog returned here is kept in errorDialog so that each of the three listeners can
     * dismiss it; only the second opens Wi-Fi settings first. Failures while building the dialog
     * are logged, not thrown.
     */
    private void showNetworkError() {
        try {
            this.errorDialog = CommonDialogs.showConfirmCancelPopup(context, true, true, context.getString(R.string.noti_str), context.getString(R.string.viewer_network_connection_error2), context.getString(R.string.cancel_str), context.getString(R.string.confirm_move_wifi), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWifiSettings();
                    errorDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
        } catch (Exception e) {
            AppLog.errorWithTrace("Viewer", e);
        }
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }
    
    /**
     * Switches the visible content to the tapped tab, then updates the selection, the optional
     * search, the indicators and the label colours. The three flags compare by identity against
     * the tab views, so a view that is none of them changes no content and deselects all three
     * tabs.
     */
    private void selectTab(View v, boolean execSearch) {

        boolean isContents = (v == contentsTab);
        boolean isDaum = (v == daumTab);
        boolean isWiki = (v == wikiTab);

        if (isContents) {
            resultList.setVisibility(View.VISIBLE);
            // On the contents tab the empty view shows only when pdfView holds no results: 0
            // results gives VISIBLE, 3 results gives GONE.
            resultList.getEmptyView().setVisibility((pdfView.getSearchResults().size() > 0 ? View.GONE : View.VISIBLE));
            daumWebView.setVisibility(View.GONE);
            wikiWebView.setVisibility(View.GONE);
        } else if (isDaum) {
            resultCountLayout.setVisibility(View.GONE);
            resultCountText.setText("");
            hideKeyboard();
            resultList.setVisibility(View.GONE);
            resultList.getEmptyView().setVisibility(View.GONE);
            daumWebView.setVisibility(View.VISIBLE);
            wikiWebView.setVisibility(View.GONE);
        } else if (isWiki) {
            resultCountLayout.setVisibility(View.GONE);
            resultCountText.setText("");
            hideKeyboard();
            resultList.setVisibility(View.GONE);
            resultList.getEmptyView().setVisibility(View.GONE);
            daumWebView.setVisibility(View.GONE);
            wikiWebView.setVisibility(View.VISIBLE);
        }

        // Selection must be updated before search(), because search() picks its branch from
        // isSelected().
        contentsTab.setSelected(isContents);
        daumTab.setSelected(isDaum);
        wikiTab.setSelected(isWiki);

        // Tab clicks pass true, which also makes search() skip the length check. show() passes
        // false and runs no search.
        if (execSearch) {
            search(execSearch);
        }


        tab1Indicator.setVisibility((isContents ? View.VISIBLE : View.INVISIBLE));
        tab2Indicator.setVisibility((isDaum ? View.VISIBLE : View.INVISIBLE));
        tab3Indicator.setVisibility((isWiki ? View.VISIBLE : View.INVISIBLE));

        // The selected tab's label takes colour 26 and the others take colour 25, each read from
        // the .data field of the returned theme value.
        tab1Label.setTextColor((isContents ? ThemeUtil.getFenvovikColor26(context) : ThemeUtil.getFenvovikColor25(context)).data);
        tab2Label.setTextColor((isDaum ? ThemeUtil.getFenvovikColor26(context) : ThemeUtil.getFenvovikColor25(context)).data);
        tab3Label.setTextColor((isWiki ? ThemeUtil.getFenvovikColor26(context) : ThemeUtil.getFenvovikColor25(context)).data);
    }

    /**
     * Wires the tab and outside-tap listeners and sets the first selection. Only the contents tab
     * can start selected, and only when visibleContents is true.
     */
    private void setUpTabs(boolean visibleContents) {

        WindowUtil.applyWindowInsets((Activity) context, rootView, fullscreen);

        rootView.setOnClickListener(new OutsideClickListener());
        contentsTab.setOnClickListener(new TabClickListener());
        daumTab.setOnClickListener(new TabClickListener());
        wikiTab.setOnClickListener(new TabClickListener());

        contentsTab.setSelected(visibleContents);
        daumTab.setSelected(false);
        wikiTab.setSelected(false);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same handler message that the back key, outside taps and result taps send.
                handler.sendEmptyMessage(1001);
            }
        });
    }

    @Override
    public void show() {
        this.visible = true;
        selectTab(contentsTab, false);
        this.container.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
    }

    @Override
    public boolean setMode(boolean flag) {
        AppLog.logDebug(tag, "isMode ==> " + flag);
        if (flag) {
            this.searchMode = flag;
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        AppLog.info5(tag + "destroy");

        ViewUtil2.releaseViews(rootView);

        WindowHelper.setFullScreen(context);
        ((ViewerPdfMainActivity) context).getStatusBackView().setVisibility(View.GONE);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {

        AppLog.debug2("dispatchKeyEvent search : action : " + event.getAction() + ", keycode : " + event.getKeyCode());

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    hideKeyboard();
                    handler.sendEmptyMessage(1001);
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onUpdate(Object... args) {

        try {
            int messageId = (Integer) (args[0]);

            AppLog.debug2("update : " + messageId);

            // search results received
            if (messageId == 7202) {
                if (visible) {
                    // The adapter is cleared before it receives pdfView's current result list.
                    resultAdapter.clear();
                    resultAdapter.setItems(pdfView.getSearchResults());
                }
            // search in progress
            } else if (messageId == 7201) {
                showEmptyMessage(1);
            // search finished
            } else if (messageId == 7203) {
                if (visible) {
                    hideKeyboard();

                    // With zero results the list is emptied and the no-results text is forced
                    // visible. Otherwise, for example, 12 results build the count sentence and
                    // highlight the substring "12" in it.
                    if (pdfView.getSearchResultCount() == 0) {
                        resultAdapter.clear();
                        showEmptyMessage(2);
                        resultList.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        resultCountLayout.setVisibility(View.VISIBLE);

                        String resultCountMessage = "총 " + pdfView.getSearchResultCount() + "개의 검색결과가 있습니다";
                        resultCountText.setText(FileUtil2.highlightText(resultCountMessage, "" + pdfView.getSearchResultCount()));
                    }
                }
            // switch to the Daum tab and search there
            } else if (messageId == 7204) {
                // Repeats the Daum branch of selectTab and its tab styling, but calls searchDaum
                // directly, so no length check runs and pdfView's keyword is used unchanged. It
                // also clears wikiWebView's current page.
                hideKeyboard();
                resultList.setVisibility(View.GONE);
                resultList.getEmptyView().setVisibility(View.GONE);
                daumWebView.setVisibility(View.VISIBLE);
                wikiWebView.setVisibility(View.GONE);
                wikiWebView.clearView();
                tab1Indicator.setVisibility(View.INVISIBLE);
                tab2Indicator.setVisibility(View.VISIBLE);
                tab3Indicator.setVisibility(View.INVISIBLE);
                tab1Label.setTextColor(ThemeUtil.getFenvovikColor25(context).data);
                tab2Label.setTextColor(ThemeUtil.getFenvovikColor26(context).data);
                tab3Label.setTextColor(ThemeUtil.getFenvovikColor25(context).data);

                contentsTab.setSelected(false);
                daumTab.setSelected(true);
                wikiTab.setSelected(false);

                searchDaum(pdfView.getSearchKeyword());
            }

        } catch (Exception e) {
            AppLog.errorWithTrace("Viewer", e);
        }
    }

    @Override
    public void hide() {
        // Stops any in-document search and removes the outside-tap listener set in setUpTabs.
        this.visible = false;
        container.setVisibility(View.GONE);
        hideKeyboard();
        pdfView.stopSearch();
        rootView.setOnClickListener(null);
    }

    /**
     * 네비 배경을 터치 했을 때 닫히도록
     */
    private class OutsideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AppLog.info5("OutsizeCLickListener");
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * 탭 클릭했을 때 탭 화면 전환하이~
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            selectTab(view, true);
        }
    }

    private class ContentsItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            AppLog.info5("ContentsListItemClickListener");

            try {
                ContentsItem2 item = resultAdapter.getItem(i);

                if (item != null) {
                    int destPage = item.getPage();
                    pdfView.movePage(destPage, BCPdfView.PAGE_MOVE_TYPE.ITEM_MOVE);
                    handler.sendEmptyMessage(7101);
                    handler.sendEmptyMessage(1001);
                }
            } catch (Exception e) {
                AppLog.errorWithTrace("Viewer", e);
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            AppLog.debug2("beforeTextChanged : " + s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                searchEdit.setBackgroundResource(R.drawable.pdf_edt_bg2);
                searchCancelButton.setVisibility(View.VISIBLE);
            } else {
                searchEdit.setBackgroundResource(R.drawable.pdf_edt_bg);
                searchEdit.setHint(R.string.viewer_search_length_hint);
                searchCancelButton.setVisibility(View.GONE);
            }

            keyword = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            AppLog.debug2("afterTextChanged : " + s);
        }
    }

    private class SearchKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int i, KeyEvent event) {

            AppLog.debug2("action id : " + i);
            AppLog.debug2("event : " + event.getAction());
            AppLog.debug2("code : " + event.getKeyCode());
            AppLog.debug2("enter : " + KeyEvent.KEYCODE_ENTER);

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                AppLog.debug2("엔터키 입력");
                search(false);
                return true;
            }
            return false;
        }
    }

    private class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pdfView.clearSearch();
            resultAdapter.clear();
            searchEdit.setText("");
            resultCountLayout.setVisibility(View.GONE);
            resultCountText.setText("");
            clearDaumView();
            clearWikiView();
            wikiWebView.setVisibility(View.GONE);
            daumWebView.setVisibility(View.GONE);
            showEmptyMessage(0);
        }
    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            search(false);
        }
    }

    /**
     * Registered on the result list but does nothing in either callback.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
