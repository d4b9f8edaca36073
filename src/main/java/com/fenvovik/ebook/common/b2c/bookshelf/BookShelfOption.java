/*
 * Hosts the bookshelf options screen: a main menu layout and a sub-panel container that are
 * swapped as the user picks an entry. Each entry except sync checks the network first, then lazily
 * creates a panel object and passes it both layouts, so the panel can hide the menu and fill the
 * sub-panel. Back closes whichever panel is open, or asks the tab host to exit. It also receives
 * the user's saved sync flags from the server, merges them into the shared static maps in TabMenu,
 * and refreshes the sync panel if one exists.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EBookClientNetworkChk;
import com.fenvovik.ebook.common.b2c.common.EBookOsInfo;
import com.fenvovik.ebook.common.b2c.store.model.app.IUserSaveFlagReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.IUserSaveFlagSend;
import com.fenvovik.ebook.common.b2c.store.model.app.UserSaveFlagSend;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.util.ArrayList;

public class BookShelfOption extends Activity implements IUserSaveFlagReceive, IUserSaveFlagSend {
    private LinearLayout optionMainContentsLayout;      //옵션 메인
    private LinearLayout optionSubContentsLayout;       //옵션 서브
    
    /**로그인 */
    private BookShelfLogin bookShelfLogin;
    /**도서보관함 동기화 */
    private BookShelfBookMarkSync bookShelfBookMarkSync;
    /** 이용안내 */
	private BookShelfOptionUseInfo bookShelfOptionUseInfo;
	/** 공지사항 */
	private BookShelfOptionNotice bookShelfOptionNotice;
    /**버전확인**/
    private BookShelfOptionVersionInfo bookShelfOptionVersionInfo;

    /** 도서보관함 동기화 */
    private RelativeLayout bookshelfOptionSyncLayout;
    
    private TextView optionAppversionTxt;  //옵션 앱버전 텍스트

    private LayoutInflater layoutInflater;

    /**
     * Filled once in initView from EBookOsInfo; an empty result is shown as "V 0.0.0" rather than
     * a bare "V ".
     */
    private String versionNumber;
    private PackageInfo pinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        layoutInflater = getLayoutInflater();
        
        // Must come before initView, which looks up its views in this content layout.
        setContentView(R.layout.bookshelf_option_main);
        
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

    }
    
    private void initView() {
        optionMainContentsLayout = (LinearLayout)findViewById(R.id.option_main_contents_layout);
        optionSubContentsLayout = (LinearLayout)findViewById(R.id.option_sub_contents_layout);
        
        // The sync row is looked up inside the main menu layout and forced visible whatever the
        // layout file sets.
        bookshelfOptionSyncLayout = (RelativeLayout)optionMainContentsLayout.findViewById(R.id.bookshelf_option_sync_layout);
        bookshelfOptionSyncLayout.setVisibility(LinearLayout.VISIBLE);
        
        versionNumber = EBookOsInfo.getDeviceAppVersion();
        
        optionAppversionTxt = (TextView) optionMainContentsLayout.findViewById(R.id.bookshelf_option_appversion_txt);
        if(versionNumber.length() == 0){
            optionAppversionTxt.setText("(현재 버전 : V 0.0.0)");
        }else{
            optionAppversionTxt.setText("(현재 버전 : V "+versionNumber+")");
        }
    }
    
    /**
     * Returns false and shows the CustomAlertDialog login dialog with code 17 when
     * EBookClientNetworkChk reports no network; otherwise returns true.
     */
    private boolean checkNetworkAvailable(){
        boolean isValid = true;

        if(EBookClientNetworkChk.chkClientNetwork() == false){
            CustomAlertDialog.checkLoginDialog(this, 17, true);
            return false;
        }
        return isValid;
    }
    
    /**
     * Handles a tap on a menu row. The sub container is emptied first so that at most one panel's
     * views are inside it.
     */
    public void SelectedMenuItems(View v){
        if(optionSubContentsLayout != null){
            optionSubContentsLayout.removeAllViews();
        }
        
        if(v.getId() == R.id.bookshelf_option_login_layout){   //로그인
            if(checkNetworkAvailable() == true){
                // Panels are created once and reused on later taps, so any state a panel keeps in
                // its fields survives between openings.
                if(bookShelfLogin == null) bookShelfLogin = new BookShelfLogin(this);
                bookShelfLogin.initView(optionMainContentsLayout, optionSubContentsLayout);
            }
        }else if(v.getId() == R.id.bookshelf_option_sync_layout){   //도서보관함 동기화
            if(bookShelfBookMarkSync == null) bookShelfBookMarkSync = new BookShelfBookMarkSync(this);
            bookShelfBookMarkSync.initView(optionMainContentsLayout, optionSubContentsLayout);

        }else if(v.getId() == R.id.bookshelf_option_useinfo_layout){   //이용안내
            if(bookShelfOptionUseInfo == null) bookShelfOptionUseInfo = new BookShelfOptionUseInfo(this);
            bookShelfOptionUseInfo.initView(optionMainContentsLayout, optionSubContentsLayout);
        
        }else if(v.getId() == R.id.bookshelf_option_notice_layout){ //공지사항
            if(checkNetworkAvailable() == true){
                if(bookShelfOptionNotice == null) bookShelfOptionNotice = new BookShelfOptionNotice(this);
                bookShelfOptionNotice.initView(optionMainContentsLayout, optionSubContentsLayout);
            }
        }else{ //버전정보
            if(checkNetworkAvailable() == true){
                if(bookShelfOptionVersionInfo == null) bookShelfOptionVersionInfo = new BookShelfOptionVersionInfo(this);
                bookShelfOptionVersionInfo.initView(optionMainContentsLayout, optionSubContentsLayout);
            }
        }
    }
        
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back while a sub-panel is shown closes it instead of leaving the screen; otherwise the
        // tab host's exit dialog is shown and the event is consumed.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            
            // isShown is true only when the sub container and all its ancestors are visible. Every
            // panel created so far gets pressPreviousOrBack, not just the one on screen, since
            // each one resets the same shared pair of layouts.
            if(optionSubContentsLayout.isShown()){
                if(bookShelfLogin != null) bookShelfLogin.pressPreviousOrBack();
                if(bookShelfBookMarkSync != null) bookShelfBookMarkSync.pressPreviousOrBack();
                if(bookShelfOptionUseInfo != null) bookShelfOptionUseInfo.pressPreviousOrBack();
                if(bookShelfOptionNotice != null) bookShelfOptionNotice.pressPreviousOrBack();
                if(bookShelfOptionVersionInfo != null) bookShelfOptionVersionInfo.pressPreviousOrBack();
                return true;
            }else{
                // TabMenu.instance is a static reference and must already be set when Back is
                // pressed on the menu.
                TabMenu.instance.appExitDialog();
                return true;
            }          
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the two sync flags from the first item of the response and stores them per user in
     * TabMenu's static maps. An empty list changes nothing.
     */
    @Override
    public void requestSuccess4UserSaveFlagReceive(
            ArrayList<XmlStoreParserDataSub> requestDataList, String userId, String deviceType) {
        DebugSet.Debug("TAG", "requestSuccess4UserSaveFlagReceive Success!!");
        
        if (requestDataList.size() > 0) {
            String readFlag = requestDataList.get(0).mXi.getCurrent_progress_save_flag();
            // Any value other than exactly "Y" or "N", including null or empty, becomes "N".
            if(readFlag == null || readFlag.equals("") ||(!readFlag.equals("Y") && !readFlag.equals("N"))){
                readFlag = "N";
            }
            String bookmarkFlag = requestDataList.get(0).mXi.getComment_file_save_flag();
            if(bookmarkFlag == null || bookmarkFlag.equals("") ||(!bookmarkFlag.equals("Y") && !bookmarkFlag.equals("N"))){
                bookmarkFlag = "N";
            }
            
            // A value stored under the "NONAME" key wins over the server value. It is moved to the
            // user's key and removed, and the merged pair is sent back to the server. For example,
            // server read flag "Y" and NONAME read flag "N" gives the user "N", and a send call
            // follows. If neither map has a NONAME entry, the server values are stored and nothing
            // is sent.
            if(TabMenu.syncReadFlag.get("NONAME") == null && TabMenu.syncBookmarkFlag.get("NONAME") == null){
                TabMenu.syncReadFlag.put(userId, readFlag);
                TabMenu.syncBookmarkFlag.put(userId, bookmarkFlag);
            }else{
                if(TabMenu.syncReadFlag.get("NONAME") != null){
                    readFlag = TabMenu.syncReadFlag.get("NONAME");
                    TabMenu.syncReadFlag.remove("NONAME");
                }
                
                TabMenu.syncReadFlag.put(userId, readFlag);
                
                if(TabMenu.syncBookmarkFlag.get("NONAME") != null){
                    bookmarkFlag = TabMenu.syncBookmarkFlag.get("NONAME");
                    TabMenu.syncBookmarkFlag.remove("NONAME");
                }
                
                TabMenu.syncBookmarkFlag.put(userId, bookmarkFlag);
                
                // The results come back to requestSuccess4UserSaveFlagSend or
                // requestError4UserSaveFlagSend below.
                UserSaveFlagSend usafs = new UserSaveFlagSend(this, this, userId, readFlag, bookmarkFlag, deviceType);
                usafs.UserSaveFlagSend();   //동기화 저장
            }
            
            if (bookShelfBookMarkSync != null) {
                // When the sync list has at most one item, the two checkboxes are set from the
                // user's stored flags, checked only for "Y". When the list is null or longer, the
                // list adapters are told to redraw instead.
                if(bookShelfBookMarkSync.mSyncItems != null && bookShelfBookMarkSync.mSyncItems.size() <= 1){
                    //로그인 유저의 동기화 설정값에 따라 마지막읽은 페이지 및 책갈피 체크박스를 갱신한다.
                    boolean isReadFlag = false;
                    if(TabMenu.syncReadFlag.get(userId) != null && TabMenu.syncReadFlag.get(userId).equals("Y")) isReadFlag = true;
                    bookShelfBookMarkSync.optionLastpageCheckbox.setChecked(isReadFlag);
                    
                    boolean isBookmarkFlag = false;
                    if(TabMenu.syncBookmarkFlag.get(userId) != null && TabMenu.syncBookmarkFlag.get(userId).equals("Y")) isBookmarkFlag = true;
                    bookShelfBookMarkSync.optionBookmarkCheckbox.setChecked(isBookmarkFlag);
                }else{
                    if(bookShelfBookMarkSync.optionBookmarkListAdapter != null){
                        bookShelfBookMarkSync.optionBookmarkListAdapter.notifyDataSetChanged();
                    }
                    if(bookShelfBookMarkSync.optionReadListAdapter != null){
                        bookShelfBookMarkSync.optionReadListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    
    @Override
    public void requestError4UserSaveFlagReceive(String errorCode, String userId) {
        DebugSet.Debug("TAG", "requestError4UserSaveFlagReceive Error : "+ errorCode);
        
        TabMenu.syncReadFlag.put(userId, "N");
        TabMenu.syncBookmarkFlag.put(userId, "N");
        
        if (bookShelfBookMarkSync == null) {
            return;
        }
        
        if(bookShelfBookMarkSync.mSyncItems != null && bookShelfBookMarkSync.mSyncItems.size() <= 1){
            //로그인 유저의 동기화 설정값에 따라 마지막읽은 페이지 및 책갈피 체크박스를 갱신한다.
            boolean isReadFlag = false;
            if(TabMenu.syncReadFlag.get(userId) != null && TabMenu.syncReadFlag.get(userId).equals("Y")) isReadFlag = true;
            bookShelfBookMarkSync.optionLastpageCheckbox.setChecked(isReadFlag);
            
            boolean isBookmarkFlag = false;
            if(TabMenu.syncBookmarkFlag.get(userId) != null && TabMenu.syncBookmarkFlag.get(userId).equals("Y")) isBookmarkFlag = true;
            bookShelfBookMarkSync.optionBookmarkCheckbox.setChecked(isBookmarkFlag);
        }else{
            if(bookShelfBookMarkSync.optionBookmarkListAdapter != null){
                bookShelfBookMarkSync.optionBookmarkListAdapter.notifyDataSetChanged();
            }
            if(bookShelfBookMarkSync.optionReadListAdapter != null){
                bookShelfBookMarkSync.optionReadListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The send callbacks only log. The local maps already hold the values that were sent.
     */
    @Override
    public void requestSuccess4UserSaveFlagSend(ArrayList<XmlStoreParserDataSub> requestDataList) {
        DebugSet.Debug("TAG", "requestSuccess4UserSaveFlagSend Success!!");
    }
    
    @Override
    public void requestError4UserSaveFlagSend(String errorCode) {
        DebugSet.Debug("TAG", "requestError4UserSaveFlagSend Error : "+ errorCode);   
    }
}
