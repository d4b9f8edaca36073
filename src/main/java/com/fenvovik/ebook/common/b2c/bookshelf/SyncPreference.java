/*
 * Builds a settings screen where the user switches automatic sync of the last-read position and of
 * bookmarks on or off for each account, and switches push notifications on or off. onCreate reads
 * the book list from the database and keeps one book per distinct user id found in each book's
 * comment JSON. It asks the server for each such account's saved flags. Replies come back through
 * the IUserSaveFlagReceive callbacks, which write the flags into the static maps
 * TabMenu.syncReadFlag and TabMenu.syncBookmarkFlag and refresh the checkboxes. The number of
 * accounts decides the layout: none stores choices under the key "NONAME", one sends each change
 * at once, and two or more opens a per-account sub-list that the Back key leaves. Changes go out
 * through UserSaveFlagSend, and push toggling sends add or delete requests through
 * EbookHttpRequest.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.JSONFileManager;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.store.model.app.IUserSaveFlagReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.IUserSaveFlagSend;
import com.fenvovik.ebook.common.b2c.store.model.app.UserSaveFlagReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.UserSaveFlagSend;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements both flag callback interfaces because every UserSaveFlagReceive and UserSaveFlagSend
 * created here passes this activity as its listener.
 */
public class SyncPreference extends Activity implements IUserSaveFlagReceive, IUserSaveFlagSend {

	private TextView preferenceTitle;
	private TextView preferenceDetila;
	/**
	 * Shown in turn with preferenceList: the main menu makes this layout visible, and the
	 * per-account sub-list hides it and shows preferenceList instead.
	 */
	private LinearLayout preferenceLayout;
	private ListView preferenceList;
	private ListView listViewSyncRead;
	private ListView listViewSyncBookmark;
	private ListView listViewPushOption;
	/**
	 * Set only when the user opens the matching sub-list, so each stays null until then; the
	 * receive callbacks notify an adapter only if it is not null.
	 */
	private ArrayAdapter<String> mSyncReadItemAdapter = null;
	private ArrayAdapter<String> mSyncBookmarkItemAdapter = null;

	private Context context;
	/**
	 * True while the per-account sub-list is on screen; dispatchKeyEvent reads it to turn Back
	 * into a return to the main menu.
	 */
	private boolean isSubMenu = false;

	private String fromActionFlag = "";

	/**
	 * Holds one book per distinct encrypted user id, in database list order. Its size picks the
	 * branch onCreate builds and the way the receive callbacks refresh the screen.
	 */
	ArrayList<BookInfo> mSyncItems = new ArrayList<BookInfo>();

	@Override
	public void onCreate(Bundle state) {
		context = this;
		super.onCreate(state);

		Bundle rcvBundle = getIntent().getExtras();

		// The launching intent must carry an extras bundle, because getExtras() returns null when
		// there are none and the getString call would then throw.
		fromActionFlag = rcvBundle.getString("fromActionFlag");

		setContentView(R.layout.sync_preference);

		preferenceTitle = (TextView)findViewById(R.id.textTitle);
		preferenceDetila = (TextView)findViewById(R.id.textDetail);
		preferenceLayout = (LinearLayout)findViewById(R.id.preference_layout);
		preferenceList = (ListView)findViewById(R.id.user_list);
		listViewSyncRead = (ListView)findViewById(R.id.sync_Preference_read);
		listViewSyncBookmark = (ListView)findViewById(R.id.sync_Preference_bookmark);

		// Every container starts hidden; the network check and the account-count branches below
		// decide what becomes visible again.
		preferenceTitle.setVisibility(View.GONE);
		preferenceDetila.setVisibility(View.GONE);
		preferenceLayout.setVisibility(View.GONE);
		preferenceList.setVisibility(View.GONE);
		listViewSyncRead.setVisibility(View.GONE);
		listViewSyncBookmark.setVisibility(View.GONE);


		// Runs before the loop, which reads the static BookInfoList.bookList, so the list is read
		// after the database has been queried.
		SQLiteBooksDatabase.getInstance().selectBookInfoList();
		mSyncItems.clear();

		// Serves as a set of user ids already seen, so the first book of each account wins. For
		// example, books A (user u1), B (u1) and C (u2) give mSyncItems = [A, C].
		HashMap<String, Boolean> syncMap = new HashMap<String, Boolean>();

		for( int i=0; i<BookInfoList.bookList.size(); i++ ) {
			try {
				BookInfo item = BookInfoList.bookList.get(i);

				// A book whose comment JSON yields null is skipped. An exception on one book is
				// logged and the loop goes on with the next.
				CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(item.rootPath);
				if( commentInfo != null ) {
					if( syncMap.size() > 0 && syncMap.get(commentInfo.getUserId()) != null ) {
						continue;
					} else {
						syncMap.put(commentInfo.getUserId(), true);
					}

					// One receive request starts per distinct account, and its reply arrives in
					// requestSuccess4UserSaveFlagReceive or requestError4UserSaveFlagReceive with
					// that account's encrypted id.
					mSyncItems.add(item);

					// 개별 동기화 설정값 가져오기
					syncConfigReceive(item);
				}

			} catch(Exception e) {
				DebugSet.Debug("TAG", "UserSaveFlag Receive Error ");
			}
		}

		preferenceTitle = (TextView)findViewById(R.id.textTitle);
		preferenceDetila = (TextView)findViewById(R.id.textDetail);
		preferenceLayout = (LinearLayout)findViewById(R.id.preference_layout);
		preferenceList = (ListView)findViewById(R.id.user_list);
		listViewSyncRead = (ListView)findViewById(R.id.sync_Preference_read);
		listViewSyncBookmark = (ListView)findViewById(R.id.sync_Preference_bookmark);


		// checkNetwork gives -1 only when no network reports CONNECTED. Offline, the lists are
		// disabled, the network message is set, and both the main layout and the sub-list stay
		// hidden.
		if( checkNetwork() == -1 ) {
			listViewSyncRead.setEnabled(false);
			listViewSyncBookmark.setEnabled(false);
			preferenceLayout.setEnabled(false);

			preferenceTitle.setText( "자동 동기화 설정" );
			preferenceDetila.setText( context.getString(R.string.sync_preference_txt_network) );
			preferenceLayout.setVisibility(View.GONE);
			preferenceList.setVisibility(View.GONE);
		} else {
			listViewSyncRead.setEnabled(true);
			listViewSyncBookmark.setEnabled(true);
			preferenceLayout.setEnabled(true);
		}

		// The branch is chosen by how many accounts were found: 0 stores choices locally, 1 edits
		// that account directly, and 2 or more opens a sub-list per setting.
		if( checkNetwork() != -1 && mSyncItems != null && mSyncItems.size() == 0 ) {

			preferenceTitle.setText( "자동 동기화 설정" );
			preferenceDetila.setText( context.getString(R.string.sync_preference_txt_into) );
			preferenceLayout.setVisibility(View.VISIBLE);
			preferenceList.setVisibility(View.GONE);

			// With no account yet, the choice lives only under the key "NONAME" and nothing is
			// sent. requestSuccess4UserSaveFlagReceive later moves a pending "NONAME" value onto
			// an account that reports back.
			boolean isReadFlag = false;
			if( TabMenu.syncReadFlag.get("NONAME") != null
					&& TabMenu.syncReadFlag.get("NONAME").equals("Y") ) {
				isReadFlag = true;
			}
			ArrayList<String> _syncRead = new ArrayList<String>();
			_syncRead.add( "최종 읽은 위치" );
			// The multiple-choice row layout together with CHOICE_MODE_MULTIPLE gives the single
			// row a checkbox whose checked state the ListView keeps.
			ArrayAdapter<String> syncRead = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _syncRead);
			listViewSyncRead.setAdapter(syncRead);
			listViewSyncRead.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listViewSyncRead.setItemChecked(0, isReadFlag);
			listViewSyncRead.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

					// In multiple-choice mode the ListView toggles the row's checked state before
					// it calls this listener, so isItemChecked returns the new value.
					if( listViewSyncRead.isItemChecked(0) ) {
						TabMenu.syncReadFlag.put("NONAME", "Y");
					} else {
						TabMenu.syncReadFlag.put("NONAME", "N");
					}
				}
			});


			boolean isBookmarkFlag = false;
			if( TabMenu.syncBookmarkFlag.get("NONAME") != null
					&& TabMenu.syncBookmarkFlag.get("NONAME").equals("Y") ) {
				isBookmarkFlag = true;
			}
			ArrayList<String> _syncBookmark = new ArrayList<String>();
			_syncBookmark.add( "북마크" );
			ArrayAdapter<String> syncBookmark = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _syncBookmark);
			listViewSyncBookmark.setAdapter(syncBookmark);
			listViewSyncBookmark.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listViewSyncBookmark.setItemChecked(0, isBookmarkFlag);
			listViewSyncBookmark.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

					if( listViewSyncBookmark.isItemChecked(0) ) {
						TabMenu.syncBookmarkFlag.put("NONAME", "Y");
					} else {
						TabMenu.syncBookmarkFlag.put("NONAME", "N");
					}
				}
			});

		} else if( checkNetwork() != -1 && mSyncItems != null && mSyncItems.size() == 1 ) {

			preferenceTitle.setText( "자동 동기화 설정" );
			preferenceDetila.setText( context.getString(R.string.sync_preference_txt_into) );
			preferenceLayout.setVisibility(View.VISIBLE);
			preferenceList.setVisibility(View.GONE);

			// The single account's comment info is read once here and captured by both listeners
			// below, so every toggle is saved under that account's encrypted id.
			BookInfo item = mSyncItems.get(0);
			CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(item.rootPath);

			boolean isReadFlag = false;

			if( TabMenu.syncReadFlag.get(commentInfo.getUserId()) != null
					&& TabMenu.syncReadFlag.get(commentInfo.getUserId()).equals("Y") ) {
				isReadFlag = true;
			}
			ArrayList<String> _syncRead = new ArrayList<String>();
			_syncRead.add( "최종 읽은 위치" );
			ArrayAdapter<String> syncRead = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _syncRead);
			listViewSyncRead.setAdapter(syncRead);
			listViewSyncRead.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listViewSyncRead.setItemChecked(0, isReadFlag);
			listViewSyncRead.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

					if( listViewSyncRead.isItemChecked(0) ) {
						TabMenu.syncReadFlag.put(commentInfo.getUserId(), "Y");
					} else {
						TabMenu.syncReadFlag.put(commentInfo.getUserId(), "N");
					}

					// Both maps are read after the update, so the request carries the flag that
					// just changed together with the other flag's current value. A flag never set
					// is passed as null.
					String readFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
					String bookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
					UserSaveFlagSend usafs = new UserSaveFlagSend(SyncPreference.this, SyncPreference.this, commentInfo.getUserId(), readFlag, bookmarkFlag, commentInfo.getDeviceType());
					usafs.UserSaveFlagSend();
				}
			});


			boolean isBookmarkFlag = false;

			if( TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null
					&& TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y") ) {
				isBookmarkFlag = true;
			}
			ArrayList<String> _syncBookmark = new ArrayList<String>();
			_syncBookmark.add( "북마크" );
			ArrayAdapter<String> syncBookmark = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _syncBookmark);
			listViewSyncBookmark.setAdapter(syncBookmark);
			listViewSyncBookmark.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listViewSyncBookmark.setItemChecked(0, isBookmarkFlag);
			listViewSyncBookmark.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
					if( listViewSyncBookmark.isItemChecked(0) ) {
						TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "Y");
					} else {
						TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "N");
					}

					String readFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
					String bookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
					UserSaveFlagSend usafs = new UserSaveFlagSend(SyncPreference.this, SyncPreference.this, commentInfo.getUserId(), readFlag, bookmarkFlag, commentInfo.getDeviceType());
					usafs.UserSaveFlagSend();
				}
			});

		} else if( checkNetwork() != -1 && mSyncItems != null && mSyncItems.size() >= 2  ) {

			preferenceTitle.setText( "자동 동기화 설정" );
			// The multi-account notice is added in red through Html.fromHtml. dispatchKeyEvent
			// rebuilds this same text when Back leaves a sub-list.
			preferenceDetila.setText( Html.fromHtml( context.getString(R.string.sync_preference_txt_into) + "<br><br><font color='#ff0000'>" + context.getString(R.string.sync_preference_txt_multi) + "</font>") );

			listViewSyncRead = (ListView)findViewById(R.id.sync_Preference_read);
			ArrayList<String> _syncRead = new ArrayList<String>();
			_syncRead.add( "최종 읽은 위치" );
			SyncItemAdapter syncReadAdapter = new SyncItemAdapter( this, _syncRead );
			listViewSyncRead.setAdapter(syncReadAdapter);
			listViewSyncRead.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

					preferenceLayout.setVisibility(View.GONE);
					preferenceList.setVisibility(View.VISIBLE);

					preferenceTitle.setText( "자동 동기화 설정 > 최종 읽은 위치" );
					preferenceDetila.setText( context.getString(R.string.sync_preference_txt_down) );

					isSubMenu = true;

					// The three lists are filled in step. The display id and the book are both
					// added only after decryption succeeds, so a failing book drops out of all
					// three and row position i still matches downItemList.get(i).
					ArrayList<String> downUserList = new ArrayList<String>();
					ArrayList<Boolean> checkFlagList = new ArrayList<Boolean>();
					ArrayList<BookInfo> downItemList = new ArrayList<BookInfo>();
					for( int i=0; i<mSyncItems.size(); i++ ) {
						try {
							CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(mSyncItems.get(i).rootPath);
							// The decrypted id is used only as row text; the flag maps stay keyed
							// by the encrypted id that getUserId returns.
							String strUserId = Crypto.decrypt("CRYPTO_KEY_PLACEHOLDER", commentInfo.getUserId());
							downUserList.add(strUserId);
							downItemList.add(mSyncItems.get(i));

							boolean isReadFlag = false;
							if( TabMenu.syncReadFlag.get(commentInfo.getUserId()) != null
									&& TabMenu.syncReadFlag.get(commentInfo.getUserId()).equals("Y") ) {
								isReadFlag = true;
							}

							checkFlagList.add(isReadFlag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Kept in a field so the receive callbacks can notify it later. Each tap on
					// the main row builds a fresh adapter from the current map values.
					mSyncReadItemAdapter = new ArrayAdapter<String>(SyncPreference.this, android.R.layout.simple_list_item_multiple_choice, downUserList);
					preferenceList.setAdapter(mSyncReadItemAdapter);
					preferenceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

					// Checked states are restored from TabMenu.syncReadFlag, so only a stored "Y"
					// shows as checked; a missing or "N" value shows unchecked.
					for( int i=0; i<checkFlagList.size(); i++ ) {
						preferenceList.setItemChecked(i, checkFlagList.get(i));
					}
					preferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener () {
						public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
							// The clicked position is used as an index into the books of the shown
							// rows to find the account whose flag changes.
							CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(downItemList.get(position).rootPath);
							if( preferenceList.isItemChecked(position) ) {
								TabMenu.syncReadFlag.put(commentInfo.getUserId(), "Y");
							} else {
								TabMenu.syncReadFlag.put(commentInfo.getUserId(), "N");
							}

							// Each tap sends the full pair for that account, so the server always
							// gets the read flag and the bookmark flag together.
							String readFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
							String bookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
							UserSaveFlagSend usafs = new UserSaveFlagSend(SyncPreference.this, SyncPreference.this, commentInfo.getUserId(), readFlag, bookmarkFlag, commentInfo.getDeviceType());
							usafs.UserSaveFlagSend();
						}
					});
				}
			});

			listViewSyncBookmark = (ListView)findViewById(R.id.sync_Preference_bookmark);
			ArrayList<String> _syncBookmark = new ArrayList<String>();
			_syncBookmark.add( "북마크" );
			SyncItemAdapter syncBookmarkAdapter = new SyncItemAdapter( this, _syncBookmark );
			listViewSyncBookmark.setAdapter(syncBookmarkAdapter);
			listViewSyncBookmark.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

					preferenceLayout.setVisibility(View.GONE);
					preferenceList.setVisibility(View.VISIBLE);

					preferenceTitle.setText( "자동 동기화 설정 > 북마크" );
					preferenceDetila.setText( context.getString(R.string.sync_preference_txt_down) );

					isSubMenu = true;

					// Mirrors the read sub-list above but reads and writes
					// TabMenu.syncBookmarkFlag, with the same row-to-book alignment through
					// downItemList.
					ArrayList<String> downUserList = new ArrayList<String>();
					ArrayList<Boolean> checkFlagList = new ArrayList<Boolean>();
					ArrayList<BookInfo> downItemList = new ArrayList<BookInfo>();
					for( int i=0; i<mSyncItems.size(); i++ ) {
						try {
							CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(mSyncItems.get(i).rootPath);
							String strUserId = Crypto.decrypt("CRYPTO_KEY_PLACEHOLDER", commentInfo.getUserId());
							downUserList.add(strUserId);
							downItemList.add(mSyncItems.get(i));

							boolean isBookmarkFlag = false;
							if( TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null
									&& TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y") ) {
								isBookmarkFlag = true;
							}

							checkFlagList.add(isBookmarkFlag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Stored in the field that the receive callbacks refresh, in the same way as
					// mSyncReadItemAdapter.
					mSyncBookmarkItemAdapter = new ArrayAdapter<String>(SyncPreference.this, android.R.layout.simple_list_item_multiple_choice, downUserList);
					preferenceList.setAdapter(mSyncBookmarkItemAdapter);
					preferenceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

					for( int i=0; i<checkFlagList.size(); i++ ) {
						preferenceList.setItemChecked(i, checkFlagList.get(i));
					}
					preferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener () {
						public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
							// The clicked position indexes downItemList, which is built in the
							// same order as the shown rows, to find the account whose bookmark
							// flag changes.
							CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(downItemList.get(position).rootPath);
							if( preferenceList.isItemChecked(position) ) {
								TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "Y");
							} else {
								TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "N");
							}

							String readFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
							String bookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
							UserSaveFlagSend usafs = new UserSaveFlagSend(SyncPreference.this, SyncPreference.this, commentInfo.getUserId(), readFlag, bookmarkFlag, commentInfo.getDeviceType());
							usafs.UserSaveFlagSend();
						}
					});
				}
			});

		}

		// 푸쉬 On/Off 설정
		listViewPushOption = (ListView)findViewById(R.id.push_Preference_pushOption);
		// This push row is built in every branch, including offline, and its initial checked state
		// comes from HandlePreference.getPushOption().
		ArrayList<String> _pushOption = new ArrayList<String>();
		_pushOption.add( "푸시 On/Off 설정" );
		ArrayAdapter<String> pushOption = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _pushOption);
		listViewPushOption.setAdapter(pushOption);
		listViewPushOption.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listViewPushOption.setItemChecked(0, HandlePreference.getPushOption() );
		listViewPushOption.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

				// Turning push on stores the option, then registers the device's registration id
				// with the server. The login id is used only if auto-login is set and decryption
				// produced a non-empty id; otherwise an empty id is sent.
				if( listViewPushOption.isItemChecked(0) ) {
					HandlePreference.setPushOption(true);
					
					// Starts empty so that a decryption failure, which is only logged, falls
					// through to an empty-id registration. For example, if decrypt throws,
					// decryptID stays "" and setPushUserData("") runs.
					String decryptID = "";
					try {
						decryptID = Crypto.decrypt("CRYPTO_KEY_PLACEHOLDER", HandlePreference.getLoginID());
					} catch (Exception e) {						
						DebugSet.Error("KYB_EB", "Store setOnClickListener Exception " + e.getMessage());
					}
			
					if(HandlePreference.getAutoLogin()) {
						if(decryptID.equals("")) {
							setPushUserData(""); 
						} else {
							setPushUserData(decryptID);
						}
					} else {
						setPushUserData(""); 
					}
				} else {
					// Turning push off stores false and sends a delete request carrying only the
					// device's registration id.
					HandlePreference.setPushOption(false);
					EbookHttpRequest httpRequest = new EbookHttpRequest();
					httpRequest.setPushDelUserInfoUrl(37, HandlePreference.getRegistrationID(), "2");
					
					httpRequest.requestHttpDocument();
				}
			}
		});
	}

	/**
	 * Sends an add request that pairs the given user id, which may be empty, with the stored
	 * registration id. The request is fired at once through requestHttpDocument.
	 */
	public void setPushUserData(String userId) {
		new EbookHttpRequest();
		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest.setPushAddUserInfoUrl(36, userId, HandlePreference.getRegistrationID(), "2");
		
		httpRequest.requestHttpDocument();
	}

	/**
	 * Draws plain title rows for the multi-account main menu from a list of strings. getItem and
	 * getItemId both return the position, and the rows carry no checkbox.
	 */
	private class SyncItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<String> mItems;

		private SimpleDateFormat dateFormat;
		private Date parsedDate = null;

		public SyncItemAdapter( Context context, ArrayList<String> items )	{
			mContext = context;
			mItems = items;
			mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused as it is, and only its textTitle is overwritten below; a
			// null item leaves the recycled text in place.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.sync_preference_item, null);
			} else {
				view = convertView;
			}

			String item = mItems.get(position);
			if (item != null) {
				TextView textTitle = (TextView)view.findViewById(R.id.textTitle);
				textTitle.setText(item);
			}

			return view;
		}
	}

	/**
	 * Reads the book's comment JSON and starts a receive request for its encrypted user id and
	 * device type, with this activity as context and listener. Any exception, such as a null
	 * comment info, is logged so the onCreate loop is not broken.
	 */
	private void syncConfigReceive( BookInfo item ) {
		try {
			CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(item.rootPath);
			UserSaveFlagReceive scbr = new UserSaveFlagReceive(this, this, commentInfo.getUserId(), commentInfo.getDeviceType());

			scbr.userSaveFlagReceive();
		} catch(Exception e) {
			DebugSet.Debug("TAG", "UserSaveFlag Receive Error ");
		}
	}

	/**
	 * While a sub-list is open, Back restores the multi-account main menu and consumes the event,
	 * which keeps the activity open. Any other key, or Back on the main menu, goes to the default
	 * handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;


		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && isSubMenu == true) {
			// Only the multi-account branch sets isSubMenu, so the main-menu text restored here is
			// always the multi-account version with the red notice.
			preferenceTitle.setText( "자동 동기화 설정" );
			preferenceDetila.setText( Html.fromHtml( context.getString(R.string.sync_preference_txt_into) + "<br><br><font color='#ff0000'>" + context.getString(R.string.sync_preference_txt_multi) + "</font>") );
			preferenceLayout.setVisibility(View.VISIBLE);
			preferenceList.setVisibility(View.GONE);

			isSubMenu = false;

			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	/**
	 * Returns the type of the first network whose state is CONNECTED, or -1 if none is. Because
	 * ConnectivityManager.TYPE_MOBILE is 0, a connected mobile network returns 0, which is why
	 * callers compare against -1 and not against 0.
	 */
	public int checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

		if(info != null) {         
			for (int i = 0; i < info.length; i++) {             
				if(info[i].getState() == NetworkInfo.State.CONNECTED) {                 
					return info[i].getType();
				}
			}
		}
		return -1; // network is not connected
	}

	/**
	 * Send results are only logged; the local maps were already updated before the request went
	 * out, so a failed send leaves them unchanged.
	 */
	@Override
	public void requestError4UserSaveFlagSend(String errorCode) {
		DebugSet.Debug("TAG", "requestError4UserSaveFlagSend Error : " + errorCode);
	}

	@Override
	public void requestSuccess4UserSaveFlagSend(
			ArrayList<XmlStoreParserDataSub> requestDataList) {
		DebugSet.Debug("TAG", "requestSuccess4UserSaveFlagSend Success!!");
	}

	/**
	 * When the server read fails, both flags for that account are set to "N". The screen is then
	 * refreshed with the same rule used on success.
	 */
	@Override
	public void requestError4UserSaveFlagReceive(String errorCode, String userId) {

		DebugSet.Debug("TAG", "requestError4UserSaveFlagReceive Error : " + errorCode);

		TabMenu.syncReadFlag.put(userId, "N");
		TabMenu.syncBookmarkFlag.put(userId, "N");

		// With one account, the main rows hold the checkboxes at position 0; with more, only the
		// sub-list adapters are notified, if they exist.
		if( mSyncItems != null && mSyncItems.size() <= 1 ) {
			boolean isReadFlag = false;

			if( TabMenu.syncReadFlag.get(userId) != null
					&& TabMenu.syncReadFlag.get(userId).equals("Y") ) {
				isReadFlag = true;
			}
			listViewSyncRead.setItemChecked(0, isReadFlag);

			boolean isBookmarkFlag = false;

			if( TabMenu.syncBookmarkFlag.get(userId) != null
					&& TabMenu.syncBookmarkFlag.get(userId).equals("Y") ) {
				isBookmarkFlag = true;
			}
			listViewSyncBookmark.setItemChecked(0, isBookmarkFlag);
		} else {
			if( mSyncReadItemAdapter != null ) {
				mSyncReadItemAdapter.notifyDataSetChanged();
			}
			if( mSyncBookmarkItemAdapter != null ) {
				mSyncBookmarkItemAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void requestSuccess4UserSaveFlagReceive(
			ArrayList<XmlStoreParserDataSub> requestDataList, String userId, String deviceType) {
		DebugSet.Debug("TAG", "requestSuccess4UserSaveFlagReceive Success!!");

		// An empty reply changes nothing: neither the maps nor the screen are touched.
		if( requestDataList.size() > 0 ) {
			String readFlag = requestDataList.get(0).mXi.getCurrent_progress_save_flag();
			// Any value other than exactly "Y" or "N" is stored as "N", including null and "". For
			// example, "y" becomes "N".
			if( readFlag == null || readFlag.equals("") || !(readFlag.equals("Y") || readFlag.equals("N")) ) {
				readFlag = "N";
			}
			String bookmarkFlag = requestDataList.get(0).mXi.getComment_file_save_flag();
			if( bookmarkFlag == null || bookmarkFlag.equals("") || !(bookmarkFlag.equals("Y") || bookmarkFlag.equals("N")) ) {
				bookmarkFlag = "N";
			}

			// If no "NONAME" choice is pending, the server values are stored as they are.
			// Otherwise a pending "NONAME" value replaces the server value and is removed, so it
			// is applied only once, and the merged pair is sent back. For example, pending read
			// "Y" with no pending bookmark, and a server reply of read "N" and bookmark "Y",
			// stores and sends "Y"/"Y".
			if( TabMenu.syncReadFlag.get("NONAME") == null
					&& TabMenu.syncBookmarkFlag.get("NONAME") == null ) {
				TabMenu.syncReadFlag.put(userId, readFlag);
				TabMenu.syncBookmarkFlag.put(userId, bookmarkFlag);
			} else {
				if( TabMenu.syncReadFlag.get("NONAME") != null ) {
					readFlag = TabMenu.syncReadFlag.get("NONAME");
					TabMenu.syncReadFlag.remove("NONAME");
				}
				TabMenu.syncReadFlag.put(userId, readFlag);

				if( TabMenu.syncBookmarkFlag.get("NONAME") != null ) {
					bookmarkFlag = TabMenu.syncBookmarkFlag.get("NONAME");
					TabMenu.syncBookmarkFlag.remove("NONAME");
				}
				TabMenu.syncBookmarkFlag.put(userId, bookmarkFlag);

				UserSaveFlagSend usafs = new UserSaveFlagSend(this, this, userId, readFlag, bookmarkFlag, deviceType);
				usafs.UserSaveFlagSend();
			}

			// This uses the same refresh rule as the error callback: the single-account checkboxes
			// follow the stored values, and several accounts only notify the sub-list adapters.
			if( mSyncItems != null && mSyncItems.size() <= 1 ) {
				boolean isReadFlag = false;

				if( TabMenu.syncReadFlag.get(userId) != null
						&& TabMenu.syncReadFlag.get(userId).equals("Y") ) {
					isReadFlag = true;
				}
				listViewSyncRead.setItemChecked(0, isReadFlag);

				boolean isBookmarkFlag = false;

				if( TabMenu.syncBookmarkFlag.get(userId) != null
						&& TabMenu.syncBookmarkFlag.get(userId).equals("Y") ) {
					isBookmarkFlag = true;
				}
				listViewSyncBookmark.setItemChecked(0, isBookmarkFlag);
			} else {
				if( mSyncReadItemAdapter != null ) {
					mSyncReadItemAdapter.notifyDataSetChanged();
				}
				if( mSyncBookmarkItemAdapter != null ) {
					mSyncBookmarkItemAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds a row per book showing the decrypted user id, with an on/off button that toggles the
	 * read flag for that account and sends the pair to the server.
	 */
	public class SyncReadItemAdapter extends ArrayAdapter<BookInfo> {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<BookInfo> mItems;

		public SyncReadItemAdapter( Context context, int resource_id, ArrayList<BookInfo> items )	{
			super(context, resource_id, items);

			mContext = context;
			mItems = items;
			mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.sync_preference_list_item, null);
			} else {
				view = convertView;
			}

			// The position is checked against mItems before use, so a position past the end
			// returns the view without binding it.
			if( position < mItems.size() ) {
				BookInfo item = mItems.get(position);
				if (item != null) {
					try {
						CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(item.rootPath);
						String strUserId = Crypto.decrypt("CRYPTO_KEY_PLACEHOLDER", commentInfo.getUserId());
						TextView userid = (TextView)view.findViewById(R.id.txtUserId);
						userid.setText(strUserId);

						ImageButton btnCtrl = (ImageButton)view.findViewById(R.id.btnOnOff);
						btnCtrl.setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick(View v)	{
								// A flag becomes "Y" only when a stored value exists and is not
								// "Y"; otherwise it becomes "N". For example, absent becomes "N",
								// "N" becomes "Y", and "Y" becomes "N".
								if( TabMenu.syncReadFlag.size() > 0
										&& TabMenu.syncReadFlag.get(commentInfo.getUserId()) != null
										&& !TabMenu.syncReadFlag.get(commentInfo.getUserId()).equals("Y") ) {
									TabMenu.syncReadFlag.put(commentInfo.getUserId(), "Y");
								} else {
									TabMenu.syncReadFlag.put(commentInfo.getUserId(), "N");
								}

								String readFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
								String bookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
								UserSaveFlagSend usafs = new UserSaveFlagSend(SyncPreference.this, SyncPreference.this, commentInfo.getUserId(), readFlag, bookmarkFlag, commentInfo.getDeviceType());
								usafs.UserSaveFlagSend();
							}
						});
					} catch(Exception e) {
						DebugSet.Debug("TAG", "UserSaveFlag Receive Error ");
					}
				}
			}
			return view;
		}
	}

	/**
	 * Works like SyncReadItemAdapter, but the button toggles TabMenu.syncBookmarkFlag.
	 */
	public class SyncBookmarkItemAdapter extends ArrayAdapter<BookInfo> {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<BookInfo> mItems;

		public SyncBookmarkItemAdapter( Context context, int resource_id, ArrayList<BookInfo> items )	{
			super(context, resource_id, items);

			mContext = context;
			mItems = items;
			mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.sync_preference_list_item, null);
			} else {
				view = convertView;
			}

			if( position < mItems.size() ) {
				BookInfo item = mItems.get(position);
				if (item != null) {
					try {
						CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(item.rootPath);
						String strUserId = Crypto.decrypt("CRYPTO_KEY_PLACEHOLDER", commentInfo.getUserId());
						TextView userid = (TextView)view.findViewById(R.id.txtUserId);
						userid.setText(strUserId);

						ImageButton btnCtrl = (ImageButton)view.findViewById(R.id.btnOnOff);
						btnCtrl.setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick(View v)	{
								// Follows the same toggle rule as the read adapter: absent becomes
								// "N", and only an existing non-"Y" value becomes "Y".
								if( TabMenu.syncBookmarkFlag.size() > 0
										&& TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null
										&& !TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y") ) {
									TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "Y");
								} else {
									TabMenu.syncBookmarkFlag.put(commentInfo.getUserId(), "N");
								}

								String readFlag = TabMenu.syncReadFlag.get(commentInfo.getUserId());
								String bookmarkFlag = TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
								UserSaveFlagSend usafs = new UserSaveFlagSend(SyncPreference.this, SyncPreference.this, commentInfo.getUserId(), readFlag, bookmarkFlag, commentInfo.getDeviceType());
								usafs.UserSaveFlagSend();
							}
						});
					} catch(Exception e) {
						DebugSet.Debug("TAG", "UserSaveFlag Receive Error ");
					}
				}
			}
			return view;
		}
	}
}
