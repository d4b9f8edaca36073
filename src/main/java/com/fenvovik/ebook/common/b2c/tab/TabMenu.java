/*
 * Runs the app's main tabbed screen, where each tab's content is a separate activity started by an
 * intent. onCreate reads the launch extras, builds four tabs (library, store, purchase list,
 * options), and installs listeners that record the active tab in TAB_NUMBER and hide the tab bar
 * while the store is shown. onStart routes the launch extras by StartMainNetrowkChk.mRcvStatus to
 * a tab or opens a book from the library. Public static fields carry session state shared with
 * other screens, and onDestroy resets them and the login preferences. A press of over ten seconds
 * on the library tab opens a hidden setup dialog.
 */
package com.fenvovik.ebook.common.b2c.tab;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.StartMainNetrowkChk;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelf;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelfLockBookPop;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelfOption;
import com.fenvovik.ebook.common.b2c.buylist.BuyList;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderBridge;
import com.fenvovik.ebook.common.b2c.reader.epub.EpubViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.IViewHelper;
import com.fenvovik.ebook.common.b2c.store.WebBrowser;
import com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.HashMap;

/**
 *
 * @name : TabMenu
 * @desc : TabMenu
 */
public class TabMenu extends TabActivity {

    /**
     * Points to the live activity from the start of onCreate until onDestroy; onStart and
     * doLockBookProcess reach the tab host and context through it.
     */
    public static TabMenu instance = null;
    //	임시저장값 정리
    public static boolean mIsLogin = false; // 로그인 플래그 ( 스토어에서 로그인 및 로그아웃 버튼  UI 컨트롤 )
    public static boolean isNotAppStart= false; // 구분 플래그 ( Main -> Store or Store -> Main )

    public static Boolean categoryTabSelected = true;
    public static String selectedBookShelfOid = ""; // 효과용
    public static String selectedCategoryGenre = ""; // 스토어 장르(핸드set비교),알라뷰카테고리연결 선택값처리
    public static String selectedCategoryCode = "all";
    public static String currentCategoryCode = "";
    public static boolean isSearchLayoutVisible = false;

    public static boolean isLogoinOutFromApp = false;

    public static HashMap<String, String> syncReadFlag = new HashMap<String, String>();
    public static HashMap<String, String> syncBookmarkFlag = new HashMap<String, String>();

    /**
     * Stays null until onCreate calls getTabHost, which is why onStart checks it before switching
     * tabs.
     */
    public TabHost tabHost;

    public TabHost.TabSpec spec;
    /**
     * Index of the tab last chosen, updated by the tab-change listener; it starts at
     * TAB_BOOKSHELF.
     */
    public int TAB_NUMBER;

    /**
     * These indices match the order in which setTabs adds the tabs, so they can be passed straight
     * to setCurrentTab.
     */
    public final int TAB_BOOKSHELF = 0;
    public final int TAB_STORE     = 1;
    public final int TAB_BUYLIST   = 2;
    public final int TAB_OPTION    = 3;
    public final int TAB_VIEWER    = 4;
    public final int TAB_FINISH    = 5;

    public String mPartnerCd = "";
    /**
     * Launch extras; addTab copies them into every tab's intent when non-null, and onStart and the
     * purchase-list tab clear them.
     */
    public Bundle mRcvBundle = null;
    /**
     * These view fields are overwritten by each addTab call, so afterwards they refer to the views
     * of the last tab added.
     */
    private LinearLayout icon_back;
    private ImageView icon;
    private View tabIndicator;

    private BookShelfLockBookPop bookShelfLockBookPop;

    IViewHelper epubViewHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is created before super.onCreate, so it already exists when the tab
        // activities start.
        epubViewHelper = new EpubViewHelper();

        // 서버 URL 이 설정되지 않은 경우 다시 설정
        if (EbookHttpUrl.STOREMAIN_XML == null || EbookHttpUrl.STOREMAIN_XML.equals("")) {
            EbookHttpUrl.changeServer();
        }

        // Assigned before super.onCreate and setContentView so that code reached during tab setup
        // already finds this activity through TabMenu.instance.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabmenu);

        // Must be read before setTabs, because addTab forwards these extras into each tab's
        // intent.
        mRcvBundle = getIntent().getExtras();
        TAB_NUMBER = TAB_BOOKSHELF;
        WebBrowser.loadCount = 0;

        tabHost = getTabHost();
        // setTabs adds every tab and selects the first one, which starts the library activity.
        setTabs();
    }

    /**
     * Reads the default display's metrics and returns its dots-per-inch bucket, for example 320 on
     * an extra-high-density screen.
     */
    public int getDeviceDensity() {
        WindowManager wm = getWindowManager();
        Display dp = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        dp.getMetrics(metrics);

        return metrics.densityDpi;
    }

    /**
     * Confirms a setup change; server changes pass 0, so the process ends once the user presses
     * OK, while the debug switch passes 1, which only closes the dialog.
     */
    public void OKCheatPass(final int type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("#Setup");
        dialog.setMessage("적용되었습니다");
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                if (type == 0) {
                    // System.exit ends the whole process, not only this activity.
                    System.exit(0);
                }
            }
        });
        dialog.create().show();
    }

    /**
     * Shows a dialog with a masked numeric field; on OK it hides the keyboard and compares the
     * text with three fixed codes to open the server chooser, turn on debug logging, or show the
     * registration ID, and any other text does nothing.
     */
    public void makeCheatPass() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("#Setup");
        // Inflate the layout
        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.hidden_popup, null);
        final TextView tv = (TextView) layout.findViewById(R.id.hidden_text);

        // The numeric input class makes the soft keyboard show digits.
        tv.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Masks each digit as it is typed.
        tv.setTransformationMethod(new PasswordTransformationMethod());

        dialog.setView(layout);
        // The back key cannot close this dialog; only its two buttons can.
        dialog.setCancelable(false);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the field's window token before the dialog is
                // cancelled and its window goes away.
                imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                dialog.cancel();

                if (tv.getText().toString().equals("596263266501")) { // eBook 서버 선택 ( 개발 / 스테이지 / 상용서버 )
                    makeCheatServer();
                } else if (tv.getText().toString().equals("596263266502")) {
                    // The flag is set only in memory here, and OKCheatPass(1) keeps the app
                    // running with it on.
                    DebugSet.DEBUGABLE = true;
                    OKCheatPass(1);
                } else if (tv.getText().toString().equals("596263266503")) {
                    viewRegiID();
                }
            }
        });

        dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                dialog.cancel();
            }
        });

        dialog.create().show();
    }

    /**
     * Shows the stored server choice and lets the user pick another; each button stores its value,
     * rebuilds the URLs with changeServer, then calls OKCheatPass(0) to end the process.
     */
    public void makeCheatServer() {
        int  type = HandlePreference.getCheatServer();
        String name;

        // A stored 0 is labelled the production server, 1 the development server, and any other
        // value the staging server.
        if (type == 0) {
            name = "상용서버";
        } else if (type == 1) {
            name = "개발서버";
        } else {
            name = "스테이지서버";
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("서버변경");
        dialog.setMessage("현재서버는 " + name + "입니다.");
        // The positive, neutral and negative buttons store 0, 1 and 2, the same values the labels
        // above are read from.
        dialog.setPositiveButton("상용", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                HandlePreference.setCheatServer(0);
                EbookHttpUrl.changeServer();
                dialog.cancel();

                OKCheatPass(0);
            }
        });
        dialog.setNeutralButton("개발", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                HandlePreference.setCheatServer(1);
                EbookHttpUrl.changeServer();
                dialog.cancel();

                OKCheatPass(0);
            }
        });
        dialog.setNegativeButton("스테이지", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                HandlePreference.setCheatServer(2);
                EbookHttpUrl.changeServer();
                dialog.cancel();

                OKCheatPass(0);
            }
        });

        dialog.create().show();
    }

    /**
     * Displays the start of the stored registration ID and, on OK, offers to send the full ID as
     * plain text through a chooser of sending apps.
     */
    public void viewRegiID() {
        DebugSet.Debug("test", "===== reguId viewRegId ===== " + HandlePreference.getRegistrationID());
        String regiId = "";

        if (!HandlePreference.getRegistrationID().equals("")) {
            // Only the first 20 characters are displayed; the email text below carries the whole
            // ID.
            regiId = HandlePreference.getRegistrationID().substring(0, 20);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("RegistrationID");
        dialog.setMessage("받으신 RegistrationID : " + regiId);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                String[] maill = {"developer1@mail.example", "developer2@mail.example"};

                // EXTRA_EMAIL takes an array of recipients, and createChooser lets the user pick
                // which app sends the message.
                Intent it = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                it.putExtra(android.content.Intent.EXTRA_EMAIL, maill);
                it.putExtra(android.content.Intent.EXTRA_TEXT, HandlePreference.getRegistrationID());
                it.setType("text/plain");
                startActivity(Intent.createChooser(it, "Choose Email Client"));
            }
        });
        dialog.create().show();
    }

    /**
     * Returns true only when checkSDCard reports neither a missing card nor a full one; in those
     * two cases it shows the matching alert and returns false, so callers such as
     * openRecentReadBook stop there.
     */
    public boolean chkSdCard() {

        boolean res = false;
        int sd_card_status = HandlePreference.checkSDCard();
        if (sd_card_status == HandlePreference.SD_CARD_NONE) {
            CustomAlertDialog.showAlertDialog(this, CustomAlertDialog.NOT_SD_CARD);
        } else if (sd_card_status == HandlePreference.SD_CARD_NO_SPACE) {
            CustomAlertDialog.showAlertDialog(this, CustomAlertDialog.SD_CARD_NO_SPACE);
        } else {
            res = true;
        }
        return res;

    }

    /**
     * One timestamp shared by every caller, so a recent accepted call from any screen blocks the
     * others.
     */
    private static long lastClickTime = 0;

    /**
     * Accepts a call when none has been accepted yet or more than runTime ms have passed. With a
     * 300 ms window, calls at 1000, 1200 and 1400 ms give true, false, true: 200 is not over 300,
     * and a rejected call leaves lastClickTime unchanged, so 1400 is measured from 1000.
     */
    public static boolean duplicateRun(int runTime) {
        long clickTime = System.currentTimeMillis();
        if (lastClickTime == 0 || (clickTime - lastClickTime) > runTime) {
            lastClickTime = clickTime;
            return true;
        }
        return false;
    }

    /**
     * Uses a default window of 300 ms.
     */
    public static boolean duplicateRun() {
        return duplicateRun(300);
    }

    /**
     * Builds the view's rectangle from its left, top, right and bottom and tests the event's
     * truncated coordinates against it. Rect.contains excludes the right and bottom edges, so for
     * bounds 0,0,100,50 the point (100,10) is outside.
     */
    public boolean innerCheck(View v, MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        return r.contains(x, y);
    }

    /**
     * Asks before quitting; "yes" finishes this activity, which triggers the cleanup in onDestroy.
     * The dialog cannot be cancelled, and errors while building it are only logged.
     */
    public void appExitDialog() {

        try {

            String title = "알림";
            String message = "교보eBook 을 종료하시겠습니까?";

            new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            TabMenu.this.finish();
                        }
                    }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setCancelable(false).create().show();

        } catch (Exception e) {
            DebugSet.Error("ERROR", "" + e);
        }
    }

    @Override
    public void onStart() {
        DebugSet.Debug("test", "===== TabMenu onStart() =====");
        super.onStart();

        // The extras are read again from the launch intent on every start, not only the first one.
        mRcvBundle = getIntent().getExtras();

        if (mRcvBundle != null) {
            XmlStoreParserDataSub xmlData = new XmlStoreParserDataSub();
            // A null parcelable means the extras carry no book data, and nothing is routed.
            xmlData = mRcvBundle.getParcelable("rcvBookData");

            if (xmlData != null) {
                if (TabMenu.instance.tabHost != null) {
                    DebugSet.Debug("test", "current state : " + StartMainNetrowkChk.mRcvStatus);

                    // Detail and search requests show the store tab, whose intent already received
                    // the extras in addTab.
                    if (StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.DETAIL || StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.SEARCH) {
                        TabMenu.instance.tabHost.setCurrentTab(TAB_STORE);
                    } else if (StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.VIEWER) {
                        DebugSet.Debug("test", "xmlData barCode : " + xmlData.mXi.getBarCode());
                        // Opening the book is handed to the library screen with the barcode and
                        // sub-barcode. Only this branch resets the status to NONE, so a later
                        // onStart with the same extras matches no branch.
                        BookShelf.instance.outsideBookOpen(xmlData.mXi.getBarCode(),xmlData.mXi.getSubBarcode());
                        StartMainNetrowkChk.mRcvStatus = StartMainNetrowkChk.ReceiveType.NONE;
                    } else if (StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.BOOKDOWN) {
                        DebugSet.Debug("test", "xmlData barCode : " + xmlData.mXi.getBarCode());
                        // Book, gift and web download requests all show the purchase-list tab; the
                        // gift branch only logs extra order fields first.
                        TabMenu.instance.tabHost.setCurrentTab(TAB_BUYLIST);
                    } else if (StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.GIFTICONDOWN) {
                        DebugSet.Debug("test", "xmlData barCode : " + xmlData.mXi.getBarCode());
                        DebugSet.Debug("test", "xmlData orderno : " + xmlData.mXi.getOrderNo());
                        DebugSet.Debug("test", "xmlData orderseq : " + xmlData.mXi.getOrderSeq());
                        DebugSet.Debug("test", "xmlData type : " + xmlData.mXi.getDownFileType());
                        TabMenu.instance.tabHost.setCurrentTab(TAB_BUYLIST);
                    } else if (StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.WEBDOWN) {
                        TabMenu.instance.tabHost.setCurrentTab(TAB_BUYLIST);
                    }
                }
            }
        } else {
            // With no extras, a START status shows the store tab.
            if (StartMainNetrowkChk.mRcvStatus == StartMainNetrowkChk.ReceiveType.START) {
                TabMenu.instance.tabHost.setCurrentTab(TAB_STORE);
            }
        }
        // Cleared after routing so later code does not act on the same extras.
        mRcvBundle = null;
    }



    /**
     * Hides the soft keyboard using the tab host's window token; the tab-change listener calls it
     * on every switch to a known tab.
     */
    public void ClearKeyPad() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tabHost.getApplicationWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mIsLogin = false;
        // Other screens see a null instance from here on, so they must not rely on TabMenu after
        // destruction.
        instance = null;

        /*	finish 시 popupwindow 정리   */
        if(BookShelf.getInstance().editPopupWindow != null){
            BookShelf.getInstance().editPopupWindow.dismiss();
        }

        // Edit Button 초기화
        if ( HandlePreference.getEditButton() == true) HandlePreference.setEditButton(false);
        // Sort By 초기화
        if ( !"import_date".equals( HandlePreference.getBookSortBy() ) ) HandlePreference.setBookSortBy("import_date");
        /*	서재 및 스토어 화면 네트워킹용 웹뷰 세션 클리어 */
        WebBrowser.webviewSessionClear();

        //서재 자동로그인 플래그
        //자동로그인 체크 풀때는 아이디 패스워드 날라가야 함.
        if ( HandlePreference.getAutoLogin() == false ) {
            HandlePreference.setLoginID("");
            HandlePreference.setLoginPW("");
            HandlePreference.setAutoLogin(false);
        }
        else {
            if ( HandlePreference.getLoginID().length() == 0 ) {
                HandlePreference.setAutoLogin(false);
            }
            else {
                HandlePreference.setAutoLogin(true);
            }
        }

        // Session values are reset so the next launch starts with no selection, search layout or
        // logout state.
        selectedBookShelfOid = "";
        isSearchLayoutVisible = false;
        isLogoinOutFromApp = false;

        selectedCategoryGenre = "";
    }

    // 최근에 읽은 책 읽기.
    public void openRecentReadBook(){

        // Proceeds only when the cast last_book is nonzero and the book list is not empty;
        // otherwise the reader is opened without a book ID.
        if ( (int)BookInfoList.last_book != 0  && BookInfoList.bookList.size() != 0 )  {

            // SDCARD 상태 확인후, 다음 읽는 화면으로
            boolean isSdCard = chkSdCard();

            // If the storage check fails, nothing is launched.
            if( isSdCard ) {

                int pos = 0;

                // bookList 에서 last_book 과 일치하는 bookid 의 위치를 얻는다.
                for (int i = 0; i < BookInfoList.bookList.size(); i++) {
                    BookInfo bookInfo = BookInfoList.bookList.get(i);
                    if( bookInfo.bookID == (int)BookInfoList.last_book ){
                        break;
                    }
                    pos++;
                }

                // All three outcomes start ReaderBridge with noBooks false, and only a found book
                // adds its bookID.
                if (pos >= BookInfoList.bookList.size()) {
                    // 최근에 읽은 책이 목록에 없는 경우
                    Intent recentBookIntent = new Intent(this, ReaderBridge.class);
                    recentBookIntent.putExtra("noBooks", false);
                    startActivity(recentBookIntent);
                    return;
                }

                BookInfo bookInfo = BookInfoList.bookList.get(pos);

                //정상적인 bookId가 있으면 Reader 를 호출한다.
                Intent recentBookIntent = new Intent(this, ReaderBridge.class);
                recentBookIntent.putExtra("noBooks", false);
                recentBookIntent.putExtra("bookID", bookInfo.bookID);
                startActivity(recentBookIntent);
            }
        } else {

            // 최근에 읽은 책이 없는 경우
            Intent recentBookIntent = new Intent(this, ReaderBridge.class);
            recentBookIntent.putExtra("noBooks", false);
            startActivity(recentBookIntent);
        }
    }

    public void doLockBookProcess(BookInfo openBookInfo) {

        // The popup is created for each call, so it always uses the openBookInfo passed in.
        bookShelfLockBookPop = new BookShelfLockBookPop(instance, openBookInfo);

        bookShelfLockBookPop.show();
    }

    /******
     *  커스텀 탭 추가
     */
    public class TabIndicator extends LinearLayout {

        LinearLayout layer;
        public int tabNumber;

        public TabIndicator(Context context, int rscId, String memuName, int tabNumber) {
            super(context);

            // Inflate the view from the layout resource.
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing this as the root attaches the inflated layout as a child, so the returned
            // view is this indicator itself.
            View tab = inflater.inflate(R.layout.tabcontrol_main, this);
            layer = (LinearLayout) tab.findViewById(R.id.tablayer);

            // Set the image icon in the ImageView
            ImageView imgView = (ImageView) tab.findViewById(R.id.tabimg);
            imgView.setImageResource(rscId);

            // Set the text in the TextView
            TextView textView = (TextView) tab.findViewById(R.id.tabtxt);
            textView.setText(memuName);

            this.tabNumber = tabNumber;
        }

        public void setTabSelect(boolean select) {

            if (select) {
                layer.setBackgroundResource(R.drawable.bg_menu_pressed);
            } else {
                layer.setBackgroundResource(R.drawable.bg_menu_default);
            }
        }

        public int getTabNumber() {
            return tabNumber;
        }
    }

    /**
     * Function Name : setTabs()
     *
     * @desc : 탭뷰 셋팅
     */
    private void setTabs() {

        addTab("Library",   R.drawable.tab_icon_bookshelf, BookShelf.class);
        addTab("Store",     R.drawable.tab_icon_store,     WebBrowser.class);
        addTab("BuyList",   R.drawable.tab_icon_buylist,   BuyList.class);
        addTab("Option",     R.drawable.tab_icon_reader,    BookShelfOption.class);

        tabHost.setCurrentTab(0);
    }

    /**
     * Function Name : addTab()
     *
     * @desc : 각각의 탭 정보 Add
     */
    private void addTab(String labelId, int drawableId, Class<?> activity) {

        spec = tabHost.newTabSpec("tab" + labelId);

        // The tab widget is passed as parent only for layout parameters; attachToRoot is false
        // because the TabHost adds the indicator itself.
        tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false); // 부모(기본) 레이아웃 속성을 상속받음.

        // icon
        icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawableId);

        spec.setIndicator(tabIndicator);

        // Extras, when present, go to every tab. The store tab's activity is brought to the front
        // if it already exists, while the other tabs clear activities above theirs.
        if ( mRcvBundle !=null ) {
            if ("Store".equals(labelId)) {
                spec.setContent(new Intent(this, activity)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtras(mRcvBundle));
            } else {
                spec.setContent(new Intent(this, activity)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtras(mRcvBundle));
            }
        } else {
            if ("Store".equals(labelId)) {
                spec.setContent(new Intent(this, activity)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            } else {
                spec.setContent(new Intent(this, activity)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
        tabHost.addTab(spec);

        // Runs after each addTab, so both listeners are installed repeatedly and each install
        // replaces the previous one.
        setTabListener();
    }

    /**
     * Function Name : setTabListener()
     *
     * @desc : 각각의 탭에 대한 EventListener 설정
     */
    private void setTabListener() {
        // The listener sits on the view of the tab current at install time. pressTime survives
        // between events because it is a field of the anonymous class, and returning false lets
        // the normal tab click still happen.
        this.getTabHost().getCurrentTabView().setOnTouchListener(new View.OnTouchListener() {

            long pressTime = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 서재 탭을 10초 이상 누르면 숨겨진 설정 팝업 표시
                if (tabHost.getCurrentTab() == 0) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        pressTime = System.currentTimeMillis();

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {

                        if (pressTime != -1) {

                            // Needs strictly more than 10000 ms: a press from 0 to 10500 ms opens
                            // the dialog, while one released at 9000 ms does nothing, and the next
                            // ACTION_DOWN overwrites pressTime.
                            if (System.currentTimeMillis() - pressTime > 10000) {

                                makeCheatPass();
                                pressTime = -1;
                            }
                        }
                    }
                }

                return false;
            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                try {
                    DebugSet.Debug("KYB_EB_COMMON", "--------------------------------------------------------");
                    DebugSet.Debug("KYB_EB_COMMON", "onTabChanged >> BookInfoList.last_book : " + BookInfoList.last_book);
                    DebugSet.Debug("KYB_EB_COMMON", "onTabChanged >> TabID : " + tabId);
                    DebugSet.Debug("KYB_EB_COMMON", "--------------------------------------------------------");

                    EffectUtil.vibrate();

                    // The tab bar is restored on every change, so leaving the store, which hides
                    // it, brings it back.
                    if (getTabWidget().getVisibility() == View.GONE) {
                        getTabWidget().setVisibility(View.VISIBLE);
                    }
                    System.gc();

                    // The tab IDs compared here are the "tab"-prefixed tags set in addTab.
                    if ( tabId.equals("tabLibrary") ) {

                        ClearKeyPad();

                        TAB_NUMBER = TAB_BOOKSHELF;

                    } else if ( tabId.equals("tabStore") ) {

                        ClearKeyPad();

                        TAB_NUMBER = TAB_STORE;

                        getTabWidget().setVisibility(View.GONE);

                    } else if ( tabId.equals("tabBuyList") ) {

                        ClearKeyPad();

                        // Clears the received extras when the purchase-list tab is chosen.
                        mRcvBundle = null;
                        TAB_NUMBER = TAB_BUYLIST;


                    } else if ( tabId.equals("tabOption") ) {

                        ClearKeyPad();

                        TAB_NUMBER = TAB_OPTION;
                    }
                } catch (Exception ex) {
                    DebugSet.Error("KYB_EB", "onTabChanged Exception " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });
    }


}
