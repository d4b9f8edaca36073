/*
 * Builds the auto-sync settings sub-screen of the bookshelf options. It hides the main option
 * content, scans the shelf's books for distinct user ids stored in each book's comment JSON, and
 * picks a layout from how many distinct accounts it found. With zero or one account it shows two
 * checkboxes, for last read page and for bookmarks. With more accounts it shows a menu that leads
 * to a multiple-choice account list for each setting. Every toggle writes "Y" or "N" into the
 * static per-user maps on TabMenu and sends both current flags for that user through
 * UserSaveFlagSend, and each shown account's stored flags are requested through
 * UserSaveFlagReceive.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.JSONFileManager;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.store.model.app.IUserSaveFlagReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.IUserSaveFlagSend;
import com.fenvovik.ebook.common.b2c.store.model.app.UserSaveFlagReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.UserSaveFlagSend;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class BookShelfBookMarkSync extends View {
    private LinearLayout optionMainContentsLayout;
    private LinearLayout optionSubContentsLayout;

    private LinearLayout optionSubBookmarksync;

    private Button optionTopButton;
    private TextView optionTopTitle;

    private LinearLayout optionLastpageCheckboxLayout;
    private LinearLayout optionBookmarkCheckboxLayout;

    public CheckBox optionLastpageCheckbox;
    public CheckBox optionBookmarkCheckbox;

    // more_sync
    private RelativeLayout optionSyncMoreaccountLayout;
    /**
     * Account list panel; it replaces the more-account menu panel when a setting row is tapped,
     * and the top button swaps them back.
     */
    private RelativeLayout optionSyncAccountLayout;
    private RelativeLayout optionLastpageLayout;
    private RelativeLayout optionBookmarkLayout;

    /**
     * One ListView shared by both settings; moreReadList and moreBookmarkList each give it a fresh
     * adapter and click listener, so only the most recently opened setting is active.
     */
    public ListView optionSubSyncAccountList;
    public ArrayAdapter<String> optionReadListAdapter = null;
    public ArrayAdapter<String> optionBookmarkListAdapter = null;
    /**
     * Holds one BookInfo per distinct non-empty user id, in shelf order. setSyncLayout rebuilds
     * it, and the list builders read it to map list rows to accounts.
     */
    public ArrayList<BookInfo> mSyncItems = new ArrayList<BookInfo>();

    /**
     * True while the account list panel is shown, so the top button steps back to the menu instead
     * of leaving the sync screen.
     */
    private boolean isFromMoreAccountSub;

    /**
     * Both network helpers cast this to BookShelfOption and to the callback interfaces, so the
     * view must be built with that activity or every send and receive fails inside its catch
     * block.
     */
    private Context context;

    public BookShelfBookMarkSync(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Must run before any other method, because it stores the two containers that every handler
     * shows or hides. The book info is selected from SQLite before setSyncLayout scans
     * BookInfoList.bookList.
     */
    public void initView(LinearLayout LayoutBase, LinearLayout subLayoutBase) {
        optionMainContentsLayout = LayoutBase;
        optionSubContentsLayout = subLayoutBase;

        optionMainContentsLayout.setVisibility(View.GONE);
        optionSubContentsLayout.setVisibility(View.VISIBLE);

        SQLiteBooksDatabase.getInstance().selectBookInfoList();

        setSyncLayout();

    }

    /**
     * 동기화 계정에 따른 레이아웃 변화
     */
    private void optionSyncOneAccount(final CommentInfo commentInfo) {
        // A user with no map entry counts as unchecked; only the exact value "Y" checks the box.
        boolean isCheckedRead = false;
        if(TabMenu.syncReadFlag.get(commentInfo.getUserId()) != null) {
            if(TabMenu.syncReadFlag.get(commentInfo.getUserId()).equals("Y")) {
                isCheckedRead = true;
            }
        }

        boolean isCheckedBookmark = false;
        if(TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null) {
            if(TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y")) {
                isCheckedBookmark = true;
            }
        }

        // layout inflate
        optionSubBookmarksync = (LinearLayout)inflate(context, R.layout.bookshelf_option_sub_sync, optionSubContentsLayout);

        // Returns to the main option content without removing the inflated views; only
        // pressPreviousOrBack clears them.
        optionTopButton = (Button)optionSubBookmarksync.findViewById(R.id.option_top_button);
        optionTopButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionMainContentsLayout.setVisibility(View.VISIBLE);
                optionSubContentsLayout.setVisibility(View.GONE);
            }
        });

        optionTopTitle = (TextView)optionSubBookmarksync.findViewById(R.id.option_top_title);
        String titleName = "자동동기화설정";
        optionTopTitle.setText(titleName);

        optionLastpageCheckboxLayout = (LinearLayout)optionSubBookmarksync.findViewById(R.id.option_lastpage_checkbox_layout);
        // Tapping anywhere on the row toggles the checkbox, which fires its change listener below,
        // so a row tap and a box tap share one save path.
        optionLastpageCheckboxLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionLastpageCheckbox.isChecked()) {
                    optionLastpageCheckbox.setChecked(false);
                } else {
                    optionLastpageCheckbox.setChecked(true);
                }
            }
        });
        optionLastpageCheckbox = (CheckBox)optionSubBookmarksync.findViewById(R.id.option_lastpage_checkbox);
        // The stored state is restored before the listener is attached, so showing the screen does
        // not send a save request.
        optionLastpageCheckbox.setChecked(isCheckedRead);
        optionLastpageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked) {
                    TabMenu.syncReadFlag.put(commentInfo.getUserId(), "Y");
                } else {
                    TabMenu.syncReadFlag.put(commentInfo.getUserId(), "N");
                }

                // Both flags are read back so each request carries the pair; the bookmark flag is
                // null if it was never set for this user.
                String strReadFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
                String strBookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
                syncConfigSend(commentInfo, strReadFlag, strBookmarkFlag);
            }

        });

        optionBookmarkCheckboxLayout = (LinearLayout)optionSubBookmarksync.findViewById(R.id.option_bookmark_checkbox_layout);
        optionBookmarkCheckboxLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionBookmarkCheckbox.isChecked()) {
                    optionBookmarkCheckbox.setChecked(false);
                } else {
                    optionBookmarkCheckbox.setChecked(true);
                }
            }
        });
        optionBookmarkCheckbox = (CheckBox)optionSubBookmarksync.findViewById(R.id.option_bookmark_checkbox);
        // The stored state is set before the listener exists, so restoring it sends nothing.
        optionBookmarkCheckbox.setChecked(isCheckedBookmark);
        optionBookmarkCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked) {
                    TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "Y");
                } else {
                    TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "N");
                }

                String strReadFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
                String strBookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
                syncConfigSend(commentInfo, strReadFlag, strBookmarkFlag);
            }

        });
    }


    /**
     * 동기화 계정에 따른 레이아웃 변화
     */
    private void optionSyncMoreAccount() {
        // layout inflate
        optionSubBookmarksync = (LinearLayout)inflate(context, R.layout.bookshelf_option_sub_sync_moreaccount, optionSubContentsLayout);

        // From the account list this returns to the menu and clears the flag; from the menu it
        // leaves the sync screen.
        optionTopButton = (Button)optionSubBookmarksync.findViewById(R.id.option_top_button);
        optionTopButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFromMoreAccountSub == true)
                {
                    optionSyncMoreaccountLayout.setVisibility(View.VISIBLE);
                    optionSyncAccountLayout.setVisibility(View.GONE);
                    isFromMoreAccountSub = false;
                } else {
                    optionMainContentsLayout.setVisibility(View.VISIBLE);
                    optionSubContentsLayout.setVisibility(View.GONE);
                }
            }
        });

        optionTopTitle = (TextView)optionSubBookmarksync.findViewById(R.id.option_top_title);
        String titleName = "자동동기화설정";
        optionTopTitle.setText(titleName);

        optionSyncMoreaccountLayout = (RelativeLayout)optionSubBookmarksync.findViewById(R.id.option_sync_moreaccount_layout);
        optionSyncAccountLayout = (RelativeLayout)optionSubBookmarksync.findViewById(R.id.option_sync_account_layout);


        optionLastpageLayout = (RelativeLayout)optionSubBookmarksync.findViewById(R.id.option_lastpage_layout);
        // Opens the account list for the last-read-page setting and fills it for that flag.
        optionLastpageLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromMoreAccountSub = true;
                optionSyncMoreaccountLayout.setVisibility(View.GONE);
                optionSyncAccountLayout.setVisibility(View.VISIBLE);
                optionTopTitle.setText("최종 읽은 페이지 설정");

                moreReadList();
            }
        });

        optionBookmarkLayout = (RelativeLayout)optionSubBookmarksync.findViewById(R.id.option_bookmark_layout);
        // Opens the same account list panel, filled for the bookmark flag instead.
        optionBookmarkLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromMoreAccountSub = true;

                optionSyncMoreaccountLayout.setVisibility(View.GONE);
                optionSyncAccountLayout.setVisibility(View.VISIBLE);
                optionTopTitle.setText("북마크 설정");

                moreBookmarkList();
            }
        });
    }

    /**
     * Builds the read-flag list from mSyncItems. For each book it reads the comment JSON, decrypts
     * the stored user id with a fixed key for display, and records whether the read flag is "Y".
     * An exception skips that book entirely, and accountItems keeps only the books that succeeded,
     * so list position i still maps to the right account. For example, if the second of three
     * items throws, two rows appear and positions 0 and 1 map to items 0 and 2.
     */
    private void moreReadList() {
        ArrayList<String> accountList = new ArrayList<String>();
        ArrayList<Boolean> checkedList = new ArrayList<Boolean>();
        final ArrayList<BookInfo> accountItems = new ArrayList<BookInfo>();

        for(int i=0; i<mSyncItems.size(); i++) {
            try {
                CommentInfo info = JSONFileManager.getInstance().getCommentInfoJSON(mSyncItems.get(i).rootPath);
                String strResult = Crypto.decrypt("YOUR_CRYPTO_KEY", info.getUserId());
                accountList.add(strResult);
                accountItems.add(mSyncItems.get(i));

                boolean isCheckedRead = false;
                // The flag maps are keyed by the stored (undecrypted) user id, the same key the
                // click handlers write.
                if(TabMenu.syncReadFlag.get(info.getUserId()) != null) {
                    if(TabMenu.syncReadFlag.get(info.getUserId()).equals("Y")) {
                        isCheckedRead = true;
                    }
                }
                checkedList.add(isCheckedRead);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        optionReadListAdapter = new ArrayAdapter<String>(context, R.layout.bookshelf_option_sub_sync_item, android.R.id.text1, accountList);

        optionSubSyncAccountList = (ListView)optionSubBookmarksync.findViewById(R.id.option_sub_sync_account_list);
        optionSubSyncAccountList.setAdapter(optionReadListAdapter);

        optionSubSyncAccountList.setItemsCanFocus(true);
        // Multiple-choice mode is set before setItemChecked, because a ListView keeps checked
        // states only in a choice mode.
        optionSubSyncAccountList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        for(int i=0; i<checkedList.size(); i++) {
            optionSubSyncAccountList.setItemChecked(i, checkedList.get(i));
        }

        optionSubSyncAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
                // In multiple-choice mode the ListView toggles the row's checked state before it
                // calls onItemClick, so isItemChecked already shows the new value.
                final CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(accountItems.get(position).rootPath);
                if(optionSubSyncAccountList.isItemChecked(position)) {
                    TabMenu.syncReadFlag.put(commentInfo.getUserId(), "Y");
                } else {
                    TabMenu.syncReadFlag.put(commentInfo.getUserId(), "N");
                }

                String strReadFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
                String strBookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
                syncConfigSend(commentInfo, strReadFlag, strBookmarkFlag);
            }
        });
    }

    /**
     * Same steps as moreReadList but for the bookmark flag; its adapter replaces the read adapter
     * on the shared ListView.
     */
    private void moreBookmarkList() {
        ArrayList<String> accountList = new ArrayList<String>();
        ArrayList<Boolean> checkedList = new ArrayList<Boolean>();
        final ArrayList<BookInfo> accountItems = new ArrayList<BookInfo>();

        for(int i=0; i<mSyncItems.size(); i++) {
            try {
                CommentInfo info = JSONFileManager.getInstance().getCommentInfoJSON(mSyncItems.get(i).rootPath);
                String strResult = Crypto.decrypt("YOUR_CRYPTO_KEY", info.getUserId());
                accountList.add(strResult);
                accountItems.add(mSyncItems.get(i));

                boolean isCheckedBookmark = false;
                if(TabMenu.syncBookmarkFlag.get(info.getUserId()) != null) {
                    if(TabMenu.syncBookmarkFlag.get(info.getUserId()).equals("Y")) {
                        isCheckedBookmark = true;
                    }
                }
                checkedList.add(isCheckedBookmark);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        optionBookmarkListAdapter = new ArrayAdapter<String>(context, R.layout.bookshelf_option_sub_sync_item, android.R.id.text1, accountList);

        optionSubSyncAccountList = (ListView)optionSubBookmarksync.findViewById(R.id.option_sub_sync_account_list);
        optionSubSyncAccountList.setAdapter(optionBookmarkListAdapter);

        optionSubSyncAccountList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        for(int i=0; i<checkedList.size(); i++) {
            optionSubSyncAccountList.setItemChecked(i, checkedList.get(i));
        }

        optionSubSyncAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
                final CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(accountItems.get(position).rootPath);
                if(optionSubSyncAccountList.isItemChecked(position)) {
                    TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "Y");
                } else {
                    TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "N");
                }

                String strReadFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
                String strBookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());

                syncConfigSend(commentInfo, strReadFlag, strBookmarkFlag);
            }
        });
    }

    private void checkedIdFromList(View v) {
        int position = optionSubSyncAccountList.getPositionForView(v);

        Log.e("####", "##### checked ID " + position);
    }

    /**
     * Requests the stored flags for one user and device type. The result arrives through the
     * IUserSaveFlagReceive context. Any exception, including a failed cast of the context, is
     * caught and only logged.
     */
    private void syncConfigReceive(CommentInfo commentInfo) {
        try {
            if(context != null) {
                UserSaveFlagReceive scbr = new UserSaveFlagReceive((BookShelfOption)context, (IUserSaveFlagReceive)context, commentInfo.getUserId(), commentInfo.getDeviceType());
                scbr.userSaveFlagReceive();
            }
        } catch(Exception e) {
            DebugSet.Debug("TAG", "UserSaveFlag Receive Error ");
        }
    }

    /**
     * Sends both flags for one user and device type, with the same casts and the same
     * catch-and-log handling as the receive request.
     */
    private void syncConfigSend(CommentInfo commentInfo, String read_flag, String bookmark_flag) {
        try {
            if(context != null) {
                UserSaveFlagSend usafs = new UserSaveFlagSend((BookShelfOption)context, (IUserSaveFlagSend)context, commentInfo.getUserId(), read_flag, bookmark_flag, commentInfo.getDeviceType());
                usafs.UserSaveFlagSend();
            }
        } catch(Exception e) {
            DebugSet.Debug("TAG", "UserSaveFlag Receive Error ");
        }
    }


    /**
     * Collects one book per distinct user id. A book with null comment info or an empty id is
     * skipped, and an exception on one book skips only that book. For example, books with ids A,
     * A, B and "" leave the first A book and the first B book, so two accounts lead to the
     * more-account layout.
     */
    private void setSyncLayout() {
        mSyncItems.clear();
        HashMap<String, Boolean> mUserIds = new HashMap<String, Boolean>();

        for(int i=0; i<BookInfoList.bookList.size(); i++) {
            try {
                BookInfo info = BookInfoList.bookList.get(i);
                CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(info.rootPath);

                if(commentInfo != null) {
                    if(!commentInfo.getUserId().equals("")) {
                        // The first insert and the later ones take separate branches, but both add
                        // only ids not yet in the map.
                        if(mUserIds.size() > 0) {
                            if(mUserIds.get(commentInfo.getUserId()) == null) {
                                mUserIds.put(commentInfo.getUserId(), true);
                                mSyncItems.add(info);
                            }
                        } else {
                            mUserIds.put(commentInfo.getUserId(), true);
                            mSyncItems.add(info);
                        }
                    }
                }
            } catch(Exception e) {
                DebugSet.Debug("TAG", "UserSaveFlag Receive Error ");
            }
        }

        // With more than one account, the menu layout is shown and a flag request is sent for each
        // account.
        if(mSyncItems.size() > 1) {
            optionSyncMoreAccount();

            for(int i=0; i<mSyncItems.size(); i++) {
                CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(mSyncItems.get(i).rootPath);
                syncConfigReceive(commentInfo);
            }
        } else {
            CommentInfo commentInfo = null;

            if(mSyncItems != null) {
                if(mSyncItems.size() > 0) {
                    commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(mSyncItems.get(0).rootPath);
                }
            }

            // With no usable account, because the shelf is empty or has no comment info, a default
            // CommentInfo with user id "NONAME" is built. The single-account screen still appears,
            // and its flags are sent under that id.
            if(commentInfo == null) {
                // 최초 한번도 실행된 적이 없을 경우 가상으로 만들어준다.
                commentInfo = new CommentInfo();
                commentInfo.setUserId("NONAME");
                commentInfo.setFileType("epub");
                commentInfo.setCommentType("B");
                commentInfo.setDeviceType("2");
            }

            optionSyncOneAccount(commentInfo);
            syncConfigReceive(commentInfo);
        }
    }

    /**
     * Unlike the top buttons, this also removes the inflated views, so the next initView inflates
     * into an empty container.
     */
    public void pressPreviousOrBack() {
        // layout 처리
        optionMainContentsLayout.setVisibility(View.VISIBLE);
        optionSubContentsLayout.setVisibility(View.GONE);
        optionSubContentsLayout.removeAllViews();
    }
}
