/*
 * Inflates a book list into a supplied parent layout and binds a list of BookInfo to its rows
 * through an inner adapter. Each row shows a cover, title, author and publisher, and reading
 * progress. When HandlePreference reports edit mode, rows also show a checkbox whose changes are
 * passed to BookShelf by row position. With no books, the adapter still reports one row and shows
 * a placeholder there that switches tabs. Outside edit mode, tapping a row or an unlocked cover
 * opens the viewer. Tapping a locked cover starts the lock process in TabMenu. initView must run
 * before refresh has any effect.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.CustomArcCircleView;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;
import java.util.ArrayList;

public class BookShelfListView extends View {
	private Context							context;
	private LayoutInflater					layoutInflater;

	private LinearLayout					bookShelfRootView;
	private LinearLayout					bookShelfListViewLayout;
	private ListView						bookShelfListView;
	private ListViewAdapter					listViewAdapter;

	private Bitmap							drawable;
	private LinearLayout					bookshelfNobookItems;
	/**
	 * These row widget fields are scratch slots reused by every getView call, so they refer only
	 * to the row bound most recently.
	 */
	private ImageView						listviewIconNew;
	private ImageView						listviewBookcover;
	private TextView						listviewTitle;
	private ImageView						listviewInfoBar;
	private TextView						listviewAuthor;
	private TextView						listviewPublisher;
	private TextView						listviewPercentage;
	private String							isCheckboxChecked;

	private BookInfo						bookItem;
	/**
	 * Stays -1 until initWidget reads countBookShelfAll; getView shows the placeholder only when
	 * this value is below 1.
	 */
	private long							allbookCount	= -1;
	private CustomArcCircleView				listviewReadingGraph;

	/**
	 * Shared by reference with the caller and read live by the adapter, so call refresh after the
	 * caller changes it.
	 */
	private ArrayList<BookInfo>	allBookItems;

	public BookShelfListView(Context context) {
		super(context);
		this.context = context;
	}

	public void initView(Context context, LinearLayout fromView, ArrayList<BookInfo> allBookInfos) {
		this.bookShelfRootView = fromView;
		this.allBookItems = allBookInfos;
		this.initWidget();
	}

	public void initWidget() {
		layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a root given, inflate attaches the layout to bookShelfRootView and returns that
		// root, so the lookup below searches the whole root.
		bookShelfListViewLayout = (LinearLayout) layoutInflater.inflate(R.layout.bookshelf_listview,
				bookShelfRootView);
		bookShelfListView = (ListView) bookShelfListViewLayout.findViewById(R.id.list_listview);
		// The adapter is created once and reused if initWidget runs again.
		if (listViewAdapter == null) {
			listViewAdapter = new ListViewAdapter();
		}
		bookShelfListView.setAdapter(listViewAdapter);
		allbookCount = SQLiteBooksDatabase.getInstance().countBookShelfAll();

		// The row click listener is set only if books exist when the view is initialised; the
		// placeholder row handles its own clicks.
		if (!allBookItems.isEmpty()) {
			// 북 아이템 선택 시 뷰어 실행
			bookShelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				BookInfo	openBookInfo;

				@Override
				public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
					// Edit mode disables opening. The bounds check skips the placeholder position
					// when the list is empty.
					if (!HandlePreference.getEditButton()) {
						if (position < allBookItems.size()) {
							openBookInfo = allBookItems.get(position);
							if (openBookInfo != null) {
								BookShelf.getInstance().openViewer(openBookInfo);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Forwards the row position and its new checked state to BookShelf's edit selection.
	 */
	private void setMoveOrDeleteItems(Integer position, boolean addOrDelete) {
		BookShelf.getInstance().editPopUpSelectedItems(position, addOrDelete);
	}

	public void refresh() {
		if (listViewAdapter != null)
			listViewAdapter.notifyDataSetChanged();
	}

	private class listviewBookcoverOnClickListener implements OnClickListener {
		BookInfo	openBookInfo;

		@Override
		public void onClick(View v) {
			openBookInfo = (BookInfo) v.getTag();
			// An empty lock password opens the viewer unless edit mode is on. A locked book goes
			// to the lock process even in edit mode.
			if (openBookInfo.lockpw.length() == 0) {
				if (!HandlePreference.getEditButton()) {
					if (openBookInfo != null) {
						BookShelf.getInstance().openViewer(openBookInfo);
					}
				}
			} else {
				TabMenu.instance.doLockBookProcess(openBookInfo);
			}

		}
	}

	private class ListViewAdapter extends BaseAdapter {
		private LinearLayout	listViewItem;
		private LinearLayout	listviewMoveordeleteLayout;
		private CheckBox		listviewMoveordeleteButton;
		private RelativeLayout	listviewItemLayout;
		private File			coverImgRoot;

		@Override
		public int getCount() {
			// Reports at least one row so the placeholder can be shown. For example, 0 books give
			// 1 row and 5 books give 5 rows.
			return (allBookItems.size() >= 1) ? allBookItems.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return allBookItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets visibility and values explicitly;
			// otherwise a reused row would keep the previous book's state.
			if (convertView == null) {
				listViewItem = (LinearLayout) layoutInflater.inflate(R.layout.bookshelf_listview_item, null);
			} else {
				listViewItem = (LinearLayout) convertView;
			}

			listviewItemLayout = (RelativeLayout) listViewItem.findViewById(R.id.listview_item_layout);
			bookshelfNobookItems = (LinearLayout) listViewItem.findViewById(R.id.listview_nobook_items);

			if (position < allBookItems.size()) {
				bookItem = allBookItems.get(position);
			} else {
				bookItem = null;
			}

			if (bookItem != null) {
				listviewItemLayout.setVisibility(View.VISIBLE);
				bookshelfNobookItems.setVisibility(View.GONE);

				listviewIconNew = (ImageView) listViewItem.findViewById(R.id.listview_icon_new);

				// 신간도서
				if (bookItem.accessDate.getYear() == 70) {
					listviewIconNew.setVisibility(View.VISIBLE);
				}
				// 일반도서
				else {
					listviewIconNew.setVisibility(View.GONE);
				}

				listviewBookcover = (ImageView) listViewItem.findViewById(R.id.listview_bookcover);

				// 북 커버 설정
				// 해당 도서의 Lock 여부
				if (bookItem.lockpw.length() != 0) {
					// A locked book shows the lock image, and its cover file is never loaded.
					listviewBookcover.setImageResource(R.drawable.bookcover_lock);

				} else {
					// The cover is loaded in the background only when rootPath plus "/cover" is an
					// existing regular file; otherwise the default cover is shown.
					coverImgRoot = new File(bookItem.rootPath + "/cover");

					if (coverImgRoot.isFile()) {
						BookShelfCoverManager.SetBookCover(coverImgRoot, listviewBookcover,
								BookShelfCoverManager.ImageType.NONE_REFLECTION);
					} else {
						listviewBookcover.setImageResource(R.drawable.defaultcover);
					}
				}

				// The cover click listener reads this tag to find the book.
				listviewBookcover.setTag(bookItem);
				listviewBookcover.setOnClickListener(new listviewBookcoverOnClickListener());

				listviewMoveordeleteLayout = (LinearLayout) listViewItem.findViewById(R.id.listview_moveordelete_layout);
				listviewMoveordeleteLayout.setOnClickListener(new ListViewMoveorDeleteLayoutListener());

				if (HandlePreference.getEditButton()) {

					listviewMoveordeleteLayout.setVisibility(View.VISIBLE);
					listviewMoveordeleteButton = (CheckBox) listViewItem.findViewById(R.id.listview_moveordelete_button);
					listviewMoveordeleteButton.setTag(position);
					// The listener is removed before the state is restored from the selection map,
					// so restoring it is not reported as a user change. It is attached again
					// afterwards.
					listviewMoveordeleteButton.setOnCheckedChangeListener(null);

					// 이동 및 삭제 팝업에서 설정한 선택된 북아이템 리스트에 포함할 경우
					if (BookShelf.instance.moveOrDeleteItems != null && BookShelf.instance.moveOrDeleteItems.size() != 0) {
						// The selection map is keyed by row position, matching the Integer tag set
						// above.
						if (BookShelf.instance.moveOrDeleteItems.containsKey(position)) {
							listviewMoveordeleteButton.setChecked(true);
						} else {
							listviewMoveordeleteButton.setChecked(false);
						}
					} else {
						listviewMoveordeleteButton.setChecked(false);
					}

					listviewMoveordeleteButton.setOnCheckedChangeListener(new ListViewMoveOrDeleteCheckedChangeListener());

				} else {
					listviewMoveordeleteLayout.setVisibility(View.GONE);
				}

				// title세팅
				listviewTitle = (TextView) listViewItem.findViewById(R.id.listview_title);
				listviewTitle.setText(bookItem.title);

				// author, publisher 세팅
				listviewInfoBar = (ImageView) listViewItem.findViewById(R.id.listview_infor_bar);
				listviewAuthor = (TextView) listViewItem.findViewById(R.id.listview_author);
				listviewPublisher = (TextView) listViewItem.findViewById(R.id.listview_publisher);

				// 저자가 null인 경우
				if (bookItem.author.length() == 0) {
					listviewAuthor.setText("");

					// 저자, 출판사 둘 다 null인 경우
					if (bookItem.publisher.length() == 0) {
						listviewPublisher.setText("");
					}
					// 저자가 null인 경우
					else {
						listviewPublisher.setText(bookItem.publisher);
					}

					// 저자가 null이면 파이프 이미지는 NO로 세팅
					listviewInfoBar.setVisibility(View.GONE);
					// 저자가 null이 아닌 경우
				} else {
					listviewAuthor.setText(bookItem.author);

					// 출판사가 null인 경우
					if (bookItem.publisher.length() == 0) {
						listviewPublisher.setText("");
						// 파이프 이미지는 NO로 세팅
						listviewInfoBar.setVisibility(View.GONE);
					} else {
						listviewPublisher.setText(bookItem.publisher);
						// 저자, 출판사 둘 다 있으면 파이프 이미지 표시
						listviewInfoBar.setVisibility(View.VISIBLE);
					}
				}

				// 진행률 텍스트 percent 표시
				int percent = (int) StringUtil.getBigDecimal4Double(bookItem.readPercent, 0, "U");

				listviewPercentage = (TextView) listViewItem.findViewById(R.id.listview_percentage);
				listviewPercentage.setText(String.valueOf(percent));

				listviewReadingGraph = (CustomArcCircleView) listViewItem.findViewById(R.id.listview_reading_graph);

				// 진행률이 0이 아닌 경우만 원 그래프 표시
				if (percent != 0) {
					listviewReadingGraph.setValue(percent);
				}
				else {
					listviewReadingGraph.setValue(0);
				}
			} else {
				listviewItemLayout.setVisibility(View.GONE);

				// 첫 항목이고 전체 도서가 없는 경우에 표시 할 Layout 설정
				if (position == 0 && allbookCount < 1) {
					bookshelfNobookItems.setVisibility(View.VISIBLE);
					bookshelfNobookItems.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TabHost tabHost = TabMenu.instance.tabHost;
							// Switches the tab host to the tab at index 2.
							tabHost.setCurrentTab(2);
						}
					});
				}
				// 북아이템 리스트가 1개 이상 존재할 때
				else {
					bookshelfNobookItems.removeAllViews();
				}
			}

			return listViewItem;
		}

	}

	private class ListViewMoveOrDeleteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is the row position stored as an Integer in getView.
			setMoveOrDeleteItems((Integer) buttonView.getTag(), isChecked);
		}
	}

	private class ListViewMoveorDeleteLayoutListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Toggles the layout's first child checkbox. In edit mode that fires its checked
			// listener, which updates the selection.
			if (((CheckBox) ((LinearLayout) v).getChildAt(0)).isChecked()) {
				((CheckBox) ((LinearLayout) v).getChildAt(0)).setChecked(false);
			} else {
				((CheckBox) ((LinearLayout) v).getChildAt(0)).setChecked(true);
			}
		}
	}
}
