/*
 * Builds and shows the long-press menu for one row of the outline tree list. The menu always
 * offers open first, and adds collapse or expand when the row has children. The chosen entry is
 * handled by an OutlineItemMenuClickListener, which reaches back through this object for the
 * service, adapter, texts, tree dialog and listener.
 */
package udk.android.reader.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Its fields are read directly by OutlineItemMenuClickListener, and the text fields double as
 * identity markers for the menu entries.
 */
final class OutlineItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final OutlineService service;
	final BaseAdapter adapter;
	final String openText;
	final String collapseText;
	final String expandText;
	final Activity activity;
	final AlertDialog dialog;
	final OutlineListener listener;

	OutlineItemLongClickListener(OutlineService service, BaseAdapter adapter, String open, String collapse, String expand, Activity activity, AlertDialog dialog, OutlineListener listener) {
		this.service = service;
		this.adapter = adapter;
		this.openText = open;
		this.collapseText = collapse;
		this.expandText = expand;
		this.activity = activity;
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		Outline curOutline = (Outline) adapter.getItem(position);
		Outline kidsOutline = null;
		// Only nodes with children get a toggle entry; kidsOutline stays null otherwise, and the
		// menu listener then never reaches a branch that uses it.
		if (curOutline.isKidsExists()) {
			kidsOutline = curOutline;
		}
		ArrayList<String> items = new ArrayList<String>();
		items.add(openText);
		if (kidsOutline != null) {
			// The label reflects the current state. For example, an expanded node yields the
			// entries [open, collapse], and a collapsed one yields [open, expand].
			items.add(kidsOutline.isKidsExpanded() ? collapseText : expandText);
		}

		new AlertDialog.Builder(activity)
		.setTitle(curOutline.getTitle())
		.setItems(items.toArray(new String[0]), new OutlineItemMenuClickListener(this, items, kidsOutline, curOutline))
		.show();

		// Returning true consumes the long press, so the list's ordinary item click does not also
		// fire for it.
		return true;
	}
}
