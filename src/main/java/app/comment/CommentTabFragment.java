/*
 * Lists a book's bookmarks and highlights, read from the static
 * ViewerEpubMainActivity.viewerContainer, filtered by view mode and color tab, sorted, and shown
 * through a CommentsAdapter. newInstance packs the settings into arguments, onCreate unpacks them
 * and registers a local broadcast receiver, and onCreateView builds the list and color tabs and
 * then calls reloadList. The shared items list is rebuilt by reloadList, read by the item click
 * handler and edited by the receiver when a memo is saved or deleted. Tapping an entry hands it
 * back to the host activity as its result and finishes it. Color-tab clicks store the chosen
 * indices in AppPreferences.
 */
package app.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.viewer.epub.CommentsListActivity;
import com.fenvovik.ebook.common.b2c.viewer.epub.ViewerEpubMainActivity;

import app.prefs.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.epub.adapter.CommentsAdapter;
import logging.AppLog;
import viewer.AnnotationSorter;
import viewer.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentTabFragment extends Fragment {
    private LinearLayout emptyLayout;
    private CommentsAdapter adapter;
    /**
     * Mixed Bookmark and Highlight objects in display order; list positions are the adapter
     * positions that onItemClick indexes into, and sorting can replace this reference before the
     * adapter is built.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ListView commentList = null;

    private Context context;

    private RelativeLayout highlightColorLayout = null;

    private TextView allTab;
    private ImageButton colorButton1;
    private ImageButton colorButton2;
    private ImageButton colorButton3;
    private ImageButton colorButton4;
    private ImageButton colorButton5;

    private boolean editable;
    private int sortType;
    private String sortMode;
    private int viewMode; // 0: all / 1: highlight / 2: memo / 3: bookmark
    /**
     * Color filter for view mode 1: 0 keeps every highlight, and tab n (1 to 5) keeps highlights
     * whose colorIndex is n - 1.
     */
    private int tabColorIndex;
    /**
     * The same color filter for every other view mode; reloadList applies it in mode 2.
     */
    private int colorSelection;
    /**
     * Item taps are refused until this is true; it comes from the arguments or is set when the
     * loading-finished broadcast arrives.
     */
    private boolean viewerLoaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();

        // With no arguments every field keeps its Java default, so viewMode is 0 and sortMode is
        // null.
        if (getArguments() != null) {
            viewMode = getArguments().getInt("param1");
            editable = getArguments().getBoolean("param2");
            sortType = getArguments().getInt("param3");
            tabColorIndex = getArguments().getInt("param4");
            colorSelection = getArguments().getInt("param5");
            sortMode = getArguments().getString("param6");
            viewerLoaded = getArguments().getBoolean("param7");
        }
        // Only mode 0 listens for memo changes, but every mode listens for the end of viewer
        // loading; the same receiver serves both filters, and one unregisterReceiver call in
        // onDestroy drops both registrations.
        if (viewMode == 0) {
            LocalBroadcastManager.getInstance(context).registerReceiver(memoReceiver, new IntentFilter("ACTION_MEMO_DELETE"));
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(memoReceiver, new IntentFilter("on_viewer_loading_finished"));
    }

    @SuppressLint ("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_comments_tab_fragment, null);

        commentList = (ListView) view.findViewById(R.id.commentList);
        emptyLayout = (LinearLayout) view.findViewById(R.id.comment_empty_layout);
        // The list swaps in this layout by itself whenever the adapter has no rows.
        commentList.setEmptyView(emptyLayout);

        // The host's swipe-to-refresh works only while the first row is not scrolled partly out of
        // view; returning false leaves scrolling and item clicks to the ListView.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // An empty list reports a top of 0, which keeps refresh enabled.
                        int firstVisibleItemTop = (commentList != null && commentList.getChildCount() != 0) ? commentList.getChildAt(0).getTop() : 0;
                        CommentsListActivity.swipeRefreshLayout.setEnabled(firstVisibleItemTop >= 0);
                        break;
                    }
                }
                return false;
            }
        });

        // 하이라이트 색상탭
        highlightColorLayout = (RelativeLayout) view.findViewById(R.id.highlight_color);
        allTab = (TextView) view.findViewById(R.id.comment_all);
        colorButton1 = (ImageButton) view.findViewById(R.id.comment_color1);
        colorButton2 = (ImageButton) view.findViewById(R.id.comment_color2);
        colorButton3 = (ImageButton) view.findViewById(R.id.comment_color3);
        colorButton4 = (ImageButton) view.findViewById(R.id.comment_color4);
        colorButton5 = (ImageButton) view.findViewById(R.id.comment_color5);

        // Draws the starting tab selection from the argument indices before any click can change
        // it.
        updateTabSelection(tabColorIndex, colorSelection);

        // The listeners hold no state and branch on the clicked view's id, so each button can get
        // its own instance.
        allTab.setOnClickListener(new TabClickListener());
        colorButton1.setOnClickListener(new TabClickListener());
        colorButton2.setOnClickListener(new TabClickListener());
        colorButton3.setOnClickListener(new TabClickListener());
        colorButton4.setOnClickListener(new TabClickListener());
        colorButton5.setOnClickListener(new TabClickListener());

        StoreLauncher.applyHandPointer(context, allTab);

        // The first load runs here because it needs the list view and color layout found above.
        reloadList(viewMode, tabColorIndex, colorSelection);
        return view;
    }

    /**
     * The "param1" to "param7" keys must match onCreate; viewerLoaded is the fourth parameter but
     * is stored last, as "param7".
     */
    public static CommentTabFragment newInstance(int viewMode, boolean editable, int sortType, boolean viewerLoaded,
                                                 int tabColorIndex, int colorSelection, String sortMode) {
        CommentTabFragment fragment = new CommentTabFragment();
        Bundle args = new Bundle();
        args.putInt("param1", viewMode);
        args.putBoolean("param2", editable);
        args.putInt("param3", sortType);
        args.putInt("param4", tabColorIndex);
        args.putInt("param5", colorSelection);
        args.putString("param6", sortMode);
        args.putBoolean("param7", viewerLoaded);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds items for the given mode and filter indices, sorts them, builds a new adapter and
     * attaches fresh scroll and click listeners on every call. If the viewer container is gone, it
     * finishes the host activity and leaves the list untouched.
     */
    public void reloadList(int viewMode, int tabColorIndex, int colorSelection) {

        if (ViewerEpubMainActivity.viewerContainer == null) {
            Activity activity = getActivity();  // get the activity attached to the fragment.
            if (activity != null) {
                AppLog.errorTagged("CommentTabFragment", "finish activity: " + activity);
                activity.finish();
            }

            AppLog.errorTagged("CommentTabFragment", "ViewerEpubMainActivity.viewerContainer is null");
            return;
        }

        // A mode outside 0 to 3 leaves items as they were.
        switch (viewMode) {
            // bookmark + highlight
            case 0:
                loadCommentsData();
                break;
            // highlight
            case 1:
                // On E-ink builds the color tabs are hidden, and updateTabSelection also does
                // nothing there.
                if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                    highlightColorLayout.setVisibility(View.GONE);
                } else {
                    highlightColorLayout.setVisibility(View.VISIBLE);
                }
                // If the container returns null, items is not cleared and the previous entries
                // stay listed.
                ArrayList<Highlight> highlights = ViewerEpubMainActivity.viewerContainer.getHighlights();
                if (highlights != null) {
                    items.clear();
                    for (Highlight item : highlights) {
                        // Mode 1 keeps only highlights whose memo equals the empty string;
                        // highlights that carry a memo belong to mode 2.
                        if (item.memo.equals("")) {
                            if (tabColorIndex == 0) {
                                items.add(item);
                            } else {
                                // Tab n keeps colorIndex n - 1; for example tabColorIndex 3 keeps
                                // only colorIndex 2, and a value above 5 keeps nothing.
                                if ((tabColorIndex == 1 && item.colorIndex == 0)
                                        || (tabColorIndex == 2 && item.colorIndex == 1)
                                        || (tabColorIndex == 3 && item.colorIndex == 2)
                                        || (tabColorIndex == 4 && item.colorIndex == 3)
                                        || (tabColorIndex == 5 && item.colorIndex == 4)) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
                break;
            // Mode 2 keeps highlights with a non-null, non-empty memo and filters them by
            // colorSelection with the same n - 1 mapping.
            case 2:
                if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                    highlightColorLayout.setVisibility(View.GONE);
                } else {
                    highlightColorLayout.setVisibility(View.VISIBLE);
                }
                ArrayList<Highlight> highlights2 = ViewerEpubMainActivity.viewerContainer.getHighlights();
                if (highlights2 != null) {
                    items.clear();
                    for (Highlight item : highlights2) {
                        if (item.memo != null && !"".equals(item.memo)) {
                            if (colorSelection == 0) {
                                items.add(item);
                            } else {
                                if ((colorSelection == 1 && item.colorIndex == 0)
                                        || (colorSelection == 2 && item.colorIndex == 1)
                                        || (colorSelection == 3 && item.colorIndex == 2)
                                        || (colorSelection == 4 && item.colorIndex == 3)
                                        || (colorSelection == 5 && item.colorIndex == 4)) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
                break;
            // bookmark
            case 3:
                // Bookmarks are never color-filtered.
                ArrayList<Bookmark> allBookmarks = ViewerEpubMainActivity.viewerContainer.getBookMarks();
                if (allBookmarks != null) {
                    items.clear();
                    items.addAll(allBookmarks);
                }
                break;
        }

        // An empty list is not sorted. The literal "목차순" picks the percent sort, and any other
        // sortMode picks the time sort; mode 0 entries, already sorted in loadCommentsData, are
        // sorted again here.
        if (items != null && items.size() > 0)
            items = sortMode.equals("목차순") ? AnnotationSorter.getInstance().sortByPercent(items, false, editable, sortType) : AnnotationSorter.getInstance().sortByTime(items, true);

        // Built after sorting, so the adapter receives the current items reference.
        adapter = new CommentsAdapter(context, R.layout.viewer_comments_item, items, sortType, editable, viewerLoaded);
        commentList.setAdapter(adapter);

        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int firstVisibleItemTop = (commentList != null && commentList.getChildCount() != 0) ? commentList.getChildAt(0).getTop() : 0;
                // Refresh is allowed only at the very top; for example, if row 0 is first but its
                // top is at -20, refresh is turned off.
                CommentsListActivity.swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && firstVisibleItemTop >= 0);
            }
        });

        commentList.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    /**
     * Builds the mode 0 list: all bookmarks first, then all highlights. Each source has its own
     * try block, so a null bookmark list, which throws at size(), is logged and the highlights
     * still load.
     */
    private void loadCommentsData() {
        AppLog.infoTagged("CommentTabFragment", "bookmark getCommentsData");
        items.clear();
        try {
            ArrayList<Bookmark> bookmarks = ViewerEpubMainActivity.viewerContainer.getBookMarks();
            int siz = bookmarks.size();
            for (int i = 0; i < siz; i++) {
                items.add(bookmarks.get(i));
            }
        } catch (Exception ex) {
            AppLog.infoTagged("CommentTabFragment", "bookmark data null");
        }
        try {
            ArrayList<Highlight> highlights = ViewerEpubMainActivity.viewerContainer.getHighlights();
            if (highlights != null) {
                int siz2 = highlights.size();
                for (int i = 0; i < siz2; i++) {
                    Highlight temp = highlights.get(i);
                    // Rewrites the text on the Highlight objects the container returned: a newline
                    // followed by any run of spaces or apostrophes becomes a bare newline, so "a\n
                    // b" becomes "a\nb".
                    temp.text = temp.text.replaceAll("\n[' ']+", "\n");
                    items.add(temp);
                }
            }
        } catch (Exception ex) {
            AppLog.infoTagged("CommentTabFragment", "bookmark highlight null");
        }
        // The order comes from the stored sort preference: the literal "등록순" picks the time sort,
        // and anything else picks the percent sort with editable passed as false.
        items = AppPreferences.Companion.getInstance().getCommentSortCheck().equals("등록순") ? AnnotationSorter.getInstance().sortByTime(items, true) : AnnotationSorter.getInstance().sortByPercent(items, false, false, sortType);
    }

    /**
     * Taps are refused with a toast until the viewer has loaded. Otherwise the entry's runtime
     * type decides between the bookmark and highlight results.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!viewerLoaded) {
            ToastHelper.showToast(context, "페이지를 구성하고 있습니다. 잠시 후 다시 이용해주세요.");
            return;
        }
        if (items.get(position) instanceof Bookmark) {
            moveToBookmark((Bookmark) items.get(position));
        } else {
            moveToHighlight((Highlight) items.get(position));
        }

        // finish() only schedules the close, so these lines still run and store 0, the all tab,
        // for both color filters.
        AppPreferences.Companion.getInstance().setCommentHighlightColorCheck(0);
        AppPreferences.Companion.getInstance().setCommentMemoColorCheck(0);
    }

    /**
     * Reuses the activity's own launch intent as the result; the caller tells the entries apart by
     * the exact resultType string, which here is "MOVE_Bookmark" and for highlights is
     * "MOVE_HIGHLIGHT". The viewer's selection is cleared before the activity closes.
     */
    private void moveToBookmark(Bookmark item) {
        Intent intent = getActivity().getIntent();
        intent.putExtra("resultType", "MOVE_Bookmark");
        intent.putExtra("resultData", item);
        getActivity().setResult(Activity.RESULT_OK, intent);
        ViewerEpubMainActivity.viewerContainer.clearSelection();
        getActivity().finish();
    }

    private void moveToHighlight(Highlight item) {
        Intent intent = getActivity().getIntent();
        intent.putExtra("resultType", "MOVE_HIGHLIGHT");
        intent.putExtra("resultData", item);
        getActivity().setResult(Activity.RESULT_OK, intent);
        ViewerEpubMainActivity.viewerContainer.clearSelection();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the context captured in onCreate, which is the same one the receiver was registered
        // with.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(memoReceiver);
    }

    /**
     * The loading-finished action only sets the flag and tells the adapter. Any other action is
     * read as a memo event whose "MEMO_DATA" extra is cast to Highlight and matched to list
     * entries by highlightID.
     */
    private final BroadcastReceiver memoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("on_viewer_loading_finished")) {
                viewerLoaded = true;
                adapter.notifyViewerLoaded();
                return;
            }
            Serializable bundle = intent.getExtras().getSerializable("MEMO_DATA");
            // Without a "MEMO_TYPE" extra the event changes nothing and the list is not refreshed.
            if (intent.hasExtra("MEMO_TYPE")) {
                final String mode = intent.getExtras().getString("MEMO_TYPE");
                switch (mode) {
                    // Save: the first entry with the same highlightID is replaced by the received
                    // object. When "MEMO_TEXT" is present, the memo is written both to the viewer
                    // container and to that object first. If no entry matches, the handler returns
                    // without a refresh.
                    case "MEMO_TYPE_SAVE":
                        boolean found = false;
                        int cnt = items.size();
                        for (int i = 0; i < cnt; i++) {
                            Object obj = items.get(i);
                            if (obj instanceof Highlight) {

                                if (((Highlight) bundle).highlightID.equals(((Highlight) obj).highlightID)) {
                                    String memo = intent.getExtras().getString("MEMO_TEXT");
                                    if (memo != null) {
                                        ViewerEpubMainActivity.viewerContainer.modifyMemo(((Highlight) bundle).highlightID, memo);
                                        ((Highlight) bundle).memo = memo;
                                    }
                                    // The list now holds the broadcast's Highlight instance rather
                                    // than the one it loaded.
                                    items.set(i, bundle);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            return;
                        }
                        break;
                    // Delete: removes the matching highlight from the container, redraws the page
                    // and drops the entry from items. Breaking right after remove keeps the
                    // for-each loop from taking another step on a changed list, which would throw
                    // ConcurrentModificationException.
                    case "MEMO_TYPE_DELETE":
                        boolean exist = false;
                        for (Object obj : items) {
                            if (obj instanceof Highlight) {
                                if (((Highlight) bundle).highlightID.equals(((Highlight) obj).highlightID)) {
                                    ViewerEpubMainActivity.viewerContainer.deleteHighlight((Highlight) obj); //하이라이트 삭제
                                    ViewerEpubMainActivity.viewerContainer.refreshPage();
                                    exist = true;
                                    items.remove(obj);
                                    break;
                                }
                            }
                        }
                        if (!exist) {
                            return;
                        }
                        break;
                    // Unknown memo types are ignored.
                    default:
                        return;
                }

                // Reached only after a save or delete actually changed items.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Marks the selected tab: mode 1 reads tabColorIndex, other modes read colorSelection. Index 0
     * bolds the all tab and clears every color button. Index n selects button n and unbolds the
     * all tab but does not clear the other buttons, so callers clear them first.
     */
    private void updateTabSelection(int tabColorIndex, int colorSelection) {

        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            return;
        }

        if (viewMode == 1) {
            switch (tabColorIndex) {
                case 0:
                    allTab.setTypeface(null, Typeface.BOLD);
                    allTab.setSelected(true);
                    colorButton1.setSelected(false);
                    colorButton2.setSelected(false);
                    colorButton3.setSelected(false);
                    colorButton4.setSelected(false);
                    colorButton5.setSelected(false);
                    break;
                case 1:
                    colorButton1.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                case 2:
                    colorButton2.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                case 3:
                    colorButton3.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                case 4:
                    colorButton4.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                case 5:
                    colorButton5.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                default:
                    break;
            }
        } else {
            switch (colorSelection) {
                case 0:
                    allTab.setTypeface(null, Typeface.BOLD);
                    allTab.setSelected(true);
                    colorButton1.setSelected(false);
                    colorButton2.setSelected(false);
                    colorButton3.setSelected(false);
                    colorButton4.setSelected(false);
                    colorButton5.setSelected(false);
                    break;
                case 1:
                    colorButton1.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                case 2:
                    colorButton2.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                case 3:
                    colorButton3.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                case 4:
                    colorButton4.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                case 5:
                    colorButton5.setSelected(true);
                    allTab.setSelected(false);
                    allTab.setTypeface(null, Typeface.NORMAL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads both stored indices, changes only the one that belongs to the current mode, then
     * redraws, reloads and saves both.
     */
    private class TabClickListener implements View.OnClickListener {

        private TabClickListener() {
        }

        @Override
        public void onClick(View view) {
            //선택 영역 처리
            int tabIdx;
            int colorIdx;
            // Cleared here because updateTabSelection only sets the chosen button, and a stale
            // selection would otherwise stay lit.
            colorButton1.setSelected(false);
            colorButton2.setSelected(false);
            colorButton3.setSelected(false);
            colorButton4.setSelected(false);
            colorButton5.setSelected(false);
            // 배경 처리

            tabIdx = AppPreferences.Companion.getInstance().getCommentHighlightColorCheck();
            // Starting from the stored values keeps the other mode's index as it was; for example,
            // in mode 2 with a stored highlight index of 3, tapping the second color button gives
            // colorIdx 2 while tabIdx stays 3.
            colorIdx = AppPreferences.Companion.getInstance().getCommentMemoColorCheck();

            if (viewMode == 1) {
                if (view.getId() == R.id.comment_all) {
                    tabIdx = 0;
                } else if (view.getId() == R.id.comment_color1) {
                    tabIdx = 1;
                } else if (view.getId() == R.id.comment_color2) {
                    tabIdx = 2;
                } else if (view.getId() == R.id.comment_color3) {
                    tabIdx = 3;
                } else if (view.getId() == R.id.comment_color4) {
                    tabIdx = 4;
                } else if (view.getId() == R.id.comment_color5) {
                    tabIdx = 5;
                }
            } else {
                if (view.getId() == R.id.comment_all) {
                    colorIdx = 0;
                } else if (view.getId() == R.id.comment_color1) {
                    colorIdx = 1;
                } else if (view.getId() == R.id.comment_color2) {
                    colorIdx = 2;
                } else if (view.getId() == R.id.comment_color3) {
                    colorIdx = 3;
                } else if (view.getId() == R.id.comment_color4) {
                    colorIdx = 4;
                } else if (view.getId() == R.id.comment_color5) {
                    colorIdx = 5;
                }
            }

            updateTabSelection(tabIdx, colorIdx);
            // The new indices go to reloadList as parameters; the tabColorIndex and colorSelection
            // fields keep their argument values.
            reloadList(viewMode, tabIdx, colorIdx);

            // Both indices are saved on every click, including the one left unchanged.
            AppPreferences.Companion.getInstance().setCommentHighlightColorCheck(tabIdx);
            AppPreferences.Companion.getInstance().setCommentMemoColorCheck(colorIdx);
        }
    }
}
