/*
 * Keeps the views of one bookshelf row so later code can reuse them without looking each one up
 * again. bindViews fills the fields through the setters from a row view, and the getters hand them
 * out. Until bindViews has run, every getter returns null.
 */
package com.fenvovik.ebook.common.b2c.ui.menu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.widget.BookshelfEditTextBox;
import com.fenvovik.ebook.module.util.AppLog;

public class BookshelfEditViewHolder {

	private View normalModeView;
	private ImageButton deleteButton;
	private TextView  titleView;
	private RelativeLayout editLayout;
	private BookshelfEditTextBox titleEditBox;
	private ImageButton editClearButton;
	private View dragHandle;
	
	
	public View getNormalModeView() {
		return normalModeView;
	}

	public void setNormalModeView(View normalModeView) {
		this.normalModeView = normalModeView;
	}

	/**
	 * @return the deleteButton
	 */
	public ImageButton getDeleteButton() {
		return deleteButton;
	}

	/**
	 * @return the titleView
	 */
	public TextView getTitleView() {
		return titleView;
	}

	public RelativeLayout getEditLayout() {
		return editLayout;
	}

	public BookshelfEditTextBox getTitleEditBox() {
		return titleEditBox;
	}

	public ImageButton getEditClearButton() {
		return editClearButton;
	}

	public View getDragHandle() {
		return dragHandle;
	}

	/**
	 * Looks up each view by id in the given row view and stores it. Returns false for a null row,
	 * or when any lookup throws, for example a ClassCastException when the view under an id is not
	 * of the cast type. Fields set before the failing lookup stay set, so a false result can leave
	 * the holder partly filled.
	 */
	public boolean bindViews(View convertView) {
		if(convertView == null) {
			return false;
		}
		
		try {
			// The normal-mode view and the drag handle are stored as plain View, so these lookups
			// make no cast and cannot fail on type.
			setNormalModeView(convertView.findViewById(R.id.btn_normal_mode_left));
			setDeleteButton((ImageButton) convertView.findViewById(R.id.btn_delete_mode));
			setTitleView((TextView)convertView.findViewById(R.id.txt_bookshelf_title));
			setEditLayout((RelativeLayout) convertView.findViewById(R.id.layout_menu_bookshelf_edit));
			setTitleEditBox((BookshelfEditTextBox)convertView.findViewById(R.id.edit_bookshelf_title));
			setEditClearButton((ImageButton)convertView.findViewById(R.id.btn_edit_clear));
			setDragHandle(convertView.findViewById(R.id.drag_handle));
			setTitleUpdateButton((ImageButton)convertView.findViewById(R.id.btn_bookshelf_title_update));
			
		} catch(Exception e) {
			AppLog.logException(null, e);
			return false;
		}
		return true;
	}

	public void setDeleteButton(ImageButton deleteButton) {
		this.deleteButton = deleteButton;
	}
	
	public void setEditClearButton(ImageButton editClearButton) {
		this.editClearButton = editClearButton;
	}
	
	public void setTitleUpdateButton(ImageButton titleUpdateButton) {
		// The update button is not kept.
	}
	
	public void setDragHandle(View dragHandle) {
		this.dragHandle =  dragHandle;
	}

	public void setTitleEditBox(BookshelfEditTextBox titleEditBox) {
		this.titleEditBox = titleEditBox;
	}

	public void setEditLayout(RelativeLayout editLayout) {
		this.editLayout = editLayout;
	}

	/**
	 * @param titleView the titleView to set
	 */
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}	
	
}
