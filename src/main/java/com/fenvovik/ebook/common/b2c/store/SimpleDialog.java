/*
 * An activity that shows a download-complete alert and closes itself once the user responds. On
 * creation it resets TabMenu's category and bookshelf selection fields, then offers three buttons:
 * read the book, go to the bookshelf, or just confirm. Each button dismisses the dialog and
 * finishes the activity, and cancelling finishes it too. The read and bookshelf actions are handed
 * to the EBookFiledownloadComplete singleton.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookAlertDialog;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

public class SimpleDialog extends Activity
{
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Resets the selection to category code all, with empty bookshelf, genre and current
		// category values, before any button can act.
		TabMenu.categoryTabSelected = true;
		TabMenu.selectedBookShelfOid = "";
		TabMenu.selectedCategoryGenre = "";
		TabMenu.selectedCategoryCode = "all";
		TabMenu.currentCategoryCode = "";
		
		BookAlertDialog dialog = new BookAlertDialog(this);		
		dialog.setPositiveButton(getString(R.string.alert_txt_download_complete_read), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
		        // directRead runs before finish(), so the singleton acts while this activity is
		        // still alive.
		        directRead();
		        dialog.dismiss();
				finish();
			}
		});
		dialog.setNeutralButton(getString(R.string.alert_txt_download_complete_bookshelf), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				moveMainPage();
				dialog.dismiss();
				finish();
			}
		});
		
		dialog.setNegativeButton(getString(R.string.common_alertdialog_btn_ok), new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();				
				finish();	
			}
		});		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) 
			{
				finish();
			}
		});
		
		dialog.getDialog(null, getString(R.string.alert_txt_downloadComplete));
		dialog.show();
	}
	
	private void moveMainPage()
    {
    	EBookFiledownloadComplete.getInstance().moveMainPage();
    }
    private void finishApp()
    {
    	EBookFiledownloadComplete.getInstance().finishApp();
    }  
    private void directRead()
    {
    	EBookFiledownloadComplete.getInstance().directRead();
    }
}
