/*
 * Subclasses AlertDialog so callers can set buttons by role and then get the same dialog back from
 * getDialog with a custom body. The three setters map positive, negative and neutral onto
 * setButton, setButton2 and setButton3.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;

public class BookAlertDialog extends AlertDialog {
	private AlertDialog.Builder alert = null;
	private LayoutInflater mInflater = null;
	private View insertView;

	public BookAlertDialog(Context _context) {
		super(_context);
		alert = new AlertDialog.Builder(_context);
		mInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPositiveButton(String _caption,
			DialogInterface.OnClickListener _onClickListener) {
		this.setButton(_caption, _onClickListener);
	}
	
	public void setNegativeButton(String _caption,
			DialogInterface.OnClickListener _onClickListener) {
		this.setButton2(_caption, _onClickListener);
	}
	
	public void setNeutralButton(String _caption,
			DialogInterface.OnClickListener _onClickListener) {
		this.setButton3(_caption, _onClickListener);
	}

	/**
	 * Returns this instance rather than a new dialog. Each call inflates a fresh
	 * alert_dialog_layout holding the message and replaces the earlier view. A null title leaves
	 * any earlier title in place.
	 */
	public AlertDialog getDialog(String _title, String _message) {

		insertView = mInflater
				.inflate(R.layout.alert_dialog_layout, null);

		TextView alertText = (TextView) insertView.findViewById(R.id.alertText);
		alertText.setText(_message);

		if (_title != null) {
			this.setTitle(_title);
		}

		this.setView(insertView);

		return this;
	}
}
