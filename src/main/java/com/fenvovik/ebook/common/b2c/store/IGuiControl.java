/*
 * Declares the dialog operations an implementer supplies: creating from a Context, showing,
 * ending, setting a maximum and text, and updating progress.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.content.Context;

public interface IGuiControl
{
	public abstract void onCreateDialog(Context ctx);
	
	public abstract void showDialog();
	
	public abstract void endAlterDialog(boolean isShow);

	public abstract void setMaxDialog(int size);
	
	public abstract void initTextDialog(String title, String name);
	
	public abstract void updateProcessDialog(int position);
}
