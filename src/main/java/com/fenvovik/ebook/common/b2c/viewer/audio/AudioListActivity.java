/*
 * Shows the books of the current series as an audio playlist and keeps each row in step with local
 * broadcasts from the audio service and the download manager. onCreate copies
 * SeriesBookInfoList.seriesBookList into a new list that the adapter also holds, then registers
 * one receiver for seven actions; onDestroy unregisters it. The receiver moves the play marker on
 * time ticks, swaps in updated BookInfo objects for download events, closes the screen, or opens a
 * file-missing popup. AudioAdapter draws each row as playable or as needing download, and its row
 * click either opens a popup, re-requests a download, or saves the old book's position and
 * broadcasts a play request for the tapped one. playIndex is shared by the receiver, binding and
 * clicks, and the dialog field holds the current popup, which each show method dismisses before
 * assigning a new one.
 */
package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.SeriesBookInfoList;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.widget.CircleProgress;

import app.db.BookDao;

import gb.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import logging.AppLog;

import viewer.ToastHelper;

public class AudioListActivity extends BaseAppCompatActivity {

	RecyclerView recyclerView;
    AudioAdapter adapter;
    LinearLayoutManager layoutManager; 
    
    /**
     * New list filled from the static series list in onCreate, so later changes to that static
     * list do not reach the rows; the adapter keeps this same list instance, so in-place edits by
     * the receiver show up here.
     */
    ArrayList<BookInfo> books;
    
    /**
     * Every popup listener dismisses through this field, so a click closes whatever dialog the
     * field holds at that moment, which is the newest one assigned.
     */
    private Dialog dialog = null;
    
    /**
     * Row drawn as currently playing; stays -1 only until onCreate reads the play_index extra,
     * which defaults to 0.
     */
    int playIndex = -1;

    /**
     * One receiver handles all seven registered actions, branching on the action string; an action
     * matching none of the branches is only logged.
     */
    private final BroadcastReceiver reqReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            
            AppLog.errorTagged("AudioListActivity", "action ==> " + action);
            
            // Play-time ticks update only the row whose bookID matches and rebind that row, and the
            // row that played before when playback moved on.
            // The duration extra is read but not used.
            if (action.equals(AudioService.actionDisplay)) {
                long bookcode = intent.getLongExtra("book_id", 0);
                
                int nowTime = intent.getIntExtra("time", 0);
                intent.getIntExtra("duration", 0);
                
                for (int i = 0, iSize = adapter.items.size(); i < iSize; i++) {

                    if (adapter.items.get(i).bookID == bookcode) {
                        // Stores the reported time as the row's position so that onBindViewHolder
                        // shows it as the first half of the "current / total" text.
                        adapter.items.get(i).readPostion = Integer.valueOf(nowTime).doubleValue();
                        
                        // Example: playIndex is 2 and a tick arrives for the book at row 4, so
                        // rows 2 and 4 are both rebound and playIndex becomes 4; on the first tick
                        // after a -1 index only the new row is rebound.
                        int oldIndex = playIndex;
                        playIndex = i;
                        if (oldIndex != i && oldIndex >= 0) {
                            adapter.notifyItemChanged(oldIndex);
                        }
                        adapter.notifyItemChanged(i);

                        break;
                    }
                }
                
            }
            else if(action.equals(AudioService.actionFinish)) {
            	// The service asks the list to close, for example when playback ends.
            	finish();
            }
            else if (action.equals(AudioService.actionDownloadAlert)){
            	// Row index sent by the service; it defaults to 0 and is used directly as an index
            	// into adapter.items by showFileMissingDialog.
            	int nPlayList = intent.getIntExtra("play_index", 0);
            	
            	showFileMissingDialog(nPlayList, getString(R.string.alert_book_file_not_exist_next_down_msg));
            	
            }
            else if ( action.equals("down_progress") || action.equals("down_complete") || action.equals("down_cancel")) {
            	
            	BookInfo ni = null;
            	// A progress broadcast carries only the percentage, so the book is taken as the
            	// head of DownloadManager's queue and its progress is overwritten; an empty queue
            	// throws on get(0) and the tick is dropped without touching the UI.
            	if(action.equals("down_progress")) {
            		try {
            			ni = (BookInfo) DownloadManager.getInstance().getDownloadQueue().get(0);
            			ni.progress = intent.getIntExtra("book_progress", 0);
            		} catch (Exception e) {
            			e.printStackTrace();
            			return;
            		}
            	}else{
            		// Complete and cancel broadcasts carry the whole BookInfo, which replaces the
            		// matching row as is.
            		ni = (BookInfo) intent.getSerializableExtra("book_info");
            	}
            	updateBookInfo(ni);
                
            }
            else if (action.equals("req_chk_down_error")) {
                BookInfo bookInfo = (BookInfo) intent.getSerializableExtra("book_info");
                // Only the error path looks at the error code; queue and list changes happen in
                // handleDownloadError.
                handleDownloadError(bookInfo);
            }
            
        }
    };
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this screen with ViewerBridge, whose downloadRequester the row click and the
		// download popups use later.
		ViewerBridge.getInstance().setViewerActivity(this);
		
		setContentView(R.layout.activity_audio_list);

		
		findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Exits before any receiver is registered when there is no intent, so none of the
		// broadcasts below can reach this screen.
		Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        
        TextView titleName = (TextView) findViewById(R.id.title_txt_name);
        titleName.setText(intent.getStringExtra("title"));
        playIndex = intent.getIntExtra("play_index", 0);
        
        books = new ArrayList<>();
        books.addAll(SeriesBookInfoList.seriesBookList);
        
        // All seven filters point to the same receiver object, which lets the single
        // unregisterReceiver call in onDestroy remove every registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(reqReceiver, new IntentFilter(AudioService.actionDisplay));
        LocalBroadcastManager.getInstance(this).registerReceiver(reqReceiver, new IntentFilter(AudioService.actionFinish));
        LocalBroadcastManager.getInstance(this).registerReceiver(reqReceiver, new IntentFilter("down_progress"));
        LocalBroadcastManager.getInstance(this).registerReceiver(reqReceiver, new IntentFilter("down_complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(reqReceiver, new IntentFilter(AudioService.actionDownloadAlert));
        LocalBroadcastManager.getInstance(this).registerReceiver(reqReceiver, new IntentFilter("down_cancel"));
        LocalBroadcastManager.getInstance(this).registerReceiver(reqReceiver, new IntentFilter("req_chk_down_error"));


        recyclerView = (RecyclerView) findViewById(R.id.audio_list);
        adapter = new AudioAdapter(books);
        layoutManager = new LinearLayoutManager(this);
        
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        
        // Turning off change animations makes notifyItemChanged, sent on every time tick, rebind
        // the row in place instead of cross-fading it.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(Activity.RESULT_CANCELED);
		// Stops broadcasts from reaching a destroyed activity whose adapter and dialogs are no
		// longer shown.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(reqReceiver);
	}


	
	/**
	 * Binds BookInfo rows and turns row clicks into playback, download or rental-expiry actions;
	 * the visibility it sets on the icons is read back by the click listener as the row's state.
	 */
	public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ItemViewHolder> {

		private final ArrayList<BookInfo> items;
		
		AudioAdapter(ArrayList<BookInfo> items) {
            this.items = items;
        }
		
		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view;
            // Inflated without attaching to the parent; RecyclerView adds the view itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_audio_list_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			
			BookInfo bookInfo = items.get(position);
			
			int playTime = bookInfo.playTime;
			// The position is cut to whole units before formatting, so a position of 65.9 shows
			// the same as 65.
			int currentTime = (int)bookInfo.readPostion;
			
			//현재 플레이 목록 
			if (playIndex == position) {
				holder.positionIndicator.setVisibility(View.VISIBLE);
			}
			else {
				holder.positionIndicator.setVisibility(View.INVISIBLE);
			}
			
			holder.titleText.setText(bookInfo.title);
			if(playIndex == position) {
				holder.titleText.setSelected(true);
				holder.infoText.setSelected(true);
			}else{
				holder.titleText.setSelected(false);
				holder.infoText.setSelected(false);
			}
			
			
			// A book counts as downloaded only if the book.dat file under its root directory is
			// present on disk.
			String bookFilePath = FileUtil2.getBookDirectory(bookInfo.rootPath) + "book.dat";
			File fileTest = new File(bookFilePath);
			// Both the progress value 101 and the file are required; a book with progress 101
			// whose file was deleted falls through to the download layout with the download icon.
			if ( bookInfo.progress == 101 && fileTest.exists() ) {
				holder.playTimeText.setVisibility(View.VISIBLE);
				holder.downloadLayout.setVisibility(View.GONE);
				holder.downloadIcon.setVisibility(View.GONE);
				holder.downloadStopIcon.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.GONE);
				// Example: a position of 65 and a play time of 600 are shown as the two
				// TimeUtil.formatDuration strings joined by " / ".
				holder.infoText.setText(String.format(Locale.getDefault(), "%s / %s", TimeUtil.formatDuration(currentTime), TimeUtil.formatDuration(playTime)));	
				
			}else{
				holder.playTimeText.setVisibility(View.GONE);
				holder.downloadLayout.setVisibility(View.VISIBLE);
				// The condition reduces to "status is not 1, 2 or 4", since 0 already fails those
				// checks; status 3 or 0 shows the plain download icon, while 1, 2 or 4 show the
				// stop icon with the progress ring.
				if (bookInfo.fileDownStatus == 0 || (bookInfo.fileDownStatus != 1 && bookInfo.fileDownStatus != 2 && bookInfo.fileDownStatus != 4)) {
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadStopIcon.setVisibility(View.GONE);
					holder.downloadProgress.setVisibility(View.GONE);
				}else{
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadStopIcon.setVisibility(View.VISIBLE);
					holder.downloadProgress.setVisibility(View.VISIBLE);
					holder.downloadProgress.setProgress(bookInfo.progress);
				}
				holder.downloadLayout.setVisibility(View.VISIBLE);
				// Without a local file only the total play time is shown, since no position
				// applies.
				holder.infoText.setText(TimeUtil.formatDuration(playTime));
			}
			
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


	    class ItemViewHolder extends RecyclerView.ViewHolder {
            View positionIndicator;
            TextView titleText;
            TextView playTimeText;
            
            FrameLayout downloadLayout;
            CircleProgress downloadProgress;
            ImageView downloadIcon;
            ImageView downloadStopIcon;
            
            TextView infoText;
            
            public ItemViewHolder(View itemView) {
                super(itemView);
                
                positionIndicator = itemView.findViewById(R.id.audio_list_position);
               titleText = (TextView) itemView.findViewById(R.id.audio_list_title);
               playTimeText = (TextView) itemView.findViewById(R.id.audio_list_play_time);
               
               downloadLayout = (FrameLayout)itemView.findViewById(R.id.audio_list_download_layout);
               downloadProgress = (CircleProgress)itemView.findViewById(R.id.audio_list_item_download_progress);
               downloadIcon = (ImageView)itemView.findViewById(R.id.audio_list_item_download_icon);
               downloadStopIcon = (ImageView)itemView.findViewById(R.id.audio_list_item_download_stop_icon);
               
               infoText = (TextView)itemView.findViewById(R.id.audio_list_info);
               
                itemView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        try {
                            // Tapping the row already marked as playing does nothing; the check
                            // relies on the indicator visibility set during binding.
                            if(positionIndicator.getVisibility() == View.VISIBLE) return;
                            
                            // If the row is not in the adapter, this returns
                            // RecyclerView.NO_POSITION, so items.get throws and the catch below
                            // only logs it.
                            int position = getAdapterPosition();
                            ArrayList<BookInfo> list;
                            
                            BookInfo bookInfo = (BookInfo) items.get(position);
                            
                            // Rental expiry is checked before any download or playback, so an
                            // expired book with a local file still only gets the expiry popup.
                            if(TimeUtil.getBookRemainDays(bookInfo) <= 0.0) {
                            	showExpireRentDialog(bookInfo);
                            	return;
                            }

                            // The download icon means the book has no usable file and no active
                            // download status, so the user is asked whether to download it.
                            if (downloadIcon.getVisibility() == View.VISIBLE) {
                                showFileMissingDialog(position, getString(R.string.alert_book_file_not_exist_list_next_down_msg));
                            }
                            else if ( downloadStopIcon.getVisibility() == View.VISIBLE) {
                    			// The stop icon means a download status of 1, 2 or 4; the book is
                    			// passed to the download requester with the same arguments that
                    			// start a download.
                    			ViewerBridge.getInstance().downloadRequester.onOpenBookRequested(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.sd, false);
                            }else{
                                // 이전 책은 읽은 페이지를 DB에 Update 해준다.
                                list = new ArrayList<>();
                                // Saves the position of the book that was playing before playIndex
                                // moves; this requires playIndex to name a valid row, otherwise
                                // the exception skips playback and is logged below.
                                list.add(items.get(playIndex));
                                BookDao.getInstance().updateBookReadPosition(list);
                               
                                playIndex = position;
                                // Shows the marker on the tapped row at once; the full rebind
                                // below then clears it from the previous row.
                                positionIndicator.setVisibility(View.VISIBLE);
                                BookInfo nextBook = (BookInfo) items.get(playIndex);
                                FileType.getFileType(nextBook.stp, nextBook.fileType, nextBook.samYn, nextBook.audioYn);
                                String bookFullPath = FileUtil2.getBookDirectory(nextBook.rootPath) + "book.dat";
                                
                                // Playback is requested over a local broadcast that carries the
                                // book.dat path and the BookInfo, not through a direct service
                                // call.
                                Intent serviceIntent = new Intent(AudioService.actionListPlay);
                                serviceIntent.putExtra("file_name", bookFullPath);
                                serviceIntent.putExtra("bookinfo", nextBook);
                                LocalBroadcastManager.getInstance(AudioListActivity.this).sendBroadcast(serviceIntent);
                                // Rebinds every row because both the old and new play rows, and
                                // their selected title state, change.
                                adapter.notifyDataSetChanged();
                            }
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.errorTagged("AudioListActivity", "Exception :: " + e);
                        }
                    }
                });
            }
        }

	}

    /**
     * Cancels the download only when it is the sole entry in the queue; with more entries, the
     * queue is left as it is.
     */
    private void handleDownloadError(BookInfo bookInfo) {
        if (DownloadManager.getInstance().getDownloadQueue().size() == 1) {
            DownloadManager.getInstance().cancelDownloadWhileDownloading(this, bookInfo, false);
        }
        
        // Error codes 5011 and 5012 show the server's error text in a popup whose two buttons both
        // just close it; any other code puts the book in the cancelled list with no popup.
        if (bookInfo.fileDownErrorCode.equals("5011") || bookInfo.fileDownErrorCode.equals("5012")) {
            AppLog.infoTagged("AudioListActivity", "bookInfo.rep_barcode : " + bookInfo.rep_barcode + ", bookInfo.barcode : " + bookInfo.barCode);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = CommonDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str)
                    , bookInfo.fileDownError
                    , new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
                    , new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            
        } else {
            DownloadManager.getInstance().getCancelledBooks().add(bookInfo);
            
        }
    }
	
    /**
     * Asks whether to download the book at row nPlayList; msg is used as a format string and
     * receives the book title as its one argument.
     */
    private void showFileMissingDialog(final int nPlayList,String msg){
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
    	
        BookInfo book = (BookInfo) adapter.items.get(nPlayList);
        dialog = CommonDialogs.showConfirmCancelPopup(this, false, true, getString(R.string.noti_str), String.format(msg, book.title)
                , getString(R.string.cancel_str),getString(R.string.confirm_str)
                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        
                        // With networking off or not connected, a network error popup replaces the
                        // question and no download is requested.
                        if (!NetworkUtils.isNetworkEnabled() || !NetworkUtils.isNetworkConnected()) {
                            dialog = CommonDialogs.showConfirmPopupWithTitle(AudioListActivity.this, false
                                    , getString(R.string.noti_str)
                                    , getString(R.string.viewer_network_connection_error2)
                                    , getString(R.string.cancel_str)
                                    , new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }
                                    , new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }else{
                            // With all_lte_yn set to "Y", network type 0 needs the user to confirm
                            // in the non-free popup; otherwise type 0 only shows the settings
                            // notice; any other network type downloads at once.
                            if (SettingInfo.getInstance().getAll_lte_yn().equals("Y")) {
                                if (NetworkUtils.isNetworkType(0)) {
                                	showNonFreeDownloadDialog(book, nPlayList);
                                    return;
                                }
                            }
                            else {
                                if (NetworkUtils.isNetworkType(0)) {
                                    showNetworkSettingDialog();
                                    return;
                                }
                            }
                            
                            // Marks the row with status 1 right after the request so that binding
                            // shows the stop icon and progress ring before any progress broadcast
                            // arrives.
                            ViewerBridge.getInstance().downloadRequester.onOpenBookRequested(book.barCode, book.subBarcode, book.fileType, book.sd, false);
                            ((BookInfo) adapter.items.get(nPlayList)).fileDownStatus = 1;
                            adapter.notifyDataSetChanged();
                            
                            // Dismisses the field's dialog again; it is still the question popup
                            // here, since only the other branches replace it.
                            dialog.dismiss();
                        }
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
            );
    }
	
	private void showNetworkSettingDialog() {
		// Closes the prior popup without an isShowing check, unlike the other show methods.
		if (dialog != null) {
            dialog.dismiss();
        }

        dialog = CommonDialogs.showConfirmPopupWithTitle(this, false
                , getString(R.string.noti_str)
                , getString(R.string.alert_alldownload_network_setting_msg2)
                , getString(R.string.confirm_str)
                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The first button reports the download as cancelled in a long toast; the
                        // second only closes the popup.
                        ToastHelper.showToastWithDuration(AudioListActivity.this, "다운로드가 취소되었습니다.", Toast.LENGTH_LONG);
                    }
                }
                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
	}
	
	/**
	 * Confirmation before downloading on network type 0 when all_lte_yn is "Y"; book and position
	 * come from showFileMissingDialog.
	 */
	private void showNonFreeDownloadDialog(final BookInfo book, final int position) {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = CommonDialogs.showConfirmCancelPopup(this, false, true

                , getString(R.string.noti_str)

                , getString(R.string.alert_alldownload_network_nonfree_msg)

                , getString(R.string.cancel_str)

                , getString(R.string.confirm_download)

                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Toast.makeText(AudioListActivity.this, "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                }

                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same request and status-1 marking as the direct path in
                        // showFileMissingDialog, so the row switches to the progress ring.
                        ViewerBridge.getInstance().downloadRequester.onOpenBookRequested(book.barCode, book.subBarcode, book.fileType, book.sd, false);
                        ((BookInfo) adapter.items.get(position)).fileDownStatus = 1;
                        adapter.notifyDataSetChanged();
                        
                        dialog.dismiss();
                    }
                }

                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
    }


    /**
     * Shown when a tapped book's remaining rental days are zero or less; the second button leads
     * to the store page for the book's rep_barcode instead of playing.
     */
    private void showExpireRentDialog(final BookInfo bookInfo){
        if(dialog != null && dialog.isShowing()) dialog.dismiss();

        dialog = CommonDialogs.showConfirmCancelPopup(this, true, true, getString(R.string.noti_str), getString(R.string.expire_noti_audio_rent_msg)
                , getString(R.string.cancel_str),getString(R.string.delete_list_str)
                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Uri buyUri = StoreLauncher.buildStoreUri("", AudioListActivity.this, DevSettings.ebookDetailPath, bookInfo.rep_barcode, "");
                        Intent toStore = null;

                        // The store opens differently by project type: EINK uses EinkStoreActivity
                        // with a load_url extra, SAMSUNG and ONESTORE send ACTION_VIEW with the
                        // URI, and every other type uses KStoreHubActivity with a URL extra.
                        if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                            toStore = new Intent(AudioListActivity.this, EinkStoreActivity.class);
                            toStore.putExtra("load_url", buyUri.toString());
                        }else if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG) ||
                                EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)){
                            toStore = new Intent(Intent.ACTION_VIEW, buyUri);
                        }else {
                            toStore = new Intent(AudioListActivity.this, KStoreHubActivity.class);
                            toStore.putExtra("URL", buyUri.toString());
                        }
                        startActivity(toStore);
                        dialog.dismiss();
                    }
                }
                , new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Replaces the first row whose barCode, subBarcode and bookID all equal the given book's, then
     * redraws the list; when none match, nothing changes.
     */
    private void updateBookInfo(final BookInfo bookInfo) {
        // Runs on the UI thread because it edits the list the RecyclerView reads and calls
        // notifyDataSetChanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    ArrayList<BookInfo> browseBooks = adapter.items;
                    int size = browseBooks.size();
                    if ( size > 0) {
                        for ( int i = 0 ; i < size ; i++ ) {
                            if ( browseBooks.get(i).barCode.equals(bookInfo.barCode) && browseBooks.get(i).subBarcode.equals(bookInfo.subBarcode)
                                    && browseBooks.get(i).bookID == bookInfo.bookID) {
                                // Puts in the broadcast's object instead of copying fields, so any
                                // field the row held that the new object lacks, such as a
                                // tick-updated position, is replaced by the new object's value.
                                browseBooks.set(i, bookInfo);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    AppLog.errorTagged("AudioListActivity", "Exception ==> " + e);
                }
            }
        });
    }
}
