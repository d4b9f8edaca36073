/*
 * Click listener that offers line-end head types in a dialog titled with Message.END and writes
 * the chosen display name into the properties view's lineEndTypeText; only that label is changed
 * here.
 */
package udk.android.reader.view.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.res.Message;

final class LineHeadTypeClickListener implements View.OnClickListener
{
	final AnnotationPropertiesView propertiesView;
	final Context context;

	LineHeadTypeClickListener(AnnotationPropertiesView propertiesView, Context context)
	{
		super();
		this.propertiesView = propertiesView;
		this.context = context;
	}

	public final void onClick(View v)
	{
		// The array is final so the inner listener can index it with which, e.g. which 2 gives the
		// Square display name.
		final String[] headTypes = new String[]
		{ LineAnnotation.headTypeToDisplayName("OpenArrow"), LineAnnotation.headTypeToDisplayName("Circle"), LineAnnotation.headTypeToDisplayName("Square"),
			LineAnnotation.headTypeToDisplayName("None") };
		new AlertDialog.Builder(this.context).setTitle(Message.END).setItems(headTypes, new DialogInterface.OnClickListener()
		{
			public final void onClick(DialogInterface dialog, int which)
			{
				LineHeadTypeClickListener.this.propertiesView.lineEndTypeText.setText(headTypes[which]);
			}
		}).show();
	}
}
