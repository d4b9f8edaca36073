/*
 * Shows the bookshelf as a grid of book covers inside a root layout the caller supplies, or an
 * empty-shelf panel when neither the passed list nor the database has books. The caller constructs
 * it with a context and then calls initView, which stores the list and root and calls initWidget
 * to inflate and size the grid. ThumbnailGridAdapter binds each BookInfo to a cell: a cover or
 * lock image, a three-part progress bar, a new icon and an edit checkbox. The checkbox state is
 * kept in the BookShelf singleton's selection map, keyed by grid position. Touch listeners open
 * the viewer or the lock flow, and refresh re-binds the cells after the shared list changes.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.CustomGridView;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends View to get a context and resources; the widgets it shows are inflated into
 * bookShelfRootView rather than drawn by this view.
 */
public class BookShelfThumbnailView extends View{

	/* ====================================================================================Member*/
	private	Context						context;

	/**
	 * Stays -1 until initWidget reads the database count of shelf books.
	 */
	private long						allbookCount	= -1;
	/**
	 * Overwritten on each getView call, so it holds only the item of the most recently bound cell.
	 */
	private BookInfo					bookItem;
	/**
	 * Keeps the caller's list reference; the adapter reads it on every bind, so refresh reflects
	 * changes made to that list.
	 */
	private ArrayList <BookInfo >		allBookItems;

	//  xml Framelayout
	private FrameLayout.LayoutParams	thumbnailFramelayout;
	private FrameLayout.LayoutParams	noItemsFramelayout;
	//  Thumbnail GridView
	private ThumbnailGridAdapter		ThumbnailGridAdapter;
	//  Thumbnail GridView Widget
	private ImageView					imgBookcover;
	/**
	 * Like bookItem, reassigned on each bind in edit mode.
	 */
	private CheckBox					bookshelfMoveordeleteButton;;

	//  xml layout widgets
	private LinearLayout				bookshelfThumbnailview;
	private LinearLayout				bookShelfRootView;
	private LinearLayout				bookshelfNobookItems;
	private CustomGridView				thumbnailGridview;

	//  use layoutInflater.inflate
	private LayoutInflater				layoutInflater;

	private BookShelf					bookShelfThis;

	/* ====================================================================================Method*/
	// ---------------------------<<Constructor>>---------------------------------------------------
	public BookShelfThumbnailView(Context context)
	{

		super(context);
		this.context = context;

	}

	/**
	 * Call once after construction; initWidget depends on allBookItems and bookShelfRootView being
	 * set first.
	 */
	public void initView(Context context,LinearLayout mBookShelfRootView,ArrayList <BookInfo > allBookinfo)
	{
		bookShelfRootView = mBookShelfRootView;
		bookShelfThis =  BookShelf.getInstance();
		allBookItems = allBookinfo;
		initWidget();
	}

	public void initWidget()
	{

		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout and returns the root itself, so the
		// lookups below search the whole root view.
		bookshelfThumbnailview = (LinearLayout)layoutInflater.inflate(R.layout.bookshelf_thumbnailview,bookShelfRootView);

		thumbnailGridview = (CustomGridView)bookshelfThumbnailview.findViewById(R.id.thumbnail_gridview);
		bookshelfNobookItems  = (LinearLayout)bookshelfThumbnailview.findViewById(R.id.thumbnail_nobook_items);

		thumbnailFramelayout  = (FrameLayout.LayoutParams)thumbnailGridview.getLayoutParams();
		noItemsFramelayout  = (FrameLayout.LayoutParams)bookshelfNobookItems.getLayoutParams();

		allbookCount = SQLiteBooksDatabase.getInstance().countBookShelfAll();

		// The empty panel appears only when the list is empty and the database also counts no
		// shelf books; an empty list with a count of 3 still builds the grid.
		if (allBookItems.isEmpty() && allbookCount < 1)
		{
			bookshelfNobookItems.setVisibility(View.VISIBLE);
			bookshelfNobookItems.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					TabHost tabHost = TabMenu.instance.tabHost;
					tabHost.setCurrentTab(2);
				}
			});
		}
		else
		{
			// The adapter is created once and reused if initWidget runs again.
			if (ThumbnailGridAdapter == null)
			{
				ThumbnailGridAdapter = new ThumbnailGridAdapter();
			}
			thumbnailGridview.setAdapter(ThumbnailGridAdapter);
			bookshelfNobookItems.setVisibility(View.GONE);
		}


		// Density above 240 takes the first size set, otherwise screens taller than 800 pixels
		// take the second, and any other screen keeps the layout file's values.
		if(bookShelfThis.getDeviceDensity() > 240)
		{
			//GridView Setting
			thumbnailFramelayout.topMargin	 = 10;
			thumbnailFramelayout.height		 = 944;
			thumbnailGridview.setVerticalSpacing(27);
		}
		else if (getResources().getDisplayMetrics().heightPixels > 800)
		{
			//GridView Setting
			thumbnailFramelayout.topMargin	 = 10;
			thumbnailFramelayout.height		 = 704;
			thumbnailGridview.setVerticalSpacing(19);
		}
	}

	/**
	 * Selection is keyed by grid position, not by book, so it relies on positions matching the
	 * current list order.
	 */
	private void setMoveOrDeleteItems(Integer key,boolean b){
		BookShelf.getInstance().editPopUpSelectedItems(key,b);
	}


	/* ====================================================================================ETC*/
	public class ThumbnailGridAdapter extends BaseAdapter
	{


		private File						 coverImgRoot;

		private RelativeLayout				 gridView;
		private LinearLayout				 bookshelfMoveordeleteLayout;
		//Reading Percentage
		private RelativeLayout				 bookshelfReadingPercentLayout;
		private TextView					 bookshelfPercentage;
		private ImageView					 bookshelfPercentbarLeft;
		private ImageView					 bookshelfPercentbarMiddle;
		private ImageView					 bookshelfPercentbarRight;
		private ImageView					 bookshelfIconNew;

		@Override
		public int getCount()
		{
			return allBookItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return allBookItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are positions, so they are not stable when the list is reordered.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycles the cell the grid hands back, which is why every widget state below is set
			// explicitly on each bind.
			if (convertView == null)
			{
				gridView = (RelativeLayout) layoutInflater.inflate(R.layout.bookshelf_thumbnailview_item, null);
			}
			else
			{
				gridView = (RelativeLayout) convertView;
			}

			bookItem = allBookItems.get(position);
			if (bookItem != null)
			{

				imgBookcover = (ImageView) gridView.findViewById(R.id.img_bookcover);

				// A book with a non-empty lock password shows the lock image, and its cover file
				// is never read.
				if( bookItem.lockpw.length() != 0 ) {
					imgBookcover.setImageResource(R.drawable.bookcover_lock);
				}else {

					// The cover file is expected at rootPath + "/cover"; if no such file exists,
					// the default cover is used.
					coverImgRoot = new File(bookItem.rootPath+"/cover");
					if ( coverImgRoot.isFile() )
					{

						BookShelfCoverManager.SetBookCover(coverImgRoot,imgBookcover, BookShelfCoverManager.ImageType.NONE_REFLECTION);

					}
					else
					{

						imgBookcover.setImageResource(R.drawable.defaultcover);

					}

				}

				// The tag carries the BookInfo that ImgBookCoverOnTouchListener opens.
				imgBookcover.setTag(bookItem);
				imgBookcover.setOnTouchListener(new ImgBookCoverOnTouchListener());

				bookshelfMoveordeleteLayout = (LinearLayout)gridView.findViewById(R.id.bookshelf_moveordelete_layout);
				bookshelfMoveordeleteLayout.setOnClickListener(new BookShelfMoveorDeleteLayoutListener());

				// Outside edit mode the area is made INVISIBLE rather than GONE, so the cell keeps
				// its layout space.
				if (HandlePreference.getEditButton())
				{
					bookshelfMoveordeleteLayout.setVisibility(View.VISIBLE);

					bookshelfMoveordeleteButton = (CheckBox) gridView.findViewById(R.id.bookshelf_moveordelete_button);
					bookshelfMoveordeleteButton.setTag(position);
					// Clearing the listener before setChecked stops the restored state of a
					// recycled cell from calling editPopUpSelectedItems; it is reattached after
					// the state is set.
					bookshelfMoveordeleteButton.setOnCheckedChangeListener(null);

					// With an empty or null selection map the recycled checkbox is cleared.
					if (BookShelf.instance.moveOrDeleteItems == null || BookShelf.instance.moveOrDeleteItems.size() == 0)

					{
						// nothing selected; show the checkbox unchecked
						bookshelfMoveordeleteButton.setChecked(false);
					}
					else
					{
						if (BookShelf.instance.moveOrDeleteItems.containsKey(position))
						{
							bookshelfMoveordeleteButton.setChecked(true);
						}
						else
						{
							bookshelfMoveordeleteButton.setChecked(false);
						}
					}
					bookshelfMoveordeleteButton.setOnCheckedChangeListener(new MoveOrDeleteCheckedChangeListener());
				}
				else
				{
					bookshelfMoveordeleteLayout.setVisibility(View.INVISIBLE);
				}


				// reading progress
				int percent = (int) StringUtil.getBigDecimal4Double(bookItem.readPercent, 0, "U");

				// All three bar parts are hidden first because a recycled cell may still show the
				// previous book's bar.
				bookshelfPercentbarLeft = (ImageView) gridView.findViewById(R.id.bookshelf_percentbar_left);
				bookshelfPercentbarMiddle = (ImageView) gridView.findViewById(R.id.bookshelf_percentbar_middle);
				bookshelfPercentbarRight = (ImageView) gridView.findViewById(R.id.bookshelf_percentbar_right);
				bookshelfPercentbarLeft.setVisibility(View.GONE);
				bookshelfPercentbarMiddle.setVisibility(View.GONE);
				bookshelfPercentbarRight.setVisibility(View.GONE);

				// Full middle width in pixels, and the rate is that width divided by 100; density
				// above 240 uses 64 and 0.64.
				int recentGraphMiddleHeight = 48;
				double graphHeightRate = 0.48;

				if(BookShelf.getInstance().getDeviceDensity() > 240){
					recentGraphMiddleHeight = 64;
					graphHeightRate = 0.64;
				}

				// At 0 percent no bar part shows. At 50 percent with rate 0.48, the middle is 24
				// wide and the right cap's margin is 48 - 24 = 24.
				if (percent != 0)
				{
					// At 1 percent only the left and right caps show; the right margin is 48 -
					// (int)0.48 = 48.
					if (percent == 1)
					{
						bookshelfPercentbarLeft.setVisibility(View.VISIBLE);
					}
					else if (percent == 100)
					{
						bookshelfPercentbarLeft.setVisibility(View.VISIBLE);
						bookshelfPercentbarMiddle.setVisibility(View.VISIBLE);
						bookshelfPercentbarMiddle.getLayoutParams().width = recentGraphMiddleHeight;
					}
					else
					{
						bookshelfPercentbarLeft.setVisibility(View.VISIBLE);
						bookshelfPercentbarMiddle.setVisibility(View.VISIBLE);
						bookshelfPercentbarMiddle.getLayoutParams().width = (int) (percent* graphHeightRate);
					}

					bookshelfPercentbarRight.setVisibility(View.VISIBLE);

					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bookshelfPercentbarRight.getLayoutParams();
					// At 100 percent the margin is 48 - 48 = 0, putting the right cap at the far
					// end of a full middle bar.
					layoutParams.rightMargin = recentGraphMiddleHeight - (int) (percent* graphHeightRate);
				}

				bookshelfPercentage = (TextView) gridView.findViewById(R.id.bookshelf_percentage);
				bookshelfPercentage.setText(percent + "%");

				bookshelfReadingPercentLayout = (RelativeLayout)gridView.findViewById(R.id.bookshelf_reading_percent_layout);
				bookshelfIconNew = (ImageView)gridView.findViewById(R.id.bookshelf_icon_new);
				// An access date whose year reads 70 shows the new icon and hides the progress
				// layout; any other year shows the progress.
				if (bookItem.accessDate.getYear() == 70)
				{
					bookshelfIconNew.setVisibility(View.VISIBLE);
					bookshelfReadingPercentLayout.setVisibility(View.GONE);
				}
				else
				{
					bookshelfIconNew.setVisibility(View.GONE);
					bookshelfReadingPercentLayout.setVisibility(View.VISIBLE);
				}

			}

			return gridView;
		}

	}

	/**
	 * Tapping anywhere in the edit area flips the checkbox it expects as child 0, and that change
	 * reaches MoveOrDeleteCheckedChangeListener.
	 */
	private class BookShelfMoveorDeleteLayoutListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if (((CheckBox)((LinearLayout)v).getChildAt(0)).isChecked()){
				((CheckBox)((LinearLayout)v).getChildAt(0)).setChecked(false);
			}else{
				((CheckBox)((LinearLayout)v).getChildAt(0)).setChecked(true);
			}
		}
	}

	private class MoveOrDeleteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is the grid position set in getView.
			setMoveOrDeleteItems((Integer)buttonView.getTag(),isChecked);
		}
	}

	private class ImgBookCoverOnTouchListener implements OnTouchListener {
		BookInfo openBookInfo;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The cover is darkened with a grey multiply filter while it is pressed or dragged.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE: {
					((ImageView) v).setColorFilter(Color.rgb(127, 127, 127),PorterDuff.Mode.MULTIPLY);
					break;
				}
				// On release the filter is cleared, then an unlocked book opens in the viewer and
				// a locked one goes through the lock process.
				case MotionEvent.ACTION_UP: {
					((ImageView) v).clearColorFilter();
					openBookInfo = (BookInfo)v.getTag();
					if( openBookInfo.lockpw.length() == 0 ) {
						if(openBookInfo != null){
							BookShelf.getInstance().openViewer(openBookInfo);
						}
					}else {
						TabMenu.instance.doLockBookProcess(openBookInfo);
					}
					break;
				}
				// Other actions, such as a cancelled gesture, only remove the darkening.
				default:
					((ImageView) v).clearColorFilter();
					break;
			}
			// Returning true consumes every touch event on the cover.
			return true;
		}
	}

	/**
	 * Does nothing until the adapter exists, that is, until initWidget has taken the non-empty
	 * branch.
	 */
	public void refresh(){
		if(ThumbnailGridAdapter != null){
			ThumbnailGridAdapter.notifyDataSetChanged();
		}
	}
}
