/*
 * Shows the PDF's outline (table of contents) inside a given container. Tapping an entry jumps to
 * its page, and the list scrolls so the current outline entry is centred. init inflates the layout
 * into the container, hides the sort button and calls setupList. setupList turns
 * pdfView.getCurrentOutlineNumber into a list position and binds a ContentsListAdapter to
 * pdfView.buildOutlineList. Closing, the back key and item selection send empty messages to the
 * shared handler. onEvent refreshes the entries when message 7003 arrives while the view is
 * visible.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.viewer.pdf.adapter.ContentsListAdapter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import db.NavigatorContract;
import eb.ContentsItem;
import gb.ViewUtil2;
import logging.AppLog;
import viewer.WindowHelper;

public class ContentsView implements NavigatorContract {

  private static final String __CLZ_NM__ = "ContentsView";
  
  private final Context context;
  private LinearLayout rootView;
  private final Handler handler;
  private boolean visible = false;
  private boolean modeEnabled = false;
  private ContentsListAdapter contentsAdapter;
  private final BCPdfView pdfView;
  /**
   * Set once the current entry has been centred, so later scroll callbacks no longer move the
   * list.
   */
  private boolean scrolled;
  private final ViewGroup container;
  private boolean fullLayout;

  /**
   * The context must be an Activity, because init casts it to one to apply window insets.
   */
  public ContentsView(Context context, Handler handler, BCPdfView pdfView, ViewGroup container, Boolean fullLayout) {
    this.context = context;
    this.handler = handler;
    this.pdfView = pdfView;
    this.container = container;
    this.fullLayout = fullLayout;
    WindowHelper.setImmersive(context);
    init();
  }

  private void init() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With the container passed as root, inflate returns the container itself, so the cast needs
    // the container to be a LinearLayout.
    rootView = (LinearLayout) inflater.inflate(R.layout.viewerpdf_contents_popup_phone, container);

    WindowUtil.applyWindowInsets((Activity) context, rootView, fullLayout);

    ((Button) rootView.findViewById(R.id.optionBtnSubTopView)).setOnClickListener(new CloseClickListener());

    //hide sort button
    ((Button) rootView.findViewById(R.id.optionBtnSubSort)).setVisibility(View.GONE);

    ((TextView) rootView.findViewById(R.id.optionTopTitle)).setText(context.getString(R.string.viewer_bookindex_popup_title));

    setupList();
  }

  private void setupList() {
    ListView contentsList = rootView.findViewById(R.id.contentsList);

    // A negative number maps to position 0. Otherwise the one-based number is shifted down, so
    // outline 3 becomes position 2.
    int currentOutlineNumber = pdfView.getCurrentOutlineNumber();

    // 아웃라인 번호는 1부터 시작되므로 Position은 0부터 시작
    if (currentOutlineNumber < 0) {
      currentOutlineNumber = 0;
    } else {
      currentOutlineNumber = currentOutlineNumber - 1; // position 보정
    }

    contentsAdapter = new ContentsListAdapter(this.context, pdfView.buildOutlineList(), currentOutlineNumber,pdfView);
    contentsList.setAdapter(contentsAdapter);
    contentsList.setOnItemClickListener(new ItemClickListener());
    // Copied into an effectively final local so the anonymous scroll listener can capture it.
    int finalCurrentOutlineNumber = currentOutlineNumber;
    contentsList.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // center the current outline entry once
        try {
          if (scrolled == false) {
            // Looks for the index equal to the target position. If the target is at or past the
            // list size, no scroll happens and scrolled stays false, so every later callback tries
            // again.
            for (int i = 0; i < pdfView.buildOutlineList().size(); i++) {
              if (finalCurrentOutlineNumber == i) {
                // Centres the row. With a 1000 px list and a 100 px first child, the offset is 500
                // − 50 = 450. A list with no children yet gives null here, which is caught and
                // logged.
                int yOffset = contentsList.getHeight() / 2 - contentsList.getChildAt(0).getHeight() / 2;
                contentsList.smoothScrollToPositionFromTop(i, yOffset);
                scrolled = true;
                break;
              }
            }
          }
        } catch (Exception ex) {
          AppLog.errorWithTrace("chapter", ex);
        }
      }
    });
  }

  @Override
  public void show() {
    AppLog.info5("contents show");
    visible = true;
    container.setVisibility(View.VISIBLE);
  }

  /**
   * Only a true flag is recorded. A false flag returns false and leaves modeEnabled unchanged.
   */
  @Override
  public boolean setMode(boolean flag) {
    AppLog.errorTagged(__CLZ_NM__, "isMode ==> " + flag);
    if(flag) {
      modeEnabled = flag;
      return true;
    }
    return false;
  }

  @Override
  public void destroy() {
    AppLog.info5(__CLZ_NM__+"destroy");
    ViewUtil2.recycleViews(rootView);
  }

  /**
   * A back-key release sends 1001 and returns false. Other key releases fall through to return
   * true, as do presses and other actions.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    AppLog.info5("dispatchKeyEvent outline");
    switch (event.getAction()) {
      case KeyEvent.ACTION_UP:
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
          handler.sendEmptyMessage(1001);
          return false;
        }
      case KeyEvent.ACTION_DOWN:
      default:
        return true;
    }
  }

  @Override
  public boolean isShowing() {
    return visible;
  }

  @Override
  public void reload() {
    destroy();
    init();
  }

  /**
   * data[0] is cast to int. An empty array or a non-integer value throws and is only logged.
   * Message 7003 rebuilds the adapter's items from buildOutlineList, but only while the view is
   * visible.
   */
  @Override
  public void onEvent(Object... data) {
    try {
      int message = (int) data[0];
      switch (message) {
        case 7003:
          if (visible) { contentsAdapter.setItems(pdfView.buildOutlineList()); }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      AppLog.errorWithTrace("Viewer", e);
    }
  }
  
  private class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      AppLog.info5("ContentsListItemClickListener");
      try {
        // The page is a string. A non-numeric value throws during parsing and is logged, so
        // nothing moves. On success, 7101 and then 1001 are sent after the jump.
        ContentsItem item = contentsAdapter.getItem(position);
        if (item != null) {
          int pageNumber = Integer.parseInt(item.getPage());
          pdfView.movePage(pageNumber, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
          handler.sendEmptyMessage(7101);
          handler.sendEmptyMessage(1001);
        }
      } catch (Exception e) {
        AppLog.errorWithTrace("Viewer", e);
      }
    }
  }
  
  private class CloseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View arg0) {
      handler.sendEmptyMessage(1001);
    }
  }
  
  @Override
  public void onResume() {
  //unsupported
  }

  @Override
  public void hide() {
    AppLog.info5("contents hide");
    visible = false;
    container.setVisibility(View.GONE);
  }
}
