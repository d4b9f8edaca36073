package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.Highlight;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerPopupManager;
import com.fenvovik.ebook.module.util.AppLog;

public class ViewerEpubMainActivity extends Activity implements Runnable {
	
	/**
	 * One static container shared by the listeners. The lint warning is suppressed, so the static
	 * field keeps the container, and whatever it references, alive beyond this activity.
	 */
	@SuppressLint("StaticFieldLeak")
	public static ViewerContainer viewerContainer;
	
    private String bookPath;

    private TextView titleText2;
    private TextView durationText2;

    private float fontScale;
    
    RelativeLayout rootLayout;
    private Highlight selectedHighlight;
    
    private PopupWindow popupWindow = null;
    private BookHelper.ContextMenuType contextMenuType;

    private int pageHeight;
    private int contextMenuPosition;
    private int menuHeight;
    private RelativeLayout controlLayout;
    private RelativeLayout overlayLayout;

    private ImageButton lineSpacingButton;

    private Integer pendingValue;
    
    private Dialog dialog = null;
    
    private boolean isAudioStarted = false;
    private boolean audioEnabled = false;
    
    private Handler handler2 = new Handler();
    final String logTag = ViewerEpubMainActivity.class.getSimpleName();
    
    Boolean isFixedLayout2;
    private boolean chapterChanged = false;
    private boolean isAutoBookmark = true;
    
    private ViewerPopupManager popupManager;

	/**
	 * Routes every button of the annotation context menu. Actions return early; navigation buttons
	 * swap in a new popup and show it.
	 */
	private class CommentColorClickListener implements View.OnClickListener {
		
	    @Override
	    public void onClick(View v) {
	    	
	    	if (v.getId() == R.id.viewer_comment_highlight) {
				// isFixedLayout2 is a boxed Boolean and must be set before any click, or unboxing
				// it throws.
				EBookCaseApplication.getInstance().logEvent("AHighlightSelectionAddTryingCount_" + (isFixedLayout2 ? "Fixed" : "Reflow"));
	    		viewerContainer.highlightSelection();
	    		
	    	} else if (v.getId() == R.id.viewer_comment_textListen) {
	    		
	    		onAudioButtonClicked();
	    		
	    	} else if (v.getId() == R.id.viewer_comment_textSearch) {
	    		
	    		openSearchResult2();

	    	} else if (v.getId() == R.id.viewer_comment_memo || v.getId() == R.id.viewer_comment_edit_edit) {
	    		
	    		if (v.getId() == R.id.viewer_comment_memo) {
	    			EBookCaseApplication.getInstance().logEvent("AMemoAddTryingCount_" + (isFixedLayout2 ? "Fixed" : "Reflow"));

	    			if (contextMenuType == BookHelper.ContextMenuType.TYPE_NEW) {
	    				AppLog.info2(logTag, "memo start");

	    				Intent i2 = new Intent(getApplicationContext(), ViewerMemoActivity.class);
	    				i2.putExtra("MEMO_CONTENT", "");
	    				// selectedHighlight may be null here; the NullPointerException is caught
	    				// so the memo screen still opens, with an empty MEMO_ID.
	    				try {
	    					i2.putExtra("MEMO_ID", selectedHighlight.highlightID);
	    				}
	    				catch (NullPointerException npex) {
	    					i2.putExtra("MEMO_ID", "");
	    				}
	    				i2.putExtra("SELECT_CONTENT", viewerContainer.getSelectedText());
	    				// Request code 5 identifies the memo result in onActivityResult.
	    				startActivityForResult(i2, 5);
	    				// A new memo is handled entirely by ViewerMemoActivity, so this return
	    				// skips openMemoEditor below. A memo tap on an existing annotation falls
	    				// through to the editor, as the edit button does.
	    				return;
	    			}

	    		}
	    		else {
	    			EBookCaseApplication.getInstance().logEvent("AMemoEditTryingCount");
	    		}
	    		
	    		viewerContainer.openMemoEditor();
	    		
	    	} else if (v.getId() == R.id.viewer_comment_textShare) {

	    		showShareDialog(v.getId());
	    	} else if (v.getId() == R.id.viewer_comment_deleteAnnotation) {

	    		viewerContainer.deleteAnnotation();
	    	} else if (v.getId() == R.id.viewer_comment_next_text_highlight) {
	    		
				EBookCaseApplication.getInstance().logEvent("AHighlightAddTrying_PagingDrawingCount_Reflow");
				
	    		viewerContainer.continueHighlight(true);
			} else if (v.getId() == R.id.viewer_comment_text_continue_highlight) {
				
				EBookCaseApplication.getInstance().logEvent("AHighlightAddTrying_PagingTurnOverCount_Reflow");
				
	    		viewerContainer.continueHighlight(false);
			} else if(v.getId() == R.id.viewer_comment_edit_memo_deleteAnnotation) {
				// The listeners read the dialog field at click time, so it must hold this popup.
				// That is true because clicks arrive only after the assignment completes.
				dialog = PopupDialogs.showConfirmCancelPopup(ViewerEpubMainActivity.this, true, getString(R.string.delete_str), getString(R.string.annotation_memo_delete), getString(R.string.cancel_str), getString(R.string.confirm_str),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				},new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(ViewerEpubMainActivity.this, R.string.viewer_memo_delete_complete, Toast.LENGTH_SHORT).show();
			    		viewerContainer.deleteAnnotation();
			    		dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
	    	
	    	else {

	    		// the second argument is the first color id of the palette the clicked color belongs to
	    		if (v.getId() == R.id.viewer_comment_edit_color1 || v.getId() == R.id.viewer_comment_edit_color2 ||
	    	    		v.getId() == R.id.viewer_comment_edit_color3 || v.getId() == R.id.viewer_comment_edit_color4 ||
	    	    		v.getId() == R.id.viewer_comment_edit_color5) {
	    			
	    			// Color picks are handled without showing a popup, so this returns before the
	    			// show step.
	    			savePageIndex(v.getId(), R.id.viewer_comment_edit_color1);
	    			return;
	    		} else if (v.getId() == R.id.viewer_comment_color1 || v.getId() == R.id.viewer_comment_color2 ||
	    	    		v.getId() == R.id.viewer_comment_color3 || v.getId() == R.id.viewer_comment_color4 ||
	    	    		v.getId() == R.id.viewer_comment_color5) {
	    			
	    			savePageIndex(v.getId(), R.id.viewer_comment_color1);
	    			return;
				} else if (v.getId() == R.id.viewer_comment_selected_color) {
					// popupWindow is about to be replaced, so the one on screen is dismissed
					// first, or it would stay up with no reference left. Dismiss failures are
					// ignored.
					if (popupWindow != null && popupWindow.isShowing()) {
						try{popupWindow.dismiss();} catch (Exception ignore) {}
					} 
					popupWindow = createColorPopup(R.layout.viewer_comment_show_color);
				} else if (v.getId() == R.id.viewer_comment_more) {
					if (popupWindow != null && popupWindow.isShowing()) {
						try{popupWindow.dismiss();} catch (Exception ignore) {}
					} 	
					popupWindow = createFontPopup(R.layout.viewer_comment_show_next_page);
				} else if (v.getId() == R.id.viewer_comment_edit_memo_close || v.getId() == R.id.viewer_comment_prev) {
					if (popupWindow != null && popupWindow.isShowing()) {
						try{popupWindow.dismiss();} catch (Exception ignore) {}
					} 
					popupWindow = createContextMenuPopup(R.layout.viewer_comment_show_popup, contextMenuType, contextMenuPosition);
				} else {
					
					// Unknown ids leave popupWindow untouched and show nothing.
					return;
				}
				
				// show the newly created popup
				viewerContainer.setContextPopup(popupWindow);
				showPopupAt(popupWindow, menuHeight, pageHeight, false);
	    	}

	    }
	}
	
	/**
	 * Hides the overlay, then shares or asks for login.
	 */
	private class ShareClickListener implements View.OnClickListener {
		
		/**
		 * This dialog is separate from the activity's dialog field, so a share prompt never
		 * overwrites the reference used by the delete prompt.
		 */
		private Dialog dialog;

		@Override
		public void onClick(View v) {
			
			overlayLayout.setVisibility(View.GONE);

			// Sharing proceeds only when device identifiers are stored; otherwise the user is
			// offered a login first.
			if (AppPreferences.hasDeviceIdentifiers()) {
				showSnsShareDialog();
			} else {
				dialog = PopupDialogs.showConfirmCancelPopup(ViewerEpubMainActivity.this, false, "", getString(R.string.share_login), getString(R.string.cancel_str), getString(R.string.confirm_login), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						overlayLayout.setVisibility(View.GONE);
						// 로그인 화면으로 이동
						Intent intent = new Intent(ViewerEpubMainActivity.this, LoginActivity.class);
						// Request code 5000 marks the return from LoginActivity.
						startActivityForResult(intent, 5000);
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		}
	}
}
