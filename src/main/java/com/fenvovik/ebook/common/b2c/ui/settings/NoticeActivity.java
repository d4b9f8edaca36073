/*
 * Shows two tabs of expandable lists, notices and messages, both read from BookDao. Opening an
 * entry reveals its HTML content in a WebView. showTab switches which list and tab marker are
 * active, reloads that tab's data and reattaches its adapter and listeners. Notices open first,
 * and the messages tab opens only when AppPreferences reports stored user credentials; otherwise a
 * login prompt appears. Both adapters read the activity's notices and messages fields directly.
 * The listeners keep each item's select flag, which picks the arrow icon, in step with the one
 * open group, and opening an unread entry marks it read and saves it.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.BookDao;
import app.prefs.AppPreferences;
import orientation.ScreenOrientationHelper;
import logging.AppLog;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.model.MessageInfo;
import com.fenvovik.ebook.common.b2c.model.NoticeInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;

import java.util.ArrayList;

public class NoticeActivity extends BaseAppCompatActivity {
	private View noticeTabView;
	private View messageTabView;
	private TextView emptyText;
	private TextView noticeTab;
	private TextView messageTab;
	
	private ExpandableListView noticeListView;
	private ExpandableListView messageListView;
	
	/**
	 * Filled in place by showTab, and read by NoticeAdapter and the notice listeners through this
	 * field.
	 */
	private ArrayList<NoticeInfo> notices;
	/**
	 * Unlike notices, this field is reassigned by each selectMessages call, so it may point to a
	 * new list or to null. The adapter always reads it through the field.
	 */
	private ArrayList<MessageInfo> messages;
	private NoticeAdapter noticeAdapter;
	private MessageAdapter messageAdapter;
	
	/**
	 * Holds the login prompt so that each of its button handlers can dismiss it.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		ScreenOrientationHelper.applyOrientation(this);
		
		// Both lists exist before initViews and the first showTab call, so the adapters never
		// start with a null field.
		notices = new ArrayList<NoticeInfo>();
		messages = new ArrayList<MessageInfo>();
		
		initViews();

		showTab(true);
	}

	private void initViews() {
		setTitle(R.string.setting_setting_alarm_title);
		findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets RESULT_OK with an empty intent before finishing, the same as the back key
				// in onKeyDown.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		noticeTab = (TextView) findViewById(R.id.txtNotice);
		messageTab = (TextView) findViewById(R.id.txtMessage);
		noticeTabView = findViewById(R.id.viewNotice);
		messageTabView = findViewById(R.id.viewMessage);
		
		emptyText = (TextView) findViewById(R.id.txtEmpty);
		
		noticeListView = (ExpandableListView) findViewById(R.id.noticeListView);
		messageListView = (ExpandableListView) findViewById(R.id.messageListView);
		
		noticeAdapter = new NoticeAdapter();
		messageAdapter = new MessageAdapter();
		noticeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});

		messageTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without stored credentials the tab does not switch. A confirm/cancel popup asks
				// the user to log in instead.
				if (AppPreferences.Companion.getInstance().hasUserCredentials()) {
					showTab(false);

				}else{
					dialog = CommonDialogs.showConfirmCancelPopup(NoticeActivity.this, false, true, getString(R.string.noti_str), getString(R.string.message_login_msg), getString(R.string.cancel_str), getString(R.string.confirm_str), new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirm opens the store hub at the login URL and waits for a result
							// under request code 8000.
							Intent intent = new Intent(context, KStoreHubActivity.class);
							intent.putExtra("URL", DevSettings.storeLoginUrl);
							startActivityForResult(intent, 8000);
							dialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
	
	/**
	 * true shows notices and false shows messages. The active tab's marker view is disabled and
	 * the other enabled, and only the active list is made visible before its data is loaded.
	 */
	private void showTab(boolean status) {
		if (status) {
			noticeTabView.setEnabled(false);
			messageTabView.setEnabled(true);
			
			noticeListView.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
			
			try {
				// A null result leaves the current list untouched. Otherwise the same list object
				// is cleared and refilled, so the adapter keeps reading the object it already
				// holds.
				ArrayList<NoticeInfo> ls = BookDao.getInstance().selectNotices();
				if (ls != null) {
					if (notices.size() > 0) {
						notices.clear();
					}
					
					// Keeps only the first ten notices. With 15 stored, indexes 0 to 9 are shown
					// and 10 to 14 are dropped; with 4 stored, all 4 are shown.
					if (ls.size() > 10) {
						for (int i=0; i<10; i++) {
							notices.add(ls.get(i));
						}
					} else {
						notices.addAll(ls);
					}
				}
			} catch (Exception e) {
				// A failed read is only logged, and the list stays as it was.
				AppLog.error2("showNotice : " + e);
			}
			
			// The adapter and all three listeners are attached again on every switch to this tab,
			// then notified of the refreshed data.
			noticeListView.setAdapter(noticeAdapter);
			noticeListView.setOnGroupClickListener(noticeGroupClickListener);
			noticeListView.setOnChildClickListener(noticeChildClickListener);
			noticeListView.setOnGroupExpandListener(noticeGroupExpandListener);
			
			noticeAdapter.notifyDataSetChanged();
			// The empty text is shared by both tabs and takes the list's place when there are no
			// entries.
			if (notices != null && notices.size() > 0) {
				noticeListView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);	
			} else {
				noticeListView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}
		} else {
			noticeTabView.setEnabled(true);
			messageTabView.setEnabled(false);
			noticeListView.setVisibility(View.GONE);
			messageListView.setVisibility(View.VISIBLE);

			try {
				// No cap applies here, unlike the ten-item notice limit. If the read throws, the
				// previous list stays. A null result makes the adapter report zero groups, which
				// shows the empty text.
				messages = BookDao.getInstance().selectMessages();
			} catch (Exception e) {
				AppLog.error2("showNotice : " + e);
			}

			messageListView.setAdapter(messageAdapter);
			messageListView.setOnGroupClickListener(messageGroupClickListener);
			messageListView.setOnChildClickListener(messageChildClickListener);
			messageListView.setOnGroupExpandListener(messageGroupExpandListener);
			messageAdapter.notifyDataSetChanged();
			if (messages != null && messages.size() > 0) {
				messageListView.setVisibility(View.VISIBLE);			
				emptyText.setVisibility(View.GONE);
			} else {
				messageListView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private final boolean flagEnabled = false;
	/**
	 * Returning false lets ExpandableListView do its own expand or collapse after this runs. An
	 * unread notice is first marked Y and saved, which hides its new badge on the next redraw. Its
	 * select flag is then flipped to switch the arrow. A failure while marking it read is logged,
	 * and the flip still runs.
	 */
	private final OnGroupClickListener noticeGroupClickListener = new OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			AppLog.logError("NoticeActivity", "onGroupClick groupPosition : " + groupPosition);
			try {
				NoticeInfo noticeInfo = notices.get(groupPosition);
				AppLog.logDebug("NoticeActivity", "notice click title : " + noticeInfo.getTitle() + ", readYn : " + noticeInfo.getReadYn() + ", reqSeq : " + noticeInfo.getRegSeq());
				
				if (notices.get(groupPosition).getReadYn().equals("N")) {
					notices.get(groupPosition).setReadYn("Y");
					BookDao.getInstance().updateNotice(notices.get(groupPosition));
					noticeAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) { AppLog.logError("NoticeActivity", "onGroupClick : " + e); }

			notices.get(groupPosition).setSelect(!notices.get(groupPosition).isSelect());
			noticeAdapter.notifyDataSetChanged();
			return false;
		}
	};
	
	/**
	 * Tapping the content collapses its group and flips the select flag back, so the arrow matches
	 * the closed group.
	 */
	private final OnChildClickListener noticeChildClickListener = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			AppLog.logError("NoticeActivity", "group : " + groupPosition + ", child : " + childPosition);
			noticeListView.collapseGroup(groupPosition);
			
			notices.get(groupPosition).setSelect(!notices.get(groupPosition).isSelect());
			noticeAdapter.notifyDataSetChanged();
			return false;
		}
	};
	
	/**
	 * Keeps at most one notice open. Example: with groups 0 to 3 and group 2 expanding, groups 0,
	 * 1 and 3 are collapsed and have their select flags cleared, while group 2 keeps the flag its
	 * click set.
	 */
	private final OnGroupExpandListener noticeGroupExpandListener = new OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			AppLog.logDebug("NoticeActivity", "onGroupExpand groupPosition : " + groupPosition);
			int count = noticeAdapter.getGroupCount();
			for (int i=0; i<count; i++) {
				if (i != groupPosition) {
					noticeListView.collapseGroup(i);
					notices.get(i).setSelect(false);
				}
			}
			noticeAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Follows the notice handler, except that after an unread message is saved the whole list is
	 * reloaded from BookDao into the messages field. The select flip below then acts on the
	 * reloaded item at groupPosition, which is what the adapter draws. Exceptions in this block
	 * are caught without logging, and the flip still runs.
	 */
	private final OnGroupClickListener messageGroupClickListener = new OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			try {
				MessageInfo messageInfo = messages.get(groupPosition);
				AppLog.logDebug("NoticeActivity", "msg click title : " + messageInfo.getTitle() + ", readYn : " + messageInfo.getNewYn() + ", noticeId : " + messageInfo.getNoticeId());
				
				if (messageInfo.getReadYn().equals("N")) {
					// update data
					messageInfo.setReadYn("Y");
					BookDao.getInstance().updateMessage(messageInfo);
					
					// print data
					messages = BookDao.getInstance().selectMessages();
					for (int i=0; i<messages.size(); i++) {
						AppLog.logDebug("NoticeActivity", "msg click title : " + messages.get(i).getTitle() + ", readYn : " + messages.get(i).getNewYn() + ", noticeId : " + messages.get(i).getNoticeId());
					}
				}
			} catch (Exception e) {}

			messages.get(groupPosition).setSelect(!messages.get(groupPosition).isSelect());
			messageAdapter.notifyDataSetChanged();
			return false;
		}
	};
	
	/**
	 * Collapses the tapped message's group and flips its select flag back, matching the notice
	 * child handler.
	 */
	private final OnChildClickListener messageChildClickListener = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			AppLog.logError("NoticeActivity", "group : " + groupPosition + ", child : " + childPosition);
			messageListView.collapseGroup(groupPosition);
			
			messages.get(groupPosition).setSelect(!messages.get(groupPosition).isSelect());
			messageAdapter.notifyDataSetChanged();
			return false;
		}
	};
	
	/**
	 * Keeps at most one message open by collapsing every other group and clearing its select flag.
	 */
	private final OnGroupExpandListener messageGroupExpandListener = new OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			int count = messageAdapter.getGroupCount();
			for (int i=0; i<count; i++) {
				if (i != groupPosition) {
					messageListView.collapseGroup(i);
					messages.get(i).setSelect(false);
				}
			}
			messageAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Turns the notices field into groups with at most one child each, the notice's HTML content.
	 * Ids are just the positions and are reported as stable.
	 */
	public class NoticeAdapter extends BaseExpandableListAdapter {
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Returns the content string, or null when the list or the content is missing, matching
		 * the zero-child case in getChildrenCount.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (notices != null) {
				String content = notices.get(groupPosition).getContent();
				if (content != null) {
					return notices.get(groupPosition).getContent();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * The child row is inflated with no parent and reused when offered. Each call reloads the
		 * notice HTML into the WebView as UTF-8 text/html with no base URL, with both scroll bars
		 * turned off.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_notice_item_child, null);
			}
			
			NoticeInfo noticeInfo = notices.get(groupPosition);
			WebView messageView = (WebView) convertView.findViewById(R.id.notice_web_content);
			messageView.setHorizontalScrollBarEnabled(false);
			messageView.setVerticalScrollBarEnabled(false);
			messageView.loadDataWithBaseURL(null, noticeInfo.getContent(), "text/html; charset=UTF-8", "utf-8", null);
			return convertView;
		}

		/**
		 * One child when the notice has content, none otherwise, so a notice without content shows
		 * nothing below it when opened.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			if (notices != null) {
				String content = notices.get(groupPosition).getContent();
				if (content != null) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (notices != null) {
				return notices.get(groupPosition);
			} else {
				return null;
			}
		}

		@Override
		public int getGroupCount() {
			if (notices != null) {
				return notices.size();
			} else {
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * The title and the dot-separated date are filled again on every call, because rows are
		 * recycled.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_notice_item, null);
			}
			
			NoticeInfo notice = notices.get(groupPosition);
			((TextView) convertView.findViewById(R.id.notice_txt_title)).setText(notice.getTitle());
			((TextView) convertView.findViewById(R.id.notice_txt_date)).setText(StringUtil2.formatDateWithSeparator(notice.getRgstDate(), "."));
			
			// The new badge shows only for notices flagged new that are still unread. INVISIBLE
			// rather than GONE keeps the badge's space in the row.
			convertView.findViewById(R.id.notice_img_new).setVisibility(notice.getNewYn().equals("Y") && notice.getReadYn().equals("N") ? View.VISIBLE : View.INVISIBLE);
			// arrow drawable for the selected / unselected state
			((ImageView) convertView.findViewById(R.id.notice_img_arrow)).setBackgroundResource(notice.isSelect() ? R.drawable.res_7f080131 : R.drawable.res_7f080130);
            return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Does for the messages field what NoticeAdapter does for notices. Since that field can be
	 * replaced or become null, each method reads it afresh, and null yields zero groups and no
	 * children.
	 */
	public class MessageAdapter extends BaseExpandableListAdapter {
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (messages != null) {
				String content = messages.get(groupPosition).getContent();
				if (content != null) {
					return messages.get(groupPosition).getContent();
				} else {
					return null;
				}					
			} else {
				return null;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Rebuilds the message HTML in the WebView each call, the same way as the notice child
		 * view.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_message_item_child, null);
			}
			
			MessageInfo message = messages.get(groupPosition);
			
			AppLog.logError("NoticeActivity", "group : " + groupPosition + ", child : " + childPosition + ", content : " + message.getContent());
			
			WebView messageView = (WebView) convertView.findViewById(R.id.message_web_content);
			messageView.setHorizontalScrollBarEnabled(false);
			messageView.setVerticalScrollBarEnabled(false);
			messageView.loadDataWithBaseURL(null, message.getContent(), "text/html; charset=UTF-8", "utf-8", null);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (messages != null) {
				String content = messages.get(groupPosition).getContent();
				if (content != null) {
					return 1;
				} else {
					return 0;
				}					
			} else {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (messages != null) {
				return messages.get(groupPosition);
			} else {
				return null;
			}
		}

		@Override
		public int getGroupCount() {
			if (messages != null) {
				return messages.size();
			} else {
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_message_item, null);
			}
			
			MessageInfo message = messages.get(groupPosition);
			((TextView) convertView.findViewById(R.id.message_txt_title)).setText(message.getTitle());
			((TextView) convertView.findViewById(R.id.message_txt_date)).setText(StringUtil2.formatDateWithSeparator(message.getRgstDate(), "."));
			
			// Same badge rule as notices: shown only when the message is new and unread.
			convertView.findViewById(R.id.message_img_new).setVisibility(message.getNewYn().equals("Y") && message.getReadYn().equals("N") ? View.VISIBLE : View.INVISIBLE);
			// arrow drawable for the selected / unselected state
			((ImageView) convertView.findViewById(R.id.message_img_arrow)).setBackgroundResource(message.isSelect() ? R.drawable.res_7f080131 : R.drawable.res_7f080130);
            return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * The back key sets RESULT_OK and finishes. The method returns false for every key, the back
	 * key included, and never calls super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}

		return false;
	}
}
